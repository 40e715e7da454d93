/*
 * Builds the gift card entry dialog as a card whose children are placed by hand with absolute
 * frames, not by a normal layout pass. Construction creates and styles every child, but nothing is
 * positioned until setFrameOfActivityView runs. That method walks a vertical cursor, currentY,
 * down through the amount, the input fields and a row of entry-mode buttons. Tapping a mode button
 * restyles the selection, tells the GiftCardListener, switches which fields are visible and then
 * reruns the whole layout, which rebuilds the mode buttons. The selected index in currentPos is
 * what carries the highlight across those rebuilds.
 */
package com.torsabex.quanticpos.dialogs.giftcard.giftcardreader

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A card that hosts the top bar and a scrolling form. The optional model supplies the amount shown
 * at the top and the gift action type, which decides whether the DIGITAL mode shows contact fields
 * or OTP entry.
 */
class MPGiftCardReaderDialogView(
    private val ctx: Context,
    private val listeners: GiftCardListener,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val model: MPAddItemModel?) : CardView(ctx) {

    /**
     * Root container inside the card. It holds the top bar and the scroll view, and init adds to
     * it, so it must be initialized before the init block.
     */
    private val contentViewMain                 = MPBaseView(ctx)
    private lateinit var contentView            : MPBaseView
    /**
     * The public input fields are all assigned in initializeAllView during construction, so
     * callers can read them as soon as the view exists.
     */
    lateinit var txtGiftCardNumber              : MPIconTextField
    private lateinit var ivCameraLogo           : MaterialTextView
    lateinit var txtPin                         : MPIconTextField
    lateinit var txtPhoneNo: MPIconTextField
    lateinit var txtEmail: MPIconTextField
    lateinit var txtMessage: MPIconTextField
    private lateinit var tvAmount: MaterialTextView
    lateinit var btnOtp: MaterialTextView
    private lateinit var vwTopBar               : MPCommonDialogTopBar
    private lateinit var scrollView             : ScrollView
    /**
     * Updated only when a mode is chosen by a tap or by setEntryTypeSwipeForMSR; until then it
     * stays MANUAL, whatever button currentPos highlights.
     */
    private var currentEntryType                = MPGiftCardActionMode.MANUAL
    /**
     * A config value of 1 hides both the OTP button and the OTP field in redeem-digital mode; any
     * other value, including the default 0, shows them.
     */
    private val disableOTP                      = MPConfigurationManager.getConfigurationIntValueForKey("disableOTPOnGCRedemption", 0)
    /**
     * When enabled, the MANUAL button is labelled "Manual/MSR" (except on Dynaflex), and the
     * Pax/Dejavoo rule below keeps index 0 selected.
     */
    private val enableMSRSwipeGiftCard          = MPConfigurationManager.getEnableMSRSwipeGiftCard()
    /**
     * Running vertical cursor in pixels. setFrameOfActivityView resets it, and each placed row
     * pushes it down.
     */
    private var currentY                        = 0

    /**
     * These two lists run in parallel: index i in the button list is the button for mode i in the
     * mode list. Both are rebuilt on every layout pass.
     */
    private var arryGiftModeBtns: ArrayList<MaterialTextView> = ArrayList()
    private var arryGiftModeList = ArrayList<MPGiftCardActionMode>()

    // On Pax / Dejavoo devices without MSR swipe the second mode starts selected
    private var currentPos = if ((!enableMSRSwipeGiftCard) && (MPUtility.isRunningOnPax() || MPUtility.isRunningOnDejavoo()))
        1 else 0

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the properties
     * above are already set when initializeAllView reads contentViewMain and the config flags.
     */
    init {
        initializeAllView()
    }

    /**
     * Creates the children and nests them as card > contentViewMain > (top bar, scrollView >
     * contentView). It wires the camera and OTP taps, then applies styling; sizes and positions
     * come later.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)

        tvAmount = MaterialTextView(ctx)
        contentView.addView(tvAmount)
        txtGiftCardNumber = MPIconTextField(ctx)
        contentView.addView(txtGiftCardNumber)
        ivCameraLogo = MaterialTextView(ctx)
        contentView.addView(ivCameraLogo)
        txtPin = MPIconTextField(ctx)
        contentView.addView(txtPin)
        txtPhoneNo = MPIconTextField(ctx)
        contentView.addView(txtPhoneNo)
        txtEmail = MPIconTextField(ctx)
        contentView.addView(txtEmail)
        txtMessage = MPIconTextField(ctx)
        contentView.addView(txtMessage)
        btnOtp = MaterialTextView(ctx)
        contentView.addView(btnOtp)

        scrollView.addView(contentView)
        // Stretches contentView to at least the scroll viewport's height when the form is shorter
        // than the space available.
        scrollView.isFillViewport = true
        contentViewMain.addView(scrollView)


        addView(contentViewMain)

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.getDialogCornerRadius()
        // Compat padding adds inner padding to the card so the 3f elevation shadow has room on all
        // platform versions.
        useCompatPadding = true
        cardElevation = 3f

        ivCameraLogo.setClickWithDebounce { listeners.onScanFromCamera() }

        // Passes whatever is typed in the gift card number field straight to the listener; this
        // view does no validation first.
        btnOtp.setClickWithDebounce {
            listeners.sendOTP(txtGiftCardNumber.getText())
        }

        designActivityView()
    }

    /**
     * Sets titles, placeholders, input types, length limits and fonts. It also sets the starting
     * visibility: number, PIN and camera icon are shown, while the contact fields and the OTP
     * button are hidden.
     */
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.gift_card), localizedString(R.string.done))

        txtPhoneNo.setTextInputType(InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_PHONETIC)
        txtPhoneNo.setPlaceholderText(ctx.getString(R.string.phone_number))
        // Caps phone input at Constants.mobileNumberValidCount characters. The limits set below
        // are 200 for the message, 30 for the card number and 20 for the PIN.
        txtPhoneNo.getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        txtEmail.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        txtEmail.setPlaceholderText(localizedString(R.string.email_address))
        txtMessage.setPlaceholderText(ctx.getString(R.string.message))
        txtMessage.getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))

        // The contact fields appear only after a tap on DIGITAL when the action is not REDEEM.
        hide(txtPhoneNo)
        hide(txtEmail)
        hide(txtMessage)

        tvAmount.typeface = MPTheme.mediumFont
        tvAmount.setTextColor(MPTheme.darkColor)
        // A null model shows the amount as zero in the currency format.
        tvAmount.text = getAmountWithCurrency(model?.amount ?: 0.0)
        tvAmount.setCustomTextSize(R.dimen._10ssp)

        btnOtp.setTextColor(MPTheme.primaryColor)
        btnOtp.setCustomTextSize(R.dimen._7ssp)
        btnOtp.isAllCaps = false
        btnOtp.typeface = MPTheme.regularFont
        btnOtp.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        btnOtp.text = localizedString(R.string.send_otp)
        btnOtp.addBorderWithBg(
            MPTheme.primaryColor,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth()
        )

        // The OTP button stays hidden until DIGITAL is chosen for a REDEEM action, and then only
        // if disableOTP is not 1.
        hide(btnOtp)

        ivCameraLogo.text = ctx.getString(R.string.icon_camera)
        ivCameraLogo.setTextColor(MPTheme.darkColor)
        ivCameraLogo.setCustomTextSize(R.dimen._14ssp)
        ivCameraLogo.typeface = MPTheme.fontIcon

        txtGiftCardNumber.setPlaceholderText(ctx.getString(R.string.enter_gift_card_number))
        // The trailing "*" marks the PIN as required. Mode changes later swap this text between
        // "Enter PIN*" and "Enter OTP*".
        txtPin.setPlaceholderText(ctx.getString(R.string.enter_pin) + "*")
        txtGiftCardNumber.getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        txtPin.getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))

        txtGiftCardNumber.setTextInputType(InputType.TYPE_CLASS_TEXT)
        // The numeric password variation gives a digit keypad and masks the entered PIN.
        txtPin.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        txtGiftCardNumber.setTextSize(R.dimen._7ssp)
        txtPhoneNo.setTextSize(R.dimen._7ssp)
        txtEmail.setTextSize(R.dimen._7ssp)
        txtMessage.setTextSize(R.dimen._7ssp)
        txtPin.setTextSize(R.dimen._7ssp)
        // Error display is enabled on the number, PIN, phone and email fields; the message field
        // is not given one.
        txtGiftCardNumber.getTextInputLayout().isErrorEnabled = true
        txtPin.getTextInputLayout().isErrorEnabled = true

        txtPhoneNo.getTextInputLayout().isErrorEnabled = true
        txtEmail.getTextInputLayout().isErrorEnabled = true

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
    }

    /**
     * Lays out every visible child from this view's own layoutParams width and height, so the
     * caller must assign pixel-sized layoutParams before calling. Mode changes call it again
     * because changes in visibility move the rows below.
     */
    fun setFrameOfActivityView() {
        val currentWidth = this.layoutParams.width
        val currentHeight = this.layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, currentWidth, currentHeight)
        // The top bar takes its requiredHeight at the top, and the scroll view gets the rest of
        // the height below it.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, currentWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.requiredHeight,
            currentWidth,
            currentHeight - vwTopBar.requiredHeight
        )

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            currentWidth,
            currentHeight - vwTopBar.requiredHeight
        )
        currentY = MPUtility.kDefaultMediumPadding()

        // measure(0, 0) is an UNSPECIFIED measure, so the amount gets its natural size and is then
        // centred across the full width.
        tvAmount.measure(0, 0)
        tvAmount.invalidate()
        val xTvAmount = MPUtility.centerOrigin(currentWidth, tvAmount.measuredWidth)
        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            xTvAmount,
            currentY,
            tvAmount.measuredWidth,
            tvAmount.measuredHeight
        )
        // For example, with a padding of 16 and an amount 40 high, the next row starts at y = 16 +
        // 40 + 16 = 72.
        currentY += tvAmount.measuredHeight + MPUtility.kDefaultMediumPadding()

        var widthToParam = currentWidth
        // The OTP button sits at the right of the row that holds the card number field. Its left
        // edge is used to shorten the fields so the number field ends near the button.
        if (btnOtp.visibility == View.VISIBLE) {
            btnOtp.measure(0, 0)
            val xBtnOtp = widthToParam - btnOtp.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
            btnOtp.layoutParams = MPUtility.getConstraintLayoutParam(
                xBtnOtp,
                currentY + MPUtility.kDefaultExtraSmallPadding(),
                btnOtp.measuredWidth,
                btnOtp.measuredHeight
            )
            widthToParam = xBtnOtp + R.dimen._12sdp.customSizeDimens().toInt()
        }

        // This reduces to widthToParam minus both side paddings. With OTP hidden, width 600 and
        // padding 16, the fields are 600 − 32 = 568 wide. With OTP shown, the width is xBtnOtp +
        // 12sdp − 32.
        widthToParam = currentWidth - (currentWidth - widthToParam) - MPUtility.kDefaultInternalMediumPadding() * 2

        // The branch depends only on the phone field's visibility. Non-redeem DIGITAL mode shows
        // phone, email and message; every other mode shows card number and PIN, so the fields that
        // are not shown are not repositioned.
        if (txtPhoneNo.visibility == View.VISIBLE) {
            txtPhoneNo.measure(0, 0)
            txtPhoneNo.invalidate()
            txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                widthToParam,
                txtPhoneNo.getMeasuredHeight()
            )
            txtPhoneNo.setFrameOfView()
            currentY += txtPhoneNo.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

            txtEmail.measure(0, 0)
            txtEmail.invalidate()
            txtEmail.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                widthToParam,
                txtEmail.getMeasuredHeight()
            )
            txtEmail.setFrameOfView()
            currentY += txtEmail.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

            txtMessage.measure(0, 0)
            txtMessage.invalidate()
            txtMessage.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                widthToParam,
                txtMessage.getMeasuredHeight()
            )
            txtMessage.setFrameOfView()
            currentY += txtMessage.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        } else {
            txtGiftCardNumber.measure(0, 0)
            txtGiftCardNumber.invalidate()
            txtGiftCardNumber.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                widthToParam,
                txtGiftCardNumber.getMeasuredHeight()
            )
            txtGiftCardNumber.setFrameOfView()

            ivCameraLogo.measure(0, 0)
            ivCameraLogo.invalidate()
            // This is the right edge of the number field, so the camera icon is aligned flush
            // right inside it. For example, with padding 16, width 568 and an icon 40 wide, x =
            // 584 − 40 = 544.
            val leftX = MPUtility.kDefaultInternalMediumPadding() + widthToParam
            val xIvLogo = leftX - ivCameraLogo.measuredWidth
            // Centres the icon vertically on the number field, then lifts it by the extra-small
            // padding.
            val yIvLogo = MPUtility.centerOriginByViewV(
                txtGiftCardNumber,
                ivCameraLogo
            ) - MPUtility.kDefaultExtraSmallPadding()
            ivCameraLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                xIvLogo,
                yIvLogo,
                ivCameraLogo.measuredWidth,
                ivCameraLogo.measuredHeight
            )
            currentY += txtGiftCardNumber.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

            txtPin.measure(0, 0)
            txtPin.invalidate()
            txtPin.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                widthToParam,
                txtPin.getMeasuredHeight()
            )
            txtPin.setFrameOfView()
            // The mode button row starts below the PIN field after this medium gap.
            currentY += txtPin.measuredHeight + MPUtility.kDefaultMediumPadding()
        }

        // The mode buttons are rebuilt on every layout pass, so their positions track currentY and
        // their width tracks the current view width.
        createOptionsView()
    }

    /**
     * Recreates one button per mode returned by getGiftCardModeButtons, lays them out in a row at
     * currentY, and styles the button at currentPos as selected.
     */
    private fun createOptionsView() {
        val giftOptionsArr = MPCommonFunctions().getGiftCardModeButtons()
        // Removing the previous buttons keeps repeated layout passes from stacking duplicate
        // buttons in contentView.
        if (arryGiftModeBtns.isNotEmpty()) {
            for (modeBtn in arryGiftModeBtns) {
                contentView.removeView(modeBtn)
            }
        }
        arryGiftModeBtns.clear()

        val currentWidth = this.layoutParams.width
        // With three options, two gaps between buttons are subtracted; otherwise one gap is
        // subtracted, which fits exactly two buttons. For example, width 600, small padding 8 and
        // medium padding 16 give (600 − 16 − 32) / 3 = 184 for three buttons, or (600 − 8 − 32) /
        // 2 = 280 for two.
        val btnWidth = if (giftOptionsArr.size == 3) {
            ((currentWidth - (MPUtility.kDefaultInternalSmallPadding() * 2) - (MPUtility.kDefaultInternalMediumPadding() * 2)) / giftOptionsArr.size)
        } else {
            ((currentWidth - MPUtility.kDefaultInternalSmallPadding() - (MPUtility.kDefaultInternalMediumPadding() * 2)) / giftOptionsArr.size)
        }

        var currentHeight = currentY
        var xPos = MPUtility.kDefaultInternalMediumPadding()
        // Height taken by the last option row, added to currentY after the loop
        var optionsHeight = 0

        arryGiftModeList.clear()
        for ((index, item) in giftOptionsArr.withIndex()) {
            val btnOption = MaterialTextView(ctx)
            btnOption.typeface = MPTheme.mediumFont
            when (item) {
                MPGiftCardActionMode.DIGITAL -> {
                    btnOption.text = localizedString(R.string.digital_card)
                }
                MPGiftCardActionMode.MANUAL -> {
                    // The label depends on the device and MSR setting: "Manual" on Dynaflex,
                    // "Manual/MSR" when MSR swipe is enabled, and otherwise the localized
                    // manual-entry text.
                    btnOption.text =  if (MPUtility.isRunningOnDynaflex())
                            "Manual"
                        else if (enableMSRSwipeGiftCard)
                        "Manual/MSR"
                    else localizedString(R.string.manual_enter)
                }
                MPGiftCardActionMode.SWIPE -> {
                    btnOption.text = localizedString(R.string.swipe_card)
                }
                else -> btnOption.text = item.rawValue
            }
            btnOption.gravity = Gravity.CENTER
            btnOption.setPadding(
                0,
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                MPUtility.kDefaultInternalSmallPadding()
            )
            btnOption.setCustomTextSize(R.dimen._8ssp)
            // The index is stored in the tag and read back on tap to find which button to
            // highlight.
            btnOption.tag = index

            btnOption.measure(0, 0)
            // Because index is always below size, this holds only for the last button, so all
            // options share one row. Both branches set the same frame; the last one also advances
            // currentHeight and resets xPos.
            if ((index + 1) % giftOptionsArr.size == 0) {
                btnOption.layoutParams = MPUtility.getConstraintLayoutParam(
                    xPos,
                    currentHeight,
                    btnWidth,
                    btnOption.measuredHeight
                )
                currentHeight += btnOption.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
                xPos = 0
            } else {
                btnOption.layoutParams = MPUtility.getConstraintLayoutParam(
                    xPos,
                    currentHeight,
                    btnWidth,
                    btnOption.measuredHeight
                )
            }
            // This is overwritten on each pass, so the value kept is the last button's height plus
            // medium padding, which is added to currentY after the loop.
            optionsHeight = btnOption.measuredHeight + MPUtility.kDefaultMediumPadding()
            xPos += (MPUtility.kDefaultInternalSmallPadding() + btnWidth)
            btnOption.isAllCaps = false

            // Styling comes from currentPos, so the selection survives the rebuild that follows
            // each tap.
            if (currentPos == index) {
                btnOption.addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.primaryColor,
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth()
                )
                btnOption.setTextColor(MPTheme.whiteColor)
            } else {
                btnOption.addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.whiteColor,
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth()
                )
                btnOption.setTextColor(MPTheme.primaryColor)
            }
            // Tap flow: highlight the button, notify the listener, record the mode, toggle field
            // visibility, then relayout. The relayout replaces this button with a new one.
            btnOption.setOnClickListener {
                // The tag is always an Int here. A failed parse falls back to index 0.
                val pos = btnOption.tag.toString().toIntOrNull()
                selectMode(pos ?: 0)
                listeners.onEntryTypeChange(item)
                currentEntryType = item
                // There are three cases. DIGITAL when not redeeming shows contact fields for a new
                // digital card. DIGITAL when redeeming shows the number field plus OTP entry. Any
                // other mode shows number and PIN.
                if (model?.giftActionType != MPGiftCardOption.REDEEM && item == MPGiftCardActionMode.DIGITAL) {
                    show(txtPhoneNo)
                    show(txtEmail)
                    show(txtMessage)
                    hide(txtGiftCardNumber)
                    hide(ivCameraLogo)
                    txtPin.setPlaceholderText("Enter PIN*")
                    hide(txtPin)
                    hide(btnOtp)
                } else {
                    if (model?.giftActionType == MPGiftCardOption.REDEEM && item == MPGiftCardActionMode.DIGITAL) {
                        hide(txtPhoneNo)
                        hide(txtEmail)
                        hide(txtMessage)
                        show(txtGiftCardNumber)
                        show(ivCameraLogo)
                        txtPin.setPlaceholderText("Enter OTP*")
                        // A disableOTP value of 1 leaves only the card number field visible in
                        // redeem-digital mode.
                        if (disableOTP != 1) {
                            show(btnOtp)
                            show(txtPin)
                        } else {
                            hide(btnOtp)
                            hide(txtPin)
                        }
                    } else {
                        hide(txtPhoneNo)
                        hide(txtEmail)
                        hide(txtMessage)
                        show(txtGiftCardNumber)
                        show(ivCameraLogo)
                        txtPin.setPlaceholderText("Enter PIN*")
                        show(txtPin)
                        hide(btnOtp)
                    }

                }

                /* Swipe mode asks the listener to validate the fields again */
                if (item == MPGiftCardActionMode.SWIPE)
                    listeners.validateFields()
                setFrameOfActivityView()
            }
            // Added in the same order as the buttons, which keeps the two lists index-aligned.
            this.arryGiftModeList.add(item)
            arryGiftModeBtns.add(btnOption)
            contentView.addView(btnOption)
        }
        // Moves the cursor past the options row. Because setFrameOfActivityView resets currentY
        // first, this does not build up across passes.
        this.currentY += optionsHeight
    }


    /**
     * Switches to SWIPE mode when an MSR swipe arrives. It does nothing if the mode list has no
     * SWIPE entry, including before the first layout pass has filled the list.
     */
    fun setEntryTypeSwipeForMSR() {
        val btnToSelect = arryGiftModeList.firstOrNull { it.rawValue == MPGiftCardActionMode.SWIPE.rawValue }
        if (btnToSelect != null) {
            // Always highlights the button at index 1, wherever SWIPE sits in the list.
            selectMode(1)
            listeners.onEntryTypeChange(btnToSelect)
            currentEntryType = btnToSelect
            // btnToSelect is SWIPE here, so both DIGITAL tests fail and the last branch runs:
            // number and PIN are shown and OTP is hidden. Unlike the tap handler, this leaves the
            // camera icon's visibility unchanged.
            if (model?.giftActionType != MPGiftCardOption.REDEEM && btnToSelect == MPGiftCardActionMode.DIGITAL) {
                show(txtPhoneNo)
                show(txtEmail)
                show(txtMessage)
                hide(txtGiftCardNumber)
                txtPin.setPlaceholderText("Enter PIN*")
                hide(txtPin)
                hide(btnOtp)
            } else {
                if (model?.giftActionType == MPGiftCardOption.REDEEM && btnToSelect == MPGiftCardActionMode.DIGITAL) {
                    hide(txtPhoneNo)
                    hide(txtEmail)
                    hide(txtMessage)
                    show(txtGiftCardNumber)
                    txtPin.setPlaceholderText("Enter OTP*")
                    if (disableOTP != 1) {
                        show(btnOtp)
                        show(txtPin)
                    } else {
                        hide(btnOtp)
                        hide(txtPin)
                    }
                } else {
                    hide(txtPhoneNo)
                    hide(txtEmail)
                    hide(txtMessage)
                    show(txtGiftCardNumber)
                    txtPin.setPlaceholderText("Enter PIN*")
                    show(txtPin)
                    hide(btnOtp)
                }
            }
            setFrameOfActivityView()
        }
    }

    /**
     * Restyles every mode button: the one at pos gets a filled primary background with white text,
     * and the rest get an outline with primary text. currentPos changes only if pos matches a
     * button, so an out-of-range pos clears every highlight and keeps the old index.
     */
    private fun selectMode(pos: Int) {
        for ((index, item) in arryGiftModeBtns.withIndex()) {
            if (pos == index) {
                item.addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.primaryColor,
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth()
                )

                arryGiftModeBtns[index].setTextColor(MPTheme.whiteColor)
                currentPos = index
            } else {
                item.addBorderWithBg(
                    MPTheme.primaryColor,
                    MPTheme.whiteColor,
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth()
                )

                arryGiftModeBtns[index].setTextColor(MPTheme.primaryColor)
            }
        }
    }

}
