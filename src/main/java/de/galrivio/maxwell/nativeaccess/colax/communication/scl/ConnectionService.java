package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.application.SchedulerOptions;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnection;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnectionSettingsFactory;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device.SclDevice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ConnectionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.DriverNotFoundException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.UnsupportedDriverException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.CIDDescriptionProvider;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.SDDDescriptionProvider;
import de.galrivio.sopas.scl.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * The Connection Service handles the connection logic.
 */
@Service
public class ConnectionService {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionService.class);

  private final ConcurrentHashMap<UUID, IConnection> deviceConnections = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<UUID, Instant> lastRequests = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<UUID, IDADevice> rootDevices = new ConcurrentHashMap<>();

  private ConfigService configService;
  private SchedulerService schedulerService;

  @Autowired
  public ConnectionService(ConfigService configService) {
    this.configService = configService;
    try {
      // If reading the application config throws, the error is only logged and no heartbeat or
      // timeout job is started.
      SchedulerOptions heartbeat = this.configService.getApplicationConfig().getHeartbeat();
      SchedulerOptions timeout = this.configService.getApplicationConfig().getTimeout();
      schedulerService = new SchedulerService(this);
      if (heartbeat.isEnabled()) {
        schedulerService.startHeartbeat(heartbeat.getInterval(), heartbeat.getUnit());
      }
      if (timeout.isEnabled()) {
        schedulerService.startTimeout(timeout.getInterval(), timeout.getUnit());
      }
    } catch (IOException e) {
      LOGGER.error(e.getMessage());
    }
  }

  /**
   * @return the schedulerService
   */
  public SchedulerService getSchedulerService() {
    return schedulerService;
  }

  /**
   * @return the configService
   */
  public ConfigService getConfigService() {
    return configService;
  }

  /**
   * @return the lastRequests
   */
  public ConcurrentHashMap<UUID, Instant> getLastRequests() {
    return lastRequests;
  }

  /**
   * These getters hand out the live maps, so changes made by callers affect the caches used here.
   */
  public ConcurrentHashMap<UUID, IConnection> getDeviceConnections() {
    return deviceConnections;
  }

  public ConcurrentHashMap<UUID, IDADevice> getRootDevices() {
    return rootDevices;
  }

  /**
   * Go Online with current Connection.
   *
   * @param connection        the Connection
   * @param idaDevice         the root device
   * @param disconnectBefore  disconnect before goOnline
   * @return true if connection is in state online
   * @throws ConnectionException  Error on connecting
   */
  private static boolean goOnline(IConnection connection, IDADevice idaDevice,
      boolean disconnectBefore) throws ConnectionException {
    // The part number read is the probe that the device actually answers, and its value is
    // dropped. A first failure of connect or read causes exactly one retry that disconnects first.
    // Only a failure of that retry becomes a ConnectionException.
    try {
      if (disconnectBefore) {
        connection.disconnect();
      }
      if (!connection.getState().equals(IConnection.State.ONLINE)) {
        LOGGER.debug("Connection is not in OnlineState. trying to connect now.");
        connection.connect();
      }
      readPartNumber(idaDevice);
      return true;
    } catch (DAException | IOException e) {
      // Recursion goes at most two deep: the retry passes true, so it ends here either by success
      // or by throwing.
      if (!disconnectBefore) {
        return goOnline(connection, idaDevice, true);
      }
      LOGGER.error("Error while going online: " + e.getMessage());
      throw new ConnectionException(e.getMessage());
    }
  }

  /**
   * Returns the stored connection of the device or creates a new one.
   *
   * @param connectionID  the connection uuid
   * @param deviceId      the device uuid
   * @return the current connection
   * @throws ConnectionException if the connection could not be created
   */
  public synchronized IConnection getOrCreateConnection(UUID connectionID, UUID deviceId) throws ConnectionException {
    // Synchronized so that two requests for the same device cannot both miss the map and build two
    // connections; createConnection stores the new one before the lock is released.
    LOGGER.debug("get connection for device: " + deviceId);
    IConnection sclConnection = deviceConnections.get(deviceId);
    if (null == sclConnection) {
      LOGGER.debug("No stored connection found for device: " + deviceId);
      sclConnection = createConnection(connectionID, deviceId);
    }
    return sclConnection;
  }

  /**
   * Get the corresponding connection uuid to the device uuid.
   *
   * @param deviceUUID  device uuid
   * @return the corresponding connection uuid
   * @throws MethodExecutionException
   */
  public UUID getConnectionUUIDByDeviceUUID(UUID deviceUUID) throws MethodExecutionException {
    // The first connection in config order that contains the device wins. No match throws with
    // HttpStatus.NOT_FOUND.
    for (SclConnection con : configService.getConnections()) {
      for (SclDevice device : con.getDevices()) {
        if (device.getUuid().equals(deviceUUID)) {
          return con.getUuid();
        }
      }
    }
    throw new MethodExecutionException(HttpStatus.NOT_FOUND,
        "No connectionUUID found to corresponding deviceUUID:" + deviceUUID);
  }

  /**
   * Tags are compared exactly and case-sensitively, and the first match in config order wins.
   */
  public UUID getConnectionUUIDByTag(String deviceTag) throws MethodExecutionException {
    for (SclConnection con : configService.getConnections()) {
      for (SclDevice device : con.getDevices()) {
        if (device.getTag().equals(deviceTag)) {
          return con.getUuid();
        }
      }
    }
    throw new MethodExecutionException(HttpStatus.NOT_FOUND,
        "No connectionUUID found to corresponding deviceTag:" + deviceTag);
  }

  public UUID getDeviceUUIDByTag(String deviceTag) throws MethodExecutionException {
    for (SclConnection con : configService.getConnections()) {
      for (SclDevice device : con.getDevices()) {
        if (device.getTag().equals(deviceTag)) {
          return device.getUuid();
        }
      }
    }
    throw new MethodExecutionException(HttpStatus.NOT_FOUND,
        "No deviceUUID found to corresponding deviceTag:" + deviceTag);
  }

  /**
   * Create Settings for the connection and creates the driver (cid, sdd). Create
   * connection factory and connection. Store connection within hashmap deviceConnections.
   *
   * @param connectionID  the connection uuid
   * @param deviceId      the device uuid the connection belongs to
   * @return the new connection
   * @throws ConnectionException
   */
  private IConnection createConnection(UUID connectionID, UUID deviceId) throws ConnectionException {
    try {
      LOGGER.debug("creating connection for device: " + deviceId);
      SclConnection connection = configService.getConnection(connectionID);
      SclDevice device = configService.getDevice(connectionID, deviceId);

      // create driver
      DescriptionProvider descriptionProvider;
      // A configured driver name is used as is. A missing or empty one makes the device supply its
      // description, after which the name is written back to the config.
      String driver = device.getDriver();
      if (driver != null && !driver.isEmpty()) {
        LOGGER.debug("using stored driver: " + device.getDriver());
        descriptionProvider = createDescriptionProvider(device.getDriver());
      } else {
        LOGGER.debug("no driver in cfg. Try to upload from device. please be patient!");
        // create temporary upload file in mount
        File tmpFile = new File("mount/scl/driver/" + deviceId + ".tmp");
        // createNewFile throws IOException when the driver folder does not exist, which ends up as
        // a ConnectionException. deleteOnExit removes the file only when the JVM exits normally.
        tmpFile.deleteOnExit();
        tmpFile.createNewFile();
        // Nothing is transferred here; the upload happens inside the provider's getDescription.
        descriptionProvider = uploadDescription(connectionID, device);
      }

      ConnectionFactory fab = createConnectionFactory(descriptionProvider);
      Settings connectionSettings = SclConnectionSettingsFactory
          .createConnectionSettings(connection.getSettings(), connection.getSettings().getType());
      IConnection sclConnection = fab.createConnection(connectionSettings);
      // Stored before any connect attempt, so a connection that later fails to go online stays
      // cached for this device.
      deviceConnections.put(deviceId, sclConnection);
      LOGGER.debug("stored connection: " + connectionID + " for device: " + deviceId);
      return sclConnection;
    } catch (DriverNotFoundException e) {
      LOGGER.error(e.getMessage());
      throw new ConnectionException(e);
    } catch (UnknownHostException e) {
      // Reported separately so the message names the connection whose host setting cannot be
      // resolved.
      String msg = "Configuration of Connection (" + connectionID +
          ") has unknown host. " + e.getMessage();
      LOGGER.error(msg);
      throw new ConnectionException(msg);
    } catch (UnsupportedDriverException e) {
      LOGGER.error(e.getMessage());
      throw new ConnectionException(e);
    } catch (IOException e) {
      LOGGER.error(e.getMessage());
      throw new ConnectionException(e);
    }
  }

  private DescriptionProvider uploadDescription(UUID connectionId, SclDevice device) {
    return new DescriptionProvider() {
      @Override
      public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // The name depends only on the device identity and version, e.g. name A and version 2 give
        // A_2_uploaded.sdd, so devices with the same identity and version share one uploaded file.
        String fileName = deviceInfo.getDeviceIdent().getName() + "_"
            + deviceInfo.getDeviceIdent().getVersion() + "_uploaded.sdd";
        // The name is built from what the device reports, so it goes through resolveDriverFile,
        // which rejects anything outside the driver folder.
        File sddFile = resolveDriverFile(fileName);
        // An earlier upload is reused without reading from the device again. The config still gets
        // the name, so the next connection takes the stored driver branch.
        if (sddFile.exists()) {
          device.setDriver(fileName);
          configService.setDevice(connectionId, device);
          LOGGER.debug("using already stored driver!");
          return createDescriptionProvider(fileName).getDescription(deviceInfo, sddReader);
        }
        try (FileOutputStream out = new FileOutputStream(sddFile)) {
          sddReader.readSDD(out);
        } catch (IOException e) {
          // A partly written file is removed, otherwise the exists check above would reuse it on
          // the next attempt.
          sddFile.delete();
          throw e;
        }
        List<IDeviceDescription> listOfDeviceDescriptions = createFromSDD(sddFile.toURI().toURL());
        device.setDriver(fileName);
        configService.setDevice(connectionId, device);
        LOGGER.debug("Upload is done!");
        return listOfDeviceDescriptions.get(0);
      }
    };
  }

  /**
   * Resolves a driver file name inside the driver folder.
   *
   * @param fileName  the driver file name
   * @return the driver file
   * @throws IOException if the name does not denote a file inside the driver folder
   */
  private static File resolveDriverFile(String fileName) throws IOException {
    // Both paths are canonical, so '..' segments and symbolic links are resolved before the check;
    // e.g. '../x.sdd' lands in mount/scl and is rejected. Path.startsWith compares whole name
    // elements, so a sibling folder such as driver2 does not count as inside. An empty name
    // resolves to the folder itself and fails the equals test.
    File baseDir = new File("mount/scl/driver").getCanonicalFile();
    File file = new File(baseDir, fileName).getCanonicalFile();
    if (file.equals(baseDir) || !file.toPath().startsWith(baseDir.toPath())) {
      throw new IOException("invalid driver file name: " + fileName);
    }
    return file;
  }

  /**
   * get file url from path/location on disk.
   *
   * @param path  the path to file
   * @return the file url
   */
  private static URL getFileURL(String path) {
    File file = new File(path);
    if (file.exists()) {
      try {
        return file.toURI().toURL();
      } catch (MalformedURLException e) {
        LOGGER.error(e.getMessage());
      }
    }
    // null means the file does not exist or its URL could not be built; callers treat both as
    // driver not found.
    return null;
  }

  /**
   * Creates description provider from driver file distinguished by
   * file extension.
   *
   * @param driver  the path to the driver file
   * @return description provider with corresponding driver
   * @throws DriverNotFoundException       when driver file was not found
   * @throws UnsupportedDriverException    if driver extension is unsupported
   */
  private static DescriptionProvider createDescriptionProvider(String driver) throws DriverNotFoundException, UnsupportedDriverException {
    // The leading slash makes getResource search from the classpath root. The fallback prefixes
    // '.', e.g. 'a.sdd' is tried as /mount/scl/driver/a.sdd on the classpath, then as
    // ./mount/scl/driver/a.sdd relative to the working directory.
    driver = "/mount/scl/driver/" + driver.trim();
    LOGGER.debug("creating description provider with driver: " + driver);
    // The extension test ignores case, so '.SDD' and '.XML' are accepted. Any other extension is
    // rejected without looking for the file.
    if (driver.toLowerCase().endsWith(".sdd")) {
      URL sdd = SclService.class.getResource(driver);
      if (sdd == null) {
        sdd = getFileURL("." + driver);
      }
      if (sdd == null) {
        throw new DriverNotFoundException("can not find driver (SDD) at location: " + driver);
      }
      return new SDDDescriptionProvider(sdd);
    } else if (driver.toLowerCase().endsWith(".xml")) {
      URL cid = SclService.class.getResource(driver);
      if (cid == null) {
        cid = getFileURL("." + driver);
      }
      if (cid == null) {
        throw new DriverNotFoundException("can not find driver (CID) at location: " + driver);
      }
      return new CIDDescriptionProvider(cid, false);
    } else {
      throw new UnsupportedDriverException("driver extension is unsupported: " + driver);
    }
  }

  /**
   * Returns the connection factory from the driver.
   *
   * @param descriptionProvider  the driver
   * @return the connection factory
   */
  protected ConnectionFactory createConnectionFactory(DescriptionProvider descriptionProvider) {
    return new ConnectionFactory(descriptionProvider);
  }

  /**
   * Reads the part number (order number variable) of the device, if present.
   *
   * @param sclDevice the scl device
   * @return the part number
   * @throws DAException
   */
  private static String readPartNumber(IDADevice sclDevice) throws DAException {
    // A device without an OrderNumber variable yields null, which goOnline accepts as success.
    if (null != sclDevice.getVariable("OrderNumber")) {
      LOGGER.debug("read variable: OrderNumber");
      return sclDevice.getVariable("OrderNumber").read().getString();
    }
    return null;
  }

  /**
   * Updates the last request of the given device id.
   *
   * @param deviceId  the device uuid
   */
  public void keepAlive(UUID deviceId) {
    getLastRequests().put(deviceId, Instant.now());
  }

  /**
   * Returns the root device of the device identified by the device uuid.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @return the root device
   * @throws ConnectionException  Connection exception
   */
  public IDADevice getRootDevice(UUID connectionId, UUID deviceId) throws ConnectionException {
    IConnection sclConnection = getOrCreateConnection(connectionId, deviceId);
    return getRootDevice(sclConnection, deviceId);
  }

  /**
   * Returns the cached root device or gets it from the connection
   * and stores it by device uuid within hashmap.
   *
   * @param connection    the connection
   * @param deviceId      the device uuid
   * @return existing root device
   * @throws ConnectionException  Connection exception
   */
  public IDADevice getRootDevice(IConnection connection, UUID deviceId) throws ConnectionException {
    LOGGER.debug("search for cached root device");
    // Both hit and miss refresh lastRequests. A failed fetch leaves no cache entry, so the next
    // call asks the connection again.
    IDADevice idaDevice = rootDevices.get(deviceId);
    if (idaDevice == null) {
      try {
        LOGGER.debug("no cached root device found, get device from connection.");
        IDADevice rootDevice = connection.getRootDevice();
        rootDevices.put(deviceId, rootDevice);
        LOGGER.debug("Root device stored in cache with uui: " + deviceId);
        getLastRequests().put(deviceId, Instant.now());
        return rootDevice;
      } catch (IOException e) {
        rootDevices.remove(deviceId);
        throw new ConnectionException("Could not establish a connection to RootDevice: " + e.getMessage());
      }
    }
    getLastRequests().put(deviceId, Instant.now());
    LOGGER.debug("Found! Return cached device");
    return idaDevice;
  }

  /**
   * Gets existing or creates and establishes a connection to the device.
   * Updates the last request of the device and returns the connection.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @return device connection
   * @throws ConnectionException
   */
  public IConnection connect(UUID connectionId, UUID deviceId) throws ConnectionException {
    try {
      // Recorded before any connection work, so a failed attempt still counts as a request for
      // this device.
      lastRequests.put(deviceId, Instant.now());
      IConnection sclConnection = getOrCreateConnection(connectionId, deviceId);
      IDADevice rootDevice = getRootDevice(sclConnection, deviceId);
      // Passing false reuses an already online connection; only a failure forces a disconnect and
      // reconnect.
      goOnline(sclConnection, rootDevice, false);
      return sclConnection;
    } catch (ConnectionException ce) {
      throw ce;
    }
  }

  /**
   * Update heartbeat and timeout service on config changes.
   *
   * @param event  the config change event
   */
  @EventListener
  public void handleConfigChangeEvent(ConfigChangeEvent event) {
    LOGGER.debug("Config Change event: " + event.getType());
    try {
      SchedulerOptions heartbeat = configService.getApplicationConfig().getHeartbeat();
      SchedulerOptions timeout = configService.getApplicationConfig().getTimeout();
      // Every config change event re-applies both options whatever its type, and a disabled option
      // stops its job.
      if (heartbeat.isEnabled()) {
        schedulerService.startHeartbeat(heartbeat.getInterval(), heartbeat.getUnit());
      } else {
        schedulerService.stopHeartbeat();
      }
      if (timeout.isEnabled()) {
        schedulerService.startTimeout(timeout.getInterval(), timeout.getUnit());
      } else {
        schedulerService.stopTimeout();
      }
    } catch (IOException e) {
      LOGGER.error(e.getMessage());
    }
  }
}
