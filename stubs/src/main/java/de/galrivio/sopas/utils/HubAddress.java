// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.utils;

/** Address of a device behind a connection; this stand-in serves the root device only. */
public final class HubAddress {

    public static final HubAddress ROOT_ADDRESS = new HubAddress();

    private HubAddress() {
    }

    @Override
    public String toString() {
        return "root";
    }
}
