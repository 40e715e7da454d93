/*
 * Builds the top bar of the customer display, with a merchant logo on the left, a centred greeting
 * and a rewards button on the right. A service-area label also sits on the right and starts
 * hidden. refreshTopBar reads the current order, customer, reward program, location and module
 * subscription from the managers. It sets the texts and visibilities from them, then calls
 * setFrameForView. setFrameForView places every child from this bar's own layoutParams width and
 * height, so those must already hold pixel sizes. Tapping the rewards button reports true to the
 * listener.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.utils.MPTheme

class MPCDSCartTopBar(private val ctx: Context, private val listener: CommonListeners) : MPBaseView(ctx) {

    private val tvCenterTxt = MaterialTextView(ctx)
    private val tvServiceAreaTxt = MaterialTextView(ctx)
    private val mLogo = AppCompatImageView(ctx)
    private val mUserRewardsLay = MPBaseView(ctx)
    /**
     * Text view rendered in the icon font, so its text is a glyph.
     */
    private val ivUserRewardsIcon = MaterialTextView(ctx)
    private val tvUserRewardsText = MaterialTextView(ctx)

    init {
        designViews()
    }

    private fun designViews() {
        this.setBackgroundColor(MPTheme.getCDSHighlightColor())

        tvCenterTxt.typeface = MPTheme.getSemiBoldFont()
        tvCenterTxt.setCustomTextSize(R.dimen._9ssp)
        tvCenterTxt.setTextColor(MPTheme.getWhiteColor())
        tvCenterTxt.text = localizedString(R.string.welcome) + "!"
        this.addView(tvCenterTxt)

        tvServiceAreaTxt.typeface = MPTheme.getSemiBoldFont()
        tvServiceAreaTxt.setCustomTextSize(R.dimen._8ssp)
        tvServiceAreaTxt.setTextColor(MPTheme.getWhiteColor())
        // Starts hidden; refreshTopBar updates its text and position but not its visibility.
        tvServiceAreaTxt.hide()
        this.addView(tvServiceAreaTxt)

        mLogo.setImageBitmap(MPMerchantManager.getMerchantLogo())
        this.addView(mLogo)

        // Right padding only, so the text keeps a gap from the rounded edge.
        mUserRewardsLay.setPadding(
            0,
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0
        )
        mUserRewardsLay.addCornerRadius(
            MPTheme.getWhiteColor(),
            MPUtility.getDialogCornerRadius()
        )
        // The only path to the listener in this view; callTestDemo triggers it too.
        mUserRewardsLay.setOnClickListener {
            listener.onCommonCallback(true)
        }

        ivUserRewardsIcon.typeface = MPTheme.getFontIcon()
        ivUserRewardsIcon.setCustomTextSize(R.dimen._8ssp)
        ivUserRewardsIcon.setTextColor(MPTheme.getCDSHighlightColor())
        ivUserRewardsIcon.text = localizedString(R.string.icon_rewards)
        mUserRewardsLay.addView(ivUserRewardsIcon)

        tvUserRewardsText.typeface = MPTheme.getSemiBoldFont()
        tvUserRewardsText.setCustomTextSize(R.dimen._8ssp)
        tvUserRewardsText.setTextColor(MPTheme.getCDSHighlightColor())
        tvUserRewardsText.text = localizedString(R.string.view_reward)
        mUserRewardsLay.addView(tvUserRewardsText)

        this.addView(mUserRewardsLay)
    }

    fun setFrameForView() {
        // Reads this view's layoutParams, so the parent must assign them before this runs.
        val canvasWidth = layoutParams.width
        val canvasHeight = layoutParams.height
        // Example: a 60 px bar gives a 42 px high rewards button.
        val rewardBtnHeight = (canvasHeight * 0.70).toInt()
        // The logo is a square _20sdp side, vertically centred at the left padding.
        val logoWidth = customSizeDimens(R.dimen._20sdp).toInt()
        mLogo.measure(0, 0)
        mLogo.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultLeftSidePadding(),
            MPUtility.centerOrigin(canvasHeight, logoWidth),
            logoWidth, logoWidth
        )
        tvCenterTxt.measure(0, 0)
        tvCenterTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(canvasWidth, tvCenterTxt.measuredWidth),
            MPUtility.centerOrigin(canvasHeight, tvCenterTxt.measuredHeight),
            tvCenterTxt.measuredWidth, tvCenterTxt.measuredHeight
        )
        tvServiceAreaTxt.measure(0, 0)
        // Right-aligned: x is the canvas width minus the label width minus the small padding.
        tvServiceAreaTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            (canvasWidth - tvServiceAreaTxt.measuredWidth) - MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOrigin(canvasHeight, tvServiceAreaTxt.measuredHeight),
            tvServiceAreaTxt.measuredWidth, tvServiceAreaTxt.measuredHeight
        )

        var rewardsBtnWidth: Int
        if(ivUserRewardsIcon.visibility == VISIBLE) {
            ivUserRewardsIcon.measure(0, 0)
            tvUserRewardsText.measure(0, 0)
            // With icon width 20, text width 80 and padding 8, the width is 124. The icon sits at
            // x 8 and the text at 36, ending at 116, which leaves 8 on the right.
            rewardsBtnWidth =
                ivUserRewardsIcon.measuredWidth + tvUserRewardsText.measuredWidth + (MPUtility.kDefaultInternalSmallPadding() * 3)
            ivUserRewardsIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOrigin(rewardBtnHeight, ivUserRewardsIcon.measuredHeight),
                ivUserRewardsIcon.measuredWidth, ivUserRewardsIcon.measuredHeight
            )
            tvUserRewardsText.layoutParams = MPUtility.getConstraintLayoutParam(
                ivUserRewardsIcon.measuredWidth + (MPUtility.kDefaultInternalSmallPadding() * 2),
                MPUtility.centerOrigin(rewardBtnHeight, tvUserRewardsText.measuredHeight),
                tvUserRewardsText.measuredWidth, tvUserRewardsText.measuredHeight
            )
        } else {
            tvUserRewardsText.measure(0, 0)
            // The hidden icon's width still counts here, taken from its last measurement (zero if
            // it was never measured). The text is then centred in that width.
            rewardsBtnWidth =
                ivUserRewardsIcon.measuredWidth + tvUserRewardsText.measuredWidth + (MPUtility.kDefaultInternalSmallPadding() * 3)
            tvUserRewardsText.layoutParams = MPUtility.getConstraintLayoutParam(
                    MPUtility.centerOrigin(rewardsBtnWidth, tvUserRewardsText.measuredWidth),
                    MPUtility.centerOrigin(rewardBtnHeight, tvUserRewardsText.measuredHeight),
                    tvUserRewardsText.measuredWidth, tvUserRewardsText.measuredHeight
                )
        }
        mUserRewardsLay.measure(0, 0)
        // Placed a medium padding in from the right edge and centred vertically in the bar.
        mUserRewardsLay.layoutParams =
            MPUtility.getConstraintLayoutParam(
                canvasWidth - (rewardsBtnWidth + MPUtility.kDefaultMediumPadding()),
                MPUtility.centerOrigin(canvasHeight, rewardBtnHeight),
                rewardsBtnWidth, rewardBtnHeight
            )
    }

    fun refreshTopBar() {
        // Uses the order's service area when it is non-empty. Otherwise it uses the default
        // service area's name, and otherwise the "cart" string.
        val serviceAreaName = if(MPAddOrderManager.getCurrentOrder()?.serviceAreaName?.isNotEmpty() == true) {
            MPAddOrderManager.getCurrentOrder()?.serviceAreaName
        } else {
            MPServiceAreaManager.getDefaultServiceArea()?.name ?: ctx.getString(R.string.cart)
        }

        // Example: table "12" gives "Table #12". With no table but order "305" it gives "#305".
        // Otherwise it is empty.
        val tableNumber = if(MPAddOrderManager.getCurrentOrder()?.tableNum?.isNotEmpty() == true) localizedString(R.string.table) + " #" + MPAddOrderManager.getCurrentOrder()?.tableNum else if(MPAddOrderManager.getCurrentOrder()?.orderNumber?.isNotEmpty() == true) "#" + MPAddOrderManager.getCurrentOrder()?.orderNumber else ""
        // Upper-cased name plus a space and the table part, so an empty table part leaves a
        // trailing space.
        val serviceAreaTableTxt = "${(serviceAreaName ?: "").toUpper()} $tableNumber"
        tvServiceAreaTxt.text = serviceAreaTableTxt

        val order = MPAddOrderManager.getCurrentOrder()
        // Only the third value of the returned triple is used, for the current check or a blank
        // check id.
        val userId = MPAddOrderManager.getCustomerIDFromOrderCheck(
            MPAddOrderManager.getCurrentOrder(),
            MPAddOrderManager.currentCheckID ?: ""
        ).third
        // Falls back to the greeting when there is no order or that value is blank.
        if (order == null || userId.isNullOrEmpty()) {
            tvCenterTxt.text = localizedString(R.string.welcome) + "!"
        } else {
            tvCenterTxt.text = userId.formatName()
        }

        // The icon shows only when there is a customer and a reward program. In the
        // customer-without-program branch, the text is left as it was.
        if(MPAddOrderManager.getCurrentCustomer() != null) {
            if(MPCustomerManager.mRewardProgram != null) {
                tvUserRewardsText.text = localizedString(R.string.view_reward)
                ivUserRewardsIcon.show()
            } else {
                ivUserRewardsIcon.hide()
            }
        } else {
            tvUserRewardsText.text = localizedString(R.string.view_reward)
            ivUserRewardsIcon.hide()
        }

        // The location and subscription check below runs after this show/hide, so it can hide the
        // button again but never show it.
        if(MPAddOrderManager.getCurrentCustomer()?.disableLoyalty == 1) {
            mUserRewardsLay.hide()
        } else {
            mUserRewardsLay.show()
        }

        val rewardEnabledForLocation = MPLocationManager.getLocationObject()?.loyaltyEnable == 1
        if(!rewardEnabledForLocation || !MPConfigurationManager.isModuleSubscribed(MPModuleKey.LOYALTY.rawValue)) {
            mUserRewardsLay.hide()
        }

        // Re-layout is needed because the texts and visibilities just changed the measured sizes.
        setFrameForView()
    }

    fun callTestDemo() {
        // Only when isMyDevice is true: simulates a tap on the rewards button 1000 ms later on the
        // main thread.
        if(MPCommonFunctions().isMyDevice()) {
            Handler(Looper.getMainLooper()).postDelayed({
                mUserRewardsLay.callOnClick()
            }, 1000)
        }
    }

    // Callers read it as a property too.
    val requiredHeight: Int
        /**
         * The JvmName keeps this getter from clashing with getRequiredHeight on the JVM, since
         * both would compile to the same method.
         */
        @JvmName("requiredHeightValue") get() = getRequiredHeight()

    /**
     * The bar's height is the screen-wide top bar height, whatever the content.
     */
    fun getRequiredHeight(): Int {
        return MPUtility.getScreenTopBarHeight()
    }
}
