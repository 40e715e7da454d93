/*
 * Deletes aged sales data from the local Couchbase Lite database for the current location and comm
 * channel, and hard deletes documents already marked as purged. startPurge checks time gates kept
 * in Prefs, then onStart claims a single-run flag and stores the sync type and configuration in
 * object state. A new thread reads that state and picks the auto, manual or batch-close path. Each
 * path first collects document IDs by query (orders, the payments, carts, checks and detail
 * records tied to those orders, number documents and transaction requests), then purges them group
 * by group. Progress goes into the shared cleared count, and isPurging is mirrored into
 * MPAppStatus.purgeStatus.
 */
package com.torsabex.quanticpos.utils

import android.content.Context
import com.couchbase.lite.DataSource
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPAppStatus
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBSyncConfiguration
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

object PurgeManager {

    private val TAG = PurgeManager::class.java.name
    /**
     * Running count of purged IDs for the current pass. It is reset to 0 once the IDs are
     * collected and grows by a whole group's size after that group's loop, whether or not each
     * purge call succeeded.
     */
    private var cleared = 0
    /**
     * Set by onStart before the purge thread starts, and read by that thread in
     * checkForPurgeAndStartProcessing. Reading it before any onStart call would throw, because it
     * is lateinit.
     */
    private lateinit var global_syncType: String
    /**
     * Written only by private methods that run on the purge thread. Each write is copied into
     * MPAppStatus.purgeStatus so other code can see whether a purge is in progress.
     */
    private var isPurging = false
    /**
     * Guards against overlapping runs. onStart sets it with compareAndSet, and the purge thread's
     * finally block clears it.
     */
    private val purgeRunning = AtomicBoolean(false)
    /**
     * The configuration from the latest accepted onStart call. The purge thread reads retention
     * and batch sizes from it, and falls back to defaults when it or a field is null.
     */
    private var cbSyncConfiguration: CBSyncConfiguration? = null

    /** The property form of getDataRetentionDays(): how many days of data are kept locally. */
    val dataRetentionDays: Int
        /**
         * The JVM name is changed because the default getter name for this property,
         * getDataRetentionDays, would clash with the function of that name below.
         */
        @JvmName("dataRetentionDaysValue") get() = getDataRetentionDays()


    /**
     * Gate for scheduled purges. Both Prefs values are epoch milliseconds. A null configuration
     * means no purge at all. Manual sync purges at once, and other types purge only when both time
     * windows have passed.
     */
    fun startPurge(
        ctx: Context,
        syncType: String,
        cbSyncConfiguration: CBSyncConfiguration?
    ) {
        // Any exception, for example from reading Prefs, ends the call silently with no purge
        // started.
        try {
            val lastOffline =
                Prefs.getInstance(ctx).getSomeLongValue("LAST_OFFLINE").toLong()
            val lastPurge =
                Prefs.getInstance(ctx).getSomeLongValue("LAST_PURGE").toLong()

            if (cbSyncConfiguration != null) {
                // Both settings are in hours, as the millisecond arithmetic below shows. A missing
                // value reads as 0 and is then replaced by the floors that follow.
                var purgeInterval = cbSyncConfiguration.purgeInterval?.toLong() ?: 0L
                var onlineDuration = cbSyncConfiguration.onlineDuration?.toLong() ?: 0L
                // Values of 10 hours or less become 5, so 8 turns into 5 while 12 is kept. The
                // missing case (0) also becomes 5.
                if (onlineDuration <= 10) {
                    onlineDuration = 5
                }
                // An interval of 5 hours or less, including a missing one, becomes 20 hours.
                if (purgeInterval <= 5) {
                    purgeInterval = 20
                }
                // Manual sync skips both time checks and starts right away, still subject to the
                // single-run guard in onStart.
                if (syncType == "CBSYNC_TYPE_MANUAL") {
                    onStart(syncType, cbSyncConfiguration)
                } else {
                    // Both must hold: more than onlineDuration hours since LAST_OFFLINE and more
                    // than purgeInterval hours since LAST_PURGE. With the defaults of 5 and 20,
                    // the limits are 18,000,000 ms and 72,000,000 ms, so a purge 10 hours ago
                    // (36,000,000 ms) blocks a new one. The products are Long, so they do not
                    // overflow Int.
                    if ((System.currentTimeMillis() > (lastOffline + (onlineDuration * 60 * 60 * 1000))) && (System.currentTimeMillis() - lastPurge) > (purgeInterval * 60 * 60 * 1000)) {
                        onStart(syncType, cbSyncConfiguration)
                    }
                }
            }

        } catch (e: Exception) {
        }
    }


