/*
 * Shows the batch screen: a status bar above a batch content view, with batch totals fetched on
 * creation for every credit gateway except AMP. Close, enquiry and detail-report actions are
 * routed to MPBatchCloseManager according to the configured credit gateway. The fragment passes
 * itself to MPBatchView and to the manager, so results return through onBatchCalculated and
 * onBatchCloseCompleted. currentBatchStatus is shared state across these handlers: a completed
 * close sets it to CLOSE_BATCH, which blocks further close attempts until an enquiry overwrites
 * it. onDestroyView drops the view references built in onCreateView.
 */
package com.torsabex.quanticpos.views.batch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar.MPCommonTopBarListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPBatchCloseManager.BatchCloseListener
import com.torsabex.quanticpos.managers.MPBatchCloseManager.MPBatchEnqTransDM
import com.torsabex.quanticpos.managers.MPBatchCloseManager.MPBatchOptionType
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.views.MPOrderScreen

class MPBatchFragment : MPBaseFragment(), MPCommonTopBarListener, BatchCloseListener {

    /**
     * Root view, created in onCreateView and cleared in onDestroyView.
     */
    override var mainLayout: MPBaseView? = null
    private var contentView: MPBatchView? = null
    /**
     * Starts as NONE. onBatchCloseCompleted sets it to CLOSE_BATCH, and onBatchEnquiry sets it to
     * BATCH_ENQUIRY or LAST_BATCH depending on the gateway. Only onBatchClose reads it.
     */
    private var currentBatchStatus = MPBatchOptionType.NONE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        // The content view receives this fragment twice, as the receiver for both its top-bar
        // events and its batch actions.
        contentView = MPBatchView(requireActivity(), this, this)
        contentView?.let { itContentView ->
            mainLayout?.addView(itContentView)
        }
        // The status bar is added after the content view. setFrameOfView then places it in the top
        // strip, and the content view sits below it.
        vwStatus?.let {
            mainLayout?.addView(it)
        }
        // With clipping off, child views may draw outside their own bounds instead of being cut at
        // their edges.
        mainLayout?.setClipChildren(false)
        setFrameOfView()

        // The totals request reports back through onBatchCalculated, which fills in the total and
        // hides the loader. AMP gateways skip this request on open.
        if (MPPaymentGatewayManager.creditPaymentGateway?.name != MPPaymentGateway.AMP.rawValue) {
            MPBatchCloseManager.calculateBatchTotals(true, this)
        }

