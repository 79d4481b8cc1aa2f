// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.internal.Description;
import de.galrivio.sopas.scl.internal.DeviceIdent;

import java.io.IOException;
import java.net.URL;

/** Description from a .xml file; read on the first getDescription. */
public class CIDDescriptionProvider extends DescriptionProvider {

    private final URL url;
    private final boolean checkIdent;
    private Description description;

    /** @param checkIdent true: refuse a description whose name and version differ from the device's */
    public CIDDescriptionProvider(URL url, boolean checkIdent) {
        this.url = url;
        this.checkIdent = checkIdent;
    }

    @Override
    public synchronized IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader)
            throws IOException {
        if (description == null) {
            description = (Description) createFromSDD(url).get(0);
        }
        DeviceIdent device = deviceInfo.getDeviceIdent();
        if (checkIdent && !new DeviceIdent(description.getName(), description.getVersion()).equals(device)) {
            throw new IOException(url + " describes " + description.getName() + " " + description.getVersion()
                    + ", the device is " + device);
        }
        return description;
    }
}
