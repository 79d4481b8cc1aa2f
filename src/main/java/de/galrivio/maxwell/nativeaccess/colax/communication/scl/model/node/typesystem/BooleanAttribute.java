/*
 * Attribute node for a boolean type that adds a default value.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BooleanAttribute extends AttributeNode {

    @JsonProperty("defaultValue")
    private boolean defaultValue;

    public boolean getDefaultValue() {
        return defaultValue;
    }

    /**
     * Fluent setter that returns this for chaining; Jackson fills the field through its annotation
     * rather than through this method.
     */
    public BooleanAttribute defaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
