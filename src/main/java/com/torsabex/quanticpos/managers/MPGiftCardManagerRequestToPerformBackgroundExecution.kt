/*
 * Runs at most one queued gift-card background task per call, and only when the network is
 * available. It scans the task list, marks tasks over the retry limit as stopped and writes an
 * audit log for them, and picks the first idle task that is due. The chosen task is flagged
 * isRunning in its BG_OPERATIONS document before its request body is posted. A status of 1 clears
 * the flag and deletes the task. A missing or other status, or an error, goes to
 * performFailedBackground.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import com.torsabex.quanticpos.model.datamodels.MPBackgroundExecutionDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun MPGiftCardManager.requestToPerformBackgroundExecution() {
    // Without a network the queue is left untouched; the top activity is used as context when
    // present, otherwise the global context.
    if (!MPUtility.isNetworkAvailable(MPUtility.topActivity ?: MPGlobalCache.globalContext)) {
        return
    }
    val list = MPCBSocketManager.getBackgroundExecutionTask(null)
    // Current time in seconds as a Double, compared directly with triggerAfter; for example,
    // 1,000,500 ms gives 1000.5.
    val currentTimeStamp = System.currentTimeMillis() / 1000.0
    var backgroundExecute: MPBackgroundExecutionDM? = null
    // Pick the first task that is not running, within its retry limit and already due;
    // tasks over the retry limit are stopped and logged on the way.
    for (maxx in list) {
        val afterTime = maxx.triggerAfter
        if (maxx.isRunning != 1) {
            // The limit is the location's bgRetryCount, or 16 when it is unset; a task counts as
            // over the limit only once failedCount exceeds it, for example 17 failures against 16.
            if (maxx.failedCount > (MPLocationManager.locationDetail?.bgRetryCount
                    ?: 16)
            ) {
                // Checking isStopped keeps an already stopped task from being updated and logged
                // again on later scans.
                if (maxx.isStopped == 0) {
                    val idKey = "${MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS}:${maxx.uniqueID}"
                    val playLoad = HashMap<String, Any>().apply { put("isStopped", 1) }
                    MPCBSocketManager.updateDocumentInBluck(hashMapOf(idKey to playLoad))
                    if (MPLocationManager.locationDetail?.disableGiftCardLogs != 1) {
                        // The log ties the failure to the orderID and checkID from the rule's
                        // extra params, which are empty when absent.
                        val cbLog = CBAuditLog().getObjectFromDictonary(hashMapOf("" to "")).apply {
                            uniqueID = maxx.uniqueID
                            logType = MPAuditLogType.GC_BACKGROUND_FAIL.rawValue
                            orderID = (maxx.rule?.dictExtraParams?.get("orderID") ?: "") as String
                            checkID = (maxx.rule?.dictExtraParams?.get("checkID") ?: "") as String
                        }
                        // The log is filled and saved in a separate IO coroutine that is not
                        // awaited, so the scan continues at once.
                        CoroutineScope(Dispatchers.IO).launch {
                            cbLog.apply {
                                locationID = MPLocationManager.getLocationID()
                                module = MPAuditModuleType.BGRetryLog.rawValue
                                source = MPUtility.androidAppType
                                dateCreated = MPUtility.getCurrentMilliSecond()
                                if (cbLog.createdBy.isNullOrEmpty()) {
                                    cbLog.createdBy = MPEmployeeManager.currentEmployeeID
                                }
                                if (cbLog.terminalID.isNullOrEmpty()) {
                                    cbLog.terminalID = MPTerminalManager.getTerminalID()
                                }
                            }
                            CouchbaseDBHelper.createAuditLogDocument(cbLog)
                        }
                    }
                }
            } else if (afterTime > 0 && afterTime > currentTimeStamp) {
            } else {
                // A task is due when triggerAfter is 0 or less or not later than now; for example,
                // triggerAfter 1000.0 against now 1000.5 is picked.
                backgroundExecute = maxx
                break
            }
        }
    }
    // When no task was picked there is nothing to run; a picked task without a payload is deleted
    // instead of run.
    if (backgroundExecute == null || backgroundExecute.payLoad == null) {
        backgroundExecute?.let {
            MPCBSocketManager.deleteBackgroundExecutionForMetaID(it.uniqueID)
        }
        return
    }
    val idKey = "${MPSocketDataManager.MPSocket_BodyType_BG_OPERATIONS}:${backgroundExecute.uniqueID}"
    val playLoad = HashMap<String, Any>().apply { put("isRunning", 1) }
    // Setting isRunning before the network call keeps a later scan from picking this task while
    // its request is in flight.
    MPCBSocketManager.updateDocumentInBluck(hashMapOf(idKey to playLoad))
    // A payload without a requestBody is deleted, even though its isRunning flag was already set.
    val postData = backgroundExecute.payLoad?.requestBody ?: kotlin.run {
        MPCBSocketManager.deleteBackgroundExecutionForMetaID(backgroundExecute.uniqueID)
        return
    }
    when (val response = MPApiHelper.giftCard(postData as HashMap<String, Any>)) {
        is UseCaseResult.Success -> {
            val jsonResponse = response.data
            if (!jsonResponse.containsKey("status") ||
                jsonResponse["status"] == null
            ) {
                MPGiftCardManager.performFailedBackground(backgroundExecute, idKey)
                return
            }
            // The status arrives as a Double, for example 1.0, and is truncated to an Int before
            // it is compared.
            val status = (jsonResponse["status"] as Double).toInt()
            val message = jsonResponse["message"] as? String
            if (status == 1) {
                // On success, isRunning is cleared first and then the task is deleted.
                MPCBSocketManager.updateDocumentInBluck(hashMapOf(idKey to HashMap<String, Any>().apply { put("isRunning", 0) }))
                MPCBSocketManager.deleteBackgroundExecutionForMetaID(backgroundExecute.uniqueID)
            } else {
                MPGiftCardManager.performFailedBackground(backgroundExecute, idKey)
            }
        }
        is UseCaseResult.Error -> MPGiftCardManager.performFailedBackground(backgroundExecute, idKey)
        else -> {}
    }
}
