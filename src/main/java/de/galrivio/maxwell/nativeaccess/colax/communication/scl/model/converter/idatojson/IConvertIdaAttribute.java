package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.ArrayAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.AttributeNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.BooleanAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.ChoiceAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.NumberAttribute;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.StringAttribute;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.List;

/**Interface to convert Attribute from IdaNodes**/
public interface IConvertIdaAttribute {
    /**converts an Ida Node to an AttributeNode**/
    AttributeNode convert(IDANode idaNode) throws DAInvalidTypeException;

    /**A function to convert the children of an IdaNode**/
    List<AttributeNode> convertChildren(List<IDANode> idaNode);

    /**returns an Array Attribute for an Ida Array Attribute**/
    ArrayAttribute convertArray(IDAArrayAttributes idaArrayAttributes);

    /**returns a Number Attribute for an Ida Number Attribute**/
    NumberAttribute convertNumber(IDANumberAttributes idaNumberAttributes);

    /**returns a String Attribute for an Ida StringAttribute**/
    StringAttribute convertString(IDAStringAttributes idaStringAttributes);

    /**returns a BooleanAttribute for an Ida Boolean Attribute**/
    BooleanAttribute convertBoolean(IDABooleanAttributes idaBooleanAttributes);

    /**returns a choiceAttribute for an ida Choice Attribute**/
    ChoiceAttribute convertChoice(IDAChoiceAttributes idaChoiceAttributes);

    /**returns a AttributeNode for implicit struct attributes**/
    AttributeNode convertStruct(IDANode idaNode);
}
