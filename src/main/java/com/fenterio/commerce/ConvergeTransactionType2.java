package com.fenterio.commerce;

enum ConvergeTransactionType2 {
	/**
	 * toString gives the wire text, which differs from the constant name for GIFT_CARD_REDEMPTION,
	 * PREAUTHORIZATION and DEBIT_SALE.
	 */
	ACTIVATION("ACTIVATION"), RELOAD("RELOAD"),INQUIRY("INQUIRY"), GIFT_CARD_REDEMPTION("REDEMPTION"), SALE("SALE"), SIGNATURE("SIGNATURE"), UPDATE_TIP("UPDATE_TIP"), 
	VOID("VOID"), RETURN("RETURN"), REFUND("REFUND"), PREAUTHORIZATION("AUTHONLY"), HISTORY("HISTORY"), ACCOUNT("ACCOUNT"), DEBIT_SALE("PURCHASE"),
	FORCE("FORCE");

	private final String value;
  
	private ConvergeTransactionType2 (String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}

	public static ConvergeTransactionType2 fromText(String text) throws IllegalArgumentException {
		if(text != null) {
			for (ConvergeTransactionType2 type : ConvergeTransactionType2.values()) {
				// Matching is against the wire text, ignoring case. Null or unmatched text throws.
				if (text.equalsIgnoreCase(type.value)) {
					return type;
				}
			}
		}    
		throw new IllegalArgumentException("No ConvergeTransactionType constant with text " + text + " found");
	}
}
