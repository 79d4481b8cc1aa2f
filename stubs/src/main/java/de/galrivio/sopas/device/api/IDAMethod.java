// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** A method of a device. */
public interface IDAMethod {

    /** A struct of the arguments holding their defaults (empty when there are none). */
    IDANode createArgs();

    /** Calls the method on the device and returns its result struct. */
    IDANode invoke(IDANode args) throws DAException;

    boolean isAvailable();

    DAUserLevel getUserLevel();
}
