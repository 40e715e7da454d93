/*
 * Builds a service-area picker: a top bar titled with the service area string sits above a scroll
 * view, and the scroll view's content holds one outlined button per service area of the current
 * location. Construction runs initializeAllView, which adds the views and then creates the
 * buttons. Sizes are applied only when the owner calls setFrameOfActivityView after giving this
 * view layout params. Tapping a button passes this view and the chosen CBServiceArea to listener,
 * and any dismissal is left to the caller.
 */
package com.torsabex.quanticpos.dialogs.customer.customerservicearea

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerMServiceAreaListDialogView(private val ctx: Context, private val listener: (MPCustomerMServiceAreaListDialogView, CBServiceArea) -> Unit, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {

    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Buttons now in contentView, kept so that layout can place them and createOptionsView can
     * remove them before rebuilding.
     */
    private val aryBtns = ArrayList<MaterialButton>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)
        addView(scrollView)

        // Runs last because it sets the title on vwTopBar and adds buttons to contentView, so both
        // must already exist.
        designActivityView()
    }

    private fun designActivityView() {
        //Design current view
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.service_area))

        createOptionsView()

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
    }

    /**
     * Reads width and height from layoutParams, so the caller must set them first.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        //TopBar
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        //Available Heights
        val y = 0 + vwTopBar.requiredHeight
        val availableHeight = height - vwTopBar.requiredHeight

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, availableHeight)

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height - vwTopBar.requiredHeight)
        val defaultMargin = MPUtility.kDefaultInternalSmallPadding()

        var startY = defaultMargin
        // Buttons are inset by the medium padding on each side; for example, a width of 600 with a
        // medium padding of 16 gives 568-wide buttons, whose x origin comes from
        // MPUtility.centerOrigin.
        val requiredWidth = width - 2 * MPUtility.kDefaultInternalMediumPadding()

        for (btn in aryBtns) {
            // Measured without constraints so each button's own height is known before its params
            // are set.
            btn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            btn.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(width, requiredWidth), startY, requiredWidth, btn.measuredHeight)

            // Each button starts one small padding below the one before; with padding 8 and
            // 40-high buttons, the tops are 8, 56 and 104.
            startY += (btn.measuredHeight + defaultMargin)
        }
    }

    private fun createOptionsView() {
        // Removes earlier buttons first so that a repeated call leaves no duplicates in
        // contentView.
        aryBtns.forEach { btn ->
            contentView.removeView(btn)
        }

        aryBtns.clear()

        val locationID = MPLocationManager.getLocationID()
        val aryServiceArea = CouchbaseDBHelper.getAllServiceAreasForLocationID(locationID)

        val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(aryServiceArea, MPTerminalManager.terminalObject)
        // When getValidatedServiceArea returns null, every area fetched for the location is shown;
        // an empty list yields no buttons.
        val ary = validatedServiceArea ?: aryServiceArea;

        ary.forEach { cbPayment ->
            val btn = MaterialButton(ctx).apply {
                typeface = MPTheme.regularFont
                text = cbPayment.name.formatName()
                gravity = Gravity.CENTER
                setCustomTextSize(R.dimen._8ssp)
                insetTop = 0
                insetBottom = 0
                isAllCaps = true
                strokeWidth = MPUtility.kDefaultBorderWidth()
                backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
                strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
                cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()

                setTextColor(MPTheme.primaryColor)

                setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(),
                        MPUtility.kDefaultInternalSmallPadding())

                // The click hands over the area captured for this button together with the outer
                // view, not the button itself.
                setOnClickListener {
                    listener(this@MPCustomerMServiceAreaListDialogView, cbPayment)
                }
            }

            contentView.addView(btn)

            aryBtns.add(btn)
        }
    }
}