    /**
     * Public entry that can also be called directly, bypassing the time gates in startPurge.
     */
    fun onStart(syncType: String, cbSyncConfiguration: CBSyncConfiguration?) {
        // If a purge is already running, the call returns without storing its arguments, so the
        // running pass keeps its own sync type and configuration.
        if (!purgeRunning.compareAndSet(false, true)) return
        // The shared fields are set before the thread starts, so the thread sees these values.
        global_syncType = syncType
        this.cbSyncConfiguration = cbSyncConfiguration
        startPurgeThread()
    }

    private fun startPurgeThread() {
        // Each purge runs on a new plain thread, never on the caller's thread. onStart lets only one
        // run at a time; the flag is cleared when the thread ends.
        Thread {
            try {
                checkForPurgeAndStartProcessing()
            } finally {
                purgeRunning.set(false)
            }
        }.start()
    }

    /**
     * Dispatches on the stored sync type. Both auto and manual default to 7 retention days and 10
     * documents per query. Any other sync type string does nothing, and the thread then just
     * clears the running flag.
     */
    private fun checkForPurgeAndStartProcessing() {
        when (global_syncType) {
            "CBSYNC_TYPE_AUTO" -> {
                var dataRetention = 7
                var dataBatchSize = 10
                // Auto takes its per-query limit from dataBatchSize.
                cbSyncConfiguration?.dataRetention?.let {
                    dataRetention = it
                }
                cbSyncConfiguration?.dataBatchSize?.let {
                    dataBatchSize = it
                }
                purgeOneShotClearCache(
                    dataRetention,
                    dataBatchSize
                )
            }

            "CBSYNC_TYPE_MANUAL" -> {
                var dataRetention = 7
                var dataBatchSize = 10

                cbSyncConfiguration?.dataRetention?.let {
                    dataRetention = it
                }
                // Manual differs from auto only here: its per-query limit comes from
                // posOneShotSize instead of dataBatchSize.
                cbSyncConfiguration?.posOneShotSize?.let {
                    dataBatchSize = it
                }
                purgeOneShotClearCache(
                    dataRetention,
                    dataBatchSize
                )
            }

            "CBSYNC_TYPE_MANUAL_BATCH_CLOSE" -> {
                // Batch close takes no settings from the configuration. It uses the current time
                // as the cutoff and runs its queries without a limit.
                purgeOneShotClearCacheforBatchClose()
            }
        }
    }

    /**
     * Ends a pass by clearing the flag and publishing false to MPAppStatus.purgeStatus.
     */
    private fun stopPurge() {
        isPurging = false
        MPAppStatus.purgeStatus = isPurging
    }

