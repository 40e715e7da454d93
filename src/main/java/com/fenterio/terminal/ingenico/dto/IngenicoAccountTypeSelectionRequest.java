/*
 * Collects the account types a terminal may offer for selection. Both add methods merge into one
 * TreeSet, so duplicates collapse and iteration follows the set's ordering.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAccountType;

import java.util.Set;
import java.util.TreeSet;

public class IngenicoAccountTypeSelectionRequest {
	private final Set<IngenicoAccountType> allowedAccountTypes = new TreeSet<>();

	public IngenicoAccountTypeSelectionRequest() {
	}

	public void addAllowedAccountType( final IngenicoAccountType allowedAccountType ) {
		this.allowedAccountTypes.add( allowedAccountType );
	}

	public void addAllowedAccountType( final Set<IngenicoAccountType> allowedAccountType ) {
		this.allowedAccountTypes.addAll( allowedAccountType );
	}

	/**
	 * Returns the live set, so changes made by the caller show up here.
	 */
	public Set<IngenicoAccountType> getAllowedAccountTypes() {
		return allowedAccountTypes;
	}
}
