package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.views.reports.MPBatchReportDM
import java.util.ArrayList

object MPValorHelper {

    fun buildReportsFromApi(root: Map<String, Any?>): Map<String, Any?> {
        // Closed keys are checked first, so a payload carrying both closed and open keys is
        // reported as closed.
        val hasClosed = root.containsKey("closedBatchDetails") || root.containsKey("closednewBatchDetails")
        val hasOpen   = root.containsKey("openBatchDetails") || root.containsKey("batchSummaryDetails")

        if (hasClosed) {
            return buildRespFromClosedBatch(root) + mapOf(
                "batchType" to "CLOSED",
                "status"    to (root["status"]?.toString() ?: "UNKNOWN"),
                "statusMsg" to (root["statusMsg"]?.toString() ?: "")
            )
        }

        if (hasOpen) {

            val alldetails = asMaps(root["batchSummaryDetails"])
            // Only the first open batch record is read; an empty list leaves every total to the
            // detail-row fallbacks.
            val open = asMaps(root["openBatchDetails"]).firstOrNull() ?: emptyMap()

            // Only the exact string "00" passes; a numeric 0 or "0" is treated as declined.
            fun isOk(v: Any?) = (v as? String) == "00"
            // A missing or non-numeric is_voided counts as not voided.
            fun notVoided(v: Any?) = ((v as? Number)?.toInt() ?: 0) == 0

            // The open path counts AUTH, CAPTURE and COMPLETE as sales, unlike the closed path,
            // which counts SALE only; refunds are never checked for voids.
            val sales = alldetails.filter {
                val t = (it["txn_type"] as? String)?.uppercase()
                (t == "SALE" || (t == "AUTH") || (t == "CAPTURE") || (t == "COMPLETE")) && isOk(it["response_code"]) && notVoided(it["is_voided"])
            }
            val refunds = alldetails.filter { (it["txn_type"] as? String).equals("REFUND", true) && isOk(it["response_code"]) }

            val saleAmt = sales.sumOf { n(it["amount"]) }
            val refundAmt = refunds.sumOf { n(it["amount"]) }

            // Totals from the open batch summary win over sums of the detail rows
            val totCreditAmt = open["base_amount_totals"]?.let { n(it) } ?: (saleAmt - refundAmt)
            val tipAmt       = open["total_tip_amount"]?.let { n(it) } ?: sales.sumOf { n(it["tip_amount"]) }

            // A tip_counts of 0 is treated like a missing one and replaced by the number of sales
            // with a positive tip.
            val tipCount = (open["tip_counts"] as? Number)?.toInt()
                .takeIf { !it.isNilOrZero() } ?: sales.count { n(it["tip_amount"]) > 0 }

            val surchargePH  = sales.sumOf { n(it["surcharge_fee_amount"]) }
            val customFeePH  = open["custom_fee_totals"]?.let { n(it) } ?: sales.sumOf { n(it["custom_fee_amount"]) }

            // Detail-row surcharges take priority; custom fees are reported only when that sum is
            // zero or negative.
            val surchargeAmt = if (surchargePH > 0) surchargePH else customFeePH
            // The elvis binds looser than the minus, so the fallback is the full difference of
            // sale and refund txamount sums.
            val netAmount = open["transaction_total_amount"]?.let { n(it) }
                ?: sales.sumOf { n(it["txamount"]) } - refunds.sumOf { n(it["txamount"]) }

            // Taken from the first detail row, or empty when there are none.
            val batchCode = alldetails.firstOrNull()?.get("batch_no")?.toString() ?: ""

            val respFields = mapOf(
                "batchType"        to "OPEN",
                "status"           to (root["status"]?.toString() ?: "UNKNOWN"),
                "statusMsg"        to (root["statusMsg"]?.toString() ?: ""),
                "totCreditAmt"     to totCreditAmt,
                "netAmount"        to netAmount,
                "batch"            to batchCode,
                "transactionCount" to ((open["total_transactions"] as? Number)?.toInt() ?: alldetails.size),
                "refundAmt"        to refundAmt,
                "refundCount"      to refunds.size,
                "tipAmt"           to tipAmt,
                "tipCount"         to tipCount,
                "surchargeAmt"     to surchargeAmt
            )
            return respFields
        }

        // Same keys as the open result with zeroed values, so callers can read fields without null
        // checks.
        return mapOf(
            "batchType"        to "UNKNOWN",
            "status"           to "ERROR",
            "statusMsg"        to "Unsupported payload: neither open nor closed batch keys present",
            "totCreditAmt"     to 0L,
            "netAmount"        to 0L,
            "batch"            to "",
            "transactionCount" to 0,
            "refundAmt"        to 0L,
            "refundCount"      to 0,
            "tipAmt"           to 0L,
            "tipCount"         to 0,
            "surchargeAmt"     to 0L
        )
    }

