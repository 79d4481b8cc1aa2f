/*
 * Holds the TCP settings of a connection: an IP address, a port and a connect timeout, each bound
 * from JSON or YAML by its property name. Bean Validation annotations limit the address and the
 * port.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

public class SclTCPSettings {

    /**
     * Under validation this must not be blank, and it has no default, so it stays null until set.
     */
    @JsonProperty("ipAddress")
    @NotBlank
    private String ipAddress;
    /**
     * The valid range is 1025 to 65535 inclusive, and the default 2112 lies in it; the setter
     * itself takes any int.
     */
    @JsonProperty("port")
    @Min(1025)
    @Max(65535)
    private int port = 2112;
    /**
     * No constraint applies here, so 0 or a negative value is accepted.
     */
    @JsonProperty("connectTimeout")
    private int connectTimeout = 500;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
