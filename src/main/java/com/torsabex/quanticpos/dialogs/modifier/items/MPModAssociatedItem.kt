/*
 * A tappable tile view that shows an item name with a count badge, paints its rounded background
 * and text colours from the bound item's colour strings, and forwards taps to a delegate. The
 * constructor builds both labels and styles them. Callers then bind data with setDataForView,
 * assign layoutParams and call setFrameOfActivityView to place the labels. Setting isMSelected
 * switches between the primary-colour highlight and the item's own colours, which are read back
 * from the bound data.
 */
package com.torsabex.quanticpos.dialogs.modifier.items

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme

class MPModAssociatedItem(
    private val ctx: Context,
    private val listener: MPModAssociatedItemDelegate
) : MPBaseView(ctx) {

    /**
     * Stays null until setDataForView runs. While it is null, taps are ignored and deselecting
     * leaves the current styling unchanged.
     */
    private var currentItem: MPAssociatedItemDM? = null
    private lateinit var tvCount: MaterialTextView
    lateinit var tvName: MaterialTextView

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvCount = MaterialTextView(ctx)
        addView(tvName)
        addView(tvCount)
        designActivityView()
    }

    /**
     * Must run here so the lateinit labels exist before designActivityView or any setter touches
     * them.
     */
    init {
        initializeAllView()
    }

    val currentObject: MPAssociatedItemDM?
        get() = currentItem

    /**
     * The initializer writes the backing field directly, so the setter does not run at
     * construction.
     */
    var isMSelected = false
        set(mSelected) {
            field = mSelected
            if (mSelected) {
                addBorderWithBg(
                    this,
                    MPTheme.primaryColor,
                    MPTheme.primaryColor,
                    0,
                    0,
                    0,
                    0,
                    customSizeDimens(R.dimen._3sdp)
                )
                tvName.setTextColor(MPTheme.whiteColor)
            } else {
                // Deselecting repeats the colour rules of setDataForView. A blank or missing
                // bgColor falls back to light grey, and a blank or missing fontColor falls back to
                // dark text.
                currentItem?.let {
                    if (!it.item?.fontColor.isNullOrEmpty()) {
                        tvName.setTextColor(MPTheme.getParsedColor(it.item?.fontColor!!))
                    } else {
                        tvName.setTextColor(MPTheme.darkColor)
                    }
                    if (!it.item?.bgColor.isNullOrEmpty()) {
                        val color = MPTheme.getParsedColor(it.item?.bgColor!!)
                        addBorderWithBg(
                            this,
                            color,
                            MPTheme.getParsedColor(it.item?.bgColor!!),
                            0,
                            0,
                            0,
                            0,
                            customSizeDimens(R.dimen._3sdp)
                        )
                    } else {
                        addBorderWithBg(
                            this,
                            MPTheme.lightGrayColor,
                            MPTheme.lightGrayColor,
                            0,
                            0,
                            0,
                            0,
                            customSizeDimens(R.dimen._3sdp)
                        )
                    }
                }
            }
        }

    /**
     * Sets fixed fonts, sizes and padding once per instance. The name label allows at most two
     * lines and ends with an ellipsis when it overflows.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.gravity = Gravity.CENTER
        tvName.maxLines = 2
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvName.setPadding(
            kDefaultInternalSmallPadding(),
            0,
            kDefaultInternalSmallPadding(),
            0
        )
        tvCount.typeface = MPTheme.semiBoldFont
        tvCount.gravity = Gravity.CENTER
        tvCount.setCustomTextSize(R.dimen._5ssp)
        tvCount.setTextColor(MPTheme.whiteColor)
        tvCount.setPadding(
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding(),
            kDefaultExtraSmallPadding()
        )
        // The debounced click passes this view and its bound data to the delegate.
        setClickWithDebounce {
            currentItem?.let {
                listener.clickDelegateToAssociatedItem(this@MPModAssociatedItem, it)
            }
        }
    }

    /**
     * Needs layoutParams with concrete width and height already set. The width is used as an
     * AT_MOST limit, so the name wraps within the tile while the height stays unconstrained.
     */
    fun setFrameOfActivityView() {
        val initialWidth = layoutParams.width
        val initialHeight = layoutParams.height

        val measuredSpecWidth = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.AT_MOST)
        val measuredSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        tvName.measure(measuredSpecWidth, measuredSpecHeight)
        // The name label spans the full width and is vertically centred using its measured height.
        tvName.layoutParams = getConstraintLayoutParam(
            0,
            centerOrigin(initialHeight, tvName.measuredHeight),
            initialWidth,
            tvName.measuredHeight
        )
        if (tvCount.visibility == View.VISIBLE) {
            // The badge is square, using its measured height for both sides. It sits at the right
            // edge, one small padding in, and is raised by half the name's height. Example: with
            // width 200, badge 20 and padding p, its x is 180 - p.
            tvCount.layoutParams =
                getConstraintLayoutParam(
                    initialWidth - tvCount.measuredWidth - kDefaultInternalSmallPadding(),
                    centerOrigin(initialHeight, tvCount.measuredHeight) - (tvName.measuredHeight / 2),
                    tvCount.measuredHeight,
                    tvCount.measuredHeight
                )
        }
    }

    /**
     * Clears the badge text and hides the badge on every bind, so a reused view never shows a
     * stale count.
     */
    fun setDataForView(item: MPAssociatedItemDM) {
        currentItem = item
        tvCount.text = ""
        tvCount.hide()
        tvName.text = item.itemName.toCapsWords()
        if (!item.item?.bgColor.isNullOrEmpty()) {
            val color = MPTheme.getParsedColor(item.item?.bgColor!!)
            addBorderWithBg(
                this,
                color,
                MPTheme.getParsedColor(item.item?.bgColor!!),
                0,
                0,
                0,
                0,
                customSizeDimens(R.dimen._3sdp)
            )
        } else {
            addBorderWithBg(
                this,
                MPTheme.lightGrayColor,
                MPTheme.lightGrayColor,
                0,
                0,
                0,
                0,
                customSizeDimens(R.dimen._3sdp)
            )
        }
        if (!item.item?.fontColor.isNullOrEmpty()) {
            tvName.setTextColor(MPTheme.getParsedColor(item.item?.fontColor!!))
        } else {
            tvName.setTextColor(MPTheme.darkColor)
        }
    }

    /**
     * Holds the data for one tile. When item is null or has no colours, the grey background and
     * dark text defaults apply.
     */
    class MPAssociatedItemDM {
        var item: CBItem? = null
        var itemName = ""
        var itemID = ""
    }

    /**
     * mWidth is ignored, so every tile reports the same fixed height.
     */
    fun getRequiredHeight(mWidth: Int): Int {
        return customSizeDimens(R.dimen._24sdp).toInt()
    }

    /**
     * Implemented by the view's owner to receive taps. It is only called once data has been bound.
     */
    interface MPModAssociatedItemDelegate {
        fun clickDelegateToAssociatedItem(vw: MPModAssociatedItem, item: MPAssociatedItemDM)
    }
}
