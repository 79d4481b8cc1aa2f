/*
 * Checked FileNotFoundException subtype, so callers can also catch it as an IOException.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

import java.io.FileNotFoundException;

public class DriverNotFoundException extends FileNotFoundException {
    public DriverNotFoundException() {}
    public DriverNotFoundException(String s) {
        super(s);
    }
}
