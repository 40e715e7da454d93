/*
 * Maps the transaction type text found in a response to an enum constant. Each constant stores its
 * wire text, which toString returns instead of the constant name; for example PREAUTHORIZATION
 * prints as AUTHONLY and DEBIT_SALE as PURCHASE.
 */
package com.fenterio.commerce;

enum ConvergeResponseTransactionType {
	ACTIVATION("ACTIVATION"), RELOAD("RELOAD"),INQUIRY("INQUIRY"), GIFT_CARD_REDEMPTION("REDEMPTION"), SALE("SALE"), SIGNATURE("SIGNATURE"), UPDATE_TIP("UPDATE_TIP"), 
	VOID("VOID"), RETURN("RETURN"), REFUND("REFUND"), PREAUTHORIZATION("AUTHONLY"), HISTORY("HISTORY"), ACCOUNT("ACCOUNT"), DEBIT_SALE("PURCHASE"),
	FORCE("FORCE");

	private final String value;
  
	private ConvergeResponseTransactionType (String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}

	public static ConvergeResponseTransactionType fromText(String text) throws IllegalArgumentException {
		if(text != null) {
			for (ConvergeResponseTransactionType type : ConvergeResponseTransactionType.values()) {
				if (text.equalsIgnoreCase(type.value)) {
					return type;
				}
			}
		}    
		// Reached for null text or for text that matches no constant; matching ignores case, so
		// "sale" finds SALE.
		throw new IllegalArgumentException("No ConvergeTransactionType constant with text " + text + " found");
	}
}