        return mainLayout!!
    }

    /**
     * Builds one HTML table row from a batch transaction. The column spans 2, 1, 1, 1 and 2 add up
     * to seven columns. The amount cell stays empty unless the amount is above zero, so 0.0 or a
     * negative amount prints nothing.
     */
    private fun getDejavooBatchTransHTML(trans: MPBatchEnqTransDM): String {
        val amount = if (trans.amount > 0.0) trans.amount.getAmountWithCurrency() else ""

        return """
        <tr>
            <td align="left" colspan="2" style="font-size:18pt;font-family:${MPPrintableData.kFontNameForEpsonReceipts};overflow:hidden;text-overflow:clip">
                <font color="black">${trans.invoiceNum}</font>
            </td>
            <td align="center" colspan="1" style="font-size:18pt;font-family:${MPPrintableData.kFontNameForEpsonReceipts};overflow:hidden;text-overflow:clip">
                <font color="black">${trans.transType}</font>
            </td>
            <td align="center" colspan="1" style="font-size:18pt;font-family:${MPPrintableData.kFontNameForEpsonReceipts};overflow:hidden;text-overflow:clip">
                <font color="black">${trans.cardType}</font>
            </td>
            <td align="center" colspan="1" style="font-size:18pt;font-family:${MPPrintableData.kFontNameForEpsonReceipts};overflow:hidden;text-overflow:clip">
                <font color="black">${trans.last4}</font>
            </td>
            <td align="right" colspan="2" style="font-size:18pt;font-family:${MPPrintableData.kFontNameForEpsonReceipts};overflow:hidden;text-overflow:clip">
                <font color="black">$amount</font>
            </td>
        </tr>
    """.trimIndent()
    }

    /**
     * Places the status bar at the top and the content view directly below it, both using the
     * root's measured width. For example, with a root 1000 pixels high and a 50-pixel status bar,
     * the content view starts at y 50 and is 950 pixels high. A null root gives zero for both the
     * width and the height.
     */
    private fun setFrameOfView() {
        val mainLayoutWidth = mainLayout?.measuredWidth ?: 0
        val mainLayoutHeight = mainLayout?.measuredHeight ?: 0

        vwStatus?.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                mainLayoutWidth,
                MPUtility.getScreenStatusBarHeight()
            )
        )
        vwStatus?.setFrameOfView()

        contentView?.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                MPUtility.getScreenStatusBarHeight(),
                mainLayoutWidth,
                (mainLayoutHeight - MPUtility.getScreenStatusBarHeight())
            )
        )
        contentView?.setFrameOfActivityView()
    }

    /**
     * After a close finishes, this recomputes totals and marks the batch closed, so a second tap
     * on close only shows a toast. The result dialog is posted 100 ms later on the main looper.
     */
    override fun onBatchCloseCompleted(message: String) {
        MPBatchCloseManager.calculateBatchTotals(false, this)

        currentBatchStatus = MPBatchOptionType.CLOSE_BATCH
        Handler(Looper.getMainLooper()).postDelayed({
            // The dialog is shown only if the fragment is still resumed and its activity is not
            // finishing. Because of the short-circuit, requireActivity is never reached while the
            // fragment is in an earlier lifecycle state.
            val isCreated = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            if (isCreated && !requireActivity().isFinishing) {
                // AMP and CardConnect get no confirmation dialog here, so their message is not
                // shown by this method.
                if (MPPaymentGatewayManager.creditPaymentGateway?.name != MPPaymentGateway.AMP.rawValue &&
                    MPPaymentGatewayManager.creditPaymentGateway?.name != MPPaymentGateway.CARDCONNECT.rawValue) {
                    val mtitle = localizedString(R.string.ok)
                    MPDialogManager.showSmallMessageDialog(
                        title = mtitle,
                        massage = message,
                        headerTitle = getString(R.string.batch),
                        listener = object : CommonListeners {
                            // Pressing OK cancels the manager's job and then navigates through
                            // MPAddOrderManager.
                            override fun onPositive() {
                                MPBatchCloseManager.cancelJob()
                                MPAddOrderManager.moveOnServiceAreaIfDefaultIsNotQuickServe()
                            }
                        },
                        activity = requireActivity()
                    )
                }
            }
        }, 100)
    }

    /**
     * This is the only place in this fragment that hides the loader shown by the close and enquiry
     * paths.
     */
    override fun onBatchCalculated(batchTotal: Double) {
        contentView?.updateBatchTotal(batchTotal)
        QMessage.hideLoader()
    }

    /**
     * If currentBatchStatus is already CLOSE_BATCH, this returns with a toast. Otherwise it shows
     * the closing loader and starts the manual close for the matching gateway.
     */
    override fun onBatchClose() {
        if (currentBatchStatus == MPBatchOptionType.CLOSE_BATCH) {
            QMessage.showToast(getString(R.string.batch_already_closed))
            return
        }
        // This reads creditPaymentGateway directly. onBatchEnquiry and onBatchDetailReport instead
        // look up the current CREDIT gateway by type.
        when (MPPaymentGatewayManager.creditPaymentGateway?.name) {
            MPPaymentGateway.PAX.rawValue, MPPaymentGateway.DIRECT_PAX.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnPax(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            MPPaymentGateway.CARDCONNECT.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnCardConnect(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            MPPaymentGateway.AMP.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnAMP(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            MPPaymentGateway.POSITIVEWEBLINK.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnPositiveWeblink(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            MPPaymentGateway.QUEST.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnQuest(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            MPPaymentGateway.DEJAVOO.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnDejavoo(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            // Magensa is handed neither the activity nor this listener, so its completion is not
            // reported back through this fragment by this call.
            MPPaymentGateway.MAGENSA.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.requestToCaptureAllForMagensa()
            }

            MPPaymentGateway.VALOR.rawValue -> {
                QMessage.showLoader(localizedString(R.string.closing_batch))
                MPBatchCloseManager.startClosingBatchOnValor(
                    requireActivity(),
                    MPBatchCloseType.MANUAL,
                    this
                )
            }

            else -> {
                // This branch also covers a null gateway. No loader is shown, so there is nothing
                // to hide afterwards.
                QMessage.showToast("Payment gateway not supported")
            }
        }
    }

    /**
     * Runs a batch enquiry for CardConnect, AMP, Dejavoo or Valor, recording which kind was
     * requested in currentBatchStatus. Any other gateway does nothing. Of these, only CardConnect
     * shows a loader here.
     */
    override fun onBatchEnquiry() {
        val creditPayGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (creditPayGateway?.name == MPPaymentGateway.CARDCONNECT.rawValue) {
            currentBatchStatus = MPBatchOptionType.BATCH_ENQUIRY
            QMessage.showLoader("${localizedString(R.string.loading)}...")
            // creditPayGateway is non-null at this point because its name matched CardConnect. The
            // last stored transaction is looked up by that gateway's location and merchant IDs.
            val lastTransactionDetail =
                CouchbaseDBHelper3.getLastTransactionDetailForTransID(
                    creditPayGateway!!.locationID,
                    creditPayGateway.merchantID
                )
            // The stored batch ID and creation date are used only when both are present. Otherwise
            // the enquiry is sent with an empty ID and a null date.
            if (lastTransactionDetail != null && !lastTransactionDetail.batchID.isNullOrEmpty()
                && lastTransactionDetail.dateCreated != null
            ) {
                MPBatchCloseManager.requestToOnlyBatchEnquiryOfCardConnect(
                    lastTransactionDetail.batchID!!,
                    lastTransactionDetail.dateCreated
                )
            } else {
                MPBatchCloseManager.requestToOnlyBatchEnquiryOfCardConnect(
                    "",
                    null
                )
            }
        } else if (creditPayGateway?.name == MPPaymentGateway.AMP.rawValue) {
            // AMP and Valor enquiries are recorded as LAST_BATCH, while CardConnect and Dejavoo
            // are recorded as BATCH_ENQUIRY.
            currentBatchStatus = MPBatchOptionType.LAST_BATCH
            MPBatchCloseManager.requestToOnlyBatchEnquiryOfAMP(
                requireActivity(),
                this
            )
        } else if(creditPayGateway?.name == MPPaymentGateway.DEJAVOO.rawValue){
            currentBatchStatus = MPBatchOptionType.BATCH_ENQUIRY
            MPBatchCloseManager.requestToBatchEnquiryDejavoo(requireActivity())
        } else if(creditPayGateway?.name == MPPaymentGateway.VALOR.rawValue){
            currentBatchStatus = MPBatchOptionType.LAST_BATCH
            MPBatchCloseManager.requestToOnlyBatchEnquiryValor(
                requireActivity(),
                this
            )
        }
    }

    /**
     * Requests a full batch detail report only for AMP or Quest. Every other gateway, including
     * none, does nothing.
     */
    override fun onBatchDetailReport() {
        val creditPayGateway =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (creditPayGateway?.name == MPPaymentGateway.AMP.rawValue) {
            MPBatchCloseManager.requestToAllBatchDetailOfAMP(requireActivity(), this)
        } else if (creditPayGateway?.name == MPPaymentGateway.QUEST.rawValue) {
            MPBatchCloseManager.requestToAllBatchDetailOfQuest(requireActivity(), this)
        }
    }

    /**
     * The back action opens the side menu only when the host activity is an MPOrderScreen. Any
     * other host ignores it.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    /**
     * Detaches the child views and clears the references, so the fragment no longer holds views
     * once its view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
