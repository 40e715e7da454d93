/*
 * Shows a tappable strip with an icon glyph on a primary-colored block at the left and two lines
 * of text to its right, and reports a login mode to a delegate when tapped. designViews styles and
 * adds the three text views in the constructor and installs the debounced click handler.
 * setBottomViewMode and setDataForView change the label and icon text and then rerun
 * setLayoutParamsForViews. That method sizes each view from its measured text, so it must follow
 * any text change. The label text is also the state the click handler reads to pick the mode it
 * sends.
 */
package com.torsabex.quanticpos.views.pin

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPEmployeeLoginMode
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPPinScanButtonView (
    private val ctx : Context,
    private val listener : MPPinScanButtonViewDelegate
) : MPBaseView(ctx){

    interface MPPinScanButtonViewDelegate {
        /**
         * The strip passes itself along, so one delegate can tell several strips apart.
         */
        fun clickDelegateToPinScanBottom(vw : MPPinScanButtonView, type : MPEmployeeLoginMode)
    }

    private val lblPinScan = MaterialTextView(ctx)
    private val ivQrCode = MaterialTextView(ctx)
    private val tvLoginWith = MaterialTextView(ctx)

    /**
     * The click handler calls the delegate only while this reference still holds it.
     */
    private val listenerRef = WeakReference(listener)

    init {
        designViews()
    }

    private fun designViews(){

        // --------------------------------------------------------
        // Pin Scan Label
        // --------------------------------------------------------
        lblPinScan.setTextColor(MPTheme.darkColor);
        lblPinScan.typeface = MPTheme.mediumFont
        lblPinScan.setCustomTextSize(R.dimen._8ssp)
        lblPinScan.text = localizedString(R.string.qr_code)
        addView(lblPinScan)

        // --------------------------------------------------------
        // Login with
        // --------------------------------------------------------
        tvLoginWith.setTextColor(MPTheme.darkColor);
        tvLoginWith.typeface = MPTheme.regularFont
        tvLoginWith.setCustomTextSize(R.dimen._7ssp)
        tvLoginWith.text = localizedString(R.string.login_with)
        addView(tvLoginWith)

        // --------------------------------------------------------
        // Qr Code Icon
        // --------------------------------------------------------
        ivQrCode.setTextColor(MPTheme.whiteColor);
        ivQrCode.typeface = MPTheme.fontIcon
        ivQrCode.setCustomTextSize(R.dimen._15ssp)
        ivQrCode.text = localizedString(R.string.icon_qr)
        ivQrCode.setBackgroundColor(MPTheme.primaryColor)
        // Padding is horizontal only, so the block width follows the glyph plus small padding,
        // while setLayoutParamsForViews sets its height to the full view height.
        ivQrCode.setPadding(MPUtility.kDefaultInternalSmallPadding(),0, MPUtility.kDefaultInternalSmallPadding(),0)
        ivQrCode.gravity = Gravity.CENTER
        addView(ivQrCode)

        setBackgroundColor(MPTheme.lightGrayColor)

        // The mode sent depends on lblPinScan's current text. It is PIN_ENTER_MODE only when that
        // text equals the localized pin string, otherwise SCAN_PIN_MODE.
        this.setClickWithDebounce {
            if (lblPinScan.text == localizedString(R.string.pin)) {
                listenerRef.get()?.clickDelegateToPinScanBottom(this@MPPinScanButtonView,MPEmployeeLoginMode.PIN_ENTER_MODE)
            } else {
                listenerRef.get()?.clickDelegateToPinScanBottom(this@MPPinScanButtonView,MPEmployeeLoginMode.SCAN_PIN_MODE)
            }
        }
    }

    /**
     * Needs layoutParams already set, since the icon takes its height from them. measure(0, 0)
     * asks each view for its unconstrained size, which then becomes its width and height.
     */
    fun setLayoutParamsForViews() {

        val vwHeight = layoutParams.height
        val vwWidth = layoutParams.width

        ivQrCode.measure(0, 0)
        // The icon sits at the left edge, as tall as the view.
        ivQrCode.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, ivQrCode.measuredWidth, vwHeight)

        tvLoginWith.measure(0, 0)
        // The login text sits one small padding right of the icon and one small padding from the
        // top.
        tvLoginWith.layoutParams = MPUtility.getConstraintLayoutParam(
            ivQrCode.measuredWidth +  MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(), tvLoginWith.measuredWidth, tvLoginWith.measuredHeight
        )

        lblPinScan.measure(0, 0)
        // The label goes directly below the login text, at the same x.
        lblPinScan.layoutParams = MPUtility.getConstraintLayoutParam(
            ivQrCode.measuredWidth +  MPUtility.kDefaultInternalSmallPadding(),
             MPUtility.kDefaultInternalSmallPadding() + tvLoginWith.measuredHeight,
            lblPinScan.measuredWidth, lblPinScan.measuredHeight
        )
    }

    /**
     * Resets to the QR-code label the constructor also sets, so the next tap sends SCAN_PIN_MODE.
     */
    fun setDataForView(){
        lblPinScan.text = localizedString(R.string.qr_code)
        ivQrCode.text = "\ue9be"
        setLayoutParamsForViews()
    }

    /**
     * Any other mode keeps the current texts and only lays them out again. Because the click
     * handler compares the label with the pin string, a strip set to PIN_ENTER_MODE reports
     * PIN_ENTER_MODE on its next tap, and one set to SCAN_PIN_MODE reports SCAN_PIN_MODE.
     */
    fun setBottomViewMode(mode : MPEmployeeLoginMode){

        if ( mode == MPEmployeeLoginMode.SCAN_PIN_MODE ){
            lblPinScan.text = localizedString(R.string.qr_code)
            ivQrCode.text = "\ue9be"
        }
        else if ( mode == MPEmployeeLoginMode.PIN_ENTER_MODE ) {
            lblPinScan.text = localizedString(R.string.pin)
            ivQrCode.text = "\ue9bd"
        }
        setLayoutParamsForViews()
    }

}
