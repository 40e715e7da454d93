/*
 * Builds the header block of a printed receipt: an optional logo, then location name, address,
 * website, phone and license lines, and a separator at the bottom. At construction, configuration
 * values and the optional print object decide which lines may show and how large their text is.
 * designActivityView fills each line from the selected merchant when the location has multiMID set
 * to 1, and from the location itself otherwise, then applies the image object's hide flags.
 * setFrameOfActivityView stacks the visible children top to bottom once this view's layoutParams
 * carry a width, and getCalHeight reads the separator's layout params as margins, so it should be
 * called after framing.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.Gravity
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.AT_MOST
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPBaseFrameLayoutView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.formatPhoneNumber
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.setCustomTextSizeForReceipt
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.datamodels.MPPrintObjectOld
import com.torsabex.quanticpos.utils.MPTheme

/**
 * All views are created, styled and filled in the constructor, so configuration and manager state
 * are read once; changes made later are not picked up by an existing instance.
 */
class MPReceiptHeaderView(
    private val ctx: Context, private val printObj: MPPrintObjectOld? = null,
    private val printImageObj: MPImageObject
) : MPBaseView(ctx) {
    private lateinit var tvAddress: AppCompatTextView
    private lateinit var tvWebAddress: AppCompatTextView
    private lateinit var tvPhoneNumber: AppCompatTextView
    private lateinit var tvLicense: AppCompatTextView
    private lateinit var tvLocationName: AppCompatTextView
    private lateinit var viewSeparator: MPBaseFrameLayoutView
    private lateinit var ivLocationLogo: AppCompatImageView

    /**
     * Config default 1 means the phone shows unless configured off, and a print object can still
     * suppress it with hidePhone.
     */
    private val showLocationPhone =
        MPConfigurationManager.getConfigurationIntValueForKey("showLocationPhoneOnReceipt", 1) == 1
                && (printObj == null || !printObj.hidePhone)

    /**
     * Same rule as the phone: shown by default, off when configured to 0 or when the print object
     * sets hideWebsite.
     */
    private val showLocationWebsite =
        MPConfigurationManager.getConfigurationIntValueForKey("showLocationWebsiteOnReceipt", 1) == 1
                && (printObj == null || !printObj.hideWebsite)

    /**
     * Unlike phone and website, the logo defaults to 0, so it appears only when the configuration
     * enables it and the print object does not disable it.
     */
    private val showLocationLogoOnReceipt =
        MPConfigurationManager.getConfigurationIntValueForKey("showLocationLogoOnReceipt", 0) == 1
                && (printObj == null || !printObj.disableLogo)

    private val receiptFontSize =
        MPConfigurationManager.getConfigurationIntValueForKey("receiptFontHeight", 1)

    /**
     * Without a print object the header is treated as a customer receipt, not a kitchen one.
     */
    private val isKitchen = printObj?.isForKitchen ?: false

    private val keyHideAddressOnReceipt =
        MPConfigurationManager.getConfigurationIntValueForKey("hideAddressOnReceipt", 0) == 1
    /**
     * Kitchen headers always use factor 1; otherwise font height 2 or 3 maps to 2f or 3f, and any
     * other value, such as 0 or 4, falls back to 1f.
     */
    private val additionTextSize =
        if (isKitchen) 1f else when (receiptFontSize) {
            2 -> 2f
            3 -> 3f
            else -> 1f
        }

    init {
        initializeAllViews()
    }

    //initialize all views
    private fun initializeAllViews() {
        ivLocationLogo = AppCompatImageView(ctx)
        tvAddress = AppCompatTextView(ctx)
        tvLocationName = AppCompatTextView(ctx)
        tvWebAddress = AppCompatTextView(ctx)
        tvPhoneNumber = AppCompatTextView(ctx)
        tvLicense = AppCompatTextView(ctx)
        viewSeparator = MPBaseFrameLayoutView(ctx)

        // Adding order matches the top-to-bottom stacking in setFrameOfActivityView, with the
        // separator last.
        addView(ivLocationLogo)
        addView(tvLocationName)
        addView(tvAddress)
        addView(tvWebAddress)
        addView(tvPhoneNumber)
        addView(tvLicense)
        addView(viewSeparator)

        designActivityView()
    }

    /**
     * Styles every text line the same way except the bold, larger location name, then chooses the
     * text for each line or hides it; the later hide flags on printImageObj override whatever the
     * two branches decided.
     */
    private fun designActivityView() {
        tvLocationName.setCustomTextSizeForReceipt(MPUtility.receiptFontLarge, additionTextSize)
        tvAddress.setCustomTextSizeForReceipt(MPUtility.receiptFontSmall, additionTextSize)
        tvWebAddress.setCustomTextSizeForReceipt(MPUtility.receiptFontSmall, additionTextSize)
        tvPhoneNumber.setCustomTextSizeForReceipt(MPUtility.receiptFontSmall, additionTextSize)
        tvLicense.setCustomTextSizeForReceipt(MPUtility.receiptFontSmall, additionTextSize)

        tvAddress.setTextColor(MPTheme.darkColor)
        tvWebAddress.setTextColor(MPTheme.darkColor)
        tvPhoneNumber.setTextColor(MPTheme.darkColor)
        tvLocationName.setTextColor(MPTheme.darkColor)
        tvLicense.setTextColor(MPTheme.darkColor)

        tvAddress.gravity = Gravity.CENTER
        tvWebAddress.gravity = Gravity.CENTER
        tvPhoneNumber.gravity = Gravity.CENTER
        tvLicense.gravity = Gravity.CENTER
        tvLocationName.gravity = Gravity.CENTER

        tvLocationName.typeface = Typeface.DEFAULT_BOLD
        tvAddress.typeface = Typeface.DEFAULT
        tvWebAddress.typeface = Typeface.DEFAULT
        tvPhoneNumber.typeface = Typeface.DEFAULT
        tvLicense.typeface = Typeface.DEFAULT

        val locationObject = MPLocationManager.getLocationObject()
        // A null location object fails this check, so it takes the single-location branch below.
        if (locationObject?.multiMID == 1) {
            val selectedMerchantModel = MPMerchantManager.getSelectedMerchantModel()

            // The logo bitmap is fetched twice, once to test for null and once to display.
            if (isKitchen || !showLocationLogoOnReceipt || (MPMerchantManager.getMerchantLogoBitmap() == null)) {
                ivLocationLogo.hide()
            } else {
                ivLocationLogo.setImageBitmap(MPMerchantManager.getMerchantLogoBitmap())
            }
            if (!isKitchen) {
                val locationName = selectedMerchantModel?.merchantName
                // The logo's visibility has just been settled above, so a visible logo takes the
                // place of the name, and a missing or empty merchant name also hides the line.
                if (ivLocationLogo.isVisible || locationName.isNullOrEmpty())
                    tvLocationName.hide()
                else
                    tvLocationName.text = locationName.formatName()


                val addressID = (selectedMerchantModel?.addressID)
                // The addressID is only tested for presence; the printed text comes from
                // getLocationAddress. Either the print object's hideAddress or the
                // hideAddressOnReceipt setting hides it too.
                if (addressID.isNullOrEmpty() ||
                    (printObj != null && printObj.hideAddress) || keyHideAddressOnReceipt
                ) {
                    tvAddress.hide()
                } else
                    tvAddress.text = MPMerchantManager.getLocationAddress()

                val phone = selectedMerchantModel?.phone
                if (!phone.isNullOrEmpty() && showLocationPhone)
                    tvPhoneNumber.text = phone.formatPhoneNumber()
                else tvPhoneNumber.hide()

                // In this branch the license line depends only on the location having a license,
                // not on showLocationPhone.
                val license = MPLocationManager.getLocationObject()?.license
                if (!license.isNullOrEmpty())
                    tvLicense.text = MPLocationManager.getLocationObject()?.license
                else tvLicense.hide()

                val webAddress = (selectedMerchantModel?.webAddress)

                if (!webAddress.isNullOrEmpty() && showLocationWebsite)
                    tvWebAddress.text = selectedMerchantModel?.webAddress
                else tvWebAddress.hide()
            } else {
                tvWebAddress.hide()
                tvPhoneNumber.hide()
                tvLicense.hide()
                tvAddress.hide()
                tvLocationName.hide()
            }
        } else {
            val merchantLogoBitmap: Bitmap? = MPMerchantManager.getMerchantLogo("")
            if (isKitchen || !showLocationLogoOnReceipt || (merchantLogoBitmap == null)) {
                ivLocationLogo.hide()
            } else {
                ivLocationLogo.setImageBitmap(merchantLogoBitmap)
            }
            if (!isKitchen) {
                // An empty location name, length 0, hides the line just like a visible logo does.
                if (ivLocationLogo.isVisible ||
                    MPLocationManager.getLocationName().length <= 0
                )
                    tvLocationName.hide()
                else
                    tvLocationName.text = MPLocationManager.getLocationName().formatName()

                // Uses the location's second address getter; an empty result, the print object's
                // hideAddress or the setting hides the line.
                if (MPLocationManager.getLocationAddress_2().length <= 0 ||
                    (printObj != null && printObj.hideAddress) || keyHideAddressOnReceipt
                ) {
                    tvAddress.hide()
                } else
                    tvAddress.text = MPLocationManager.getLocationAddress_2()

                val phone = MPLocationManager.getLocationObject()?.phone
                if (!phone.isNullOrEmpty() && showLocationPhone)
                    tvPhoneNumber.text = phone.formatPhoneNumber()
                else tvPhoneNumber.hide()

                val license = MPLocationManager.getLocationObject()?.license
                // Here the license is printed only when phone display is enabled as well, so
                // turning off the phone also removes the license line.
                if (!license.isNullOrEmpty() && showLocationPhone)
                    tvLicense.text = MPLocationManager.getLocationObject()?.license
                else tvLicense.hide()

                val webAddress = (MPLocationManager.getLocationObject()?.webAddress)
                if (!webAddress.isNullOrEmpty() && showLocationWebsite)
                    tvWebAddress.text = MPLocationManager.getLocationObject()?.webAddress
                else tvWebAddress.hide()
            } else {
                tvWebAddress.hide()
                tvPhoneNumber.hide()
                tvLicense.hide()
                tvAddress.hide()
                tvLocationName.hide()
            }
        }

        // Hides the text lines but leaves the logo as it was decided above.
        if (printImageObj.hideLocationDetail) {
            tvWebAddress.hide()
            tvPhoneNumber.hide()
            tvLicense.hide()
            tvAddress.hide()
            tvLocationName.hide()
        }

        // Applied last, so it hides the logo and all text whatever the earlier branches chose;
        // getCalHeight also returns 0 in this case.
        if (printImageObj.hideHeader) {
            ivLocationLogo.hide()
            tvWebAddress.hide()
            tvPhoneNumber.hide()
            tvLicense.hide()
            tvAddress.hide()
            tvLocationName.hide()
        }

        // The separator is colored yet made invisible; it still gets a frame below and its
        // position and height set the header height in getCalHeight.
        viewSeparator.invisible()
        viewSeparator.setBackgroundColor(MPTheme.darkColor)
    }

    /**
     * Precondition: layoutParams must already be set with a concrete width, because children are
     * sized from layoutParams.width, not from a measured width. Each visible child is placed at
     * the running top and top advances by its height.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        // A80 devices start the header one small padding lower; others start at 0.
        var top = if (MPUtility.isRunningOnA80()) MPUtility.kDefaultInternalSmallPadding() else 0

        //FrameForLocationLogo
        if (ivLocationLogo.isVisible) {
            ivLocationLogo.measure(UNSPECIFIED, UNSPECIFIED)
            // The logo's height is capped at 400 while its box is always 400 wide, centered: a
            // measured height of 520 gives 400, one of 300 keeps 300.
            val height = if (ivLocationLogo.measuredHeight <= requiredLogoWidthNHeight) ivLocationLogo.measuredHeight else requiredLogoWidthNHeight
            ivLocationLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    width,
                    requiredLogoWidthNHeight
                ), top, requiredLogoWidthNHeight, height
            )
            // Only the logo gets padding below it; text lines follow each other with no gap.
            top += height + MPUtility.kDefaultInternalSmallPadding()
        }
        //FrameForLocationLogo

        //FrameForLocationName
        if (tvLocationName.isVisible) {
            tvLocationName.measure(UNSPECIFIED, UNSPECIFIED)
            tvLocationName.layoutParams = MPUtility.getConstraintLayoutParam(0, top, width)
            // Measuring again with the width as an AT_MOST limit lets long text wrap, so
            // measuredHeight covers every wrapped line; with a narrow width and a long name, two
            // lines of height advance top.
            tvLocationName.measure(
                MeasureSpec.makeMeasureSpec(width, AT_MOST),
                MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)
            )
            top += tvLocationName.measuredHeight
        }
        //FrameForLocationName

        //FrameForLocationAddress
        if (tvAddress.isVisible) {
            tvAddress.measure(UNSPECIFIED, UNSPECIFIED)
            tvAddress.layoutParams = MPUtility.getConstraintLayoutParam(0, top, width)
            tvAddress.measure(
                MeasureSpec.makeMeasureSpec(width, AT_MOST),
                MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)
            )
            top += tvAddress.measuredHeight
        }
        //FrameForLocationAddress

        //FrameForLocationWebsite
        if (tvWebAddress.isVisible) {
            tvWebAddress.measure(UNSPECIFIED, UNSPECIFIED)
            tvWebAddress.layoutParams = MPUtility.getConstraintLayoutParam(0, top, width)
            tvWebAddress.measure(
                MeasureSpec.makeMeasureSpec(width, AT_MOST),
                MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)
            )
            top += tvWebAddress.measuredHeight
        }
        //FrameForLocationWebsite

        //FrameForLocationPhone
        if (tvPhoneNumber.isVisible) {
            tvPhoneNumber.measure(UNSPECIFIED, UNSPECIFIED)
            tvPhoneNumber.layoutParams = MPUtility.getConstraintLayoutParam(0, top, width)
            tvPhoneNumber.measure(
                MeasureSpec.makeMeasureSpec(width, AT_MOST),
                MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)
            )
            top += tvPhoneNumber.measuredHeight
        }
        //FrameForLocationPhone

        //FrameForLabelLicense
        if (tvLicense.isVisible) {
            tvLicense.measure(UNSPECIFIED, UNSPECIFIED)
            tvLicense.layoutParams = MPUtility.getConstraintLayoutParam(0, top, width)
            tvLicense.measure(
                MeasureSpec.makeMeasureSpec(width, AT_MOST),
                MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)
            )
            top += tvLicense.measuredHeight
        }
        //FrameForLabelLicense

        //FrameForSeparator
        top += MPUtility.kDefaultExtraSmallPadding()
        viewSeparator.layoutParams =
            MPUtility.getConstraintLayoutParam(0, top, width, separatorHeight)
        //FrameForSeparator
    }

    /**
     * Returns the separator's top margin plus its height, which is the bottom edge of the header;
     * for example a top margin of 250 and a 1dp separator at density 2, giving 2 pixels, returns
     * 252. A non-margin layout param counts as margin 0.
     */
    fun getCalHeight(): Int {
        if (printImageObj.hideHeader) return 0
        val labelRadioPageLayoutParams =
            viewSeparator.layoutParams as? ViewGroup.MarginLayoutParams
        val separatorTopMargin = labelRadioPageLayoutParams?.topMargin ?: 0
        return separatorTopMargin + separatorHeight
    }

    /**
     * 1dp converted to pixels for the current display, so it is computed on each read.
     */
    private val separatorHeight: Int
        get() {
            return sizeInDP(ctx, 1f)
        }


    /**
     * A fixed logo box size in pixels; it sets the logo's width and caps its height in
     * setFrameOfActivityView.
     */
    private val requiredLogoWidthNHeight: Int
        get() = 400
}
