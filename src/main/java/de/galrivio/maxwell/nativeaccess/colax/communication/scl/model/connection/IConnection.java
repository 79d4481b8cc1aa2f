package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.connection;

/***Basisinterface für eine Connection.**/
public interface IConnection {
}
