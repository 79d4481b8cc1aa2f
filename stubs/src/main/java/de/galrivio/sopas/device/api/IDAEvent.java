// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** An event of a device. */
public interface IDAEvent {

    /** Adds a listener and subscribes at the device (again on the next connect when it is offline). */
    void addEventListener(DAEventListener listener);

    /** Removes a listener; the last one going unsubscribes. */
    void removeEventListener(DAEventListener listener);
}
