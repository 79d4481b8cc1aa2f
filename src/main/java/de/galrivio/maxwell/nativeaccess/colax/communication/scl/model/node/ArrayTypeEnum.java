package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/** Node type, named in lower case in the nodeType and arrayType of a node's JSON. */
public enum ArrayTypeEnum implements INodeType {
    ARRAY, STRUCT, BOOLEAN, NUMBER, STRING, CHOICE, UNDEFINED;

    @JsonValue
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
