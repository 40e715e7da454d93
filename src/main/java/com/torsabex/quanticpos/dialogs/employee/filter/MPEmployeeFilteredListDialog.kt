/*
 * Shows a dialog listing the given employees, narrows the list by name as the user types, and
 * passes the picked employee to the caller's listener. onCreate builds a background frame, sizes
 * the list view inside it, and posts the full list to the view 100 ms later on the main thread.
 * The dialog listens to its own view for search, close and select events.
 */
package com.torsabex.quanticpos.dialogs.employee.filter

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.views.employee.EmployeeListener

class MPEmployeeFilteredListDialog(private val ctx: Context, private val ary: ArrayList<MPEmployeeDM>,
                                   private val listener: EmployeeListener) : MPBaseDialog(ctx), EmployeeListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private var contentView: MPEmployeeFilteredListDialogView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Passing the dialog as both listeners sends the view's search, close and select events
        // here rather than straight to the caller.
        contentView = MPEmployeeFilteredListDialogView(ctx, this, this)
        setContentView(mainLayout)

        mainLayout.addView(contentView)

        setFrameOfView()

        Handler(Looper.getMainLooper()).postDelayed({
            contentView?.let {view ->
                view.updateList(ary)
            }
        }, 100)

    }

    private fun setFrameOfView() {

        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView?.let {view ->
            val frameLayoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
            view.layoutParams = frameLayoutParams
            view.setFrameOfActivityView()
        }


    }

    override fun onCloseDialog() {
        dismiss()
    }

    override fun onCustomerRefresh(offSet: Int, filterStr: String) {

        // Filtering always starts from the full ary and builds a new list, so an empty filter
        // brings every employee back; offSet is not used.
        if (filterStr.length > 0) {
            val filteredList = ary.filter { r -> MPUtility.containsIgnoreCase(r.name, filterStr) }
            contentView?.updateList(ArrayList(filteredList))
        }
        else{
            contentView?.updateList(ary)
        }

    }

    /**
     * The caller is told only about selections, after dismiss is called.
     */
    override fun onEmployeeSelect(customerDM: MPEmployeeDM) {
        dismiss()
        listener.onEmployeeSelect(customerDM)
    }

}
