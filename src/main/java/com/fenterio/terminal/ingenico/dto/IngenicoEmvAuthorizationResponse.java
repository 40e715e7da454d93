/*
 * Collects an EMV authorization outcome: a fixed authorization result, EMV tag values keyed by
 * upper-cased tag name, and a set of processing flags.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IngenicoEmvAuthorizationResponse {
	private final ECLTransactionAuthorizationResult transactionAuthorizationResult;
	private final Map<String, String> emvTagValues = new HashMap<>();
	private final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags = EnumSet.noneOf( ECLTransactionProcessingResponseFlag.class );

	public IngenicoEmvAuthorizationResponse( final ECLTransactionAuthorizationResult transactionAuthorizationResult ) {
		this.transactionAuthorizationResult = transactionAuthorizationResult;
	}

	public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
		return transactionAuthorizationResult;
	}

	/**
	 * Tags are upper-cased on store and on lookup, so "5a" and "5A" are one key. A null or empty
	 * value removes the tag instead of storing it, so getEmvTagValue never returns an empty
	 * string.
	 */
	public void putEmvTagValue( final String emvTag, final String emvValue ) {
		if ( emvValue != null && !emvValue.isEmpty() ) {
			emvTagValues.put( emvTag.toUpperCase(), emvValue );
		} else {
			emvTagValues.remove( emvTag != null ? emvTag.toUpperCase() : null );
		}
	}

	/**
	 * Returns the map's live key set, in which every key is upper-case.
	 */
	public Set<String> getEmvTags() {
		return emvTagValues.keySet();
	}

	public String getEmvTagValue( final String emvTag ) {
		return emvTagValues.get( emvTag.toUpperCase() );
	}

	public boolean hasEmvTag( final String emvTag ) {
		return emvTagValues.containsKey( emvTag.toUpperCase() );
	}

	/**
	 * Null is skipped, and adding a flag already present leaves the set unchanged.
	 */
	public void addAuthorizationResponseFlag( final ECLTransactionProcessingResponseFlag authorizationResponseFlag ) {
		if ( authorizationResponseFlag != null ) {
			authorizationResponseFlags.add( authorizationResponseFlag );
		}
	}

	public void addAuthorizationResponseFlag( final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags ) {
		if ( authorizationResponseFlags != null ) {
			this.authorizationResponseFlags.addAll( authorizationResponseFlags );
		}
	}

	/**
	 * Returns a copy, so callers cannot change the stored flags. EnumSet.copyOf taking an EnumSet
	 * also works when the set is empty.
	 */
	public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags() {
		return EnumSet.copyOf( authorizationResponseFlags );
	}
}
