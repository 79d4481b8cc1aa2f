/*
 * Kinds of connection settings, as written under settings.type in config.yml.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.connection;

public enum ConnectionTypeEnum {
    COLA_TCP_SETTINGS,
    COLA2_TCP_SETTINGS
}
