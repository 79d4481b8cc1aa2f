// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl.internal;

import java.util.Objects;

/** Name and version a device reports about itself. */
public final class DeviceIdent {

    private final String name;
    private final String version;

    public DeviceIdent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceIdent && name.equals(((DeviceIdent) o).name)
                && version.equals(((DeviceIdent) o).version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return name + " " + version;
    }
}
