/*
 * Shows a dialog listing the customers it is given, filters them locally as the user types, and
 * passes the chosen customer to the outer listener. The dialog is the listener for its own content
 * view, so select and close events come back here. Search text changes wait 400 ms, then go to
 * onCustomerRefresh, which matches name, phone or membership number without regard to case and
 * hands the result to the view. The search job runs in a main-thread scope that is cancelled on
 * close, and the job itself is cancelled on detach.
 */
package com.torsabex.quanticpos.dialogs.customer.filter

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.views.customers.CustomerListener
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPCustomerFilteredListDialog(private val ctx: Context, private val ary: ArrayList<MPCustomerDM>,
    private val listener: CustomerListener
) : MPBaseDialog(ctx), CustomerListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {


    //Variables
    private lateinit var mainLayout: FrameLayout
    private var contentView : MPCustomerFilteredListDialogView? = null
    /**
     * Runs on the main dispatcher so collecting and list updates happen on the UI thread; its own
     * Job lets one cancel stop every coroutine in the scope.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private var disposable: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCustomerFilteredListDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        // The full list is shown after a 100 ms delay on the main looper, not at once inside
        // onCreate.
        Handler(Looper.getMainLooper()).postDelayed({ contentView?.updateList(ary) }, 100)
        initSearching()
    }

    private fun setFrameOfView() {
        val viewWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val viewHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)
        contentView?.setFrameOfActivityView()
    }

    // Text Searching
    private fun initSearching() {
        // With debounce(400), only text that stays unchanged for 400 ms causes a refresh; typing
        // "ann" quickly gives one refresh with "ann", not three.
        disposable = WeakReference(this).get()?.contentView?.txtSearch?.editText?.textChangesFlow()
            ?.debounce(400)
            ?.onEach { query ->
                if (query.isNotEmpty() && query.isNotEmpty()) {
                    onCustomerRefresh(0, query)
                }else{
                    onCustomerRefresh(0)
                }
            }?.launchIn(dialogScope)
    }

    /**
     * offSet is not used here; each filter runs over the full ary, never over an earlier result,
     * so deleting letters widens the list again.
     */
    override fun onCustomerRefresh(offSet: Int, filterStr: String) {
        if (filterStr.isNotEmpty()) {
            val filteredArray: ArrayList<MPCustomerDM> = ary.filter { item ->
                MPUtility.containsIgnoreCase(item.fullName, filterStr) ||
                        MPUtility.containsIgnoreCase(item.phoneNo, filterStr) ||
                        MPUtility.containsIgnoreCase(item.membershipNumber, filterStr)
            } as ArrayList<MPCustomerDM>
            contentView?.updateList(filteredArray)
        } else {
            contentView?.updateList(ary)
        }
    }

    override fun onCustomerSelect(customerDM: MPCustomerDM) {
        // The dialog is dismissed before the outer listener gets the chosen customer.
        dismiss()
        listener.onCustomerSelect(customerDM)
    }

    override fun onCloseDialog() {
        dismiss()
        dialogScope.cancel()
    }

    override fun onDetachedFromWindow() {
        try {
            // This cancels only the search job; dialogScope itself is cancelled in onCloseDialog.
            disposable?.cancel()
        } catch (e: CancellationException) {
        }
        super.onDetachedFromWindow()
    }
}
