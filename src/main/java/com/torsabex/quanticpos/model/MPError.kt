package com.torsabex.quanticpos.model

class MPError(message: String) {
    var errorMessage: String=""
    var displayMessage: String=""
    var errorCode: String=""
    var errorType:String=""
    var errorResponse:Any ?= null

    /**
     * Both messages start equal; displayMessage can be reassigned separately.
     */
    init{
        errorMessage = message
        displayMessage = message
    }
}
