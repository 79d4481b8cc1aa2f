/*
 * Adds the CoLa dialect and duplex mode, both @NotNull, on top of the byte order and addressing
 * mode inherited from SclColaGeneralTCPSettings.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;

import javax.validation.constraints.NotNull;

/**
 * Jackson uses "ColaTCPSettings" as the wrapper name only when root wrapping is enabled on the
 * mapper.
 */
@JsonRootName("ColaTCPSettings")
public class SclColaTCPSettings extends SclColaGeneralTCPSettings {

    @JsonProperty("colaDialect")
    @NotNull
    private ColaDialect colaDialect;
    @JsonProperty("duplexMode")
    @NotNull
    private DuplexMode duplexMode;

    public ColaDialect getColaDialect() {
        return colaDialect;
    }

    public void setColaDialect(ColaDialect colaDialect) {
        this.colaDialect = colaDialect;
    }

    public DuplexMode getDuplexMode() {
        return duplexMode;
    }

    public void setDuplexMode(DuplexMode duplexMode) {
        this.duplexMode = duplexMode;
    }
}
