// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import java.net.InetAddress;

/** Settings of a CoLa (A/B) TCP connection. */
public class ColaTCPSettings extends Settings {

    /**
     * These four fields are read only by toString, so this stub frames no telegram by them, unlike
     * the library, where the dialect selects CoLa A or CoLa B framing.
     */
    private final ColaDialect dialect;
    private final ColaAddressingMode addressingMode;
    private final ByteOrder byteOrder;
    private final DuplexMode duplexMode;

    private ColaTCPSettings(Builder b) {
        super(b.address, b.port, b.connectTimeout);
        dialect = b.dialect;
        addressingMode = b.addressingMode;
        byteOrder = b.byteOrder;
        duplexMode = b.duplexMode;
    }

    @Override
    public String toString() {
        return "ColaTCPSettings[" + super.toString() + ", " + dialect + ", " + addressingMode + ", " + byteOrder
                + ", " + duplexMode + "]";
    }

    /** Builds ColaTCPSettings. */
    public static class Builder {
        private final InetAddress address;
        private final int port;
        private final ColaDialect dialect;
        private int connectTimeout = 5000;
        private ColaAddressingMode addressingMode = ColaAddressingMode.BY_INDEX;
        private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
        private DuplexMode duplexMode = DuplexMode.FULL_DUPLEX;

        public Builder(InetAddress address, int port, ColaDialect dialect) {
            this.address = address;
            this.port = port;
            this.dialect = dialect;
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

        public Builder duplexMode(DuplexMode mode) {
            duplexMode = mode;
            return this;
        }

        public ColaTCPSettings build() {
            return new ColaTCPSettings(this);
        }
    }
}
