package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/** Type of an attribute node, named in lower case in its JSON. */
public enum AttributeTypeEnum {
    STRUCT, ARRAY, BOOLEAN, NUMBER, STRING, CHOICE;

    @JsonValue
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
