/*
 * Extends SclTCPSettings with the byte order and CoLa addressing mode, both required by @NotNull,
 * and serves as the base of SclColaTCPSettings.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;

import javax.validation.constraints.NotNull;

public class SclColaGeneralTCPSettings extends SclTCPSettings {

    @JsonProperty("byteOrder")
    @NotNull
    private ByteOrder byteOrder;
    @JsonProperty("colaAddressingMode")
    @NotNull
    private ColaAddressingMode colaAddressingMode;

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    public ColaAddressingMode getColaAddressingMode() {
        return colaAddressingMode;
    }

    public void setColaAddressingMode(ColaAddressingMode colaAddressingMode) {
        this.colaAddressingMode = colaAddressingMode;
    }
}
