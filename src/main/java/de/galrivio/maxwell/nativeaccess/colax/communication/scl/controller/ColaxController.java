package de.galrivio.maxwell.nativeaccess.colax.communication.scl.controller;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.SclService;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.Pair;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.AccessMode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.UserlevelEnum;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Device-name routes first turn the name into a UUID pair. The a value fills the connection
 * argument and b fills the device argument, in the same order the UUID routes take them.
 */
@RestController
public class ColaxController {

    /**
     * Clients must send exactly this media type in Content-Type and Accept. Spring answers 415 or
     * 406 on a mismatch. The same literal is repeated in the other controllers, so change them
     * together.
     */
    private static final String MIME_TYPE_V_1_0_JSON = "application/de.galrivio.maxwell-v1.0+json";

    private static final Logger LOGGER = LoggerFactory.getLogger(ColaxController.class);

    private SclService sclService;

    @Autowired
    public ColaxController(SclService sclService) {
        this.sclService = sclService;
    }

    /*******************/
    /***APPLICATION***/
    /*****************/

    /*
    Description:
        Stores application parameters within the device
    Body:
        Content to be stored
    Returns:
        200 OK - If the content could be stored.
    Throws:
        MethodExecutionException
     */
    @Deprecated
    @PostMapping(value = "/devices/{deviceId}/actions/application",
            produces = MIME_TYPE_V_1_0_JSON,
            consumes = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> setApplicationVariable(@PathVariable(name = "deviceId") String deviceId, @RequestBody String json) throws MethodExecutionException {
        // The name is resolved before the service call. If resolution throws, nothing is stored.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);

        // The body is handed on as unparsed text. This route does no JSON validation of its own.
        sclService.setApplicationParameters(UUIDs.a, UUIDs.b, json);

        return ResponseEntity.ok().build();
    }

    /***************/
    /***USER LEVEL***/
    /***************/

    /*
    Description:
        Get the user level
    Body:
    Returns:
        200 OK - operation OK
        UserlevelEnum
    Throws:
        MethodExecutionException
     */
    @Deprecated
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/actions/userlevel", produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<UserlevelEnum> deviceLogin(@PathVariable(name = "connectionId") UUID connectionId,
                                                     @PathVariable(name = "deviceId") UUID deviceId) throws MethodExecutionException {
        // The service result goes out as the body unchanged.
        return ResponseEntity.ok().body(sclService.getUserlevel(connectionId, deviceId));
    }

