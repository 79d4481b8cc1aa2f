/*
 * Scheduler settings read from configuration: an on/off switch, a period count and its TimeUnit.
 * Jackson maps them through the annotated fields and skips unknown keys.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchedulerOptions {

    @JsonProperty("enabled")
    private boolean enabled;
    /**
     * Holds a bare count, and unit supplies its scale, as with 30 and SECONDS.
     */
    @JsonProperty("interval")
    private long interval;
    @JsonProperty("unit")
    private TimeUnit unit;

    /**
     * Leaves enabled false, interval 0 and unit null until Jackson or the setters fill them.
     */
    public SchedulerOptions() {
    }

    public SchedulerOptions(boolean enabled, long interval, TimeUnit unit) {
        this.enabled = enabled;
        this.interval = interval;
        this.unit = unit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public TimeUnit getUnit() {
        return unit;
    }

    public void setUnit(TimeUnit unit) {
        this.unit = unit;
    }
}
