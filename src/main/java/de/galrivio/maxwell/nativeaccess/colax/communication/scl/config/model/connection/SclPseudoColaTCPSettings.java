/*
 * Flat settings holder with the fields of both CoLa and CoLa 2 connections, so one YAML block
 * describes either kind and its type field picks the build path in SclConnectionSettingsFactory.
 * Every field except type and ipAddress has a default, so a minimal entry needs only those two.
 * Bean validation constraints bound the port and timeout and require the string fields.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.connection.ConnectionTypeEnum;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class SclPseudoColaTCPSettings {

    /**
     * Required and without a default, because the factory switches on it.
     */
    @JsonProperty("type")
    @NotNull
    private ConnectionTypeEnum type;
    /**
     * The default 2112 lies inside the allowed range of 1025 to 65535, so ports 1 to 1024 fail
     * validation.
     */
    @JsonProperty("port")
    @Min(1025)
    @Max(65535)
    private int port = 2112;
    /**
     * Passed to the connectTimeout of both builders with no range enforced. setConnectTimeout
     * writes it even though its parameter has a different name.
     */
    @JsonProperty("connectTimeout")
    private int connectTimeout = 500;
    /**
     * Has no default and must not be blank. It is resolved by InetAddress.getByName, so it may
     * hold a literal address or a host name.
     */
    @JsonProperty("ipAddress")
    @NotBlank
    private String ipAddress;
    @JsonProperty("byteOrder")
    @NotNull
    private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    @JsonProperty("colaAddressingMode")
    @NotNull
    private ColaAddressingMode colaAddressingMode = ColaAddressingMode.BY_INDEX;
    /**
     * Read only on the CoLa path, where it is a constructor argument of the builder, and ignored
     * for CoLa 2.
     */
    @JsonProperty("colaDialect")
    @NotNull
    private ColaDialect colaDialect = ColaDialect.COLA_A;
    @JsonProperty("duplexMode")
    @NotNull
    private DuplexMode duplexMode = DuplexMode.FULL_DUPLEX;
    /**
     * Read only on the CoLa 2 path, together with clientId and sslEnabled, and must stay between 0
     * and 255.
     */
    @JsonProperty("timeout")
    @Min(0)
    @Max(255)
    private int timeout = 240;
    @JsonProperty("clientId")
    @NotBlank
    private String clientId = "SCL";
    /**
     * A primitive boolean, so an absent key leaves it false.
     */
    @JsonProperty("sslEnabled")
    @NotNull
    private boolean sslEnabled = false;


    @NotNull
    public ConnectionTypeEnum getType() {
        return type;
    }

    public void setType(ConnectionTypeEnum type) {
        this.type = type;
    }

    @NotNull
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @NotNull
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectionTimeout) {
        this.connectTimeout = connectionTimeout;
    }

    @NotNull
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @NotNull
    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    @NotNull
    public ColaDialect getColaDialect() {
        return colaDialect;
    }

    public void setColaDialect(ColaDialect colaDialect) {
        this.colaDialect = colaDialect;
    }

    @NotNull
    public DuplexMode getDuplexMode() {
        return duplexMode;
    }

    public void setDuplexMode(DuplexMode duplexMode) {
        this.duplexMode = duplexMode;
    }

    @NotNull
    public ColaAddressingMode getColaAddressingMode() {
        return colaAddressingMode;
    }

    public void setColaAddressingMode(ColaAddressingMode colaAddressingMode) {
        this.colaAddressingMode = colaAddressingMode;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }
}
