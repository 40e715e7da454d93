/*
 * Shows a full-screen dialog where the user picks a color, and hands the result back as an RGB hex
 * string. onCreate builds a transparent frame, centers the picker view in it and seeds the picker
 * from the given color. A tap on the frame dismisses the dialog. The picker view's top bar calls
 * back into this dialog, so save and close both end here.
 */
package com.torsabex.quanticpos.dialogs.colorpicker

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
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.TableListener
import eightbitlab.com.blurview.BlurView
import kotlin.math.roundToInt

/**
 * If color is null the picker starts at white. colorCallback runs only on save, not on close or on
 * a tap outside.
 */
class MPColorPickerDialog(private val ctx: Context, private val color: String?, private val colorCallback: ((String) -> Unit)) : MPBaseDialog(ctx), TableListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener
{
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPColorPickerDialogView
    private val blurView: BlurView = BlurView(ctx)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setLayout( phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPColorPickerDialogView(ctx, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // This must run after setContentView and addView, because it reads the frame's measured
        // size and sets the content view's layout params.
        setFrameOfView()
        initColor()
        mainLayout.setOnClickListener {
            dismiss()
        }
    }

    private fun initColor() {
        val contentPanelView = contentView.contentPanelView
        contentPanelView.setColor(MPTheme.getParsedColor(color ?: "#ffffff"))
        val colorPickerView = contentView.colorPickerView
        colorPickerView.setColor(MPTheme.getParsedColor(color ?: "#ffffff"),true)
    }

    private fun setFrameOfView() {
        // The picker takes 40% of the frame's measured width and 80% of its height, so a 1000x600
        // frame gives 400x480.
        val contentViewWidth = (mainLayout.measuredWidth * 0.4).roundToInt()
        val contentViewHeight = (mainLayout.measuredHeight * 0.8).roundToInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, contentViewWidth, contentViewHeight)
        contentView.setFrameOfActivityView()
        val contentViewLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        // Gravity is set on the params object that is already assigned, which centers the picker
        // in the frame.
        contentViewLayoutParams.gravity = Gravity.CENTER
    }

    override fun onSaveClicked() {
        // Drop the alpha channel, keep RGB only
        val colorCode = String.format("#%06X", (0xFFFFFF and contentView.colorPickerView.color))
        dismiss()
        colorCallback(colorCode)
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
