/*
 * Shows a swipe-card loader, sends a gift card request through MPApiHelper and reports the outcome
 * to completion on the main thread. On success the XML reply is logged, turned into a map and
 * walked down xmp, response, GetCard; the first non-empty track is split by parseGiftCardData into
 * the two track values. A response without GetCard is instead checked as a general transaction
 * result. A failed request is parsed into an MPError, logged and passed on. In every handled path
 * completion runs before hideLoader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.utils.xmltojsonlib.XmlToJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showGiftCardSwipePrompt(
    service: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    completion: (track1: String?, track2: String?, error: MPError?) -> Unit
) {
    QMessage.showLoader("${localizedString(R.string.please_swipe_your_card_on_terminal)}...")

    // Suspends until the request finishes, while the loader stays visible.
    val result = MPApiHelper.createDejavooGiftCardRequest(service)

    when (result) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val transactionResult = result.data
                MPDeviceLogManager.createTransactionResponseLoging(transactionResult, reqLogObject, error = null)
                // The terminal answers in XML; convert it to a map to read the card data
                val responseJson = XmlToJson.Builder(transactionResult).build().toString()
                val responseMap = MPUtility.getStringToHashMap(responseJson)

                // The safe casts turn any missing level or unexpected type into null, which ends
                // in the final else branch with a parse error.
                val xmp = responseMap?.get("xmp") as? Map<*, *>
                val response = xmp?.get("response")
                if (response is Map<*, *>) {
                    val getCard = response["GetCard"] as? Map<*, *>
                    if (getCard != null) {
                        // Prefer Track1 data, fall back to Track2
                        val track1 = (getCard["Track1"] as? Map<*, *>)?.get("data") as? String
                        // An empty Track1 string counts as absent, so Track2 is tried next.
                        if (track1?.isNotEmpty() == true) {
                            // Splits the single raw track string into the pair handed to
                            // completion as track1 and track2.
                            val (t1, t2) = MPDejavooHelper.parseGiftCardData(track1)
                            completion(t1, t2, null)
                            QMessage.hideLoader()
                            return@withContext
                        }
                        val track2 = (getCard["Track2"] as? Map<*, *>)?.get("data") as? String
                        if (track2?.isNotEmpty() == true) {
                            val (t1, t2) = MPDejavooHelper.parseGiftCardData(track2)
                            completion(t1, t2, null)
                            QMessage.hideLoader()
                            return@withContext
                        }
                        // Reached when GetCard has neither usable track; the loader is hidden
                        // after the if/else below.
                        completion(null, null, MPError("Parsed Error Response"))
                    } else {
                        // Without GetCard, the response is wrapped under a GeneralResponse key and
                        // checked for approval.
                        val (approved, message) = MPDejavooHelper.isDejavooTransactionApproved(
                            hashMapOf("GeneralResponse" to response)
                        )
                        if (approved) {
                            // An approved result with no card data gives completion three nulls:
                            // no tracks and no error.
                            completion(null, null, null)
                        } else if (message != null) {
                            completion(null, null, message)
                        } else {
                            completion(null, null, MPError("Parsed Error Response"))
                        }
                    }
                    QMessage.hideLoader()
                } else {
                    completion(null, null, MPError("Parsed Error Response"))
                    QMessage.hideLoader()
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // Only the first element of the parsed pair becomes the error message.
                val parsedError = MPDejavooHelper.parseErrorMessage(result.exception)
                val error = MPError(parsedError.first)
                MPDeviceLogManager.createTransactionResponseLoging(null, reqLogObject, error = error)
                completion(null, null, error)
                QMessage.hideLoader()
            }
        }
        else -> {}
    }
}
