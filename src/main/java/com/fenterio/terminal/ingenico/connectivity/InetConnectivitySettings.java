/*
 * Describes a TCP/IP connection to the card reader at one host and port, with optional encryption.
 * The constructor turns the recognised connection parameters into RBA SDK attributes, and
 * connectWith passes them with the address to RbaOperation.connectViaIp. Each address gets one
 * attempt per round: retrieveConnectionInformation clears the exhausted flag,
 * refreshConnectionInformation sets it, and connectionExhausted reads it.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.ingenico.rba_sdk.ATTRIBUTE_ID;
import com.ingenico.rba_sdk.Comm_Settings;
import com.ingenico.rba_sdk.ERROR_ID;

import deckard.hardware.Connections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class InetConnectivitySettings extends ConnectivitySettings {

	/**
	 * Connect timeout passed to RbaOperation.setTimeouts. The long and short reconnect delays are
	 * both 55.
	 */
	private static final int CONNECT_TIMEOUT = 30;
	private static final int SHORT_UPDATE_DELAY = 55;
	private static final int LONG_UPDATE_DELAY = SHORT_UPDATE_DELAY;
	private static final int WAIT_DISCONNECT_TIMEOUT = 15;

	/**
	 * Atomic, so a read from any thread sees the latest set or clear.
	 */
	private final AtomicBoolean exhausted = new AtomicBoolean(false);

	private final ECLInetAddress address;
	/**
	 * Stays null when no parameter maps to an attribute, and connectViaIp then receives null.
	 */
	private List<RBASdkAttribute> attributes;
	
	public InetConnectivitySettings(ECLInetAddress address, Map<ECLConnectionParameter, String> parameters) {
		super(false, RbaConnectionMethod.INET);

		this.address = address;

		// Null or empty parameters leave attributes null.
		if (parameters != null && !parameters.isEmpty()) {
			// only parameters that map to an RBA SDK attribute are passed on
			for (Map.Entry<ECLConnectionParameter, String> attribute : parameters.entrySet()) {
				ATTRIBUTE_ID rbaValue = toAttributeId(attribute.getKey());
				if (rbaValue != null) {
					if (attributes == null) {
						attributes = new ArrayList<RBASdkAttribute>();
					}
					attributes.add(new RBASdkAttribute(rbaValue, attribute.getValue()));
				}
			}
		}
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, Logger logger) {
        return buildCommSettings();
	}

	@Override
	public boolean connectionExhausted() {
		return exhausted.get();
	}

    @Override
    public ECLConnectionMethod getECLConnectionMethod() {
        return ECLConnectionMethod.INET;
    }

	public ECLInetAddress getInetAddress() {
		return address;
	}

	/**
	 * Maps the three SSL parameters one to one. Any other key returns null, and the constructor
	 * drops that entry.
	 */
	private static ATTRIBUTE_ID toAttributeId(ECLConnectionParameter key) {
		switch (key) {
		case SSL_CLIENT_CERTIFICATE_FILE:
			return ATTRIBUTE_ID.SSL_LOCAL_CERTIFICATE_FILE;
		case SSL_CLIENT_CERTIFICATE_KEY_FILE:
			return ATTRIBUTE_ID.SSL_PRIVATE_KEY_FILE;
		case SSL_SECURE_PROTOCOL:
			return ATTRIBUTE_ID.SSL_SECURE_PROTOCOL;
		default:
			return null;
		}
	}

    private Comm_Settings buildCommSettings() {
        Comm_Settings settings = new Comm_Settings();
        // Any encryption scheme other than NONE selects interface id 5, and NONE selects 0. The
        // port is sent as text, so port 9999 becomes "9999".
        settings.Interface_id = address.encryptionScheme != ECLEncryptionScheme.NONE ? 5 : 0;
        settings.IP_Address = address.host;
        settings.Port_Num = Integer.toString(address.port);
        return settings;
    }

	@Override
	public int getReconnectDelayForLongUpdate() {
		return LONG_UPDATE_DELAY;
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		return SHORT_UPDATE_DELAY;
	}

	@Override
	public void setConnectionTimeout() {
        // Sets the connect timeout of 30 together with two further values of 5 each.
        RbaOperation.setTimeouts(CONNECT_TIMEOUT, 5, 5);
	}

	@Override
	public void refreshConnectionInformation() {
		// Marks this address as tried, so connectionExhausted reports true until the next
		// retrieval.
		exhausted.set(true);
	}

	@Override
	public boolean isSameAsConfiguration() {
		ECLConnectionConfiguration configuration = ECLConnectionConfiguration.getInstance();
        // Matches only when the stored method is INET and its address equals this one. A null
        // stored address never matches.
        if (configuration.getMethod() == ECLConnectionMethod.INET) {
            ECLInetAddress inetAddress = configuration.getInetAddress();
            return inetAddress != null && inetAddress.equals(address);
        } else {
        	return false;
        }
	}

	@Override
	public void retrieveConnectionInformation(Connections deckardConnections) {
		// Re-arms the single attempt for a new round; the connections argument is not needed for
		// an IP address.
		exhausted.set(false);
	}

	@Override
    public boolean isIPBased() {
        return true;
    }

	@Override
	public int getWaitDisconnectSignalTimeout() {
		return WAIT_DISCONNECT_TIMEOUT;
	}

	@Override
	protected ERROR_ID connectWith(Comm_Settings settings) {
        // Only the TLS_12 scheme asks for an encrypted connect. Any other scheme, NONE included,
        // connects without it, using the host, the port and any mapped attributes.
        return RbaOperation.connectViaIp(address.encryptionScheme == ECLEncryptionScheme.TLS_12, address.host, address.port, attributes);
	}
	
}
