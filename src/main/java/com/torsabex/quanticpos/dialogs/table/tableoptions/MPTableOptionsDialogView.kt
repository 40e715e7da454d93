/*
 * Builds a card-style dialog that shows, for the table held by a table cell view, a vertical list
 * of tappable option labels chosen by that table's state. Construction puts a top bar and a
 * scrolling content area into one container and creates the labels. Sizes are assigned only later,
 * when the owner calls setFrameOfActivityView after giving the card its layout params. A tapped
 * label reports its option to the table listener, while the top bar's events go to the separate
 * top-bar listener.
 */
package com.torsabex.quanticpos.dialogs.table.tableoptions

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.cardview.widget.CardView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTableOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.TableListener

/**
 * The cell view supplies the current table item used for the title and for choosing options, so
 * the dialog reflects that item as it is when the labels are built.
 */
class MPTableOptionsDialogView(ctx: Context, private var tableLayoutView: MPTableCellView, private val listener: TableListener, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : CardView(ctx) {

    private var ctx: Context = ctx
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView
    /**
     * Root container holding the top bar above the scroll view; it is the only view the card adds
     * as its child.
     */
    private val contentViewMain: MPBaseView = MPBaseView(this.ctx)
    /**
     * Holds the created labels in display order so they can be removed on rebuild and stacked
     * during layout.
     */
    private val aryBtns = arrayListOf<MaterialTextView>()


    /**
     * Building runs in init, so the top bar and labels exist before any layout call.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(this.ctx, this.listenersTopBar)
        contentViewMain.addView(vwTopBar)
        contentView = MPBaseView(this.ctx)
        scrollView = ScrollView(this.ctx)
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)
        this.addView(contentViewMain)
        // Runs after the views are attached, so the title can be set on the existing top bar and
        // the labels can go into contentView.
        designActivityView()

    }

    private fun designActivityView() {
        var title = localizedString(R.string.table)
        title = title + " " + this.tableLayoutView.currentItem?.tableNum
        this.vwTopBar.setTitleForHeader(title)
        this.createOptionsView()
        // Bottom padding leaves a gap below the last label inside the scroll area.
        this.contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())

        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.dialogCornerRadius
        this.preventCornerOverlap = false
        this.useCompatPadding = true
    }

    /**
     * Must be called after the card's layoutParams hold a final width and height, because every
     * child size is derived from them. The scroll view takes the height left under the top bar, so
     * a 500 height with a 60 top bar gives 440.
     */
    fun setFrameOfActivityView() {

        val width = this.layoutParams.width
        val height = this.layoutParams.height

        this.contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        this.vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, this.vwTopBar.requiredHeight)
        this.vwTopBar.setFrameOfView()

        this.scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, this.vwTopBar.requiredHeight, width, height - this.vwTopBar.requiredHeight)
        this.contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height - this.vwTopBar.requiredHeight)

        var topPadding = MPUtility.kDefaultInternalSmallPadding()
        // Labels span the width minus the side padding on both sides and are placed by
        // centerOrigin within the full width.
        val newWidth = width - (MPUtility.kDefaultSidePadding() * 2)

        this.aryBtns.forEach {
            // measure(0, 0) passes UNSPECIFIED specs on both axes, so measuredHeight is the
            // label's natural height for its text and padding. Each label is stacked below the
            // previous one with a small gap: with gap P and label heights of 40 and 40, the tops
            // are P and 2P+40.
            it.measure(0, 0)
            it.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(width, newWidth), topPadding, newWidth, it.measuredHeight)
            topPadding += MPUtility.kDefaultInternalSmallPadding() + it.measuredHeight
        }

    }

    /**
     * Clears labels left by an earlier call before adding new ones, so a rebuild does not leave
     * duplicates. Labels are added in the order getTableOptions returns them.
     */
    private fun createOptionsView() {
        this.aryBtns.forEach {
            this.contentView.removeView(it)
        }
        this.aryBtns.clear()
        val options = this.getTableOptions()
        for (option in options) {
            val button = MaterialTextView(this.ctx)
            button.setTypeface(MPTheme.regularFont)
            // The label text is the option's rawValue, shown in capitals because isAllCaps is set.
            button.text = option.rawValue
            button.gravity = Gravity.CENTER
            button.setCustomTextSize(R.dimen._9ssp)
            button.setTextColor(MPTheme.primaryColor)
            button.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
            button.isAllCaps = true
            // Half of the _1sdp dimension, truncated to an int, so 3 pixels gives a 1-pixel border
            // on each side.
            val borderWidth = (customSizeDimens(R.dimen._1sdp) / 2).toInt()
            button.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor, borderWidth, borderWidth, borderWidth, borderWidth, customSizeDimens(R.dimen._2sdp))
            // The lambda captures this iteration's option, so each label reports its own option.
            button.setOnClickListener(View.OnClickListener { this.listener.onTableOptionSelect(option) })
            button.measuredHeight
            this.contentView.addView(button)
            this.aryBtns.add(button)
        }
    }

    // Options offered depend on the state of the selected table; an unknown state yields none
    private fun getTableOptions(): ArrayList<MPTableOption> {
        // Starts empty, so a null current item, or a state that matches no branch, returns an
        // empty list and the dialog shows no labels.
        var aryOptions = arrayListOf<MPTableOption>()
        val tableObj = this.tableLayoutView.currentItem
        when (tableObj?.tableState) {

            MPTableManager.MPTableLayoutState.FREE.rawValue -> {
                aryOptions.add(MPTableOption.RENAME)
                aryOptions.add(MPTableOption.DUPLICATE)
                aryOptions.add(MPTableOption.MOVE)
            }

            // These three states share one list. START_TAB and TRANSFER_TO_TAB appear only when
            // the config key enableStartTabForTable equals 1, read with a default of 0. The
            // force-close option appears only when disableForceCloseTable is 0, and MOVE always
            // comes last.
            MPTableManager.MPTableLayoutState.BUSY.rawValue, MPTableManager.MPTableLayoutState.SPLIT.rawValue, MPTableManager.MPTableLayoutState.PRINT_SEND.rawValue -> {
                aryOptions.add(MPTableOption.RENAME)
                aryOptions.add(MPTableOption.DUPLICATE)
                aryOptions.add(MPTableOption.CHANGE)
                aryOptions.add(MPTableOption.MERGE)
                if (MPConfigurationManager.getConfigurationIntValueForKey("enableStartTabForTable", 0) == 1) {
                    aryOptions.add(MPTableOption.START_TAB)
                    aryOptions.add(MPTableOption.TRANSFER_TO_TAB)
                }
                if (MPCommonFunctions.disableForceCloseTable == 0) {
                    aryOptions.add(MPTableOption.FORCE_CLOSE_ORDER)
                }
                aryOptions.add(MPTableOption.MOVE)
            }

            MPTableManager.MPTableLayoutState.TRANSACTION_MODE.rawValue -> {
                aryOptions.add(MPTableOption.RENAME)
                aryOptions.add(MPTableOption.DUPLICATE)
                aryOptions.add(MPTableOption.CHANGE)
                aryOptions.add(MPTableOption.MERGE)
                if (MPCommonFunctions.disableForceCloseTable == 0) {
                    aryOptions.add(MPTableOption.FORCE_CLOSE_ORDER)
                }
                // FORCE_TIP_CLOSE_ORDER requires the cell's forceTipToCloseOrder flag, a non-empty
                // order ID and a non-null location ID. It also needs a locally stored order whose
                // balanceAmount passes isNilOrZero, so a missing local order adds nothing. The
                // lookup's result is used directly, so it runs while the dialog is being built.
                if (this.tableLayoutView.forceTipToCloseOrder && !this.tableLayoutView.currentItem?.orderID.isNullOrEmpty() && this.tableLayoutView.currentItem?.locationID != null) {
                    val orderModelLocalDB = CouchbaseDBHelper.getOnlyOrderByOrderID(this.tableLayoutView.currentItem?.orderID ?: "", this.tableLayoutView.currentItem?.locationID ?: "")
                    if (orderModelLocalDB != null && isNilOrZero(orderModelLocalDB.balanceAmount)) {
                        aryOptions.add(MPTableOption.FORCE_TIP_CLOSE_ORDER)
                    }
                }
                if (MPConfigurationManager.getConfigurationIntValueForKey("enableStartTabForTable", 0) == 1 && !isNilOrZero(this.tableLayoutView.currentItem?.isHavingTab)) {
                }
                aryOptions.add(MPTableOption.MOVE)
            }

            // In these two states only the conditional tip-close option and MOVE are offered,
            // under the same conditions as the branch above.
            MPTableManager.MPTableLayoutState.ATTENTION.rawValue, MPTableManager.MPTableLayoutState.PRINT.rawValue -> {
                if (this.tableLayoutView.forceTipToCloseOrder && !this.tableLayoutView.currentItem?.orderID.isNullOrEmpty() && this.tableLayoutView.currentItem?.locationID != null) {
                    val orderModelLocalDB = CouchbaseDBHelper.getOnlyOrderByOrderID(this.tableLayoutView.currentItem?.orderID ?: "", this.tableLayoutView.currentItem?.locationID ?: "")
                    if (orderModelLocalDB != null && isNilOrZero(orderModelLocalDB.balanceAmount)) {
                        aryOptions.add(MPTableOption.FORCE_TIP_CLOSE_ORDER)
                    }
                }
                aryOptions.add(MPTableOption.MOVE)
            }
        }
        return aryOptions
    }
}
