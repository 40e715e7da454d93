/*
 * Holds the EMV terminal capabilities for one AID as three sets of capability types and turns each
 * set into a single byte. Setters merge into the existing sets rather than replacing them. Each
 * AsByte method sums getBitValue over its set and keeps the low eight bits.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;

import java.util.Set;
import java.util.TreeSet;

public class IngenicoEmvTerminalCapabilities {
	private String aid = null;
	private final Set<EmvTerminalCardInputCapabilityType> cardInputCapabilities = new TreeSet<>();
	private final Set<EmvTerminalCvmCapabilityType> cvmCapabilities = new TreeSet<>();
	private final Set<EmvTerminalSecurityCapabilityType> securityCapabilities = new TreeSet<>();

	public IngenicoEmvTerminalCapabilities() {
	}

	public String getAid() {
		return aid;
	}

	/**
	 * The AID is stored upper-cased, whatever case the caller used.
	 */
	public void setAid( final String aid ) {
		this.aid = aid.toUpperCase();
	}

	public Set<EmvTerminalCardInputCapabilityType> getCardInputCapabilities() {
		return this.cardInputCapabilities;
	}

	/**
	 * Summing acts as a bitwise OR as long as each type has its own bit, and the TreeSet keeps any
	 * type from being counted twice. Example: bit values 0x40 and 0x20 give 0x60. A total of 0xE0
	 * (224) comes back as the byte -32, since byteValue keeps only the low eight bits. An empty
	 * set gives 0.
	 */
	public byte getCardInputCapabilitiesAsByte() {
		Integer cardInputCapabilitiesValue = 0;

		if ( !cardInputCapabilities.isEmpty() ) {
			for ( final EmvTerminalCardInputCapabilityType t : cardInputCapabilities ) {
				cardInputCapabilitiesValue += t.getBitValue();
			}
		}

		return cardInputCapabilitiesValue.byteValue();
	}

	/**
	 * Adds to what is already held, and this class never removes entries, so calling it twice
	 * unions the two sets.
	 */
	public void setCardInputCapabilities( final Set<EmvTerminalCardInputCapabilityType> cardInputCapabilities ) {
		this.cardInputCapabilities.addAll( cardInputCapabilities );
	}

	public Set<EmvTerminalCvmCapabilityType> getCvmCapabilities() {
		return cvmCapabilities;
	}

	public byte getCvmCapabilitiesAsByte() {
		Integer cvmCapabilitiesValue = 0;

		if ( !cvmCapabilities.isEmpty() ) {
			for ( final EmvTerminalCvmCapabilityType t : cvmCapabilities ) {
				cvmCapabilitiesValue += t.getBitValue();
			}
		}

		return cvmCapabilitiesValue.byteValue();
	}

	public void setCvmCapabilities( final Set<EmvTerminalCvmCapabilityType> cvmCapabilities ) {
		this.cvmCapabilities.addAll( cvmCapabilities );
	}

	public Set<EmvTerminalSecurityCapabilityType> getSecurityCapabilities() {
		return securityCapabilities;
	}

	public byte getSecurityCapabilitiesAsByte() {
		Integer securityCapabilitiesValue = 0;

		if ( !securityCapabilities.isEmpty() ) {
			for ( final EmvTerminalSecurityCapabilityType t : securityCapabilities ) {
				securityCapabilitiesValue += t.getBitValue();
			}
		}

		return securityCapabilitiesValue.byteValue();
	}

	public void setSecurityCapabilities( final Set<EmvTerminalSecurityCapabilityType> securityCapabilities ) {
		this.securityCapabilities.addAll( securityCapabilities );
	}
}
