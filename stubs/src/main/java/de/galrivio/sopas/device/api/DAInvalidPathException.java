// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** A child path names no child of the node. */
public class DAInvalidPathException extends DAException {

    private static final long serialVersionUID = 1L;

    public DAInvalidPathException(String message) {
        super(message);
    }
}
