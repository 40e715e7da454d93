package com.torsabex.quanticpos.managers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.dialogs.alphanumkeypad.MPAlphaNumKeyPadDialog
import com.torsabex.quanticpos.dialogs.amount.MPAmountDialog
import com.torsabex.quanticpos.dialogs.batchpreauth.MPOpenPreAuthDialog
import com.torsabex.quanticpos.dialogs.batchpreauth.MPOpenPreAuthItemView
import com.torsabex.quanticpos.dialogs.boxunit.MPBoxUnitDialog
import com.torsabex.quanticpos.dialogs.magensamanual.MPMagensaManualDialog
import com.torsabex.quanticpos.dialogs.magensamanual.MPMagensaManualDialogView
import com.torsabex.quanticpos.dialogs.manualcreditpayment.MPPayManualCreditWebView
import com.torsabex.quanticpos.dialogs.manualcreditpayment.MPPayManualCreditWebViewDialog
import com.torsabex.quanticpos.dialogs.paidyetmanual.MPPaidYetManualDialog
import com.torsabex.quanticpos.dialogs.paidyetmanual.MPPaidYetManualDialogView
import com.torsabex.quanticpos.dialogs.printtransaction.MPPrintTransactionDialog
import com.torsabex.quanticpos.dialogs.tiptransaction.MPTipTransactionListDialog
import com.torsabex.quanticpos.dialogs.tsys.MPTsysPaymentDialog
import com.torsabex.quanticpos.dialogs.tsys.MPTsysPaymentDialogView
import com.torsabex.quanticpos.dialogs.valormanual.MPValorManualDialog
import com.torsabex.quanticpos.dialogs.valormanual.MPValorManualDialogView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import java.util.ArrayList

/**
 * Every method shows its dialog on MPUtility.topActivity. When that is null the call does nothing:
 * no dialog appears, and neither the listener nor any cancel callback is invoked from here.
 */
object MPDialogManager {

    fun showMagensaPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPMagensaManualDialogView.MPMagensaManualWebViewDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPMagensaManualDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                // requestWindowFeature is only accepted before the dialog's content is added, so
                // it has to stay in apply, ahead of showOnce. Calling it after the dialog is shown
                // throws an AndroidRuntimeException.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    // ADJUST_PAN moves the window so the focused field stays above the soft
                    // keyboard, rather than resizing the full-screen window.
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                // A transparent window background removes the default dialog frame, so only the
                // dialog layout's own drawing is visible.
                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                // MATCH_PARENT in both directions makes the window fill the screen, so the centre
                // gravity only matters if this layout is changed.
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                // Back presses and outside touches never dismiss these dialogs, so each one closes
                // only through its own controls.
                setCancelable(false)
                // The tag is the method's own name, which keeps it distinct for every dialog kind
                // shown by this object.
                showOnce("showMagensaPaymentDialog")

            }
        }
    }

    /**
     * Same window setup as showMagensaPaymentDialog. Only the dialog class, the result type and
     * the showOnce tag differ.
     */
    fun showValorPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPValorManualDialogView.MPValorManualWebViewDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPValorManualDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showValorPaymentDialog")

            }
        }
    }

    /**
     * Same window setup as showMagensaPaymentDialog. Only the dialog class, the result type and
     * the showOnce tag differ.
     */
    fun showPaidYetPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPPaidYetManualDialogView.MPQuestManualObjectDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPPaidYetManualDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showPaidYetPaymentDialog")

            }
        }
    }

    /**
     * Same window setup as showMagensaPaymentDialog. Only the dialog class, the result type and
     * the showOnce tag differ.
     */
    fun showTsysPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPTsysPaymentDialogView.MPTsysManualCreditWebViewObjectDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPTsysPaymentDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showTsysPaymentDialog")

            }
        }
    }

    /**
     * Same window setup as the payment dialogs, but with no payment request and no cancel
     * callback.
     */
    fun showManualCardWebView(
        webUrl: String,
        listener: (result: MPPayManualCreditWebView.MPPayManualCreditWebViewDM) -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPPayManualCreditWebViewDialog(
                activity,
                webUrl,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showManualCardWebView")

            }
        }
    }

    /**
     * Unlike the web dialogs, no soft input mode is set here. order may be null and is passed
     * through as is.
     */
    fun showPrintTransactionDialog(
        order: CBOrder?,
        listener: (type: String, printCount: String) -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPPrintTransactionDialog(activity, order, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showPrintTransactionDialog")

            }

        }
    }

    fun showTipTransactionDialog(
        list: ArrayList<CBTransaction>,
        model: MPTransactionObject,
        listener: (model: MPTransactionObject) -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPTipTransactionListDialog(list, model, activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showTipTransactionDialog")

            }

        }
    }


    /**
     * Same window setup as the other list dialogs. The list is passed straight to the dialog with
     * no listener.
     */
    fun showOpenPreAuthDialog(list: ArrayList<MPOpenPreAuthItemView.MPOpenPreAuthItemDM>) {
        MPUtility.topActivity?.let { activity ->
            MPOpenPreAuthDialog(list, activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showOpenPreAuthDialog")

            }

        }
    }

    /**
     * btnTitle's default is evaluated on every call, so it uses the string for the locale active
     * at that moment. An empty preTxt and a null maxLimit are passed to the dialog unchanged.
     */
    fun showAmountEnterDialog(
        title: String,
        listener: AmountListener,
        type: MPAmountPadType,
        preTxt: String = "",
        maxLimit: Double? = null,
        btnTitle: String = localizedString(R.string.apply),
        isOpenItem: Boolean = false,
        note: String? = null
    ) {
        MPUtility.topActivity?.let { activity ->
            MPAmountDialog(
                title,
                type,
                preTxt,
                maxLimit,
                btnTitle,
                activity,
                listener,
                isOpenItem,
                note
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            }.run {
                setCancelable(false)
                showOnce("showAmountEnterDialog")

            }
        }

    }

    /**
     * Same window setup as showAmountEnterDialog, with secondaryActionTitle added and without
     * isOpenItem or note.
     */
    fun showBoxEnterDialog(
        title: String,
        secondaryActionTitle: String,
        listener: AmountListener,
        type: MPAmountPadType,
        preTxt: String = "",
        maxLimit: Double? = null,
        btnTitle: String = localizedString(R.string.apply)
    ) {
        MPUtility.topActivity?.let { activity ->
            MPBoxUnitDialog(
                title,
                secondaryActionTitle,
                type,
                preTxt,
                maxLimit,
                btnTitle,
                activity,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showBoxEnterDialog")

            }
        }

    }

    /**
     * Same parameters and window setup as showBoxEnterDialog, minus secondaryActionTitle.
     */
    fun showAlphaNumDialog(
        title: String,
        listener: AmountListener,
        type: MPAmountPadType,
        preTxt: String = "",
        maxLimit: Double? = null,
        btnTitle: String = localizedString(R.string.apply)
    ) {
        MPUtility.topActivity?.let { activity ->
            MPAlphaNumKeyPadDialog(
                title,
                type,
                preTxt,
                maxLimit,
                btnTitle,
                activity,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showAlphaNumDialog")

            }
        }

    }

}
