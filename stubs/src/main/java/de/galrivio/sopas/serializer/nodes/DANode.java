// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.serializer.nodes.TypeDef.Kind;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Internal: the node implementation. A number, boolean or choice keeps its raw value in {@code num}
 * (choice: the choice's value), a string its text; a struct or array keeps its children.
 */
final class DANode implements IDANode {

    final TypeDef type;
    private String name;
    long num;
    String text;
    final List<DANode> children;

    /** @param defaults true: the type's defaults; false: blank values (see TypeDef.blankRaw) */
    DANode(TypeDef type, String name, boolean defaults) {
        this.type = type;
        this.name = name;
        this.children = type.kind == Kind.STRUCT || type.kind == Kind.ARRAY ? new ArrayList<>() : null;
        if (type.kind == Kind.STRUCT) {
            for (TypeDef member : type.members) {
                children.add(new DANode(member, member.name, defaults));
            }
        } else if (type.kind == Kind.ARRAY) {
            int length = defaults || type.fixedLength ? type.defaultLength : 0;
            for (int i = 0; i < length; i++) {
                children.add(new DANode(type.element, Integer.toString(i), defaults));
            }
        } else if (type.kind == Kind.STRING) {
            text = defaults ? type.defaultText : " ".repeat(type.fixedLength ? type.maxLength : 0);
        } else {
            num = defaults ? type.defaultRaw : type.blankRaw();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isStruct() {
        return type.kind == Kind.STRUCT;
    }

    @Override
    public boolean isArray() {
        return type.kind == Kind.ARRAY;
    }

    @Override
    public boolean isBasicType() {
        return children == null;
    }

    @Override
    public boolean isBoolean() {
        return type.kind == Kind.BOOLEAN;
    }

    @Override
    public boolean isNumber() {
        return type.kind == Kind.NUMBER;
    }

    @Override
    public boolean isString() {
        return type.kind == Kind.STRING;
    }

    @Override
    public boolean isChoice() {
        return type.kind == Kind.CHOICE;
    }

    private void expect(Kind kind) throws DAInvalidTypeException {
        if (type.kind != kind) {
            throw new DAInvalidTypeException(name + " is a " + type.label() + ", not a " + kind.name().toLowerCase());
        }
    }

    @Override
    public List<IDANode> getChildren() throws DAInvalidTypeException {
        if (children == null) {
            throw new DAInvalidTypeException(name + " is a " + type.label() + " and has no children");
        }
        return Collections.unmodifiableList(children);
    }

    @Override
    public IDANode getChild(String... path) throws DAInvalidPathException {
        DANode node = this;
        for (String part : path == null ? new String[0] : path) {
            DANode next = null;
            for (DANode child : node.children == null ? List.<DANode>of() : node.children) {
                if (child.name.equals(part)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                throw new DAInvalidPathException("'" + node.name + "' has no child '" + part + "'");
            }
            node = next;
        }
        return node;
    }

    @Override
    public boolean getBoolean() throws DAInvalidTypeException {
        expect(Kind.BOOLEAN);
        return num != 0;
    }

    @Override
    public void setBoolean(boolean value) throws DAInvalidTypeException {
        expect(Kind.BOOLEAN);
        num = value ? 1 : 0;
    }

    @Override
    public Number getNumber() throws DAInvalidTypeException {
        expect(Kind.NUMBER);
        return type.value(num);
    }

    @Override
    public void setNumber(Number value) throws DAInvalidTypeException, DAInvalidValueException {
        expect(Kind.NUMBER);
        if (value == null) {
            throw new DAInvalidValueException(name + ": null is no number");
        }
        num = type.toRaw(value);
    }

    @Override
    public String getString() throws DAInvalidTypeException {
        switch (type.kind) {
            case STRING:
                return text;
            case CHOICE:
                return type.option(num).label();
            case BOOLEAN:
                return Boolean.toString(num != 0);
            case NUMBER:
                return type.value(num).toString();
            default:
                throw new DAInvalidTypeException(name + " is a " + type.label() + " and has no text");
        }
    }

    @Override
    public void setString(String value) throws DAInvalidTypeException, DAInvalidValueException {
        if (children != null) {
            throw new DAInvalidTypeException(name + " is a " + type.label() + " and takes no text");
        }
        if (value == null) {
            throw new DAInvalidValueException(name + ": null is no value");
        }
        if (type.kind == Kind.STRING) {
            text = type.checkText(value);
        } else if (type.kind == Kind.NUMBER) {
            try {
                num = type.toRaw(new BigDecimal(value.trim()));
            } catch (NumberFormatException e) {
                throw new DAInvalidValueException(name + ": '" + value + "' is not a number");
            }
        } else if (type.kind == Kind.BOOLEAN && value.trim().matches("(?i)true|false")) {
            num = Boolean.parseBoolean(value.trim()) ? 1 : 0;
        } else if (type.kind == Kind.CHOICE && choiceOf(value.trim()) != null) {
            num = choiceOf(value.trim()).value();
        } else {
            throw new DAInvalidValueException(name + ": '" + value + "' is no " + type.label() + " value");
        }
    }

    /** The choice with this label, or with this value written as text. */
    private TypeDef.Option choiceOf(String text) {
        for (TypeDef.Option o : type.options) {
            if (o.label().equals(text) || Integer.toString(o.value()).equals(text)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public IDAChoice getChoice() throws DAInvalidTypeException {
        expect(Kind.CHOICE);
        return type.option(num);
    }

    @Override
    public void setChoice(IDAChoice choice) throws DAInvalidTypeException, DAInvalidValueException {
        expect(Kind.CHOICE);
        if (choice == null || !type.options.contains(choice)) {
            throw new DAInvalidValueException(name + ": " + choice + " is none of " + type.options);
        }
        num = choice.getValue();
    }

    @Override
    public void setArrayLength(int length) throws DAInvalidTypeException, DAInvalidValueException {
        expectFlexible();
        if (length < 0 || length > type.maxLength) {
            throw new DAInvalidValueException(name + ": length " + length + " not in [0, " + type.maxLength + "]");
        }
        resize(length);
    }

    /** Cuts or extends (with default elements) the children of an array. */
    void resize(int length) {
        while (children.size() > length) {
            children.remove(children.size() - 1);
        }
        while (children.size() < length) {
            children.add(new DANode(type.element, Integer.toString(children.size()), true));
        }
    }

    void expectFlexible() throws DAInvalidTypeException, DAInvalidValueException {
        expect(Kind.ARRAY);
        if (type.fixedLength) {
            throw new DAInvalidValueException(name + " is an array of fixed length " + type.maxLength);
        }
    }

    /** Inserts a new element at index 0 and renumbers the others. */
    void insertFirst(boolean defaults) throws DAInvalidTypeException, DAInvalidValueException {
        expectFlexible();
        if (children.size() == type.maxLength) {
            throw new DAInvalidValueException(name + " is full (" + type.maxLength + " elements)");
        }
        children.add(0, new DANode(type.element, "0", defaults));
        for (int i = 1; i < children.size(); i++) {
            children.get(i).name = Integer.toString(i);
        }
    }

    @Override
    public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
        expect(Kind.ARRAY);
        return type.arrayAttributes();
    }

    @Override
    public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
        expect(Kind.NUMBER);
        return type.numberAttributes();
    }

    @Override
    public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
        expect(Kind.STRING);
        return type.stringAttributes();
    }

    @Override
    public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
        expect(Kind.BOOLEAN);
        return type.booleanAttributes();
    }

    @Override
    public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
        expect(Kind.CHOICE);
        return type.choiceAttributes();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DANode)) {
            return false;
        }
        DANode other = (DANode) o;
        return name.equals(other.name) && type.kind == other.type.kind && num == other.num
                && Objects.equals(text, other.text) && Objects.equals(children, other.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, num, text, children);
    }

    @Override
    public String toString() {
        return name + "=" + valueText();
    }

    private String valueText() {
        switch (type.kind) {
            case STRUCT:
                return children.stream().map(DANode::toString).collect(Collectors.joining(", ", "{", "}"));
            case ARRAY:
                return children.stream().map(DANode::valueText).collect(Collectors.joining(", ", "[", "]"));
            case STRING:
                return '"' + text + '"';
            case CHOICE:
                return type.option(num).toString();
            default:
                return isBoolean() ? Boolean.toString(num != 0) : type.value(num).toString();
        }
    }
}
