package de.galrivio.maxwell.nativeaccess.colax.communication.scl.controller;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.SclService;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnection;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device.SclDevice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.Pair;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Variable;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.AttributeNode;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each read has two routes, one keyed by connection and device UUIDs and one keyed by device name.
 * Name routes resolve the name and then call the UUID handler directly, so changes to a UUID
 * handler also change its name route.
 */
@RestController
public class ReadController {

    /**
     * This literal must stay identical to the media type in the other controllers. Otherwise
     * clients get 406 on these routes.
     */
    private static final String MIME_TYPE_V_1_0_JSON = "application/de.galrivio.maxwell-v1.0+json";

    private static final Logger LOGGER = LoggerFactory.getLogger(ReadController.class);

    private SclService sclService;

    @Autowired
    public ReadController(SclService sclService) {
        this.sclService = sclService;
    }

    /***************/
    /***connections***/
    /*****************/
    /*
    Description:
        Returns a list of available connections
    Body:
    Returns:
        200 OK - operation OK
        list of SclConnection
     */
    @GetMapping(value = "/connections",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<List<SclConnection>> getConnections() {
        // No checked exception is declared. The service list goes out as the body as is.
        return ResponseEntity.ok().body(sclService.getConnections());
    }

    /*
    Description:
        Returns information about a connection
    Body:
    Returns:
        200 OK - operation OK
        SclConnection
     */
    @GetMapping(value = "/connections/{connectionId}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<SclConnection> getConnection(@PathVariable(name = "connectionId") UUID connectionId) {
        // If the service returns null, Spring still answers 200, with an empty body.
        return ResponseEntity.ok().body(sclService.getConnection(connectionId));
    }

    @GetMapping(value = "/connections/{connectionId}/devices",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<List<SclDevice>> getDevices(@PathVariable(name = "connectionId") UUID connectionId) {
        return ResponseEntity.ok().body(sclService.getDevices(connectionId));
    }

    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<SclDevice> getDevice(@PathVariable(name = "connectionId") UUID connectionId,
                                               @PathVariable(name = "deviceId") UUID deviceId) {
        // Unlike the name overload, this declares no checked exception, because no name resolution
        // happens here.
        return ResponseEntity.ok().body(sclService.getDevice(connectionId, deviceId));
    }

    /***************/
    /***VARIABLES***/
    /*****************/

    /*
    Description:
        Reads a variable from device connection
    Body:
    Returns:
        200 OK - operation OK
        returns the content of this variable
    Throws:
        MethodExecutionException
     */
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/variables/{variableName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Variable> getVariableData(@PathVariable(name = "connectionId") UUID connectionId,
                                                    @PathVariable(name = "deviceId") UUID deviceId,
                                                    @PathVariable(name = "variableName") String variableName) throws MethodExecutionException {
        // The Variable from the service is serialized as the body with no further mapping.
        return ResponseEntity.ok().body(sclService.getVariable(connectionId, deviceId, variableName));
    }

    /*
	Description:
		Reads a child of a variable from device connection
	Body:
	Returns:
		200 OK - operation OK
		returns the content of this child
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/variables/{variableName}/{children}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getVariableData(@PathVariable(name = "connectionId") UUID connectionId,
                                                  @PathVariable(name = "deviceId") UUID deviceId,
                                                  @PathVariable(name = "variableName") String variableName,
                                                  @PathVariable(name = "children") String children) throws MethodExecutionException {
        // {children} matches a single path segment. A request with further slashes after the
        // variable name matches neither variable route.
        return ResponseEntity.ok().body(sclService.getVariableChild(connectionId, deviceId, variableName, children));
    }

    /*
    Description:
        Returns the attribute metadata of a variable
    Body:
    Returns:
        200 OK - operation OK
        returns an AttributeNode
    Throws:
        MethodExecutionException
     */
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/variable-attributes/{variableName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<AttributeNode> getVariableMetaData(@PathVariable(name = "connectionId") UUID connectionId,
                                                             @PathVariable(name = "deviceId") UUID deviceId,
                                                             @PathVariable(name = "variableName") String variableName) throws MethodExecutionException {
        // This passes null as children so both metadata routes share one service call. Null means
        // the variable itself, not a child.
        return getVariableMetaData(connectionId, deviceId, variableName, null);
    }

    /*
	Description:
		Returns the attribute metadata of a variable child
	Body:
	Returns:
		200 OK - operation OK
		returns an AttributeNode
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/variable-attributes/{variableName}/{children}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<AttributeNode> getVariableMetaData(@PathVariable(name = "connectionId") UUID connectionId,
                                                             @PathVariable(name = "deviceId") UUID deviceId,
                                                             @PathVariable(name = "variableName") String variableName,
                                                             @PathVariable(name = "children") String children) throws MethodExecutionException {
        // A null children value reaches the service only through the one-segment route above.
        return ResponseEntity.ok().body(sclService.getVariableMeta(connectionId, deviceId, variableName, children));
    }

    /***************/
    /***METHODES***/
    /*****************/

    /*
    Description:
        Get the default parameters for the given method
    Body:
    Returns:
        200 OK - returns the default parameters
    Throws:
        MethodExecutionException
     */
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/methods/{methodName}/default-param",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getMethodDefaultParam(@PathVariable(name = "connectionId") UUID connectionId,
                                                        @PathVariable(name = "deviceId") UUID deviceId,
                                                        @PathVariable(name = "methodName") String methodName) throws MethodExecutionException {
        return ResponseEntity.ok().body(sclService.getMethodDefaultParam(connectionId, deviceId, methodName));
    }

    /********************/
    /***device name access***/
    /************************/
    /*
    Description:
        Returns information about the device with the name deviceId
    Body:
    Returns:
        200 OK - operation OK
        SclDevice
    Throws:
        MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<SclDevice> getDevice(@PathVariable(name = "deviceId") String deviceId) throws MethodExecutionException {
        // Resolution runs first, and its exception propagates before any device lookup.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        return ResponseEntity.ok().body(sclService.getDevice(UUIDs.a, UUIDs.b));
    }

    @GetMapping(value = "/devices/{deviceId}/variables/{variableName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Variable> getVariableData(@PathVariable(name = "deviceId") String deviceId, @PathVariable(name = "variableName") String variableName) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // UUIDs.a and UUIDs.b are typed UUID, so this picks the UUID overload and does not call
        // this method again. The response is whatever that handler builds.
        return getVariableData(UUIDs.a, UUIDs.b, variableName);
    }

    /*
	Description:
		Reads a child of a variable from device connection
	Body:
	Returns:
		200 OK - operation OK
		returns the content of this child
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}/variables/{variableName}/{children}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getVariableData(@PathVariable(name = "deviceId") String deviceId, @PathVariable(name = "variableName") String variableName, @PathVariable(name = "children") String children) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // This is the same overload choice as above, landing on the four-argument UUID handler.
        return getVariableData(UUIDs.a, UUIDs.b, variableName, children);
    }

    /*
    Description:
        Returns the attribute metadata of a variable
    Body:
    Returns:
        200 OK - operation OK
        returns an AttributeNode
    Throws:
        MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}/variable-attributes/{variableName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<AttributeNode> getVariableMetaData(@PathVariable(name = "deviceId") String deviceId, @PathVariable(name = "variableName") String variableName) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // This calls the four-argument UUID handler with null children instead of the
        // three-argument one. The result is the same service call.
        return getVariableMetaData(UUIDs.a, UUIDs.b, variableName, null);
    }

    /*
	Description:
		Returns the attribute metadata of a variable child
	Body:
	Returns:
		200 OK - operation OK
		returns an AttributeNode
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}/variable-attributes/{variableName}/{children}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<AttributeNode> getVariableMetaData(@PathVariable(name = "deviceId") String deviceId, @PathVariable(name = "variableName") String variableName, @PathVariable(name = "children") String children) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // The children segment is passed through unchanged after the name is resolved.
        return getVariableMetaData(UUIDs.a, UUIDs.b, variableName, children);
    }

    /*
	Description:
		Get the default parameters for the given method
	Body:
	Returns:
		200 OK - returns the default parameters
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}/methods/{methodName}/default-param",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getMethodDefaultParam(@PathVariable(name = "deviceId") String deviceId, @PathVariable(name = "methodName") String methodName) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // The typed UUID arguments select the UUID overload. Default parameters are read for the
        // resolved connection and device.
        return getMethodDefaultParam(UUIDs.a, UUIDs.b, methodName);
    }

}
