/*
 * Binds the "events.devices" list from mount/scl/config/eventConfig.yml into EventDevice entries.
 * A missing file is ignored, and with no @Scope this bean keeps Spring's default singleton scope,
 * unlike ApplicationConfig and SclConfig.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.configuration.YamlPropertySourceFactory;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.event.EventDevice;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(factory = YamlPropertySourceFactory.class, value = "file:mount/scl/config/eventConfig.yml", ignoreResourceNotFound = true)
@ConfigurationProperties(prefix = "events")
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventConfig {

	/**
	 * Starts as an empty mutable list, so getDevices returns an empty list rather than null when
	 * no devices are configured, unless setDevices is given null.
	 */
	@NotNull
	@JsonProperty("devices")
	private List<EventDevice> devices = new ArrayList<>();

	public List<EventDevice> getDevices() {
		return devices;
	}

	public void setDevices(List<EventDevice> devices) {
		this.devices = devices;
	}

}
