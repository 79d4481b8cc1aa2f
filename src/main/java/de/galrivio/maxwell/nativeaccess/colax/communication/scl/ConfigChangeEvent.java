/*
 * Spring application event carrying a changed configuration object and a type string, which
 * ConfigService sets to "applicationConfig" or "sclConfig".
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import org.springframework.context.ApplicationEvent;

public class ConfigChangeEvent extends ApplicationEvent {

    private Object config;
    private String type;

    public ConfigChangeEvent(Object source, Object config, String type) {
        super(source);
        this.config = config;
        this.type = type;
    }

    public Object getConfig() {
        return config;
    }

    public String getType() {
        return type;
    }

}
