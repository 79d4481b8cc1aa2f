// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Receives the pushed or polled values of a variable; called on the connection's listener thread. */
public abstract class DAVariableListener extends DACidItemListener {

    public abstract void valueChanged(IDAVariable variable, IDANode value);
}
