/*
 * Attribute node for a string type. It adds a character set name, a default value, a fixed-length
 * flag and a maximum length.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StringAttribute extends AttributeNode {

    /**
     * A plain name; nothing here checks it against the character sets the JVM knows.
     */
    @JsonProperty("charset")
    private String charset;
    @JsonProperty("defaultValue")
    private String defaultValue;
    @JsonProperty("isFixedLength")
    private boolean isFixedLength;
    /**
     * A missing key reads as 0, and a missing isFixedLength reads as false, since both fields are
     * primitives.
     */
    @JsonProperty("maxLength")
    private int maxLength;

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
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
