/*
 * Holds one entry of the event configuration: a UUID, a name, a callback URL and an optional
 * interval. Unknown keys are skipped when it is read, and a null interval is left out when it is
 * written. Equality rests on the UUID alone, so a set of items keeps one entry per UUID, whatever
 * its name or URL.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.UniqueEntry;

import java.util.Objects;
import java.util.UUID;

/**
 * A file with extra keys still loads instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventItem implements UniqueEntry {

    @JsonProperty("uuid")
    private UUID uuid;
    @JsonProperty("name")
    private String name;
    @JsonProperty("callbackUrl")
    private String callbackUrl;
    /**
     * The boxed Integer keeps "absent" apart from 0, and NON_NULL writes no key for it, so an item
     * without an interval reads back as null.
     */
    @JsonProperty("interval")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer interval;

    /**
     * Jackson needs this no-argument constructor, because declaring the three-argument one removes
     * the implicit default.
     */
    public EventItem() {
    }

    /**
     * The interval is left null.
     */
    public EventItem(UUID uuid, String name, String callbackUrl) {
        this.uuid = uuid;
        this.name = name;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /**
     * Only the uuid is compared, and both objects must be of exactly the same class; two items
     * with null uuids count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventItem that = (EventItem) o;
        return Objects.equals(uuid, that.uuid);
    }

    /**
     * The hash is built from the uuid only, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}
