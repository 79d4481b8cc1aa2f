/*
 * Node holding a named list of values, with a type for the node and a type for its elements,
 * mapped to and from JSON by Jackson.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArrayNode implements Node {

    @JsonProperty("name")
    private String name;
    /**
     * Defaults to ARRAY and is written as array, since ArrayTypeEnum serializes its lower-case
     * name; arrayType likewise starts as undefined until it is set.
     */
    @JsonProperty("nodeType")
    private ArrayTypeEnum nodeType = ArrayTypeEnum.ARRAY;
    @JsonProperty("arrayType")
    private ArrayTypeEnum arrayType = ArrayTypeEnum.UNDEFINED;
    /**
     * Elements are typed Object, so Jackson reads them as plain maps, lists, strings, numbers or
     * booleans rather than as Node objects.
     */
    @JsonProperty("value")
    private List<Object> value = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayTypeEnum getNodeType() {
        return nodeType;
    }

    public void setNodeType(ArrayTypeEnum nodeType) {
        this.nodeType = nodeType;
    }

    public ArrayTypeEnum getArrayType() {
        return arrayType;
    }

    public void setArrayType(ArrayTypeEnum arrayType) {
        this.arrayType = arrayType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ArrayNode{" +
                "name='" + name + '\'' +
                ", nodeType=" + nodeType +
                ", arrayType=" + arrayType +
                ", value=" + value +
                '}';
    }
}
