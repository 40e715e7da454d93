/*
 * Builds a customer screen: a background layout holding a status bar strip above a customer list
 * view, with this fragment acting as the list's listener. The list calls back here for refresh,
 * add, filter, select and back actions. The fragment forwards these to the customer manager,
 * dialog manager or database helper and pushes the results back into the list view. A first load
 * from offset 0 is posted 100 ms after the view is created. The view references shared by these
 * callbacks are cleared in onDestroyView, after which the safe calls on them do nothing.
 */
package com.torsabex.quanticpos.views.customers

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
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.customers.listing.MPCustomerListView
import java.lang.ref.WeakReference

class MPCustomerFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener,
    CustomerListener {

    override var mainLayout: MPBaseView? = null
    var contentView: MPCustomerListView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout =
            MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPCustomerListView(requireActivity(), this, this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // The first load is posted to the main looper rather than run inline, so it runs after
        // onCreateView has returned the layout.
        Handler(Looper.getMainLooper()).postDelayed({
            onCustomerRefresh(0)
        }, 100)

        return mainLayout!!
    }

    private fun setFrameOfView() {
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()

        // This Will Set the Frame of Content
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0, MPUtility.screenStatusBarHeight, width,
            height - MPUtility.screenStatusBarHeight
        )
        contentView?.setFrameOfActivityView()
    }
    override fun onCustomerRefresh(offSet: Int, filterStr: String) {
        // Holding the fragment weakly means the pending manager callback does not keep it alive;
        // if it has been collected, the result pair is simply dropped.
        var thisWeakReference = WeakReference(this)
        MPCustomerManager.getAllCustomers(offSet, filterStr) {
            thisWeakReference.get()?.contentView?.updateList(it.first, it.second)
        }
    }

    override fun onAddCustomerClicked() {
        // Whatever the dialog does, its completion callback triggers a full reload of the list.
        MPDialogManager.showEditCustomerDialog(null) {
            onRefreshCustomer()
        }
    }

    override fun onCustomerSelect(customerDM: MPCustomerDM) {
        contentView?.onCustomerSelect(customerDM)
    }

    override fun onFilterClicked() {
        MPDialogManager.showCustomerFilerDialog {
            // The dialog's result is used as the filter criteria together with the current
            // location ID, and each matching record is mapped to a display model with a formatted
            // combined name, first email, mobile phone and ID.
            val resultList = CouchbaseDBHelper2.getFilteredCustomerData(
                MPLocationManager.getLocationID(),
                it
            )
            val newDatamodelList: ArrayList<MPCustomerDM> = arrayListOf()
            resultList.forEach {
                var customer = MPCustomerDM()
                customer.fullName = MPCommonFunctions.getCombinedNameFromFirstLastName(
                    it.firstName,
                    it.lastName
                ).formatName()
                customer.emailID = it.email1
                customer.phoneNo = it.mobilePhone
                customer.customerID = it.customerID
                newDatamodelList.add(customer)
            }
            MPDialogManager.showCustomerFilerResultDialog(newDatamodelList, object : CustomerListener {
                // A pick in the results dialog is forwarded to the list, then the list's selection
                // is cleared.
                override fun onCustomerSelect(customerDM: MPCustomerDM) {
                    contentView?.onCustomerSelect(customerDM)
                    contentView?.unselectCustomer()
                }
            })
        }
    }

    override fun onRefreshCustomer() {
        contentView?.refreshCustomerList()
    }

    override fun onBackClicked() {
        // Back only does something when the host activity is MPOrderScreen; under any other host
        // it is ignored.
        when (val activityScreen = requireActivity()) {
            is MPOrderScreen -> {
                activityScreen.onSideMenuButtonClicked()
            }
        }
    }

    override fun onRefreshSingleCustomer(customerDM: MPCustomerDM, cbCustomer: CBCustomer) {
        // Only the display model is passed to the list view.
        contentView?.refreshSingleCustomer(customerDM)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the children and nulling both references lets callbacks that arrive late fall
        // through their safe calls.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
