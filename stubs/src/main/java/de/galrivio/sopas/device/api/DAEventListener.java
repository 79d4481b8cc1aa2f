// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Receives the events a device sends; called on the connection's listener thread. */
public abstract class DAEventListener extends DACidItemListener {

    public abstract void eventReceived(IDAEvent event, IDANode value);
}
