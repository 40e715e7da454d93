/*
 * Validation error with a fixed message for invalid account credentials.
 */
package com.fenterio.commerce;

class AccountCredentialsException extends ValidationError {

    AccountCredentialsException(){
        super( "Account credentials are invalid");
    }
}
