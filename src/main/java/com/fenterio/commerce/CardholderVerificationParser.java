/*
 * Maps a cardholder verification method value to an ECLCardholderVerificationMethod by looking up
 * its first two characters in fixed code lists. Anything not found maps to UNKNOWN.
 */
package com.fenterio.commerce;

import java.util.Arrays;

class CardholderVerificationParser {

    // CVM codes, matched against the first two characters of the value
    private static final String[] failedCvmCodes     = { "00", "40" };
    private static final String[] pinCvmCodes        = { "01", "41", "02", "42", "04", "44" };
    private static final String[] pinAndSignatureCvmCodes = { "03", "43", "05", "45" };
    private static final String[] signatureCvmCodes  = { "1E", "5E" };
    private static final String[] noCvmRequiredCodes = { "1F", "5F" };

    /**
     * The lists are checked in the order failed, PIN, PIN and signature, signature, no CVM
     * required. For example, "4203" gives PIN, "5E00" gives SIGNATURE and "1F" gives
     * NO_CVM_REQUIRED. Matching is case-sensitive, so "1e" falls through to UNKNOWN.
     */
    public static ECLCardholderVerificationMethod getVerificationMethod(String value){

        ECLCardholderVerificationMethod method;

        // Null and empty values are UNKNOWN without any lookup.
        if(value == null || value.isEmpty()){
            method = ECLCardholderVerificationMethod.UNKNOWN;
        } else if(Arrays.asList(failedCvmCodes).contains(value.substring(0,2))){
            method = ECLCardholderVerificationMethod.FAILED;
        } else if (Arrays.asList(pinCvmCodes).contains(value.substring(0,2))){
            method = ECLCardholderVerificationMethod.PIN;
        } else if (Arrays.asList(pinAndSignatureCvmCodes).contains(value.substring(0,2))){
            method = ECLCardholderVerificationMethod.PIN_AND_SIGNATURE;
        } else if (Arrays.asList(signatureCvmCodes).contains(value.substring(0,2))){
            method = ECLCardholderVerificationMethod.SIGNATURE;
        } else if (Arrays.asList(noCvmRequiredCodes).contains(value.substring(0,2))){
            method = ECLCardholderVerificationMethod.NO_CVM_REQUIRED;
        } else {
            method = ECLCardholderVerificationMethod.UNKNOWN;
        }

        return method;
    }
}
