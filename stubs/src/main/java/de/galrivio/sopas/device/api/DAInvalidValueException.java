// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** A value does not fit its type (out of range, too long, not one of the choices). */
public class DAInvalidValueException extends DAException {

    private static final long serialVersionUID = 1L;

    public DAInvalidValueException(String message) {
        super(message);
    }
}