    /**
     * Purges one batch of documents older than purgeDays days. The cutoff-dated queries each
     * return at most oneShotSize IDs. The documents linked to the chosen orders are fetched
     * without a limit, so the total can exceed oneShotSize. With no database open, it returns
     * before anything is changed.
     */
    private fun purgeOneShotClearCache(purgeDays: Int, oneShotSize: Int) {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return
        var purgeDays = purgeDays
        val oneShotSize = oneShotSize
        val calendar = MPUtility.getLocalCalender()
        // The sign is normalised so that 7 and -7 both give a cutoff 7 days back. The value
        // becomes -7, and calendar.add moves the date back by that many days.
        purgeDays = abs(purgeDays)
        purgeDays *= -1
        calendar.add(Calendar.DATE, purgeDays)
        // The cutoff is in epoch milliseconds. It is passed as a double because the queries
        // compare the created-date property with Expression.doubleValue.
        val purgeDate = calendar.timeInMillis
        showStatus("Preparing Cache")
        isPurging = true
        // Number documents for the location, oldest cutoff applied and up to oneShotSize of them.
        // The result holds document IDs (Meta.id), so they are purged as they are.
        val aryGNNForPurge = getGenOrderNumForPurge(
            MPLocationManager.getLocationID(),
            mutableListOf(
                "orderNumberID",
                CBModelObjects.CB_DocType,
                CBModelObjects.CB_LocationID,
                CBModelObjects.CB_CommChannel,
                CBModelObjects.CB_DateCreated
            ), purgeDate.toDouble(), oneShotSize
        )
        val aryGRefNumberForPurge = getGenRefNumberForPurge(
            MPLocationManager.getLocationID(),
            mutableListOf(
                "refNumberID",
                CBModelObjects.CB_DocType,
                CBModelObjects.CB_LocationID,
                CBModelObjects.CB_CommChannel,
                CBModelObjects.CB_DateCreated
            ), purgeDate.toDouble(), oneShotSize
        )
        // Returns orderID values, not document IDs. These values drive the five related-document
        // lookups below, and the order IDs themselves are rebuilt before purging.
        val aryOrdersForPurge =
            getOrderForPurge(MPLocationManager.getLocationID(), purgeDate.toDouble(), oneShotSize)
        // Related documents are found by their orderID field, so an empty order list gives empty
        // lists for all five types.
        val aryPaymentsForPurge = getDocsForPurge(
            MPLocationManager.getLocationID(),
            aryOrdersForPurge,
            CBModelObjects.CB_DocType_Payment
        )
        val aryCartsForPurge =
            getDocsForPurge(MPLocationManager.getLocationID(), aryOrdersForPurge, CBModelObjects.CB_DocType_Cart)
        val aryChecksForPurge =
            getDocsForPurge(MPLocationManager.getLocationID(), aryOrdersForPurge, CBModelObjects.CB_DocType_Check)
        val arytxDetailsForPurge = getDocsForPurge(
            MPLocationManager.getLocationID(),
            aryOrdersForPurge,
            CBModelObjects.CB_DocType_Transaction_Detail
        )
        val aryGiftTxDetailForPurge = getDocsForPurge(
            MPLocationManager.getLocationID(),
            aryOrdersForPurge,
            CBModelObjects.CB_DocType_Gift_Transaction_Detail
        )
        // Transaction requests are chosen by date alone, independent of the selected orders.
        val aryTXReqsForPurge = getTransactionRequestForPurge(
            MPLocationManager.getLocationID(),
            purgeDate.toDouble(),
            oneShotSize
        )

        // For example, 10 orders with 12 payments, 10 carts, 10 checks, 15 details, 0 gift
        // details, 3 number documents of each kind and 10 requests gives 73.
        val totalRecordToPurge = aryGNNForPurge.size + aryGRefNumberForPurge.size +
                aryOrdersForPurge.size +
                aryPaymentsForPurge.size + aryCartsForPurge.size +
                aryChecksForPurge.size + arytxDetailsForPurge.size +
                aryGiftTxDetailForPurge.size + aryTXReqsForPurge.size



        cleared = 0
        isPurging = true
        MPAppStatus.purgeStatus = isPurging
        // With nothing to purge, the pass ends here and LAST_PURGE is not written.
        if (totalRecordToPurge == 0) {
            stopPurge()
            return
        }

        showStatus("Clearing $totalRecordToPurge files")

        isPurging = true
        MPAppStatus.purgeStatus = isPurging

        // The groups run in a fixed order: orders, payments, details, requests, order numbers,
        // checks, carts, details again, gift details, then reference numbers. Each group adds its
        // size to cleared and publishes it through updateCleared.
        try {
            if (aryOrdersForPurge != null && aryOrdersForPurge.size > 0) {
                var new: String
                for (old in aryOrdersForPurge) {
                    // A failing purge for one ID is ignored and the loop moves on. The count below
                    // still adds the whole list size.
                    try {
                        // order documents are keyed by their doc type prefix
                        new = "${CBModelObjects.CB_DocType_Order}:$old"
                        couchbaseDatabase.purge(new)
                    } catch (e: Exception) {
                    }
                }
                if (aryOrdersForPurge.size > 0) {
                    cleared += aryOrdersForPurge.size
                    updateCleared()
                }
            }
            if (aryPaymentsForPurge != null && aryPaymentsForPurge.size > 0) {
                for (paymentId in aryPaymentsForPurge) {
                    try {
                        couchbaseDatabase.purge(paymentId)
                    } catch (e: Exception) {
                    }
                }
                if (aryPaymentsForPurge.size > 0) {
                    cleared += aryPaymentsForPurge.size
                    updateCleared()
                }
            }
            if (arytxDetailsForPurge != null && arytxDetailsForPurge.size > 0) {
                for (txDetailid in arytxDetailsForPurge) {
                    try {
                        couchbaseDatabase.purge(txDetailid)
                    } catch (e: Exception) {
                    }
                }
                if (arytxDetailsForPurge.size > 0) {
                    cleared += arytxDetailsForPurge.size
                    updateCleared()
                }
            }
            if (aryTXReqsForPurge != null && aryTXReqsForPurge.size > 0) {
                for (rowId in aryTXReqsForPurge) {
                    try {
                        couchbaseDatabase.purge(rowId)
                    } catch (e: Exception) {
                    }
                }
                if (aryTXReqsForPurge.size > 0) {
                    cleared += aryTXReqsForPurge.size
                    updateCleared()
                }
            }
            if (aryGNNForPurge != null && aryGNNForPurge.size > 0) {
                for (gnnDocID in aryGNNForPurge) {
                    try {
                        couchbaseDatabase.purge(gnnDocID)
                    } catch (e: Exception) {
                    }
                }
                if (aryGNNForPurge.size > 0) {
                    cleared += aryGNNForPurge.size
                    updateCleared()
                }
            }

            if (aryChecksForPurge != null && aryChecksForPurge.size > 0) {
                for (checkId in aryChecksForPurge) {
                    try {
                        couchbaseDatabase.purge(checkId)
                    } catch (e: Exception) {
                    }
                }
                if (aryChecksForPurge.size > 0) {
                    cleared += aryChecksForPurge.size
                    updateCleared()
                }
            }
            if (aryCartsForPurge != null && aryCartsForPurge.size > 0) {
                for (cartId in aryCartsForPurge) {
                    try {
                        couchbaseDatabase.purge(cartId)
                    } catch (e: Exception) {
                    }
                }
                if (aryCartsForPurge.size > 0) {
                    cleared += aryCartsForPurge.size
                    updateCleared()
                }
            }
            if (arytxDetailsForPurge != null && arytxDetailsForPurge.size > 0) {
                for (txdetailsId in arytxDetailsForPurge) {
                    try {
                        couchbaseDatabase.purge(txdetailsId)
                    } catch (e: Exception) {
                    }
                }
                if (arytxDetailsForPurge.size > 0) {
                    cleared += arytxDetailsForPurge.size
                    updateCleared()
                }
            }
            if (aryGiftTxDetailForPurge != null && aryGiftTxDetailForPurge.size > 0) {
                for (giftTxDetailId in aryGiftTxDetailForPurge) {
                    try {
                        couchbaseDatabase.purge(giftTxDetailId)
                    } catch (e: Exception) {
                    }
                }
                if (aryGiftTxDetailForPurge.size > 0) {
                    cleared += aryGiftTxDetailForPurge.size
                    updateCleared()
                }
            }
            if (aryGRefNumberForPurge != null && aryGRefNumberForPurge.size > 0) {
                for (refId in aryGRefNumberForPurge) {
                    try {
                        couchbaseDatabase.purge(refId)
                    } catch (e: Exception) {
                    }
                }
                if (aryGRefNumberForPurge.size > 0) {
                    cleared += aryGRefNumberForPurge.size
                    updateCleared()
                }
            }

            // LAST_PURGE is written only when every group finishes without an exception reaching
            // the outer catch. startPurge compares it against purgeInterval. globalContext must be
            // set by the time a purge runs, or the cast throws and is caught below.
            Prefs(MPGlobalCache.globalContext as Context).setSomeLongValue(
                "LAST_PURGE",
                MPUtility.getCurrentMilliSecond().toLong()
            )
            stopPurge()
        } catch (ex: Exception) {
            hideProgressView()
        }
    }