    /**
     * transactionCount here is read from the root map, not from the totals record.
     */
    fun buildRespFromClosedBatch(root: Map<String, Any?>): Map<String, Any?> {
        val closed = asMaps(root["closedBatchDetails"])
        val totals = asMaps(root["closednewBatchDetails"]).firstOrNull()

        val sales = closed.filter {
            (it["txn_type"] as? String).equals("SALE", true) &&
                    (it["response_code"] as? String) == "00" &&
                    ((it["is_voided"] as? Number)?.toInt() ?: 0) == 0
        }

        val refunds = closed.filter {
            (it["txn_type"] as? String).equals("REFUND", true) &&
                    (it["response_code"] as? String) == "00"
        }

        val saleAmt = sales.sumOf { n(it["amount"]) }
        val refundAmt = refunds.sumOf { n(it["amount"]) }

        // When a totals record exists its values are used, even if a field is missing
        val totCreditAmt = if (totals != null) n(totals["base_amount_totals"])
            else (saleAmt - refundAmt)

        val tipAmt = if (totals != null) n(totals["total_tip_amount"])
            else sales.sumOf { n(it["tip_amount"]) }

        val surchargePH = sales.sumOf { n(it["surcharge_fee_amount"]) }

        val customFeePH = if (totals != null) n(totals["custom_fee_totals"])
            else sales.sumOf { n(it["custom_fee_amount"]) }

        val surchargeAmt = if (surchargePH > 0) surchargePH else customFeePH

        val netAmount = if (totals != null) n(totals["transaction_total_amount"])
            else (sales.sumOf { n(it["txamount"]) } - refunds.sumOf { n(it["txamount"]) })

        val sumTipCount = sales.count {
            n(it["tip_amount"]) > 0
        }
        // takeIf turns a zero count into null so the per-sale count is used.
        val totalTipCount = (totals?.get("tip_counts") as? Number)?.toInt().takeIf { !it.isNilOrZero() }

        val tipCount = (totalTipCount ?: sumTipCount)

        val batchCode = closed.firstOrNull()?.get("batch_no")?.toString() ?: ""

        return mapOf(
            "totCreditAmt"     to totCreditAmt,
            "netAmount"        to netAmount,
            "batch"            to batchCode,
            "transactionCount" to ((root["transactionCount"] as? Number)?.toInt() ?: closed.size),
            "refundAmt"        to refundAmt,
            "refundCount"      to refunds.size,
            "tipAmt"           to tipAmt,
            "tipCount"         to tipCount,
            "surchargeAmt"     to surchargeAmt
        )
    }

    /**
     * Unparsable strings and other types become 0.0.
     */
    private fun d(v: Any?): Double = when (v) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    /**
     * Always returns a one-element list; the filters repeat those in buildRespFromClosedBatch so
     * creditCount matches its sales.
     */
    private fun parseClosedBatchToReport(root: Map<String, Any?>): ArrayList<MPBatchReportDM> {
        val list = ArrayList<MPBatchReportDM>()

        val flatFields = buildRespFromClosedBatch(root)
        // details for counts
        val details = asMaps(root["closedBatchDetails"])

        val sales = details.filter {
            (it["txn_type"] as? String).equals("SALE", true) &&
                    (it["response_code"] as? String) == "00" &&
                    ((it["is_voided"] as? Number)?.toInt() ?: 0) == 0
        }

        val refunds = details.filter {
            (it["txn_type"] as? String).equals("REFUND", true) &&
                    (it["response_code"] as? String) == "00"
        }

        val report = MPBatchReportDM().apply {
            this.success = true
            this.message = "Closed batch summary"
            this.creditPurchaseCount = (flatFields["transactionCount"] as? Number)?.toInt() ?: details.size
            this.batchNum = flatFields["batch"]?.toString() ?: ""
            this.chargeTotal = d(flatFields["totCreditAmt"])
            this.creditCount = sales.size
            this.totalTip = d(flatFields["tipAmt"])
            this.tipCount = (flatFields["tipCount"] as? Number)?.toInt() ?: 0
            this.refundTotal = d(flatFields["refundAmt"])
            this.refundCount = (flatFields["refundCount"] as? Number)?.toInt() ?: refunds.size

        }

        list.add(report)

        return list
    }

    /**
     * Non-list input yields an empty list and non-map entries are dropped; key types are not
     * checked by the cast.
     */
    private fun asMaps(list: Any?): List<Map<String, Any?>> =
        (list as? List<*>)?.mapNotNull { it as? Map<String, Any?> } ?: emptyList()

    /**
     * Decimal strings such as "12.50" fail toLongOrNull and become 0, while a Double 12.5 is
     * truncated to 12, so amounts are expected as whole-number strings or integers.
     */
    private fun n(v: Any?): Long = when (v) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull() ?: 0L
        else -> 0L
    }

}
