/*
 * Draws one tappable quantity chip and reports taps to a delegate. A MPWeightQuantityItemDM passed
 * to setDataForItem becomes currentItem. refreshData then sets the chip's text, tag and padding
 * and re-runs setFrameForView. A custom entry shows the localized "more" label, tagged "more". Any
 * other entry shows its number, tagged "0", with corners rounded from its measured size.
 * setItemSelected and setItemUnSelected choose their styling from that tag, so they need the data
 * set first to pick the right shape.
 */
package com.torsabex.quanticpos.dialogs.additem.weighteditem

import android.content.Context
import android.view.Gravity

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPWeightQuantityItem(
    private val ctx: Context,
    private val listener: MPWeightQuantityItemDelegate
) : MPBaseView(ctx) {
    /**
     * Plain mutable data for one chip: isCustom switches to the "more" presentation, and quantity
     * is the number shown. The view itself never reads markSelected or id.
     */
    class MPWeightQuantityItemDM {
        var isCustom = false
        var markSelected = false
        var quantity = 0
        var id = ""
    }

    /**
     * Null until setDataForItem is called. While it is null, clickToButton ignores taps.
     */
    var currentItem: MPWeightQuantityItemDM? = null
    val btnQuantity = MaterialTextView(ctx)

    /*init method*/
    init {
        /*create all views*/
        designViews()
    }

    private fun designViews() {
        btnQuantity.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            isAllCaps = false
            elevation = 0F
            translationZ = 0F
            gravity = Gravity.CENTER
            setPadding(
                MPUtility.kDefaultExtraSmallMediumPadding2(),
                MPUtility.kDefaultExtraSmallMediumPadding2(),
                MPUtility.kDefaultExtraSmallMediumPadding2(),
                MPUtility.kDefaultExtraSmallMediumPadding2()
            )
        }

        // Runs before any tag is set, so the else branch is used, and with nothing measured yet
        // the corner radius comes out as 0.
        setItemUnSelected()

        btnQuantity.setOnClickListener {
            clickToButton()
        }

        addView(btnQuantity)
    }

    /*To set frame for view*/
    fun setFrameForView() {
        // Exits quietly when no layout params are attached yet, which happens when refreshData
        // runs before the parent has sized this view.
        this.layoutParams ?: return

        btnQuantity.measure(0, 0)
        // Both branches give the button this view's full width and height; only the non-custom
        // branch measures again afterwards.
        if (currentItem?.isCustom == true) {
            btnQuantity.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                this.layoutParams.width,
                this.layoutParams.height
            )
        } else {
            btnQuantity.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                this.layoutParams.width,
                this.layoutParams.height
            )
            // Measuring with unspecified specs refreshes measuredWidth and measuredHeight, which
            // the select and unselect methods use for the corner radius.
            btnQuantity.measure(0, 0)
        }
    }

    /*To set data item*/
    fun setDataForItem(item: MPWeightQuantityItemDM) {
        this.currentItem = item
        refreshData()
    }

    /*To Refresh Data*/
    fun refreshData() {
        // For a custom entry the label is "more", with the quantity appended only when it is
        // positive; a quantity of 3 gives "more 3" in the localized wording, and 0 gives just
        // "more".
        if (currentItem?.isCustom == true) {
            btnQuantity.text = localizedString(R.string.more)
            if (this.currentItem!!.quantity > 0) {
                btnQuantity.text =
                    localizedString(R.string.more) + " " + this.currentItem?.quantity.toString()
            }
            // The tag records which presentation is showing, so later selection styling can tell
            // custom chips from numeric ones.
            btnQuantity.tag = "more"
            btnQuantity.setPadding(0, 0, 0, 0)
        } else {
            btnQuantity.tag = "0"
            btnQuantity.text = this.currentItem?.quantity.toString()
            btnQuantity.setPadding(
                MPUtility.kDefaultExtraSmallMediumPadding2(),
                MPUtility.kDefaultExtraSmallMediumPadding2(),
                MPUtility.kDefaultExtraSmallMediumPadding2(),
                MPUtility.kDefaultExtraSmallMediumPadding2()
            )
        }
        // Reframes after the text and padding change, so the measured size matches the new
        // content.
        setFrameForView()
    }

    /*To handle click on view */
    fun clickToButton() {
        if (this.currentItem != null) {
            // The delegate receives the same data object that is held here, not a copy.
            listener.clickToProductListQuantity(this.currentItem!!)
        }
    }

    fun setItemSelected() {
        btnQuantity.apply {
            this.isSelected = true
            // Chips tagged "more" get a filled border with no corner radius given, while numeric
            // chips use half of their larger measured side.
            if (btnQuantity.tag == "more") {
                addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor)
                setTextColor(MPTheme.whiteColor)
            } else {
                // For example, a chip measured at 60 by 40 gets a corner radius of 60 / 2 = 30.
                // Integer division happens before the conversion to float.
                addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.primaryColor,
                    cornerRadius = (measuredWidth.coerceAtLeast(measuredHeight) / 2).toFloat()
                )
                setTextColor(MPTheme.whiteColor)
            }
        }
    }

    fun setItemUnSelected() {
        btnQuantity.apply {
            this.isSelected = false
            if (btnQuantity.tag == "more") {
                // Mirrors setItemSelected: a white fill and dark text replace the primary fill and
                // white text, with the same shape rules.
                addBorderWithBg(MPTheme.whiteColor, MPTheme.whiteColor)
                setTextColor(MPTheme.darkColor)
            } else {
                addBorderWithBg(
                    MPTheme.whiteColor,
                    MPTheme.whiteColor,
                    cornerRadius = (measuredWidth.coerceAtLeast(measuredHeight) / 2).toFloat()
                )
                setTextColor(MPTheme.darkColor)
            }
        }
    }

    interface MPWeightQuantityItemDelegate {
        fun clickToProductListQuantity(item: MPWeightQuantityItemDM)
    }
}
