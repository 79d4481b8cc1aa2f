// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** An operation does not fit the kind of the node or item (e.g. a number read from a struct). */
public class DAInvalidTypeException extends DAException {

    private static final long serialVersionUID = 1L;

    public DAInvalidTypeException() {
    }

    public DAInvalidTypeException(String message) {
        super(message);
    }

    public DAInvalidTypeException(Throwable cause) {
        super(cause);
    }

    public DAInvalidTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
