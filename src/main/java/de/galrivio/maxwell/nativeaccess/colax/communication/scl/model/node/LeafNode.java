/*
 * Named node with one value of any type and a LeafTypeEnum tag, read and written by Jackson;
 * unknown keys are skipped.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeafNode implements Node {

    @JsonProperty("name")
    private String name;
    @JsonProperty("nodeType")
    private LeafTypeEnum nodeType;
    /**
     * Typed Object, so Jackson fills it with whatever the JSON holds: a String, a Boolean, a
     * number, a List or a Map.
     */
    @JsonProperty("value")
    private Object value;

    /**
     * Needed by Jackson; leaves name, nodeType and value null.
     */
    public LeafNode() {
    }

    /**
     * The argument order puts the type first, before the name.
     */
    public LeafNode(LeafTypeEnum nodeType, String name, Object value) {
        this.nodeType = nodeType;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LeafTypeEnum getNodeType() {
        return nodeType;
    }

    public void setNodeType(LeafTypeEnum nodeType) {
        this.nodeType = nodeType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "LeafNode{" +
                "name='" + name + '\'' +
                ", nodeType=" + nodeType +
                ", value=" + value +
                '}';
    }
}
