/*
 * Builds the card reader screen: a full-size background layout holding the card reader content
 * view, with a status bar view across the top. About 100 ms after the view is created, a
 * main-thread callback refreshes the content's data and, when MPUtility.isRunningOnApio() is true,
 * starts following socket status LiveData. The content view calls back into this fragment for top
 * bar and card reader events. One of these is observeSyviviaConnection, which links the reader's
 * connection state to the connect button. Observers are bound to viewLifecycleOwner, and
 * onDestroyView drops the view references.
 */
package com.torsabex.quanticpos.views.cardreader

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPAppStatus
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.views.MPOrderScreen

/**
 * Registered as both the top bar listener and the card reader listener of the content view it
 * creates.
 */
class MPCardReaderFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, MPCardReaderScreenView.MPCardReaderListener {

    override var mainLayout: MPBaseView? = null

    var contentView: MPCardReaderScreenView? = null

    private var observer: Observer<Boolean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        // This fragment is passed as both listeners and as the activity result caller, so results
        // launched from the content view come back through it.
        contentView = MPCardReaderScreenView(requireActivity(), this, this, activityResultCaller = this)
        mainLayout?.addView(contentView)
        // Added after the content view, so the status bar is drawn above it wherever the two
        // overlap.
        mainLayout?.addView(vwStatus)
        mainLayout?.clipChildren = false
        setFrameOfView()

        val mHandler = Handler(Looper.getMainLooper())
        // The delayed block can run after onDestroyView. The null check stops it from touching a
        // destroyed view, and from reading viewLifecycleOwner when no view exists.
        mHandler.postDelayed({
            if (contentView == null) return@postDelayed
            contentView?.refreshData()
            setConnectionObserver()
        }, 100)
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Sizes fall back to 0 when mainLayout is null or not yet measured.
        var activityWidth = mainLayout?.measuredWidth ?: 0
        var activityHeight = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, activityWidth, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        // The content sits below the status bar and fills the remaining height. For example, with
        // a height of 1920 and a bar of 60, it starts at y=60 with height 1860.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), activityWidth, activityHeight-MPUtility.getScreenStatusBarHeight())
        contentView?.setFrameOfActivityView()
    }

    /**
     * Does nothing if the host activity is not an MPOrderScreen.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    private fun setConnectionObserver(){
        // Outside this environment, socket status is never reflected in the content view.
        if (MPUtility.isRunningOnApio()) {
            observer = Observer { isConnected ->
                contentView?.changeConnectionStatus(isConnected)
            }
            // The view lifecycle is the owner, so the observer is removed when the view is
            // destroyed.
            MPAppStatus.getSocketStatusLiveData()?.observe(viewLifecycleOwner, observer!!)
        }
    }

    /** The reader's connection, as the Syvivia manager reports it, drives the status shown. */
    override fun observeSyviviaConnection() {
        // Clears observers this view owner already holds on the connection LiveData, so repeated
        // calls do not stack duplicate updates.
        MPSyviviaManager.mConnectionObserver.removeObservers(viewLifecycleOwner)
        MPSyviviaManager.mConnectionObserver.observe(viewLifecycleOwner) { contentView?.updateButtonsForConnectionState(it) }
    }

    fun barCodeScanResult(result: String){
        // Empty scan results are ignored.
        if(result.isNotEmpty()){
            contentView?.validateScanResult(result)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers are tied to viewLifecycleOwner and are removed by the lifecycle, so only the
        // references need clearing here.
        observer = null
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The service area live query is removed when the fragment itself is destroyed, not when
        // only its view is.
        MPServiceAreaManager.removeDictLiveQuery()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
