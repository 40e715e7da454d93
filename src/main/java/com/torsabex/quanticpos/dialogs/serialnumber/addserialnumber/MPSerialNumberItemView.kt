/*
 * Draws one row with a serial number and either a delete or an edit icon, and reports taps to a
 * delegate along with the row and its bound model. setDataForView binds a model and sets the
 * background and icon visibility. setFrameOfActivityView positions the children from the row's own
 * layoutParams, so the caller must set those first. Taps before any binding pass a null model.
 */
package com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme

class MPSerialNumberItemView(private val ctx: Context, private val listener: MPAddSerialNumCellDelegate) :
    MPBaseView(ctx) {
    private val lblSerialNum = MaterialTextView(ctx)
    private val btnDelete = MaterialTextView(ctx)
    private val btnEditSN = MaterialTextView(ctx)
    /**
     * This stays null until setDataForView runs, which is why the delegate's model parameter is
     * nullable.
     */
    private var currentObjecct: MPAddSerialNumCellDM? = null

    init {
        designViews()
    }

    private fun designViews() {
        setBackgroundColor(MPTheme.whiteColor)

        lblSerialNum.text = ""
        lblSerialNum.setTextColor(MPTheme.darkColor)
        lblSerialNum.typeface = MPTheme.mediumFont
        lblSerialNum.setCustomTextSize(R.dimen._7ssp)
        addView(lblSerialNum)

        btnDelete.text = "\ue909"
        btnDelete.typeface = MPTheme.fontIcon
        btnDelete.setCustomTextSize(R.dimen._10ssp)
        btnDelete.setTextColor(MPTheme.darkColor)
        btnDelete.setOnClickListener {
           clickToDeleteSN()
        }
        addView(btnDelete)

        btnEditSN.text = "\ue931"
        btnEditSN.typeface = MPTheme.fontIcon
        btnEditSN.setCustomTextSize(R.dimen._8ssp)
        btnEditSN.setTextColor(MPTheme.darkColor)
        btnEditSN.setOnClickListener {
            clickToEditSN()
        }
        addView(btnEditSN)
        setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )
    }

    fun setDataForView(item: MPAddSerialNumCellDM) {
        currentObjecct = item
        lblSerialNum.text = item.serialNum
        // Only the model flagged isFirst gets a lightened green background, and every other row is
        // white.
        if(item.isFirst){
            addBorderWithBg(
                MPTheme.borderGrayColor2,
                MPTheme.colorLightGreen.lighterColor(0.6f),
                borderWidth = MPUtility.kDefaultBorderWidth())
        }
        else{
            addBorderWithBg(
                MPTheme.borderGrayColor2,
                MPTheme.whiteColor,
                borderWidth = MPUtility.kDefaultBorderWidth())
        }
        // Each bind resets the row to delete visible and edit hidden. Only isAlreadySaved == 1
        // swaps them, so saved serials can be edited here but not deleted.
        show(btnDelete)
        hide(btnEditSN)

        if(item.isAlreadySaved == 1){
            hide(btnDelete)
            show(btnEditSN)
        }
    }

    fun setFrameOfActivityView() {
        // This reads layoutParams directly, so calling it before they are assigned fails.
        val width = layoutParams.width
        val height = layoutParams.height

        lblSerialNum.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        lblSerialNum.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                0,
                lblSerialNum.measuredWidth,
                lblSerialNum.measuredHeight
            )

        btnDelete.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnDelete.layoutParams =
            MPUtility.getConstraintLayoutParam(width - btnDelete.measuredWidth-MPUtility.kDefaultMediumPadding(),
                0,
                btnDelete.measuredWidth,
                btnDelete.measuredHeight
                )

        btnEditSN.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnEditSN.layoutParams =
            MPUtility.getConstraintLayoutParam(width
                    - btnDelete.measuredWidth-MPUtility.kDefaultMediumPadding()*2
                    - btnEditSN.measuredWidth,
                0,
                btnEditSN.measuredWidth,
                btnEditSN.measuredHeight
            )
    }

    private fun clickToDeleteSN() {
        listener.clickDelegateToSerialNumDelete(this, currentObjecct)
    }

    private fun clickToEditSN() {
        listener.clickDelegateToSerialNumEdit(this, currentObjecct)
    }

    /**
     * The row height is a fixed dimension, whatever the text length.
     */
    fun requiredHeight(): Int {
        return customSizeDimens(R.dimen._28sdp).toInt()
    }

    /**
     * isAlreadySaved is an Int, and this view treats only the value 1 as saved. serialNum is
     * displayed and isFirst sets the background, while oldSerialNum and isNew are not read in this
     * view.
     */
    class MPAddSerialNumCellDM {
        var serialNum = ""
        var oldSerialNum = ""
        var isNew = false
        var isFirst = false
        var isAlreadySaved = 0
    }

    interface MPAddSerialNumCellDelegate {
        fun clickDelegateToSerialNumDelete(cell: MPSerialNumberItemView, obj: MPAddSerialNumCellDM?)
        fun clickDelegateToSerialNumEdit(cell: MPSerialNumberItemView, obj: MPAddSerialNumCellDM?)
    }
}
