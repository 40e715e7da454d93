package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.urlDecoded
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.MPError

class MPDejavooHelper {

    // Reads a Dejavoo response and decides whether the transaction is approved,
    // and which error to report when it is not.
    fun isDejavooTransactionApproved(
        response: Map<String, Any>,
        byPassVoidReversal: Boolean,
        forceFullApproval: Boolean
    ): Pair<Boolean, MPError?> {
        val defaultValue = Pair(false, MPError("Parsing Failed."))
        val discoveryDictCoreResponse = response["GeneralResponse"]
        return if (discoveryDictCoreResponse !is Map<*, *>) {
            val errorsArr = response["errors"]
            if (errorsArr is List<*> && errorsArr.isNotEmpty()) {
                val errorDict = (response["errors"] as List<Map<String, Any>>)[0]
                val error = errorDict["message"] as? String
                val field = errorDict["field"] as? String

                if (error?.contains(
                        "No Transaction Registered with This TransactionRefId",
                        ignoreCase = true
                    ) == true
                ) {
                    return Pair(false, MPError(error).apply { errorCode = "1001" })
                } else if (error?.contains(
                        "Transaction Failed",
                        ignoreCase = true
                    ) == true
                ) {
                    return Pair(false, MPError(error).apply { errorCode = "1001" })
                }
                return Pair(
                    false,
                    MPError(error ?: field ?: "").apply { errorCode = field ?: "" }
                )
            } else {
                val iposhpResponse = response["iposhpresponse"]
                if (iposhpResponse is Map<*, *>) {
                    val responseCode = iposhpResponse["responseCode"] as? String
                    if (responseCode == "200") {
                        Pair(true, null)
                    } else {
                        val innerResponse = iposhpResponse["Response"]
                        if (innerResponse is Map<*, *> &&
                            (innerResponse["RespCode"] as? String == "00" || innerResponse["RespCode"] as? String == "000")
                        ) {
                            Pair(true, null)
                        } else {
                            val innerResponseVoid = iposhpResponse["Response"]
                            if (innerResponseVoid is Map<*, *>
                                && (innerResponseVoid["RespCode"] as? String == "10" || innerResponseVoid["RespCode"] as? String == "002")
                            ) {
                                if ((MPCommonFunctions.reversePartialPayment == 1 || forceFullApproval) && !byPassVoidReversal) {
                                    Pair(
                                        false,
                                        MPError("Insufficient fund. Payment Declined.").apply { errorCode = "1110" }
                                    )
                                } else {
                                    Pair(true, null)
                                }
                            } else {
                                if (iposhpResponse["hostResponseCode"] as? String == "51") {
                                    val message = "Insufficient funds"
                                    return Pair(
                                        false,
                                        MPError(message).apply {
                                            errorCode = iposhpResponse["hostResponseCode"] as String
                                        }
                                    )
                                }
                                var responseMessage = iposhpResponse["responseMessage"] as? String
                                val errorMessage = iposhpResponse["errResponseMessage"] as? String
                                if (errorMessage != null) {
                                    if (responseMessage.isNullOrEmpty()) {
                                        responseMessage = errorMessage
                                    } else {
                                        responseMessage += "\n${errorMessage.trim()}"
                                    }
                                }
                                Pair(false, MPError(responseMessage ?: ""))
                            }
                        }
                    }
                } else {
                    defaultValue
                }
            }
        } else {
            val hostResponseCode = discoveryDictCoreResponse["HostResponseCode"] as? String
            val resultCode = discoveryDictCoreResponse["ResultCode"] as? String
            var statusCode = discoveryDictCoreResponse["StatusCode"] as? String
            var hostResponseMessage = discoveryDictCoreResponse["HostResponseMessage"] as? String
            var detailedMessage = discoveryDictCoreResponse["DetailedMessage"] as? String
            var respMSG = discoveryDictCoreResponse["RespMSG"] as? String

            when (resultCode) {
                "0" -> { // Success
                    // Check if partial payment is disabled and apply void reversal logic
                    if (statusCode == "0001" && (MPCommonFunctions.reversePartialPayment == 1 || forceFullApproval) && !byPassVoidReversal) {
                        val message = "Insufficient fund. Payment Declined."
                        return Pair(false, MPError(message).apply { errorCode = "1110" })
                    } else {
                        when {
                        // Check valid host response codes
                            listOf("00", "08", "10", "11", "85").contains(hostResponseCode) -> {
                                Pair(true, null)
                            }
                            listOf("000", "002", "003", "703", "708", "785").contains(hostResponseCode) -> {
                                Pair(true, null)
                            }
                            listOf("00", "10", "85","76").contains(hostResponseCode) -> {
                                Pair(true, null)
                            }
                            statusCode == "0000" && !detailedMessage.isNullOrEmpty() && detailedMessage.contains(
                                "Wait for response",
                                ignoreCase = true
                            ) -> {
                                Pair(false, MPError(detailedMessage).apply { errorCode = "waitresponse" })
                            }
                            statusCode == "0000" -> {
                                Pair(true, null)
                            }
                            else -> {
                                // Handle unknown host response codes
                                Pair(false, MPError(if(detailedMessage.isNullOrEmpty()) hostResponseMessage ?: "" else detailedMessage))
                            }
                        }
                    }
                }
                "1" -> {
                    if (hostResponseCode == "41" && (statusCode == "1012" || statusCode == "1000") && (detailedMessage?.toLower()
                            ?.contains("hold-call", ignoreCase = true) == true ||
                                hostResponseMessage?.toLower()
                                    ?.contains("hold-call", ignoreCase = true) == true)
                    ) {
                        // Decline due to hold-call
                        val errorMessage = detailedMessage ?: ""
                        return Pair(false, MPError(errorMessage).apply {
                            errorCode = if (MPConfigurationManager.getConfigurationIntValueForKey("markFraudAlertTransactionDeclined",0) == 1) "422" else statusCode
                        })
                    } else if (hostResponseMessage?.toLower()
                            ?.contains("hold-call") == true ||
                        hostResponseMessage?.toLower()?.contains("fraud") == true
                    ) {
                        // Decline due to hold-call or fraud
                        val errorMessage = hostResponseMessage ?: ""
                        return Pair(false, MPError(errorMessage).apply {
                            errorCode = if (MPConfigurationManager.getConfigurationIntValueForKey("markFraudAlertTransactionDeclined",0) == 1) "422" else statusCode ?: "0"
                        })
                    } else if (detailedMessage?.toLower()
                            ?.contains("hold-call") == true ||
                        detailedMessage?.toLower()?.contains("fraud") == true
                    ) {
                        // Decline due to hold-call or fraud
                        val errorMessage = detailedMessage ?: ""
                        return Pair(false, MPError(errorMessage).apply {
                            errorCode = if (MPConfigurationManager.getConfigurationIntValueForKey("markFraudAlertTransactionDeclined",0) == 1) "422" else statusCode ?: "0"
                        })
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("REPRINT PREV".toLower()) == true) {
                        return  Pair(false, MPError("This appears to be a duplicate transaction. Please wait one minute before attempting the transaction again, or use a different card.").apply { errorCode = statusCode }) //Mark it declined.
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("WRONG PIN".toLower()) == true) {
                        return  Pair(false, MPError(detailedMessage).apply { errorCode = "1001" })
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("INVALID CAM CVV".toLower()) == true) {
                        return  Pair(false, MPError(detailedMessage).apply { errorCode = "1001" })
                    } else if(statusCode == "1012" && detailedMessage?.toLower()?.contains("RESTRICTED CARD".toLower()) == true) {
                        return  Pair(false, MPError(detailedMessage).apply { errorCode = "1001" })
                    } else {
                        // Handle error message and statusCode
                        var errorMessage = detailedMessage ?: ""
                        if(errorMessage.isEmpty() && !respMSG.isNullOrEmpty()) {
                            errorMessage = respMSG.urlDecoded()
                        }
                        if (errorMessage.isEmpty()) {
                            when (statusCode) {
                                "1000" -> errorMessage = "Terminal is busy."
                                "1001" -> errorMessage = "Not Found."
                                "1002" -> errorMessage = "Unsupported Service."
                                "1003" -> errorMessage = "Not Supported."
                                "1004" -> errorMessage = "Not Allowed."
                                "1005" -> errorMessage = "Low Battery."
                                "1006" -> errorMessage = "Internal Error."
                                "1007" -> errorMessage = "Format Error."
                                "1008" -> errorMessage = "Wrong Payment or Transaction Type."
                                "1009" -> errorMessage = "Authentication Failed."
                                "1010" -> errorMessage = "Missing Reference ID."
                                "1011" -> errorMessage = "Duplicate Reference ID."
                                "1012" -> errorMessage = "Cancelled."
                                "1013" -> errorMessage = "Bad Request."
                                "1014" -> errorMessage = "Communication Error."
                                "1015" -> errorMessage = "Declined."
                                "1016" -> errorMessage = "Payment Type Mismatch."
                                "1017" -> errorMessage = "Incorrect Merchant ID."
                                "1018" -> errorMessage = "PINpad Communication Error."
                                "1019" -> errorMessage = "No Debit Keys Loaded."
                                "1020" -> errorMessage = "No Open batch."
                                "1021" -> errorMessage = "Pending SnF Transaction."
                                "1022" -> errorMessage = "Untipped Transactions Remaining."
                                "1023" -> errorMessage = "Open Tab."
                                else -> errorMessage = ""
                            }
                        }
                        Pair(false, MPError(errorMessage).apply {
                            errorCode = statusCode ?: ""
                        })
                    }
                }
                "2" -> {
                    var errorMessage = detailedMessage ?: ""
                    if(errorMessage.isEmpty()) {
                        errorMessage = when(statusCode) {
                            "2003" -> "Register not found."
                            "2009" -> "Transaction not found."
                            "2007" -> "The Operation has timed out."
                            "2010" -> "Communication error."
                            "2011" -> "Terminal is not available."
                            "2008" -> "Terminal in use."
                            else -> "Spin Error"
                        }
                    }
                    Pair(false, MPError(errorMessage).apply { errorCode = statusCode ?: "" })
                }
                else -> {
                    // Handle other result codes
                    defaultValue
                }
            }
        }
    }
}
