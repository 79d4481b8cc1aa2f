/*
 * Holds application-wide scheduler options bound from the "application" prefix of
 * mount/scl/config/config.yml, the same file SclConfig reads under "scl". Because
 * ignoreResourceNotFound is set, a missing file leaves the field defaults in place, and the
 * prototype scope hands each injection point its own instance.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.configuration.YamlPropertySourceFactory;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.application.SchedulerOptions;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.Scope;

@Configuration
@PropertySource(name = "applicationConfig", factory = YamlPropertySourceFactory.class, value = "file:mount/scl/config/config.yml", ignoreResourceNotFound = true)
@ConfigurationProperties(prefix = "application")
@JsonIgnoreProperties(ignoreUnknown = true)
@Scope("prototype")
public class ApplicationConfig {

    /**
     * Key names that Jackson uses for the two fields, so changing a constant changes the
     * serialized property name.
     */
    private static final String HEARTBEAT = "heartbeat";
    private static final String TIMEOUT = "timeout";

    /**
     * These initial values stay when no value is bound: heartbeat is built as (false, 1, MINUTES)
     * and timeout as (true, 15, SECONDS).
     */
    @JsonProperty(HEARTBEAT)
    private SchedulerOptions heartbeat = new SchedulerOptions(false, 1, TimeUnit.MINUTES);
    @JsonProperty(TIMEOUT)
    private SchedulerOptions timeout = new SchedulerOptions(true, 15, TimeUnit.SECONDS);

    public SchedulerOptions getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(SchedulerOptions heartbeat) {
        this.heartbeat = heartbeat;
    }

    public SchedulerOptions getTimeout() {
        return timeout;
    }

    public void setTimeout(SchedulerOptions timeout) {
        this.timeout = timeout;
    }
}
