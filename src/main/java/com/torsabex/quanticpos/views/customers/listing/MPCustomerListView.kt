/*
 * Builds a customer-management screen from a top bar, a searchable customer list on the left and a
 * customer manage view on the right, and passes customer events on to those two child views. The
 * constructor creates and attaches the children and fills the header title, the menu icon and the
 * current employee's name. setFrameOfActivityView must be called after this view's layout params
 * hold its pixel size, because it sizes every child from them. Incoming pages of customers build
 * up in two parallel lists, and the first non-empty page loads its first customer into the manage
 * view.
 */
package com.torsabex.quanticpos.views.customers.listing

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.customers.MPCustomerManageView
import com.torsabex.quanticpos.views.customers.MPCustomerSearchListView

class MPCustomerListView(var ctx: Context, private val listeners: CustomerListener, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx) {


    private lateinit var vwTopBar: MPCommonTopBar
    private val vwSearchListView: MPCustomerSearchListView
    private val vwCustomerMangeView: MPCustomerManageView
    /**
     * Kept parallel with cbList: both grow together in updateList and are cleared together in
     * refreshCustomerList.
     */
    private val list = ArrayList<MPCustomerDM>()
    private val cbList = ArrayList<CBCustomer>()

    init {
        vwSearchListView = MPCustomerSearchListView(ctx, listeners)
        vwCustomerMangeView = MPCustomerManageView(ctx, listeners)
        initializeAllView()
    }

    private fun initializeAllView() {
        this.vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        addView(vwSearchListView)
        addView(vwCustomerMangeView)

        setBackgroundColor(MPTheme.whiteColor)

        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.customer_management))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))

        MPEmployeeManager.getCurrentEmployee()?.let {
            vwTopBar.setSubtitleName("${it.firstName} ${it.lastName}".trim().formatName())
        }

        setFocusable(true)
        setFocusableInTouchMode(true)
    }

    fun setFrameOfActivityView() {
        // Requires layoutParams to be set with explicit pixel dimensions before this call.
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Search list takes the left quarter below the top bar, the manage view the remaining three quarters
        val heightY = vwTopBar.requiredHeight
        // For example, a width of 1000 and a border of 2 give 248, so the list spans x 0–248 and
        // the manage view starts at 248 with width 750.
        val padding_StartPX = (0.25 * width).toInt() - MPUtility.kDefaultBorderWidth()
        val heightX = height - heightY

        vwCustomerMangeView.layoutParams = MPUtility.getConstraintLayoutParam(padding_StartPX, heightY, (width * 0.75).toInt(), heightX)
        vwCustomerMangeView.setFrameOfActivityView()

        vwSearchListView.layoutParams = MPUtility.getConstraintLayoutParam(0, heightY, padding_StartPX, heightX)
        vwSearchListView.setFrameOfActivityView()
        vwSearchListView.addBorderWithBg(MPTheme.whiteColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), 0, null)
    }

    private fun loadDetailView(customerDM: MPCustomerDM, customerData: CBCustomer) {
        vwCustomerMangeView.loadDetailView(customerDM, customerData)
    }

    fun onCustomerSelect(customerDM: MPCustomerDM) {
        vwCustomerMangeView.onCustomerSelect(customerDM)
        // The top bar is re-framed only once this view has layout params, so calls made before the
        // first layout skip it.
        if (layoutParams != null) {
            vwTopBar.setFrameOfView()
        }
    }

    fun updateList(list: ArrayList<MPCustomerDM>, cbList: ArrayList<CBCustomer>) {
        // Read before addAll, because afterwards the cache is never empty once a non-empty page
        // has arrived.
        val isFirstTime = this.list.isEmpty()
        this.list.addAll(list)
        this.cbList.addAll(cbList)
        // The search list receives only the new page, not the accumulated list.
        vwSearchListView.updateList(list)

        if (isFirstTime) {
            list.firstOrNull()?.let {
                // Assumes the incoming cbList holds the matching record at index 0 whenever list
                // is non-empty.
                loadDetailView(it, cbList.first())
                if (layoutParams != null) {
                    vwTopBar.setFrameOfView()
                }
            }
        }
    }

    fun refreshCustomerList() {
        // Emptying the cache makes the next updateList count as the first page, so it auto-selects
        // again.
        list.clear()
        cbList.clear()
        vwSearchListView.refreshOrder(0)
    }

    fun refreshSingleCustomer(customer: MPCustomerDM) {
        vwSearchListView.updateSingleCustomer(customer)
        if (layoutParams != null) {
            vwTopBar.setFrameOfView()
        }
    }

    fun unselectCustomer() {
        vwSearchListView.unselectCustomer()
    }
}
