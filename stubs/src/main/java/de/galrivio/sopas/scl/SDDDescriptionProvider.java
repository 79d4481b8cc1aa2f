// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URL;

/** Description from a .sdd file (e.g. one uploaded from the device); read on the first getDescription. */
public class SDDDescriptionProvider extends DescriptionProvider {

    private final URL url;
    private IDeviceDescription description;

    public SDDDescriptionProvider(URL url) {
        this.url = url;
    }

    @Override
    public synchronized IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader)
            throws IOException {
        if (description == null) {
            description = createFromSDD(url).get(0);
        }
        return description;
    }
}
