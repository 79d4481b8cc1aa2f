/*
 * Tests logging a device in and out at user levels, changing the service's basic-auth password,
 * and the JSON body of error answers. It runs against the service and fixtures that
 * ServiceTestBase sets up, so a password left changed here would break every later test.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.AuthService;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class AccessTest extends ServiceTestBase {

    @Test
    void logsInAndOutAtAUserLevel() throws Exception {
        // Every device starts at RUN.
        assertEquals("RUN", get("/devices/sensor1/na-api/userlevel").asText());
        // Mode 3 is AUTHORIZED_CLIENT in UserlevelEnum, which is the name the endpoint returns.
        login("sensor1", 3, "client");
        assertEquals("AUTHORIZED_CLIENT", get("/devices/sensor1/na-api/userlevel").asText());
        // A refused login answers 500, not 401, and must leave the current level unchanged.
        HttpResponse<String> wrong = send("PUT", "/devices/sensor1/na-api/userlevel", "{\"mode\": 4, \"password\": \"wrong\"}");
        assertEquals(500, wrong.statusCode());
        assertEquals("AUTHORIZED_CLIENT", get("/devices/sensor1/na-api/userlevel").asText());
        // Mode 0 sends no body and logs the device out to RUN.
        login("sensor1", 0, null);
        assertEquals("RUN", get("/devices/sensor1/na-api/userlevel").asText());
    }

    @Test
    void acceptsOnlyThePasswordSetLast() throws Exception {
        // Both a missing Authorization header and a wrong password are rejected.
        assertEquals(401, send("GET", "/connections", null, null).statusCode());
        assertEquals(401, send("GET", "/connections", null, "wrong").statusCode());
        // After the change the default password gets 401, and the stored file holds the SHA-256
        // hash of the new password rather than its text.
        ok("POST", "/auth", "\"secret\"");
        try {
            assertEquals(401, send("GET", "/connections", null).statusCode());
            assertEquals(200, send("GET", "/connections", null, "secret").statusCode());
            assertEquals(AuthService.sha256("secret"), Files.readString(Paths.get("mount/auth/basic_auth.hash")));
        } finally {
            // Restores the default password, authenticating with the new one; without this, every
            // later request made with the default password would fail.
            assertEquals(200, send("POST", "/auth", "\"maxwell\"", "secret").statusCode());
        }
        assertEquals(200, send("GET", "/connections", null).statusCode());
    }

    @Test
    void answersErrorsWithStatusMessageAndPath() throws Exception {
        HttpResponse<String> unknownTag = send("GET", "/devices/sensor9/variables/OrderNumber", null);
        // An unknown tag is reported in the message, and the path is the full request path.
        assertError(unknownTag, 404, "sensor9", "/devices/sensor9/variables/OrderNumber");
        HttpResponse<String> unknownVariable = send("GET", "/devices/sensor1/variables/NoSuchVariable", null);
        assertError(unknownVariable, 404, "NoSuchVariable", "/devices/sensor1/variables/NoSuchVariable");
        HttpResponse<String> unauthorized = send("GET", "/connections", null, "wrong");
        assertError(unauthorized, 401, "credentials", "/connections");
    }

    /**
     * Checks that the HTTP status and error.status match, that the message contains the fragment,
     * that error.path equals the request path and that a timestamp is present.
     */
    private static void assertError(HttpResponse<String> response, int status, String message, String path) throws Exception {
        assertEquals(status, response.statusCode());
        JsonNode error = json(response).get("error");
        assertEquals(status, error.get("status").asInt());
        assertTrue(error.get("message").asText().contains(message), response.body());
        assertEquals(path, error.get("path").asText());
        assertTrue(error.has("timestamp"));
    }
}
