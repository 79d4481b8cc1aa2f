/*
 * Named node whose value is an ordered list of members. It is typed STRUCT by default and written
 * as struct, because StructTypeEnum serializes its lower-case name.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StructNode implements Node {

    @JsonProperty("name")
    private String name;
    @JsonProperty("nodeType")
    private StructTypeEnum nodeType = StructTypeEnum.STRUCT;
    /**
     * Starts empty, and getValue returns this live list. Elements are typed Object, so Jackson
     * reads them as maps, lists or scalars.
     */
    @JsonProperty("value")
    private List<Object> value = new ArrayList<>();

    public StructNode() {
    }

    /**
     * Stores the given list itself without copying it. A null nodeType passed here replaces the
     * STRUCT default.
     */
    public StructNode(StructTypeEnum nodeType, String name, List<Object> value) {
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

    public StructTypeEnum getNodeType() {
        return nodeType;
    }

    public void setNodeType(StructTypeEnum nodeType) {
        this.nodeType = nodeType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "StructNode{" +
                "name='" + name + '\'' +
                ", nodeType=" + nodeType +
                ", value=" + value +
                '}';
    }
}
