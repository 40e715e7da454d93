/*
 * Shows a cash discount prompt for a tendered amount in a dialog. onCreate builds a transparent
 * framed background, places an MPCashDiscountDialogView in it, sizes that view, and then fills it
 * with data. The view's boolean result closes the dialog before it reaches the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.cashdiscount

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPCashDiscountDialog(
   private val tenderedAmount: Double?,
   private val ctx: Context,
   private val listener: (Boolean) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

   private lateinit var mainLayout: FrameLayout
   private lateinit var contentView: MPCashDiscountDialogView

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      this.requestWindowFeature(Window.FEATURE_NO_TITLE)

      mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

      // Dismiss runs before the caller's listener, so whatever the caller does with the result
      // happens after this dialog has been asked to close.
      contentView = MPCashDiscountDialogView(ctx, tenderedAmount, listener = {
         dismiss()
         listener.invoke(it)
      })

      mainLayout.setBackgroundColor(Color.TRANSPARENT)
      setContentView(mainLayout)

      mainLayout.addView(contentView)
      setFrameOfView()

      // The data refresh comes after setFrameOfView, so the view is filled only once its layout
      // params are set.
      contentView.refreshDataForScreen()
   }

   // Set constraints of view
   private fun setFrameOfView() {
      // Width and height are the container's measured size scaled by the shared medium-dialog
      // ratios. For example, a 1000-pixel width with a ratio of 0.5 gives 500, and toInt truncates
      // any fraction.
      val rWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
      val vHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
      contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, rWidth, vHeight)
      (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
      contentView.setFrameOfActivityView()
   }

   /**
    * Closing from the top bar only dismisses and never invokes the listener, so the caller gets no
    * result on this path.
    */
   override fun onCloseDialog() {
      dismiss()
   }
}
