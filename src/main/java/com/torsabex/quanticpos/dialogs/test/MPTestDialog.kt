/*
 * Hosts MPTestDialogView as the whole content of a full-screen base dialog, inside a common
 * background frame. onCreate builds the frame and the view, makes the frame the content, adds the
 * view and then sizes it. The view's close button reaches dismiss() through the lambda passed
 * here.
 */
package com.torsabex.quanticpos.dialogs.test

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseFullDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPTestDialog(private val ctx: Context) : MPBaseFullDialog(ctx) {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPTestDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPTestDialogView(
            ctx
        ) {
            // Runs when the content view's close button is tapped.
            dismiss()
        }

        setContentView(mainLayout)

        mainLayout.addView(contentView)
        // This must follow addView. It assigns params to contentView and then calls its
        // setFrameOfActivityView, which reads those params back.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        val width = mainLayout.measuredWidth
        val height = mainLayout.measuredHeight
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        val paramsOfContentView = contentView.layoutParams as FrameLayout.LayoutParams
        paramsOfContentView.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }
}
