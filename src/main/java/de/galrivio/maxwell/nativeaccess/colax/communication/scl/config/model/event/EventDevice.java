/*
 * Event list of one device, keyed by its UUID. equals and hashCode rest on uuid alone, so a set or
 * map holds one entry per device whatever its events are.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.UniqueEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDevice implements UniqueEntry {

    @JsonProperty("uuid")
    private UUID uuid;
    /**
     * Starts as an empty mutable list, and getEvents hands out this same list, so adding to it
     * changes the device directly.
     */
    @JsonProperty("events")
    private List<EventItem> events = new ArrayList<>();

    public EventDevice() {
    }

    public EventDevice(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public List<EventItem> getEvents() {
        return events;
    }

    public void setEvents(List<EventItem> events) {
        this.events = events;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // EventDevice.
        if (o == null || getClass() != o.getClass()) return false;
        EventDevice that = (EventDevice) o;
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}
