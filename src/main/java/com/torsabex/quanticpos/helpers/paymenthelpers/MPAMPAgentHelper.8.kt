package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.utils.xmltojsonlib.XmlToJson

/**
 * Turns a payment agent result map into exactly one completion call, either response data or an
 * MPError, and records the outcome on the stored transaction request.
 */
object MPAMPAgentHelper {

    /**
     * Each branch calls completion once. When previousRequest is given, it is logged and saved
     * before completion runs. Success sets progressStatus 2 and most failures set 3, but the -1001
     * branch saves without changing it, and -1008 never logs or saves.
     */
    fun parseCommonResponse(resultMap: HashMap<String, Any?>,
                                     completion: (cbResponse: Any?, error: MPError?) -> Unit,
                                     previousRequest: CBTransactionRequest?,
                                     isBatch: Boolean = false) {

        // Two response shapes are handled. With RESULT_OK, the codes sit inside the Payload map.
        // Otherwise they are read from the top level of resultMap.
        if (resultMap["TransactionStatus"] as? String == "RESULT_OK") {

            val dataMap = resultMap["Payload"] as? LinkedTreeMap<String, Any?>

            if (dataMap != null) {

                if (dataMap["response_resultcode_key"] as? String != null) {

                    val responseResultCodeKey = dataMap["response_resultcode_key"] as String
                    val responseCodeKey = dataMap["response_code_key"] as? String

                    if (responseCodeKey != null) {

                        // A result code of "0000" counts as success for a batch whatever the
                        // response code is. A non-batch request also needs one of the listed
                        // response codes, so "0000" with "DQ" or "RB" falls through to the
                        // duplicate branches below.
                        if ((responseResultCodeKey == "0000") && (isBatch || (responseCodeKey == "00" || responseCodeKey == "08" || responseCodeKey == "10" || responseCodeKey == "11" ||
                                    responseCodeKey == "T0" || responseCodeKey == "GB" || responseCodeKey == "K0" || responseCodeKey == "85" || responseCodeKey == "000"))) {

                            if (previousRequest != null) {

                                previousRequest.progressStatus = 2
                                createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            // The payload is passed on as a new HashMap copy, not the
                            // LinkedTreeMap itself.
                            completion(HashMap(dataMap), null)

                        } else if (responseResultCodeKey == "-1007" && (resultMap["CmdType"] as? String != null) && (resultMap["CmdType"] as String).toLower() == "settlement") {

                            // Only an empty settlement batch reaches this branch. For any other
                            // command type, -1007 falls through to the extended-data parsing
                            // below.
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.batch_is_empty_please_try_to_get_last_batch))
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            completion(null, MPError(localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)).also {
                                it.errorCode = responseResultCodeKey
                            })

                        } else if (responseResultCodeKey == "0000" && responseCodeKey == "DQ") { // Duplicated Batches

                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.duplicate_batch))
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            completion(null, MPError(localizedString(R.string.duplicate_batch)).also {
                                it.errorCode = responseResultCodeKey
                            })

                        }else if (responseResultCodeKey == "0000" && responseCodeKey == "RB") { // Duplicated Rejected

                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.duplicate_rejected))
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }

                            completion(null, MPError(localizedString(R.string.duplicate_rejected)).also {
                                it.errorCode = responseResultCodeKey
                            })

                        } else {

                            // The fallback reads the XML extended data. None of the results here
                            // log or save previousRequest, so its stored status stays as it was.
                            val str = dataMap["response_xmldata_key"] as? String

                            if (!str.isNullOrEmpty()) {
                                val extDataHashMap = parseAmpExtData(dataMap["response_xmldata_key"] as String)

                                if (extDataHashMap != null) {
                                    if ((extDataHashMap["XMLCmdType"] as? String) != null && (extDataHashMap["XMLCmdType"] as String).toLower() == "SETTLEMENT".toLower()) {

                                        // Each non-empty batch text is added with a leading space.
                                        // For example, "A" and "B" give " A B". If both are
                                        // missing, the error message is an empty string.
                                        var messageInfo = ""
                                        messageInfo += if (!(extDataHashMap["BatchRespText1"] as? String).isNullOrEmpty()) {
                                            " " + extDataHashMap["BatchRespText1"] as String
                                        } else {
                                            ""
                                        }
                                        messageInfo += if (!(extDataHashMap["BatchRespText2"] as? String).isNullOrEmpty()) {
                                            " " + extDataHashMap["BatchRespText2"] as String
                                        } else {
                                            ""
                                        }

                                        completion(null, MPError(messageInfo))

                                    } else {
                                        // Extended data that is not a settlement reply gives a
                                        // generic failure, even when it parsed.
                                        completion(null, MPError("Failed"))
                                    }

                                } else {
                                    completion(null, MPError("Failed"))
                                }
                            } else {
                                completion(null, MPError("Failed"))
                            }
                        }

                    } else if (responseResultCodeKey == "0000" && isBatch) {
                        // A missing response code is accepted only for batches. A non-batch "0000"
                        // without a response code goes on to the text and lookup branches.
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 2
                            createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }

                        completion(HashMap(dataMap), null)

                    } else if (responseResultCodeKey == "-1007" && (resultMap["CmdType"] as? String != null) && (resultMap["CmdType"] as String).toLower() == "settlement")
                        // Unlike the same code under a present response code, this branch neither
                        // logs nor saves previousRequest.
                        completion(null, MPError(localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)).also {
                            it.errorCode = responseResultCodeKey
                        })
                    else if (responseResultCodeKey == "-1008") {
                        completion(null, MPError(localizedString(R.string.you_have_some_bar_tabs_open)).also {
                            it.errorCode = responseResultCodeKey
                        })
                    } else if (responseResultCodeKey == "-1002" && !isBatch) {
                        // Batches skip the timeout handling and get their message from the
                        // response text or the code lookup instead.
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as? String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(null, MPError("Timeout.($responseResultCodeKey)").also {
                            it.errorCode = responseResultCodeKey
                        })

                    } else if (responseResultCodeKey == "-1001" && !isBatch) {
                        // progressStatus is left unchanged here, although the log entry is still
                        // saved.
                        if (previousRequest != null) {
                            createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as? String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(
                            null,
                            MPError(localizedString(R.string.transaction_cancelled) + "($responseResultCodeKey)").also {
                                it.errorCode  = responseResultCodeKey
                            }
                        )
                    } else if (!(resultMap["response_text_key"] as? String).isNullOrEmpty()) {

                        // Response text at the top level of resultMap wins over text inside the
                        // payload.
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(null, MPError(resultMap["response_text_key"] as String))

                    } else if (!(dataMap["response_text_key"] as? String).isNullOrEmpty()) {
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,dataMap["response_text_key"] as? String)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(null, MPError(dataMap["response_text_key"] as String))

                    } else {
                        // The log records the raw result code, while completion gets the message
                        // looked up for it.
                        val errorMessage = getErrorMessageFromResponseCode(responseResultCodeKey)

                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)

                        }
                        completion(null, MPError(errorMessage))
                    }

                } else {

                    // A payload without a result code is treated as a malformed response.
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,"Api Response Error.")
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }

                    completion(null, MPError("Api Response Error."))
                }
            } else {
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap,previousRequest,"Api Response Error.")
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(null, MPError("Api Response Error."))
            }
        } else {

            // Without RESULT_OK, the codes come straight from resultMap, and on success the same
            // map instance is handed to completion.
            if (resultMap["response_resultcode_key"] as? String != null) {

                val responseResultCodeKey = resultMap["response_resultcode_key"] as String
                val responseCodeKey = resultMap["response_code_key"] as? String

                // The success rule is the same as for the payload path, so batches accept any
                // response code once the result is "0000".
                if ((responseResultCodeKey == "0000") && (isBatch || (responseCodeKey == "00" || responseCodeKey == "08" || responseCodeKey == "10" || responseCodeKey == "11" ||
                            responseCodeKey == "T0" || responseCodeKey == "GB" || responseCodeKey == "K0" || responseCodeKey == "85" || responseCodeKey == "000"))) {
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 2
                        createTransactionResponseLog(resultMap,previousRequest,responseResultCodeKey)
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }

                    completion(resultMap, null)
                } else if (responseResultCodeKey == "-1007" && (resultMap["CmdType"] as? String != null) && (resultMap["CmdType"] as String).toLower() == "settlement") {
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,localizedString(R.string.batch_is_empty_please_try_to_get_last_batch))
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }
                    completion(null, MPError(localizedString(R.string.batch_is_empty_please_try_to_get_last_batch)).also {
                        it.errorCode = responseResultCodeKey
                    })

                } else if (responseResultCodeKey == "-1008") {

                    completion(null, MPError(localizedString(R.string.you_have_some_bar_tabs_open)).also {
                        it.errorCode = responseResultCodeKey
                    })

                } else if (responseResultCodeKey == "-1001") {
                    // Unlike the payload path, this applies to batches too, leaves the code out of
                    // the message, and does not log or save.
                    completion(
                        null,
                        MPError(localizedString(R.string.transaction_cancelled)).also {
                            it.errorCode  = responseResultCodeKey
                        }
                    )
                } else if (!(resultMap["response_text_key"] as? String).isNullOrEmpty()) {
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,resultMap["response_text_key"] as String)
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }
                    completion(null, MPError(resultMap["response_text_key"] as String))

                } else {
                    // Here the log gets the looked-up message rather than the raw code.
                    val errorMessage = getErrorMessageFromResponseCode(responseResultCodeKey)
                    if (previousRequest != null) {
                        previousRequest.progressStatus = 3
                        createTransactionResponseLog(resultMap,previousRequest,errorMessage)
                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                    }
                    completion(null, MPError(errorMessage))
                }
            } else {
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap,previousRequest,"Api Response Error.")
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(null, MPError("Api Response Error."))
            }
        }
    }

    /**
     * Converts the XML string to JSON and returns the XMLReceipt node under XMLResponse, with
     * XMLResponse's XMLCmdType added to it. Returns null for an empty string or when either node
     * is missing or not a map.
     */
    private fun parseAmpExtData(extString: String): LinkedTreeMap<String, Any?>? {
        var args: LinkedTreeMap<String, Any?>? = null
        if (extString.isNotEmpty()) {
            val xmlToJson = XmlToJson.Builder(extString).build()
            val convertedJson = xmlToJson.toString()

            val allHashMap = MPUtility.getStringToHashMap(convertedJson)
            if (allHashMap != null) {

                val xmlResponse = allHashMap["XMLResponse"] as? LinkedTreeMap<String, Any?>
                if (xmlResponse != null) {

                    val xmResp = xmlResponse["XMLReceipt"] as? LinkedTreeMap<String, Any?>
                    if (xmResp != null) {

                        // args refers to the parsed receipt map itself, so the XMLCmdType added
                        // below goes into that tree and not into a copy.
                        args = xmResp

                        val cmdType = xmlResponse["XMLCmdType"] as? String

                        //Now add cmdType in
                        if (cmdType != null) {
                            args["XMLCmdType"] = cmdType
                        }
                    }
                }
            }
        }

        return args
    }

}
