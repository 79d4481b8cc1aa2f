/*
 * Spring component that carries out device operations for callers identified by connection and
 * device UUIDs, delegating to DeviceService and to the connection, config and file services
 * reached through it. Most operations resolve the IDA variable or method first, make sure the
 * connection is up, and then convert between IDA nodes and JSON-ready objects with the converter
 * classes. Library and conversion exceptions are logged and rethrown as MethodExecutionException,
 * some with an HTTP status. getConnectionUUID turns a device UUID or tag into the connection and
 * device id pair that the other methods take, and events and variable observations are registered
 * through the same DeviceService event store.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnection;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device.SclDevice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event.EventItem;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ConnectionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ConvertException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ModifyException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.Pair;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.AccessMode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.UserlevelEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson.IDANodeAttributeConverter;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson.IDANodeConverter;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.jsontoida.ToIdaNodeConverter;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.LeafNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.LeafTypeEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.StructNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.StructTypeEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Variable;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.VariableList;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.AttributeNode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class SclService implements ISclService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SclService.class);
    private DeviceService deviceService;

    private static final String FILE_STATE_VAR = "State";
    private static final String FILE_HANDLE_VAR = "FileHandle";
    /**
     * Used whenever a request gives no filePath, or only a blank one.
     */
    private static final String FILE_DEFAULT_PATH = "ram://PARA/appid.xml";
    private static final String FILE_DEFAULT_ID = "DPAppidFile";

    @Autowired
    public SclService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    @Override
    public AttributeNode getVariableMeta(UUID connectionId, UUID deviceId, String variable, String children) throws MethodExecutionException {

        try {
            IDANode idaNode = deviceService.readIDAVariable(connectionId, deviceId, variable);
            // Check if a child path is given
            if (children != null && !children.isEmpty()) {
                // A child path uses dots: "a.b.c" becomes the segments [a, b, c], which getChild
                // walks down from the variable's top node.
                String[] parsedChildren = parseChildrenMemberPath(children);
                LOGGER.debug("read variable childpath: " + String.join("/", parsedChildren));
                // Find child node of variable, throws DAInvalidPathException
                idaNode = idaNode.getChild(parsedChildren);
            }
            // Convert node
            IDANodeAttributeConverter converter = new IDANodeAttributeConverter();
            return converter.convert(idaNode);
        } catch (DAInvalidTypeException | DAInvalidPathException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    @Override
    public UserlevelEnum getUserlevel(UUID connectionId, UUID deviceId) throws MethodExecutionException {
        try {
            // The connection is made sure of before the root device is looked up; a
            // ConnectionException from either step becomes a MethodExecutionException.
            deviceService.getConnectionService().connect(connectionId, deviceId);
            IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
            DAUserLevel userLevel = rootDevice.getUserLevel();
            // The library's integer level is mapped back to the enum by its value.
            return UserlevelEnum.getEnumByValue(userLevel.intValue());

        } catch (ConnectionException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    @Override
    public void setUserlevel(UUID connectionId, UUID deviceId, AccessMode accessMode) throws MethodExecutionException {
        try {
            deviceService.getConnectionService().connect(connectionId, deviceId);
            IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
            DAUserLevel daUserLevel = DAUserLevel.fromInteger(accessMode.getUserlevel());

            // Level 0 logs out and ignores the password. Any other level is passed to login with
            // the password, and a false result becomes a ModifyException, which the catch below
            // wraps like the library errors.
            if (daUserLevel.intValue() == 0) {
                rootDevice.logout();
            } else {
                boolean success = rootDevice.login(daUserLevel, accessMode.getPassword());
                if (!success) {
                    throw new ModifyException("On: userlevel - Unknown Error. Could not set device userlevel.");
                }
            }
        } catch (ConnectionException | DAException | ModifyException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    @Override
    public List<SclConnection> getConnections() {
        // These four lookups only read the stored configuration and do not contact the device.
        return deviceService.getConnectionService().getConfigService().getConnections();
    }

    @Override
    public SclConnection getConnection(UUID connectionId) {
        return deviceService.getConnectionService().getConfigService().getConnection(connectionId);
    }

    @Override
    public List<SclDevice> getDevices(UUID connectionId) {
        return deviceService.getConnectionService().getConfigService().getDevices(connectionId);
    }

    @Override
    public SclDevice getDevice(UUID connectionId, UUID deviceId) {
        return deviceService.getConnectionService().getConfigService().getDevice(connectionId, deviceId);
    }

    public Object getApplicationParameters(UUID connectionId, UUID deviceId, String json) throws MethodExecutionException {

        String filePath = "";
        try {
            //get filePath from json
            ObjectMapper objectMapper = new ObjectMapper();
            // A null body reads the default file. A body without filePath, or with a blank one,
            // leaves filePath empty and falls back to the default below. findValue searches the
            // whole JSON tree, so a nested filePath field is picked up too.
            if (json == null) {
                filePath = FILE_DEFAULT_PATH;
            } else {
                JsonNode jsonNode = objectMapper.readTree(json);
                if (jsonNode.findValue("filePath") != null) {
                    filePath = jsonNode.findValue("filePath").asText().trim();
                }
            }
            if (filePath.isEmpty()) {
                filePath = FILE_DEFAULT_PATH;
            }
            //read File as Text, not as buffer
            String text = deviceService.getDeviceFileService().readFile(connectionId, deviceId, filePath);
            //encode as Base64 due to string with newlines
            text = new String(Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            // The result is a struct with a single string member named data; for example, file
            // text "ab" is returned as data "YWI=".
            LeafNode leafNode = new LeafNode(LeafTypeEnum.STRING, "data", text);
            ArrayList<Object> objects = new ArrayList<>();
            objects.add(leafNode);
            //return file as struct
            return new StructNode(StructTypeEnum.STRUCT, null, objects);
        } catch (JsonProcessingException | UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    public void setApplicationParameters(UUID connectionId, UUID deviceId, String json) throws MethodExecutionException {

        String filePath = "";
        try {
            //get filePath from json
            ObjectMapper objectMapper = new ObjectMapper();
            // The body must hold a data field with the Base64 text in the form the getter returns;
            // filePath is optional and defaults as it does there.
            JsonNode jsonNode = objectMapper.readTree(json);
            if (jsonNode.findValue("filePath") != null) {
                filePath = jsonNode.findValue("filePath").asText().trim();
            }
            if (filePath.isEmpty()) {
                filePath = FILE_DEFAULT_PATH;
            }
            // A missing data field is rejected with 400 before anything is read from or written to
            // the device.
            if (jsonNode.get("data") == null) {
                throw new MethodExecutionException(HttpStatus.BAD_REQUEST, "No data given.");
            }
            String encodedFileContent = jsonNode.get("data").asText();
            //decode byte encoded finput file
            String text = new String(Base64.getDecoder().decode(encodedFileContent.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
            // The caller's user level is checked against the method DPForceRunlevelChange before
            // the write, not against the file path.
            IDAMethod fileMethod = deviceService.getIDAMethod(connectionId, deviceId, "DPForceRunlevelChange");
            deviceService.checkMethodUserlevel(rootDevice,fileMethod);
            //write File
            deviceService.getDeviceFileService().writeFile(connectionId, deviceId, filePath, text);
            // no response payload
        } catch (UnsupportedEncodingException | JsonProcessingException | ConnectionException | IllegalArgumentException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
        // The invoke has its own try, so a failure here is only logged: the file stays written and
        // the caller still sees success. invokeMethod also returns null without error when the
        // method is unavailable.
        try {
            //try to apply new parameters
            invokeMethod(connectionId, deviceId, "DPForceRunlevelChange", null);
        } catch (MethodExecutionException e) {
            LOGGER.warn("failed to execute DPForceRunlevelChange: " + e.getMessage());
        }

    }


    /**
     * @param connectionId UUID of connection
     * @param deviceId     UUID of connected device
     * @param variable     name of the variable to get
     * @return converted variable with its value
     */
    @Override
    public Variable getVariable(UUID connectionId, UUID deviceId, String variable) throws MethodExecutionException {

        try {
            IDAVariable idaVariable = deviceService.getIDAVariable(connectionId, deviceId, variable);
            // An unknown name gives 404. That exception is not in the catch list below, so it
            // keeps its status.
            if (idaVariable == null) {
                throw new MethodExecutionException(HttpStatus.NOT_FOUND, "Variable: " + variable + " not found.");
            }
            // Read process value of node
            IDANode idaNode = deviceService.readIDAVariable(connectionId, deviceId, variable);
            IDANodeConverter converter = new IDANodeConverter();
            // Convert node
            Variable convertedVariable = converter.convert(idaVariable, idaNode);
            LOGGER.trace("Converted idaNode: " + convertedVariable);
            return convertedVariable;
        } catch (ConnectionException | DAException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }


    /**
     * Each name is read on its own, and a failure is recorded instead of aborting. For example,
     * requesting [a, b] where b is missing gives converted [a], errors [b], and the original
     * request list.
     */
    public VariableList getVariableList(UUID connectionId, UUID deviceId, List<String> requested) throws MethodExecutionException {

        List<Variable> convertedVars = new ArrayList<>(requested.size());
        List<String> errorVars = new ArrayList<>();

        requested.stream().forEach((variable) -> {
            try {
                convertedVars.add(getVariable(connectionId, deviceId, variable));
            } catch (MethodExecutionException e) {
                errorVars.add(variable);
                LOGGER.error(e.getMessage());
            }
        });
        return new VariableList(convertedVars,errorVars,requested);
    }
    /**
     * @param connectionId UUID of connection
     * @param deviceId     UUID of connected device
     * @param variable     name of the variable
     * @param children     children path of the node to get
     * @return converted value of the specified child
     */
    @Override
    public Object getVariableChild(UUID connectionId, UUID deviceId, String variable, String children) throws MethodExecutionException {

        try {
            IDANode idaNode = deviceService.readIDAVariable(connectionId, deviceId, variable);
            // children is split without a null check, so this method needs a non-null child path.
            String[] parsedChildren = parseChildrenMemberPath(children);
            LOGGER.debug("read variable childpath: " + String.join("/", parsedChildren));
            IDANode child = idaNode.getChild(parsedChildren);
            IDANodeConverter converter = new IDANodeConverter();
            Object value = converter.convertNode(child, false);
            LOGGER.trace("Converted idaNode: " + value);
            return value;
        } catch (DAException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(HttpStatus.INTERNAL_SERVER_ERROR, "variable: " + variable + ", children: " + children + " - " + e.getMessage(), e);
        }
    }

    /**
     * @param connectionId UUID of connection
     * @param deviceId     UUID of connected device
     * @param variable     name of the  node
     * @param children     children path of the  node to be written on
     * @param value        value of the node
     */
    @Override
    public void setVariable(UUID connectionId, UUID deviceId, String variable, String children, String value) throws MethodExecutionException {

        try {
            // Get meta information of node
            IDAVariable idaVariable = deviceService.getIDAVariable(connectionId, deviceId, variable);
            if (idaVariable == null) {
                throw new MethodExecutionException(HttpStatus.NOT_FOUND, "Variable: " + variable + " not found.");
            }
            // Check connection
            deviceService.getConnectionService().connect(connectionId, deviceId);
            // Check if variable is writable
            if (!idaVariable.isWritable()) {
                // 401 carries the user level the variable needs; like the 404 above, it is not
                // caught below and reaches the caller unchanged.
                throw new MethodExecutionException(HttpStatus.UNAUTHORIZED, "On: " + variable + " - Variable is not writable. Please check permissions and variable. Variable needs at least the userlevel: " + idaVariable.getUserLevel().toString());
            }
            // Create children template node
            IDANode template = idaVariable.createValue();
            if (children != null && !children.isEmpty()) {
                // write the member into the current value, the other members stay
                template = idaVariable.read();
                ToIdaNodeConverter.fromJSON(value, template.getChild(parseChildrenMemberPath(children)));
            } else {
                template = ToIdaNodeConverter.fromJSON(value, template);
            }
            // Write changes
            idaVariable.write(template);
            LOGGER.debug("wrote variable: " + variable);
        } catch (DAException | ConvertException | ConnectionException e) {
            LOGGER.error(e.getMessage());
            // Library, conversion and connection failures become 500 with the variable name in the
            // message.
            throw new MethodExecutionException(HttpStatus.INTERNAL_SERVER_ERROR, "On: " + variable + " - " + e.getMessage(), e);
        }
    }

    /**
     * @param connectionId UUID of connection
     * @param deviceId     UUID of connected device
     * @param method       name of the method whose default parameters are returned
     */
    public Object getMethodDefaultParam(UUID connectionId, UUID deviceId, String method) throws MethodExecutionException {
        try {
            IDAMethod idaMethod = deviceService.getIDAMethod(connectionId, deviceId, method);
            deviceService.getConnectionService().connect(connectionId, deviceId);
            // Check if method is available
            if (!idaMethod.isAvailable()) {
                // An unavailable method gives null rather than an error.
                return null;
            }
            // Create children template node
            IDANode args = idaMethod.createArgs();
            IDANodeConverter converter = new IDANodeConverter();
            return converter.convertStruct(args);
        } catch (ConnectionException | DAException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(e);
        }
    }

    /**
     * @param connectionId UUID of connection
     * @param deviceId     UUID of connected device
     * @param method       name of the  method to call
     * @param jsonParams   parameter of of the method as JSON string
     */
    @Override
    public Object invokeMethod(UUID connectionId, UUID deviceId, String method, String jsonParams) throws MethodExecutionException {
        try {
            IDAMethod idaMethod = deviceService.getIDAMethod(connectionId, deviceId, method);
            deviceService.getConnectionService().connect(connectionId, deviceId);
            // Check if method is available
            if (!idaMethod.isAvailable()) {
                return null;
            }
            // Get userlevel and  check if method is allowed
            IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
            // The user level check comes after the availability check, so an unavailable method
            // returns null even for a caller without rights.
            deviceService.checkMethodUserlevel(rootDevice, idaMethod);
            // Get args and set params if given
            IDANode args = idaMethod.createArgs();
            // Spaces are removed before the comparison, so "{ }" also counts as no parameters and
            // the default arguments are sent. Other whitespace, such as a newline inside the
            // braces, is only trimmed at the ends, so that text goes to fromJSON.
            if (jsonParams != null && !"{}".equals(jsonParams.replace(" ", "").trim())) {
                args = ToIdaNodeConverter.fromJSON(jsonParams, args);
            }
            // Invoke method
            IDANode invoke = deviceService.invokeIDAMethod(connectionId, deviceId, method, args);
            // Convert value
            IDANodeConverter converter = new IDANodeConverter();
            Object convertedVariable = converter.convertNode(invoke, false);
            LOGGER.trace("Converted idaNode: " + convertedVariable);
            return convertedVariable;
        } catch (DAException | ConvertException | ConnectionException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(HttpStatus.INTERNAL_SERVER_ERROR, "Methodname: " + method + " - " + e.getMessage(), e);
        }
    }

    /**
     * split takes a regex, so the dot is escaped; "a..b" gives an empty middle segment, and
     * trailing empty segments are dropped, so "a.b." gives [a, b].
     */
    private static String[] parseChildrenMemberPath(String children) {

        return children.split("\\.");
    }

    /**
     * A string that parses as a UUID is taken as a device id, and anything else as a device tag;
     * the connection is then found from the device id. A tag written in UUID form is therefore
     * never looked up as a tag.
     */
    public Pair<UUID, UUID> getConnectionUUID(String TagOrUUIDString) throws MethodExecutionException {
        UUID deviceUUID;
        // check if TagOrUUIDString is a UUID or a Tag
        try {
            deviceUUID = UUID.fromString(TagOrUUIDString);
        } catch (IllegalArgumentException e) {
            // seems as if TagOrUUIDString is not a UUID, asume its a device tag now
            deviceUUID = getDeviceUUIDByTag(TagOrUUIDString);
        }

        UUID connectionId = getConnectionUUIDByDeviceUUID(deviceUUID);

        return Pair.makePair(connectionId, deviceUUID);
    }

    private UUID getConnectionUUIDByDeviceUUID(UUID deviceUUID) throws MethodExecutionException {
        return deviceService.getConnectionService().getConnectionUUIDByDeviceUUID(deviceUUID);
    }

    private UUID getConnectionUUIDByTag(String deviceTag) throws MethodExecutionException {
        return deviceService.getConnectionService().getConnectionUUIDByTag(deviceTag);
    }

    private UUID getDeviceUUIDByTag(String deviceTag) throws MethodExecutionException {
        return deviceService.getConnectionService().getDeviceUUIDByTag(deviceTag);
    }

    public EventItem registerEvent(UUID connectionUUID, UUID deviceUUID, String eventName, String callbackUrl) throws MethodExecutionException {

        // The event is registered first; its stored item is then fetched by device and by the new
        // event id, and returned.
        UUID eventUUID = deviceService.registerEvent(connectionUUID, deviceUUID, eventName, callbackUrl);
        return deviceService.getEventItem(deviceUUID, eventUUID);
    }

    public void removeEvent(UUID connectionUUID, UUID deviceUUID, String eventName) throws MethodExecutionException {

        deviceService.removeEvent(connectionUUID, deviceUUID, eventName);
    }

    public EventItem registerObservation(UUID connectionUUID, UUID deviceUUID, String variableName, Integer interval, String callbackUrl) throws MethodExecutionException {

        // Observations use the event store: registerVariable returns an event id that is kept with
        // the other events, and removeObservation deletes it by variable name through removeEvent.
        UUID eventUUID = deviceService.registerVariable(connectionUUID, deviceUUID, variableName, interval, callbackUrl);
        return deviceService.getEventItem(deviceUUID, eventUUID);
    }

    public void removeObservation(UUID connectionUUID, UUID deviceUUID, String variableName) throws MethodExecutionException {

        deviceService.removeEvent(connectionUUID, deviceUUID, variableName);
    }
}
