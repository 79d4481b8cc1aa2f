/*
 * A variable's name, current value, user and visibility levels and a set of status flags. Jackson
 * maps them to JSON through the annotated fields and skips unknown keys.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.UserlevelEnum;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Variable {

    @JsonProperty("name")
    private String name;
    /**
     * Primitive booleans, so each flag reads as false when its key is missing from the JSON.
     */
    @JsonProperty("isAvailable")
    private boolean isAvailable;
    @JsonProperty("isEventProvided")
    private boolean isEventProvided;
    /**
     * UserlevelEnum has no Jackson annotations, so both levels travel as constant names such as
     * OPERATOR, not as the ints getEnumByValue looks up. An unknown name fails deserialization.
     */
    @JsonProperty("userlevel")
    private UserlevelEnum userlevel;
    /**
     * Separate from userlevel. Either level may be null when its key is absent, unlike the boolean
     * flags.
     */
    @JsonProperty("visibilitylevel")
    private UserlevelEnum visibilitylevel;
    @JsonProperty("isConsistent")
    private boolean isConsistent;
    @JsonProperty("isModified")
    private boolean isModified;
    @JsonProperty("isReplayActive")
    private boolean isReplayActive;
    @JsonProperty("isSynchron")
    private boolean isSynchron;
    @JsonProperty("isWritable")
    private boolean isWritable;
    /**
     * Typed Object, so the JSON shape decides the Java type: a number gives a Number, text gives a
     * String, an object gives a Map and an array gives a List.
     */
    @JsonProperty("value")
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each flag uses a getIsX accessor, which Jackson names isX, matching the field annotation. A
     * standard isAvailable() would name the property available and could add a second JSON key.
     */
    public boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public boolean getIsEventProvided() {
        return isEventProvided;
    }

    public void setIsEventProvided(boolean isEventProvided) {
        this.isEventProvided = isEventProvided;
    }

    public UserlevelEnum getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(UserlevelEnum userlevel) {
        this.userlevel = userlevel;
    }

    public UserlevelEnum getVisibilitylevel() {
        return visibilitylevel;
    }

    public void setVisibilitylevel(UserlevelEnum visibilitylevel) {
        this.visibilitylevel = visibilitylevel;
    }

    public boolean getIsConsistent() {
        return isConsistent;
    }

    public void setIsConsistent(boolean isConsistent) {
        this.isConsistent = isConsistent;
    }

    public boolean getIsModified() {
        return isModified;
    }

    public void setIsModified(boolean isModified) {
        this.isModified = isModified;
    }

    public boolean getIsReplayActive() {
        return isReplayActive;
    }

    public void setIsReplayActive(boolean isReplayActive) {
        this.isReplayActive = isReplayActive;
    }

    public boolean getIsSynchron() {
        return isSynchron;
    }

    public void setIsSynchron(boolean isSynchron) {
        this.isSynchron = isSynchron;
    }

    public boolean getIsWritable() {
        return isWritable;
    }

    public void setIsWritable(boolean isWritable) {
        this.isWritable = isWritable;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Prints every field, including value, which uses its own toString.
     */
    @Override
    public String toString() {
        return "Variable{" +
                "name='" + name + '\'' +
                ", isAvailable=" + isAvailable +
                ", isEventProvided=" + isEventProvided +
                ", userlevel=" + userlevel +
                ", visibilitylevel=" + visibilitylevel +
                ", isConsistent=" + isConsistent +
                ", isModified=" + isModified +
                ", isReplayActive=" + isReplayActive +
                ", isSynchron=" + isSynchron +
                ", isWritable=" + isWritable +
                ", value=" + value +
                '}';
    }
}
