/*
 * Checked FileNotFoundException subtype, catchable as an IOException, that adds only a distinct
 * type and message.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

import java.io.FileNotFoundException;

public class UnsupportedDriverException extends FileNotFoundException {
    public UnsupportedDriverException() { }
    public UnsupportedDriverException(String s) {
        super(s);
    }
}
