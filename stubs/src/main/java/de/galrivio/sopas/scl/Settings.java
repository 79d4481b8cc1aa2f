// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import java.net.InetAddress;
import java.util.Objects;

/** Base of the connection settings: the device's address and port and the connect timeout are used. */
public abstract class Settings {

    final InetAddress address;
    final int port;
    /** Milliseconds; 0 waits without limit. */
    final int connectTimeout;

    protected Settings(InetAddress address, int port, int connectTimeout) {
        if (port < 1 || port > 65535 || connectTimeout < 0) {
            throw new IllegalArgumentException("bad port " + port + " or connect timeout " + connectTimeout);
        }
        this.address = Objects.requireNonNull(address, "address");
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    @Override
    public String toString() {
        return address.getHostAddress() + ":" + port + ", connect timeout " + connectTimeout + " ms";
    }
}
