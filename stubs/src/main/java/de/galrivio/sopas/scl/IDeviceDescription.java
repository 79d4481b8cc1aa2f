// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

/** A parsed device description (driver). */
public interface IDeviceDescription {
}
