/*
 * Gives access to devices over connections from ConnectionService: it reads variables, looks up
 * and invokes methods, and attaches listeners to device events or variables that report to a
 * callback URL. Each registration is held in two places: listenerMap holds the live listener under
 * the item's UUID, and eventConfig holds the persisted item, which is written to a YAML file after
 * every add or remove. At startup loadFromConfig replays the saved items. Names are tried as
 * events first and as variables second, and a variable is watched by push first and by cyclic
 * polling second. invokeIDAMethod stops the scheduler timeout for the duration of a device call.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.ApplicationConfig;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.EventConfig;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.ConfigUtils;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event.EventDevice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event.EventItem;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ConnectionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.listener.EventListener;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.listener.VariableListener;
import de.galrivio.sopas.device.api.DACidItemListener;
import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IConnection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class DeviceService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceService.class);

    /**
     * Holds the devices and their event items; saveEventItem and removeEventItem change it in
     * place, and the whole object is serialized on each save.
     */
    private EventConfig eventConfig;
    private ConnectionService connectionService;

    /**
     * Each save rewrites this file with the whole eventConfig under the key "events".
     */
    private static final String CONFIG_PATH = "mount/scl/config/eventConfig.yml";

    /**
     * Maps an event item's UUID to the listener currently attached on the device. The register
     * methods read a present entry as "already registered". A config item with no entry here, as
     * happens for every item right after startup, can be registered again.
     */
    private Map<UUID, DACidItemListener> listenerMap = new HashMap<>();

    private DeviceFileService deviceFileService;

    @Autowired
    public DeviceService(ConnectionService connectionService, EventConfig eventConfig) {
        this.connectionService = connectionService;
        this.eventConfig = eventConfig;

        // DeviceFileService is built here and handed this service, rather than being injected.
        this.deviceFileService = new DeviceFileService(this);
    }

    /**
     * Runs once after construction so that registrations saved in the YAML are restored. A
     * MethodExecutionException from the event attempt makes the same item retry as a variable
     * observation with its stored interval. Failures are only logged, so one bad item or device
     * does not stop the others.
     */
    @PostConstruct
    private void loadFromConfig() {
        eventConfig.getDevices().forEach(eventDevice -> {
            try {
                // A MethodExecutionException thrown by this lookup is caught by the outer handler,
                // which skips the whole device with a warning.
                UUID connectionUUID = this.connectionService.getConnectionUUIDByDeviceUUID(eventDevice.getUuid());
                if (connectionUUID != null) {
                    eventDevice.getEvents().forEach(eventItem -> {
                        try {
                            // listenerMap is empty at startup, so the duplicate check passes.
                            // saveEventItem then finds the stored item by name and keeps its UUID,
                            // so event IDs handed out earlier still match after a restart.
                            registerEvent(connectionUUID, eventDevice.getUuid(), eventItem.getName(),
                                    eventItem.getCallbackUrl());
                        } catch (MethodExecutionException e) {// not an event, try it as a variable observation
                            LOGGER.debug("Failed. trying to register it as variable observation.");
                            try {
                                registerVariable(connectionUUID, eventDevice.getUuid(), eventItem.getName(),
                                        eventItem.getInterval(), eventItem.getCallbackUrl());
                            } catch (MethodExecutionException variableException) {
                                LOGGER.error(variableException.getMessage(), variableException);
                            }
                        }
                    });
                } else {
                    LOGGER.warn("Could not find a connection for eventDevice: " + eventDevice.getUuid());
                }
            } catch (MethodExecutionException e) {
                LOGGER.warn(e.getMessage());
            }
        });
    }

    /**
     * @return ConnectionService
     */
    public ConnectionService getConnectionService() {
        return this.connectionService;
    }

    /**
     * @return DeviceFileService
     */
    public DeviceFileService getDeviceFileService() {
        return this.deviceFileService;
    }

    /**
     * 
     * @param deviceId UUID
     */
    public void keepAlive(UUID deviceId) {
        this.connectionService.keepAlive(deviceId);
    }

    /**
     * 
     * @param deviceId UUID
     * @return IDADevice
     * @throws ConnectionException
     */
    public IDADevice getRootDevice(UUID connectionId, UUID deviceId) throws ConnectionException {
        return this.connectionService.getRootDevice(connectionId, deviceId);
    }

    /**
     * 
     * @param deviceId UUID
     * @param variable String
     * @return IDAVariable
     * @throws ConnectionException
     */
    public IDAVariable getIDAVariable(UUID connectionId, UUID deviceId, String variable) throws ConnectionException {
        // Unlike the read and invoke paths, this uses getOrCreateConnection and not connect. The
        // result of getVariable is returned without a null check.
        IConnection sclConnection = this.connectionService.getOrCreateConnection(connectionId, deviceId);
        IDADevice rootDevice = this.connectionService.getRootDevice(sclConnection, deviceId);
        LOGGER.debug("read variable: " + variable);

        return rootDevice.getVariable(variable);
    }

    /**
     * 
     * @param deviceId UUID
     * @param method   String
     * @return IDAMethod
     * @throws ConnectionException
     * @throws MethodExecutionException if the device has no such method
     */
    public IDAMethod getIDAMethod(UUID connectionId, UUID deviceId, String method)
            throws ConnectionException, MethodExecutionException {
        IConnection sclConnection = this.connectionService.getOrCreateConnection(connectionId, deviceId);
        IDADevice rootDevice = this.connectionService.getRootDevice(sclConnection, deviceId);
        LOGGER.debug("get method: " + method);

        IDAMethod idaMethod = rootDevice.getMethod(method);
        // A missing method becomes a NOT_FOUND MethodExecutionException instead of a null result.
        if (idaMethod == null)
            throw new MethodExecutionException(HttpStatus.NOT_FOUND, "Method: " + method + " not found.");
        return idaMethod;
    }

    /**
     * 
     * @param deviceId UUID
     * @param method   String
     * @param args     IDANode
     * @return IDANode
     * @throws MethodExecutionException
     */
    public IDANode invokeIDAMethod(UUID connectionId, UUID deviceId, String method, IDANode args)
            throws MethodExecutionException {
        try {
            // The timeout is stopped so it cannot fire during the device call. It is restarted
            // after a successful invoke and also in the DAException/ConnectionException handler.
            this.connectionService.getSchedulerService().stopTimeout();

            // reconnect connSession if it got disconnected
            IConnection connection = this.connectionService.connect(connectionId, deviceId);
            IDADevice rootDevice = this.connectionService.getRootDevice(connection, deviceId);
            IDAMethod idaMethod = rootDevice.getMethod(method);
            if (idaMethod == null)
                throw new DAException("Failed to invoke method: " + method + ". Method could not be found in device.");

            LOGGER.debug("invoke method: " + method + " with args: " + args.toString());
            IDANode methodResult = idaMethod.invoke(args);
            LOGGER.debug("method result: " + methodResult.toString());

            ApplicationConfig applicationConfig = this.connectionService.getConfigService().getApplicationConfig();

            // The timeout is restarted with the interval and unit read from the application
            // config.
            this.connectionService.getSchedulerService().startTimeout(applicationConfig.getTimeout().getInterval(),
                    applicationConfig.getTimeout().getUnit());

            return methodResult;
        } catch (DAException | ConnectionException e) {

            // The failure path restarts the timeout too, so a failed call does not leave it
            // stopped. If this restart throws, that IOException is what the caller gets and the
            // original error is not thrown.
            ApplicationConfig applicationConfig = this.connectionService.getConfigService().getApplicationConfig();
            try {
                this.connectionService.getSchedulerService().startTimeout(applicationConfig.getTimeout().getInterval(),
                        applicationConfig.getTimeout().getUnit());
            } catch (IOException ioException) {
                throw new MethodExecutionException(ioException);
            }

            throw new MethodExecutionException(e);
        } catch (IOException e) {
            throw new MethodExecutionException(e);
        }
    }

    /**
     * 
     * @param deviceId UUID
     * @param variable String
     * @return IDANode
     * @throws MethodExecutionException
     */
    public IDANode readIDAVariable(UUID connectionId, UUID deviceId, String variable) throws MethodExecutionException {
        try {
            // connect is used here, as in invokeIDAMethod, rather than getOrCreateConnection.
            IConnection connection = this.connectionService.connect(connectionId, deviceId);
            IDADevice rootDevice = this.connectionService.getRootDevice(connection, deviceId);
            LOGGER.debug("read variable: " + variable);
            IDAVariable idaVariable = rootDevice.getVariable(variable);
            // This NOT_FOUND is not caught by the handler below, which takes only
            // ConnectionException and DAException, so it reaches the caller unchanged.
            if (idaVariable == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND, "Variable: " + variable + " not found.");
            return idaVariable.read();
        } catch (ConnectionException | DAException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    /**
     * 
     * @param connectionId UUID
     * @param deviceId     UUID
     * @param name         String
     * @param callbackUrl  String
     * @return UUID
     * @throws MethodExecutionException
     */
    public synchronized UUID registerEvent(UUID connectionId, UUID deviceId, String name, String callbackUrl)
            throws MethodExecutionException {
        // A request is rejected only when a config item with this name exists and also has a live
        // listener. For example, an item restored from the YAML but not yet attached passes and is
        // re-registered under its existing UUID. synchronized keeps this check and the
        // registration from interleaving with the other synchronized methods.
        EventItem eventItem = getEventItemByName(deviceId, name);
        if (null != eventItem) {
            DACidItemListener listener = listenerMap.get(eventItem.getUuid());
            if (null != listener) {
                throw new MethodExecutionException(HttpStatus.BAD_REQUEST, "Event already registered");
            }
        }
        return registerIDAEvent(connectionId, deviceId, name, callbackUrl);
    }

    /**
     * 
     * @param connectionId UUID
     * @param deviceId     UUID
     * @param name         String
     * @param interval     Integer
     * @param callbackUrl  String
     * @return UUID
     * @throws MethodExecutionException
     */
    public synchronized UUID registerVariable(UUID connectionId, UUID deviceId, String name, Integer interval, String callbackUrl)
            throws MethodExecutionException {
        // Same duplicate rule as registerEvent, with a different message.
        EventItem eventItem = getEventItemByName(deviceId, name);
        if (null != eventItem) {
            DACidItemListener listener = listenerMap.get(eventItem.getUuid());
            if (null != listener) {
                throw new MethodExecutionException(HttpStatus.BAD_REQUEST, "Observation already registered");
            }
        }
        // The first attempt passes a null interval, which requests a pushed refresh. Any
        // MethodExecutionException, such as a wrapped DAInvalidTypeException, triggers one retry
        // with the caller's interval. For example, with interval 500 the retry registers a cyclic
        // refresh of 500. If the variable is missing, the retry fails the same way and that error
        // reaches the caller.
        try {
            return registerIDAVariableEvent(connectionId, deviceId, name, null, callbackUrl);
        } catch (MethodExecutionException e) {// fall back to cyclic polling
            LOGGER.debug("Failed. trying to register polling method.");
            return registerIDAVariableEvent(connectionId, deviceId, name, interval, callbackUrl);
        }
    }

    /**
     * 
     * @param connectionId UUID
     * @param deviceId     UUID
     * @param name         String
     * @param eventID      UUID
     * @throws MethodExecutionException
     */
    public synchronized void removeEvent(UUID connectionId, UUID deviceId, String name, UUID eventID)
            throws MethodExecutionException {
        // Any MethodExecutionException from the event path leads to the variable path: event not
        // on the device, no listener for eventID, or a connection failure. Only the variable
        // path's error can reach the caller.
        try {
            removeIDAEvent(connectionId, deviceId, name, eventID);
            return;
        } catch (MethodExecutionException e) {// not an event, try it as a variable observation
            LOGGER.debug("Failed. trying next unregister method.");
        }
        removeIDAVariableEvent(connectionId, deviceId, name, eventID);
    }

    /**
     * 
     * @param connectionId UUID
     * @param deviceId     UUID
     * @param name         String
     * @throws MethodExecutionException
     */
    public synchronized void removeEvent(UUID connectionId, UUID deviceId, String name) throws MethodExecutionException {
        // The item's UUID is found by name in the config, so this overload works only for
        // registrations that were saved. If there is no such item, NOT_FOUND is thrown before the
        // device is touched.
        EventItem eventItem = getEventItemByName(deviceId, name);
        if (null == eventItem) {
            throw new MethodExecutionException(HttpStatus.NOT_FOUND, "could not find eventItem with name: " + name
                    + ". Make sure the device is correct and the event exists.");
        }
        try {
            removeIDAEvent(connectionId, deviceId, name, eventItem.getUuid());
            return;
        } catch (MethodExecutionException e) {// not an event, try it as a variable observation
            LOGGER.debug("Failed. trying next unregister method.");
        }
        removeIDAVariableEvent(connectionId, deviceId, name, eventItem.getUuid());
    }

    /**
     * 
     * @param deviceUUID UUID
     * @param eventName  String
     * @return UUID
     * @throws MethodExecutionException
     */
    private UUID registerIDAEvent(UUID connectionId, UUID deviceUUID, String eventName, String callbackUrl)
            throws MethodExecutionException {
        try {
            // Only ConnectionException is wrapped here, so the NOT_FOUND below propagates
            // unchanged. Callers use it to decide to try the name as a variable.
            IConnection connection = this.connectionService.connect(connectionId, deviceUUID);
            IDADevice rootDevice = this.connectionService.getRootDevice(connection, deviceUUID);
            LOGGER.debug("register event: " + eventName);
            IDAEvent event = rootDevice.getEvent(eventName);
            if (event == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND,
                        "Failed to register event on: " + eventName + ". Event could not be found in device.");
            // The listener is attached on the device before the registration is persisted and
            // recorded in listenerMap.
            DAEventListener listener = new EventListener(callbackUrl);
            event.addEventListener(listener);

            // A null interval marks the item as pushed, not polled.
            EventItem eventItem = saveEventItem(deviceUUID, eventName, listener, callbackUrl, null);
            return eventItem.getUuid();
        } catch (ConnectionException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    /**
     * 
     * @param deviceId  UUID
     * @param eventName String
     * @param eventId   UUID
     * @throws MethodExecutionException
     */
    private void removeIDAEvent(UUID connectionId, UUID deviceId, String eventName, UUID eventId)
            throws MethodExecutionException {
        try {
            IConnection connection = this.connectionService.connect(connectionId, deviceId);
            IDADevice rootDevice = this.connectionService.getRootDevice(connection, deviceId);

            LOGGER.debug("remove event: " + eventName);
            IDAEvent event = rootDevice.getEvent(eventName);
            if (event == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND,
                        "Failed to remove an event from: " + eventName + ". Event could not be found in device.");

            // The event must exist on the device, and eventId must also have a live listener. An
            // item that exists only in the config cannot be removed through this path.
            DACidItemListener listener = listenerMap.get(eventId);
            if (listener == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND,
                        "Failed to remove an event from: " + eventName + ". eventID: " + eventId
                                + " could not be found.");
            event.removeEventListener((DAEventListener) listener);
            // Drops both the listenerMap entry and the config entry, then rewrites the YAML.
            removeEventItem(deviceId, eventId);
        } catch (ConnectionException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    /**
     * 
     * @param deviceId     UUID
     * @param variableName String
     * @param interval     Integer
     * @return UUID
     * @throws MethodExecutionException
     */
    public UUID registerIDAVariableEvent(UUID connectionId, UUID deviceId, String variableName, Integer interval,
            String callbackUrl) throws MethodExecutionException {
        try {
            IConnection connection = this.connectionService.connect(connectionId, deviceId);
            IDADevice rootDevice = this.connectionService.getRootDevice(connection, deviceId);

            // The text is used both for the debug log and in the not-found message. The "ms" in
            // the polling text is the unit this log assigns to the interval.
            String method;
            if (interval == null)
                method = ("registered variable event: " + variableName);
            else
                method = ("cyclic poll variable: " + variableName + " with interval " + interval + "ms");

            LOGGER.debug(method);
            IDAVariable variable = rootDevice.getVariable(variableName);
            if (variable == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND,
                        "Failed to register " + method + ". Variable could not be found in device.");

            // A null interval asks the device to push changes (EVENT). Otherwise a cyclic
            // instruction with the given interval is added.
            if (interval == null)
                variable.addRefreshInstruction(DARefreshInstruction.EVENT);
            else
                variable.addRefreshInstruction(DARefreshInstruction.getCyclicInstance(interval));

            DAVariableListener listener = new VariableListener(callbackUrl);
            variable.addVariableListener(listener);

            EventItem eventItem = saveEventItem(deviceId, variableName, listener, callbackUrl, interval);
            return eventItem.getUuid();
        } catch (ConnectionException | DAInvalidTypeException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    /**
     * 
     * @param deviceUUID   UUID
     * @param variableName String
     * @param eventUUID    UUID
     * @throws MethodExecutionException
     */
    public void removeIDAVariableEvent(UUID connectionId, UUID deviceUUID, String variableName, UUID eventUUID)
            throws MethodExecutionException {
        try {
            IConnection connection = this.connectionService.connect(connectionId, deviceUUID);
            IDADevice rootDevice = this.connectionService.getRootDevice(connection, deviceUUID);

            LOGGER.debug("remove variable event: " + variableName);
            IDAVariable variable = rootDevice.getVariable(variableName);
            if (variable == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND,
                        "Failed to remove variable event on: " + variableName + ". Variable could not be found in device.");

            // As for events, removal needs both the variable on the device and a live listener
            // under eventUUID.
            DACidItemListener listener = listenerMap.get(eventUUID);
            if (listener == null)
                throw new MethodExecutionException(HttpStatus.NOT_FOUND,
                        "Failed to remove an variable event from: " + variableName + ". eventUUID: " + eventUUID
                                + " could not be found.");
            variable.removeVariableListener((DAVariableListener) listener);
            removeEventItem(deviceUUID, eventUUID);
        } catch (ConnectionException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    /**
     * 
     * @param deviceUUID   UUID
     * @param variableName String
     * @param listener     DACidItemListener
     * @param interval     Integer polling interval of an observation, null if pushed
     * @return EventItem
     */
    private EventItem saveEventItem(UUID deviceUUID, String variableName, DACidItemListener listener,
            String callbackUrl, Integer interval) {
        // A device entry is created and stored on first use, so the first registration for a
        // device also adds that device to the config.
        EventDevice eventDevice = ConfigUtils.getElementByUUID(this.eventConfig.getDevices(), deviceUUID);
        if (null == eventDevice) {
            eventDevice = new EventDevice(deviceUUID);
            ConfigUtils.putElementByUUID(this.eventConfig.getDevices(), eventDevice.getUuid(), eventDevice);
        }

        // An existing item with this name is reused unchanged, so its UUID, callback URL and
        // interval stay as stored. The arguments shape only a newly created item. Example: the
        // first registration of "temp" creates a device entry and an item with a random UUID u,
        // saves, maps u to the listener and returns u.
        EventItem eventItem = getEventItemByName(deviceUUID, variableName);
        if (null == eventItem) {
            eventItem = new EventItem(UUID.randomUUID(), variableName, callbackUrl);
            eventItem.setInterval(interval);
        }

        // For a reused item this replaces the entry with itself under the same UUID.
        ConfigUtils.putElementByUUID(eventDevice.getEvents(), eventItem.getUuid(), eventItem);

        // The YAML root is a single "events" key wrapping the whole config.
        Map<String, EventConfig> config = new HashMap<>();
        config.put("events", this.eventConfig);

        ConfigUtils.saveToYaml(config, CONFIG_PATH);

        // The listener is recorded only after the save. From then on the duplicate checks see the
        // item as registered.
        this.listenerMap.put(eventItem.getUuid(), listener);
        return eventItem;
    }

    /**
     * 
     * @param deviceUUID UUID
     * @param eventUUID  UUID
     * @return EventItem
     */
    public EventItem getEventItem(UUID deviceUUID, UUID eventUUID) {
        // Returns null when either the device or the item is absent.
        EventDevice eventDevice = ConfigUtils.getElementByUUID(this.eventConfig.getDevices(), deviceUUID);

        EventItem eventItem = null;
        if (eventDevice != null) {
            eventItem = ConfigUtils.getElementByUUID(eventDevice.getEvents(), eventUUID);
        }

        return eventItem;
    }

    /**
     * 
     * @param deviceUUID UUID
     * @param eventName  String
     * @return EventItem
     */
    public EventItem getEventItemByName(UUID deviceUUID, String eventName) {
        EventDevice eventDevice = ConfigUtils.getElementByUUID(this.eventConfig.getDevices(), deviceUUID);
        if (eventDevice != null) {
            // Matches by exact name. If several items share a name, the first in list order is
            // returned.
            Optional<EventItem> eventItem = eventDevice.getEvents().stream()
                    .filter(entry -> entry.getName().equals(eventName)).findFirst();
            if (eventItem.isPresent()) {
                return eventItem.get();
            }
        }

        return null;
    }

    /**
     * 
     * @param deviceUUID UUID
     * @param eventUUID  UUID
     */
    private void removeEventItem(UUID deviceUUID, UUID eventUUID) {
        // The listener entry is removed first, even when the device is no longer in the config.
        this.listenerMap.remove(eventUUID);

        EventDevice eventDevice = ConfigUtils.getElementByUUID(this.eventConfig.getDevices(), deviceUUID);
        if (eventDevice == null) {
            return;
        }

        ConfigUtils.removeElementByUUID(eventDevice.getEvents(), eventUUID);
        // A device entry is dropped as soon as its last item is removed here.
        if (eventDevice.getEvents().size() == 0) {
            ConfigUtils.removeElementByUUID(this.eventConfig.getDevices(), deviceUUID);
        }

        Map<String, EventConfig> config = new HashMap<>();
        config.put("events", this.eventConfig);

        ConfigUtils.saveToYaml(config, CONFIG_PATH);
    }

    /**
     * 
     * @param rootDevice IDADevice
     * @param idaMethod  IDAMethod
     * @throws MethodExecutionException
     */
    public void checkMethodUserlevel(IDADevice rootDevice, IDAMethod idaMethod) throws MethodExecutionException {
        DAUserLevel userLevel = rootDevice.getUserLevel();
        // Compares numeric levels, and a higher method level needs more rights. For example, a
        // method at 3 on a device logged in at 2 gives 3 > 2 and UNAUTHORIZED, while equal levels
        // pass.
        if (idaMethod.getUserLevel().intValue() > userLevel.intValue()) {
            throw new MethodExecutionException(HttpStatus.UNAUTHORIZED, "Methods needs higher execution rights: "
                    + idaMethod.getUserLevel().toString() + ", but you are logged in with: " + userLevel.toString());
        }
    }
}
