/*
 * Holds a list of variables plus two string lists, notResolvable and requested, and maps to and
 * from JSON with Jackson. Unknown JSON properties are ignored when reading, and equality and
 * hashing cover all three lists.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VariableList {

    /**
     * Only this list is bound to its JSON key explicitly; the other two are mapped through their
     * public getters and setters under the names notResolvable and requested.
     */
    @JsonProperty("variables")
    private List<Variable> variables = new ArrayList<>();

    private List<String> notResolvable = new ArrayList<>();
    private List<String> requested = new ArrayList<>();

    /**
     * Leaves notResolvable and requested as the empty lists from their initializers rather than
     * null.
     */
    public VariableList(List<Variable> variables) {
        this.variables = variables;
    }

    public VariableList(List<Variable> variables, List<String> notResolvable, List<String> requested) {
        // Lists are stored as passed, not copied, so later changes by the caller show through this
        // object and its getters.
        this.variables = variables;
        this.notResolvable = notResolvable;
        this.requested = requested;
    }

    /**
     * Jackson uses this no-argument constructor to create an instance before filling it from the
     * JSON.
     */
    public VariableList() {

    }


    public List<Variable> getVariables() {
        return variables;
    }

    public void setVariables(List<Variable> variables) {
        this.variables = variables;
    }

    public List<String> getNotResolvable() {
        return notResolvable;
    }

    public void setNotResolvable(List<String> notResolvable) {
        this.notResolvable = notResolvable;
    }

    public List<String> getRequested() {
        return requested;
    }

    public void setRequested(List<String> requested) {
        this.requested = requested;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VariableList that = (VariableList) o;
        // All three lists are compared by content, and Objects.equals treats two null lists as
        // equal.
        return Objects.equals(variables, that.variables) && Objects.equals(notResolvable, that.notResolvable) && Objects.equals(requested, that.requested);
    }

    @Override
    public int hashCode() {
        return Objects.hash(variables, notResolvable, requested);
    }

    @Override
    public String toString() {
        return "VariableList{" +
                "variables=" + variables +
                ", notResolvable=" + notResolvable +
                ", requested=" + requested +
                '}';
    }
}
