/*
 * Checked exception that can only be built with a message, never with a cause.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

public class ModifyException extends Exception {
    public ModifyException(String s) {
        super(s);
    }
}
