// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** A variable of a device. */
public interface IDAVariable {

    String getName();

    /** Reads the current value from the device. */
    IDANode read() throws DAException;

    /** Writes a value (a node of this variable's type) to the device. */
    void write(IDANode value) throws DAException;

    /** A fresh node of the variable's type holding the type's defaults. */
    IDANode createValue();

    /** False for a read-only variable or when the write level is above the connection's user level. */
    boolean isWritable();

    /** The level needed to write (the read level for a read-only variable). */
    DAUserLevel getUserLevel();

    /** The level needed to read. */
    DAUserLevel getVisibilityUserLevel();

    boolean isAvailable();

    boolean isEventProvided();

    boolean isConsistent();

    boolean isModified();

    boolean isReplayActive();

    boolean isSynchron();

    /** EVENT subscribes at the device (event-provided variables only); a cyclic instance polls. */
    void addRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException;

    void addVariableListener(DAVariableListener listener);

    void removeVariableListener(DAVariableListener listener);
}
