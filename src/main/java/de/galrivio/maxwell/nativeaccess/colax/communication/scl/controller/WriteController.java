/*
 * Exposes REST endpoints that write device variables, read lists of variables, invoke device
 * methods, and register or remove event and observation callbacks, all by delegating to the
 * injected SclService. The current routes identify a device by a string id. They first ask the
 * service to resolve it into a pair whose first UUID fills the connection slot and whose second
 * fills the device slot. The deprecated routes take both UUIDs straight from the path. Malformed
 * JSON bodies become a MethodExecutionException with 400 Bad Request, and failures inside the
 * service propagate as the MethodExecutionException it throws.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.SclService;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event.EventItem;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.Pair;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.VariableList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController()
public class WriteController {

    /**
     * Vendor media type used as `produces` on every route and as `consumes` on the two
     * variable-write routes, so a client must send this Content-Type on those routes to be
     * matched.
     */
    private static final String MIME_TYPE_V_1_0_JSON = "application/de.galrivio.maxwell-v1.0+json";
    private static final Logger LOGGER = LoggerFactory.getLogger(WriteController.class);

    /**
     * Set once by constructor injection; the controller keeps no other state of its own.
     */
    private SclService sclService;

    @Autowired
    public WriteController(SclService sclService) {
        this.sclService = sclService;
    }

    /**
     * Older write route that addresses a device by connection and device UUID; the raw body is
     * passed on unparsed as the new value, and success is an empty 200.
     */
    @Deprecated()
    @PutMapping(
            value = "/connections/{connectionId}/devices/{deviceId}/variables/{variableName}",
            consumes = MIME_TYPE_V_1_0_JSON,
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> setVariableData(@PathVariable("connectionId") UUID connectionId,
                                                  @PathVariable("deviceId") UUID deviceId,
                                                  @PathVariable("variableName") String variableName,
                                                  @RequestBody String variableValue) throws MethodExecutionException {
        sclService.setVariable(connectionId, deviceId, variableName, null, variableValue);
        return ResponseEntity.ok().build();
    }

    /**
     * Older method-call route; the optional body goes to the service as raw JSON parameters and
     * may be null, and whatever the service returns becomes the 200 body. The device-id route
     * below also funnels into this overload.
     */
    @Deprecated()
    @PostMapping(
            value = "/connections/{connectionId}/devices/{deviceId}/methods/{methodName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getMethod(@PathVariable("connectionId") UUID connectionId,
                                                 @PathVariable("deviceId") UUID deviceId,
                                                 @PathVariable("methodName") String methodName,
                                                 @RequestBody(required = false) String jsonParams) throws MethodExecutionException {
        return ResponseEntity.ok().body(sclService.invokeMethod(connectionId, deviceId, methodName, jsonParams));
    }

    /**
     * Preferred write route; if resolving the device id throws, the request ends before any write
     * is attempted.
     */
    @PutMapping(
            value = "/devices/{deviceId}/variables/{variableName}",
            consumes = MIME_TYPE_V_1_0_JSON,
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> setVariableData(@PathVariable("deviceId") String deviceId,
                                                  @PathVariable("variableName") String variableName,
                                                  @RequestBody String variableValue) throws MethodExecutionException {
        // The pair is positional: `a` takes the connection argument and `b` the device argument,
        // matching the UUID order of the deprecated route.
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        sclService.setVariable(UUIDs.a, UUIDs.b, variableName, null, variableValue);
        return ResponseEntity.ok().build();
    }

    /**
     * Reads variables through PUT with the names in the body; for example, the body ["temp","rpm"]
     * yields a list of two names for the service.
     */
    @PutMapping(
            value = "/devices/{deviceId}/variables",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<VariableList> getVars(@PathVariable("deviceId") String deviceId,
                                                @RequestBody(required = false) String jsonVariableNames) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        // Reads the variables named in the JSON array of the request body
        try {
            JsonNode arrNode = new ObjectMapper().readTree(jsonVariableNames);
            List<String>variableNames = new ArrayList<>();
            // A body that parses but is not an array, such as {"name":"temp"}, is not rejected;
            // the name list stays empty and is still passed to the service.
            if (arrNode.isArray()) {
                for (JsonNode objNode : arrNode) {
                    // asText converts each element to a string, so the number 5 becomes "5".
                    variableNames.add(objNode.asText());
                }
            }
            return ResponseEntity.ok().body(sclService.getVariableList(UUIDs.a, UUIDs.b, variableNames));
        } catch (JsonProcessingException | IllegalArgumentException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(HttpStatus.BAD_REQUEST, "Could not parse JSON of variable names.");
        }
    }

    /**
     * GET counterpart of the PUT route above, with the same body parsing, the same empty-list
     * handling for non-array JSON, and the same 400 mapping.
     */
    @GetMapping(
            value = "/devices/{deviceId}/variables",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<VariableList> getVarsByGet(@PathVariable("deviceId") String deviceId,
                                                @RequestBody(required = false) String jsonVariableNames) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        try {
            JsonNode arrNode = new ObjectMapper().readTree(jsonVariableNames);
            List<String>variableNames = new ArrayList<>();
            if (arrNode.isArray()) {
                for (JsonNode objNode : arrNode) {
                    variableNames.add(objNode.asText());
                }
            }
            return ResponseEntity.ok().body(sclService.getVariableList(UUIDs.a, UUIDs.b, variableNames));
        } catch (JsonProcessingException | IllegalArgumentException e) {
            LOGGER.error(e.getMessage());
            throw new MethodExecutionException(HttpStatus.BAD_REQUEST, "Could not parse JSON of variable names.");
        }
    }

    /**
     * Resolves the string device id and then reuses the deprecated UUID overload, so both method
     * routes share one service call.
     */
    @PostMapping(
            value = "/devices/{deviceId}/methods/{methodName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> getMethod(@PathVariable("deviceId") String deviceId,
                                            @PathVariable("methodName") String methodName,
                                            @RequestBody(required = false) String jsonParams) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        return getMethod(UUIDs.a, UUIDs.b, methodName, jsonParams);
    }

    /**
     * Registers a callback for a device event; the body must be a JSON object with a non-null
     * "callbackUrl" field, and the service's EventItem is returned as the 200 body.
     */
    @PostMapping(
            value = "/devices/{deviceId}/events/{eventName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<EventItem> registerEvent(@PathVariable("deviceId") String deviceId,
                                                   @PathVariable("eventName") String eventName,
                                                   @RequestBody(required = true) String json) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);

        try {
            // Spaces are stripped before comparing, so "{ }" counts as an empty object and falls
            // through to the final 400 without being parsed.
            if (json!=null && !"{}".equals(json.replace(" ", "").trim())) {
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode jsonNode = objectMapper.readTree(json);
                // Checked before get so that a missing or JSON-null callbackUrl yields 400 instead
                // of a null dereference on the next line.
                if (!jsonNode.hasNonNull("callbackUrl")) {
                    return ResponseEntity.badRequest().build();
                }
                final String callbackUrl = jsonNode.get("callbackUrl").asText();

                return ResponseEntity.ok().body(sclService.registerEvent(UUIDs.a, UUIDs.b, eventName, callbackUrl));
            }
        } catch (JsonProcessingException e) {
            // Parse failures are rethrown as 400 with the parser's own message, keeping the cause
            // attached.
            LOGGER.error(e.getMessage(), e);
            throw new MethodExecutionException(HttpStatus.BAD_REQUEST, e.getMessage(), e);
        }

        // Reached only when the body is null or an empty object.
        return ResponseEntity.badRequest().build();
    }

    /**
     * Registers a periodic observation of one variable; the body needs both a non-null
     * "callbackUrl" and a non-null "interval", otherwise the response is 400.
     */
    @PostMapping(
            value = "/devices/{deviceId}/observations/{variableName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<EventItem> registerObservation(@PathVariable("deviceId") String deviceId,
                                           @PathVariable("variableName") String variableName,
                                           @RequestBody(required = true) String json) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        try {
            if (json!=null && !"{}".equals(json.replace(" ", "").trim())) {
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode jsonNode = objectMapper.readTree(json);
                if (!jsonNode.hasNonNull("callbackUrl") || !jsonNode.hasNonNull("interval")) {
                    return ResponseEntity.badRequest().build();
                }
                final String callbackUrl = jsonNode.get("callbackUrl").asText();
                // intValue gives 0 for a non-numeric node, so "interval":"5" passes the null check
                // but registers an interval of 0, while 2.7 is truncated to 2.
                Integer interval = jsonNode.get("interval").intValue();
                return ResponseEntity.ok().body(sclService.registerObservation(UUIDs.a, UUIDs.b, variableName,
                        interval, callbackUrl));
            }
        } catch (JsonProcessingException e) {
            LOGGER.error(e.getMessage(), e);
            throw new MethodExecutionException(HttpStatus.BAD_REQUEST, e.getMessage(), e);
        }
        return ResponseEntity.badRequest().build();
    }

    /**
     * Stops an observation; success is an empty 200, and any service failure propagates as its
     * MethodExecutionException.
     */
    @DeleteMapping(
            value = "/devices/{deviceId}/observations/{variableName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> removeObservation(@PathVariable("deviceId") String deviceId,
                                      @PathVariable("variableName") String variableName) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        sclService.removeObservation(UUIDs.a, UUIDs.b, variableName);
        return ResponseEntity.ok().build();
    }

    /**
     * Unregisters an event callback in the same way, returning an empty 200 once the service call
     * returns.
     */
    @DeleteMapping(
            value = "/devices/{deviceId}/events/{eventName}",
            produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> removeEvent(@PathVariable("deviceId") String deviceId,
                                              @PathVariable("eventName") String eventName) throws MethodExecutionException {
        Pair<UUID,UUID> UUIDs = sclService.getConnectionUUID(deviceId);
        sclService.removeEvent(UUIDs.a, UUIDs.b, eventName);
        return ResponseEntity.ok().build();
    }
}
