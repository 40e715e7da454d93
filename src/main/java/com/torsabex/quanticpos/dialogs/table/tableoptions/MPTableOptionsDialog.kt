/*
 * Shows a full-screen, untitled dialog that hosts MPTableOptionsDialogView for one table cell,
 * sizes it from the backdrop and centres it. The dialog acts as both listeners of that view, so
 * option picks and close taps come back here. A picked option dismisses the dialog and is then
 * passed on to the outer listener, while a close tap or a backdrop tap only dismisses.
 */
package com.torsabex.quanticpos.dialogs.table.tableoptions

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPTableOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.TableListener
import kotlin.math.roundToInt

/**
 * Passes itself to the content view twice, as its TableListener and as its top-bar listener.
 */
class MPTableOptionsDialog(
    private val ctx: Context,
    private val cbTableView: MPTableCellView,
    private val listener: TableListener
) :
    MPBaseDialog(ctx), TableListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {


    // Main Layout
    private lateinit var mainLayout: FrameLayout

    // Content View
    private lateinit var contentView: MPTableOptionsDialogView


    /*
    //
    // All Override Methods
    //
    */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide Title
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Set Window Attribute
        window?.setLayout(phoneWidth, phoneHeight)

        // Init MainLayout
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Init Content View
        contentView = MPTableOptionsDialogView(ctx, cbTableView, this, this)

        // Set MainLayout
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        // Comes after requestWindowFeature, which Android accepts only before content is set.
        setContentView(mainLayout)
        mainLayout.addView(contentView)



        // update FrameOfView
        setFrameOfView()

        // Tapping the transparent backdrop closes the dialog without choosing an option.
        mainLayout.setOnClickListener {
            dismiss()
        }
    }

    /*
    //
    // All Private Methods
    //
    */

    private fun setFrameOfView() {
        // The content takes 38% of the backdrop's measured width and 80% of its height, so a
        // 1000×2000 px backdrop gives 380×1600 px.
        val contentViewWidth = (mainLayout.measuredWidth * 0.38).roundToInt()
        val contentViewHeight = (mainLayout.measuredHeight * 0.8).roundToInt()

        // Gravity is set on this same params object afterwards, through a cast.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0, MPUtility.kDefaultExtraSmallPadding(),
            contentViewWidth, contentViewHeight
        )
        contentView.setFrameOfActivityView()
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
    }





    /*
    //
    // All Listeners Methods
    //
    */

    override fun onTableOptionSelect(option: MPTableOption) {
        // Dismisses first, so the outer listener gets the option once the dialog is closing.
        this.dismiss()
        listener.onTableOptionSelect(option)
    }

    /**
     * The top bar's close action dismisses without informing the outer listener.
     */
    override fun onCloseDialog() {
        dismiss()
    }

}
