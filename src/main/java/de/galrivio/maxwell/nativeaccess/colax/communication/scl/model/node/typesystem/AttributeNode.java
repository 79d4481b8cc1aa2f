/*
 * Base node of an attribute tree: a name, an AttributeTypeEnum type written in lower case, and
 * child nodes of the same kind, so trees nest to any depth.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttributeNode {

    @JsonProperty("name")
    private String name;
    @JsonProperty("type")
    private AttributeTypeEnum type;
    /**
     * Has no initializer, so it stays null when the key is missing; callers must not assume an
     * empty list.
     */
    @JsonProperty("children")
    private List<AttributeNode> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttributeTypeEnum getType() {
        return type;
    }

    public void setType(AttributeTypeEnum type) {
        this.type = type;
    }

    public List<AttributeNode> getChildren() {
        return children;
    }

    public void setChildren(List<AttributeNode> children) {
        this.children = children;
    }
}
