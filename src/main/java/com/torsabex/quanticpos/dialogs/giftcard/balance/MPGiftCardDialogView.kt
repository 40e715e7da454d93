/*
 * Builds a gift card balance dialog entirely in code as an elevated, rounded card. The card holds
 * a top bar, a shaded panel with a message, the balance and the card number, a printer icon and a
 * resend button. The constructor creates and styles every child. The owner must then set this
 * view's layoutParams to concrete pixel sizes and call setFrameOfActivityView, which places each
 * child at absolute coordinates from those sizes. The printer icon reports to listener.onPrint.
 * The resend button, shown only for digital cards, asks MPGiftCardManager to resend and then
 * closes the dialog through the listener.
 */
package com.torsabex.quanticpos.dialogs.giftcard.balance

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.changePartialColor
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The view is built only through this custom constructor, so it has no (Context, AttributeSet)
 * constructor for XML inflation, and the lint check for that is silenced.
 */
@SuppressLint("ViewConstructor")
class MPGiftCardDialogView(
    private val mpGiftCardPrintObject: MPGiftCardPrintObject,
    private val topBarListner: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val ctx: Context,
    private val listener: GiftCardListener
) : CardView(ctx) {

    //<editor-fold desc="Properties">

    /*******************************************************
     * Properties
     ******************************************************/

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvBalanceValue: AppCompatTextView
    private lateinit var tvMessage: AppCompatTextView
    private lateinit var tvCardNumber: AppCompatTextView
    /**
     * A text view, not an image: it draws the printer glyph from the icon font set in
     * designActivityView.
     */
    private lateinit var ivPrintLogo: AppCompatTextView
    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    private val vwPriceBG: MPBaseView = MPBaseView(ctx)
    /**
     * Created here but only added to contentViewMain in designActivityView, after the other
     * children.
     */
    private val btnResent = MaterialButton(ctx)
    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    /*******************************************************
     * Lifecycle
     ******************************************************/

    init {
        // Property initializers above run before this block, so contentViewMain, vwPriceBG and
        // btnResent already exist when the children are attached.
        initializeAllView()
    }

    //</editor-fold>

    //<editor-fold desc="Functions">

    /*******************************************************
     * Functions
     ******************************************************/

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListner)
        contentViewMain.addView(vwTopBar)

        // The three text views go inside vwPriceBG, so the coordinates computed for them later are
        // relative to that panel, not to the card.
        tvBalanceValue = AppCompatTextView(ctx)
        vwPriceBG.addView(tvBalanceValue)

        tvMessage = AppCompatTextView(ctx)
        vwPriceBG.addView(tvMessage)

        tvCardNumber = AppCompatTextView(ctx)
        vwPriceBG.addView(tvCardNumber)

        ivPrintLogo = AppCompatTextView(ctx)
        contentViewMain.addView(ivPrintLogo)

        contentViewMain.addView(vwPriceBG)

        // Must follow the addView calls: it styles the children created above and appends
        // btnResent after them.
        designActivityView()
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        useCompatPadding = true
        cardElevation = 3f


        addView(contentViewMain)

    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.gift_card))
        vwPriceBG.setBackgroundColor(MPTheme.offWhiteColor)
        tvCardNumber.setCustomTextSize(R.dimen._8ssp)
        // With no last digits the label is left empty instead of showing the prefix and a trailing
        // colon.
        if (mpGiftCardPrintObject.cardLastDigit.isNotEmpty())
            tvCardNumber.text = localizedString(R.string.on_card_number) + ": " + mpGiftCardPrintObject.cardLastDigit
        else
            tvCardNumber.text = ""
        // Colours only the digit substring, e.g. the digits in "<label>: 1234" are drawn in
        // primaryColor.
        tvCardNumber.changePartialColor(mpGiftCardPrintObject.cardLastDigit,
            MPTheme.primaryColor)
        tvCardNumber.typeface = MPTheme.regularFont
        tvCardNumber.setTextColor(MPTheme.darkColor)
        tvBalanceValue.setCustomTextSize(R.dimen._24ssp)
        tvBalanceValue.text = mpGiftCardPrintObject.balanceValue.getAmountWithCurrency()
        tvBalanceValue.typeface = MPTheme.semiBoldFont
        tvBalanceValue.setTextColor(MPTheme.darkColor)
        tvBalanceValue.gravity = Gravity.CENTER
        tvMessage.setCustomTextSize(R.dimen._8ssp)
        tvMessage.text = resources.getString(R.string.your_current_balance_is)
        tvMessage.typeface = MPTheme.regularFont
        tvMessage.gravity = Gravity.CENTER
        tvMessage.setTextColor(MPTheme.darkColor)
        ivPrintLogo.setCustomTextSize(R.dimen._12ssp)
        ivPrintLogo.text = resources.getString(R.string.icon_printer)
        ivPrintLogo.typeface = MPTheme.fontIcon
        ivPrintLogo.setTextColor(MPTheme.whiteColor)
        ivPrintLogo.elevation = 3f
        ivPrintLogo.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // An unspecified measure after the padding is set gives the icon its natural size, padding
        // included, before the circle background is applied.
        ivPrintLogo.measure(0, 0)

        ivPrintLogo.setCircleView(MPTheme.highlightColor, MPTheme.highlightColor)

        //resend button
        with(btnResent) {
            this.text = localizedString(R.string.resend_gift_card)
            this.setTextColor(MPTheme.whiteColor)
            this.typeface = MPTheme.mediumFont
            this.isAllCaps = true
            this.gravity = Gravity.CENTER
            // Removes MaterialButton's default vertical insets, so the tinted background fills the
            // measured height used for placement.
            this.insetTop = 0
            this.insetBottom = 0
            this.setCustomTextSize(R.dimen._7ssp)
            this.setPadding(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding()
            )
            this.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)

            // Any mode other than DIGITAL hides the button. setFrameOfActivityView then skips
            // laying it out.
            if (mpGiftCardPrintObject.giftMode != MPGiftCardActionMode.DIGITAL)
                this.hide()

            // Radius in pixels.
            this.setCornerRadius(3)

            setOnClickListener { clickToSendBalance() }
        }
        contentViewMain.addView(btnResent)

        // The icon is hidden on that device check but is still measured and given layout params in
        // setFrameOfActivityView.
        if (MPUtility.isRunningOnA60()) {
            ivPrintLogo.hide()
        } else {
            ivPrintLogo.show()
        }

        ivPrintLogo.setOnClickListener {
            listener.onPrint()
        }
    }

    /**
     * Precondition: layoutParams must already be set with real pixel width and height. A null
     * layoutParams fails on the first read. MATCH_PARENT or WRAP_CONTENT values (negative) would
     * yield negative positions.
     */
    fun setFrameOfActivityView() {

        val selfWidth = this.layoutParams.width
        val selfHeight = this.layoutParams.height

        // The content layer covers the whole card, so child coordinates below are measured from
        // the card's top-left.
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, selfWidth, selfHeight)

        //<editor-fold desc="Pre-calculation measurements">
        vwTopBar.measure(0, 0)
        tvBalanceValue.measure(0, 0)
        tvMessage.measure(0, 0)
        tvCardNumber.measure(0, 0)
        ivPrintLogo.measure(0, 0)
        // </editor-fold>

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            selfWidth,
            vwTopBar.requiredHeight
        )
        // Called after the bar gets its params so it can lay out its own children within that
        // size.
        vwTopBar.setFrameOfView()

        // The panel starts right under the top bar, spans the full width and has a fixed height of
        // _90sdp.
        vwPriceBG.layoutParams = MPUtility.getConstraintLayoutParam(
            0, vwTopBar.requiredHeight, selfWidth, customSizeDimens(
                R.dimen._90sdp
            ).toInt()
        )


        ivPrintLogo.measure(0, 0)
        // Bottom-right corner of the card, inset by the medium padding, e.g. width 600, padding
        // 16, icon 48 wide gives x = 536.
        val logoX = selfWidth - MPUtility.kDefaultMediumPadding() - ivPrintLogo.measuredWidth
        val logoY =
            selfHeight - ivPrintLogo.measuredHeight - MPUtility.kDefaultMediumPadding()
        ivPrintLogo.layoutParams = MPUtility.getConstraintLayoutParam(
            logoX,
            logoY,
            ivPrintLogo.measuredWidth,
            ivPrintLogo.measuredHeight
        )

        tvMessage.measure(0, 0)
        val kDefaultInternalSmallPadding = MPUtility.kDefaultInternalSmallPadding()
        // Centered against selfWidth, which equals the panel width, so centering within the card
        // and within the panel match.
        val x = MPUtility.centerOrigin(selfWidth, tvMessage.measuredWidth)
        val y = kDefaultInternalSmallPadding
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(
            x,
            y,
            tvMessage.measuredWidth,
            tvMessage.measuredHeight
        )

        val kDefaultMediumPadding = MPUtility.kDefaultMediumPadding()
        // Stacks the balance under the message, e.g. y 8 + message height 30 + medium padding 16 =
        // 54.
        val y2 = kDefaultMediumPadding + tvMessage.measuredHeight + y
        tvBalanceValue.measure(0, 0)
        val x2 = MPUtility.centerOrigin(selfWidth, tvBalanceValue.measuredWidth)
        tvBalanceValue.layoutParams = MPUtility.getConstraintLayoutParam(
            x2,
            y2,
            tvBalanceValue.measuredWidth,
            tvBalanceValue.measuredHeight
        )

        val kDefaultInternalSmallPadding2 = MPUtility.kDefaultInternalSmallPadding()
        // The card number sits under the balance, e.g. 70 tall at 54 plus small padding 8 gives
        // 132. It reuses the measurement from the pre-calculation block and is not re-measured.
        val y3 = tvBalanceValue.measuredHeight + y2 + kDefaultInternalSmallPadding2
        val x3 = MPUtility.centerOrigin(selfWidth, tvCardNumber.measuredWidth)
        tvCardNumber.layoutParams = MPUtility.getConstraintLayoutParam(
            x3,
            y3,
            tvCardNumber.measuredWidth,
            tvCardNumber.measuredHeight
        )

        // A hidden button keeps whatever layout params it had and is never measured here.
        if (btnResent.visibility == View.VISIBLE) {

            btnResent.measure(0, 0)
            val buttonX = MPUtility.kDefaultMediumPadding()
            // Bottom-left corner, mirroring the printer icon's bottom-right inset.
            val buttonY = selfHeight - MPUtility.kDefaultMediumPadding() - btnResent.measuredHeight
            btnResent.layoutParams = MPUtility.getConstraintLayoutParam(buttonX, buttonY, btnResent.measuredWidth, btnResent.measuredHeight)
        }
    }

    private fun clickToSendBalance() {
        // With neither a phone number nor an email, the tap does nothing and the dialog stays
        // open.
        if (mpGiftCardPrintObject.phoneNumber.isNotEmpty() || mpGiftCardPrintObject.email.isNotEmpty()) {

            //resend digital gift card
            MPGiftCardManager.resendDigitalGiftCardSMS(mpGiftCardPrintObject.phoneNumber,
                mpGiftCardPrintObject.email)
            // The dialog closes as soon as the resend call returns. No result of that call is
            // checked here.
            listener.onCloseDialog()
        }
    }

    //</editor-fold>
}
