/*
 * Builds the employee management screen from a common top bar, an employee search list on the left
 * and an employee manage view on the right, all added as children of this view. The top bar shows
 * the employee management title and a menu icon, plus the current employee's formatted full name
 * when one is logged in. setFrameOfActivityView must run after this view's layoutParams are set,
 * because it reads their width and height to place the children. Employee pages come in through
 * updateList; the first page after construction or refreshEmployeeList also fills the manage view
 * with the first employee.
 */
package com.torsabex.quanticpos.views.employee.listing

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.EmployeeListener
import com.torsabex.quanticpos.views.employee.MPEmployeeManageView
import com.torsabex.quanticpos.views.employee.MPEmployeeSearchListView

class MPEmployeeListView(ctx: Context, private val listeners: EmployeeListener, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx) {
    var ctx: Context
    private val vwSearchListView = MPEmployeeSearchListView(ctx, listeners)
    private val vwCustomerMangeView = MPEmployeeManageView(ctx, listeners)
    private lateinit var vwTopBar: MPCommonTopBar
    /**
     * list and cbList gather every page passed to updateList; only refreshEmployeeList empties
     * them, and an empty list marks the next page as the first one.
     */
    private val list = ArrayList<MPEmployeeDM>()
    private val cbList = ArrayList<CBEmployee>()

    init {
        this.ctx = ctx
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        addView(vwSearchListView)
        addView(vwCustomerMangeView)
        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.employee_management))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        val currentEmployee = MPEmployeeManager.getCurrentEmployee()
        if (currentEmployee != null) {
            vwTopBar.setSubtitleName(formatName((currentEmployee.firstName + " " + currentEmployee.lastName).trim()))
        }
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * The left quarter goes to the search list and the rest to the manage view, both under the top
     * bar. For example, with a width of 1000 and a border width b, the list spans x 0 to 250 - b
     * and the manage view starts at 250 - b with width 750.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        val topbarHeight = vwTopBar.getRequiredHeight()
        vwCustomerMangeView.layoutParams = MPUtility.getConstraintLayoutParam((width * 0.25).toInt() - MPUtility.kDefaultBorderWidth(), topbarHeight, (width * 0.75).toInt(), height - topbarHeight)
        vwCustomerMangeView.setFrameOfActivityView()
        vwSearchListView.layoutParams = MPUtility.getConstraintLayoutParam(0, topbarHeight, (width * 0.25).toInt() - MPUtility.kDefaultBorderWidth(), height - topbarHeight)
        vwSearchListView.setFrameOfActivityView()
    }

    private fun loadDetailView(dm: MPEmployeeDM, cbCustomer: CBEmployee) {
        vwCustomerMangeView.loadDetailView(dm, cbCustomer)
    }

    /**
     * The top bar is re-laid out only once this view has layout params, since its frame depends on
     * them.
     */
    fun onCustomerSelect(dm: MPEmployeeDM) {
        vwCustomerMangeView.onEmployeeSelect(dm)
        if (layoutParams != null) {
            vwTopBar.setFrameOfView()
        }
    }

    /**
     * New items are appended and not replaced. Only on the first page is the first employee,
     * paired with the first item of the given cbList, loaded into the detail view; an empty page
     * loads nothing.
     */
    fun updateList(list: ArrayList<MPEmployeeDM>, cbList: ArrayList<CBEmployee>) {
        val clearing = this.list.isEmpty()
        this.list.addAll(list)
        this.cbList.addAll(cbList)
        vwSearchListView.updateList(list)
        if (clearing) {
            val dm = list.firstOrNull()
            if (dm != null) {
                loadDetailView(dm, cbList.first())
                if (layoutParams != null) {
                    vwTopBar.setFrameOfView()
                }
            }
        }
    }

    /**
     * Clears the stored pages so the next updateList counts as a first page, then asks the search
     * list to reload from 0.
     */
    fun refreshEmployeeList() {
        list.clear()
        cbList.clear()
        vwSearchListView.refreshOrder(0)
    }

    fun refreshSingleCustomer(customer: MPEmployeeDM) {
        vwSearchListView.updateSingleCustomer(customer)
        if (layoutParams != null) {
            vwTopBar.setFrameOfView()
        }
    }
}
