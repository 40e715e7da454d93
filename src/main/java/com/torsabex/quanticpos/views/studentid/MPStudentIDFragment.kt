/*
 * Hosts the student ID lookup screen by stacking a status bar over an MPStudentIDFragmentView
 * inside a generated background layout. When that view hands back a submitted ID, the fragment
 * asks the ConnectPay helper for a balance. A successful reply opens a balance dialog on the top
 * activity, and an error with text is shown as a prompt.
 */
package com.torsabex.quanticpos.views.studentid

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.connectpay.MPConnectPayBalanceDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPConnectPayHelper
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.views.MPOrderScreen

class MPStudentIDFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    override var mainLayout: MPBaseView? = null
    private var contentView: MPStudentIDFragmentView? = null
    /**
     * Bound to the main looper so the delayed focus request runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPStudentIDFragmentView(requireActivity(), this) {
            showBalanceDialog(it)
        }

        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)

        setFrameOfView()
        // Focus goes to the ID field after a 200 ms delay, and onDestroyView removes this pending
        // post.
        handler.postDelayed({
            contentView?.requestFocusInput()
        }, 200)

        return mainLayout!!
    }

    private fun setFrameOfView() {
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()

        // The content view starts below the status bar and takes the remaining height. Its
        // setFrameOfActivityView reads these layout params, so they must be assigned before that
        // call.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), width, height - MPUtility.getScreenStatusBarHeight())
        contentView?.setFrameOfActivityView()
    }

    private fun showBalanceDialog(accountNo: String) {
        val gateway = MPPaymentGatewayManager.getCurrentConnectPayGatewayByType()
        // With no current ConnectPay gateway, the submitted ID is ignored and nothing is shown.
        if (gateway != null) {
            val objPaymentRequest = MPPaymentRequestObject()
            objPaymentRequest.gateway = gateway
            // The entered ID is sent as the request's refID.
            objPaymentRequest.refID = accountNo
            MPConnectPayHelper.createBalanceRequest(objPaymentRequest) { balanceResponse, anyError ->
                if (anyError == null && balanceResponse != null) {
                    val activity = MPUtility.getTopActivity()
                    if (activity != null) {
                        // The dialog is built on whatever activity is on top when the reply
                        // arrives; if there is none, nothing is shown.
                        MPConnectPayBalanceDialog(activity, balanceResponse, null).show()
                    }
                } else if (anyError != null && anyError.displayMessage.isNotEmpty()) {
                    QMessage.showErrorMessagePrompt(anyError.displayMessage)
                }
            }
        }
    }

    override fun onBackClicked() {
        // Back events only act when the host is MPOrderScreen, which handles them as a side menu
        // button click.
        if (requireActivity() is MPOrderScreen) {
            (requireActivity() as MPOrderScreen).onSideMenuButtonClicked()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
        // Drops the pending focus post so it cannot run against the released views.
        handler.removeCallbacksAndMessages(null)
    }

}
