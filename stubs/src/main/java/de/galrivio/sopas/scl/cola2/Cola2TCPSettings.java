// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;

/** Settings of a CoLa 2 TCP connection. */
public class Cola2TCPSettings extends Settings {

    /**
     * These five fields are read only by toString, so this stub opens no TLS session when
     * sslEnabled is set and sends no client ID or session timeout, unlike the library's CoLa 2
     * connection, which uses them to open its session.
     */
    private final ColaAddressingMode addressingMode;
    private final ByteOrder byteOrder;
    private final String clientId;
    private final boolean sslEnabled;
    private final int timeout;

    private Cola2TCPSettings(Builder b) {
        super(b.address, b.port, b.connectTimeout);
        addressingMode = b.addressingMode;
        byteOrder = b.byteOrder;
        clientId = b.clientId;
        sslEnabled = b.sslEnabled;
        timeout = b.timeout;
    }

    @Override
    public String toString() {
        return "Cola2TCPSettings[" + super.toString() + ", " + addressingMode + ", " + byteOrder + ", client "
                + clientId + ", ssl " + sslEnabled + ", session timeout " + timeout + "]";
    }

    /** Builds Cola2TCPSettings. */
    public static class Builder {
        private final InetAddress address;
        private final int port;
        private int connectTimeout = 5000;
        private ColaAddressingMode addressingMode = ColaAddressingMode.BY_INDEX;
        private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
        private String clientId = "SCL";
        private boolean sslEnabled;
        private int timeout;

        public Builder(InetAddress address, int port) {
            this.address = address;
            this.port = port;
        }

        public Builder connectTimeout(int milliseconds) {
            connectTimeout = milliseconds;
            return this;
        }

        public Builder colaAddressingMode(ColaAddressingMode mode) {
            addressingMode = mode;
            return this;
        }

        public Builder byteOrder(ByteOrder order) {
            byteOrder = order;
            return this;
        }

        public Builder clientID(String id) {
            clientId = id;
            return this;
        }

        public Builder sslEnabled(boolean enabled) {
            sslEnabled = enabled;
            return this;
        }

        public Builder timeout(int sessionTimeout) {
            timeout = sessionTimeout;
            return this;
        }

        public Cola2TCPSettings build() {
            return new Cola2TCPSettings(this);
        }
    }
}
