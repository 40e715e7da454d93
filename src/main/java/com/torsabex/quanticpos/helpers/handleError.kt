/*
 * Hides the loader, then reports a failed use-case result to completion.
 */
package com.torsabex.quanticpos.helpers

fun handleError(
    completion: (Boolean, String, HashMap<String, Any?>) -> Unit,
    result: UseCaseResult<Any>
) {
    QMessage.hideLoader()
    // Callers must pass an Error result; any other subtype makes this cast throw.
    val errorMessage = (result as UseCaseResult.Error).exception.message ?: "Failed"
    completion(false, errorMessage, MPUtility.convertToHashMap(result.exception))
}
