/*
 * Describes one configured connection: a required UUID, the SclPseudoColaTCPSettings block that
 * SclConnectionSettingsFactory takes as input, and the devices reached over it. Unknown keys in
 * the source are skipped.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device.SclDevice;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonIgnoreProperties(ignoreUnknown = true)
public class SclConnection {

    @JsonProperty("uuid")
    @NotNull
    private UUID uuid;
    @JsonProperty("settings")
    @NotNull
    private SclPseudoColaTCPSettings settings;
    @JsonProperty("devices")
    @NotNull
    @Valid
    private List<SclDevice> devices;

    /**
     * The constraints on this getter repeat those already on the field.
     */
    @NotNull
    @Valid
    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public SclPseudoColaTCPSettings getSettings() {
        return settings;
    }

    public void setSettings(SclPseudoColaTCPSettings settings) {
        this.settings = settings;
    }

    @NotNull
    @Valid
    public List<SclDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<SclDevice> devices) {
        this.devices = devices;
    }

}
