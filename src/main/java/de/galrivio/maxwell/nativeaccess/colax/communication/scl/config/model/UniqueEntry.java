/*
 * Gives an entry the UUID that ConfigUtils uses for matching.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model;

import java.util.UUID;

public interface UniqueEntry {

    UUID getUuid();
}