    /*
	Description:
		Sets the user level of the device
	Body:
		AccessMode:
			- mode: Trying to login with this user level
			- password: The password to login
	Returns:
		200 OK - operation OK
	Throws:
		MethodExecutionException
     */
    @Deprecated
    @PostMapping(value = "/connections/{connectionId}/devices/{deviceId}/actions/userlevel",
            consumes = MIME_TYPE_V_1_0_JSON,
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> deviceLogin(@PathVariable(name = "connectionId") UUID connectionId,
                                              @PathVariable(name = "deviceId") UUID deviceId,
                                              @RequestBody AccessMode accessMode) throws MethodExecutionException {
        sclService.setUserlevel(connectionId, deviceId, accessMode);
        return ResponseEntity.ok().build();
    }

    /**
     * This mirrors the GET on /devices/{deviceId}/na-api/userlevel, with the same resolution and
     * the same service call.
     */
    @Deprecated
    @GetMapping(value = "/devices/{deviceId}/actions/userlevel",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<UserlevelEnum> getDeviceLogin(@PathVariable(name = "deviceId") String deviceId) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        return ResponseEntity.ok().body(sclService.getUserlevel(UUIDs.a, UUIDs.b));
    }

    /*
Description:
	Sets the user level of the device
Body:
	AccessMode:
		- mode: Trying to login with this user level
		- password: The password to login
	An empty body uses mode 0 with an empty password
Returns:
	200 OK - operation OK
Throws:
	MethodExecutionException
     */
    @Deprecated
    @PostMapping(value = "/devices/{deviceId}/actions/userlevel",
            consumes = MIME_TYPE_V_1_0_JSON,
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> postDeviceLogin(@PathVariable(name = "deviceId") String deviceId,
                                                  @RequestBody(required = false) AccessMode accessMode) throws MethodExecutionException {
        // The name is resolved before the empty-body default is applied, so an unresolvable name
        // fails even when no body is sent.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // With required=false, a missing body binds to null instead of giving a 400. It is
        // replaced here so setUserlevel never receives a null AccessMode.
        if (accessMode == null) {
            accessMode = new AccessMode(0, "");
        }
        sclService.setUserlevel(UUIDs.a, UUIDs.b, accessMode);
        return ResponseEntity.ok().build();
    }
    /*
	Description:
		Returns the application parameters for the given fileID
	Body:
		none
	Returns:
		200 OK - operation OK
	Throws:
		MethodExecutionException
     */
    @Deprecated
    @GetMapping(value = "/connections/{connectionId}/devices/{deviceId}/actions/application",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getApplicationVariable(@PathVariable(name = "connectionId") UUID connectionId,
                                                         @PathVariable(name = "deviceId") UUID deviceId,
                                                         @RequestParam(name = "fileID") String fileID) throws MethodExecutionException {
        // Here fileID is a required query parameter, and Spring rejects a request without it with
        // 400. The device-name route makes it optional and may pass null.
        Object applicationParameters = sclService.getApplicationParameters(connectionId, deviceId, fileID);
        return ResponseEntity.ok().body(applicationParameters);
    }

    /*
    Description:
        Stores application parameters within the device
    Body:
        Content to be stored
    Returns:
        200 OK - If the content could be stored.
    Throws:
        MethodExecutionException
     */
    @Deprecated
    @PostMapping(value = "/connections/{connectionId}/devices/{deviceId}/actions/application",
            produces = MIME_TYPE_V_1_0_JSON,
            consumes = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> setApplicationVariable(@PathVariable(name = "connectionId") UUID connectionId,
                                                         @PathVariable(name = "deviceId") UUID deviceId,
                                                         @RequestBody String json) throws MethodExecutionException {
        // The body goes on as raw text, as on the other set routes.
        sclService.setApplicationParameters(connectionId, deviceId, json);
        return ResponseEntity.ok().build();
    }

    /*
	Description:
		Returns the application parameters, optionally for the given fileID
	Body:
		none
	Returns:
		200 OK - The result inside the body are the application parameters
	Throws:
		MethodExecutionException
     */
    @Deprecated
    @GetMapping(value = "/devices/{deviceId}/actions/application",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getApplicationVariable(@PathVariable(name = "deviceId") String deviceId,
                                                         @RequestParam(name = "fileID", required = false) String fileID) throws MethodExecutionException {
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // A missing fileID reaches the service as null.
        Object applicationParameters = sclService.getApplicationParameters(UUIDs.a, UUIDs.b, fileID);
        return ResponseEntity.ok().body(applicationParameters);
    }

    /***************/
    /***USER LEVEL***/
    /***************/

    /*
	Description:
		See section   /devices/{deviceId}/actions/userlevel
	Body:
	Returns:
		200 OK - operation OK
		UserlevelEnum
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}/na-api/userlevel", produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<UserlevelEnum> getApiDeviceLogin(@PathVariable(name = "deviceId") String deviceId) throws MethodExecutionException {
        // This is the same lookup as getDeviceLogin under the na-api path. Keep the two consistent
        // if either changes.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        return ResponseEntity.ok().body(sclService.getUserlevel(UUIDs.a, UUIDs.b));
    }
    /*
      Description:
          See section  /devices/{deviceId}/actions/userlevel
      Body:
          See section  /devices/{deviceId}/actions/userlevel
      Returns:
          200 OK - operation OK
      Throws:
          MethodExecutionException
       */

    @PutMapping(value = "/devices/{deviceId}/na-api/userlevel",
            consumes = MIME_TYPE_V_1_0_JSON,
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> putApiDeviceLogin(@PathVariable(name = "deviceId") String deviceId,
                                                    @RequestBody(required = false) AccessMode accessMode) throws MethodExecutionException {
        // This matches postDeviceLogin, but is reached by PUT: it resolves first, then defaults an
        // absent body to mode 0 with an empty password.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        if (accessMode == null) {
            accessMode = new AccessMode(0, "");
        }
        sclService.setUserlevel(UUIDs.a, UUIDs.b, accessMode);
        return ResponseEntity.ok().build();
    }

    /*
	Description:
		Returns the application parameters, optionally for the given filePath
	Body:
		none
	Returns:
		200 OK - operation OK
	Throws:
		MethodExecutionException
     */
    @GetMapping(value = "/devices/{deviceId}/na-api/application",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getApiApplicationVariable(@PathVariable(name = "deviceId") String deviceId,
                                                            @RequestParam(name = "filePath", required = false) String json) throws MethodExecutionException {
        // The query parameter is named filePath, but its value goes into the same argument the
        // fileID routes use. A missing value is passed as null.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        Object applicationParameters = sclService.getApplicationParameters(UUIDs.a, UUIDs.b, json);
        return ResponseEntity.ok().body(applicationParameters);
    }

    /*
	Description:
		Stores application parameters within the device
	Body:
		Content to be stored
	Returns:
		200 OK - If the content could be stored.
	Throws:
		MethodExecutionException
     */
    @PutMapping(value = "/devices/{deviceId}/na-api/application",
            produces = MIME_TYPE_V_1_0_JSON,
            consumes = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> putApiApplicationVariable(@PathVariable(name = "deviceId") String deviceId, @RequestBody String json) throws MethodExecutionException {
        // The body string reaches the device unparsed, and the call throws before a 200 is built
        // if storing fails.
        Pair<UUID, UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        sclService.setApplicationParameters(UUIDs.a, UUIDs.b, json);
        return ResponseEntity.ok().build();
    }

}
