// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Checked exception of the device access API: a refused or failed device operation. */
public class DAException extends Exception {

    private static final long serialVersionUID = 1L;

    public DAException() {
    }

    public DAException(String message) {
        super(message);
    }

    public DAException(Throwable cause) {
        super(cause);
    }

    public DAException(String message, Throwable cause) {
        super(message, cause);
    }
}
