package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.mirefen.valorsdk.model.MPError as ValorMPError

// Completion blocks of the payment helpers: a gateway's response (or null) and the error, if any.
typealias MPErrorCompletionBlock = (Any?, MPError?) -> Unit
typealias ErrorCompletion = (Any?, MPError?) -> Unit
typealias AnyClosure = (Any?, MPError?) -> Unit
typealias completionBlock = (Any?, MPError?) -> Unit

// A refund or void ends with its success, a message and the transaction it worked on.
typealias BooleanClosure = (Boolean, String, MPTransactionObject?) -> Unit

// Completions of the Valor SDK calls, whose errors are the SDK's.
typealias MPDejavooSaleCompletion = (Any?, ValorMPError?) -> Unit

// The Valor SDK's own completion: the response map and the SDK's error.
typealias AcceptanceDetailsCallback = (HashMap<String, Any?>?, ValorMPError?) -> Unit
