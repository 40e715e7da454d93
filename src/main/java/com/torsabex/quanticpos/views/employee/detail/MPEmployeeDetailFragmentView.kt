/*
 * Shows one employee's detail screen: a name header and a second label on top, with a scrolling
 * area below that holds the contact-detail child view. updateDataForUi stores the employee, makes
 * it the selected employee in MPEmployeeManager, fills the name, passes the data to the contact
 * view, then lays everything out again. setFrameOfActivityView places each child by its measured
 * size, working down from the top, and reads this view's own layoutParams width and height. Those
 * layoutParams must therefore be set before either public method runs.
 */
package com.torsabex.quanticpos.views.employee.detail

import android.content.Context
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.EmployeeListener

class MPEmployeeDetailFragmentView(private val ctx: Context,
                                   private val listeners: EmployeeListener): MPBaseView(ctx) {

    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView

    private val tvCustName = MaterialTextView(context)
    private val lblLastShopTime = MaterialTextView(context)
    private val vwContactDetailView = MPEmployeeContactDetailView(context, listeners)

    /**
     * Both hold the values from the latest updateDataForUi call and stay null until the first one.
     */
    private var customerDM: MPEmployeeDM? = null
    private var currentCustomer: CBEmployee? = null

    /**
     * Both are reloaded from configuration on every updateDataForUi. The tax-exempt flag defaults
     * to 0 when its key is absent.
     */
    private var enableTaxExempt = 0
    private var enableHouseCash = 0


    init {
        initializeAllView()
    }

    private fun initializeAllView(){

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)

        addView(tvCustName)
        addView(lblLastShopTime)

        contentView.addView(vwContactDetailView)

        contentView.setPadding(0,0,0, MPUtility.kDefaultInternalSmallPadding())

        scrollView.addView(contentView)
        this@MPEmployeeDetailFragmentView.addView(scrollView)

        designActivityView()
    }

    private fun designActivityView(){

        lblLastShopTime.typeface = MPTheme.regularFont
        lblLastShopTime.setCustomTextSize(R.dimen._7ssp)
        lblLastShopTime.setTextColor(MPTheme.darkGrayColor2)

        tvCustName.typeface = MPTheme.semiBoldFont
        tvCustName.setCustomTextSize(R.dimen._11ssp)
        tvCustName.setTextColor(MPTheme.darkColor)

        this.setBackgroundColor(MPTheme.colorLightBG)
    }

    /**
     * Places each child with a single top-down cursor, currentY. The header rows take their
     * natural heights, and the scroll view takes whatever height is left.
     */
    fun setFrameOfActivityView(){
        val vwWidth = layoutParams.width
        val vwHeight = layoutParams.height
        var currentY = MPUtility.kDefaultMediumPadding()

        // measure(0,0) passes UNSPECIFIED for both dimensions, so measuredHeight is the label's
        // natural one-line height.
        tvCustName.measure(0,0)
        tvCustName.invalidate()
        tvCustName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),
            currentY, vwWidth - (MPUtility.kDefaultMediumPadding()),tvCustName.measuredHeight)

        currentY += tvCustName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        lblLastShopTime.measure(0,0)
        lblLastShopTime.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),
            currentY, lblLastShopTime.measuredWidth, lblLastShopTime.measuredHeight)

        currentY += lblLastShopTime.measuredHeight + MPUtility.kDefaultMediumPadding()

        // Example: with medium padding 16, extra-small 4, a name 40 high and a label 20 high,
        // currentY goes 16, then 60, then 96. The scroll view then starts at y 96 and is vwHeight
        // - 96 tall.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, vwWidth, vwHeight - currentY)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, vwWidth, vwHeight - currentY)

        // Despite its name, this value is the width between the two side paddings. It serves as
        // the child's width and as its AT_MOST limit.
        val itemHeight = vwWidth - (MPUtility.kDefaultMediumPadding() * 2)

        vwContactDetailView.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),
            0,
            itemHeight)
        // The child arranges its own rows first. It is then measured with an unspecified height so
        // it can grow taller than the scroll view and be scrolled.
        vwContactDetailView.setFrameOfActivityView()
        vwContactDetailView.measure(MeasureSpec.makeMeasureSpec(itemHeight,
            MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }

    fun updateDataForUi(customerDM: MPEmployeeDM, cbCustomer: CBEmployee?){
        this.currentCustomer = cbCustomer
        // The manager is updated before the UI, so other code reading the selected employee sees
        // this one even if cbCustomer is null.
        MPEmployeeManager.setSelectedEmployee(cbCustomer)

        //Update View
        tvCustName.text = customerDM.name

        enableTaxExempt = MPConfigurationManager.getConfigurationIntValueForKey("enableTaxExempt", 0)
        enableHouseCash = MPCommonFunctions.getEnableCustomerHouseAccount()

        this.customerDM = customerDM

        vwContactDetailView.updateDataForUi(customerDM,cbCustomer)
        // Layout runs last so the name label is measured with its new text.
        setFrameOfActivityView()
    }

}
