/*
 * Watches individual files and runs a callback when one of them is created or modified. Each watch
 * call registers the file's parent directory with its own WatchService and schedules a
 * non-blocking polling task on a shared single-thread executor. The task checks once a second,
 * filters the directory's events down to the watched file, and resets the key. stop shuts the
 * executor down and then closes every watch service.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileWatcher {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileWatcher.class);

    /**
     * A single thread, so the polling tasks of all watched files never run at the same time.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private List<WatchService> watchServices = new ArrayList<>();

    /**
     * 
     * @throws IOException
     */
    public FileWatcher() throws IOException {
    }

    /**
     * 
     * @param file       Path
     * @param doOnChange Runnable
     * @throws IOException
     */
    public void watch(Path file, Runnable doOnChange) throws IOException {
        // each watched file has its own watch service and task
        WatchService watchService = FileSystems.getDefault().newWatchService();
        watchServices.add(watchService);
        // The file must have a parent component, because only directories can be registered.
        Path parent = file.getParent();
        // The registration covers the whole directory, so events for other files in it arrive too
        // and are filtered below.
        parent.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE);

        LOGGER.info("Going to watch " + file);
        Runnable task = () -> {
            WatchKey wk = null;
            try {
                // a task does not block, so that the tasks of all watched files take turns
                wk = watchService.poll();
                if (wk == null) {
                    return;
                }
                // give some time for file to be completely written
                Thread.sleep(500);
                for (WatchEvent<?> event : wk.pollEvents()) {
                    // events of a watched directory carry the relative Path as context
                    final Path changed = parent.resolve((Path) event.context());

                    // Files.exists makes delete events, and files already gone, not trigger the
                    // callback. isSameFile compares with the watched path.
                    if (Files.exists(changed) && Files.isSameFile(changed, file)) {
                        LOGGER.info("File change event: " + changed);
                        doOnChange.run();
                        // The callback runs at most once per batch of events, even if several of
                        // them match.
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error while reloading cert", e);
            } finally {
                if (wk != null) {
                    // Without reset the key stops queuing further events for this directory.
                    wk.reset();
                }
            }
        };
        // No initial delay, and one second between the end of one run and the start of the next.
        executor.scheduleWithFixedDelay(task, 0, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        try {
            this.executor.shutdown();
            this.executor.awaitTermination(2, TimeUnit.SECONDS);
            for (WatchService watchService : this.watchServices) {
                watchService.close();
            }
        } catch (IOException e) {
            LOGGER.error("Error closing watch service", e);
        } catch (InterruptedException e) {
            LOGGER.error("Error closing watch service", e);
        }
    }
}
