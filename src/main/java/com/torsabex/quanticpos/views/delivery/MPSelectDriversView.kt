/*
 * Shows a driver picker made of a header strip, a list of clocked-in drivers from
 * MPAssignDriverManager, and an Assign button along the bottom. Construction runs designViews,
 * which builds the views, hands driverList to MPDriversAdapter and fills it through getAllDrivers
 * and reloadData. The Assign button is gray and disabled unless setAssignButton(true) is called,
 * and only then does a tap reach the listener's onAssignButtonClick. Every position is computed by
 * hand in setLayoutParams, which the owner calls once this view has its own width and height.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAssignDriverManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.utils.MPTheme

class MPSelectDriversView(val ctx: Context, val listener: DeliveryManagementListener) :
    MPBaseView(ctx) {
    private lateinit var tvHeader: MPBaseView
    private lateinit var tvHeaderTxt: TextView
    private lateinit var tvAssignBtn: TextView
    private lateinit var rvDriversList: RecyclerView
    lateinit var driverListAdapter: MPDriversAdapter

    /**
     * Each row pairs a flag with an employee. reloadData rebuilds this list in place, with every
     * flag false, and then notifies the adapter.
     */
    public var driverList: ArrayList<Pair<Boolean, CBEmployee>> = arrayListOf()

    /**
     * Drivers from the last getAllDrivers call, which reloadData turns into driverList rows.
     */
    private var aryEmployee: ArrayList<CBEmployee> = arrayListOf()
    /**
     * Initializers and init blocks run in declaration order, so both lists already exist when
     * designViews uses them.
     */
    init {
        designViews()
    }

    fun designViews() {
        tvHeader = MPBaseView(ctx)
        tvHeaderTxt = TextView(ctx)
        tvAssignBtn = TextView(ctx)
        rvDriversList = RecyclerView(ctx)
        rvDriversList.layoutManager = LinearLayoutManager(ctx)
        // The adapter is assigned before getAllDrivers because reloadData calls
        // notifyDataSetChanged on this lateinit property, and reading it unassigned would throw.
        driverListAdapter = MPDriversAdapter(driverList, listener)
        rvDriversList.adapter = driverListAdapter
        getAllDrivers()
        tvHeader.addView(tvHeaderTxt)
        // The dimension is truncated to an int before halving, so a 3px _1sdp gives a 1px border.
        val borderWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2
        // Bottom border only
        tvHeader.addBorderWithBg(
            MPTheme.lightGrayColor, MPTheme.extraLightGrayColor, 0, 0, 0, borderWidth, 0.0f
        )
        tvHeader.setPadding(
            MPUtility.kDefaultMediumPadding(),
            0, MPUtility.kDefaultMediumPadding(), 0
        )
        tvHeaderTxt.text = "Select Driver"
        tvHeaderTxt.setCustomTextSize(R.dimen._12ssp)
        tvHeaderTxt.typeface = MPTheme.semiBoldFont
        tvHeaderTxt.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        tvAssignBtn.text = "Assign"
        tvAssignBtn.setCustomTextSize(R.dimen._9ssp)
        tvAssignBtn.typeface = MPTheme.mediumFont
        tvAssignBtn.setTextColor(MPTheme.whiteColor)
        // This comes after tvAssignBtn is created, because setAssignButton styles it, and the
        // button starts inactive.
        setAssignButton()
        tvAssignBtn.setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvAssignBtn.gravity = Gravity.CENTER
        addView(tvHeader)
        addView(tvAssignBtn)
        addView(rvDriversList)
    }



    /**
     * Both branches redraw the same border width and corner radius and differ only in color,
     * enabled state and click action, so calling it repeatedly is harmless.
     */
    public fun setAssignButton(active: Boolean = false) {
        if (active) {
            val borderWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2
            tvAssignBtn.isClickable = true
            tvAssignBtn.isEnabled = true
            tvAssignBtn.addBorderWithBg(
                MPTheme.highlightColor,
                MPTheme.highlightColor,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth,
                customSizeDimens(R.dimen._2sdp)
            )
            tvAssignBtn.setOnClickListener{
                listener.onAssignButtonClick()
            }
        } else {
            tvAssignBtn.isClickable = false
            tvAssignBtn.isEnabled = false
            val borderWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2
            tvAssignBtn.addBorderWithBg(
                MPTheme.grayColor,
                MPTheme.grayColor,
                borderWidth,
                borderWidth,
                borderWidth,
                borderWidth,
                customSizeDimens(R.dimen._2sdp)
            )
            // setOnClickListener marks the view clickable again, so isEnabled = false is what
            // blocks taps, and the empty listener replaces the assign callback.
            tvAssignBtn.setOnClickListener{

            }
        }
    }

    /**
     * Reads this view's layoutParams width and height, so they must be set before the call.
     */
    fun setLayoutParams() {
        val hView = layoutParams.width
        val feedView = layoutParams.height

        // measure(0, 0) passes an UNSPECIFIED spec, so measuredHeight is the content's natural
        // height.
        tvHeader.measure(0, 0)
        tvHeader.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            hView,
            MPUtility.screenTopBarHeight2
        )

        tvHeaderTxt.measure(0, 0)
        val tvHeaderY = MPUtility.centerOrigin(
            MPUtility.screenTopBarHeight2,
            tvHeaderTxt.measuredHeight
        )
        tvHeaderTxt.layoutParams =
            MPUtility.getConstraintLayoutParam(0, tvHeaderY)
        tvAssignBtn.measure(0, 0)
        val tvAssignBtnX = MPUtility.kDefaultMediumPadding()
        // This pins the button to the bottom with one padding of margin: height 600, button 40 and
        // padding 16 give x 16, y 544 and width 368.
        val tvAssignBtnY = feedView - (tvAssignBtn.measuredHeight + MPUtility.kDefaultMediumPadding())
        val tvAssignBtnW = hView - (MPUtility.kDefaultMediumPadding() * 2)

        tvAssignBtn.layoutParams =
            MPUtility.getConstraintLayoutParam(
                tvAssignBtnX,
                tvAssignBtnY,
                tvAssignBtnW,
                tvAssignBtn.measuredHeight
            )

        rvDriversList.measure(0,0)
        // The list starts below the header text plus twice its top offset, for example text 30 and
        // offset 10 give y 50, and rvProductX holds that same value.
        val rvProductY = tvHeaderTxt.measuredHeight + tvHeaderY * 2
        val rvProductX = tvHeaderY * 2 + tvHeaderTxt.measuredHeight
        // The list height removes that top, the button height and the left-side padding from the
        // full height, so the list ends above the Assign button.
        rvDriversList.layoutParams =
            MPUtility.getConstraintLayoutParam(0,
                rvProductY,
                hView,
                feedView - (rvProductX + tvAssignBtn.measuredHeight + MPUtility.kDefaultLeftSidePadding())
            )

    }


    fun getAllDrivers() {
            // This replaces the previous driver list instead of adding to it.
            aryEmployee = MPAssignDriverManager.getClockedInDriver()
            reloadData()
            setAssignButton()

    }

    fun reloadData() {
        driverList.clear()
        for (employee in aryEmployee) {
            // This does not depend on the employee, so every pass gives the same result, and with
            // no drivers the button is not touched here.
            val isActive =
                MPAssignDriverManager.selectedDriverID.isNotEmpty() && MPAssignDriverManager.selectedOrderID.isNotEmpty()
            setAssignButton(isActive)
            driverList.add(Pair(false, employee))
        }
        driverListAdapter.notifyDataSetChanged()
    }
}
