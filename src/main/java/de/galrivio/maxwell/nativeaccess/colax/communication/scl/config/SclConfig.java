/*
 * Binds the "scl.connections" list from mount/scl/config/config.yml into SclConnection objects,
 * each with its own settings and devices. The same file also feeds ApplicationConfig under
 * "application". When the file is missing nothing is bound, and the prototype scope gives each
 * injection a fresh copy.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.configuration.YamlPropertySourceFactory;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnection;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.Scope;

@Configuration
@PropertySource(name = "sclConfig", factory = YamlPropertySourceFactory.class, value = "file:mount/scl/config/config.yml", ignoreResourceNotFound = true)
@ConfigurationProperties(prefix = "scl")
@JsonIgnoreProperties(ignoreUnknown = true)
@Scope("prototype")
public class SclConfig {

    /**
     * Has no initial value, so it stays null until it is bound or set, and callers that iterate it
     * must allow for that.
     */
    @NotNull
    @JsonProperty("connections")
    private List<SclConnection> connections;

    public List<SclConnection> getConnections() {
        return connections;
    }

    public void setConnections(List<SclConnection> connections) {
        this.connections = connections;
    }
}
