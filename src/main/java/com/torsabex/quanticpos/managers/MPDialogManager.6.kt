package com.torsabex.quanticpos.managers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.ConfirmationListeners
import com.torsabex.quanticpos.dialogs.cartsendkitchen.MPCartSendKitchenDialog
import com.torsabex.quanticpos.dialogs.cashchange.MPCashChangeDialog
import com.torsabex.quanticpos.dialogs.cashmanagment.closedrawer.MPCashDrawerCloseConfirmationDialog
import com.torsabex.quanticpos.dialogs.confirmation.MPConfirmDialogWithThirdButton
import com.torsabex.quanticpos.dialogs.entertext.MPEnterTextDialog
import com.torsabex.quanticpos.dialogs.entertext.MPItemNameCopyOptions
import com.torsabex.quanticpos.dialogs.firecourse.MPFireCourseDialog
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.dialogs.giftcard.balance.MPGiftCardBalanceDialog
import com.torsabex.quanticpos.dialogs.giftcard.giftcardreader.MPGiftCardReaderDialog
import com.torsabex.quanticpos.dialogs.giftcard.options.MPGiftCardOptionDialog
import com.torsabex.quanticpos.dialogs.productdetail.MPFullProductDetailDialog
import com.torsabex.quanticpos.dialogs.smallmessage.MPSMessageDialog
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

object MPDialogManager {
    /**
     * Only showSmallMessageDialog sets this, and it is reset to null on dismiss. Each call
     * overwrites it, so it refers to the most recent message dialog.
     */
    var messageDialog: MPBaseDialog? = null

    fun showConfirmationDialogWithThirdBtn(positiveTxt: String, negativeTxt: String, thirdBtnTxt: String, message: String, title: String, listeners: ConfirmationListeners) {
        // With no top activity, nothing is shown and the listeners are never called.
        MPUtility.getTopActivity()?.let { mContext ->
            MPConfirmDialogWithThirdButton(positiveTxt, negativeTxt, thirdBtnTxt, message, title, mContext, listeners).apply {
                // A window feature must be requested before content is added to the window, which
                // is why this comes ahead of showOnce. Requesting it later throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The animation style is set on the attributes before show so that it applies when
                // the window first appears.
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The window fills the screen and its background is transparent, so the dialog's
                // own layout draws both the visible panel and the area around it.
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window?.setGravity(Gravity.CENTER)
                // Back presses and outside taps never dismiss this dialog; only its own controls
                // close it.
                setCancelable(false)
                showOnce("showConfirmationDialogWithThirdBtn")
            }
        }
    }


    fun showCourseFireDialog(courseName: String, listeners: CommonListeners) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPFireCourseDialog(courseName, mContext, listeners).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this?.window?.setGravity(Gravity.CENTER)
                setCancelable(false)
                showOnce("showCourseFireDialog")
            }
        }
    }

    fun showCartKitchenSendDialog(listeners: CommonListeners) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPCartSendKitchenDialog(mContext, listeners).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this?.window?.setGravity(Gravity.CENTER)
                setCancelable(false)
                showOnce("showCartKitchenSendDialog")
            }
        }
    }

    fun showProductFullDetailDialog(itemID: String, ctx: Context, listener: CatalogueListener) {
        // ctx must be an Activity context, because a dialog window needs an activity token. An
        // application context fails when the dialog is shown.
        MPFullProductDetailDialog(ctx, itemID, listener).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.CENTER
            this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showProductFullDetailDialog")
        }
    }

    fun showCashDrawerCloseConfirmDialog(title: String, amount: Double, callback: (positive: Boolean) -> Unit) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPCashDrawerCloseConfirmationDialog(title, amount, callback, mContext).apply {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE)
                this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this.window?.setGravity(Gravity.CENTER)
                this.setCancelable(false)
                showOnce("showCashDrawerCloseConfirmDialog")
            }
        }
    }

    /**
     * When ctx is null, the dialog is hosted by the current top activity.
     */
    fun showSmallMessageDialog(positiveTxt: String = localizedString(R.string.ok), title: String = "", message: String, listeners: CommonListeners? = null, ctx: Context? = null) {
        // Any exception while building or showing is caught and dropped, so the caller gets no
        // signal when neither the dialog nor the toast appears.
        try {
            var mContext = ctx
            // The top activity is used only when ctx is null, so a non-Activity ctx such as an
            // application context always takes the toast branch, even while an activity is on
            // screen.
            if (ctx == null) {
                mContext = MPUtility.getTopActivity()
            }
            // Only an activity that is not finishing can host the dialog; otherwise fall back to a toast
            if (mContext != null && (mContext is Activity && !mContext.isFinishing)) {
                messageDialog = MPSMessageDialog(positiveTxt, title, message, mContext, listeners)
                messageDialog?.apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                    window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    window?.setGravity(Gravity.CENTER)
                    setCancelable(false)
                    showOnce("showSmallMessageDialog")
                }
                // This is registered after showOnce. Clearing the shared reference on dismiss
                // keeps this object from holding a closed dialog and, through it, its activity.
                messageDialog?.setOnDismissListener {
                    messageDialog = null
                }
            } else {
                QMessage.showToast(message)
            }
        } catch (e: Exception) {
        }
    }

    fun showEnterTextDialog(inputType: Int, positiveTxt: String, hint: String, preText: String = "", title: String, listeners: CommonListeners, nameCopyOptions: MPItemNameCopyOptions? = null) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPEnterTextDialog(inputType, positiveTxt, title, hint, preText, nameCopyOptions, mContext, listeners).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                // With a full-screen layout, this gravity pins the content to the top edge rather
                // than centering it.
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                showOnce("showEnterTextDialog")
            }
        }
    }

    /**
     * As with the product detail dialog, ctx must be an Activity context for the window to be
     * shown.
     */
    fun showGiftCardBalanceDialog(mGiftCardObject: MPGiftCardPrintObject, ctx: Context, callback: GiftCardListener) {
        MPGiftCardBalanceDialog(mGiftCardObject, ctx, callback).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showGiftCardBalanceDialog")
        }
    }

    fun showChangeDueDialog(changeAmount: Double, callback: () -> Unit) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPCashChangeDialog(changeAmount, mContext, callback).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                showOnce("showChangeDueDialog")
            }
        }
    }

    fun showGiftCardOptionDialog(ctx: Context, callback: GiftCardListener) {
        MPGiftCardOptionDialog(ctx, callback).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.CENTER
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showGiftCardOptionDialog")
        }
    }

    fun showGiftCardReaderDialog(ctx: Context, type: MPGiftCardOption, model: MPAddItemModel, listener: GiftCardListener) {
        MPGiftCardReaderDialog(ctx, type, model, listener).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // ADJUST_PAN shifts the window so the focused field stays above the soft keyboard,
            // instead of resizing the full-screen layout.
            this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showGiftCardReaderDialog")
        }
    }

}
