// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.internal.DeviceIdent;

/** What a description provider learns about the connected device. */
public interface IDeviceInfo {

    DeviceIdent getDeviceIdent();
}
