/*
 * Device entry of the connection configuration with a UUID, a tag and an optional driver name;
 * Jackson maps the keys and skips unknown ones.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SclDevice {

    /**
     * The validation constraints on uuid and tag take effect only when a Bean Validation validator
     * checks the object; Jackson does not enforce them while reading.
     */
    @JsonProperty("uuid")
    @NotNull
    private UUID uuid;
    @JsonProperty("tag")
    @NotBlank
    private String tag;
    @JsonProperty("driver")
    private String driver;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }
}
