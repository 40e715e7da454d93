/*
 * Holds shared string constants for result states, map keys and response codes, plus the
 * HSM_ERRORS code set. Every member except HSM_ERRORS is a compile-time constant.
 */
package com.mirefen.pos.printer.utils

internal object Constants {

    /** Internal SDK name used for logging */
    const val SDK_NAME = "MirefenPrinterSDK"

    // -------------------------------
    // Result / State
    // -------------------------------
    const val SUCCESS = "SUCCESS"
    const val ERROR_MSG = "ERROR_MSG"

    // -------------------------------
    // Keys
    // -------------------------------
    const val STATE = "STATE"
    /**
     * Casing differs between these keys: STATE is upper case, while STATUS and STATUS_MESSAGE are
     * lower and camel case.
     */
    const val STATUS = "status"
    const val STATUS_MESSAGE = "statusMsg"

    // -------------------------------
    // Error / Response Keys
    // -------------------------------
    const val KEY_ERROR_CODE = "error_code"
    const val KEY_ERROR_NO = "error_no"
    const val KEY_DESC = "desc"
    const val KEY_RESPONSE_CODE = "responseCode"
    /**
     * The value is "mesg", which is not the same text as the constant name.
     */
    const val KEY_MSG = "mesg"

    const val KEY_HOST_AUTH_RESP_TXT = "hostAuthRespTxt"
    const val KEY_IS_PARTIAL_APPROVED = "isPartialApproved"

    // -------------------------------
    // Response Codes
    // -------------------------------
    const val SUCCESS_CODE = "00"
    /**
     * SUCCESS_NO ("S00") and SUCCESS_CODE ("00") are different strings, so one cannot stand in for
     * the other.
     */
    const val SUCCESS_NO = "S00"

    // -------------------------------
    // HSM Errors
    // -------------------------------
    val HSM_ERRORS = setOf(
        "VH",
        "VT",
        "VI",
    )
}
