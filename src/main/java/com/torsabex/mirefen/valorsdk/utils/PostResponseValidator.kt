/*
 * Turns a raw host response map into success or an MPError, always handing a copy of the map to
 * the completion as well. validateResponse checks in a fixed order: the vendor error_no/error_code
 * pair, then responseCode, then status, and falls through to the STATE check when none is present.
 * Success on either code path also goes through completionWithState, so a good code can still fail
 * on a bad STATE.
 */
package com.torsabex.mirefen.valorsdk.utils

import android.util.Log
import com.google.gson.Gson
import com.torsabex.mirefen.valorsdk.fromAnyToInt
import com.torsabex.mirefen.valorsdk.model.MPError
import java.util.Locale

object PostResponseValidator {

    /**
     * Validates a response map and reports the result.
     *
     * @param response raw JSON map
     * @param requestName pass "batch" to enable batch-specific state logic
     * @param completion (dataMap, error?) — dataMap is passed on success too
     */
    @Suppress("UNCHECKED_CAST")
    fun validateResponse(
        response: Map<*, *>,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit,
        requestName: String? = null
    ) {
        // This copy is what every completion call receives.
        val responseMap = HashMap(response as Map<String, Any?>)
        val json=Gson().toJson(responseMap)
        LogUtils.d("PostResponseValidator",json)

        // A vendor error wins over any responseCode or status value.
        vendorErrorOrNull(response as Map<String, Any?>)?.let {
            completion(responseMap, it)
            return
        }

        (response[Constants.KEY_RESPONSE_CODE] as? String)
            ?.uppercase(Locale.US)?.let { code ->
            val partial = response[Constants.KEY_IS_PARTIAL_APPROVED].fromAnyToInt() == 1
            // Code 10 counts as success only when isPartialApproved converts to 1; with the flag
            // at 0, "10" takes the failure branch.
            if (code == Constants.SUCCESS_CODE || (partial && code == "10")) {
                completionWithState(responseMap, completion, requestName)
            } else {
                // HSM codes get fixed messages; any other failing code uses hostAuthRespTxt, or
                // "Failed with auth" when that is missing or blank.
                val msg = when {
                    code in Constants.HSM_ERRORS -> when (code) {
                        "VH" -> "hsm host failed"
                        "VT" -> "hsm invalid data"
                        "VI" -> "hsm invalid format"
                        else -> "Host/HSM error ($code)"
                    }
                    else -> (response[Constants.KEY_HOST_AUTH_RESP_TXT] as? String)
                        ?.takeIf { it.isNotBlank() }
                        ?: "Failed with auth"
                }
                completion(responseMap, MPError(msg))
            }
            return
        }

        (response[Constants.STATUS] as? String)
            ?.uppercase(Locale.US)
            ?.let { statusUpper ->
                if (statusUpper == Constants.SUCCESS) {
                    // Status is uppercased first, so "success" also passes and still has to clear
                    // the STATE check.
                    completionWithState(responseMap, completion, requestName)
                } else {
                    val msg = (response[Constants.STATUS_MESSAGE] as? String)
                        ?.takeIf { it.isNotBlank() } ?: "Failed"
                    completion(responseMap, MPError(msg))
                }
                return
            }

        completionWithState(responseMap, completion, requestName)
    }

    private fun vendorErrorOrNull(map: Map<String, Any?>): MPError? {
        // With no error_no string there is no vendor check; an error is raised only when error_no
        // is not S00 and error_code is not 00, so either success marker alone clears it.
        val no = map[Constants.KEY_ERROR_NO] as? String ?: return null
        val code = map[Constants.KEY_ERROR_CODE] as? String
        if (no != Constants.SUCCESS_NO && code != Constants.SUCCESS_CODE) {
            return MPError(buildMessage(HashMap(map), "failed initially"))
        }
        return null
    }

    private fun completionWithState(
        responseMap: HashMap<String, Any?>,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit,
        requestName: String?
    ) {
        val stateRaw = responseMap[Constants.STATE]?.toString() ?: ""
        Log.d("valor_state", stateRaw)
        val state = responseMap[Constants.STATE]?.toString()
        // For batch requests a missing STATE is accepted; other requests go on with stateInt null
        // and fail.
        if (!requestName.isNullOrBlank() && requestName.equals("batch", ignoreCase = true) && state == null) {
            completion(responseMap, null)
            return
        }

        // A Double such as 1.0 truncates to 1; a non-numeric String becomes null.
        val stateInt = when (val v = responseMap[Constants.STATE]) {
            is Number -> v.toInt()
            is String -> v.toIntOrNull()
            else -> null
        }
        Log.d("valor_state", stateInt.toString())

        when (stateInt) {
            0, 1 -> completion(responseMap, null)      // success paths
            -2 -> completion(responseMap, MPError("Cancelled"))
            else -> {
                // For example, STATE 5 with no message fields gives "Failed on state 5".
                val msg = buildMessage(responseMap, "Failed on state $stateInt")
                completion(responseMap, MPError(msg))
            }
        }
    }

    private fun buildMessage(responseMap: HashMap<String, Any?>, string: String): String {
        val sb = StringBuilder()
        (responseMap[Constants.KEY_MSG] as? String)?.takeIf { it.isNotBlank() }?.let { sb.append(it) }
        (responseMap[Constants.KEY_DESC] as? String)?.takeIf { it.isNotBlank() }?.let { sb.append(" ").append(it) }
        (responseMap[Constants.ERROR_MSG] as? String)
            ?.takeIf { it.isNotBlank() }?.let { sb.append(" ").append(it) }
        // The parts are joined in mesg, desc, ERROR_MSG order; the fallback text is used only when
        // all three are missing or blank.
        return sb.toString().ifBlank { string }
    }
}
