/*
 * Shows a scrollable list of service-area buttons inside a rounded card topped by a common dialog
 * bar. The views nest as contentViewMain, then the top bar and scroll view, then contentView,
 * which holds the buttons. createOptionsView rebuilds the buttons from the database for the
 * current location, then calls setFrameOfActivityView. That method positions everything from the
 * card's own layoutParams width and height, so the owner must assign layoutParams before calling
 * either method.
 */
package com.torsabex.quanticpos.dialogs.servicearealist

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.utils.MPTheme

class MPServiceAreaListDialogView(private var ctx: Context,private val listener:(CBServiceArea)->Unit,private val listenersTopBar:MPCommonDialogTopBar.MPCommonTopBarDialogListener): CardView(ctx) {

    /**
     * Keeps the current buttons so they can be removed on a rebuild and stacked during layout.
     */
    private val aryBtns = ArrayList<MaterialButton>()
    private val contentViewMain = MPBaseView(ctx)
    private lateinit var contentView: MPBaseView
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var scrollView: ScrollView

    /**
     * Area left out of the list; while null, its id compares as null, so any area with a non-null
     * id stays.
     */
    var previousServiceArea: CBServiceArea? = null

    init {
        // initialize all the views
        initializeAllView()
    }

    private fun initializeAllView() {
        // header view
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)

        contentViewMain.addView(scrollView)
        addView(contentViewMain)

        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(R.string.service_area.localizedString())
        // Bottom padding leaves space below the last button.
        contentView.setPadding(0,0,0,MPUtility.kDefaultInternalSmallPadding())

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        useCompatPadding = true
        cardElevation = 3f
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        contentViewMain.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,width,height))

        // set header view frame
        vwTopBar.setLayoutParams(MPUtility.getConstraintLayoutParam(0,0,width,vwTopBar.getRequiredHeight()))
        vwTopBar.setFrameOfView()

        // set content scrollview
        scrollView.setLayoutParams(MPUtility.getConstraintLayoutParam(0,vwTopBar.getRequiredHeight(),width,height-vwTopBar.getRequiredHeight()))

        // content
        contentView.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,width,height-vwTopBar.getRequiredHeight()))

        var yAxis = MPUtility.kDefaultInternalSmallPadding()

        // Buttons are inset by the medium padding on each side and centered horizontally with
        // centerOrigin.
        val btnWidth = width-(MPUtility.kDefaultInternalMediumPadding()*2)

        // Each button is measured with at most btnWidth across and unbounded height. It is placed
        // at yAxis, which then grows by its height plus the medium padding. Example: with a start
        // of 8, buttons 40 tall and padding 12, the buttons land at y 8 and 60.
        aryBtns.forEach { vwBtn->
            vwBtn.measure(View.MeasureSpec.makeMeasureSpec(btnWidth,View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))

            vwBtn.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(width,btnWidth),yAxis,btnWidth,vwBtn.measuredHeight))

            yAxis += vwBtn.measuredHeight+MPUtility.kDefaultMediumPadding()
        }
    }

    fun createOptionsView() {
        // Removing old buttons first keeps repeated calls from stacking duplicates.
        aryBtns.forEach {
            contentView.removeView(it)
        }
        aryBtns.clear()

        // service areas other than bars and the previously selected one
        val arrContactPerson = ArrayList(CouchbaseDBHelper.getAllServiceAreasForLocationID(MPLocationManager.locationID).filter {
            it.serviceAreaType != MPServiceAreaType.BAR.rawValue && it.serviceAreaID != previousServiceArea?.serviceAreaID
        })

        arrContactPerson.forEach { area ->

            if (area.serviceAreaType != MPServiceAreaType.BAR.rawValue) {
                val vwBtn = MaterialButton(ctx)
                vwBtn.typeface = MPTheme.getRegularFont()
                vwBtn.text = area.name.formatName()
                vwBtn.gravity = Gravity.CENTER
                vwBtn.setCustomTextSize(R.dimen._8ssp)
                vwBtn.insetTop = 0
                vwBtn.insetBottom = 0
                vwBtn.isAllCaps = true
                vwBtn.strokeWidth = MPUtility.kDefaultBorderWidth()
                vwBtn.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
                vwBtn.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
                vwBtn.cornerRadius = R.dimen._2sdp.customSizeDimens().toInt()
                vwBtn.setTextColor(MPTheme.primaryColor)
                vwBtn.setPadding(MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding())
                // Each button captures its own area, and the click passes it to the owner's
                // callback.
                vwBtn.setOnClickListener {
                    listener(area)
                }
                contentView.addView(vwBtn)
                aryBtns.add(vwBtn)
            }
        }

        // Lays out the new buttons right away, which needs layoutParams to be set already.
        setFrameOfActivityView()
    }

}
