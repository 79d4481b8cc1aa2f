/*
 * Attribute node for a choice type, holding the allowed Choice entries and the one selected by
 * default.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Choice;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoiceAttribute extends AttributeNode {

    @JsonProperty("defaultValue")
    private Choice defaultValue;
    /**
     * Kept under the JSON key enum. The field is named choices because enum is a Java keyword, and
     * getEnum and setEnum keep the accessor names in line with the key.
     */
    @JsonProperty("enum")
    private List<Choice> choices;

    public Choice getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Choice defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<Choice> getEnum() {
        return choices;
    }

    public void setEnum(List<Choice> choices) {
        this.choices = choices;
    }
}
