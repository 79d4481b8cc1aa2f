/*
 * Prepares a shared fixture when the class initializes: it empties and rebuilds the mount
 * directory, copies the sample driver, starts a callback HTTP server and a DeviceStandIn on free
 * loopback ports, then writes config.yml and eventConfig.yml with those ports. The static fields
 * live once per JVM, so every subclass shares the device, the ports, the callback queues and any
 * config or password a test leaves changed. The instance helpers send requests to the service's
 * random port with basic auth, and ok and get fail on anything but 200; await and nextCallback
 * bound each wait so a test fails instead of hanging.
 */
package de.galrivio.maxwell.nativeaccess.colax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import de.galrivio.sopas.standin.DeviceStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Runs the service as it is joined, in the scratch working directory that surefire gives it (target/test-work),
 * against the device stand-in on a free loopback port, with a callback server for events.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTestBase {

    /**
     * Sent as Content-Type on every request, even one without a body.
     */
    protected static final String MIME = "application/de.galrivio.maxwell-v1.0+json";
    /**
     * These UUIDs are written into config.yml and asserted back by the tests.
     */
    protected static final String CONNECTION = "3f6c2d1e-8a4b-4c7d-9e21-5b0a7c3d9f10";
    protected static final String SENSOR1 = "8d2e4f60-1b3c-4a5d-8e7f-9a0b1c2d3e41";
    protected static final String SENSOR2 = "8d2e4f60-1b3c-4a5d-8e7f-9a0b1c2d3e42";
    protected static final String CONFIG = "mount/scl/config/config.yml";
    /**
     * An array of two structs, each with Distance and Valid members.
     */
    protected static final String TARGETS = "{\"name\": \"Targets\", \"nodeType\": \"array\", \"arrayType\": \"struct\", \"value\": ["
            + "[{\"name\": \"Distance\", \"nodeType\": \"number\", \"value\": 5}, {\"name\": \"Valid\", \"nodeType\": \"boolean\", \"value\": true}],"
            + "[{\"name\": \"Distance\", \"nodeType\": \"number\", \"value\": 9}, {\"name\": \"Valid\", \"nodeType\": \"boolean\", \"value\": false}]]}";
    protected static final ObjectMapper MAPPER = new ObjectMapper();

    protected static final Path DRIVER;
    /**
     * Not final: EventsAndSchedulersTest closes it and starts a new one on the same devicePort.
     */
    protected static DeviceStandIn device;
    protected static int devicePort;
    protected static String callbackBase;
    /**
     * Maps a request path to its posted bodies; it is concurrent because the server thread adds
     * while the test thread reads and clears.
     */
    private static final Map<String, BlockingQueue<String>> CALLBACKS = new ConcurrentHashMap<>();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Spring injects this per test instance, from the server's random port.
     */
    @LocalServerPort
    protected int port;

    static {
        try {
            // Reverse order visits deeper paths first, so files go before their directories, since
            // File.delete fails on a non-empty directory; failed deletes are ignored.
            Path mount = Paths.get("mount");
            if (Files.exists(mount)) {
                try (Stream<Path> files = Files.walk(mount)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(Paths.get("mount/scl/config"));
            Files.createDirectories(Paths.get("mount/scl/driver"));
            DRIVER = Paths.get("mount/scl/driver/SampleSensor.xml");
            // The source is resolved against the basedir property, or "../.." when it is unset.
            Files.copy(Paths.get(System.getProperty("basedir", "../.."), "mount/scl/driver/SampleSensor.xml"), DRIVER);

            // Port 0 lets the OS pick a free port; backlog 0 uses the system default.
            HttpServer callbackServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            callbackServer.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Each body is queued under its exact request path, so each test path gets its own
                // queue.
                callbacks(exchange.getRequestURI().getPath()).add(body);
                // A length of -1 sends 200 with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            callbackServer.start();
            callbackBase = "http://127.0.0.1:" + callbackServer.getAddress().getPort();

            device = DeviceStandIn.start(DRIVER, "127.0.0.1", 0);
            // The port picked at start is read back, because config.yml needs it.
            devicePort = device.getPort();
            // The base config: heartbeat off and a 1-minute timeout, with no extra devices.
            writeConfig(false, 1, "MINUTES", "");
            // Registers three sensor1 items that post to /restored paths; only Counter has an
            // interval (100). EventsAndSchedulersTest test 1 consumes and deletes them.
            Files.writeString(Paths.get("mount/scl/config/eventConfig.yml"), "events:\n  devices:\n"
                    + "  - uuid: " + SENSOR1 + "\n    events:\n"
                    + "    - uuid: 0c1d2e3f-4a5b-4c6d-8e7f-000000000013\n      name: LocationChanged\n"
                    + "      callbackUrl: " + callbackBase + "/restored\n"
                    + "    - uuid: 0c1d2e3f-4a5b-4c6d-8e7f-000000000014\n      name: LocationName\n"
                    + "      callbackUrl: " + callbackBase + "/restoredPushed\n"
                    + "    - uuid: 0c1d2e3f-4a5b-4c6d-8e7f-000000000015\n      name: Counter\n      interval: 100\n"
                    + "      callbackUrl: " + callbackBase + "/restoredPolled\n");
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so the error is wrapped; it
            // then fails class initialization for every subclass.
            throw new UncheckedIOException(e);
        }
    }

    /** Writes config.yml: heartbeat every second when enabled, the given timeout, sensor1, sensor2 and extra devices. */
    protected static void writeConfig(boolean heartbeat, int timeout, String timeoutUnit, String extraDevices) throws IOException {
        // The heartbeat interval is fixed at 1 second and the timeout is always enabled. sensor2
        // has no driver line, and extraDevices is appended as is, so its indentation decides
        // whether it adds a device (four spaces) or a connection (two spaces).
        Files.writeString(Paths.get(CONFIG), "application:\n"
                + "  heartbeat:\n    enabled: " + heartbeat + "\n    interval: 1\n    unit: SECONDS\n"
                + "  timeout:\n    enabled: true\n    interval: " + timeout + "\n    unit: " + timeoutUnit + "\n"
                + "scl:\n  connections:\n  - uuid: " + CONNECTION + "\n"
                + "    settings:\n      type: COLA_TCP_SETTINGS\n      ipAddress: 127.0.0.1\n      port: " + devicePort + "\n"
                + "    devices:\n    - uuid: " + SENSOR1 + "\n      tag: sensor1\n      driver: SampleSensor.xml\n"
                + "    - uuid: " + SENSOR2 + "\n      tag: sensor2\n" + extraDevices);
    }

    /** The bodies posted to the callback server under the given path. */
    protected static BlockingQueue<String> callbacks(String path) {
        // The queue is created on first use from either side, so a test can clear or wait on a
        // path before anything is posted there.
        return CALLBACKS.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    protected static String nextCallback(String path) throws InterruptedException {
        // Removes the oldest body, waiting up to 10 s; null means nothing arrived, and the assert
        // fails.
        String body = callbacks(path).poll(10, TimeUnit.SECONDS);
        assertTrue(body != null, "no callback posted to " + path);
        return body;
    }

    protected static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // The condition is checked every 100 ms until a 15 s deadline; a condition that is already
        // true returns at once, and an exception thrown by the condition propagates.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for: " + what);
            Thread.sleep(100);
        }
    }

    protected HttpResponse<String> send(String method, String path, String body, String password) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Content-Type", MIME)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // A null password sends no Authorization header; otherwise the header carries a fixed user
        // name with the given password.
        if (password != null) {
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(("any:" + password).getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected HttpResponse<String> send(String method, String path, String body) throws Exception {
        // Uses the service's default password, which AccessTest changes and restores.
        return send(method, path, body, "maxwell");
    }

    /** Sends the request, checks that it answers 200 and returns its JSON body (null when empty). */
    protected JsonNode ok(String method, String path, String body) throws Exception {
        HttpResponse<String> response = send(method, path, body);
        assertEquals(200, response.statusCode(), method + " " + path + ": " + response.body());
        // An empty body gives null, for example for answers that return nothing.
        return response.body().isEmpty() ? null : MAPPER.readTree(response.body());
    }

    protected JsonNode get(String path) throws Exception {
        return ok("GET", path, null);
    }

    /**
     * Does not check the status, so it also parses error bodies.
     */
    protected static JsonNode json(HttpResponse<String> response) throws IOException {
        return MAPPER.readTree(response.body());
    }

    /** Logs the device in at the given level, or out with level 0 and no body. */
    protected void login(String deviceId, int mode, String password) throws Exception {
        // Mode 0 sends no body, which logs out; since this goes through ok, a refused login fails
        // the test, which is why AccessTest sends its wrong password with send.
        ok("PUT", "/devices/" + deviceId + "/na-api/userlevel",
                mode == 0 ? null : "{\"mode\": " + mode + ", \"password\": \"" + password + "\"}");
    }
}
