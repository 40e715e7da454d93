package com.torsabex.quanticpos.helpers

/** A void-auth answer reads as a void's: "000000" succeeds, else its message or "Failed". */
fun handleAuthResult(resultMap: HashMap<String, Any?>, completion: (Boolean, String, HashMap<String, Any?>) -> Unit) =
    handleVoidResult(resultMap, completion)