    /**
     * Batch-close variant. It takes every qualifying order created before now, with no retention
     * offset and no limit, plus the linked documents and all transaction requests before now. It
     * does not handle number documents and does not write LAST_PURGE.
     */
    private fun purgeOneShotClearCacheforBatchClose() {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return
        // The cutoff is the time from the local calendar with no days subtracted, so age only has
        // to be older than the call.
        val purgeDate = MPUtility.getLocalCalender().getTimeInMillis()
        showStatus("Preparing Cache")
        isPurging = true
        // Only orders flagged batchClosed with isPurged equal to 0 are returned, as orderID
        // values.
        val aryOrdersForPurge = getOrderForPurgeForBatchClose(
            MPLocationManager.getLocationID(),
            purgeDate.toDouble()
        )
        val aryPaymentsForPurge = getDocsForPurge(
            MPLocationManager.getLocationID(),
            aryOrdersForPurge,
            CBModelObjects.CB_DocType_Payment
        )
        val aryCartsForPurge =
            getDocsForPurge(MPLocationManager.getLocationID(), aryOrdersForPurge, CBModelObjects.CB_DocType_Cart)
        val aryChecksForPurge =
            getDocsForPurge(MPLocationManager.getLocationID(), aryOrdersForPurge, CBModelObjects.CB_DocType_Check)
        val arytxDetailsForPurge = getDocsForPurge(
            MPLocationManager.getLocationID(),
            aryOrdersForPurge,
            CBModelObjects.CB_DocType_Transaction_Detail
        )
        val aryGiftTxDetailForPurge = getDocsForPurge(
            MPLocationManager.getLocationID(),
            aryOrdersForPurge,
            CBModelObjects.CB_DocType_Gift_Transaction_Detail
        )
        // The two-argument overload has no limit, so every transaction request older than the
        // cutoff is returned.
        val aryTXReqsForPurge =
            getTransactionRequestForPurge(MPLocationManager.getLocationID(), purgeDate.toDouble())
        val totalCount = aryOrdersForPurge.size +
                aryPaymentsForPurge.size + aryCartsForPurge.size +
                aryChecksForPurge.size + arytxDetailsForPurge.size +
                aryGiftTxDetailForPurge.size + aryTXReqsForPurge.size
        cleared = 0
        isPurging = true
        MPAppStatus.purgeStatus = isPurging
        if (totalCount == 0) {
            stopPurge()
            return
        }
        showStatus("Clearing $totalCount files")
        isPurging = true
        MPAppStatus.purgeStatus = isPurging

        try {
            val ordersCount = aryOrdersForPurge.size
            val paymentsCount = aryPaymentsForPurge.size
            val txDetailsCount = arytxDetailsForPurge.size
            val giftTxDetailsCount = aryGiftTxDetailForPurge.size
            val transactionReqCount = aryTXReqsForPurge.size

            // Order document IDs are rebuilt from the type prefix and orderID, the same way as in
            // purgeOneShotClearCache.
            if (aryOrdersForPurge != null && aryOrdersForPurge.size > 0) {
                var new: String
                for (docId in aryOrdersForPurge) {
                    try {
                        new = "${CBModelObjects.CB_DocType_Order}:$docId"
                        couchbaseDatabase.purge(new)
                    } catch (e: Exception) {
                    }
                }
                if (aryOrdersForPurge.size > 0) {
                    cleared += aryOrdersForPurge.size
                    updateCleared()
                }
            }
            if (aryPaymentsForPurge != null && aryPaymentsForPurge.size > 0) {
                for (paymentId in aryPaymentsForPurge) {
                    try {
                        couchbaseDatabase.purge(paymentId)
                    } catch (e: Exception) {
                    }
                }
                if (aryPaymentsForPurge.size > 0) {
                    cleared += aryPaymentsForPurge.size
                    updateCleared()
                }
            }
            if (arytxDetailsForPurge != null && arytxDetailsForPurge.size > 0) {
                for (txDetailid in arytxDetailsForPurge) {
                    try {
                        couchbaseDatabase.purge(txDetailid)
                    } catch (e: Exception) {
                    }
                }
                if (arytxDetailsForPurge.size > 0) {
                    cleared += arytxDetailsForPurge.size
                    updateCleared()
                }
            }
            if (aryTXReqsForPurge != null && aryTXReqsForPurge.size > 0) {
                for (rowId in aryTXReqsForPurge) {
                    try {
                        couchbaseDatabase.purge(rowId)
                    } catch (e: Exception) {
                    }
                }
                if (aryTXReqsForPurge.size > 0) {
                    cleared += aryTXReqsForPurge.size
                    updateCleared()
                }
            }
            if (aryChecksForPurge != null && aryChecksForPurge.size > 0) {
                for (checkId in aryChecksForPurge) {
                    try {
                        couchbaseDatabase.purge(checkId)
                    } catch (e: Exception) {
                    }
                }
                if (aryChecksForPurge.size > 0) {
                    cleared += aryChecksForPurge.size
                    updateCleared()
                }
            }
            if (aryCartsForPurge != null && aryCartsForPurge.size > 0) {
                for (cartId in aryCartsForPurge) {
                    try {
                        couchbaseDatabase.purge(cartId)
                    } catch (e: Exception) {
                    }
                }
                if (aryCartsForPurge.size > 0) {
                    cleared += aryCartsForPurge.size
                    updateCleared()
                }
            }
            if (arytxDetailsForPurge != null && arytxDetailsForPurge.size > 0) {
                for (txdetailsId in arytxDetailsForPurge) {
                    try {
                        couchbaseDatabase.purge(txdetailsId)
                    } catch (e: Exception) {
                    }
                }
                if (arytxDetailsForPurge.size > 0) {
                    cleared += arytxDetailsForPurge.size
                    updateCleared()
                }
            }
            if (aryGiftTxDetailForPurge != null && aryGiftTxDetailForPurge.size > 0) {
                for (giftTxDetailId in aryGiftTxDetailForPurge) {
                    try {
                        couchbaseDatabase.purge(giftTxDetailId)
                    } catch (e: Exception) {
                    }
                }
                if (aryGiftTxDetailForPurge.size > 0) {
                    cleared += aryGiftTxDetailForPurge.size
                    updateCleared()
                }
            }

            // Reached when all groups finish. The flag is reset, but the Prefs timestamp is left
            // unchanged.
            stopPurge()
        } catch (ex: Exception) {
            hideProgressView()
        }
    }

