/*
 * Builds a "start tab" dialog as a CardView. It holds a top bar, a credit-card button with an icon
 * over it, a divider crossed by a round "or" badge, and a tab-name field, all inside one
 * MPBaseView container. Views are created and styled once at construction, but they are only
 * positioned when setFrameOfActivityView runs, and that method reads this card's own layoutParams.
 * The card button goes straight to the ShipListener. clickTopApply sends the typed name only when
 * it is non-empty. startTabFromTable hides the name, badge and divider, then lays out again.
 */
package com.torsabex.quanticpos.dialogs.bartab

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPBarTabDialogView(
    private val ctx: Context,
    private val listener: ShipListener,
    private val listenerTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
) : CardView(ctx) {

    /**
     * Only this container is added to the card; every other child is added to it, and it is laid
     * out over the card's full size.
     */
    private val contentViewMain = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var btnCreditCard: MaterialButton
    private lateinit var ivCardLogo: MaterialTextView
    private lateinit var separator: MPBaseView
    private lateinit var tvOR: MaterialTextView
    lateinit var txtTabName:  MPIconTextField

    var currentStartedOrder: CBOrder? = null
    val currentObject = MPServiceAreaSelectedModel()
    private var isFromTable = false

    init {
        initializeAllView()
    }

    private fun initializeAllView() {

        // The order of addView sets the drawing order. The card logo is added last so it can sit
        // on top of the button it overlaps.
        vwTopBar = MPCommonDialogTopBar(ctx, listenerTopBar)
        contentViewMain.addView(vwTopBar)

        btnCreditCard = MaterialButton(ctx)
        contentViewMain.addView(btnCreditCard)

        separator = MPBaseView(ctx)
        contentViewMain.addView(separator)

        tvOR = MaterialTextView(ctx)
        contentViewMain.addView(tvOR)

        txtTabName = MPIconTextField(ctx)
        contentViewMain.addView(txtTabName)

        ivCardLogo = MaterialTextView(ctx)
        contentViewMain.addView(ivCardLogo)

        addView(contentViewMain)

        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {

        vwTopBar.setTitleForHeader(
            ctx.getString(R.string.start_tab),
            localizedString(R.string.done)
        )

        separator.setBackgroundColor(MPTheme.borderGrayColor2)

        //tvOR
        tvOR.text = ctx.getString(R.string.or)
        tvOR.typeface = MPTheme.regularFont
        tvOR.setTextColor(MPTheme.whiteColor)
        tvOR.gravity = Gravity.CENTER
        tvOR.setCustomTextSize(R.dimen._8ssp)

        tvOR.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )

        // The badge is measured here, before layout, so the corner radius can be half its larger
        // side. Layout later gives it a square frame of that same side, so the badge comes out as
        // a circle: a 30x20 measurement gives radius 15 on a 30x30 frame.
        tvOR.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvOR.addCornerRadius(
            MPTheme.borderGrayColor2,
            tvOR.measuredWidth.coerceAtLeast(tvOR.measuredHeight) / 2
        )

        btnCreditCard.setCustomTextSize(R.dimen._8ssp)
        // With zero insets the button's measured height is its visible height, and
        // setFrameOfActivityView uses that height for its frame and for the next y offset.
        btnCreditCard.insetBottom = 0
        btnCreditCard.insetTop = 0
        btnCreditCard.setTextColor(MPTheme.primaryColor)
        btnCreditCard.typeface = MPTheme.regularFont
        btnCreditCard.text = resources.getString(R.string.credit_card)
        btnCreditCard.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnCreditCard.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnCreditCard.isAllCaps = false
        btnCreditCard.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnCreditCard.setBackgroundColor(MPTheme.whiteColor)
        btnCreditCard.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        //ivCardLogo
        ivCardLogo.text = ctx.getString(R.string.icon_credit_card)
        ivCardLogo.setCustomTextSize(R.dimen._10ssp)
        ivCardLogo.typeface = MPTheme.fontIcon
        ivCardLogo.setTextColor(MPTheme.primaryColor)
        // The button has its own Material elevation, so the icon needs a higher elevation to draw
        // above it.
        ivCardLogo.elevation = 20f

        //txtTabName

        txtTabName.textInputLayout.isErrorEnabled = true
        // Input is capped at 50 characters; typing past the limit is dropped, not flagged as an
        // error.
        txtTabName.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtTabName.textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val hint = ctx.getString(R.string.enter_tab_name)
        txtTabName.placeholderText = hint

        // The card path does not look at or require the tab name.
        btnCreditCard.setOnClickListener { listener.onStartBarTabOrderWithCard() }

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        preventCornerOverlap = false
        useCompatPadding = true
    }

    fun setFrameOfActivityView() {

        // These values are used directly as pixel sizes, so layoutParams must already hold
        // concrete sizes. A negative value such as MATCH_PARENT would give negative widths below.
        val width = layoutParams.width
        val height = layoutParams.height

        contentViewMain.layoutParams =
            MPUtility.getFrameLayoutParam(
                0,
                0,
                width,
                height
            )

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                width,
                vwTopBar.requiredHeight
            )

        vwTopBar.setFrameOfView()

        // y is the running top offset; each laid-out row moves it down.
        var y = vwTopBar.requiredHeight + MPUtility.kDefaultMediumPadding()

        btnCreditCard.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // The button takes half the dialog width, so a 600px dialog gives a 300px button centered
        // horizontally.
        val btnW = width / 2
        val cardX = MPUtility.centerOrigin(width, btnW)
        btnCreditCard.layoutParams =
            MPUtility.getConstraintLayoutParam(
                cardX,
                y,
                btnW,
                btnCreditCard.measuredHeight
            )

        ivCardLogo.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // The icon is inset from the button's left edge and centered vertically on the button,
        // using the button measurement just taken.
        ivCardLogo.layoutParams =
            MPUtility.getConstraintLayoutParam(
                cardX + MPUtility.kDefaultMediumPadding(),
                MPUtility.centerOriginByViewV(btnCreditCard, ivCardLogo),
                ivCardLogo.measuredWidth,
                ivCardLogo.measuredHeight
            )

        // y moves past the button plus two internal paddings. The divider is drawn at this y, and
        // the badge is centered on it.
        y += (btnCreditCard.measuredHeight +
                (2 * MPUtility.kDefaultInternalMediumPadding()))

        // The divider does not move y itself. Its frame must be set before the badge block,
        // because the badge is centered vertically against it.
        if (separator.isVisible) {
            separator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            separator.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    0,
                    y,
                    width,
                    MPUtility.kDefaultBorderWidth()
                )
        }

        if (tvOR.isVisible) {
            tvOR.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // The larger measured side is used for both width and height to keep the badge square.
            val or = tvOR.measuredWidth
                .coerceAtLeast(tvOR.measuredHeight)
            val orX = MPUtility.centerOrigin(
                width, or
            )
            tvOR.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    orX,
                    MPUtility.centerOriginByViewV(
                        separator,
                        tvOR
                    ),
                    or,
                    or
                )

            // This uses the badge's measured height, not the square side, so the field starts just
            // under the badge plus a medium padding. When the badge is hidden, y is not advanced
            // here.
            y += tvOR.measuredHeight + MPUtility.kDefaultMediumPadding()

        }

        // The field spans the full width minus one internal medium padding on each side, then lays
        // out its own children.
        if (txtTabName.isVisible) {
            txtTabName.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            txtTabName.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalMediumPadding(),
                    y,
                    width - (2 * MPUtility.kDefaultInternalMediumPadding()),
                    txtTabName.measuredHeight
                )
            txtTabName.setFrameOfView()
        }


    }

     fun clickTopApply() {
        // An empty name shows an inline error and moves focus to the field; the listener is not
        // called.
        if (txtTabName.text.isEmpty()) {
            txtTabName.textInputLayout.error = localizedString(R.string.enter_tab_name)
            txtTabName.textInputLayout.requestFocus()
        } else {
            // Clearing the error first means a stale message does not stay visible once a valid
            // name is sent.
            txtTabName.textInputLayout.error = null
            listener.onStartBarTabOrder(txtTabName.text)
        }
    }

    /**
     * Hidden views fail the isVisible checks in setFrameOfActivityView, so this re-layout frames
     * only the top bar, button and icon. The card's layoutParams must already be set before this
     * is called.
     */
    fun startTabFromTable() {
        this.isFromTable = true
        txtTabName.hide()
        tvOR.hide()
        separator.hide()
        setFrameOfActivityView()
    }
}
