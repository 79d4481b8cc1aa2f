/*
 * Attribute node of an array type. It adds a default length, a fixed-length flag and a maximum
 * length to the base name, type and children.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArrayAttribute extends AttributeNode {

    /**
     * Missing length keys read as 0 and a missing flag as false, since all three fields are
     * primitives.
     */
    @JsonProperty("defaultLength")
    private int defaultLength;
    @JsonProperty("isFixedLength")
    private boolean isFixedLength;
    @JsonProperty("maxLength")
    private int maxLength;

    public int getDefaultLength() {
        return defaultLength;
    }

    public void setDefaultLength(int defaultLength) {
        this.defaultLength = defaultLength;
    }

    public boolean getIsFixedLength() {
        return isFixedLength;
    }

    public void setIsFixedLength(boolean isFixedLength) {
        this.isFixedLength = isFixedLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
