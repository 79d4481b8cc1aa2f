/*
 * Serves the SCL connection and device configuration and persists edits by rewriting
 * mount/scl/config/config.yml with both the application and SCL sections. The constructor
 * registers a FileWatcher on that same file. Its callback re-reads the YAML into the environment's
 * property sources, re-injects this bean's fields and publishes one ConfigChangeEvent per config.
 * Lookups search connections, then devices, by UUID and throw NoSuchElementException on a miss.
 * Setters replace entries with a matching UUID or append new ones, editing the lists held by
 * sclConfig in place before writing the file.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.maxwell.configuration.YamlPropertyExporter;
import de.galrivio.maxwell.configuration.YamlPropertySourceFactory;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.ApplicationConfig;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.SclConfig;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnection;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device.SclDevice;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.stereotype.Service;

@Service
public class ConfigService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigService.class);

    @Autowired
    private SclConfig sclConfig;

    @Autowired
    private ApplicationConfig applicationConfig;

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;
    private FileWatcher fileWatcher;

    /**
     * Context whose environment and bean factory the reload callback uses.
     */
    final ConfigurableApplicationContext ctx;

    /**
     * The injected values are stored explicitly so that logDevices can run here, before field
     * injection happens; the reload callback later re-injects the same fields.
     */
    @Autowired
    public ConfigService(ApplicationConfig applicationConfig, SclConfig sclConfig,
            ConfigurableApplicationContext ctx) {
        this.ctx = ctx;
        this.sclConfig = sclConfig;
        this.applicationConfig = applicationConfig;
        logDevices(sclConfig);

        try {
            // Relative path, resolved against the working directory; it is the same file that
            // setConnection writes.
            File file = new File("mount/scl/config/config.yml");
            // Inside this lambda, applicationConfig and sclConfig name the constructor parameters,
            // so the events below carry those objects rather than the fields re-injected by
            // autowireBean.
            Runnable runnable = () -> {
                LOGGER.info("Loading new properties for SCL config");

                // reload config
                MutablePropertySources sources = ctx.getEnvironment().getPropertySources();
                // Both property sources are rebuilt from the same file, one under each name.
                YamlPropertySourceFactory factory = new YamlPropertySourceFactory();

                // update application config
                PropertySource<?> updatedApplication = factory.createPropertySource("applicationConfig",
                        new EncodedResource(new FileSystemResource(file)));
                // MutablePropertySources.replace throws IllegalArgumentException if no source
                // named applicationConfig is registered, so the callback depends on one already
                // being present.
                sources.replace("applicationConfig", updatedApplication);

                // update scl config
                PropertySource<?> updatedSCL = factory.createPropertySource("sclConfig",
                        new EncodedResource(new FileSystemResource(file)));
                sources.replace("sclConfig", updatedSCL);

                // refresh relevant beans
                AutowireCapableBeanFactory beanFactory = ctx.getAutowireCapableBeanFactory();
                // autowireBean re-runs injection of the @Autowired fields on this existing
                // instance without creating a new bean.
                beanFactory.autowireBean(this);

                // publish events for both configs
                publishCustomEvent(applicationConfig, "applicationConfig");
                // Publishing sclConfig last also logs the device counts again through
                // publishCustomEvent.
                publishCustomEvent(sclConfig, "sclConfig");

                LOGGER.debug("Config changed! -> " + file.getAbsolutePath());
            };
            this.fileWatcher = new FileWatcher();
            // An IOException from setting up the watcher is only logged below, and construction
            // still succeeds.
            this.fileWatcher.watch(file.toPath(), runnable);

        } catch (IOException e) {
            LOGGER.error("FileWatcher could not be initiated: " + e.getMessage());
        }
    }

    private void logDevices(SclConfig sclConfig) {
        // Totals devices across all connections. For connections holding 3 and 1 devices it logs
        // "2 - configured connections" and then "4 - configured devices"; with no connections it
        // logs only the first line.
        LOGGER.info(sclConfig.getConnections().size() + " - configured connections");
        if (sclConfig.getConnections().size() > 0) {
            int deviceCount = 0;
            for (int i = 0; i < sclConfig.getConnections().size(); i++) {
                deviceCount += sclConfig.getConnections().get(i).getDevices().size();
            }
            LOGGER.info(deviceCount + " - configured devices");
        }
    }

    public List<SclConnection> getConnections() {
        return sclConfig.getConnections();
    }

    public ApplicationConfig getApplicationConfig() {
        return applicationConfig;
    }

    public SclConnection getConnection(UUID connectionId) {
        LOGGER.debug("search config for connection: " + connectionId);
        // Returns the first connection whose UUID matches. The result is the live entry, so edits
        // to it change sclConfig.
        Optional<SclConnection> connection = sclConfig.getConnections().stream()
                .filter(con -> con.getUuid().equals(connectionId)).findFirst();
        if (connection.isPresent()) {
            LOGGER.debug("connection found with uuid: " + connectionId);
            return connection.get();
        }
        throw new NoSuchElementException("No connection found with uuid: " + connectionId);
    }

    public void setConnection(SclConnection connection) throws IOException {
        LOGGER.debug("set connection in config: " + connection.getUuid());
        boolean contained = false;
        // The loop does not stop at the first match, so every entry with this UUID is replaced.
        for (int i = 0; i < sclConfig.getConnections().size(); i++) {
            if (sclConfig.getConnections().get(i).getUuid().equals(connection.getUuid())) {
                LOGGER.debug("connection found with uuid: " + connection.getUuid());
                sclConfig.getConnections().set(i, connection);
                contained = true;
            }
        }
        if (!contained) {
            LOGGER.debug("connection does not exist. Added connection uuid: " + connection.getUuid());
            sclConfig.getConnections().add(connection);
        }
        // Writes the whole current application and SCL config, not just the changed connection, to
        // the file the constructor watches.
        Map<String, Object> config = new HashMap<>();
        config.put("application", applicationConfig);
        config.put("scl", sclConfig);
        YamlPropertyExporter.writeYaml("mount/scl/config/config.yml", config);
    }

    public SclDevice getDevice(UUID connectionId, UUID deviceId) {
        SclConnection connection = getConnection(connectionId);
        LOGGER.debug("search config for device: " + deviceId + " of connection uuid: " + connectionId);
        Optional<SclDevice> device = connection.getDevices().stream()
                .filter(dev -> dev.getUuid().equals(deviceId)).findFirst();
        if (device.isPresent()) {
            LOGGER.debug("device found with uuid: " + deviceId);
            return device.get();
        }
        throw new NoSuchElementException(
                "No device found with uuid: " + deviceId + " and connection uuid: " + connectionId);
    }

    public void setDevice(UUID connectionId, SclDevice device) throws IOException {
        LOGGER.debug("set device for connection: " + connectionId + " in config with device uuid: " + device.getUuid());
        // Throws NoSuchElementException before any change if the connection is unknown; otherwise
        // the device list is edited in place on the live connection object.
        SclConnection connection = getConnection(connectionId);
        boolean contained = false;
        for (int i = 0; i < connection.getDevices().size(); i++) {
            if (connection.getDevices().get(i).getUuid().equals(device.getUuid())) {
                LOGGER.debug("device found with uuid: " + device.getUuid());
                connection.getDevices().set(i, device);
                contained = true;
            }
        }
        if (!contained) {
            LOGGER.debug("device does not exist. Added device uuid: " + device.getUuid());
            connection.getDevices().add(device);
        }
        // setConnection finds this same connection by UUID, sets it back into its own slot and
        // persists the file.
        setConnection(connection);
    }

    public List<SclDevice> getDevices(UUID connectionId) {
        // getConnection throws on a miss, so the list returned below is the connection's own
        // device list.
        SclConnection connection = getConnection(connectionId);
        LOGGER.debug("search config for devices of connection uuid: " + connectionId);
        if (connection != null) {
            LOGGER.debug("( " + connection.getDevices().size() + " ) devices found");
            return connection.getDevices();
        }
        throw new NoSuchElementException("No connection found with uuid: " + connectionId);
    }

    /**
     * Events are published with this service as the source; listeners receive the config object
     * and type as passed in.
     */
    public void publishCustomEvent(final Object config, final String type) {
        LOGGER.debug("Publisching config change event for: " + type);
        ConfigChangeEvent configChangeEvent = new ConfigChangeEvent(this, config, type);
        this.applicationEventPublisher.publishEvent(configChangeEvent);
        // Device counts are logged from the sclConfig field, not from the config argument.
        if ("sclConfig".equals(type)) {
            logDevices(sclConfig);
        }
    }
}
