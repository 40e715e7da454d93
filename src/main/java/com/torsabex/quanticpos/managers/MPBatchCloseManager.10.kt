package com.torsabex.quanticpos.managers

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPCommonHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import java.util.HashMap

object MPBatchCloseManager {
    private var isClosingBatch = false

    /**
     * Fetches open pre-auths from the current credit gateway for cloud, WLAN or USB terminals. Any
     * other terminal type, or no credit gateway, returns without showing anything.
     */
    fun requestToAllOpenPreAuthDetailOfAMP(ctx: Context?, listener: BatchCloseListener?) {
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gateway != null) {
            if (gateway.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
                QMessage.showLoader("${localizedString(R.string.loading)}...")

                MPAMPCommonHelper.doCodeToGetAllOpenPreAuthDetail(
                    gateway
                ) { data, error ->
                    QMessage.hideLoader()

                    // The cloud reply is a Gson tree, so the batch XML sits two levels down under
                    // "responseData" then "Payload". The WLAN/USB branch below reads the same key
                    // straight from the top-level map.
                    if (error == null && data is LinkedTreeMap<*, *>) {
                        val responseData = data["responseData"] as? LinkedTreeMap<*, *>
                        if (responseData != null) {
                            val payload = responseData["Payload"]
                            if (payload is LinkedTreeMap<*, *>) {
                                // A missing or non-string XML value ends the callback quietly. The
                                // loader is already hidden and no toast or dialog is shown.
                                if (
                                    payload["response_xmldata_key"] == null
                                    ||
                                    payload["response_xmldata_key"] !is String
                                ) {
                                    return@doCodeToGetAllOpenPreAuthDetail
                                }
                                val batchEnquiryXMLValue =
                                    payload["response_xmldata_key"] as String

                                val mReport = MPAMPHelper.parseAMPBatchReport(
                                    batchEnquiryXMLValue
                                )
                                if (mReport != null) {
                                    // The report is marked processed and successful once the XML
                                    // parses. A null parse result shows no message.
                                    mReport.batchOptionType = MPBatchOptionType.OPEN_PRE_AUTH
                                    mReport.processed = true
                                    mReport.success = true
                                    mReport.gatewayObj =
                                        MPPaymentGatewayManager.getCurrentGatewayByType(
                                            MPPaymentGatewayType.CREDIT
                                        )
                                    mReport.terminalObj = MPTerminalManager.getTerminalObject()

                                    createPreAuthListForAMP(
                                        ctx,
                                        MPBatchCloseType.OPEN_PRE_AUTH,
                                        mReport
                                    )

                                    // Cleared only after a report was built and passed on. The
                                    // error, toast and early-return paths leave the flag
                                    // unchanged.
                                    isClosingBatch = false
                                }

                            }
                        }
                    } else if (error?.displayMessage != null) {
                        MPDialogManager.showSmallMessageDialog(
                            message = error.displayMessage,
                        )
                    } else {
                        QMessage.showToast(localizedString(R.string.no_pre_auth_transactions_found))
                    }
                }
            } else if (
                gateway.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue
                ||
                gateway.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue
            ) {

                QMessage.showLoader("${localizedString(R.string.loading)}...")

                MPAMPCommonHelper.doCodeToGetAllOpenPreAuthDetail(
                    gateway
                ) { data, error ->

                    QMessage.hideLoader()

                    // WLAN and USB replies arrive as a flat HashMap. A reply of any other type
                    // with no error falls through to the no-pre-auth toast.
                    if (error == null && data is HashMap<*, *>) {
                        if (
                            data["response_xmldata_key"] == null
                            ||
                            data["response_xmldata_key"] !is String
                        ) {
                            return@doCodeToGetAllOpenPreAuthDetail
                        }

                        val batchEnquiryXMLValue =
                            data["response_xmldata_key"] as String

                        val mReport = MPAMPHelper.parseAMPBatchReport(
                            batchEnquiryXMLValue
                        )
                        if (mReport != null) {
                            mReport.batchOptionType = MPBatchOptionType.OPEN_PRE_AUTH
                            mReport.processed = true
                            mReport.success = true
                            mReport.gatewayObj =
                                MPPaymentGatewayManager.getCurrentGatewayByType(
                                    MPPaymentGatewayType.CREDIT
                                )
                            mReport.terminalObj = MPTerminalManager.getTerminalObject()

                            createPreAuthListForAMP(
                                ctx,
                                MPBatchCloseType.OPEN_PRE_AUTH,
                                mReport
                            )

                            isClosingBatch = false
                        }
                    } else if (error?.displayMessage != null) {
                        MPDialogManager.showSmallMessageDialog(
                            message = error.displayMessage,
                        )
                    } else {
                        QMessage.showToast(localizedString(R.string.no_pre_auth_transactions_found))
                    }

                }

            }
        }
    }

    fun requestToBatchEnquiryDejavoo(ctx: Context) {
        // The loader is shown before the gateway lookup, so the null-gateway branch at the end
        // must hide it itself.
        QMessage.showLoader("${localizedString(R.string.loading)}...")

        val gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        if (gateway != null) {
            MPDejavooHelper.getDejavooOpenBatch(
                gateway,
            ) { data, error ->

                QMessage.hideLoader()

                if (error == null) {
                    if (data != null) {
                        // Only a reply carrying an "iposhpresponse" map is parsed. Anything else
                        // counts as no batch information.
                        if (data["iposhpresponse"] != null && data["iposhpresponse"] is Map<*, *>) {
                            val mReport = MPDejavooHelper.parseBatchEnquiryOfDejavooWithTransact(
                                data
                            )
                            if (mReport != null) {
                                mReport.batchOptionType = MPBatchOptionType.BATCH_ENQUIRY
                                mReport.processed = true
                                // An empty batch number with a non-empty message means the
                                // terminal sent text instead of a batch. The report is marked
                                // unsuccessful but still goes on to the receipt.
                                if (mReport.getBatchNum().isEmpty() && mReport.getMessage()
                                        .isNotEmpty()
                                ) {
                                    mReport.success = false
                                } else {
                                    mReport.success = true
                                }
                                mReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(
                                        MPPaymentGatewayType.CREDIT
                                    )
                                mReport.terminalObj = MPTerminalManager.getTerminalObject()

                                createAllCloseBatchDocPrintReceipt(
                                    ctx,
                                    MPBatchCloseType.BATCH_ENQUIRY,
                                    mReport
                                )
                            }
                        } else {
                            QMessage.showToast(localizedString(R.string.no_batch_information_found))
                        }
                    } else {
                        QMessage.showToast(localizedString(R.string.no_batch_information_found))
                    }
                } else {

                    val errorMessage = error.displayMessage

                    // An empty error text falls back to the generic no-batch message, so the
                    // prompt is never blank.
                    QMessage.showErrorMessagePrompt(
                        errorMessage.ifEmpty {
                            localizedString(R.string.no_batch_information_found)
                        }
                    )
                }
            }
        } else {
            QMessage.hideLoader()
            QMessage.showToast(message = localizedString(R.string.no_batch_information_found))
        }
    }

    /**
     * Records which batch action produced a report. The pre-auth and enquiry flows set
     * OPEN_PRE_AUTH and BATCH_ENQUIRY.
     */
    enum class MPBatchOptionType {
        NONE,
        CLOSE_BATCH,
        BATCH_ENQUIRY,
        LAST_BATCH,
        BATCH_REPORT,
        OPEN_PRE_AUTH,
    }

    /**
     * Every callback has an empty default body, so implementers override only the ones they need.
     */
    interface BatchCloseListener {
        fun onBatchClose() {}
        fun onBatchEnquiry() {}
        fun onShowTransaction() {}
        fun onBatchReportSelect(mReport: MPBatchReportDM) {}
        fun onBatchDetailReport() {}
        fun onBatchCancelled() {}
        fun onDrawerClicked() {}
        fun onPrint() {}
        fun onBatchCloseCompleted(message: String = "") {}
        fun onBatchCalculated(batchTotal: Double = 0.0) {}
    }

    /**
     * Parcelable holder for one transaction line of a batch enquiry.
     */
    class MPBatchEnqTransDM : Parcelable {
        var amount = 0.0
        var tipAmount = 0.0
        var transAmount = 0.0
        var transactionRef: String = ""
        var satlStatus: String = ""
        var invoiceNum: String = ""
        var referenceNumber: String = ""
        var transType: String = ""
        var transDate: String = ""
        var transTime: String = ""
        var cardType: String = ""
        var last4: String = ""
        var authCode = ""

        constructor() {}

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only a single int marker is written. createFromParcel reads it back and returns a
            // new default instance, so field values are not carried through the parcel.
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<MPBatchEnqTransDM> {
            override fun createFromParcel(parcel: Parcel): MPBatchEnqTransDM {
                parcel.readInt()
                return MPBatchEnqTransDM()
            }

            override fun newArray(size: Int): Array<MPBatchEnqTransDM?> {
                return arrayOfNulls(size)
            }
        }
    }
}
