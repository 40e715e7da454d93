/*
 * Shows delivery details for one order in a centred dialog over a transparent full-window frame,
 * and acts as the content view's top-bar listener. onCreate builds the layout, then setFrameOfView
 * sizes the content and starts the detail request for details.first, then observeKeyboard resizes
 * the content's scroll view while the soft keyboard is shown. Saving or closing dismisses the
 * dialog and drops that keyboard listener.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.delivery.MPThirdPartyDeliveryView

class MPDoorDashDeliveryDetailsDialog(
    private val ctx: Context,
    private val details: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>,
    private var aryThirdPartyDelivery : ArrayList<Pair<Boolean, HashMap<String, Any>>>
) : MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPDoordashDeliveryDetailsDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPDoordashDeliveryDetailsDialogView(ctx, details, aryThirdPartyDelivery, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        observeKeyboard()
    }

    private fun setFrameOfView() {
        // The content takes 75% of the frame's measured width (for example, 1200 px gives 900) and
        // the shared dialog height ratio of its measured height.
        val width = (mainLayout.measuredWidth.toFloat() * 0.75f).toInt()
        val height = (mainLayout.measuredHeight.toFloat() *
                MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
        // The request for the order's details starts only after the content has its size and inner
        // frame set.
        contentView.setFrameOfActivityView()
        contentView.requestToCallDeliveryDetailAPI(details.first)
    }

    /**
     * observe Keyboard visiblity for auto adjust elemets to visible bottom layouts
     */
    private fun observeKeyboard() {
        // This height is computed once, when the listener is registered, so the restored height
        // stays fixed even if the frame is later remeasured.
        val height = (mainLayout.measuredHeight.toFloat() * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // ctx must be an MPBaseScreen, or this cast throws.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            val dialogLayoutParams: ViewGroup.LayoutParams =
                contentView.scrollView.layoutParams
            // While the keyboard is open, the scroll view shrinks to the space the keypad leaves.
            // On close it goes back to the dialog height minus the screen top bar.
            if (isOpen) {
                dialogLayoutParams.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = dialogLayoutParams
            } else {
                dialogLayoutParams.height = height - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = dialogLayoutParams
            }
        }
    }

    /**
     * Saving does nothing of its own here; it closes the dialog just as the close button does.
     */
    override fun onSaveClicked() {
        onCloseDialog()
    }

    override fun onCloseDialog() {
        // Unregistering here keeps the keyboard listener from resizing a view that has been
        // dismissed.
        dismiss()
        KeyboardVisibilityEvent.unregisterListener()
    }

}
