/*
 * Shows a centred content view for changing the table of a given MPTableCellView and reports the
 * selected layout back to the caller. onCreate builds a transparent frame, places an
 * MPDiningChangeTableDialogView in it, sizes the view, and then hands it the current table cell.
 * Choosing a table closes the dialog and then calls the listener. Closing from the top bar hides
 * the keyboard and dismisses the dialog without calling the listener.
 */
package com.torsabex.quanticpos.dialogs.table.tablechange

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.TableListener

/**
 * Dialog that lets the user pick a table for [tableView];
 * the selected layout is passed to [listener].
 */

class MPDiningChangeTableDialog(
    private val ctx: Context,
    private val tableView: MPTableCellView,
    private val listener: (CBTableLayout) -> Unit,
) :
    MPBaseDialog(ctx), TableListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    /**
     * Assigned in onCreate, so setFrameOfView must not run before it.
     */
    private lateinit var mainLayout: FrameLayout
    /**
     * Stays null until onCreate runs, hence the safe calls on it.
     */
    private var contentView: MPDiningChangeTableDialogView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        contentView = MPDiningChangeTableDialogView(ctx, {

            // Dismisses before calling the listener, so the caller handles the chosen layout after
            // the dialog has started closing.
            this.dismiss()
            listener(it)

        }, this)

        // Clears the common background so only the content view is visible.
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        this.setContentView(mainLayout)

        mainLayout.addView(contentView)

        // Sizing happens after the view is added to the frame and before the current table is
        // passed to it.
        setFrameOfView()

        contentView?.setCurrentTable(tableView)

    }

    private fun setFrameOfView() {

        // Height comes from the measured width and width from the measured height; e.g. a
        // measuredWidth of 1000 gives a height of 300.
        val height = (mainLayout.measuredWidth * 0.30).toInt()
        val width = (mainLayout.measuredHeight * 0.80).toInt()

        // The resulting params are read back below, so the cast there relies on this helper
        // producing FrameLayout.LayoutParams.
        contentView?.layoutParams =
            MPUtility.getFrameLayoutParam(
                0,
                MPUtility.kDefaultExtraSmallPadding(),
                height,
                width
            )

        // The content view sizes its own children from the params it was just given.
        contentView?.setFrameOfActivityView()

        val layoutParam = contentView?.layoutParams

        (layoutParam as FrameLayout.LayoutParams).gravity = Gravity.CENTER

    }

    /**
     * Called from the top bar; it hides the keyboard and dismisses without calling the listener.
     */
    override fun onCloseDialog() {

        ctx.hideKeyboard()

        this.dismiss()

    }

}
