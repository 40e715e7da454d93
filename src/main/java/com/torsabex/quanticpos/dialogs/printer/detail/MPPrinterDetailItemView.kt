/*
 * Renders one row of a printer detail screen: a heading on the left, and on the right a text
 * value, a dropdown, a switch or a tappable popup value, chosen by the bound cell's content type.
 * setDataForView fills and shows or hides the children, then calls setFrameOfActivityView, which
 * places every visible child by absolute coordinates taken from this row's own layoutParams width
 * and height, so those must be set before binding. getRequiredHeight reuses measured heights left
 * by that layout pass. Taps, edits and switch changes go to the MPPrinterListener given at
 * construction, while the dropdown writes its selection straight into the bound item.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPSpinnerAdapter
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPrinterDetailCellType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addSimpleBorderWithoutRippleEffect
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPPrinterDetailItemView(private val ctx: Context, val listener: MPPrinterListener) : MPBaseView(ctx) {
    private lateinit var btnEditIpAddress: MaterialTextView
    /**
     * Last bound cell, assigned at the end of setDataForView; the delayed re-layout compares
     * against it to skip rows that have since been rebound.
     */
    private var item: MPPrinterDetailCellDM?=null
    lateinit var spinner: AppCompatSpinner
    private lateinit var switch: MPSwitchCommon
    private lateinit var tvTitle: MaterialTextView
    lateinit var tvValue: MaterialTextView

    init {
        initializeAllView()
    }

    /**
     * Children are created and added once; views added later are drawn above earlier ones, and
     * visibility alone decides which ones take part in layout.
     */
    private fun initializeAllView() {

        //tvTitle
        tvTitle = MaterialTextView(ctx)
        addView(tvTitle)

        //btnEditIpAddress
        btnEditIpAddress = MaterialTextView(ctx)
        addView(btnEditIpAddress)

        //tvValue
        tvValue = MaterialTextView(ctx)
        addView(tvValue)

        //switch
        switch = MPSwitchCommon(ctx)
        addView(switch)

        //spinner
        spinner = AppCompatSpinner(ctx)
        addView(spinner)

        designActivityView()
    }

    /**
     * Styling only, with no sizes or positions; called once from init after all children exist.
     */
    fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        //switch
        switch.setShowIndicator(false)
        //tvTitle
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.colorGray2)
        tvTitle.setTypeface(MPTheme.regularFont)
        tvTitle.gravity = Gravity.END
        //tvValue
        tvValue.setCustomTextSize(R.dimen._7ssp)
        tvValue.setTextColor(MPTheme.darkColor)
        tvValue.setTypeface(MPTheme.regularFont)
        //btnEditIpAddress
        btnEditIpAddress.setCustomTextSize(R.dimen._10ssp)
        btnEditIpAddress.setTextColor(MPTheme.darkColor)
        // The edit button draws a glyph from the icon font, so its text is an icon string rather
        // than a label.
        btnEditIpAddress.typeface = MPTheme.fontIcon
        btnEditIpAddress.text = localizedString(R.string.icon_edit_pencil)
        btnEditIpAddress.gravity = Gravity.CENTER_VERTICAL

        // A bottom-only border separates stacked rows.
        addSimpleBorderWithoutRippleEffect(
            color = MPTheme.borderGrayColor,
            bottomThickness = MPUtility.kDefaultBorderWidth()
        )

    }

    /**
     * Splits the row into a 40% title column and a value column. Example: width 1000 gives
     * titleTotalWidth 400; the title is measured at most 400 minus medium padding wide and
     * right-aligned so it ends extra-small padding before 400. Value, switch and spinner all start
     * at 400 plus internal-small plus extra-small padding.
     */
    fun setFrameOfActivityView() {
        // Read as concrete pixel sizes, so the caller must assign fixed layoutParams before this
        // runs.
        val totalWidth = layoutParams.width
        val totalHeight = layoutParams.height
        val titleTotalWidth = (totalWidth * .40).toInt()
        //tvTitle
        val tvTitleWidth = titleTotalWidth - MPUtility.kDefaultMediumPadding()
        // AT_MOST width lets a long heading wrap inside its column, and the unspecified height
        // then reports the wrapped height used for vertical centering.
        tvTitle.measure(
            View.MeasureSpec.makeMeasureSpec(
                tvTitleWidth,
                View.MeasureSpec.AT_MOST
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            x = titleTotalWidth - tvTitleWidth - MPUtility.kDefaultExtraSmallPadding(),
            y = MPUtility.centerOrigin(totalHeight, tvTitle.measuredHeight),
            width = tvTitleWidth
        )

        //tvValue
        tvValue.measure(0, 0)
        //btnEditIpAddress
        if (btnEditIpAddress.visibility == View.VISIBLE) {
            btnEditIpAddress.invalidate()
            btnEditIpAddress.measure(0, 0)
            btnEditIpAddress.layoutParams = MPUtility.getConstraintLayoutParam(
                x = totalWidth - btnEditIpAddress.measuredWidth - MPUtility.kDefaultMediumPadding(),
                y = MPUtility.centerOrigin(totalHeight, btnEditIpAddress.measuredHeight),
                width = btnEditIpAddress.measuredWidth,
                height = btnEditIpAddress.measuredHeight
            )
        }
        // Shared left edge for whichever value control is visible.
        val tvValueX = titleTotalWidth + MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultExtraSmallPadding()
        if (tvValue.visibility == View.VISIBLE) {
            tvValue.layoutParams = MPUtility.getConstraintLayoutParam(
                x = tvValueX,
                y = MPUtility.centerOrigin(totalHeight, tvValue.measuredHeight),
                width = tvValue.measuredWidth,
                height = tvValue.measuredHeight
            )
        }

        if (switch.visibility == View.VISIBLE) {
            switch.measure(0, 0)
            switch.layoutParams = MPUtility.getConstraintLayoutParam(
                x = tvValueX,
                y = MPUtility.centerOrigin(totalHeight, switch.measuredHeight),
                width = switch.measuredWidth,
                height = switch.measuredHeight
            )
        }

        if (spinner.visibility == View.VISIBLE) {
            spinner.measure(0, 0)
            val spinnerWidth = ((totalWidth - MPUtility.kDefaultMediumPadding() * 2) * 0.4).roundToInt()
            // The spinner stretches from the value column to medium padding before the right edge.
            spinner.layoutParams = MPUtility.getConstraintLayoutParam(
                x = tvValueX,
                y = MPUtility.centerOrigin(totalHeight, spinner.measuredHeight),
                width = totalWidth - tvValueX - MPUtility.kDefaultMediumPadding(),
                height = spinner.measuredHeight
            )

        }
    }

    /**
     * Binds a cell: sets the heading, switches child visibility and listeners by content type,
     * then lays out and records the item. Each branch resets listeners it may have set for a
     * previously bound cell.
     */
    fun setDataForView(item: MPPrinterDetailCellDM) {
        tvTitle.text = item.heading + ":"
        when (item.contentType) {
            MPPrinterDetailCellType.Text -> {
                tvValue.text = item.value
                tvValue.setOnClickListener(null)
                tvValue.show()
                spinner.hide()
                switch.hide()
                tvValue.setTextColor(MPTheme.darkColor)

                // Tag 13 turns the value red, appends an offline suffix when the value is
                // non-empty, and shows the edit button, which hands the cell to the listener.
                if (item.tag == 13) {
                    tvValue.setTextColor(MPTheme.redColor)
                    if (item.value.isNotEmpty()) {
                        tvValue.text = "${item.value} (Offline)"
                        // The re-layout is posted to the main thread and runs after this call
                        // returns, when the item field already holds the new cell; if the row was
                        // rebound in between, the check skips it.
                        CoroutineScope(Dispatchers.IO).launch {
                            withContext(Dispatchers.Main) {
                                // Re-layout only while this row still shows the same item
                                if (this@MPPrinterDetailItemView.item == item) {
                                    setFrameOfActivityView()
                                }
                            }
                        }
                    }
                    btnEditIpAddress.show()
                    btnEditIpAddress.setOnClickListener {
                        listener.onEditTextClicked(item)
                    }

                } else {
                    btnEditIpAddress.hide()
                }
            }
            MPPrinterDetailCellType.DropDown -> {
                // A null dropDownArray falls back to a single localized select entry, so the
                // spinner is never empty.
                spinner.adapter = MPSpinnerAdapter(ctx,
                    item.dropDownArray?:
                    kotlin.collections.arrayListOf(localizedString(R.string.select))
                )
                // A no-op listener is in place while the stored selection is applied, and the
                // writing listener is installed only afterwards, so restoring state does not go
                // through the write-back path.
                spinner.tag = "0"
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
                // selectedCount is used as an adapter position and must lie within the list; false
                // disables the selection animation.
                spinner.setSelection(item.selectedCount, false)
                if (spinner.adapter is MPSpinnerAdapter) {
                    (spinner.adapter as MPSpinnerAdapter).notifyDataSetChanged()
                }
                spinner.tag = "2"
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Selection is written into the data model only; the MPPrinterListener is
                        // not notified.
                        item.selectedCount = position
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
                tvValue.setOnClickListener(null)
                tvValue.hide()
                spinner.show()
                switch.hide()
                btnEditIpAddress.hide()
            }
            MPPrinterDetailCellType.PopUpList ->{
                tvValue.setTextColor(MPTheme.darkColor)
                tvValue.text=item.value
                // Tapping the value asks the listener to open the multiple-choice popup for this
                // cell.
                tvValue.setOnClickListener{
                    listener.onMultipleListPopupClicked(item)
                }
                tvValue.show()
                btnEditIpAddress.hide()
                spinner.hide()
                switch.hide()
            }
            MPPrinterDetailCellType.TypeSwitch -> {
                tvValue.hide()
                spinner.hide()
                tvValue.setOnClickListener(null)
                // Clearing the listener first keeps the programmatic isChecked below from firing a
                // callback; only the value "1" counts as checked.
                switch.setOnCheckedChangeListener(null)
                switch.isChecked=item.value == "1"
                switch.show()
                btnEditIpAddress.hide()
                switch.setOnCheckedChangeListener { _, isChecked ->
                    if((item.tag==12 || item.tag==18)
                        && MPCommonFunctions.empBasedCashMangement==1){
                        QMessage.showToast("Employee Can not enable/disable drawer from here.")
                        this.switch.setValueForSwitch(!isChecked)
                    }else{
                        listener.onCheckedChanged(switch, isChecked, item)
                    }
                }
            }
            else->{

            }
        }
        // Layout happens on every bind because which children are visible, and their measured
        // sizes, change with the cell.
        setFrameOfActivityView()
        this.item=item
    }

    /**
     * Height equals twice the _8sdp padding plus the taller of the title and the visible control,
     * checked in the order spinner, switch, then text. Example: padding 16, spinner 48, title 30
     * gives 32 + 48 = 80. Title and text heights come from the last setFrameOfActivityView, so
     * call this after binding.
     */
    fun getRequiredHeight(): Int {
        var totalHeight = customSizeDimens(R.dimen._8sdp).toInt() * 2
        if (spinner.visibility == View.VISIBLE) {
            spinner.measure(0, 0)
            totalHeight += spinner.measuredHeight.coerceAtLeast(tvTitle.measuredHeight)
        }else if (switch.visibility == View.VISIBLE) {
            switch.measure(0, 0)
            totalHeight += switch.measuredHeight.coerceAtLeast(tvTitle.measuredHeight)
        } else {
            totalHeight += tvTitle.measuredHeight.coerceAtLeast(tvValue.measuredHeight)
        }

        return totalHeight
    }
}
