/*
 * Builds a customer display panel that shows the location's logo and name, a sign-in or greeting
 * message, auth buttons and a rewards chip, all placed by hand with absolute layout params. The
 * constructor calls designViews to create and style every child, then refreshData to load the logo
 * through Glide and set the name. setFrameForViews computes positions from the panel's own layout
 * params or current size, and only runs once layoutParams is non-null. isSignedIn is the single
 * switch that decides which message and buttons are visible and how tall the content stack is, so
 * setSignedIn both toggles visibility and re-lays out. Button and chip taps go straight to the
 * constructor's callbacks and listener.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.model.MPLocationLogo
import com.torsabex.quanticpos.utils.MPTheme

/**
 * CDS Sign In / Sign Up / Sign Out panel.
 * Merchant values come from MPLocationManager.locationObject; the loaded logo is also passed to MPMerchantManager.
 * Sign-in, sign-up and sign-out actions are handled by the callbacks provided by the caller.
 */
class MPCDSAuthPanelView(
    private val ctx: Context,
    private val listener: CommonListeners,
    private val onSignInClicked: () -> Unit,
    private val onSignUpClicked: () -> Unit,
    private val onSignOutClicked: () -> Unit
) : MPBaseView(ctx) {

    /**
     * Starts false, so a new panel shows Sign In, Sign Up and the rewards message until
     * setSignedIn(true) is called.
     */
    private var isSignedIn = false

    // Rewards chip - tap to view rewards
    private val mUserRewardsLay = MPBaseView(ctx)
    /**
     * Despite the iv prefix this is a text view that draws the rewards glyph from
     * MPTheme.fontIcon. Its visibility depends on whether MPCustomerManager.mRewardProgram is set.
     */
    private val ivUserRewardsIcon = AppCompatTextView(ctx)
    private val tvUserRewardsText = AppCompatTextView(ctx)

    // Merchant identity (filled in refreshData) and auth messages
    private val ivLogo = AppCompatImageView(ctx)
    /**
     * Kept so the next refreshData can clear the previous Glide request before starting another.
     * It is null when no logo load has been started or the location has no logo URL.
     */
    private var logoTarget: CustomTarget<Bitmap>? = null
    private val tvRestaurantName = AppCompatTextView(ctx)
    private val tvRewardsMessage = AppCompatTextView(ctx)
    private val tvGreeting = AppCompatTextView(ctx)

    // Sign in / Sign up / Sign out
    private val tvSignIn = AppCompatTextView(ctx)
    private val tvSignUp = AppCompatTextView(ctx)
    private val tvSignOut = AppCompatTextView(ctx)
    private val tvFreeMessage = AppCompatTextView(ctx)

    init {
        // Order matters: refreshData ends with setFrameForViews, which needs every child already
        // created and added by designViews.
        designViews()
        refreshData()
    }

    private fun designViews() {
        setBackgroundColor(MPTheme.whiteColor)
        // Being clickable and focusable, the panel consumes touches on its empty areas instead of
        // letting them fall through to views behind it.
        isClickable = true
        isFocusable = true

        // Rewards chip (CDS highlight color, rounded, tap to view rewards)
        addCornerRadius(mUserRewardsLay, MPTheme.CDSHighlightColor, MPUtility.dialogCornerRadius)
        // The chip passes true to the shared CommonListeners. The chip can only be tapped when
        // applyRewardsChipVisibility leaves it visible.
        mUserRewardsLay.setOnClickListener { listener.onCommonCallback(true) }
        ivUserRewardsIcon.typeface = MPTheme.fontIcon
        ivUserRewardsIcon.setCustomTextSize(R.dimen._8ssp)
        ivUserRewardsIcon.setTextColor(MPTheme.whiteColor)
        ivUserRewardsIcon.text = localizedString(R.string.icon_rewards)
        mUserRewardsLay.addView(ivUserRewardsIcon)
        tvUserRewardsText.typeface = MPTheme.semiBoldFont
        tvUserRewardsText.setCustomTextSize(R.dimen._8ssp)
        tvUserRewardsText.setTextColor(MPTheme.whiteColor)
        tvUserRewardsText.text = localizedString(R.string.view_reward)
        mUserRewardsLay.addView(tvUserRewardsText)
        addView(mUserRewardsLay)

        // Merchant image (set in refreshData)
        ivLogo.scaleType = ImageView.ScaleType.FIT_CENTER
        ivLogo.adjustViewBounds = true
        addView(ivLogo)
        // Restaurant name (set in refreshData)
        tvRestaurantName.typeface = MPTheme.semiBoldFont
        tvRestaurantName.setCustomTextSize(R.dimen._11ssp)
        tvRestaurantName.setTextColor(MPTheme.darkColor)
        tvRestaurantName.gravity = Gravity.CENTER
        addView(tvRestaurantName)
        // Rewards message (when not signed in)
        tvRewardsMessage.typeface = MPTheme.regularFont
        tvRewardsMessage.setCustomTextSize(R.dimen._7ssp)
        tvRewardsMessage.setTextColor(MPTheme.grayColor)
        tvRewardsMessage.gravity = Gravity.CENTER
        tvRewardsMessage.text = localizedString(R.string.join_rewards_message)
        addView(tvRewardsMessage)
        // Greeting (when signed in) - customer name
        tvGreeting.typeface = MPTheme.semiBoldFont
        tvGreeting.setCustomTextSize(R.dimen._10ssp)
        tvGreeting.setTextColor(MPTheme.darkColor)
        tvGreeting.gravity = Gravity.CENTER
        addView(tvGreeting)

        // Sign in (shown only when NOT signed in)
        tvSignIn.typeface = MPTheme.mediumFont
        tvSignIn.setCustomTextSize(R.dimen._9ssp)
        tvSignIn.setTextColor(MPTheme.whiteColor)
        tvSignIn.gravity = Gravity.CENTER
        tvSignIn.text = localizedString(R.string.sign_in)
        addCornerRadius(tvSignIn, MPTheme.CDSHighlightColor, MPUtility.dialogCornerRadius2)
        tvSignIn.setClickWithDebounce { onSignInClicked() }
        addView(tvSignIn)

        // Sign up (shown only when NOT signed in)
        tvSignUp.typeface = MPTheme.mediumFont
        tvSignUp.setCustomTextSize(R.dimen._9ssp)
        tvSignUp.setTextColor(MPTheme.CDSHighlightColor)
        tvSignUp.gravity = Gravity.CENTER
        tvSignUp.text = localizedString(R.string.sign_up)
        addBorderWithBg(
            tvSignUp,
            MPTheme.CDSHighlightColor,
            MPTheme.whiteColor,
            customSizeDimens(R.dimen._1sdp).toInt(),
            customSizeDimens(R.dimen._1sdp).toInt(),
            customSizeDimens(R.dimen._1sdp).toInt(),
            customSizeDimens(R.dimen._1sdp).toInt(),
            MPUtility.dialogCornerRadius2
        )
        tvSignUp.setClickWithDebounce { onSignUpClicked() }
        addView(tvSignUp)

        // Sign out (shown only when signed in)
        tvSignOut.typeface = MPTheme.mediumFont
        tvSignOut.setCustomTextSize(R.dimen._9ssp)
        tvSignOut.setTextColor(MPTheme.whiteColor)
        tvSignOut.gravity = Gravity.CENTER
        tvSignOut.text = localizedString(R.string.sign_out)
        addCornerRadius(tvSignOut, MPTheme.CDSHighlightColor, MPUtility.dialogCornerRadius2)
        tvSignOut.setClickWithDebounce { onSignOutClicked() }
        addView(tvSignOut)

        // Free message
        tvFreeMessage.typeface = MPTheme.regularFont
        tvFreeMessage.setCustomTextSize(R.dimen._7ssp)
        tvFreeMessage.setTextColor(MPTheme.grayColor)
        tvFreeMessage.gravity = Gravity.CENTER
        tvFreeMessage.text = localizedString(R.string.free_unlock_discounts_message)
        addView(tvFreeMessage)

        // Sets the initial signed-out visibility before any layout runs.
        applyAuthVisibility()
    }

    /** Call when sign-in state changes. Updates visibility and re-lays out the views. */
    fun setSignedIn(signedIn: Boolean) {
        // An unchanged state returns early, so repeated calls with the same value cause no new
        // layout pass.
        if (isSignedIn == signedIn) return
        isSignedIn = signedIn
        applyAuthVisibility()
        // Without layout params there is no size source yet. Visibility still changes, and the
        // frame is left for a later setFrameForViews call.
        if (layoutParams != null) setFrameForViews()
    }

    /** Sign In/Sign Up when not signed in, Sign Out when signed in. */
    private fun applyAuthVisibility() {
        tvSignIn.visibility = if (isSignedIn) View.GONE else View.VISIBLE
        tvSignUp.visibility = if (isSignedIn) View.GONE else View.VISIBLE
        tvSignOut.visibility = if (isSignedIn) View.VISIBLE else View.GONE
        // Exactly one of the rewards message and the greeting is visible, matching the authMessage
        // choice in setFrameForViews.
        tvRewardsMessage.visibility = if (isSignedIn) View.GONE else View.VISIBLE
        tvGreeting.visibility = if (isSignedIn) View.VISIBLE else View.GONE
        applyRewardsChipVisibility()
    }

    /**
     * Shows the rewards chip only when signed in, loyalty is not disabled for the customer,
     * loyalty is enabled for the location and the loyalty module is subscribed.
     */
    private fun applyRewardsChipVisibility() {
        mUserRewardsLay.visibility = if (isSignedIn) {
            // A signed-in customer sees the chip unless disableLoyalty equals 1. A null current
            // customer counts as not disabled, so the chip stays visible.
            if (MPAddOrderManager.getCurrentCustomer()?.disableLoyalty == 1) View.GONE else View.VISIBLE
        } else View.GONE
        // Icon shown only when a reward program exists
        ivUserRewardsIcon.visibility = if (MPCustomerManager.mRewardProgram != null) View.VISIBLE else View.GONE
        // Regardless of sign-in, hide is called on the chip when the location's loyaltyEnable is
        // not 1 or the loyalty module is not subscribed. A null location object also takes this
        // branch.
        if (!(MPLocationManager.getLocationObject()?.loyaltyEnable != null &&
            MPLocationManager.getLocationObject()?.loyaltyEnable == 1 &&
            MPConfigurationManager.isModuleSubscribed(MPModuleKey.LOYALTY.rawValue))
        ) {
            hide(mUserRewardsLay)
        }
    }

    /** Set customer name for greeting (shown when signed in). */
    fun setCustomerName(name: String?) {
        // A null or blank name clears the greeting. Otherwise the greeting is the localized hello
        // string, a comma and a space, then the name as given.
        tvGreeting.text = if (name.isNullOrBlank()) "" else "${localizedString(R.string.hello)}, $name"
    }

    /**
     * Reloads the merchant logo (via Glide) and the restaurant name from MPLocationManager.locationObject.
     */
    fun refreshData() {
        try {
            // Clearing the old target first keeps an earlier, slower load from landing on ivLogo
            // after a newer one.
            logoTarget?.let { Glide.with(this).clear(it) }
            logoTarget = null
            val logoUrl = MPLocationManager.getLocationObject()?.logo
            // A null or blank logo URL empties the image view instead of keeping the previous
            // location's logo.
            if (!logoUrl.isNullOrBlank()) {
                logoTarget = Glide.with(this).asBitmap().load(logoUrl).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Only the copy passed to MPMerchantManager is resized with bounds 500 and
                        // 500 and then encoded. The panel itself displays the original bitmap.
                        val resizedBitmap = MPUtility.resizeBitmap(resource, 500, 500)
                        MPMerchantManager.updateMerchantLogo(MPLocationLogo(MPUtility.encodeImage(resizedBitmap), ""))
                        ivLogo.setImageBitmap(resource)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) { ivLogo.setImageDrawable(placeholder) }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        ivLogo.setImageDrawable(errorDrawable)
                    }
                })
            } else {
                ivLogo.setImageDrawable(null)
            }
        } catch (e: Exception) {
            // Any exception while starting the load is printed and swallowed, so the restaurant
            // name below is still updated.
            e.printStackTrace()
        }
        // A missing, null or blank name becomes an empty string. Any other name is passed through
        // formatName.
        tvRestaurantName.text = MPLocationManager.getLocationObject()?.name?.takeIf { it.isNotBlank() }?.let { formatName(it) } ?: ""
        if (layoutParams != null) setFrameForViews()
    }

    fun setFrameForViews() {
        // A positive width from layoutParams wins. MATCH_PARENT and WRAP_CONTENT are negative, so
        // for them the view's current width is used; for example, -1 falls back to this.width.
        val width = if (layoutParams != null && (layoutParams?.width ?: 0) > 0) layoutParams?.width ?: 0 else this@MPCDSAuthPanelView.width
        val height = if (layoutParams != null && (layoutParams?.height ?: 0) > 0) layoutParams?.height ?: 0 else this@MPCDSAuthPanelView.height
        // Returns before the view has a size, when the chosen width or height is still 0 or
        // negative.
        if (width <= 0 || height <= 0) return

        setFrameForRewardsChip(width)

        // Sizes scale with the panel. For example, width 1000 and height 800 give a 500x160 logo,
        // buttons 600 wide, the name 800 wide and messages 700 wide.
        val logoWidth = (width * 0.5f).toInt()
        val logoHeight = (height * 0.2f).toInt()
        val buttonWidth = (width * 0.6f).toInt()
        val contentWidth = (width * 0.8f).toInt()
        val messageWidth = (width * 0.7f).toInt()
        val buttonHeight = MPUtility.kDefaultButtonHeight()
        val padding = MPUtility.kDefaultMediumPadding()
        val leftPadding = MPUtility.kDefaultLeftSidePadding()

        // The name is measured with AT_MOST the content width and an unspecified height, so a long
        // name wraps and reports its real height.
        tvRestaurantName.measure(
            MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val nameHeight = tvRestaurantName.measuredHeight

        // Only the visible message is measured and placed. The hidden one keeps its old params
        // while GONE.
        val authMessage = if (isSignedIn) tvGreeting else tvRewardsMessage
        authMessage.measure(
            MeasureSpec.makeMeasureSpec(messageWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val authHeight = authMessage.measuredHeight

        tvFreeMessage.measure(
            MeasureSpec.makeMeasureSpec(messageWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val freeMessageHeight = tvFreeMessage.measuredHeight

        // Auth buttons height: single button when signed in, two when not signed in
        val authButtonsHeight = if (isSignedIn) {
            buttonHeight
        } else {
            buttonHeight + padding + buttonHeight
        }

        // Example with padding 16, logo 160, name 40, message 30, button 50 and free message 24.
        // Signed out gives 160+16+40+16+30+16+116+16+24 = 434, and signed in gives 368.
        val totalContentHeight = logoHeight + padding + nameHeight + padding + authHeight + padding + authButtonsHeight + padding + freeMessageHeight

        // One shared x origin keeps every auth button aligned in the same column.
        val tvOrigin = MPUtility.centerOrigin(width, buttonWidth)

        // The stack's top comes from centerOrigin over the height less leftPadding. It is clamped
        // so that a stack taller than that space starts at 0 rather than at a negative y.
        val topY = MPUtility.centerOrigin(height - leftPadding, totalContentHeight).coerceAtLeast(0)

        ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, logoWidth),
            topY,
            logoWidth,
            logoHeight
        )
        tvRestaurantName.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, contentWidth),
            topY + logoHeight + padding,
            contentWidth,
            tvRestaurantName.measuredHeight
        )
        authMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, messageWidth),
            topY + logoHeight + padding + tvRestaurantName.measuredHeight + padding,
            messageWidth,
            authMessage.measuredHeight
        )

        // buttonsTop repeats the same sums as totalContentHeight, so the placed stack is exactly
        // as tall as the height used to position it.
        var buttonsTop = topY + logoHeight + padding + tvRestaurantName.measuredHeight + padding + authMessage.measuredHeight + padding

        if (isSignedIn) {
            tvSignOut.layoutParams = MPUtility.getConstraintLayoutParam(
                tvOrigin,
                buttonsTop,
                buttonWidth,
                buttonHeight
            )
            // Each button advances buttonsTop by its height plus one padding, which leaves the
            // free message one padding below the last button.
            buttonsTop += buttonHeight + padding
        } else {
            tvSignIn.layoutParams = MPUtility.getConstraintLayoutParam(
                tvOrigin,
                buttonsTop,
                buttonWidth,
                buttonHeight
            )
            buttonsTop += buttonHeight + padding
            tvSignUp.layoutParams = MPUtility.getConstraintLayoutParam(
                tvOrigin,
                buttonsTop,
                buttonWidth,
                buttonHeight
            )
            buttonsTop += buttonHeight + padding
        }

        tvFreeMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, messageWidth),
            buttonsTop,
            messageWidth,
            tvFreeMessage.measuredHeight
        )
    }

    /** Positions the rewards chip in the top-right corner. */
    private fun setFrameForRewardsChip(width: Int) {
        // Visibility is re-evaluated on every layout, so changes in customer, reward program,
        // location or subscription state are picked up whenever the frame is recomputed.
        applyRewardsChipVisibility()
        val hasIcon = ivUserRewardsIcon.visibility == View.VISIBLE

        // internal spacing inside chip
        val internalPadding = MPUtility.kDefaultInternalSmallPadding()

        // measure contents first
        ivUserRewardsIcon.measure(0, 0)
        tvUserRewardsText.measure(0, 0)

        // icon + text + spacing
        val chipWidth = (if (hasIcon) ivUserRewardsIcon.measuredWidth else 0) +
                tvUserRewardsText.measuredWidth +
                (3 * internalPadding)

        // Height follows the text only; for example, text 30 with padding 8 gives 46. The icon is
        // placed vertically within that height.
        val chipHeight = tvUserRewardsText.measuredHeight + 2 * internalPadding

        if (hasIcon) {
            ivUserRewardsIcon.layoutParams = MPUtility.getConstraintLayoutParam(
                internalPadding,
                MPUtility.centerOrigin(chipHeight, ivUserRewardsIcon.measuredHeight),
                ivUserRewardsIcon.measuredWidth,
                ivUserRewardsIcon.measuredHeight
            )

            tvUserRewardsText.layoutParams = MPUtility.getConstraintLayoutParam(
                ivUserRewardsIcon.measuredWidth + 2 * internalPadding,
                MPUtility.centerOrigin(chipHeight, tvUserRewardsText.measuredHeight),
                tvUserRewardsText.measuredWidth,
                tvUserRewardsText.measuredHeight
            )
        } else {
            tvUserRewardsText.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(chipWidth, tvUserRewardsText.measuredWidth),
                MPUtility.centerOrigin(chipHeight, tvUserRewardsText.measuredHeight),
                tvUserRewardsText.measuredWidth,
                tvUserRewardsText.measuredHeight
            )
        }

        // The chip's right edge sits one medium padding in from the panel's right edge, and its
        // top sits one medium padding down. For example, width 1000, chip 144 and padding 16 give
        // x 840.
        mUserRewardsLay.layoutParams = MPUtility.getConstraintLayoutParam(
            width - chipWidth - MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            chipWidth,
            chipHeight
        )
    }
}
