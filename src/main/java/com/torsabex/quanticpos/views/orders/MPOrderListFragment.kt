/*
 * Hosts the order list in a fragment. onCreateView builds a root layout with a status bar strip on
 * top and an MPOrderListView below it, schedules the first refresh and wires the search. Text
 * typed in the list's search field is debounced and passed to searchByText on lifecycleScope.
 * onDestroyView cancels that job and the view's timer, then drops the view references.
 */
package com.torsabex.quanticpos.views.orders

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.views.MPOrderScreen
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPOrderListFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    /**
     * The job collecting debounced search text. It stays null when the search field or its flow is
     * unavailable.
     */
    private var disposable: Job? = null
    override var mainLayout: MPBaseView? = null
    private var contentView: MPOrderListView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPOrderListView(requireActivity(), this)

        // The content is added before the status bar, so the bar draws above it where they
        // overlap.
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()

        // Posting the first refresh 10 ms later runs it after onCreateView returns. The safe call
        // makes it do nothing if contentView was cleared first.
        Handler(Looper.getMainLooper()).postDelayed({
            contentView?.onOrderRefresh(0)
        }, 10)

        initSearching()
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Both sizes fall back to 0 when mainLayout is null.
        val frameWidth = mainLayout?.measuredWidth ?: 0
        val frameHeight = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, frameWidth, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()
        // The content starts below the status bar height and takes the rest of the frame height.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.screenStatusBarHeight,
            frameWidth,
            frameHeight - MPUtility.screenStatusBarHeight
        )
        contentView?.setFrameOfActivityView()
    }

    @OptIn(FlowPreview::class)
    private fun initSearching() {
        //subscription
        val fragment = WeakReference(this).get() ?: return
        val searchField = fragment.contentView?.searchView?.txtSearchOrder?.editText
        val flow = searchField?.textChangesFlow()
        // debounce(400) emits text only after it stays unchanged for 400 ms, so quick typing
        // triggers one search for the final text. lifecycleScope outlives the view, so
        // onDestroyView cancels this job.
        disposable = flow?.debounce(400)?.onEach {
            fragment.contentView?.searchByText(it)
        }?.launchIn(lifecycleScope)
    }

    /**
     * Does nothing when the host activity is not an MPOrderScreen.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    /**
     * The search job and the timer are stopped while contentView is still referenced. Only after
     * that are the children detached and the references cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            disposable?.cancel()
        } catch (e: CancellationException) {
        }
        disposable = null
        contentView?.cancelTimer()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
