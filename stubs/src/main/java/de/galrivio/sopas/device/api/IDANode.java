// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

import java.util.List;

/**
 * One value tree of a device type: a struct or array with children, or a basic value (boolean, number,
 * string, choice). Nodes are equal when their names and all values are equal.
 */
public interface IDANode {

    String getName();

    boolean isStruct();

    boolean isArray();

    /** Boolean, number, string or choice. */
    boolean isBasicType();

    boolean isBoolean();

    boolean isNumber();

    boolean isString();

    boolean isChoice();

    /** The children of a struct or array (array elements are named "0", "1", ...). */
    List<IDANode> getChildren() throws DAInvalidTypeException;

    /** Walks a path of child names; no names give this node. */
    IDANode getChild(String... path) throws DAInvalidPathException;

    boolean getBoolean() throws DAInvalidTypeException;

    void setBoolean(boolean value) throws DAInvalidTypeException;

    /** A Long for an integer number, a Double for a fixed point number. */
    Number getNumber() throws DAInvalidTypeException;

    void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException;

    /** The text of any basic value (a choice gives its label). */
    String getString() throws DAInvalidTypeException;

    /** Sets a string, or parses the text of another basic value. */
    void setString(String value) throws DAInvalidTypeException, DAInvalidValueException;

    IDAChoice getChoice() throws DAInvalidTypeException;

    void setChoice(IDAChoice choice) throws DAInvalidTypeException, DAInvalidValueException;

    /** Resizes a flexible array; new elements get the element default. */
    void setArrayLength(int length) throws DAInvalidTypeException, DAInvalidValueException;

    IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException;

    IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException;

    IDAStringAttributes getStringAttributes() throws DAInvalidTypeException;

    IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException;

    IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException;
}
