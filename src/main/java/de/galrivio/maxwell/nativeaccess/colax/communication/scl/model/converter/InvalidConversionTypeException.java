/*
 * Exception type for failed conversions; as a DAInvalidTypeException subtype it is caught by
 * handlers of that type, and its message and cause constructors hand their arguments to the
 * superclass.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter;

import de.galrivio.sopas.device.api.DAInvalidTypeException;

public class InvalidConversionTypeException extends DAInvalidTypeException {

    public InvalidConversionTypeException() {
    }

    public InvalidConversionTypeException(String message) {
        super(message);
    }

    public InvalidConversionTypeException(Throwable cause) {
        super(cause);
    }

    public InvalidConversionTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
