/*
 * Builds the split-check "move to" dialog, with a titled top bar above a scrolling column of
 * option buttons. The options are a new check, an even split, every other check of the current
 * order and each blank check passed in. createSplitOptions rebuilds the buttons into contentView
 * and records them in aryOptions for order and in dictOptions for lookup by ID;
 * setFrameOfActivityView then reads both to stack the buttons. A tap comes back through
 * clickToSplitOptionItem, which refuses a closed or paid check and otherwise closes the dialog and
 * hands the chosen item to didSelectCallBack.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import android.content.Context
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPSplitOptionViewType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.utils.MPTheme

class MPSplitOptionView(
    private val ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val aryBlankCheck: ArrayList<CBCheck>
) : MPBaseView(ctx),
    MPSplitOptionItemView.MPSplitOptionItemDelegate {

    private lateinit var vwTopBar: MPCommonDialogTopBar


    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView

    /**
     * Maps each option ID ("newcheck", "evenly" or a check ID) to its button view.
     */
    var dictOptions: HashMap<String, MPSplitOptionItemView> = HashMap()
    /**
     * Holds the option IDs in the order they were added, which is also the order they are stacked
     * on screen.
     */
    var aryOptions: ArrayList<String> = ArrayList()
    /**
     * This check is left out of the CHECK options and copied into each item's originalCheckID.
     * createSplitOptions first runs from init, before a caller can set this, so it must be called
     * again after setting it.
     */
    var previousCheckID: String = ""

    /**
     * Set by the owner. If it is left null, taps on allowed options do nothing and the dialog
     * stays open.
     */
    var didSelectCallBack: (
        (sender: MPSplitOptionView, MPSplitOptionItemView: MPSplitOptionItemView)
        -> Unit)? = null

    init {
        initializeAllView()
    }


    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(
            ctx,
            topBarListener
        )
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)
        scrollView.setFillViewport(true)
        addView(scrollView)

        designActivityView()
    }

    private fun designActivityView() {

        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.move_to))

        contentView.setPadding(
            0,
            0,
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )

        setFocusable(true);
        setFocusableInTouchMode(true);

        createSplitOptions()
    }

    /**
     * Must run after this dialog's own layout params are set, because it reads their width and
     * height. The scroll view and contentView both get the height left under the top bar; for
     * example, 600 minus a 60 top bar gives 540.
     */
    fun setFrameOfActivityView() {

        val dialogWidth = this.getLayoutParams().width
        val dialogHeight = this.getLayoutParams().height
        vwTopBar.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                dialogWidth,
                vwTopBar.getRequiredHeight()
            )
        )
        vwTopBar.setFrameOfView()

        scrollView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                vwTopBar.requiredHeight,
                dialogWidth,
                dialogHeight - vwTopBar.getRequiredHeight()
            )
        )

        contentView.setLayoutParams(
            MPUtility.getFrameLayoutParam(
                0,
                0,
                dialogWidth,
                dialogHeight - vwTopBar.getRequiredHeight()
            )
        )

        // leftMargin is passed in the same argument slot that holds the top bar height for the
        // scroll view. It grows by each button's height plus padding, so with 40-pixel buttons and
        // a padding of 10 the items start at 10, 60 and 110.
        var leftMargin = MPUtility.kDefaultInternalMediumPadding()
        aryOptions.forEach { key ->
            val optionItemView = this.dictOptions.get(key)
            // The button is measured first because measuredHeight stays 0 until a measure pass.
            // The item's params are set here before its own setFrameOfActivityView reads their
            // width.
            optionItemView?.btnOption?.measure(0, 0)
            optionItemView?.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalMediumPadding(),
                    leftMargin,
                    dialogWidth - MPUtility.kDefaultInternalMediumPadding() * 2,
                    optionItemView.btnOption.measuredHeight
                )
            )
            optionItemView?.setFrameOfActivityView()
            leftMargin += (optionItemView?.btnOption?.measuredHeight
                ?: 0) + MPUtility.kDefaultInternalMediumPadding()
        }
    }

    /**
     * Removes the views of any earlier build before clearing the map, so repeated calls leave no
     * stale buttons in contentView.
     */
    fun createSplitOptions() {
        aryOptions.clear()
        dictOptions.values.forEach { optionItemView ->
            contentView.removeView(optionItemView)
        }
        dictOptions.clear()

        // Create New Options
        this.run {
            val newOption = MPSplitOptionItemView(
                ctx,
                this
            )
            newOption.optionType = MPSplitOptionViewType.NEWCHECK
            newOption.optionID = "newcheck"
            newOption.btnOption.setText(localizedString(R.string.new_check))
            newOption.originalCheckID = previousCheckID
            contentView.addView(newOption)
            aryOptions.add("newcheck")
            dictOptions["newcheck"] = newOption
        }

        // Create Split Evenly
        if (MPAddOrderManager.currentOrder != null) {
            this.run {
                val newOption = MPSplitOptionItemView(
                    ctx,
                    this
                )
                newOption.optionType = MPSplitOptionViewType.SPLIT_EVENLY
                newOption.optionID = "evenly"
                newOption.btnOption.setText(localizedString(R.string.split_evenly))
                newOption.originalCheckID = previousCheckID
                contentView.addView(newOption)
                aryOptions.add("evenly")
                dictOptions["evenly"] = newOption
            }
        }

        // Fetch All Checks
        MPAddOrderManager.currentOrder?.checkList?.forEach { checkItem ->
            if (checkItem.checkID != previousCheckID) {
                // Runs for every check of the current order except previousCheckID. With no
                // current order, this loop adds nothing.
                this.run {
                    val newOption = MPSplitOptionItemView(
                        ctx,
                        this
                    )
                    newOption.optionType = MPSplitOptionViewType.CHECK
                    newOption.optionID = checkItem.checkID
                    // Names without "check" in any letter case get the localized check prefix. So
                    // "Table 4" shows as the prefix plus " :Table 4", while "Check 2" is shown
                    // unchanged.
                    if (checkItem.checkName.toLower().contains("check") == false) {
                        newOption.btnOption.setText(
                            localizedString(R.string.check) +
                                    " :" + checkItem.checkName
                        )
                    } else {
                        newOption.btnOption.setText(checkItem.checkName)
                    }
                    newOption.originalCheckID = previousCheckID
                    contentView.addView(newOption)
                    aryOptions.add(checkItem.checkID)
                    dictOptions[checkItem.checkID] = newOption
                }
            }
        }

        //Create Blank Checks
        aryBlankCheck.forEach { checkItem ->
            this.run {
                val newOption =
                    MPSplitOptionItemView(
                        ctx,
                        this
                    )
                // Blank checks share the NEWCHECK type but carry their own check ID, so the
                // delegate can tell them apart from the "newcheck" option by ID. Their label
                // always gets the prefix.
                newOption.optionType =
                    MPSplitOptionViewType.NEWCHECK
                newOption.optionID = checkItem.checkID
                newOption.btnOption.setText(
                    localizedString(R.string.check) + " :" + checkItem.checkName
                )
                newOption.originalCheckID = previousCheckID
                contentView.addView(newOption)
                aryOptions.add(checkItem.checkID)
                dictOptions[checkItem.checkID] = newOption
            }
        }


    }

    /**
     * Only CHECK options are vetted. A target check with isClosed of 1 or a non-zero paidAmount
     * shows a toast and returns without closing the dialog. A check that is not found counts as
     * isClosed 0, so it passes the closed test.
     */
    override fun clickToSplitOptionItem(
        vw: MPSplitOptionItemView,
        optionType: MPSplitOptionViewType,
        id: String
    ) {
        if (optionType == MPSplitOptionViewType.CHECK &&
            MPAddOrderManager.currentOrder != null
        ) {
            val targetCheck = MPAddOrderManager.getCheckFromOrder(
                MPAddOrderManager.currentOrder!!,
                id
            )
            if ((targetCheck?.isClosed ?: 0) == 1) {
                QMessage.showToast(
                    localizedString(R.string.items_cannot_be_moved_into_check)
                )
                return
            }
            if (!(targetCheck?.paidAmount).isNilOrZero()) {
                QMessage.showToast(
                    localizedString(R.string.items_cannot_be_moved_paid_check)
                )
                return
            }
        }
        // The dialog is closed through the top bar listener before the callback receives this view
        // and the tapped item.
        didSelectCallBack?.let {
            topBarListener.onCloseDialog()
            it(this, vw)
        }
    }
}
