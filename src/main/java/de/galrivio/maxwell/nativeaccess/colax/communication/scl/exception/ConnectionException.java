/*
 * Checked exception built from either a message or a wrapped cause, which callers must catch or
 * declare.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

public class ConnectionException extends Exception {
    public ConnectionException(String s) {
        super(s);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
