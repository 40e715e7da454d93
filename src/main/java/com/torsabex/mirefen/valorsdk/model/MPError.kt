/*
 * Holds an error whose message fields both start as the constructor message and can be reassigned
 * separately.
 */
package com.torsabex.mirefen.valorsdk.model

class MPError(
    message: String
) {
    var errorCode: String = ""
    var errorMessage: String = message
    var displayMessage: String = message
}
