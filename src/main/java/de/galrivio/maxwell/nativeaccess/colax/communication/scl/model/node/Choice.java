/*
 * One label and integer value pair, used by ChoiceAttribute both as its default and as each entry
 * of its enum list.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Choice {

    @JsonProperty("label")
    private String label;
    /**
     * A plain int, so a missing value reads as 0.
     */
    @JsonProperty("value")
    private int value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Shows both fields, as in Choice{label='On', value=1}.
     */
    @Override
    public String toString() {
        return "Choice{" +
                "label='" + label + '\'' +
                ", value=" + value +
                '}';
    }
}
