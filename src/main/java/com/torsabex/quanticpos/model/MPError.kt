/*
 * Wraps an error message with optional code, type, response and status details. Either
 * constructor's message seeds both errorMessage and displayMessage, and the two-argument form also
 * sets isTimeOutError.
 */
package com.torsabex.quanticpos.model

class MPError(message: String) {
    var errorMessage: String=""
    var displayMessage: String=""
    /**
     * Renamed on the JVM so it does not clash with the getter Kotlin generates for displayMessage.
     */
    @JvmName("displayMessageValue")
    fun getDisplayMessage(): String = displayMessage
    var errorCode: String=""
    var errorType:String=""
    var errorResponse:Any ?= null
    var isTimeOutError = false
    var isTimeOutResponse = false
    var apiMResponse: String? = null
    var status: Int = 0
    var referenceNumber: String? = null

    init{
        errorMessage = message
        displayMessage = message
    }

    constructor(message: String, isTimeoutError: Boolean) : this(message) {
        isTimeOutError = isTimeoutError
    }

    companion object {
        /** The message itself, or the generic "something went wrong" text when it is blank. */
        fun getGenericErrorMessage(message: String): String =
            message.ifBlank { com.torsabex.quanticpos.helpers.localizedString(com.torsabex.quanticpos.R.string.something_went_wrong) }
    }
}
