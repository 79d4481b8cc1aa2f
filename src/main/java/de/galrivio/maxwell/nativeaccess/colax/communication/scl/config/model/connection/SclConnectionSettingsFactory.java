/*
 * Turns the combined SclPseudoColaTCPSettings into a library Settings object for CoLa or CoLa 2,
 * choosing the builder from the connection type. Each builder resolves the address with
 * InetAddress.getByName, which may do a DNS lookup and throws UnknownHostException when resolution
 * fails.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.config.model.connection;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.connection.ConnectionTypeEnum;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SclConnectionSettingsFactory {

	/**
	 * Throwing here stops instantiation even through reflection.
	 */
	private SclConnectionSettingsFactory() {
		throw new IllegalStateException("Utility class");
	}

	public static Settings createConnectionSettings(SclPseudoColaTCPSettings allInOneSettings, ConnectionTypeEnum type)
			throws UnknownHostException {
		// A null type makes the enum switch throw NullPointerException. Any constant other than
		// the two handled here reaches default and throws IllegalStateException.
		switch (type) {
		case COLA_TCP_SETTINGS:
			return buildCola(allInOneSettings);
		case COLA2_TCP_SETTINGS:
			return buildCola2(allInOneSettings);
		default:
			throw new IllegalStateException("Unexpected value: " + type);
		}
	}

	private static Cola2TCPSettings buildCola2(SclPseudoColaTCPSettings allInOneSettings)
			throws UnknownHostException {
		// CoLa 2 reads clientId, sslEnabled and timeout and ignores colaDialect and duplexMode.
		return new Cola2TCPSettings.Builder(InetAddress.getByName(allInOneSettings.getIpAddress()),
				allInOneSettings.getPort()).connectTimeout(allInOneSettings.getConnectTimeout())
						.colaAddressingMode(allInOneSettings.getColaAddressingMode())
						.byteOrder(allInOneSettings.getByteOrder()).clientID(allInOneSettings.getClientId())
						.sslEnabled(allInOneSettings.isSslEnabled()).timeout(allInOneSettings.getTimeout()).build();
	}

	private static ColaTCPSettings buildCola(SclPseudoColaTCPSettings allInOneSettings) throws UnknownHostException {
		// CoLa reads colaDialect and duplexMode and ignores clientId, sslEnabled and timeout.
		return new ColaTCPSettings.Builder(InetAddress.getByName(allInOneSettings.getIpAddress()),
				allInOneSettings.getPort(), allInOneSettings.getColaDialect())
						.connectTimeout(allInOneSettings.getConnectTimeout())
						.colaAddressingMode(allInOneSettings.getColaAddressingMode())
						.byteOrder(allInOneSettings.getByteOrder()).duplexMode(allInOneSettings.getDuplexMode()).build();
	}
}
