/*
 * Builds a tips screen: a background layout holding a status bar view and an MPTipView, sized from
 * the layout's measured size, with a first order refresh posted 200 ms after creation. Text from
 * the header's search bar goes through a 300 ms debounce that restyles the search button and, when
 * the text becomes empty, pushes the empty query back through the header's listener.
 * clickDelegateOfSearchBar, also reached from camera scans, stores the query, picks a page limit,
 * clears cached payments and orders and reloads. The debounce job and pending handler posts are
 * dropped in onDestroyView.
 */
package com.torsabex.quanticpos.views.tips

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPTipFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener,
    MPTipViewTotalHeader.MPTipViewTotalHeaderDelegate {

    /**
     * Main-thread handler for the delayed first refresh; its callbacks are removed in
     * onDestroyView so the refresh cannot run against a released contentView.
     */
    private val handler = Handler(Looper.getMainLooper())

    override var mainLayout : MPBaseView? = null

    var contentView: MPTipView? = null

    private val orderPaymentList = arrayListOf<MPOrderPayment>()

    /**
     * Job collecting the debounced search flow; stays null when the header or its edit text is
     * missing, and is replaced on each resetSearch.
     */
    private var disposable: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())

        contentView = MPTipView(requireActivity(), this, this)

        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)

        setFrameOfView()

        handler.postDelayed({
            contentView?.onOrderRefresh(0, "")
        }, 200)

        // Must run after contentView is created, since it reads vwTotalHeader from it.
        initSearching()
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // Falls back to 0 when mainLayout is null. The status bar takes the top strip; content
        // starts below it with the rest, e.g. total 1920 and bar 72 give content at y 72 with
        // height 1848.
        val width = mainLayout?.measuredWidth ?: 0
        val totalHeight = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()

        contentView?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, MPUtility.screenStatusBarHeight, width, totalHeight - MPUtility.screenStatusBarHeight)
        contentView?.setFrameOfActivityView()
    }

    /**
     * Clears the local payment list before asking the view to reload; reached from the top bar's
     * right icon.
     */
    private fun refreshTippedList() {
        orderPaymentList.clear()
        contentView?.refreshTippedList()
    }

    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        refreshTippedList()
    }

    private fun initSearching() {
        val fragment = WeakReference(this).get()
        if (fragment != null) {
            val totalHeader = fragment.contentView?.vwTotalHeader

            // Debounced search on the search bar's text changes
            disposable = totalHeader?.let { header ->
                header.txtSearchBar?.editText
                    ?.textChangesFlow()
                    ?.debounce(300) // Wait 300ms after user stops typing
                    ?.onEach { text ->
                        if (text.isEmpty()) {
                            // Empty text greys the button, sends the empty query to the header's
                            // listener so the list is reloaded without a filter, and clears focus.
                            addBorderWithBg(header.btnSearch,
                                colorBg = MPTheme.colorGray2,
                                colorStroke = MPTheme.colorGray2,
                                strokeWidth = customSizeDimens(R.dimen._2sdp)
                            )

                            header.listener.clickDelegateOfSearchBar(text)
                            header.txtSearchBar.editText.clearFocus()
                        } else {
                            // Non-empty text only turns the button to the primary colour; this
                            // flow does not start a search for it.
                            addBorderWithBg(header.btnSearch,
                                colorBg = MPTheme.primaryColor,
                                colorStroke = MPTheme.primaryColor,
                                strokeWidth = customSizeDimens(R.dimen._2sdp)
                            )
                        }
                    }?.launchIn(lifecycleScope) // This ties the Flow to the fragment's lifecycle
            }
        }
    }

    override fun clickDelegateOfSearchBar(text: String) {
        contentView?.currentSearch = text
        // A search query widens the page size: "abc" gives 1000, an empty query gives 100.
        contentView?.paginationLimit = if (contentView?.currentSearch?.isNotEmpty() == true) 1000 else 100
        // Cached payments and orders are cleared first so results from the previous query are not
        // mixed into the new load.
        contentView?.dictPayment?.clear()
        contentView?.dictOrder?.clear()
        contentView?.vwTipView?.refreshOrder(0, contentView?.currentSearch ?: "")
    }

    override fun resetSearch() {
        // The old collection is cancelled before initSearching starts a new one, so two collectors
        // never restyle the button at once.
        try { disposable?.cancel() } catch (e: CancellationException) { }
        disposable = null
        contentView?.vwTotalHeader?.resetSearch()
        initSearching()
    }

    override fun onCameraClicked() {
        MPDialogManager.showCameraScanDialog(requireContext(), {
            setTextFromScan(it)
        })
    }

    fun setTextFromScan(text: String) {
        // Check if text is empty
        if (text.isEmpty()) return

        // Empty scans are ignored. The search runs at once instead of waiting for the debounce;
        // setting the text still feeds the flow, which later colours the button.
        val fragment = WeakReference(this).get() ?: return
        val totalHeader = fragment.contentView?.vwTotalHeader

        // Update the search bar text
        totalHeader?.txtSearchBar?.setText(text)

        // Position cursor at end of text
        totalHeader?.txtSearchBar?.editText?.setSelection(text.length)

        // Trigger the search operation with the new text
        clickDelegateOfSearchBar(text)
    }

    /**
     * Cancels the search job, detaches child views, drops view references, then clears pending
     * handler posts.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Cancel the search flow
        try {
            disposable?.cancel()
        } catch (e: CancellationException) {
            // Ignore
        }

        disposable = null

        // Clean up view references
        mainLayout?.removeAllViews()
        mainLayout = null

        // Release contentView reference
        contentView = null

        // Clear any pending handler operations
        handler.removeCallbacksAndMessages(null)
    }
}
