/*
 * Shows a full-screen dialog that hosts the merge-table list, centred and sized to 40% of the
 * screen width and 80% of its height. onCreate builds a transparent frame and adds the content
 * view. After the first layout pass, it sizes that view and passes it the table being merged from.
 * When a table is picked, the dialog dismisses itself and then hands the chosen CBTableLayout to
 * the caller's listener. The top bar's close action hides the keyboard and dismisses.
 */
package com.torsabex.quanticpos.dialogs.table.tablemerge.advance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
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

class MPAdvanceDiningMergeTableDialog(
    private val ctx: Context,
    private val tableView: MPTableCellView,
    private val listener: (CBTableLayout) -> Unit
) : MPBaseDialog(ctx), TableListener, MPCommonTopBarDialogListener {
    private var contentView: MPAdvanceDiningMergeTableDialogView? = null
    private var mainLayout: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = this.window
        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The selection callback dismisses the dialog first, then passes the chosen table to the
        // caller's listener.
        contentView = MPAdvanceDiningMergeTableDialogView(ctx, {
            dismiss()
            listener(it)
        }, this)

        mainLayout?.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout!!)
        mainLayout?.addView(contentView)
        // setFrameOfView must run before setCurrentTable. The list's adapter is only created
        // inside setFrameOfActivityView, and loading the tables refreshes the adapter only if it
        // already exists.
        mainLayout?.post {
            setFrameOfView()
            //Must set current table after frame drawn.
            contentView?.setCurrentTable(tableView)
        }
    }

    private fun setFrameOfView() {
        // For example, on a 1280 by 800 screen this gives a 512 by 640 frame.
        val frameWidth = (phoneWidth * 0.40).toInt()
        val frameHeight = (phoneHeight * 0.80).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, frameWidth, frameHeight)
        contentView?.setFrameOfActivityView()
        // The gravity is set on the same params object just assigned to contentView, which centres
        // it in mainLayout.
        val layoutParams = contentView?.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
    }

    /**
     * Called from the top bar's close action.
     */
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
    }
}
