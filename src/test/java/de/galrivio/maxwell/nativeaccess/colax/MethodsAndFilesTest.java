/*
 * Tests invoking device methods, their user-level check, and storing and reading application
 * parameter files through the na-api application endpoint. Data travels Base64-encoded inside
 * JSON, and the file path goes as a URL-encoded JSON query parameter. Each test that logs in logs
 * out in a finally block, so the level does not leak into other tests.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class MethodsAndFilesTest extends ServiceTestBase {

    @Test
    void invokesAMethodWithItsEditedDefaultParameters() throws Exception {
        // default-param returns the argument struct; the test edits the values of its first two
        // members in place and posts the whole struct back as the arguments.
        JsonNode args = get("/devices/sensor1/methods/CreateDirectory/default-param");
        assertEquals("struct", args.get("nodeType").asText());
        assertEquals("Path", args.get("value").get(0).get("name").asText());
        ((ObjectNode) args.get("value").get(0)).put("value", "ram://");
        ((ObjectNode) args.get("value").get(1)).put("value", "methods");
        JsonNode result = ok("POST", "/devices/sensor1/methods/CreateDirectory", args.toString());
        // The result is a struct whose first member, State, must be 0.
        assertEquals("State", result.get("value").get(0).get("name").asText());
        assertEquals(0, result.get("value").get(0).get("value").asInt());
        // An unknown method answers 404, both when invoked and when its defaults are fetched.
        assertEquals(404, send("POST", "/devices/sensor1/methods/NoSuchMethod", null).statusCode());
        assertEquals(404, send("GET", "/devices/sensor1/methods/NoSuchMethod/default-param", null).statusCode());
    }

    @Test
    void invokesAMethodOnlyAtItsUserLevel() throws Exception {
        HttpResponse<String> refused = send("POST", "/devices/sensor1/methods/DPForceRunlevelChange", null);
        // At RUN the call answers 401, and the message names the level required.
        assertEquals(401, refused.statusCode());
        assertTrue(json(refused).get("error").get("message").asText().contains("MAINTENANCE"));
        login("sensor1", 2, "main");
        try {
            JsonNode result = ok("POST", "/devices/sensor1/methods/DPForceRunlevelChange", null);
            assertEquals(0, result.get("value").get(0).get("value").asInt());
        } finally {
            login("sensor1", 0, null);
        }
    }

    @Test
    void storesAndReadsApplicationParameters() throws Exception {
        // 37 characters times 30 repetitions gives 1110 ASCII bytes, which Base64 turns into 1480
        // characters.
        String text = "<appid>\n  <name>test</name>\n</appid>\n".repeat(30);
        String data = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        // The filePath parameter is itself a JSON object and must be URL-encoded.
        String missing = "?filePath=" + URLEncoder.encode("{\"filePath\": \"ram://PARA/missing.txt\"}", StandardCharsets.UTF_8);
        HttpResponse<String> notFound = send("GET", "/devices/sensor1/na-api/application" + missing, null);
        // A missing file answers 500 carrying the device's response state, not 404.
        assertEquals(500, notFound.statusCode());
        assertTrue(json(notFound).get("error").get("message").asText().contains("Response State="), notFound.body());
        // Writing at RUN is refused with 401.
        assertEquals(401, send("PUT", "/devices/sensor1/na-api/application", "{\"data\": \"" + data + "\"}").statusCode());
        login("sensor1", 2, "main");
        try {
            ok("PUT", "/devices/sensor1/na-api/application", "{\"data\": \"" + data + "\"}");
            // Without a filePath both the write and the read use the same default file, read here
            // with an empty query.
            assertEquals(text, readApplication(""));
            String filePath = "{\"filePath\": \"ram://PARA/sub/dir/params.txt\"}";
            ok("PUT", "/devices/sensor1/na-api/application", "{\"filePath\": \"ram://PARA/sub/dir/params.txt\", \"data\": \""
                    + Base64.getEncoder().encodeToString("nested".getBytes(StandardCharsets.UTF_8)) + "\"}");
            assertEquals("nested", readApplication("?filePath=" + URLEncoder.encode(filePath, StandardCharsets.UTF_8)));
            HttpResponse<String> underAFile = send("PUT", "/devices/sensor1/na-api/application",
                    "{\"filePath\": \"ram://PARA/sub/dir/params.txt/inner.txt\", \"data\": \"\"}");
            // A path below an existing file answers 500 with "File exists" in the message.
            assertEquals(500, underAFile.statusCode());
            assertTrue(json(underAFile).get("error").get("message").asText().contains("File exists"), underAFile.body());
        } finally {
            login("sensor1", 0, null);
        }
    }

    /**
     * The Base64 data sits in the value of the response struct's first member and is decoded as
     * UTF-8.
     */
    private String readApplication(String query) throws Exception {
        JsonNode struct = get("/devices/sensor1/na-api/application" + query);
        return new String(Base64.getDecoder().decode(struct.get("value").get(0).get("value").asText()), StandardCharsets.UTF_8);
    }
}
