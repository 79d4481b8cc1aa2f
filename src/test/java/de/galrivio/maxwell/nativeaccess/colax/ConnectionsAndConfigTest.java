/*
 * Tests the listing of the configured connection and its devices, lookup of a device by tag or by
 * UUID, fetching a driver for a device configured without one, and serving config.yml changes
 * without a restart. Every config change is undone in a finally block, because the other test
 * classes share the same files and service.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class ConnectionsAndConfigTest extends ServiceTestBase {

    @Test
    void listsConnectionsAndDevicesByUuidAndTag() throws Exception {
        JsonNode connections = get("/connections");
        // The base config has exactly one connection, whose port is the one DeviceStandIn received
        // at startup.
        assertEquals(1, connections.size());
        assertEquals(CONNECTION, connections.get(0).get("uuid").asText());
        assertEquals(devicePort, connections.get(0).get("settings").get("port").asInt());
        assertEquals(CONNECTION, get("/connections/" + CONNECTION).get("uuid").asText());
        JsonNode devices = get("/connections/" + CONNECTION + "/devices");
        // Devices come back in config order: sensor1, then sensor2.
        assertEquals("sensor1", devices.get(0).get("tag").asText());
        assertEquals("sensor2", devices.get(1).get("tag").asText());
        assertEquals("SampleSensor.xml", get("/connections/" + CONNECTION + "/devices/" + SENSOR1).get("driver").asText());
        // The device path accepts either the tag or the UUID.
        assertEquals(SENSOR1, get("/devices/sensor1").get("uuid").asText());
        assertEquals("sensor1", get("/devices/" + SENSOR1).get("tag").asText());
    }

    @Test
    void unknownDeviceUuidAnswersNotFound() throws Exception {
        // A well-formed UUID that no config entry has answers 404.
        assertEquals(404, send("GET", "/devices/8d2e4f60-1b3c-4a5d-8e7f-9a0b1c2d3e49/variables/OrderNumber", null).statusCode());
    }

    @Test
    void uploadsTheDriverOfADeviceWithoutOne() throws Exception {
        // sensor2 has no driver line in config.yml; this first read must leave a copy of DRIVER
        // under the given name and write that name into config.yml.
        assertEquals("1057651", get("/devices/sensor2/variables/OrderNumber").get("value").get("value").asText());
        String driver = "SampleSensor_V1.0_uploaded.sdd";
        Path uploaded = Paths.get("mount/scl/driver", driver);
        assertTrue(Files.exists(uploaded));
        assertEquals(Files.readString(DRIVER), Files.readString(uploaded));
        assertTrue(Files.readString(Paths.get(CONFIG)).contains(driver));
        // The file already names the driver before the served config shows it, so this polls until
        // the reload has happened.
        await(() -> driver.equals(deviceDriver("sensor2")), "uploaded driver in config");
    }

    @Test
    void servesAChangedConfigWithoutRestart() throws Exception {
        // sensor3 is appended at device indentation, so it joins the existing connection's
        // devices; the reload is asynchronous, hence the await.
        writeConfig(false, 1, "MINUTES", "    - uuid: 8d2e4f60-1b3c-4a5d-8e7f-9a0b1c2d3e43\n      tag: sensor3\n"
                + "      driver: SampleSensor.xml\n");
        try {
            await(() -> deviceDriver("sensor3") != null, "sensor3 in the reloaded config");
            assertEquals("1057651", get("/devices/sensor3/variables/OrderNumber").get("value").get("value").asText());
        } finally {
            // Writes the base config back, even on failure, so other tests see only sensor1 and
            // sensor2.
            writeConfig(false, 1, "MINUTES", "");
            await(() -> deviceDriver("sensor3") == null, "restored config");
        }
    }

    /**
     * Any non-200 answer counts as "device absent" (null); checked exceptions are wrapped because
     * BooleanSupplier cannot throw them.
     */
    private String deviceDriver(String tag) {
        try {
            var response = send("GET", "/devices/" + tag, null);
            return response.statusCode() == 200 ? json(response).get("driver").asText() : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
