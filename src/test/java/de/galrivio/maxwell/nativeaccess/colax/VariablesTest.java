/*
 * Integration tests of the variable endpoints of the HTTP service, run through the request helpers
 * of ServiceTestBase against the device sensor1. They read values, single struct members and type
 * attributes, read several variables in one request, write variables after a login, and check that
 * each JSON node type converts and that JSON of the wrong type or range is refused with a matching
 * message. Tests that write log in at level 2 first and go back to level 0 in a finally block, so
 * the login they change is restored even when an assertion fails.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class VariablesTest extends ServiceTestBase {

    /**
     * A struct of eight children in write form: two numbers, a boolean, a choice given by its
     * label, two more numbers, two arrays and a bare string. The bare string at index 6 has no
     * name or nodeType and is still read back as that child's value. Tests change single spots of
     * this text with replace, so each replaced fragment must occur only once.
     */
    private static final String SCAN_CONFIG = "{\"name\": \"ScanConfig\", \"nodeType\": \"struct\", \"value\": ["
            + "{\"name\": \"Frequency\", \"nodeType\": \"number\", \"value\": 40},"
            + "{\"name\": \"Enabled\", \"nodeType\": \"boolean\", \"value\": false},"
            + "{\"name\": \"Mode\", \"nodeType\": \"choice\", \"value\": \"HighSpeed\"},"
            + "{\"name\": \"Angle\", \"nodeType\": \"number\", \"value\": 12.5},"
            + "{\"name\": \"Gain\", \"nodeType\": \"number\", \"value\": 2.5},"
            + "{\"name\": \"Thresholds\", \"nodeType\": \"array\", \"arrayType\": \"number\", \"value\": [1, 2, 3]},"
            + "\"ABCDEFGH\","
            + "{\"name\": \"Zones\", \"nodeType\": \"array\", \"arrayType\": \"string\", \"value\": [\"north\", \"south\"]}]}";

    @Test
    void readsVariablesChildrenAndAttributes() throws Exception {
        JsonNode orderNumber = get("/devices/sensor1/variables/OrderNumber");
        assertEquals("OrderNumber", orderNumber.get("name").asText());
        assertFalse(orderNumber.get("isWritable").asBoolean());
        assertEquals("string", orderNumber.get("value").get("nodeType").asText());
        assertEquals("1057651", orderNumber.get("value").get("value").asText());

        // The long path names the connection as well as the device.
        JsonNode scanConfig = get("/connections/" + CONNECTION + "/devices/" + SENSOR1 + "/variables/ScanConfig").get("value");
        assertEquals("struct", scanConfig.get("nodeType").asText());
        assertEquals(8, scanConfig.get("value").size());
        // Index 5 is Thresholds in the child order that SCAN_CONFIG also uses.
        JsonNode thresholds = scanConfig.get("value").get(5);
        assertEquals("array", thresholds.get("nodeType").asText());
        assertEquals("number", thresholds.get("arrayType").asText());
        assertEquals(3, thresholds.get("value").size());

        // A struct member is addressed by appending its name to the variable path.
        JsonNode frequency = get("/devices/sensor1/variables/ScanConfig/Frequency");
        assertEquals("number", frequency.get("nodeType").asText());
        assertTrue(frequency.get("value").isNumber());
        assertEquals("choice", get("/devices/sensor1/variables/ScanConfig/Mode").get("nodeType").asText());

        // variable-attributes describes the type rather than the value, so the kind is under
        // "type", not "nodeType".
        JsonNode attributes = get("/devices/sensor1/variable-attributes/ScanConfig");
        assertEquals("struct", attributes.get("type").asText());
        assertEquals("Frequency", attributes.get("children").get(0).get("name").asText());
        JsonNode angle = get("/devices/sensor1/variable-attributes/ScanConfig/Angle");
        assertEquals("number", angle.get("type").asText());
        assertEquals("DECIMAL", angle.get("fixpointBase").asText());
        assertEquals(2, angle.get("fixpointPosition").asInt());
        assertEquals("deg", angle.get("physicalUnit").asText());
        assertEquals("BINARY", get("/devices/sensor1/variable-attributes/ScanConfig/Gain").get("fixpointBase").asText());
        JsonNode mode = get("/devices/sensor1/variable-attributes/ScanConfig/Mode");
        assertEquals(3, mode.get("enum").size());
        assertEquals("Standard", mode.get("defaultValue").get("label").asText());
        JsonNode zones = get("/devices/sensor1/variable-attributes/ScanConfig/Zones");
        assertFalse(zones.get("isFixedLength").asBoolean());
        // A flexible array with at most 4 elements, so the two zones in SCAN_CONFIG fit.
        assertEquals(4, zones.get("maxLength").asInt());
    }

    @Test
    void writesAVariableOnlyAtItsUserLevel() throws Exception {
        // The write is sent before any login, so the session's level is too low for this variable.
        HttpResponse<String> refused = send("PUT", "/devices/sensor1/variables/LocationName", "\"Hall 3\"");
        assertEquals(401, refused.statusCode());
        assertTrue(json(refused).get("error").get("message").asText().contains("MAINTENANCE"));
        // Level 2 is MAINTENANCE in DAUserLevel, the level the refusal message names.
        login("sensor1", 2, "main");
        try {
            ok("PUT", "/devices/sensor1/variables/LocationName", "\"Hall 3\"");
            assertEquals("Hall 3", get("/devices/sensor1/variables/LocationName").get("value").get("value").asText());
        } finally {
            // Level 0 is RUN. Without the finally block, a failed assertion would leave the
            // session at level 2, and later writes that should be refused would pass.
            login("sensor1", 0, null);
        }
    }

    @Test
    void readsSeveralVariablesAtOnce() throws Exception {
        // A PUT on the collection, with a JSON array of names, reads several variables at once. An
        // unknown name is listed under notResolvable instead of failing the request: 2 resolved
        // plus 1 unresolved gives the 3 requested.
        JsonNode list = ok("PUT", "/devices/sensor1/variables", "[\"OrderNumber\", \"Counter\", \"NoSuchVariable\"]");
        assertEquals(2, list.get("variables").size());
        // The resolved variables keep the order of the request, so Counter is at index 1.
        assertEquals("Counter", list.get("variables").get(1).get("name").asText());
        assertEquals("NoSuchVariable", list.get("notResolvable").get(0).asText());
        assertEquals(3, list.get("requested").size());
        // GET on the collection has no list of names and is answered with 400.
        assertEquals(400, send("GET", "/devices/sensor1/variables", null).statusCode());
    }

    @Test
    void convertsEachNodeTypeFromJson() throws Exception {
        login("sensor1", 2, "main");
        try {
            ok("PUT", "/devices/sensor1/variables/ScanConfig", SCAN_CONFIG);
            JsonNode children = get("/devices/sensor1/variables/ScanConfig").get("value").get("value");
            assertEquals(40, children.get(0).get("value").asInt());
            assertFalse(children.get(1).get("value").asBoolean());
            // A choice written by its label reads back as an object carrying that label.
            assertEquals("HighSpeed", children.get(2).get("value").get("label").asText());
            assertEquals(12.5, children.get(3).get("value").asDouble(), 1e-9);
            assertEquals(2.5, children.get(4).get("value").asDouble(), 1e-9);
            // The integer array serializes compactly as [1,2,3], not as decimals.
            assertEquals("[1,2,3]", children.get(5).get("value").toString());
            assertEquals("ABCDEFGH", children.get(6).get("value").asText());
            assertEquals("[\"north\",\"south\"]", children.get(7).get("value").toString());

            // a choice by its value; an array read with GET and sent back unchanged
            ok("PUT", "/devices/sensor1/variables/ScanConfig",
                    SCAN_CONFIG.replace("\"value\": \"HighSpeed\"", "\"value\": 0"));
            // The value 0 resolves to the choice labelled Off.
            assertEquals("Off", get("/devices/sensor1/variables/ScanConfig/Mode").get("value").get("label").asText());
            JsonNode thresholds = get("/devices/sensor1/variables/ScanConfig/Thresholds");
            // The JSON read for Thresholds replaces the literal in SCAN_CONFIG, so this PUT passes
            // only if the read form is accepted as write input.
            ok("PUT", "/devices/sensor1/variables/ScanConfig", SCAN_CONFIG.replace(
                    "{\"name\": \"Thresholds\", \"nodeType\": \"array\", \"arrayType\": \"number\", \"value\": [1, 2, 3]}",
                    thresholds.toString()));

            // an array of structs, and sent back as it is read
            ok("PUT", "/devices/sensor1/variables/Targets", TARGETS);
            JsonNode targets = get("/devices/sensor1/variables/Targets").get("value");
            // Each array element comes back as the list of its members, so get(1).get(0) is the
            // first member of the second element.
            assertEquals(9, targets.get("value").get(1).get(0).get("value").asInt());
            assertTrue(targets.get("value").get(0).get(1).get("value").asBoolean());
            ok("PUT", "/devices/sensor1/variables/Targets", targets.toString());
        } finally {
            login("sensor1", 0, null);
        }
    }

    @Test
    void refusesJsonOfTheWrongTypeOrRange() throws Exception {
        login("sensor1", 2, "main");
        try {
            // Only the Frequency child has "value": 40, so only that number becomes a string.
            assertRefused(SCAN_CONFIG.replace("\"value\": 40", "\"value\": \"forty\""), "is not a number");
            assertRefused(SCAN_CONFIG.replace("\"value\": false", "\"value\": \"no\""), "is not a boolean");
            assertRefused(SCAN_CONFIG.replace("\"ABCDEFGH\"", "8"), "is not a String");
            assertRefused(SCAN_CONFIG.replace("\"value\": \"HighSpeed\"", "\"value\": true"), "is not an String or Number");
            // Without arrayType, the Thresholds node can no longer be read as an array.
            assertRefused(SCAN_CONFIG.replace("\"arrayType\": \"number\", ", ""), "Thresholds is not an array");
            // 99 is a number but is refused, and the message must contain the fragment "On:
            // ScanConfig".
            assertRefused(SCAN_CONFIG.replace("\"value\": 40", "\"value\": 99"), "On: ScanConfig");
            // Unlike the list read, a single unknown variable gives 404.
            assertEquals(404, send("GET", "/devices/sensor1/variables/NoSuchVariable", null).statusCode());
        } finally {
            login("sensor1", 0, null);
        }
    }

    /**
     * Writes a variant of ScanConfig and expects status 500 with the message under error.message.
     * The body and the response are passed as assertion messages, so a failure shows which variant
     * and which answer were involved.
     */
    private void assertRefused(String body, String message) throws Exception {
        HttpResponse<String> response = send("PUT", "/devices/sensor1/variables/ScanConfig", body);
        assertEquals(500, response.statusCode(), body);
        assertTrue(json(response).get("error").get("message").asText().contains(message), response.body());
    }
}
