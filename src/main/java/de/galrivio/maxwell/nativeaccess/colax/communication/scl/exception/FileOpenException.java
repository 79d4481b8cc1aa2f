/*
 * An IOException subtype with only the default constructor, so it carries no message or cause.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

import java.io.IOException;

public class FileOpenException extends IOException {
}
