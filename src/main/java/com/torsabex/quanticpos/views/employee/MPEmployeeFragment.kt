/*
 * Builds the employee screen from a background layout holding a status bar strip and an employee
 * list view, with this fragment passed to the list as both its top-bar and employee listener.
 * Shortly after creation it shows a loader and asks the employee manager for the first page, then
 * pushes the result into the list and hides the loader. Other employee events are relayed to the
 * list view or to the hosting order screen.
 */
package com.torsabex.quanticpos.views.employee

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.employee.listing.MPEmployeeListView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MPEmployeeFragment
    :MPBaseFragment(),MPCommonTopBar.MPCommonTopBarListener,EmployeeListener{
    override  var mainLayout: MPBaseView? = null

    private var contentView: MPEmployeeListView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPEmployeeListView(requireActivity(),this,this)

        mainLayout?.addView(contentView)


        mainLayout?.addView(vwStatus)

        setFrameOfView()

        // Posting with a 10 ms delay lets onCreateView return the layout first; the load starts at
        // offset 0 with the default empty filter.
        Handler(Looper.getMainLooper()).postDelayed({
            QMessage.showLoader("Loading...")
            onCustomerRefresh(0)
        }, 10)

        return mainLayout!!

    }

    private fun setFrameOfView() {

        // Falls back to 0 when mainLayout is null; the content gets the height left below the
        // status bar, e.g. height 1000 and bar 40 place it at top 40 with height 960.
        val x = mainLayout?.measuredWidth ?: 0
        val y = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, x, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()

        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.screenStatusBarHeight, x, y - MPUtility.screenStatusBarHeight)
        contentView?.setFrameOfActivityView()


    }

    override fun onCustomerRefresh(offSet: Int, filterStr: String) {
        // The fetch runs on the IO dispatcher, and the callback hands both parts of the returned
        // pair to updateList before hiding the loader.
        CoroutineScope(Dispatchers.IO).launch {
            MPEmployeeManager.getAllEmployees(offSet, filterStr) {
                contentView?.updateList(it.first,it.second)
                QMessage.hideLoader()

            }
        }
    }

    override fun onAddEmployeeClicked() {
        MPDialogManager.showAddEmployeeDialog(null,requireActivity(),this)
    }

    override fun onEmployeeSelect(customerDM: MPEmployeeDM) {
        contentView?.onCustomerSelect(customerDM)
    }

    override fun onRefreshEmployee() {
        contentView?.refreshEmployeeList()
    }

    // Does nothing when the host activity is not an MPOrderScreen, since the safe cast then yields
    // null.
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRefreshSingleEmployee(customerDM: MPEmployeeDM, cbCustomer: CBEmployee) {
        contentView?.refreshSingleCustomer(customerDM)
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // Once these references are cleared, a late refresh callback finds contentView null and
        // skips the list update.
        mainLayout?.removeAllViews()
        mainLayout = null

        contentView = null
    }
}
