/*
 * Declares the operations of an SCL service, each addressed by connection UUID and, where a device
 * is involved, device UUID. It lists connections and devices, reads and writes variables and their
 * children or metadata, reads and sets the user level, and invokes methods. Every method that
 * reaches a device variable, user level or method declares MethodExecutionException. The four
 * connection and device lookups declare no checked exception.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.SclConnection;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection.device.SclDevice;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.AccessMode;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.UserlevelEnum;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.Variable;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.node.typesystem.AttributeNode;

import java.util.List;
import java.util.UUID;

public interface ISclService {
    List<SclConnection> getConnections();

    SclConnection getConnection(UUID connectionId);

    List<SclDevice> getDevices(UUID connectionId);

    SclDevice getDevice(UUID connectionId, UUID deviceId);

    Variable getVariable(UUID connectionId, UUID deviceId, String name) throws MethodExecutionException;

    /**
     * The new value and the user level both arrive as strings.
     */
    void setVariable(UUID connectionId, UUID deviceId, String variableName, String userlevel, String value)
            throws MethodExecutionException;

    Object getVariableChild(UUID connectionId, UUID deviceId, String variableName, String childName)
            throws MethodExecutionException;

    AttributeNode getVariableMeta(UUID connectionId, UUID deviceId, String variableName, String childName)
            throws MethodExecutionException;

    UserlevelEnum getUserlevel(UUID connectionId, UUID deviceId) throws MethodExecutionException;

    void setUserlevel(UUID connectionId, UUID deviceId, AccessMode accessMode) throws MethodExecutionException;

    /**
     * The argument value is passed as a string, and the result is returned as a plain Object.
     */
    Object invokeMethod(UUID connectionId, UUID deviceId, String methodName, String value)
            throws MethodExecutionException;
}
