/*
 * Builds the batch operations screen: a top bar, a font icon, an optional batch total and up to
 * three action buttons whose labels and visibility depend on the configured credit payment
 * gateway. Construction creates and adds every child, then designActivityView styles them and
 * wires each tap to the batch listener. setFrameOfActivityView places the children by hand,
 * stacking them top to bottom with a running offset, so it needs this view to already have layout
 * params with a pixel width. updateBatchTotal stores a new total and reruns both styling and
 * layout.
 */
package com.torsabex.quanticpos.views.batch

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility.centerOrigin
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addRippleEffectWithRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleViewWithRipple
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The top bar listener is handed straight to the top bar; button taps are forwarded to
 * batchListener, so the view itself holds no batch logic.
 */
class MPBatchView(
    var ctx: Context,
    private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener,
    private val batchListener: MPBatchCloseManager.BatchCloseListener
) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var ivLogo: AppCompatTextView
    private lateinit var btnBatch: MaterialButton
    private lateinit var btnBatchEnquiry: MaterialButton
    private lateinit var btnBatchReport: MaterialButton
    private lateinit var tvTotalTxt: AppCompatTextView
    private lateinit var tvTotalAmount: AppCompatTextView
    /**
     * Starts at 0.0, so the total label shows a zero amount until updateBatchTotal supplies a
     * value.
     */
    private var batchTotal = 0.0

    init {
        initializeAllView()
    }

    /**
     * Children are created and added before any styling, because designActivityView and the layout
     * pass both dereference these lateinit fields.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        ivLogo = AppCompatTextView(ctx)
        addView(ivLogo)
        tvTotalTxt = AppCompatTextView(ctx)
        addView(tvTotalTxt)
        tvTotalAmount = AppCompatTextView(ctx)
        addView(tvTotalAmount)

        btnBatch = MaterialButton(ctx)
        addView(btnBatch)
        btnBatchReport = MaterialButton(ctx)
        addView(btnBatchReport)
        btnBatchEnquiry = MaterialButton(ctx)
        addView(btnBatchEnquiry)

        this.setBackgroundColor(MPTheme.colorLightBG)
        designActivityView()
    }

    @SuppressLint("SetTextI18n")
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(ctx.getString(R.string.batch_operations))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))

        // With no current employee the subtitle is simply left unset.
        MPEmployeeManager.getCurrentEmployee()?.let {
            vwTopBar.setSubtitleName(formatName("${it.firstName} ${it.lastName}".trim()))
        }

        ivLogo.typeface = MPTheme.getFontIcon()
        ivLogo.text = resources.getString(R.string.icon_batch)
        ivLogo.setTextColor(MPTheme.highlightColor)
        ivLogo.setCustomTextSize(R.dimen._40sdp)
        ivLogo.gravity = Gravity.CENTER
        ivLogo.setPadding(
            kDefaultMediumPadding(),
            kDefaultMediumPadding(),
            kDefaultMediumPadding(),
            kDefaultMediumPadding()
        )

        btnBatch.setCustomTextSize(R.dimen._9ssp)
        val creditGateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        // The gateway's name is compared with MAGENSA's raw value; a null gateway compares
        // unequal, so the label falls back to close_batch.
        if (creditGateway?.name == MPPaymentGateway.MAGENSA.rawValue)
            btnBatch.text = resources.getString(R.string.capture_all)
        else
            btnBatch.text = resources.getString(R.string.close_batch)
        btnBatch.gravity = Gravity.CENTER
        btnBatch.isAllCaps = false
        btnBatch.typeface = MPTheme.getRegularFont()
        btnBatch.setTextColor(MPTheme.whiteColor)
        btnBatch.setPadding(0, kDefaultMediumPadding(), 0, kDefaultMediumPadding())
        btnBatch.addBorderWithBg(
            MPTheme.whiteColor, MPTheme.highlightColor, 0, 0,
            0, 0, customSizeDimens(R.dimen._1sdp)
        )

        btnBatchReport.setCustomTextSize(R.dimen._9ssp)
        btnBatchReport.text = localizedString(R.string.batch_report)
        btnBatchReport.gravity = Gravity.CENTER
        btnBatchReport.isAllCaps = false
        btnBatchReport.typeface = MPTheme.getRegularFont()
        btnBatchReport.setTextColor(MPTheme.whiteColor)
        btnBatchReport.setPadding(0, kDefaultMediumPadding(), 0, kDefaultMediumPadding())
        btnBatchReport.addRippleEffectWithRadius(
            MPTheme.whiteColor,
            MPTheme.highlightColor,
            radius = customSizeDimens(R.dimen._1sdp)
        )

        btnBatchEnquiry.setCustomTextSize(R.dimen._9ssp)
        val creditGatewayType = MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)

        // Only AMP relabels the enquiry button; every other type, including null, gets
        // close_enquiry.
        if (creditGatewayType == MPPaymentGateway.AMP)
            btnBatchEnquiry.text = localizedString(R.string.last_closed_batch)
        else
            btnBatchEnquiry.text = resources.getString(R.string.close_enquiry)

        btnBatchEnquiry.gravity = Gravity.CENTER
        btnBatchEnquiry.isAllCaps = false
        btnBatchEnquiry.typeface = MPTheme.getRegularFont()
        btnBatchEnquiry.setTextColor(MPTheme.whiteColor)
        btnBatchEnquiry.setPadding(0, kDefaultMediumPadding(), 0, kDefaultMediumPadding())
        btnBatchEnquiry.addRippleEffectWithRadius(
            MPTheme.whiteColor,
            MPTheme.highlightColor,
            radius = customSizeDimens(R.dimen._1sdp)
        )

        // The enquiry button stays visible only for CARDCONNECT, AMP, VALOR, DEJAVOO and PAIDYET;
        // a null gateway type matches none of these and hides it.
        if (creditGatewayType != MPPaymentGateway.CARDCONNECT &&
            creditGatewayType != MPPaymentGateway.AMP &&
            creditGatewayType != MPPaymentGateway.VALOR &&
            creditGatewayType != MPPaymentGateway.DEJAVOO &&
            creditGatewayType !=MPPaymentGateway.PAIDYET
        ) {
            btnBatchEnquiry.hide()
        }

        // The report button stays visible only for AMP and QUEST, so with AMP all three buttons
        // appear.
        if (creditGatewayType != MPPaymentGateway.AMP &&
            creditGatewayType != MPPaymentGateway.QUEST
        ) {
            btnBatchReport.hide()
        }

        tvTotalTxt.setCustomTextSize(R.dimen._14ssp)
        tvTotalTxt.text = resources.getString(R.string.total)
        tvTotalTxt.gravity = Gravity.CENTER
        tvTotalTxt.typeface = MPTheme.getRegularFont()
        tvTotalTxt.setTextColor(MPTheme.grayColor)

        tvTotalAmount.setCustomTextSize(R.dimen._15ssp)
        // Formatted from the stored field, which is why updateBatchTotal must set the field before
        // refreshing.
        tvTotalAmount.text = getAmountWithCurrency(batchTotal)
        tvTotalAmount.gravity = Gravity.CENTER
        tvTotalAmount.typeface = MPTheme.getMediumFont()
        tvTotalAmount.setTextColor(MPTheme.darkColor)

        // This flag decides whether the total block appears; setFrameOfActivityView reads the
        // resulting visibility to decide whether to reserve space for it.
        if (MPCommonFunctions.showBatchDetailReport) {
            tvTotalTxt.show()
            tvTotalAmount.show()
        } else {
            tvTotalTxt.hide()
            tvTotalAmount.hide()
        }
        //Listeners
        btnBatch.setOnClickListener {
            batchListener.onBatchClose()
        }

        btnBatchEnquiry.setOnClickListener {
            batchListener.onBatchEnquiry()
        }

        btnBatchReport.setOnClickListener {
            batchListener.onBatchDetailReport()
        }
    }

    fun setFrameOfActivityView() {
        // The width comes from layoutParams, so the caller must assign params with a concrete
        // pixel width before calling; the height is never read.
        val viewWidth: Int = this.layoutParams.width
        var startPos = 0

        // measure(0, 0) passes an unspecified spec, so each child reports its natural content
        // size, which is then used as its fixed frame.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = getConstraintLayoutParam(0, 0, viewWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        // startPos is the running top edge; each placed child adds its height plus a gap, so the
        // order of these blocks is the on-screen order.
        startPos += kDefaultInternalMediumPadding() + vwTopBar.requiredHeight

        ivLogo.measure(0, 0)
        ivLogo.layoutParams = getConstraintLayoutParam(
            centerOrigin(viewWidth, ivLogo.measuredWidth), startPos, ivLogo.measuredWidth,
            ivLogo.measuredHeight
        )
        ivLogo.elevation = 4f
        ivLogo.setCircleViewWithRipple(MPTheme.whiteColor, MPTheme.whiteColor)
        startPos += ivLogo.measuredHeight + kDefaultMediumPadding()

        if (tvTotalTxt.visibility == View.VISIBLE) {
            tvTotalTxt.measure(0, 0)
            tvTotalTxt.layoutParams = getConstraintLayoutParam(
                centerOrigin(viewWidth, tvTotalTxt.measuredWidth), startPos,
                tvTotalTxt.measuredWidth, tvTotalTxt.measuredHeight
            )
            startPos += tvTotalTxt.measuredHeight + kDefaultExtraSmallPadding()

            tvTotalAmount.measure(0, 0)
            tvTotalAmount.layoutParams = getConstraintLayoutParam(
                centerOrigin(viewWidth, tvTotalAmount.measuredWidth), startPos,
                tvTotalAmount.measuredWidth, tvTotalAmount.measuredHeight
            )
            startPos += tvTotalAmount.measuredHeight + kDefaultInternalMediumPadding()
        } else {
            // With the total hidden, only its trailing gap is kept, so the buttons still start one
            // padding below the logo's own gap.
            startPos += kDefaultInternalMediumPadding()
        }

        // Every button shares a quarter of the view width, e.g. 1080 px gives 270 px, centered
        // horizontally; only their heights come from measuring.
        var buttonWidth = viewWidth / 4

        // A hidden button is skipped and adds nothing to startPos, so the visible ones close up
        // without empty gaps.
        if (btnBatchEnquiry.visibility == View.VISIBLE) {
            btnBatchEnquiry.measure(0, 0)
            btnBatchEnquiry.layoutParams = getConstraintLayoutParam(
                centerOrigin(viewWidth, buttonWidth), startPos, buttonWidth,
                btnBatchEnquiry.measuredHeight
            )
            startPos += btnBatchEnquiry.measuredHeight + kDefaultMediumPadding()
        }

        // The close batch button has no visibility check and is always placed, between the enquiry
        // and report buttons.
        btnBatch.measure(0, 0)
        btnBatch.layoutParams = getConstraintLayoutParam(
            centerOrigin(viewWidth, buttonWidth), startPos, buttonWidth,
            btnBatch.measuredHeight
        )
        startPos += btnBatch.measuredHeight + kDefaultMediumPadding()

        if (btnBatchReport.visibility == View.VISIBLE) {
            btnBatchReport.measure(0, 0)
            btnBatchReport.layoutParams = getConstraintLayoutParam(
                centerOrigin(viewWidth, buttonWidth), startPos, buttonWidth,
                btnBatchReport.measuredHeight
            )
            startPos += btnBatchReport.measuredHeight + kDefaultMediumPadding()
        }
    }

    /**
     * The whole screen is restyled and re-laid out, not just the amount label, so labels and
     * visibility also pick up any change in gateway or flags since the last pass.
     */
    fun updateBatchTotal(batchTotal: Double) {
        this.batchTotal = batchTotal
        refreshView()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        designActivityView()
        setFrameOfActivityView()
    }
}
