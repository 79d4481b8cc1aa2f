/*
 * Checked exception carrying either a message or a wrapped cause; callers must catch or declare
 * it.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

public class ConvertException extends Exception {
    public ConvertException(String s) {
        super(s);
    }

    public ConvertException(Throwable cause) {
        super(cause);
    }
}
