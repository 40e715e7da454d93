/*
 * Builds one row of a customer list: a name label on the left, and a phone-number label with a
 * phone icon glyph on the right. Construction creates and styles the three labels and hides the
 * name and phone text. setDataForView shows only the labels whose customer fields are non-empty,
 * then calls setFrameOfActivityView to position the visible ones. Positioning reads
 * layoutParams.width, so the row's layout params must be assigned before data is bound.
 */
package com.torsabex.quanticpos.dialogs.customer.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The only constructor takes a Context, with no AttributeSet, so this view is built in code rather
 * than inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MPCustomerListDialogItemView(private val ctx: Context): MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private lateinit var tvPhone: MaterialTextView
    private lateinit var ivPhone: MaterialTextView
    private var item: MPCustomerDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvPhone = MaterialTextView(ctx)
        ivPhone = MaterialTextView(ctx)
        addView(tvName)
        addView(tvPhone)
        addView(ivPhone)

        designActivityView()
    }

    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.regularFont
        tvName.setTextColor(MPTheme.darkColor)
        tvName.hide()

        tvPhone.typeface = MPTheme.regularFont
        tvPhone.setTextColor(MPTheme.darkGrayColor)
        tvPhone.setCustomTextSize(R.dimen._6ssp)
        tvPhone.hide()

        ivPhone.typeface = MPTheme.fontIcon
        ivPhone.setTextColor(MPTheme.highlightColor)
        ivPhone.setCustomTextSize(R.dimen._10ssp)
        // The text is a glyph from the icon font set on the line above, not readable text.
        ivPhone.text = localizedString(R.string.icon_phone)

        setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )

        addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
    }

    /**
     * calculatedWidth works as an x cursor moving leftward from the padded right edge. For
     * example, with fullWidth 400 and medium padding 16 the cursor starts at 384. A 100-wide phone
     * label then sits at 284, and a 20-wide icon with 4 extra-small padding sits at 260.
     */
    fun setFrameOfActivityView() {
        val fullWidth = layoutParams.width
        var calculatedWidth = (fullWidth - MPUtility.kDefaultMediumPadding())

        // Phone text and icon are laid out from the right edge; the name takes the remaining width
        if (tvPhone.visibility == View.VISIBLE) {
            // measure(0,0) passes UNSPECIFIED specs, so the label reports its natural text size.
            tvPhone.measure(0,0)
            calculatedWidth -= tvPhone.measuredWidth
            tvPhone.layoutParams = MPUtility.getConstraintLayoutParam(
                left = calculatedWidth,
                top = 0,
                width = tvPhone.measuredWidth,
                height = tvPhone.measuredHeight
            )

            ivPhone.measure(0,0)
            calculatedWidth -= (ivPhone.measuredWidth + MPUtility.kDefaultExtraSmallPadding())
            ivPhone.layoutParams = MPUtility.getConstraintLayoutParam(
                left = calculatedWidth,
                top = MPUtility.centerOriginByViewV(tvPhone, ivPhone),
                width = ivPhone.measuredWidth,
                height = ivPhone.measuredHeight
            )
        }

        if (tvName.visibility == View.VISIBLE) {
            tvName.measure(0,0)
            // This simplifies to calculatedWidth minus medium padding, so the name ends at the
            // cursor. In the example it is 244 wide, spanning 16 to 260. With no phone shown it is
            // 368.
            val width = fullWidth - (fullWidth - calculatedWidth) - MPUtility.kDefaultMediumPadding()
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(
                left = MPUtility.kDefaultMediumPadding(),
                top =0,
                width = width
            )
        }
    }

    fun setDataForView(item: MPCustomerDM) {
        if (item.fullName.isNotEmpty()) {
            tvName.text = item.fullName
            tvName.show()
        } else {
            tvName.hide()
        }

        if (item.phoneNo.isNotEmpty()) {
            tvPhone.text = item.phoneNo.formatPhoneNumber()
            tvPhone.show()
            ivPhone.show()
        } else {
            tvPhone.hide()
            ivPhone.hide()
        }

        // Layout must follow the visibility changes above because it branches on them.
        setFrameOfActivityView()
        this.item = item
    }
}
