package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPLogType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPDeviceLogObject
import com.torsabex.quanticpos.model.cbmodels.CBTableLogs
import com.torsabex.quanticpos.model.cbmodels.CBTransactionResult
import com.torsabex.quanticpos.views.logs.MPLogItemView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The app's logs: device log entries (kept in the terminal's local database until they are
 * uploaded), the request and result of each payment transaction (transactionResult documents),
 * audit logs, and the log files of the sync engine and of the PAX terminal.
 */
object MPDeviceLogManager {

    /** Low-priority work (uploads, clean-up) runs here, off the main thread. */
    val globalLowThreadScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @JvmName("getGlobalLowThreadScopeValue")
    fun getGlobalLowThreadScope(): CoroutineScope = globalLowThreadScope

    /** When the device logs were last uploaded (milliseconds); null until it is looked up. */
    var lastUpdatedTime: Double? = null
    var lastSyncUploadTime: Calendar? = null
    var isUploadingSyncLogs: Boolean = false
    var lastReceiptViewCreateAttempt: Long = 0L
    var lastBitmapCreateAttempt: Long = 0L
    val appSessionStarted: Long = System.currentTimeMillis()

    fun clearCoroutineScope() {
        globalLowThreadScope.coroutineContext.cancelChildren()
    }

    // Device log entries

    /** A new entry with what every entry carries: who, where, which device and build. */
    fun getDefaultDeviceLogEntry(): MPDeviceLogObject {
        return MPDeviceLogObject(
            logID = MPUtility.getUniqueUuid(),
            dateCreated = MPUtility.getCurrentMilliSecond(),
            locationID = MPLocationManager.locationID,
            commChannel = MPLocationManager.commChannel,
            deviceID = MPDeviceSettingManager.getInstalltionID(),
            createdBy = MPEmployeeManager.currentEmployeeID,
            roleID = MPEmployeeManager.currentEmployeeRoleID,
            terminalID = MPTerminalManager.terminalID,
            appType = MPUtility.androidAppType,
            buildNumber = MPDeviceSettingManager.buildVersionNumber,
            deviceType = MPDeviceSettingManager.getDeviceModel(),
            logVersion = "1"
        )
    }

    fun createDeviceLogEntry(logData: MPDeviceLogObject) {
        MPCBSocketManager.createDeviceLogEntry(logData.getHashMapFromObject(logData))
    }

    fun addLogEntryInDatabase(newObj: Map<String, Any?>) =
        com.torsabex.quanticpos.managers.addLogEntryInDatabase(HashMap(newObj))

    /** A device log entry; [params] (or [fields]) are the entry's custom fields. */
    fun makeMQTTDeviceLogEntry(
        logType: MPDeviceLogType,
        logModule: MPDeviceLogModule,
        actionType: MPDeviceLogAction,
        message: String? = null,
        documentID: String? = null,
        refNum: String? = null,
        params: Map<String, Any?>? = null,
        note: String? = null,
        fields: Map<String, Any?>? = null
    ) {
        val custom = (params ?: fields)?.let { map ->
            HashMap<String, Any>().apply { map.forEach { (k, v) -> if (v != null) put(k, v) } }
        }
        com.torsabex.quanticpos.managers.makeMQTTDeviceLogEntry(
            logType, logModule, actionType, message, documentID, refNum, note, custom
        )
    }

    fun getLastDeviceLogUpdateTime(installationID: String): Double? =
        MPCBSocketManager.getDeviceLastUpdate(installationID)?.get("dateModified").fromAnyToDouble()

    fun createDeviceLastUpdate() {
        val installationID = MPTerminalManager.getTerminalObject()?.deviceInstallationID ?: ""
        MPCBSocketManager.createDeviceLastUpdate(installationID, MPUtility.getCurrentMilliSecond())
    }

    /** Drops the entries that were uploaded. */
    fun deleteAllLogs() {
        MPCBSocketManager.getAllDeviceLogEntry(true)?.let { MPCBSocketManager.deleteAllDeviceLogEntry(it) }
    }

    fun validateUpLoadingOfDeviceLog() = com.torsabex.quanticpos.managers.validateUpLoadingOfDeviceLog()

