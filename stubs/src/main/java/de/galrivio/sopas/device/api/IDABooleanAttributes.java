// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Type attributes of a boolean node. */
public interface IDABooleanAttributes {

    boolean getDefaultValue();
}
