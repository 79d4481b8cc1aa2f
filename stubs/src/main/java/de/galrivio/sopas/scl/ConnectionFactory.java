// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

/** Creates connections that use one description provider. */
public class ConnectionFactory {

    private final DescriptionProvider provider;

    public ConnectionFactory(DescriptionProvider provider) {
        this.provider = provider;
    }

    /** A new connection; it connects on connect() or getRootDevice(). */
    public IConnection createConnection(Settings settings) {
        return new ClientConnection(provider, settings);
    }
}
