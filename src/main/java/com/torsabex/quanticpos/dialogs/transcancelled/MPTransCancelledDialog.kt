/*
 * Shows a cancellation message in a modal with one confirming button. The dialog acts as the
 * CommonListeners of its inner MPTransCancelledView. Back and negative only dismiss, while
 * positive dismisses and then forwards onPositive to the caller's listeners.
 */
package com.torsabex.quanticpos.dialogs.transcancelled

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.BaseDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility

class MPTransCancelledDialog(private val positiveTxt: String = localizedString(R.string.yes),
                    private val message: String= localizedString(R.string.cancelled),
                    ctx: Context,
                    val listeners: CommonListeners
) : BaseDialog(ctx), CommonListeners {

    private var confirmView: MPTransCancelledView? = null
    private lateinit var mainLayout: FrameLayout

    override fun createContentView(parent: ViewGroup): View {
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The inner view is created here but only attached in onShow, into the container returned
        // below.
        confirmView = MPTransCancelledView(context,  this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        return mainLayout
    }

    /**
     * Order matters: the view is attached, then filled with its text, then sized from mainLayout's
     * layoutParams.
     */
    override fun onShow() {
        super.onShow()
        mainLayout.addView(confirmView)
        confirmView?.updateUI(positiveTxt,message)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        val width = mainLayout.layoutParams.width
        val height = mainLayout.layoutParams.height
        confirmView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        confirmView?.setFrameOfActivityView()
    }

    override fun onNegative() {
        dismiss()
    }

    /**
     * Dismisses before notifying, so the caller's handler runs after this dialog has closed.
     */
    override fun onPositive() {
        dismiss()
        listeners.onPositive()
    }

    override fun onBackClicked() {
        dismiss()
    }
}
