/*
 * Sets a fixed availability, NEVER or OPTIONAL, for each inherited criterion field, sets y to 0
 * and z to 31, and reports no available transaction types.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class TransactionSearchCriteria extends TransactionSearchCriteriaBase {
	public TransactionSearchCriteria() {
		n = ECLCriteriaAvailability.NEVER;
		o = ECLCriteriaAvailability.NEVER;
		q = ECLCriteriaAvailability.NEVER;
		r = ECLCriteriaAvailability.OPTIONAL;
		w = ECLCriteriaAvailability.NEVER;
		t = ECLCriteriaAvailability.OPTIONAL;
		u = ECLCriteriaAvailability.NEVER;
		v = ECLCriteriaAvailability.OPTIONAL;
		s = ECLCriteriaAvailability.OPTIONAL;
		p = ECLCriteriaAvailability.NEVER;
                y = 0; 
                z = 31;
	}
	
	@Override
	public List<ECLTransactionType> getTransactionTypesAvailable() {
		// A new empty list on each call, so a caller that adds to it changes no shared state.
		List<ECLTransactionType> availableTypes = new ArrayList<ECLTransactionType>();

		return availableTypes;
	}
}
