/*
 * Shows a service-area picker as a dialog: a transparent common frame holds a card view sized
 * against the frame's measured size and centered. The card lists the other service areas as
 * buttons. Tapping one dismisses the dialog and then passes the chosen area to the caller's
 * callback. The top bar's close action only dismisses. The current area is handed to the view
 * before its buttons are built, so it can be left out of the list.
 */
package com.torsabex.quanticpos.dialogs.servicearealist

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
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.views.table.TableListener
import kotlin.math.roundToInt

class MPServiceAreaListDialog(private val currentServiceArea: CBServiceArea,private val ctx: Context, private val listener:(CBServiceArea)->Unit): MPBaseDialog(ctx),
    TableListener,MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView:MPServiceAreaListDialogView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The view's selection callback dismisses before forwarding the area, so the caller
        // receives it after the dialog is closing.
        contentView = MPServiceAreaListDialogView(ctx, {
            dismiss()
            listener.invoke(it)
        }, this)

        setContentView(mainLayout)

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        mainLayout.addView(contentView)

        // set the frame of the view
        setFrameOfView()

        // Must be set before createOptionsView, whose filter reads it to drop the current area
        // from the choices.
        contentView.previousServiceArea = currentServiceArea
        contentView.createOptionsView()

    }

    private fun setFrameOfView() {
        // Width uses the shared small-dialog ratio and height is 80% of the frame's measured
        // height, e.g. a measured height of 1000 gives 800.
        val frameWidth = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).roundToInt()
        val frameHeight = (mainLayout.measuredHeight * 0.8).roundToInt()

        // setFrameOfActivityView reads width and height back from these layout params, so this
        // assignment has to come first.
        contentView.setLayoutParams(
            MPUtility.getFrameLayoutParam(
                0,
                0,
                frameWidth,
                frameHeight
            )
        )

        // set frame of the dialog content view
        contentView.setFrameOfActivityView()

        // Gravity is set on the same params object already attached to contentView.
        val params = contentView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER
    }

    override fun onCloseDialog() {
        dismiss()
    }

}
