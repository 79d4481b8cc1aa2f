package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.ArrayNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.LeafNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.StructNode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Variable;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

/**converter interface to convert ida nodes**/
public interface IConvertIdaNode {
    /**return a variable with the specified endnodes**/
    Variable convert(IDAVariable idaVariable, IDANode nodeOfVariable) throws DAException;

    /**converts a node to struct object, array object or leaf object depending on the node type;
     * with flatLeafes only the children or the plain leaf value are returned**/
    Object convertNode(IDANode idaNode, boolean flatLeafes) throws DAException;

    /**returns a simple StructNode for an IdaNode**/
    StructNode convertStruct(IDANode idaNode) throws DAException;

    /**returns an arrayNode for a IdANode**/
    ArrayNode convertArray(IDANode idaNode) throws DAException;

    /**returns a LeafNode for a basic type Node**/
    LeafNode convertLeaf(IDANode idaNode) throws DAException;

    /**returns the value of LeafNodes. This can be an Object of different types.**/
    Object convertLeafValue(IDANode idaNode) throws DAException;
}
