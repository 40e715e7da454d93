/*
 * Builds a bar of three controls (mark-delivered and order-ready buttons and a cancel text) and
 * forwards each tap, with the current service-area type, to the delegate given at construction.
 * The controls are created and styled in init but positioned only by setLayoutParamsForViews. That
 * method reads this view's own layout params, so they must be set before it or
 * hideOrderReadyButton runs. The service-area type stays NONE until currentServiceArea maps a
 * CBServiceArea onto it, and the mark-delivered label stays empty until setButtonTitle fills it.
 */
package com.torsabex.quanticpos.model

import android.content.Context
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.utils.MPTheme

class MPDeliveryEditView(ctx: Context, private val listener: MPDeliveryEditViewDelegate) :
    MPBaseView(ctx) {
    interface MPDeliveryEditViewDelegate {
        fun clickDelegateToButtonCancel(vw: MPDeliveryEditView, serviceAreaType: MPServiceAreaType)
        fun clickDelegateToButtonDeliveredButton(vw: MPDeliveryEditView, serviceAreaType: MPServiceAreaType)
        fun clickDelegateToButtonOrderReady(vw: MPDeliveryEditView, serviceAreaType: MPServiceAreaType)
    }
    private val btnMarkDelivered: MaterialButton = MaterialButton(ctx)
    private val btnCancel: MaterialTextView     = MaterialTextView(ctx)
    private val btnOrderReady: MaterialButton = MaterialButton(ctx)

    /**
     * Setting this directly leaves the type passed to the delegate unchanged; only
     * currentServiceArea updates both.
     */
    var serviceArea: CBServiceArea? = null
    private var currentServiceAreaType: MPServiceAreaType = MPServiceAreaType.NONE

    init {
        designViews()
    }

    private fun designViews() {
        // btnMarkDelivered
        btnMarkDelivered.text = ""
        btnMarkDelivered.setTextColor(MPTheme.whiteColor)
        btnMarkDelivered.typeface = MPTheme.mediumFont
        btnMarkDelivered.setCustomTextSize(R.dimen._8ssp)
        // MaterialButton takes the corner radius in pixels, not dp.
        btnMarkDelivered.cornerRadius = 3
        btnMarkDelivered.isAllCaps = false
        btnMarkDelivered.backgroundTintList =
            ColorStateList.valueOf(MPTheme.primaryColor)
        btnMarkDelivered.setOnClickListener { clickToMarkDelButton() }
        this.addView(btnMarkDelivered)

        // btnCancel
        btnCancel.text = localizedString(R.string.cancel)
        if (MPUtility.isEPAYPOSFlavor()) {
            btnCancel.setTextColor(MPTheme.primaryColor)
        } else {
            btnCancel.setTextColor(MPTheme.whiteColor)
        }
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.setCustomTextSize(R.dimen._8ssp)
        btnCancel.setOnClickListener { clickToCancelButton() }
        this.addView(btnCancel)

        // btnOrderReady
        btnOrderReady.text = localizedString(R.string.send_message)
        btnOrderReady.setTextColor(MPTheme.whiteColor)
        btnOrderReady.typeface = MPTheme.mediumFont
        btnOrderReady.cornerRadius = 3
        btnOrderReady.isAllCaps = false
        btnOrderReady.setCustomTextSize(R.dimen._8ssp)
        btnOrderReady.backgroundTintList =
            ColorStateList.valueOf(MPTheme.primaryColor)
        btnOrderReady.setOnClickListener { clickToOrderReadyButton() }
        this.addView(btnOrderReady)
    }

    /**
     * Places the controls at absolute positions: both buttons get a fixed width and the view's
     * height less the extra-small padding above and below, and are centred vertically. The result
     * depends on the order-ready button's visibility, so it must run again whenever that changes.
     */
    fun setLayoutParamsForViews() {
        val selfWidth: Int = this.layoutParams.width
        val selfHeight: Int = this.layoutParams.height
        val width: Int = customSizeDimens(R.dimen._100sdp).toInt()
        // For example, a height of 100 and a padding of 6 give buttons 88 tall.
        val height: Int = (selfHeight - MPUtility.kDefaultExtraSmallPadding() * 2)
        if (btnOrderReady.visibility == VISIBLE) {
            btnOrderReady.measure(0, 0)
            btnOrderReady.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOrigin(selfHeight, height),
                width,
                height
            )
            // MarkDelivered -> to the right of (OrderReady)
            btnMarkDelivered.measure(0, 0)
            // Starts after the order-ready button plus a gap: a padding of 8, a width of 200 and a
            // gap of 4 give x 212.
            btnMarkDelivered.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding() + width + MPUtility.kDefaultExtraSmallMediumPadding(),
                    MPUtility.centerOrigin(selfHeight, height),
                    width,
                    height
                )
        }
        else {
            // Without order-ready, mark-delivered is centred horizontally instead.
            btnMarkDelivered.measure(0, 0)
            btnMarkDelivered.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(selfWidth, width),
                MPUtility.centerOrigin(selfHeight, height),
                width,
                height
            )
        }
        //Cancel at the right edge, centered vertically
        btnCancel.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is Cancel's natural text
        // size, which pins it to the right edge: a width of 600, a measured width of 80 and a
        // padding of 8 give x 512.
        btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(
            selfWidth - btnCancel.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOrigin(selfHeight, btnCancel.measuredHeight),
            btnCancel.measuredWidth,
            btnCancel.measuredHeight
        )
    }

    //region Click Actions
    private fun clickToCancelButton() {
        listener.clickDelegateToButtonCancel(this, currentServiceAreaType)
    }
    private fun clickToMarkDelButton() {
        listener.clickDelegateToButtonDeliveredButton(this, currentServiceAreaType)
    }
    private fun clickToOrderReadyButton() {
        listener.clickDelegateToButtonOrderReady(this, currentServiceAreaType)
    }
    //endregion

    //region Public Methods
    fun setButtonTitle(titleMark: String, titleOrderReady: String) {
        // This is the only place the mark-delivered label gets text.
        btnMarkDelivered.text = titleMark
        btnOrderReady.text = titleOrderReady
    }

    /**
     * true hides order-ready with GONE, not INVISIBLE, then lays out again.
     */
    fun hideOrderReadyButton(status: Boolean) {
        btnOrderReady.visibility = if (status) GONE else VISIBLE
        setLayoutParamsForViews()
    }

    /**
     * Resolves serviceAreaType against each enum rawValue. The first match wins, and NONE is used
     * when nothing matches, so an earlier area's type never lingers.
     */
    fun currentServiceArea(service: CBServiceArea) {
        serviceArea = service

        currentServiceAreaType = MPServiceAreaType.NONE
        for (en in MPServiceAreaType.values()) {
            if (en.rawValue == service.serviceAreaType) {
                currentServiceAreaType = en
                break
            }
        }
    }
    //endregion
}
