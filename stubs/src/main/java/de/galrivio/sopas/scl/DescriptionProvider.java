// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.internal.Description;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Supplies the description (driver) of the device a connection talks to. */
public abstract class DescriptionProvider {

    public abstract IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException;

    /** Parses a description file (one device per file). */
    protected List<IDeviceDescription> createFromSDD(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return List.of(Description.parse(in));
        }
    }
}
