// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Common base of the listeners on items (variables, events) of a device description. */
public abstract class DACidItemListener {
}
