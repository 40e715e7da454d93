/*
 * Maps numeric device error codes to constant-style name strings through one switch in
 * getErrorMessage. The method keeps no state and returns null for any code it does not list, so
 * callers that print or compare the result must handle null. Sixty-eight codes are listed: one
 * stands alone at -6147 and the rest fall between -98372 and -98304.
 */
package com.jalvonor.valorvp500sdk;

public final class ErrorMessages {

    /**
     * Example: getErrorMessage(-98335) returns "COMMUNICATION_ERROR", while getErrorMessage(98335)
     * returns null because the sign is part of the match. Zero, every positive value and anything
     * below -98372 also return null. Case order in the switch does not affect the result.
     */
    public static String getErrorMessage(int errorCode) {
        // Starts as null and stays null when no case matches, because the switch has no default
        // branch.
        String message = null;
        switch (errorCode) {
            // This code sits far from the rest of the table, so a range check on -98372..-98304
            // alone would miss it.
            case -6147:
                message = "COMMAND_NOT_SUPPORTED_IN_PROTOCOL_VERSION";
                break;
            case -98372:
                message = "MAX_CERT_SIZE_EXCEEDED";
                break;
            case -98371:
                message = "RD_LENGTH_INCORRECT";
                break;
            case -98370:
                message = "ERROR_SENDING_KEYS";
                break;
            case -98369:
                message = "PEDI_ERROR_CD_LENGTH";
                break;
            case -98368:
                message = "PEDI_ERROR_CONVERSION";
                break;
            case -98367:
                message = "PEDI_ERROR_CC_LENGTH";
                break;
            case -98366:
                message = "REMOTE_DEVICE_NOT_FOUND";
                break;
            // -98365 and -98363 map to the distinct strings DEVICE_LOCKED and DEVICE_IS_LOCKED, so
            // code matching on the text must test both to catch either code.
            case -98365:
                message = "DEVICE_LOCKED";
                break;
            case -98364:
                message = "ALLOW_MULITPLE_KEYLOAD";
                break;
            case -98363:
                message = "DEVICE_IS_LOCKED";
                break;
            case -98362:
                message = "ERROR_PROCESSING_SESSION_KEY";
                break;
            case -98361:
                message = "INTERNAL_ERROR";
                break;
            case -98360:
                message = "ERROR_CREATING_KEY_BLOCK_STRUCTURE";
                break;
            case -98359:
                message = "MISSING_DEVICE_ENCRYPTION_CERTIFICATE";
                break;
            // -98358 has no case between -98359 and -98357, so it returns null even though it lies
            // inside the run.
            case -98357:
                message = "ERROR_VALIDATING_DEVICE_NAME";
                break;
            case -98356:
                message = "USER_CERTIFICATE_TREE_IS_NOT_CHAIN";
                break;
            case -98355:
                message = "VERSION_NOT_SUPPORTED";
                break;
            case -98354:
                message = "ERROR_GENERATING_NONCE";
                break;
            case -98353:
                message = "HASHING_ALGORITHM_MISSING";
                break;
            case -98352:
                message = "DEVICE_GROUP_DOES_NOT_SUPPORT_ALGORITHM";
                break;
            case -98351:
                message = "CERTIFICATE_ALGORITHM_MISMATCH";
                break;
            case -98350:
                message = "UNABLE_TO_GENERATE_KEY";
                break;
            case -98349:
                message = "CERTIFICATE_EXPIRED";
                break;
            case -98348:
                message = "DEVICE_NOT_IDENTIFIED";
                break;
            case -98347:
                message = "INVALID_DEVICE";
                break;
            case -98346:
                message = "INCORRECT_KEY_TYPE";
                break;
            case -98345:
                message = "NO_NAMES_MATCH_SPECIFIED_NAME";
                break;
            case -98344:
                message = "NO_CERTIFICATES_IN_PKCS_DATA";
                break;
            case -98343:
                message = "INVALID_CERTIFICATE_REQUEST";
                break;
            case -98342:
                message = "INVALID_CERTIFICATE_DATA";
                break;
            case -98341:
                message = "INVALID_PRIVATE_KEY_DATA";
                break;
            case -98340:
                message = "INVALID_PUBLIC_KEY_DATA";
                break;
            case -98339:
                message = "FUNCTION_NOT_FOUND";
                break;
            case -98338:
                message = "INVALID_KEYBLOCK";
                break;
            case -98337:
                message = "INVALID_TOKEN";
                break;
            case -98336:
                message = "FUNCTION_NOT_SUPPORTED";
                break;
            case -98335:
                message = "COMMUNICATION_ERROR";
                break;
            case -98334:
                message = "INVALID_MESSAGE_LENGTH";
                break;
            case -98333:
                message = "INVALID_MESSAGE_FORMAT";
                break;
            case -98332:
                message = "HARDWARE_FAILURE";
                break;
            case -98331:
                message = "MAJOR_KEY_MISSING";
                break;
            case -98330:
                message = "TOKEN_MISSING";
                break;
            case -98329:
                message = "VALUE_OUT_OF_RANGE";
                break;
            case -98328:
                message = "INVALID_CHARACTER";
                break;
            case -98327:
                message = "FIELD_OUT_OF_RANGE";
                break;
            case -98326:
                message = "CERT_STATUS_NOT_READABLE";
                break;
            case -98325:
                message = "ENCRYPTION_KEY_LOST";
                break;
            case -98324:
                message = "DECRYPTION_FAILED";
                break;
            // -98323 likewise has no case between -98324 and -98322, so it returns null.
            case -98322:
                message = "ENCRYPTION_FAILED";
                break;
            case -98321:
                message = "INVALID_ASN1";
                break;
            case -98320:
                message = "PED_MORE_KEYS_AVAILABLE";
                break;
            case -98319:
                message = "INVALID_SIGNATURE";
                break;
            case -98318:
                message = "ERR_PED_KEY_DELIVERY";
                break;
            case -98317:
                message = "CERT_NOT_FOUND";
                break;
            case -98316:
                message = "INVALID_CERT";
                break;
            case -98315:
                message = "CERT_NOT_TRUSTED";
                break;
            case -98314:
                message = "CERT_ALREADY_LOADED";
                break;
            case -98313:
                message = "ERR_GT4_CALIBRATION";
                break;
            case -98312:
                message = "TAMPER_ERROR";
                break;
            case -98311:
                message = "ERR_DUPLICATE_KEY";
                break;
            case -98310:
                message = "TOO_FEW_COMPONENTS";
                break;
            case -98309:
                message = "SECURITY_NOT_ENABLED";
                break;
            case -98308:
                message = "DUKPT_KEY_EOL";
                break;
            case -98307:
                message = "INVALID_MAC";
                break;
            case -98306:
                message = "INVALID_ENCRYPTION_KEY_FORMAT";
                break;
            case -98305:
                message = "ENCRYPTION_KEY_NOT_FOUND";
                break;
            // -98304 is the highest code in the main run, so any value from -98303 up to -6148
            // returns null.
            case -98304:
                message = "INVALID_KEY_SLOT";
                break;
        }
        // Returns the matched name or null, and nothing is logged or thrown for an unknown code.
        return message;
    }

}
