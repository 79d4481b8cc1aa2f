/*
 * Tests events and observations that post to the callback server, their storage in
 * eventConfig.yml, the idle timeout that disconnects a device and the heartbeat that drops a dead
 * connection. The methods run in @Order order: test 1 consumes and deletes the three items that
 * ServiceTestBase wrote into eventConfig.yml before start, and test 2 relies on Counter being back
 * at 0. Tests 3 and 4 rewrite config.yml and restore it through restoreConfig, which waits until
 * the reload is visible. Test 4 replaces the shared static device, which later tests then use.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.ConfigService;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.ConnectionService;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.standin.DeviceStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;

/** Ordered: the event registered from eventConfig.yml at start belongs to the first connection of sensor1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventsAndSchedulersTest extends ServiceTestBase {

    /**
     * This is the same file that ServiceTestBase writes before start.
     */
    private static final String EVENT_CONFIG = "mount/scl/config/eventConfig.yml";

    /**
     * The services are injected so their connection state and loaded config can be checked
     * directly.
     */
    @Autowired
    private ConnectionService connectionService;
    @Autowired
    private ConfigService configService;

    @Test
    @Order(1)
    void registersTheSavedEventsAndObservationsAtStart() throws Exception {
        // Bodies posted since start are dropped, so the following asserts see only callbacks
        // caused by this test's writes.
        callbacks("/restored").clear();
        callbacks("/restoredPushed").clear();
        callbacks("/restoredPolled").clear();
        // The single write must reach both the LocationChanged event, whose body contains the
        // value, and the LocationName observation, whose JSON value is the new name.
        writeLocationName("Dock 1");
        assertTrue(nextCallback("/restored").contains("Dock 1"));
        assertEquals("Dock 1", MAPPER.readTree(nextCallback("/restoredPushed")).get("value").asText());
        ok("PUT", "/devices/sensor1/variables/Counter", "{\"name\": \"Counter\", \"nodeType\": \"number\", \"value\": 3}");
        // Counter is posted every 100 ms, so the values from before the write are skipped until 3
        // appears; each nextCallback fails after 10 s without a post, so the loop cannot hang.
        while (MAPPER.readTree(nextCallback("/restoredPolled")).get("value").asInt() != 3) {
            // the value polled before the write
        }
        // Resets Counter to 0, the first value test 2 expects on /polled.
        ok("PUT", "/devices/sensor1/variables/Counter", "{\"name\": \"Counter\", \"nodeType\": \"number\", \"value\": 0}");
        ok("DELETE", "/devices/sensor1/events/LocationChanged", null);
        ok("DELETE", "/devices/sensor1/observations/LocationName", null);
        ok("DELETE", "/devices/sensor1/observations/Counter", null);
        // Once all three restored items are deleted, none of their callback paths remains in the
        // saved file.
        assertFalse(Files.readString(Paths.get(EVENT_CONFIG)).contains("restored"));
    }

    @Test
    @Order(2)
    void postsEventsAndObservationsToTheirCallback() throws Exception {
        JsonNode event = ok("POST", "/devices/sensor1/events/LocationChanged", "{\"callbackUrl\": \"" + callbackBase + "/event\"}");
        assertEquals("LocationChanged", event.get("name").asText());
        // Registering the same event name twice answers 400.
        assertEquals(400, send("POST", "/devices/sensor1/events/LocationChanged", "{\"callbackUrl\": \"" + callbackBase + "/event\"}").statusCode());
        ok("POST", "/devices/sensor1/observations/LocationName", "{\"callbackUrl\": \"" + callbackBase + "/pushed\", \"interval\": 100}");
        // Both observations poll every 100 ms; /polled is expected to bring the current Counter
        // value before any write.
        ok("POST", "/devices/sensor1/observations/Counter", "{\"callbackUrl\": \"" + callbackBase + "/polled\", \"interval\": 100}");
        // New registrations are saved to eventConfig.yml at once.
        assertTrue(Files.readString(Paths.get(EVENT_CONFIG)).contains(callbackBase + "/polled"));
        assertEquals(0, MAPPER.readTree(nextCallback("/polled")).get("value").asInt());

        writeLocationName("Dock 2");
        assertTrue(nextCallback("/event").contains("Dock 2"));
        assertEquals("Dock 2", MAPPER.readTree(nextCallback("/pushed")).get("value").asText());
        ok("PUT", "/devices/sensor1/variables/Counter", "{\"name\": \"Counter\", \"nodeType\": \"number\", \"value\": 7}");
        assertEquals(7, MAPPER.readTree(nextCallback("/polled")).get("value").asInt());

        // an event whose value is an array of structs
        ok("POST", "/devices/sensor1/events/TargetsChanged", "{\"callbackUrl\": \"" + callbackBase + "/targets\"}");
        // TARGETS is an array of two structs; the event body must name the variable.
        ok("PUT", "/devices/sensor1/variables/Targets", TARGETS);
        assertTrue(nextCallback("/targets").contains("Targets"));

        ok("DELETE", "/devices/sensor1/events/TargetsChanged", null);
        ok("DELETE", "/devices/sensor1/events/LocationChanged", null);
        ok("DELETE", "/devices/sensor1/observations/LocationName", null);
        ok("DELETE", "/devices/sensor1/observations/Counter", null);
        // A second delete of the same event answers 404.
        assertEquals(404, send("DELETE", "/devices/sensor1/events/LocationChanged", null).statusCode());
        callbacks("/event").clear();
        writeLocationName("Dock 3");
        // The 500 ms wait gives a stray callback time to arrive; the check only shows that none
        // came within that window.
        Thread.sleep(500);
        assertTrue(callbacks("/event").isEmpty());
    }

    @Test
    @Order(3)
    void disconnectsAnIdleDeviceAndReconnectsOnTheNextRequest() throws Exception {
        // A 1-second idle timeout; the changed unit is what signals that the asynchronous reload
        // has happened.
        writeConfig(false, 1, "SECONDS", "");
        try {
            await(() -> configService.getApplicationConfig().getTimeout().getUnit().name().equals("SECONDS"), "reload");
            get("/devices/sensor1/variables/OrderNumber");
            // The map is keyed by device UUID; the object is kept so its state can be watched
            // across the disconnect.
            IConnection connection = connectionService.getDeviceConnections().get(UUID.fromString(SENSOR1));
            await(() -> connection.getState() != IConnection.State.ONLINE, "timeout disconnect");
            get("/devices/sensor1/variables/OrderNumber");
            // The next request reconnects the same connection object back to ONLINE.
            assertEquals(IConnection.State.ONLINE, connection.getState());

            // 1000 MILLISECONDS is the same duration as before, but the new unit makes the reload
            // detectable and checks that a millisecond timeout also disconnects.
            writeConfig(false, 1000, "MILLISECONDS", "");
            await(() -> configService.getApplicationConfig().getTimeout().getUnit().name().equals("MILLISECONDS"), "reload");
            get("/devices/sensor1/variables/OrderNumber");
            await(() -> connection.getState() != IConnection.State.ONLINE, "timeout disconnect in milliseconds");
        } finally {
            restoreConfig();
        }
    }

    @Test
    @Order(4)
    void dropsAConnectionWhoseHeartbeatFailsAndConnectsAnew() throws Exception {
        // a second connection, to a device that keeps answering
        DeviceStandIn other = DeviceStandIn.start(DRIVER, "127.0.0.1", 0);
        String sensor8 = "8d2e4f60-1b3c-4a5d-8e7f-9a0b1c2d3e48";
        // The two-space indent makes the appended text a second entry in the connections list, not
        // a device of the first; true enables the 1-second heartbeat.
        writeConfig(true, 1, "MINUTES", "  - uuid: 3f6c2d1e-8a4b-4c7d-9e21-5b0a7c3d9f11\n    settings:\n"
                + "      type: COLA_TCP_SETTINGS\n      ipAddress: 127.0.0.1\n      port: " + other.getPort() + "\n"
                + "    devices:\n    - uuid: " + sensor8 + "\n      tag: sensor8\n      driver: SampleSensor.xml\n");
        try {
            await(() -> configService.getApplicationConfig().getHeartbeat().isEnabled(), "reload");
            get("/devices/sensor1/variables/OrderNumber");
            get("/devices/sensor8/variables/OrderNumber");
            // Closing the shared device makes sensor1's heartbeat fail, and the service must
            // remove the device from the map.
            device.close();
            await(() -> !connectionService.getDeviceConnections().containsKey(UUID.fromString(SENSOR1)), "heartbeat failure");
            // After 2 s, two heartbeat intervals, the healthy connection must still be there.
            Thread.sleep(2000);
            assertTrue(connectionService.getDeviceConnections().containsKey(UUID.fromString(sensor8)));
            // While the device is down, a request answers 500.
            assertEquals(500, send("GET", "/devices/sensor1/variables/OrderNumber", null).statusCode());
            // The device restarts on the same devicePort, because config.yml names that port; the
            // static field is replaced for later tests.
            device = DeviceStandIn.start(DRIVER, "127.0.0.1", devicePort);
            assertEquals("1057651", get("/devices/sensor1/variables/OrderNumber").get("value").get("value").asText());
        } finally {
            // The finally block closes the extra device and turns the heartbeat off again.
            other.close();
            restoreConfig();
        }
    }

    /**
     * Writing LocationName needs level 2 (MAINTENANCE); the finally block logs out, even on
     * failure, so later requests run at RUN.
     */
    private void writeLocationName(String name) throws Exception {
        login("sensor1", 2, "main");
        try {
            ok("PUT", "/devices/sensor1/variables/LocationName", "\"" + name + "\"");
        } finally {
            login("sensor1", 0, null);
        }
    }

    /**
     * Waits for both the heartbeat being off and the MINUTES unit, since either test 3 or test 4
     * changed only one of them.
     */
    private void restoreConfig() throws Exception {
        writeConfig(false, 1, "MINUTES", "");
        await(() -> !configService.getApplicationConfig().getHeartbeat().isEnabled()
                && configService.getApplicationConfig().getTimeout().getUnit().name().equals("MINUTES"), "restored config");
    }
}
