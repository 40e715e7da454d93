/*
 * Builds the dialog content: a top bar titled with the redeem-coupon string and a large camera
 * glyph drawn as text in the icon font. A click on the glyph is forwarded to
 * ScanCouponListener.onCameraClick, and top-bar events go to topBarListener. The views are created
 * and styled in init. Their sizes are set later by setFrameOfActivityView, which the owner must
 * call after it assigns this view's layoutParams.
 */
package com.torsabex.quanticpos.dialogs.scancoupon

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPScanCouponDialogView(private val ctx: Context,private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener, private val listener: ScanCouponListener): MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * A TextView that shows an icon-font glyph, not an image.
     */
    private lateinit var ivCamera: TextView

    init {
        initializeAllView()
    }

    //======================================
    //initialize all view
    //======================================
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        ivCamera = TextView(ctx)
        addView(vwTopBar)
        addView(ivCamera)
        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    /**
     * design scan coupon screen
     */
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.redeem_coupon))

        ivCamera.text = localizedString(R.string.icon_camera)
        ivCamera.setCustomTextSize(R.dimen._60sdp)
        ivCamera.typeface = MPTheme.fontIcon
        ivCamera.setTextColor(MPTheme.darkColor)
        ivCamera.gravity = Gravity.CENTER
        ivCamera.setOnClickListener {
            listener.onCameraClick()
        }

    }

    /**
     * set the frame and size of the screen views
     */
    fun setFrameOfActivityView() {

        // Reads the size the owning dialog assigned. Calling this method before layoutParams is
        // set would fail.
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height

        // The bar is measured with unspecified specs before its requiredHeight is read.
        vwTopBar.measure(0,0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // The icon fills the area below the screen top-bar height. For example, a view height of
        // 700 and a bar height of 80 give a 620-pixel area that starts at y = 80.
        var ivCameraLayoutParam = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenTopBarHeight(),
            viewWidth,
            viewHeight-MPUtility.getScreenTopBarHeight()
        )

        ivCamera.layoutParams = ivCameraLayoutParam
    }

    /**
     * Converts 120 dp to pixels for the current context.
     */
    fun getLogoSize(): Int {
        return sizeInDP(ctx, 120f)
    }
}
