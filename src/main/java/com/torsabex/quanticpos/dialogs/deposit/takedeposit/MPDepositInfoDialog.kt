/*
 * Shows a dialog that hosts MPDepositInfoDialogView for the given customer, which may be null,
 * sized as a fraction of a common background frame. onCreate builds the frame, adds the content
 * view and sizes it. It then registers a keyboard listener that shrinks the content's scroll view
 * or restores its height. The content view receives this dialog and a callback that calls
 * onCloseDialog. onCloseDialog hides the keyboard, dismisses the dialog and unregisters the
 * keyboard listener.
 */
package com.torsabex.quanticpos.dialogs.deposit.takedeposit

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent

class MPDepositInfoDialog(
    private val ctx: Context,
    private val currentCBCustomer: CBCustomer?
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    /**
     * Stays null until onCreate runs, which is why later uses check it first.
     */
    private var contentView: MPDepositInfoDialogView? = null
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(getContext())
        val dialog = this@MPDepositInfoDialog
        // Routing the content view's close through onCloseDialog ties keyboard hiding and listener
        // removal to that close.
        contentView = MPDepositInfoDialogView(ctx, currentCBCustomer, dialog) {
            dialog.onCloseDialog()
        }
        //Transparent background for the main frame layout.
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        //Set Main Frame Layout on Dialog
        setContentView(mainLayout)
        //Add content view to mainFrameLayout.
        mainLayout.addView(contentView)
        //Manage Frame of all Views.
        this.setFrameOfView()
        //Manage Keyboard Visibility.
        observeKeyboard()
    }

    /**
     * It is used to Manage Frame of all added views in onCreate method.
     */
    private fun setFrameOfView() {
        //Manage mainFrameLayout Sub view.
        val dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        // Both sizes are fractions of the frame's measured size. The y offset of
        // kDefaultExtraSmallMediumPadding moves the card down from the top of the frame.
        val dialogHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView?.setLayoutParams(
            MPUtility.getFrameLayoutParam(
                0,
                MPUtility.kDefaultExtraSmallMediumPadding(),
                dialogWidth,
                dialogHeight
            )
        )
        // The no-argument overload then lays out the content view's children from the params just
        // set.
        contentView?.setLayoutParams()
    }

    /**
     * Observe Keyboard event with default height.
     */
    private fun observeKeyboard() {
        // This is computed once, at registration, so the closed-keyboard height does not follow
        // later size changes of the frame.
        val dialogHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        val dialog = this@MPDepositInfoDialog
        // ctx must be an MPBaseScreen, otherwise this cast throws.
        KeyboardVisibilityEvent.setEventListener((ctx as MPBaseScreen)) { isOpen ->
            val contentView = dialog.contentView
            if (contentView != null) {
                // The to be resized View
                val params: ViewGroup.LayoutParams = contentView.scrollView.layoutParams
                if (isOpen) {
                    val remainHeightInListVisible: Int =
                        MPUtility.getKeyPadHeight(contentView)
                    // While the keyboard is open, the scroll view takes the height returned by
                    // MPUtility.getKeyPadHeight for the content view.
                    params.height = remainHeightInListVisible
                    contentView.scrollView.setLayoutParams(params)
                } else {
                    // When the keyboard closes, the height goes back to the dialog height minus
                    // the screen top bar height. For example, 600 - 80 gives 520.
                    params.height = dialogHeight - MPUtility.screenTopBarHeight
                    contentView.scrollView.setLayoutParams(params)
                }
            }
        }
    }

    /**
     * Use for close current dialog.
     *
     */
    override fun onCloseDialog() {
        // The keyboard is hidden before dismiss, while the content view is still attached.
        val contentView = this.contentView
        if (contentView != null) {
            MPUtility.hideKeyboard(contentView)
        }
        dismiss()
        // Unregistering stops later keyboard events from resizing this dialog's scroll view.
        KeyboardVisibilityEvent.unregisterListener()
    }
}
