/*
 * Attribute node for a number type, with a default, a range, a physical unit and fixed-point
 * settings given by a flag, a base and a position.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NumberAttribute extends AttributeNode {

    /**
     * Has no JSON annotation, so the base is read and written by constant name, DECIMAL or BINARY,
     * unlike the lower-case AttributeTypeEnum.
     */
    public enum FixpointBaseEnum {
        DECIMAL, BINARY
    }

    /**
     * Typed Number, so Jackson picks the class from the JSON: 5 gives an Integer, 5.5 gives a
     * Double, and a value beyond long range gives a BigInteger.
     */
    @JsonProperty("defaultValue")
    private Number defaultValue;
    @JsonProperty("isFixedpoint")
    private boolean isFixedpoint;
    @JsonProperty("fixpointBase")
    private FixpointBaseEnum fixpointBase;
    @JsonProperty("fixpointPosition")
    private int fixpointPosition;
    /**
     * Null when absent, unlike fixpointPosition, which as a primitive reads as 0.
     */
    @JsonProperty("maxValue")
    private Number maxValue;
    @JsonProperty("minValue")
    private Number minValue;
    @JsonProperty("physicalUnit")
    private String physicalUnit;

    public Number getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Number defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getIsFixedpoint() {
        return isFixedpoint;
    }

    public void setIsFixedpoint(boolean isFixedpoint) {
        this.isFixedpoint = isFixedpoint;
    }

    public FixpointBaseEnum getFixpointBase() {
        return fixpointBase;
    }

    public void setFixpointBase(FixpointBaseEnum fixpointBase) {
        this.fixpointBase = fixpointBase;
    }

    public int getFixpointPosition() {
        return fixpointPosition;
    }

    public void setFixpointPosition(int fixpointPosition) {
        this.fixpointPosition = fixpointPosition;
    }

    public Number getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Number maxValue) {
        this.maxValue = maxValue;
    }

    public Number getMinValue() {
        return minValue;
    }

    public void setMinValue(Number minValue) {
        this.minValue = minValue;
    }

    public String getPhysicalUnit() {
        return physicalUnit;
    }

    public void setPhysicalUnit(String physicalUnit) {
        this.physicalUnit = physicalUnit;
    }
}
