// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;

/** A connection to one device. */
public interface IConnection {

    /** Connection states. */
    enum State { ONLINE, OFFLINE }

    /** Connects when not online; the user level is RUN afterwards and the listeners' subscriptions are sent again. */
    void connect() throws IOException;

    void disconnect() throws IOException;

    State getState();

    /** The device model: connects if needed and gets the description on the first call; cached afterwards. */
    IDADevice getRootDevice() throws IOException;

    /** Asks the device for its identity. */
    DeviceIdent checkConnection(HubAddress address) throws IOException;
}
