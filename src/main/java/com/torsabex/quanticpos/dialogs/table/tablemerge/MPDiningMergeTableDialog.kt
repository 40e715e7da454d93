/*
 * Shows a screen-sized dialog that lists other tables and hands the one the user picks back to the
 * caller. The dialog puts an MPDiningMergeTableDialogView inside a transparent frame. After that
 * frame has been laid out, it sizes and centers the view and gives it the current table so the
 * list loads. When the view reports a chosen table, the dialog dismisses itself and then passes
 * that table to the listener. The top bar's close action hides the keyboard and dismisses the
 * dialog without calling the listener.
 */
package com.torsabex.quanticpos.dialogs.table.tablemerge

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.TableListener

class MPDiningMergeTableDialog(
    private val ctx: Context,
    private val tableView: MPTableCellView,
    private val listener: ((CBTableLayout) -> Unit)
) : MPBaseDialog(ctx), TableListener, MPCommonTopBarDialogListener {
    private var mainLayout: FrameLayout? = null
    private var contentView: MPDiningMergeTableDialogView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        //Initialize Content View
        contentView =
            MPDiningMergeTableDialogView(ctx, {
                // The dialog closes before the listener receives the chosen table.
                dismiss()
                listener.invoke(it)
            }, this)
        mainLayout?.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout as View)
        mainLayout?.addView(contentView)
        // Both steps wait for post, and their order matters: setFrameOfView creates the list
        // adapter, so setCurrentTable's refresh finds an adapter to notify.
        mainLayout?.post {
            setFrameOfView()
            contentView?.setCurrentTable(tableView)
        }
    }

    private fun setFrameOfView() {
        // On a 1000 by 800 screen, the content becomes 400 wide and 640 tall.
        contentView?.layoutParams = (MPUtility.getFrameLayoutParam(
            0, 0, (phoneWidth * 0.4).toInt(), (phoneHeight * 0.8).toInt()
        ))
        contentView?.setFrameOfActivityView()
        (contentView?.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
    }

    //Common Top Bar Listener
    override fun onCloseDialog() {
        ctx.hideKeyboard()
        dismiss()
    }
}
