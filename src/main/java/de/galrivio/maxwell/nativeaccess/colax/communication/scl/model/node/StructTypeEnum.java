package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/** Node type, named in lower case in the nodeType of a node's JSON. */
public enum StructTypeEnum implements INodeType {
    STRUCT;

    @JsonValue
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
