/*
 * Builds a compact tile for one modifier group: a two-line name label with a small count badge
 * pinned to its top-right corner. Construction creates and styles both labels.
 * setFrameOfActivityView reads the view's layoutParams, so they must be set before calling it; it
 * stretches the name over the whole tile and sizes the badge from its measured text.
 * setDataForView binds a group, shows the badge only for a positive force count and repaints
 * through refreshColor, which the owner calls again after changing isItemSelected or the selected
 * count. Tapping the name passes the bound group to the listener.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.addRippleEffectWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

@SuppressLint("ViewConstructor")
class MPSmallModGroupItemView(private val ctx: Context, private val listener: CatalogueListener) :
    MPBaseView(ctx) {
    private lateinit var tvName: MaterialTextView
    private lateinit var tvCount: MaterialTextView
    /**
     * Stays null until setDataForView runs. Until then, taps are ignored and refreshColor treats
     * both counts as zero.
     */
    var currentItem: MPModifierGroupDM? = null
    /**
     * Only refreshColor reads this flag, so changing it has no visible effect until refreshColor
     * is called.
     */
    var isItemSelected = false

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvCount = MaterialTextView(ctx)

        addView(tvName)
        addView(tvCount)

        designActivityView()
    }

    fun designActivityView() {
        // tvName
        tvName.setCustomTextSize(R.dimen._6ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.gravity = Gravity.CENTER
        tvName.isAllCaps = false
        tvName.maxLines = 2
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvName.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            0
        )

        // tvCount
        tvCount.typeface = MPTheme.regularFont
        tvCount.gravity = Gravity.CENTER
        tvCount.setCustomTextSize(R.dimen._5sdp)
        tvCount.setTextColor(MPTheme.whiteColor)
        customSizeDimens(R.dimen._1sdp).toInt().let {
            tvCount.setPadding(it, it, it, it)
        }

        tvName.setOnClickListener {
            currentItem?.let { item ->
                listener.clickDelegateToSmallModGroupItem(item)
            }
        }
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        // measure(0, 0) passes UNSPECIFIED specs, which yields the label's natural size for its
        // current text.
        tvName.measure(0, 0)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            width,
            height
        )

        // Square badge in the top-right corner
        tvCount.measure(0, 0)
        // Taking the larger side keeps the badge square. For example, a 14x20 measurement gives a
        // 20x20 badge whose left edge is 20 plus the padding in from the right edge.
        val dimen = tvCount.measuredHeight.coerceAtLeast(tvCount.measuredWidth)
        tvCount.layoutParams = MPUtility.getConstraintLayoutParam(
            width - dimen - MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            dimen,
            dimen
        )
    }

    fun setDataForView(item: MPModifierGroupDM) {
        tvName.text = item.name
        currentItem = item
        tvCount.apply {
            // A zero or negative force count hides the badge and clears its text, and refreshColor
            // then skips badge colouring.
            if (item.forceCount > 0) {
                show()
                text = item.forceCount.toString()
            } else {
                hide()
                text = ""
            }
        }

        // Measuring here gives the badge a height to halve for a fully rounded corner radius.
        // refreshColor then replaces this green fill with the colour that matches the counts.
        tvName.measure(0, 0)
        tvCount.measure(0, 0)
        tvCount.addCornerRadius(MPTheme.colorLightGreen, tvCount.measuredHeight / 2)
        refreshColor()
    }

    fun refreshColor() {
        // Badge turns green once the required number of modifiers is selected
        if (tvCount.visibility == View.VISIBLE) {
            // Missing values default to 0. With a force count of 2, one selection paints the badge
            // red, while two or more paint it green.
            if ((currentItem?.forceCount ?: 0) <= (currentItem?.selectedCount ?: 0)) {
                tvCount.addCornerRadius(
                    MPTheme.colorLightGreen,
                    tvCount.measuredHeight / 2
                )
            } else {
                tvCount.addCornerRadius(
                    MPTheme.redColor,
                    tvCount.measuredHeight / 2
                )
            }
        }

        // Selected tiles get a filled ripple background with white text. Unselected tiles get a
        // thin light-grey border and fill with dark text.
        if (isItemSelected) {
            tvName.setTextColor(MPTheme.whiteColor)
            tvName.addRippleEffectWithRadius(
                MPTheme.modifierMenuColor,
                MPTheme.modifierMenuColor,
                customSizeDimens(R.dimen._2sdp)
            )
        } else {
            tvName.setTextColor(MPTheme.darkColor)
            tvName.addBorderWithBg(
                MPTheme.lightGrayColor,
                MPTheme.lightGrayColor,
                (customSizeDimens(R.dimen._1sdp) / 2).toInt(),
                (customSizeDimens(R.dimen._1sdp) / 2).toInt(),
                (customSizeDimens(R.dimen._1sdp) / 2).toInt(),
                (customSizeDimens(R.dimen._1sdp) / 2).toInt(),
                customSizeDimens(R.dimen._2sdp)
            )
        }
    }

    fun updateAryChildGroup(extarField: ArrayList<String>?) {
        // Writes only to the bound group and does nothing before an item is bound. The tile is not
        // redrawn.
        currentItem?.extraModList = extarField
    }
}
