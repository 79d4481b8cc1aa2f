/*
 * Empty interface declaring no methods, usable only as a type marker.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node;

public interface INodeType {
}