    fun startUploadingDeviceLogs() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.startUploadingDeviceLogs() }
    }

    /** Entries made while offline go up with the next upload. */
    fun uploadeOfflineMQTTDeviceLogEntry() = startUploadingDeviceLogs()

    /** The back office asked (over MQTT) for this device's logs. */
    fun doCodeToUploadMQTTDeviceLogEntryAgain(data: HashMap<String, Any?>) {
        showLogs("MPDeviceLogManager", "upload requested: ${data["actionType"] ?: ""}")
        startUploadingDeviceLogs()
    }

    fun deleteOldMQTTDeviceLogEntry() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.deleteOldMQTTDeviceLogEntry() }
    }

    fun checkForAutoSyncLogs() = com.torsabex.quanticpos.managers.checkForAutoSyncLogs()

    fun autoDeleteOlderLogs() = com.torsabex.quanticpos.managers.autoDeleteOlderLogs()

    fun saveTableLogs(tableLog: CBTableLogs) {
        MPCBSocketManager.createDeviceLogEntry(tableLog.getHashMapFromObject(tableLog))
    }

    fun createTableLogs(fields: HashMap<String, Any?>) {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.createTableLogs(fields) }
    }

    /** Logs the terminal's state in the device log when the PIN screen refreshes. */
    fun createPaxDeviceLogs() {
        makeMQTTDeviceLogEntry(
            MPDeviceLogType.DEVICE_CYCLE, MPDeviceLogModule.DEVICE_STATE, MPDeviceLogAction.DEVICE_ACTIVE,
            note = "MODEL=${MPDeviceSettingManager.getDeviceModel()},OS=${MPDeviceSettingManager.getDeviceOSVersion()}"
        )
    }

    /** The crash reporter's custom keys: there is no crash reporter in this build, so they go to the log. */
    fun setCustomFieldInFireBase() {
        showLogs("MPDeviceLogManager", "session ${appSessionStarted}, build ${MPDeviceSettingManager.buildVersionNumber}, device ${MPDeviceSettingManager.getDeviceName()}")
    }

    // Transaction request and result logging

    private fun jsonOf(value: Any?): Any? = when (value) {
        null, is String, is Number, is Boolean -> value
        else -> try { MPGlobals.mpJsonParser.toJson(value) } catch (e: Exception) { value.toString() }
    }

    /**
     * Starts the log of one transaction: the payment request model and the request sent. The
     * returned map is handed to createTransactionResponseLoging with the answer.
     */
    fun createTransactionRequestLoging(requestModel: Any?, request: Any?): HashMap<String, Any> {
        val log = HashMap<String, Any>()
        log["transResultID"] = MPUtility.getUniqueUuid()
        log["dateCreated"] = MPUtility.getCurrentMilliSecond()
        jsonOf(requestModel)?.let { log["requestModel"] = it }
        jsonOf(request)?.let { log["request"] = it }
        return log
    }

    /** Saves the transaction's request with its answer (or error) as a transactionResult document. */
    fun createTransactionResponseLoging(response: Any?, requestLog: Any?, resError: Any? = null, error: Any? = null) {
        val request = requestLog as? Map<*, *>
        val data = HashMap<String, Any?>()
        request?.forEach { (k, v) -> data[k.toString()] = v }
        data["response"] = jsonOf(response)
        (error ?: resError)?.let { data["error"] = jsonOf(it) }
        saveTransactionResult(data, (request?.get("transResultID") as? String) ?: MPUtility.getUniqueUuid(), "transaction")
    }

    fun storeTransactionResponse(requestLog: Any?, response: Any?) = createTransactionResponseLoging(response, requestLog)

    fun createRequestResponseLoging(requestLog: Any?, request: Any?, response: Any?) {
        val data = HashMap<String, Any?>()
        (requestLog as? Map<*, *>)?.forEach { (k, v) -> data[k.toString()] = v }
        data["serviceRequest"] = jsonOf(request)
        createTransactionResponseLoging(response, data)
    }

    fun saveDeviceLogDate(requestLog: Any?) = createTransactionResponseLoging(null, requestLog)

    fun addValorTransactionLogENtry(requestModel: Any?, requestLog: Any?) {
        val data = HashMap<String, Any?>()
        (requestLog as? Map<*, *>)?.forEach { (k, v) -> data[k.toString()] = v }
        data["requestModel"] = jsonOf(requestModel)
        createTransactionResponseLoging(null, data)
    }

    fun addLoggingEntryError(requestLog: Any?) = createTransactionResponseLoging(null, requestLog, error = "error")

    fun createCommonTransactionResultDocument(resultString: String) {
        saveTransactionResult(hashMapOf("response" to resultString), MPUtility.getUniqueUuid(), "common")
    }

    /** Saves a crash or other report (map of its fields); [isTransaction] marks a payment's. */
    fun createTransactionResultObject(map: HashMap<String, Any?>, isTransaction: Boolean) {
        saveTransactionResult(map, MPUtility.getUniqueUuid(), if (isTransaction) "transaction" else "exception")
    }

    private fun saveTransactionResult(data: Map<String, Any?>, id: String, logType: String) {
        if (CouchbaseHelper.couchbaseDatabase == null) return
        val result = CBTransactionResult(
            transResultID = id,
            locationID = MPLocationManager.locationID,
            empID = MPEmployeeManager.currentEmployeeID,
            terminalID = MPTerminalManager.terminalID,
            resultData = jsonOf(data) as? String,
            logType = logType,
            dateCreated = MPUtility.getCurrentMilliSecond(),
            createdBy = MPEmployeeManager.currentEmployeeID
        )
        CBQuery.saveNew(CBModelObjects.CB_DocType_TransactionResult, id, result.getHashMapFromObject(result))
    }

    // Audit logs

    fun createAuditLogsForKitchenPrint(customLogFields: HashMap<String, Any?>, printObj: com.torsabex.quanticpos.model.MPPrinterObject?) =
        com.torsabex.quanticpos.managers.createAuditLogsForKitchenPrint(customLogFields, printObj)

    fun createAuditLogsForKitchenPrint(printObj: com.torsabex.quanticpos.model.MPPrinterObject?, customLogFields: HashMap<String, Any?>) =
        com.torsabex.quanticpos.managers.createAuditLogsForKitchenPrint(customLogFields, printObj)

    fun createAuditLogsForHouseAccountBalance(
        transObject: com.torsabex.quanticpos.model.MPTransactionObject, houseCashBalance: Double?, logs: StringBuilder
    ) = com.torsabex.quanticpos.managers.createAuditLogsForHouseAccountBalance(transObject, houseCashBalance, logs)

    fun createAuditLogsForConfig(customLogFields: HashMap<String, Any>) =
        com.torsabex.quanticpos.managers.createAuditLogsForConfig(customLogFields)

    fun createAuditLogsForSplitLock(map: Map<String, Any?>) = createSplitLockAuditLog(HashMap(map))

    /** A driver licence scan: the action and its fields, without the scanned data itself. */
    fun createAuditLogsForDriverLicenseScan(actionType: String, extraFields: HashMap<String, Any?> = hashMapOf()) {
        val fields = HashMap(extraFields)
        fields["actionType"] = actionType
        createAuditLogsForIDScan(MPGlobals.mpJsonParser.toJson(fields))
    }

    // Log files

    fun getPaxLogFilePath(): String =
        MPGlobalCache.globalContext.filesDir.absolutePath + File.separator + "PaxLogs" + File.separator

    fun getAllSavedPaxLogs(completion: (ArrayList<File>) -> Unit) {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.getAllSavedPaxLogs(completion) }
    }

    fun deletePaxSingleLog(item: MPLogItemView.MPCBSyncLogDM, completion: () -> Unit) {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.deletePaxSingleLog(item, completion) }
    }

    fun deleteAllLogsPaxFilesDirectory(completion: () -> Unit) {
        globalLowThreadScope.launch {
            File(getPaxLogFilePath()).listFiles()?.forEach { it.delete() }
            kotlinx.coroutines.withContext(Dispatchers.Main) { completion() }
        }
    }

    fun startUploadOfLogs(showLoader: Boolean, logs: ArrayList<MPLogItemView.MPCBSyncLogDM>, completion: (String, Boolean) -> Unit) {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.startUploadOfLogs(showLoader, logs, completion) }
    }

    /** Uploads the sync engine's log files without a loader (the location's auto upload). */
    fun autoUploadSyncLogs() {
        if (isUploadingSyncLogs) return
        val files = File(CouchbaseHelper.syncLogFilePath).listFiles()?.filter { it.isFile } ?: return
        if (files.isEmpty()) return
        val logs = ArrayList(files.map { file ->
            MPLogItemView.MPCBSyncLogDM().apply {
                fileName = file.name
                filePath = file.absolutePath
                logType = MPLogType.COUCHBASE
                dateCreated = CouchbaseHelper.getDateFromStr(file.name)
            }
        })
        startUploadOfLogs(false, logs) { _, _ -> }
    }

    fun uploadCommonLogs(completion: (message: String?, status: Boolean) -> Unit) {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.uploadCommonLogs(completion) }
    }

    fun performMemoryLogs() {
        CoroutineScope(Dispatchers.Main).launch { com.torsabex.quanticpos.managers.performMemoryLogs() }
    }

    /** The file zipped beside it ("<name>.zip"). */
    fun zipHprofFile(file: File): File {
        val zipFile = File(file.parentFile, file.name + ".zip")
        try {
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                zip.putNextEntry(ZipEntry(file.name))
                FileInputStream(file).use { it.copyTo(zip) }
                zip.closeEntry()
            }
        } catch (e: Exception) {
            showLogs("MPDeviceLogManager", "zip: ${e.message}")
        }
        return zipFile
    }

    /** Starts the replicator again so the data syncs now. */
    fun refreshSyncing() {
        CouchbaseHelper.callToStartReplicatorWhenStopedOrOffline()
    }

    // Clean-up of old documents, each with its retention

    fun executeTransactionResultDocumentToDelete() = com.torsabex.quanticpos.managers.executeTransactionResultDocumentToDelete()
    fun executeTransactionRequestDocumentToDelete() = com.torsabex.quanticpos.managers.executeTransactionRequestDocumentToDelete()
    fun executeTransactionDetailDocumentToDelete() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.executeTransactionDetailDocumentToDelete() }
    }
    fun executeTempLogDocumentToDelete() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.executeTempLogDocumentToDelete() }
    }
    fun executeOnlineOrderLogDocumentToDelete() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.executeOnlineOrderLogDocumentToDelete() }
    }
    fun executeKitchenPrintLogDocumentToDelete() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.executeKitchenPrintLogDocumentToDelete() }
    }
    fun executeKDSDocumentToDelete() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.executeKDSDocumentToDelete() }
    }
    fun executeCommonAuditLogDocumentToDelete() {
        globalLowThreadScope.launch { com.torsabex.quanticpos.managers.executeCommonAuditLogDocumentToDelete() }
    }
}
