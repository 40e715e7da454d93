/*
 * Shows one employee's first name, last name, role list and PIN on a bordered card, with a round
 * edit button that opens the add-employee dialog for the loaded employee. Construction adds every
 * child and styles it. updateDataForUi then stores the two employee objects, fills the texts,
 * resets the PIN to its mask and calls setFrameOfActivityView. That method measures each child at
 * its natural size and places it with constraint layout params, stacking labels down the left edge
 * and values from the card's horizontal midpoint. The address rows are hidden during styling and
 * this class never shows them again, so their layout block is normally skipped.
 */
package com.torsabex.quanticpos.views.employee.detail

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getDialogCornerRadius
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.EmployeeListener
import kotlin.math.max

/**
 * ctx is kept so the edit dialog can be built from it, and listeners is handed to that dialog
 * unchanged.
 */
class MPEmployeeContactDetailView(private val ctx: Context,
private val listeners: EmployeeListener) : MPBaseView(ctx), AddressListener{

    private val tvFirstNValue : MaterialTextView = MaterialTextView(ctx)
    private val tvFirstNTxt : MaterialTextView = MaterialTextView(ctx)
    private val tvLastNTxt : MaterialTextView = MaterialTextView(ctx)
    private val tvLastNValue : MaterialTextView = MaterialTextView(ctx)
    private val tvRoleTxt : MaterialTextView = MaterialTextView(ctx)
    private val tvRoleValue : MaterialTextView = MaterialTextView(ctx)
    private val tvAddressTitle : MaterialTextView = MaterialTextView(ctx)
    private val tvAddressValue : MaterialTextView = MaterialTextView(ctx)
    private val btnEditInfo : MaterialTextView = MaterialTextView(ctx)
    /**
     * One border width is used for both the title strip and the whole card outline, so their edges
     * line up.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    private val tvPinTxt : MaterialTextView = MaterialTextView(ctx)
    private val tvPinValue : MaterialTextView = MaterialTextView(ctx)
    private val tvPinVisibility : MaterialTextView = MaterialTextView(ctx)
    /**
     * Whether the real PIN is shown instead of the mask; updateDataForUi sets it back to false and
     * the eye icon flips it.
     */
    private var pinVisible = false

    private val tvTitle : MaterialTextView = MaterialTextView(ctx)
    /**
     * The employee passed to the edit dialog; while it is null the edit button does nothing.
     */
    private var cbCustomer: CBEmployee? = null
    /**
     * Source of the PIN and the role associations; updatePin shows an empty PIN while this is
     * null.
     */
    private var customerDM: MPEmployeeDM? = null

    init {
        initializeAllView()
    }

    /**
     * Later children draw above earlier ones, so adding btnEditInfo after tvTitle keeps the button
     * visible on top of the full-width title strip it overlaps.
     */
    private fun initializeAllView(){
        addView(tvTitle)
        addView(btnEditInfo)
        addView(tvFirstNTxt)
        addView(tvFirstNValue)
        addView(tvLastNTxt)
        addView(tvLastNValue)
        addView(tvAddressTitle)
        addView(tvAddressValue)
        addView(tvRoleTxt)
        addView(tvRoleValue)
        addView(tvPinTxt)
        addView(tvPinValue)
        addView(tvPinVisibility)
        designActivityView()
    }

    private fun designActivityView(){
        tvTitle.text = context.getString(R.string.details)
        tvTitle.typeface = MPTheme.regularFont
        setCustomTextSize(tvTitle, R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.setPadding(kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(),
            kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding())
        addBorderWithBg(tvTitle, MPTheme.borderGrayColor2, MPTheme.whiteColor, border,border,border,border)

        btnEditInfo.text = context.getString(R.string.icon_edit_pencil)
        btnEditInfo.typeface = MPTheme.fontIcon
        setCustomTextSize(btnEditInfo, R.dimen._9ssp)
        btnEditInfo.gravity = Gravity.CENTER
        btnEditInfo.setTextColor(MPTheme.primaryColor)
        btnEditInfo.setPadding(kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding(),
            kDefaultExtraSmallMediumPadding(), kDefaultExtraSmallMediumPadding())
        // Measuring with 0 for both specs asks for the natural, unconstrained size; half the
        // larger side then gives a full circle or pill, e.g. 40x30 gives a radius of 20.
        btnEditInfo.measure(0, 0)
        addCornerRadius(btnEditInfo, MPTheme.primaryColor.lighterColor(0.5f),
            (max(btnEditInfo.measuredHeight, btnEditInfo.measuredWidth)*1.0f)/2)


        tvFirstNTxt.text = context.getString(R.string.first_name)
        tvFirstNTxt.typeface = MPTheme.regularFont
        setCustomTextSize(tvFirstNTxt, R.dimen._6ssp)
        tvFirstNTxt.isAllCaps = true
        tvFirstNTxt.setTextColor(MPTheme.darkGrayColor2)
        tvFirstNValue.typeface = MPTheme.regularFont
        setCustomTextSize(tvFirstNValue, R.dimen._6ssp)
        tvFirstNValue.setTextColor(MPTheme.darkColor)

        tvLastNTxt.text = context.getString(R.string.last_name)
        tvLastNTxt.typeface = MPTheme.regularFont
        setCustomTextSize(tvLastNTxt, R.dimen._6ssp)
        tvLastNTxt.isAllCaps = true
        tvLastNTxt.setTextColor(MPTheme.darkGrayColor2)
        tvLastNValue.typeface = MPTheme.regularFont
        setCustomTextSize(tvLastNValue, R.dimen._6ssp)
        tvLastNValue.setTextColor(MPTheme.darkColor)

        tvAddressTitle.text = context.getString(R.string.address)
        tvAddressTitle.typeface = MPTheme.regularFont
        setCustomTextSize(tvAddressTitle, R.dimen._6ssp)
        tvAddressTitle.isAllCaps = true
        tvAddressTitle.setTextColor(MPTheme.darkGrayColor2)
        // The address label and value start hidden, which makes setFrameOfActivityView skip their
        // row.
        tvAddressTitle.hide()
        tvAddressValue.text = context.getString(R.string.edit_address)
        tvAddressValue.typeface = MPTheme.regularFont
        setCustomTextSize(tvAddressValue, R.dimen._6ssp)
        tvAddressValue.setTextColor(MPTheme.darkColor)
        tvAddressValue.hide()

        tvRoleTxt.text = context.getString(R.string.role)
        tvRoleTxt.typeface = MPTheme.regularFont
        setCustomTextSize(tvRoleTxt, R.dimen._6ssp)
        tvRoleTxt.isAllCaps = true
        tvRoleTxt.setTextColor(MPTheme.darkGrayColor2)
        tvRoleValue.typeface = MPTheme.regularFont
        setCustomTextSize(tvRoleValue, R.dimen._6ssp)
        tvRoleValue.setTextColor(MPTheme.darkColor)

        tvPinTxt.text = context.getString(R.string.pin)
        tvPinTxt.typeface = MPTheme.regularFont
        setCustomTextSize(tvPinTxt,  R.dimen._6ssp)
        tvPinTxt.isAllCaps = true
        tvPinTxt.setTextColor(MPTheme.darkGrayColor2)
        tvPinValue.typeface = MPTheme.regularFont
        setCustomTextSize(tvPinValue, R.dimen._6ssp)
        tvPinValue.setTextColor(MPTheme.darkColor)


        tvPinVisibility.typeface = MPTheme.fontIcon
        setCustomTextSize(tvPinVisibility, R.dimen._9ssp)
        tvPinVisibility.setTextColor(MPTheme.darkColor)
        // This initial icon is replaced by updatePin as soon as data is loaded.
        tvPinVisibility.text = localizedString(R.string.icon_eye_hidden)
        // Flips between the real PIN and the mask. The PIN text width changes, so the layout is
        // rebuilt to keep the eye icon beside it.
        tvPinVisibility.setOnClickListener{
            pinVisible = !pinVisible
            updatePin()
            setFrameOfActivityView()
        }

        // Reads the stored employee at click time, so the dialog always opens for whatever
        // updateDataForUi last supplied.
        btnEditInfo.setOnClickListener{
            val employee = this.cbCustomer
            if (employee != null) {
                MPDialogManager.showAddEmployeeDialog(employee, ctx, listeners)
            }
        }
        // Bottom padding keeps the last row, the PIN, off the card's lower border.
        setPadding(0,0, 0, kDefaultInternalSmallPadding())
        addBorderWithBg(this, MPTheme.borderGrayColor2, MPTheme.whiteColor, border,border,border,border, getDialogCornerRadius())
    }

    fun setFrameOfActivityView(){
        // The card width is read from layoutParams, so layoutParams must be assigned with a real
        // width before this runs; every x position below is derived from it.
        val minView = layoutParams.width
        //Setting up title view
        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        // The title spans the full card width at the top left and sets the height of the header
        // band.
        tvTitle.layoutParams = getConstraintLayoutParam(0, 0, minView, tvTitle.measuredHeight)

        btnEditInfo.measure(0, 0)
        val btnEditInfoMinDimension =  max(btnEditInfo.measuredHeight, btnEditInfo.measuredWidth)
        // The button is square, its side being the larger measured side. It sits at the right edge
        // inset by the padding and is centred on the title, e.g. a width of 400, a side of 40 and
        // padding of 8 give x = 352.
        btnEditInfo.layoutParams = getConstraintLayoutParam(minView - btnEditInfoMinDimension - kDefaultInternalSmallPadding(),
            centerOriginByViewV(tvTitle, btnEditInfo), btnEditInfoMinDimension, btnEditInfoMinDimension)

        // Running y position of the next row; each row adds its height plus the padding.
        var nextPoint = 0 + tvTitle.measuredHeight + kDefaultInternalSmallPadding()
        // Values start at half the card width, e.g. 200 for a width of 400, giving two equal
        // columns.
        val rightOriginPoint = 1*minView/2

        tvFirstNTxt.measure(0, 0)
        tvFirstNTxt.invalidate()
        tvFirstNTxt.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), nextPoint, tvFirstNTxt.measuredWidth, tvFirstNTxt.measuredHeight)

        tvFirstNValue.measure(0, 0)
        tvFirstNValue.invalidate()
        tvFirstNValue.layoutParams = getConstraintLayoutParam(rightOriginPoint, centerOriginByViewV(tvFirstNTxt, tvFirstNValue),
            tvFirstNValue.measuredWidth, tvFirstNValue.measuredHeight)

        // Only the label's height advances the row, so a value taller than its label can overlap
        // the next row.
        nextPoint += tvFirstNTxt.measuredHeight + kDefaultInternalSmallPadding()

        tvLastNTxt.measure(0, 0)
        tvLastNTxt.invalidate()
        tvLastNTxt.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), nextPoint, minView, tvLastNTxt.measuredHeight)

        tvLastNValue.measure(0, 0)
        tvLastNValue.invalidate()
        tvLastNValue.layoutParams = getConstraintLayoutParam(rightOriginPoint, centerOriginByViewV(tvLastNTxt, tvLastNValue),
            tvLastNValue.measuredWidth, tvLastNValue.measuredHeight)

        nextPoint += tvLastNTxt.measuredHeight + kDefaultInternalSmallPadding()

        // Only laid out when visible; this row advances by the value's height, not the label's.
        if (tvAddressTitle.visibility == View.VISIBLE) {
            tvAddressTitle.measure(0, 0)
            tvAddressTitle.invalidate()
            tvAddressTitle.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), nextPoint, minView, tvAddressTitle.measuredHeight)

            tvAddressValue.measure(0, 0)
            tvAddressValue.invalidate()
            tvAddressValue.layoutParams = getConstraintLayoutParam(rightOriginPoint, centerOriginByViewV(tvAddressTitle, tvAddressValue),
                minView-rightOriginPoint-kDefaultInternalSmallPadding(), tvAddressValue.measuredHeight)

            nextPoint += tvAddressValue.measuredHeight + kDefaultInternalSmallPadding()
        }

        tvRoleTxt.measure(0, 0)
        tvRoleTxt.invalidate()
        tvRoleTxt.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), nextPoint, minView, tvRoleTxt.measuredHeight)

        tvRoleValue.measure(0, 0)
        tvRoleValue.invalidate()
        // The role value gets an explicit width reaching the right padding, so a long role list
        // stays within the right column.
        tvRoleValue.layoutParams = getConstraintLayoutParam(rightOriginPoint, nextPoint,
            minView-rightOriginPoint-kDefaultInternalSmallPadding())

        // This row advances by the value's measured height rather than the label's, unlike the
        // name rows.
        nextPoint += tvRoleValue.measuredHeight + kDefaultInternalSmallPadding()

        tvPinTxt.measure(0, 0)
        tvPinTxt.invalidate()
        tvPinTxt.layoutParams = getConstraintLayoutParam(kDefaultInternalSmallPadding(), nextPoint, minView, tvPinTxt.measuredHeight)

        tvPinValue.measure(0, 0)
        tvPinValue.invalidate()
        // The PIN value and the eye icon share one row, with the icon placed just after the PIN
        // text, e.g. 200 + 60 + 4 = 264. Because of this, the layout must be rebuilt whenever the
        // PIN text changes.
        tvPinValue.layoutParams = getConstraintLayoutParam(rightOriginPoint, nextPoint)

        tvPinVisibility.measure(0, 0)
        tvPinVisibility.invalidate()
        tvPinVisibility.layoutParams = getConstraintLayoutParam(rightOriginPoint + tvPinValue.measuredWidth + kDefaultExtraSmallPadding(), nextPoint)


    }


    /**
     * Resets the view for a new employee. The PIN is always masked first, and a null cbCustomer
     * leaves both names empty and disables editing.
     */
    fun updateDataForUi(customerDM: MPEmployeeDM, cbCustomer: CBEmployee?){
        this.pinVisible = false
        this.customerDM = customerDM
        this.cbCustomer = cbCustomer
        this.tvFirstNValue.text = this.cbCustomer?.firstName?:""
        this.tvLastNValue.text = this.cbCustomer?.lastName?:""

        // The role text is built from the data model's roleAssociations by the employee manager.
        tvRoleValue.text = MPEmployeeManager.createPriceListNameFromArray(customerDM.rolesAssociations)

        updatePin()

        // The address value gets fixed text but stays hidden, so it does not affect the layout.
        tvAddressValue.text = "Address"

        // Run last, because the positions depend on the measured widths of the texts set above.
        setFrameOfActivityView()
    }

    /**
     * Sets the PIN text and the eye icon together so they never disagree. The revealed state shows
     * the icon_eye_hidden glyph and the masked state shows icon_eye_visible.
     */
    private fun updatePin(){
        if (pinVisible) {
            // A null data model or a null PIN shows an empty string.
            tvPinValue.text = this.customerDM?.pin?:""
            tvPinVisibility.text = localizedString(R.string.icon_eye_hidden)
        }
        else {
            // The mask is always four characters whatever the real PIN length, so the masked width
            // does not depend on the PIN.
            tvPinValue.text = "\u25c9\u25c9\u25c9\u25c9"
            tvPinVisibility.text = localizedString(R.string.icon_eye_visible)
        }
    }
}
