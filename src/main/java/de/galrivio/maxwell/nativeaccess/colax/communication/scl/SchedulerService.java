/*
 * Runs two periodic background jobs over the maps it shares with ConnectionService. A timeout job
 * disconnects and forgets devices whose last request time is too old. A heartbeat job probes each
 * open connection and refreshes its last request time, so devices that keep answering are not
 * timed out. A failed heartbeat removes the device from the connection and root device maps, so a
 * later timeout run only drops its timestamp. Each start method replaces any running executor of
 * its kind, so calling it again changes the interval. The stop methods shut an executor down with
 * a short grace period.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerService.class);

    /**
     * Both are null until their start method runs, and each start creates a fresh one; stop skips
     * a null or already shut down executor.
     */
    private ScheduledExecutorService timeoutExecutor;
    private ScheduledExecutorService heartbeatExecutor;
    private ConnectionService connectionService;

    public SchedulerService(ConnectionService connectionService) throws IOException {
        this.connectionService = connectionService;
        timeoutExecutor = null;
        heartbeatExecutor = null;
    }

    public synchronized void startTimeout(long interval, TimeUnit unit) throws IOException {
        Runnable timeoutTask = () -> {
            LOGGER.trace("doing timeout checks of " + connectionService.getLastRequests().size() + " devices");
            Instant now = Instant.now();
            ArrayList<UUID> toBeRemove = new ArrayList<>();
            connectionService.getLastRequests().forEach((uuid, instant) -> {
                // between counts whole units only: with unit SECONDS, a request 89.9 seconds old
                // gives 89, so with an interval of 90 the device survives this run.
                long diff = unit.toChronoUnit().between(instant, now);
                LOGGER.trace("Time between last request and now for device '" + uuid + "' is: " + diff + " " + unit.name());
                // interval is both the check period and the age limit, so a device is closed
                // roughly within two intervals after its last request.
                if (diff >= interval) {
                    LOGGER.trace("last request for device '" + uuid + "' is older than " + interval + " " + unit.name() + ". Disconnecting now.");
                    try {
                        // The id is queued before disconnect is tried, so the timestamp is dropped
                        // even when disconnect throws.
                        toBeRemove.add(uuid);
                        IConnection iConnection = connectionService.getDeviceConnections().get(uuid);
                        if (iConnection != null) {
                            iConnection.disconnect();
                        }
                    } catch (IOException e) {
                        LOGGER.error(e.getMessage());
                    }
                }
            });
            // Entries are removed only after the forEach has finished, so the last request map is
            // not changed while it is being iterated.
            toBeRemove.forEach((uuid) -> connectionService.getLastRequests().remove(uuid));
            toBeRemove.clear();
        };

        // Shutting down a running executor first keeps a repeated call from leaving two timeout
        // tasks scheduled.
        if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {

            stop(timeoutExecutor);
        }
        LOGGER.info("Start checking every device for request activities older than " + interval + " " + unit.name());
        timeoutExecutor = Executors.newScheduledThreadPool(1);
        // The first run comes one interval after the start, not immediately; with one thread, runs
        // never overlap, and a run that takes longer than interval delays the next one.
        timeoutExecutor.scheduleAtFixedRate(timeoutTask, interval, interval, unit);

    }

    public synchronized void startHeartbeat(long interval, TimeUnit unit) {
        Runnable heartbeatTask = () -> {
            LOGGER.trace("doing heartbeats for " + connectionService.getDeviceConnections().size() + " devices");
            connectionService.getDeviceConnections().forEach((uuid, iConnection) -> {
                try {
                    LOGGER.trace("sending heartbeat to device: " + uuid);
                    DeviceIdent deviceIdent = iConnection.checkConnection(HubAddress.ROOT_ADDRESS);
                    LOGGER.trace("device answered with: " + deviceIdent.toString());
                    // A successful probe counts as a request, which keeps an answering device
                    // below the timeout limit as long as the heartbeat interval is shorter.
                    connectionService.getLastRequests().put(uuid, Instant.now());
                } catch (IOException e) {

                    LOGGER.error("Heartbeart failed for device: " + uuid + ", error: " + e.getMessage());
                    LOGGER.info("Stop sending heartbeat for device: " + uuid + " due to failed heartbeat");
                    connectionService.getDeviceConnections().remove(uuid);
                    connectionService.getRootDevices().remove(uuid);
                    // The restart runs on its own thread: it waits up to 800 ms for this executor
                    // to end, then forces shutdownNow, which interrupts this task. It then
                    // schedules a new executor with the same interval and unit over the remaining
                    // connections.
                    new Thread(() -> startHeartbeat(interval, unit)).start();
                }
            });

        };

        if (heartbeatExecutor != null && !heartbeatExecutor.isShutdown()) {
            stop(heartbeatExecutor);
        }
        LOGGER.info("Start sending heartbeat to every device every " + interval + " " + unit.name());
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor.scheduleAtFixedRate(heartbeatTask, interval, interval, unit);

    }

    /**
     * shutdown lets a running task finish within 800 ms, and after that shutdownNow cancels it and
     * interrupts it; an interrupt while waiting also leads to shutdownNow.
     */
    private void stop(ScheduledExecutorService executor) {

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            }
        }

    }

    /**
     * The field keeps the shut down executor, and a later startTimeout sees isShutdown and simply
     * creates a new one.
     */
    public void stopTimeout() {
        LOGGER.debug("stopping running timeout scheduler");
        stop(timeoutExecutor);
    }

    public void stopHeartbeat() {
        LOGGER.debug("stopping running heartbeat scheduler");
        stop(heartbeatExecutor);
    }
}
