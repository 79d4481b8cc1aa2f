/*
 * Checked ExecutionException subtype that adds only a distinct type and an optional message.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

import java.util.concurrent.ExecutionException;

public class UnauthorizedException extends ExecutionException {
    public UnauthorizedException() {
    }

    public UnauthorizedException(String s) {
        super(s);
    }
}
