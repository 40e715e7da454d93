/*
 * Holds the response-map keys and success values that PostResponseValidator reads to judge a host
 * reply; keys are looked up there exactly as written.
 */
package com.torsabex.mirefen.valorsdk.utils

object Constants {

    const val STATUS_MESSAGE = "statusMsg"
    const val ERROR_MSG = "ERROR_MSG"

    const val STATUS = "status"
    const val STATE = "STATE"
    const val SUCCESS = "SUCCESS"

    // Response Code Keys
    const val KEY_RESPONSE_CODE = "responseCode"
    /**
     * Each code in this set gets a fixed message in the validator instead of the host auth text.
     */
    val HSM_ERRORS = setOf("VH", "VT", "VI")
    const val SUCCESS_CODE = "00"
    const val SUCCESS_NO = "S00"

    const val KEY_MSG = "mesg"
    const val KEY_DESC = "desc"

    const val KEY_ERROR_NO = "error_no"
    const val KEY_ERROR_CODE = "error_code"

    //----Partial
    const val KEY_IS_PARTIAL_APPROVED = "isPartialApproved"

    //----Host Auth
    const val KEY_HOST_AUTH_RESP_TXT = "hostAuthRespTxt"
}
