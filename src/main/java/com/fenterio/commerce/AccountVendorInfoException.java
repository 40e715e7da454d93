/*
 * Validation error with a fixed message for invalid account vendor info fields.
 */
package com.fenterio.commerce;

class AccountVendorInfoException extends ValidationError {

    AccountVendorInfoException(){
        super( "Account vendor info fields are invalid");
    }
}
