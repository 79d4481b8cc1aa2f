/*
 * Builds a tree of attribute descriptions (AttributeNode and its subclasses) from an IDANode tree,
 * describing each node's kind and limits rather than its current value. The convert method picks
 * the node kind, lets the matching per-kind method copy that kind's metadata, and then sets the
 * name and type on the result. Arrays and structs recurse through convertChildren, which calls
 * convert again for each child, so the output tree matches the input tree's nesting. Choice values
 * are mapped with IDANodeConverter.convertChoice. A node of none of the handled kinds becomes
 * null, and a child whose conversion throws is logged and kept as a null entry.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Choice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.ArrayAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.AttributeNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.AttributeTypeEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.BooleanAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.ChoiceAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.NumberAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.StringAttribute;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDANodeAttributeConverter implements IConvertIdaAttribute {
    private static final Logger LOGGER = LoggerFactory.getLogger(IDANodeAttributeConverter.class);

    /**converts an Ida Node to an AttributeNode**/
    @Override
    public AttributeNode convert(IDANode idaNode) throws DAInvalidTypeException {
        // The checks run in a fixed order (array, struct, choice, string, boolean, number), and
        // the first one that matches decides the result, so a node reporting several kinds is
        // treated as the earliest of them.
        if (idaNode.isArray()) {
            ArrayAttribute arrayAttribute = this.convertArray(idaNode.getArrayAttributes());
            // Children are converted recursively through convert, so nested arrays and structs
            // give a tree as deep as the source node.
            arrayAttribute.setChildren(this.convertChildren(idaNode.getChildren()));
            arrayAttribute.setName(idaNode.getName());
            arrayAttribute.setType(AttributeTypeEnum.ARRAY);
            return arrayAttribute;
        } else if (idaNode.isStruct()) {
            // convertStruct only supplies an empty AttributeNode; the children, name and STRUCT
            // type are all filled in by the following lines.
            AttributeNode attributeNode = convertStruct(idaNode);
            attributeNode.setChildren(this.convertChildren(idaNode.getChildren()));
            attributeNode.setName(idaNode.getName());
            attributeNode.setType(AttributeTypeEnum.STRUCT);
            return attributeNode;
        } else if (idaNode.isChoice()) {

            // Choice attributes get no children here; their allowed values come from the enum that
            // convertChoice converts.
            ChoiceAttribute choiceAttribute = this.convertChoice(idaNode.getChoiceAttributes());
            choiceAttribute.setName(idaNode.getName());
            choiceAttribute.setType(AttributeTypeEnum.CHOICE);
            return choiceAttribute;
        } else if (idaNode.isString()) {
            StringAttribute stringAttribute = this.convertString(idaNode.getStringAttributes());
            stringAttribute.setName(idaNode.getName());
            stringAttribute.setType(AttributeTypeEnum.STRING);
            return stringAttribute;
        } else if (idaNode.isBoolean()) {
            BooleanAttribute booleanAttribute = this.convertBoolean(idaNode.getBooleanAttributes());
            booleanAttribute.setName(idaNode.getName());
            booleanAttribute.setType(AttributeTypeEnum.BOOLEAN);
            return booleanAttribute;
        } else if (idaNode.isNumber()) {

            NumberAttribute numberAttribute = this.convertNumber(idaNode.getNumberAttributes());
            numberAttribute.setName(idaNode.getName());
            numberAttribute.setType(AttributeTypeEnum.NUMBER);
            return numberAttribute;
        }

        // Returned for a node of none of the six checked kinds; when such a node is a child,
        // convertChildren keeps this null in its list.
        return null;
    }

    /**A function to convert the children of an IdaNode**/
    @Override
    public List<AttributeNode> convertChildren(List<IDANode> idaNode) {
        // The parallel stream converts children on several threads, but collect(toList) keeps
        // encounter order, so result index i matches child i. A child whose convert throws is
        // logged and left as null, so the list length always equals the child count; an empty
        // input gives an empty list.
        return idaNode.parallelStream().map(
                child -> {
                    AttributeNode convert = null;
                    try {
                        convert = this.convert(child);
                    } catch (DAInvalidTypeException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                    return convert;
                }).collect(Collectors.toList());
    }

    /**returns an Array Attribute for an Ida Array Attribute**/
    @Override
    public ArrayAttribute convertArray(IDAArrayAttributes idaArrayAttributes) {
        ArrayAttribute ret = new ArrayAttribute();
        ret.setDefaultLength(idaArrayAttributes.getDefaultLength());
        ret.setIsFixedLength(idaArrayAttributes.isFixedLength());
        ret.setMaxLength(idaArrayAttributes.getMaxLength());
        return ret;
    }

    /**returns a AttributeNode for implicit struct attributes**/
    @Override
    public AttributeNode convertStruct(IDANode idaNode) {
        return new AttributeNode();
    }

    /**returns a Number Attribute for an Ida Number Attribute**/
    @Override
    public NumberAttribute convertNumber(IDANumberAttributes idaNumberAttributes) {
        NumberAttribute ret = new NumberAttribute();
        // Stays null when the base is neither DECIMAL nor BINARY, and that null is then stored as
        // the fixpoint base.
        NumberAttribute.FixpointBaseEnum fixpointEnum = null;
        switch (idaNumberAttributes.getFixedPointBase()) {
            case DECIMAL:
                fixpointEnum = NumberAttribute.FixpointBaseEnum.DECIMAL;
                break;
            case BINARY:
                fixpointEnum = NumberAttribute.FixpointBaseEnum.BINARY;
                break;
            default:
                break;
        }
        ret.setDefaultValue(idaNumberAttributes.getDefaultValue());
        ret.setIsFixedpoint(idaNumberAttributes.isFixedPointNumber());
        ret.setFixpointBase(fixpointEnum);
        ret.setFixpointPosition(idaNumberAttributes.getFixedPointPosition());
        ret.setMaxValue(idaNumberAttributes.getMaxValue());
        ret.setMinValue(idaNumberAttributes.getMinValue());
        ret.setPhysicalUnit(idaNumberAttributes.getPhysicalUnit());
        return ret;
    }

    /**returns a String Attribute for an Ida StringAttribute**/
    @Override
    public StringAttribute convertString(IDAStringAttributes idaStringAttributes) {
        StringAttribute ret = new StringAttribute();
        ret.setCharset(idaStringAttributes.getCharset());
        ret.setDefaultValue(idaStringAttributes.getDefaultValue());
        ret.setIsFixedLength(idaStringAttributes.isFixedLength());
        ret.setMaxLength(idaStringAttributes.getMaxLength());
        return ret;
    }

    /**returns a BooleanAttribute for an Ida Boolean Attribute**/
    @Override
    public BooleanAttribute convertBoolean(IDABooleanAttributes idaBooleanAttributes) {
        BooleanAttribute ret = new BooleanAttribute();
        // The attribute produced by the chained defaultValue call is what gets returned, not a
        // separately held reference.
        return ret.defaultValue(idaBooleanAttributes.getDefaultValue());
    }

    /**returns a choiceAttribute for an ida Choice Attribute**/
    @Override
    public ChoiceAttribute convertChoice(IDAChoiceAttributes idaChoiceAttributes) {
        ChoiceAttribute ret = new ChoiceAttribute();
        // A new node converter is created on each call and used only for its convertChoice, which
        // copies a choice's label and value into a Choice.
        IDANodeConverter nodeConverter = new IDANodeConverter();
        ret.setDefaultValue(nodeConverter.convertChoice(idaChoiceAttributes.getDefaultValue()));
        IDAEnum anEnum = idaChoiceAttributes.getEnum();
        // The enum's choices are mapped in parallel, yet collect keeps the array's order, so the
        // list lines up with the enum's own choice order.
        List<Choice> collect =
                Arrays.asList(anEnum.getChoices()).parallelStream().map(nodeConverter::convertChoice).collect(Collectors.toList());
        ret.setEnum(collect);
        return ret;
    }

}
