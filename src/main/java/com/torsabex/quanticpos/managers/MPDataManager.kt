package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM

/**
 * The batch close's own records: the reports of the batches closed, and the pre-auths still open
 * (bar tabs whose authorised card is not yet charged).
 */
object MPDataManager {

    private const val docTypeBatchReport = "batchReport"

    /** Stores the report (a new ID when it has none) and hands back the stored report. */
    fun insertBatchReport(report: MPBatchReportDM, onInsert: (MPBatchReportDM) -> Unit, onError: (MPError) -> Unit) {
        if (report.uniqueID.isEmpty()) report.uniqueID = MPUtility.getUniqueUuid()
        @Suppress("UNCHECKED_CAST")
        val dict = (MPGlobals.mpJsonParser.fromJson(MPGlobals.mpJsonParser.toJson(report), HashMap::class.java) as HashMap<String, Any?>)
        dict["docType"] = docTypeBatchReport
        dict["locationID"] = MPLocationManager.getLocationID()
        dict["dateCreated"] = MPUtility.getCurrentMilliSecond()
        if (CBQuery.save("$docTypeBatchReport:${report.uniqueID}", dict)) onInsert(report)
        else onError(MPError("The batch report could not be stored."))
    }

    /** The location's open orders that still hold a tab's pre-authorisation. */
    fun fetchOpenPreAuths(onCompletion: (List<CBOrder>) -> Unit, onError: (MPError) -> Unit) {
        try {
            onCompletion(CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_Order, "locationID" to MPLocationManager.getLocationID()))
                .map { CBOrder().getObjectFromDictonary(it) }
                .filter { it.isClosed != 1 && !it.tabTransactionID.isNullOrEmpty() })
        } catch (e: Exception) {
            onError(MPError(e.message ?: "The open pre-auths could not be read."))
        }
    }
}
