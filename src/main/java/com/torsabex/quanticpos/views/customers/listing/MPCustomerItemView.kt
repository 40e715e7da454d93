/*
 * Builds one customer list row in code. It creates four text views: name, email, phone and an
 * arrow drawn from an icon font. Construction styles them once and hides the three text lines.
 * setDataForView fills and shows only the non-empty fields, then restyles the border for the
 * selection state. It then calls setFrameOfActivityView, which stacks the visible lines from the
 * top with absolute layout params and centres the arrow vertically beside them. The row's own
 * layoutParams must be set before binding, because the frame pass asserts they are non-null.
 */
package com.torsabex.quanticpos.views.customers.listing

import android.content.Context
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerItemView(private val ctx: Context) : MPBaseView(ctx) {

    private lateinit var tvName: MaterialTextView
    private lateinit var tvEmail: MaterialTextView
    private lateinit var tvPhone: MaterialTextView
    /**
     * The arrow is a text view whose single glyph comes from the icon font, so it is sized and
     * coloured like text.
     */
    private lateinit var ivRightIcon: MaterialTextView

    private var item: MPCustomerDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvEmail = MaterialTextView(ctx)
        tvPhone = MaterialTextView(ctx)
        ivRightIcon = MaterialTextView(ctx)

        addView(tvName)
        addView(tvEmail)
        addView(tvPhone)
        addView(ivRightIcon)

        designActivityView()
    }

    fun designActivityView() {
        tvName.apply {
            this.setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkColor)
            // Text lines start hidden, so a row laid out before binding places only the arrow.
            hide()
        }
        tvEmail.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkGrayColor)
            this.setCustomTextSize(R.dimen._6ssp)
            hide()
        }
        tvPhone.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkGrayColor)
            this.setCustomTextSize(R.dimen._6ssp)
            hide()
        }
        ivRightIcon.apply {
            typeface = MPTheme.fontIcon
            setTextColor(MPTheme.darkGrayColor)
            this.setCustomTextSize(R.dimen._10ssp)
            text = ctx.getString(R.string.icon_arrow_right)
        }
        setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        // This is the unselected border and background; the unselected branch of setDataForView
        // makes the same call to restore it.
        this.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0,0,0, MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        // Inner width excludes the small padding on both sides; for example, 300 minus 2×10 gives
        // 280.
        val containerWidth = layoutParams!!.width - 2*MPUtility.kDefaultInternalSmallPadding()
        var x = 0
        var y = 0
        // Specs of 0 are UNSPECIFIED, so this yields the natural size that later positions and
        // centring depend on.
        ivRightIcon.measure(0, 0)
        if (tvName.visibility == VISIBLE){
            tvName.measure(0, 0)
            tvName.invalidate()

            // The name leaves room for the arrow plus one padding gap; for example, 280 − 24 − 10
            // gives 246.
            val width = containerWidth - ivRightIcon.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(x, y, width)

            // Re-measuring with AT_MOST lets a long name wrap inside that width, so measuredHeight
            // reflects the wrapped lines.
            tvName.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            // The gap after the name is a third of the padding, using integer division: 10/3 gives
            // 3.
            y += tvName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()/3
        }

        if (tvEmail.visibility == VISIBLE){
            tvEmail.measure(0, 0)
            tvEmail.invalidate()

            // Email and phone keep their natural width and are not limited to the container or
            // kept clear of the arrow.
            val width = tvEmail.measuredWidth
            tvEmail.layoutParams = MPUtility.getConstraintLayoutParam(x, y, width, tvEmail.measuredHeight)

            // No gap follows the email, so the phone line sits directly under it.
            y += tvEmail.measuredHeight
        }
        if (tvPhone.visibility == VISIBLE){
            tvPhone.measure(0, 0)
            tvPhone.invalidate()

            val width = tvPhone.measuredWidth
            tvPhone.layoutParams = MPUtility.getConstraintLayoutParam(x, y, width, tvPhone.measuredHeight)

            y += tvPhone.measuredHeight + MPUtility.kDefaultInternalSmallPadding()/3
        }

        // The arrow is right-aligned in the inner width and centred in the total stacked height y;
        // with every line hidden, y is 0.
        x = containerWidth - ivRightIcon.measuredWidth
        y = MPUtility.centerOrigin(y, ivRightIcon.measuredHeight)
        val width = ivRightIcon.measuredWidth

        ivRightIcon.layoutParams = MPUtility.getConstraintLayoutParam(x, y, width, ivRightIcon.measuredHeight)
    }

    fun setDataForView(item: MPCustomerDM){
        // An empty field hides its line, so the frame pass skips it and the lines below move up.
        if (item.fullName.isNotEmpty()){
            tvName.text = item.fullName
            tvName.show()
        }
        else
            tvName.hide()

        if (item.phoneNo.isNotEmpty()){
            tvPhone.text = formatPhoneNumber(item.phoneNo)
            tvPhone.show()
        }
        else
            tvPhone.hide()

        if (item.emailID.isNotEmpty()) {
            tvEmail.text = item.emailID
            tvEmail.show()
        }
        else
            tvEmail.hide()

        if(item.isSelected){
            tvName.setTextColor(MPTheme.primaryColor)
            this.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor, customSizeDimens(R.dimen._3sdp).toInt(), MPUtility.kDefaultBorderWidth(), 0, MPUtility.kDefaultBorderWidth())
        }else{
            tvName.setTextColor(MPTheme.darkColor)
            this.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0,0,0, MPUtility.kDefaultBorderWidth())
        }

        // Layout is recomputed on every bind because visibility and text change each line's
        // height.
        setFrameOfActivityView()
        this.item = item
    }
}
