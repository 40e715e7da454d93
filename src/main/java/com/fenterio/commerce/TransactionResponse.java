/*
 * Holds the fields of a transaction response, filled one element at a time by name through
 * setValueForProperty, which looks the name up by reflection on the runtime class and then its
 * superclasses. List fields collect repeated elements instead of being overwritten.
 * checkForErrorCode turns errorCode and errorMessage into an error object, or null when no code is
 * present.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.lang.reflect.Field;
import java.util.ArrayList;

class TransactionResponse {
	/**
	 * The 'SSL' prefixed fields are emulating the ssl_ fields in the xml response values.
	 * They are filled by name through setValueForProperty.
	 */
	
	public String ssl_account_balance;
	public String ssl_account_data;
	public String ssl_add_token_response;
	public String ssl_address2;
	public String ssl_address3;
	public String ssl_amount;
	public String ssl_approval_code;
	public String ssl_avs_address;
	public String ssl_avs_response;
	public String ssl_avs_zip;
	public String ssl_balance_due;
	public String ssl_base_amount;
	public String ssl_card_number;
	public String ssl_card_scheme;
	public String ssl_card_short_description;
	public String ssl_card_type;
	public String ssl_cardholder_amount;
	public String ssl_cardholder_base_amount;
	public String ssl_cardholder_currency;
	public String ssl_cardholder_tip_amount;
	public String ssl_city;
	public String ssl_company;
	public String ssl_completion_Date;
	public String ssl_conversion_rate;
	public String ssl_country;
	public String ssl_cvv2_response;
	public String ssl_departure_Date;
	public String ssl_description;
	public String ssl_eci_ind;
	public String ssl_entry_mode;
	public String ssl_exp_date;
	public String ssl_first_name;
	public String ssl_invoice_number;
	public String ssl_issuer_response;
	public String ssl_last_name;
	public String ssl_refunded_amount;
	public String ssl_requested_amount;
	public String ssl_response_code;
	public String ssl_result;
	public String ssl_result_message;
	public String ssl_salestax;
	public String ssl_server;
	public String ssl_shift;
	public String ssl_ship_to_address1;
	public String ssl_ship_to_address2;
	public String ssl_ship_to_address3;
	public String ssl_ship_to_city;
	public String ssl_ship_to_company;
	public String ssl_ship_to_country;
	public String ssl_ship_to_first_name;
	public String ssl_ship_to_last_name;
	public String ssl_ship_to_state;
	public String ssl_ship_to_zip;
	public String ssl_signature_image;
	public String ssl_signature_type;
	public String ssl_state;
	public String ssl_tip_amount;
	public String ssl_token;
	public String ssl_token_response;
	public String ssl_trans_status;
	
	public String ssl_transaction_language;
	public String ssl_transaction_type;
	
	public String ssl_txn_id;
	public String ssl_txn_time;
	public String ssl_update_emv_keys;
	public String ssl_user_id;
	
	/**
	 * Created here because setValueForProperty appends to the existing list; a null list would
	 * throw inside its try, and the value would be dropped.
	 */
	public ArrayList<String> ssl_promo_code = new ArrayList<>();
	public ArrayList<String> ssl_promo_code_name = new ArrayList<>();

	public String errorCode;
	public String errorName;
	public String errorMessage;

	/**
	 * Names must match a field exactly, including case: "ssl_amount" sets ssl_amount, while an
	 * unknown name is searched up to Object and then ignored. A field that cannot be set is
	 * skipped and the search continues upward. Any ArrayList field is treated as a list of
	 * strings.
	 */
	public void setValueForProperty(String fieldName, String text) {
		// Find the field on this class or a superclass; list fields get the value appended.
		Class<?> classType = this.getClass();
		Field field;
		do {
			try {
				field = classType.getDeclaredField(fieldName);
				if (field.getType().equals(ArrayList.class)) {
					@SuppressWarnings("unchecked")
					ArrayList<String> promoCodes = (ArrayList<String>) field.get(this);
					promoCodes.add(text);
				} else {
					field.set(this, text);
				}
				return;
			} catch (Exception e) {
			}
			classType = classType.getSuperclass();
		} while (classType != null);

	}

    /**
     * Checks for an error code.
     * @return The error if an error code is present; otherwise, null.
     */
	protected ECCError checkForErrorCode() {
        // A null, empty or all-space code counts as no error.
        if( errorCode != null ) {
            String trimmedErrorCode = errorCode.trim();
            if (trimmedErrorCode.length() > 0) {
            	try {
            		int errorCodeValue = Integer.parseInt(trimmedErrorCode);
            		// Zero is not read as success. For example, " 0 " parses to 0 and gives an
            		// Unknown error carrying the message, while "4025" is mapped through
            		// ResponseMapper.
            		if( errorCodeValue != 0 ) {
            			return ResponseMapper.buildError(errorCodeValue, errorMessage);
            		} else {
                        // This is really just saying we have an unknown error, but at least we don't think it is successful;
            			return new ECLConvergeError(ECLConvergeError.Codes.Unknown, errorMessage); 
                    }
            	} catch( NumberFormatException ex ) {
            		// A non-numeric code such as "E1" is reported as a bad response, and
            		// errorMessage is not passed on.
            		return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad);
            	}
            }
        }
        return null;        
	}
}
