/*
 * Fills inherited availability fields with fixed values in the constructor; nothing here reads or
 * changes them afterwards. Each field gets NEVER, SEARCH or TRANSACTION_IDENTIFIER_SEARCH, and
 * fields not assigned keep the value the superclass gives them. The assignments are independent,
 * so their order and grouping carry no meaning and any one can be changed alone.
 */
package com.fenterio.commerce;

/**
 *  Describes which transaction search result properties are available and in which search modes.
 */
class TransactionSearchPropertyAvailability extends ECLTransactionSearchResult {
	/**
	 * Runs after the superclass constructor, so these values replace whatever the superclass set
	 * for the same fields.
	 */
	public TransactionSearchPropertyAvailability() {		
		a = ECLPropertyAvailability.NEVER;
		b = ECLPropertyAvailability.SEARCH;
		c = ECLPropertyAvailability.NEVER;
		d = ECLPropertyAvailability.SEARCH;
		e = ECLPropertyAvailability.SEARCH;
		// i is the only field before aD set to TRANSACTION_IDENTIFIER_SEARCH; the rest of this
		// opening run is NEVER or SEARCH.
		i = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
		j = ECLPropertyAvailability.SEARCH;
		k = ECLPropertyAvailability.NEVER;
		q = ECLPropertyAvailability.SEARCH;
		aB = ECLPropertyAvailability.SEARCH;
		az = ECLPropertyAvailability.SEARCH;
		r = ECLPropertyAvailability.SEARCH;
		s = ECLPropertyAvailability.NEVER;
		u = ECLPropertyAvailability.SEARCH;
		w = ECLPropertyAvailability.SEARCH;
		z = ECLPropertyAvailability.NEVER;
                D = ECLPropertyAvailability.SEARCH; 
                E = ECLPropertyAvailability.NEVER;
                L = ECLPropertyAvailability.SEARCH;
                N = ECLPropertyAvailability.NEVER; 
                Q = ECLPropertyAvailability.SEARCH;
                R = ECLPropertyAvailability.SEARCH;
                S = ECLPropertyAvailability.SEARCH;
		V = ECLPropertyAvailability.SEARCH;
                
                W = ECLPropertyAvailability.NEVER;
                ab = ECLPropertyAvailability.SEARCH;
                ad = ECLPropertyAvailability.NEVER;
                af = ECLPropertyAvailability.SEARCH;
                ag = ECLPropertyAvailability.NEVER;
                ah = ECLPropertyAvailability.SEARCH;
                ak = ECLPropertyAvailability.SEARCH; 
                al = ECLPropertyAvailability.SEARCH; 
                // Four assignments share this line: an, ap, aq and as are all NEVER.
                an = ECLPropertyAvailability.NEVER;ap = ECLPropertyAvailability.NEVER;aq = ECLPropertyAvailability.NEVER;as = ECLPropertyAvailability.NEVER;
                at = ECLPropertyAvailability.SEARCH;
		av = ECLPropertyAvailability.SEARCH;
		aw = ECLPropertyAvailability.SEARCH;                           
                // Every field from aD through bz in this block, twenty in all, is
                // TRANSACTION_IDENTIFIER_SEARCH.
                aD = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                aF = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                aH = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                aJ = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                aL = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                aX = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                aZ = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bb = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bd = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bf = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bh = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bj = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bl = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bn = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bp = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                br = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bt = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bv = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bx = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH; 
                bz = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
                // The bB to bJ fields in this run are all SEARCH.
                bB = ECLPropertyAvailability.SEARCH; 
                bD = ECLPropertyAvailability.SEARCH; 
                bF = ECLPropertyAvailability.SEARCH; 
                bH = ECLPropertyAvailability.SEARCH;
                bJ = ECLPropertyAvailability.SEARCH; 
                // aP, aN, aR, aT and aV are set after the b fields, and each is SEARCH. Placing
                // them here has the same effect as placing them with the other a fields.
                aP = ECLPropertyAvailability.SEARCH;
                aN = ECLPropertyAvailability.SEARCH;
                aR = ECLPropertyAvailability.SEARCH;
                aT = ECLPropertyAvailability.SEARCH;
                aV = ECLPropertyAvailability.SEARCH;
	}
}
