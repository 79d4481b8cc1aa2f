package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.UserlevelEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.ArrayNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.ArrayTypeEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Choice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.LeafNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.LeafTypeEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.StructNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.StructTypeEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Variable;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***Klasse zum Konvertieren von IDA Nodes***/
public class IDANodeConverter implements IConvertIdaNode {
    private static final Logger LOGGER = LoggerFactory.getLogger(IDANodeConverter.class);

    /**return a variable with the specified endnodes**/
    @Override
    public Variable convert(IDAVariable idaVariable, IDANode nodeOfVariable) throws DAException {
        // The variable's flags and user levels are copied from idaVariable. The value comes from
        // the separate node passed in.
        Variable var = new Variable();
        var.setName(idaVariable.getName());
        var.setIsAvailable(idaVariable.isAvailable());
        var.setIsEventProvided(idaVariable.isEventProvided());
        var.setUserlevel(convertUserlevel(idaVariable.getUserLevel()));
        var.setVisibilitylevel(convertUserlevel(idaVariable.getVisibilityUserLevel()));
        var.setIsConsistent(idaVariable.isConsistent());
        var.setIsModified(idaVariable.isModified());
        var.setIsReplayActive(idaVariable.isReplayActive());
        var.setIsSynchron(idaVariable.isSynchron());
        var.setIsWritable(idaVariable.isWritable());
        // This uses non-flat mode, so the top-level value keeps its name and node type.
        var.setValue(convertNode(nodeOfVariable, false));
        return var;
    }

    /**converts a node to struct object, array object or leaf object depending on the node type;
     * with flatLeafes only the children or the plain leaf value are returned**/
    @Override
    public Object convertNode(IDANode idaNode, boolean flatLeafes) throws DAException {
        // Flat mode drops names and node types. A struct or array becomes a bare list and a leaf
        // becomes its plain value. The children inside are converted with flatLeafes false again,
        // so only one level is flattened.
        if (flatLeafes) {
            if (idaNode.isStruct()) {
                return convertChildren(idaNode, false);
            } else if (idaNode.isArray()) {
                return convertChildren(idaNode, false);
            } else if (idaNode.isBasicType()) {
                return convertLeafValue(idaNode);
            }
        } else {
            if (idaNode.isStruct()) {
                return convertStruct(idaNode);
            } else if (idaNode.isArray()) {
                return convertArray(idaNode);
            } else if (idaNode.isBasicType()) {
                return convertLeaf(idaNode);
            }
        }

        // This returns null for a node that is neither struct, array nor basic type, in either
        // mode.
        return null;
    }

    /**returns a simple StructNode for an IdaNode**/
    @Override
    public StructNode convertStruct(IDANode idaNode) throws DAException {
        StructNode structNode = new StructNode();
        structNode.setName(idaNode.getName());
        structNode.setNodeType(StructTypeEnum.STRUCT);
        // The children are converted non-flat, so each struct member keeps its name and node type.
        List<Object> collected = convertChildren(idaNode, false);
        structNode.setValue(collected);
        return structNode;
    }

    /**utility function to convert multiple children of nodes**/
    private List<Object> convertChildren(IDANode idaNode, boolean flatLeafes) throws DAInvalidTypeException {
        // Children are converted concurrently and collected in source order. A child that throws
        // any DAException is logged and replaced by null, so the list length always equals the
        // child count.
        return idaNode.getChildren().parallelStream().map(
                node -> {
                    try {
                        return this.convertNode(node, flatLeafes);
                    } catch (DAException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                    return null;
                })
                .collect(Collectors.toList());
    }

    /**returns an arrayNode for a IdANode**/
    @Override
    public ArrayNode convertArray(IDANode idaNode) throws DAException {
        ArrayNode arrayNode = new ArrayNode();
        arrayNode.setName(idaNode.getName());
        arrayNode.setNodeType(ArrayTypeEnum.ARRAY);
        // default value in case a child cannot be determined now
        arrayNode.setArrayType(ArrayTypeEnum.UNDEFINED);
        // wenn dieser Knoten Children hat, die wiederum ein Type haben, dann soll geprüft werden welcher Typ
        // dort vorhanden ist, damit ein hinterlegter Typ gegeben werden kann.
        if (!idaNode.getChildren().isEmpty()) {
            // die Information für den Datentyp reicht das erste Kind
            IDANode idaChild = idaNode.getChildren().get(0);
            // The branches are checked in this order. Only the first child is inspected, so an
            // array with mixed element kinds is typed after that child alone.
            if (idaChild.isBoolean()) {
                arrayNode.setArrayType(ArrayTypeEnum.BOOLEAN);
            } else if (idaChild.isNumber()) {
                arrayNode.setArrayType(ArrayTypeEnum.NUMBER);
            } else if (idaChild.isString()) {
                arrayNode.setArrayType(ArrayTypeEnum.STRING);
            } else if (idaChild.isChoice()) {
                arrayNode.setArrayType(ArrayTypeEnum.CHOICE);
            } else if (idaChild.isArray()) {
                arrayNode.setArrayType(ArrayTypeEnum.ARRAY);
            } else if (idaChild.isStruct()) {
                arrayNode.setArrayType(ArrayTypeEnum.STRUCT);
            }
        }
        // Elements are converted flat. For example, an array of three numbers becomes a list of
        // three Number values rather than three named LeafNodes. A struct element becomes the list
        // of its named members.
        List<Object> collected = convertChildren(idaNode, true);
        arrayNode.setValue(collected);
        return arrayNode;
    }


    /**returns a LeafNode for a basic type Node**/
    @Override
    public LeafNode convertLeaf(IDANode idaNode) throws DAException {
        LeafNode leafNode = new LeafNode();
        leafNode.setName(idaNode.getName());
        // The value is set before the type check. If the node matches none of the four kinds, no
        // node type is set.
        leafNode.setValue(convertLeafValue(idaNode));
        if (idaNode.isBoolean()) {
            leafNode.setNodeType(LeafTypeEnum.BOOLEAN);
        } else if (idaNode.isNumber()) {
            leafNode.setNodeType(LeafTypeEnum.NUMBER);
        } else if (idaNode.isString()) {
            leafNode.setNodeType(LeafTypeEnum.STRING);
        } else if (idaNode.isChoice()) {
            leafNode.setNodeType(LeafTypeEnum.CHOICE);
        }
        return leafNode;
    }

    /**returns the value of LeafNodes. This can be an Object of different types.**/
    @Override
    public Object convertLeafValue(IDANode idaNode) throws DAException {
        // Boolean, number and string values are returned as IDANode provides them. A choice is
        // wrapped in a Choice. Other basic types yield null.
        if (idaNode.isBoolean()) {
            return idaNode.getBoolean();
        } else if (idaNode.isNumber()) {
            return idaNode.getNumber();
        } else if (idaNode.isString()) {
            return idaNode.getString();
        } else if (idaNode.isChoice()) {
            return convertChoice(idaNode.getChoice());
        }
        return null;
    }

    /**returns a Choice Object for an IdaChoice**/
    public Choice convertChoice(IDAChoice idaChoice) {
        Choice choice = new Choice();
        choice.setLabel(idaChoice.getLabel());
        choice.setValue(idaChoice.getValue());
        return choice;
    }

    /**Converts a IDA Userlevel to a locally defined Userlevel**/
    private static UserlevelEnum convertUserlevel(DAUserLevel daUserlevel) {
        // The mapping goes through the level's integer value, so both enums must use the same
        // numbering.
        return UserlevelEnum.getEnumByValue(daUserlevel.intValue());
    }
}