    /**
     * Publishes the running count after a group and re-asserts the purging flag, so purgeStatus
     * stays true between groups.
     */
    private fun updateCleared() {
        val theString = "Cleared $cleared files"
        showStatus(theString)
        isPurging = true
        MPAppStatus.purgeStatus = isPurging
    }

    /**
     * Finds reference-number documents for the location and current comm channel created before
     * purgeDate. Documents with isPurged missing, null or 0 qualify. It returns their document
     * IDs, capped at oneShotSize with no ordering, so which documents fill the cap is not set by
     * the query.
     */
    private fun getGenRefNumberForPurge(
        locationID: String,
        aryParam: List<String>,
        purgeDate: Double,
        oneShotSize: Int
    ): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val select = Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(CBModelObjects.CB_DocType_GenRefNumber))
            .and(
                Expression.property(CBModelObjects.CB_CommChannel).equalTo(
                    Expression.string(
                        MPLocationManager.getCommChannel()
                    )
                )
            )
            .and(Expression.property(CBModelObjects.CB_DateCreated).lessThan(Expression.doubleValue(purgeDate)))
            .and(Expression.property("isPurged").isNullOrMissing().or(Expression.property("isPurged").equalTo(Expression.intValue(0))))
            .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        // Selecting Meta.id yields a result column named "id", which is the key read below.
        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.collection(couchbaseDatabase)).where(select).limit(
                Expression.intValue(
                    oneShotSize
                )
            )
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap() as HashMap<String, Any>
                docId = map["id"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            // A failed query or result read gives an empty list, so the caller purges nothing for
            // this type.
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    /**
     * Finds closed orders (status 1 and isClosed 1) not yet marked purged, created before
     * purgeDate, for this location and comm channel. It returns their orderID property values
     * rather than document IDs.
     */
    private fun getOrderForPurge(
        locationID: String,
        purgeDate: Double,
        oneShotSize: Int
    ): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val select = Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(CBModelObjects.CB_DocType_Order))
            .and(
                Expression.property(CBModelObjects.CB_CommChannel).equalTo(
                    Expression.string(
                        MPLocationManager.getCommChannel()
                    )
                )
            )
            .and(Expression.property("status").equalTo(Expression.intValue(1)))
            .and(Expression.property("isClosed").equalTo(Expression.intValue(1)))
            .and(Expression.property("isPurged").isNullOrMissing().or(Expression.property("isPurged").equalTo(Expression.intValue(0))))
            .and(Expression.property(CBModelObjects.CB_DateCreated).lessThan(Expression.doubleValue(purgeDate)))
            .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        // Sorting by created date ascending with the limit means the oldest oneShotSize orders are
        // taken first. Later passes pick up the rest.
        val query = QueryBuilder.select(SelectResult.property("orderID"))
            .from(DataSource.collection(couchbaseDatabase)).where(select)
            .orderBy(Ordering.property(CBModelObjects.CB_DateCreated).ascending()).limit(
                Expression.intValue(
                    oneShotSize
                )
            )
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap()
                docId = map["orderID"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    /**
     * Same selection as getGenRefNumberForPurge but for order-number documents. It returns
     * document IDs capped at oneShotSize, with no ordering.
     */
    private fun getGenOrderNumForPurge(
        locationID: String,
        aryParam: List<String>,
        purgeDate: Double,
        oneShotSize: Int
    ): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val select =
            Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(CBModelObjects.CB_DocType_GenOrderNumber))
                .and(
                    Expression.property(CBModelObjects.CB_CommChannel).equalTo(
                        Expression.string(
                            MPLocationManager.getCommChannel()
                        )
                    )
                )
                .and(Expression.property("isPurged").isNullOrMissing().or(Expression.property("isPurged").equalTo(Expression.intValue(0))))
                .and(Expression.property(CBModelObjects.CB_DateCreated).lessThan(Expression.doubleValue(purgeDate)))
                .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.collection(couchbaseDatabase)).where(select).limit(
                Expression.intValue(
                    oneShotSize
                )
            )
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap() as HashMap<String, Any>
                docId = map["id"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    /**
     * Returns the IDs of every document of docType whose orderID is one of the given values, for
     * this location and comm channel. There is no date filter and no limit, so the count follows
     * the number of linked documents per order.
     */
    private fun getDocsForPurge(
        locationID: String,
        aryOrderID: List<String>,
        docType: String
    ): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val arySubDocIds: MutableList<String> = ArrayList()
        // An empty list returns before building the query, so no IN clause is made with zero
        // values.
        if (aryOrderID.isEmpty()) return arySubDocIds
        for (i in aryOrderID.indices) {
            val str = aryOrderID[i]
            var subId = str
            // only the part before the first ':' is matched against orderID
            val split = str.split(":").toTypedArray()
            // For example, "A17:2" becomes "A17", and an ID with no colon is used whole.
            if (split.size > 0) subId = split[0]
            arySubDocIds.add(subId)
        }

        val ids: MutableList<Expression> = ArrayList()
        for (str in arySubDocIds) {
            ids.add(Expression.string(str))
        }

        val select = Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(docType)).and(
            Expression.property(CBModelObjects.CB_CommChannel).equalTo(
                Expression.string(
                    MPLocationManager.getCommChannel()
                )
            )
        )
            .and(Expression.property("orderID").`in`(*ids.toTypedArray()))
            .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        // Duplicate order IDs in the input only repeat values inside the IN list. Each matching
        // document is still returned once.
        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.collection(couchbaseDatabase)).where(select)
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap()
                docId = map["id"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    /**
     * Transaction requests created before purgeDate for this location and comm channel, oldest
     * first, at most oneShotSize. There is no isPurged condition, so every request past the cutoff
     * qualifies.
     */
    private fun getTransactionRequestForPurge(
        locationID: String,
        purgeDate: Double,
        oneShotSize: Int
    ): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val select =
            Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(CBModelObjects.CB_DocType_TransactionRequest))
                .and(
                    Expression.property(CBModelObjects.CB_CommChannel).equalTo(
                        Expression.string(
                            MPLocationManager.getCommChannel()
                        )
                    )
                )
                .and(Expression.property(CBModelObjects.CB_DateCreated).lessThan(Expression.doubleValue(purgeDate)))
                .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.collection(couchbaseDatabase)).where(select)
            .orderBy(Ordering.property(CBModelObjects.CB_DateCreated).ascending()).limit(
                Expression.intValue(
                    oneShotSize
                )
            )
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap()
                docId = map["id"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    /**
     * Unlimited overload used by the batch-close path. It has the same filter and order as above
     * but no limit, so every matching request is returned in one list.
     */
    private fun getTransactionRequestForPurge(
        locationID: String,
        purgeDate: Double
    ): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val select = Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(CBModelObjects.CB_DocType_TransactionRequest))
            .and(
                Expression.property(CBModelObjects.CB_CommChannel).equalTo(
                    Expression.string(
                        MPLocationManager.getCommChannel()
                    )
                )
            )
            .and(Expression.property(CBModelObjects.CB_DateCreated).lessThan(Expression.doubleValue(purgeDate)))
            .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.collection(couchbaseDatabase)).where(select)
            .orderBy(Ordering.property(CBModelObjects.CB_DateCreated).ascending())
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap()
                docId = map["id"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    /**
     * Batch-close order selection. It adds batchClosed equal to 1 and requires isPurged to equal
     * 0, so an order with no isPurged field does not match here, unlike in getOrderForPurge. There
     * is no limit, and results come oldest first.
     */
    private fun getOrderForPurgeForBatchClose(locationID: String, purgeDate: Double): List<String> {
        val couchbaseDatabase = CouchbaseHelper.couchbaseDatabase ?: return ArrayList()
        val select = Expression.property(CBModelObjects.CB_DocType).equalTo(Expression.string(CBModelObjects.CB_DocType_Order))
            .and(Expression.property(CBModelObjects.CB_CommChannel).equalTo(Expression.string(MPLocationManager.getCommChannel())))
            .and(Expression.property("status").equalTo(Expression.intValue(1)))
            .and(Expression.property("isClosed").equalTo(Expression.intValue(1)))
            .and(Expression.property("batchClosed").equalTo(Expression.intValue(1)))
            .and(Expression.property("isPurged").equalTo(Expression.intValue(0)))
            .and(Expression.property(CBModelObjects.CB_DateCreated).lessThan(Expression.doubleValue(purgeDate)))
            .and(Expression.property(CBModelObjects.CB_LocationID).equalTo(Expression.string(locationID)))
        // Like getOrderForPurge, it returns orderID values that the caller turns into document IDs
        // with the order type prefix.
        val query = QueryBuilder.select(SelectResult.property("orderID"))
            .from(DataSource.collection(couchbaseDatabase)).where(select).orderBy(
                Ordering.property(
                    CBModelObjects.CB_DateCreated
                ).ascending()
            )
        var purgePhotoList: MutableList<String>
        try {
            var docId: String?
            purgePhotoList = ArrayList()
            val rs = query.execute()
            for (result in rs) {
                val map = result.toMap()
                docId = map["orderID"] as? String
                if (docId != null) purgePhotoList.add(docId)
            }
        } catch (e: Exception) {
            purgePhotoList = ArrayList()
        }
        return purgePhotoList
    }

    private fun showStatus(str: String) {}


    private fun hideProgressView() {}

    /**
     * Reads the stored sync configuration on each call. When there is none, or it has no retention
     * value, the result is 7 days, the same default the purge paths use.
     */
    fun getDataRetentionDays(): Int {
        val syncConfig = CouchbaseDBHelper.getSyncConfigurationDetails()
        return syncConfig?.dataRetention ?: 7
    }

    // hard deletes purged transactional documents older than 90 days
    fun executePurgedDocumentToDelete() {
        // The work runs in a coroutine on MPDeviceLogManager.globalLowThreadScope, so the caller
        // returns at once. This path does not use the purgeRunning guard, so it can overlap a
        // purge thread.
        MPDeviceLogManager.globalLowThreadScope.launch {
           // With no open database, the coroutine ends before any query.
           if (CouchbaseHelper.couchbaseDatabase == null)return@launch

            // The cutoff comes from Calendar.getInstance in the default time zone, not from
            // getLocalCalender as in the purge paths. It is moved back 90 days and passed as epoch
            // milliseconds.
            val dateToDelete = Calendar.getInstance()
            dateToDelete.add(Calendar.DATE, -90)
            // Only documents of these eight types are considered for deletion.
            val docTypeArrs = arrayListOf(
                CBModelObjects.CB_DocType_Item,
                CBModelObjects.CB_DocType_Cart,
                CBModelObjects.CB_DocType_Order,
                CBModelObjects.CB_DocType_Check,
                CBModelObjects.CB_DocType_Payment,
                CBModelObjects.CB_DocType_TransactionDetail,
                CBModelObjects.CB_DocType_Customer,
                CBModelObjects.CB_DocType_CustomerNotes
            )

            val transactionalPurgedDocumentToDelete =
                CouchbaseDBHelper6.getTransactionalPurgedDocumentToDelete(
                    200,
                    dateToDelete.timeInMillis,
                    docTypeArrs
                )
            // Whatever IDs or documents the lookup returns are handed to hardDeleteDocumentinBatch
            // in a single call. An empty result just passes an empty list.
            CouchbaseDBHelper.hardDeleteDocumentinBatch(transactionalPurgedDocumentToDelete)
        }
    }

}
