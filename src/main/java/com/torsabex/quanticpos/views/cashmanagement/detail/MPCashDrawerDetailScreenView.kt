/*
 * Drives the cash-drawer detail screen for the open drawer session held in
 * MPCashDrawerManager.currentCashDrawerStart. It shows the start time and till amount, pay-in and
 * pay-out lists, and a bottom panel with cash sales, the expected drawer total and the counted
 * actual cash. Views are built once in init and placed with absolute layout params by
 * setFrameOfActivityView; setCurrentData fills them from Couchbase documents. Each edit (till
 * amount, media counts, actual cash, pay-in/out) changes the shared session object, writes
 * selected fields to its cash management document and then recomputes the totals. Closing asks for
 * confirmation, then launches the summary report request, resets the drawer, fires an integration
 * event and saves an audit log.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBCurrencyBreakdown
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The screen is the delegate for its two pay-in/pay-out child views, so their buttons call back
 * into clickDelegateOnPayInButton and clickDelegateOnPayOutButton here.
 */
class MPCashDrawerDetailScreenView(
    private val ctx: Context,
    private val topBarListener: MPCommonTopBar.MPCommonTopBarListener
) : MPBaseView(ctx), MPCashDrawerPayInPayOutViewDelegate {

    /**
     * Created in initializeAllView because it needs topBarListener, and it must exist before
     * designActivityView configures it; initializeAllView creates it first.
     */
    private lateinit var vwTopBar: MPCommonTopBar
    /**
     * The scroll view holds contentView, which carries the upper section (date, till amount, media
     * count button and both pay lists) between the top bar and the fixed bottom panel.
     */
    var scrollView = NestedScrollView(ctx)
    var contentView = MPBaseView(ctx)

    private val lblDateTime = MaterialTextView(ctx)
    private val lblSetTill = MaterialTextView(ctx)
    /**
     * Shows the session's starting till amount; its edit text is made non-focusable below, so a
     * tap opens the amount dialog instead of the keyboard.
     */
    internal val txtVwAmount = MPIconTextField(ctx)
    /**
     * Pay-in and pay-out use the same view class; getAllPayInPayoutAmount sets which kind each one
     * is by passing transaction type 2 or 3 with its list.
     */
    private val vwPayIn = MPCashDrawerPayInPayOutView(ctx, this)
    private val vwPayOut = MPCashDrawerPayInPayOutView(ctx, this)
    private val lblCashCollectedAmount = MaterialTextView(ctx)
    private val lblCashCollectedTitle = MaterialTextView(ctx)
    private val lblCashTotalAmount = MaterialTextView(ctx)
    private val lblCashTotalTitle = MaterialTextView(ctx)
    private val lblEnterActualCash = MaterialTextView(ctx)
    /**
     * Holds the counted actual cash; it is filled from the till document's actualCash by
     * refreshAllBottomCalculation and is changed only through dialogs.
     */
    private val txtVwActualCash = MPCommonEditText(ctx)
    private val btnCloseDrawer = MaterialButton(ctx)
    private val btnTillMediaCount = MaterialButton(ctx)
    private val btnActualMediaCount = MaterialButton(ctx)
    /**
     * Fixed strip at the bottom of the screen, outside the scroll view, holding the totals, the
     * actual-cash field and the close and media-count buttons.
     */
    private val vwBottomPannel = MPBaseView(ctx)

    init {
        this.initializeAllView()
    }

    /**
     * Order matters: the top bar must be created before designActivityView sets its title and
     * icons, and designActivityView fills contentView and the bottom panel before they are
     * attached.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, topBarListener)
        this.addView(vwTopBar)
        this.designActivityView()
        this.addView(vwBottomPannel)

        scrollView.addView(contentView)
        this.addView(scrollView)

        // Making the root focusable lets it take focus, since both amount fields below are
        // non-focusable and open dialogs on tap instead.
        isFocusableInTouchMode = true
        isFocusable = true
    }

    private fun designActivityView() {

        this.setBackgroundColor(MPTheme.whiteColor)

        // Placeholder title; setCurrentData replaces it with the cash drawer label plus the
        // drawer's name.
        this.vwTopBar.setTitleForHeader(ctx.getString(R.string.cash_management))
        this.vwTopBar.setLeftIcon(R.string.icon_menu.localizedString())
        this.vwTopBar.setRightIconColor(MPTheme.cashGreenColor)
        this.vwTopBar.setRightIconSize(R.dimen._16ssp.setCustomTextSize())

        this.lblDateTime.apply {
            typeface = MPTheme.regularFont
            text = ""
            setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._6ssp)
            contentView.addView(this)
        }

        this.lblSetTill.apply {
            typeface = MPTheme.regularFont
            text = R.string.set_till.localizedString()
            setTextColor(MPTheme.darkGrayColor2)
            this.setCustomTextSize(R.dimen._8ssp)
            contentView.addView(this)
        }

        this.txtVwAmount.apply {
            this.editText.apply {
                // The numeric input type has no effect on typing here because focus is disabled;
                // values only arrive through the amount dialog.
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            this.setRightText(R.string.icon_edit_pencil.localizedString())
            this.setRightSideTextSize(R.dimen._9ssp)
            this.showRightSideIcon()
            this.hideFloatingLabel()
            this.editText.isClickable = true
            this.editText.setCustomTextSize(R.dimen._9ssp)
            // With focus off, the tap goes to the click listener set below instead of starting
            // text entry.
            this.editText.isFocusableInTouchMode = false
            this.editText.isFocusable = false
            this.setRightSideTextColor(MPTheme.darkGrayColor)
            contentView.addView(this)
        }

        // The entered amount is shown right away, then saved with a null breakdown, so
        // updateCashDrawerDoumentForTillAmount uses the amount unchanged and clears tillBreakdown.
        this.txtVwAmount.editText.setOnClickListener {
            val title = R.string.enter_amount.localizedString()
            MPDialogManager.showAmountEnterDialog(
                title,
                object : AmountListener {
                    override fun onAmountEnter(amount: Double) {
                        // Store the entered amount as the new till amount
                        txtVwAmount.setText(amount.getAmountWithCurrency())
                        updateCashDrawerDoumentForTillAmount(amount, null)
                    }
                },
                MPAmountPadType.NUMBERDECIMAL
            )
        }

        // This media count button belongs to the till (starting cash) row; its click opens the
        // media count dialog in till mode.
        this.btnTillMediaCount.apply {
            text = R.string.media_count.localizedString()
            typeface = MPTheme.regularFont
            strokeWidth = MPUtility.kDefaultBorderWidth()
            strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            setTextColor(MPTheme.darkGrayColor3)
            setCustomTextSize(R.dimen._6ssp)
            btnActualMediaCount.isAllCaps = true
            insetTop = 0
            insetBottom = 0
            setPadding(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
            contentView.addView(this)
        }

        // true selects till mode: the dialog is prefilled with tillBreakdown and its result
        // updates the starting amount.
        this.btnTillMediaCount.setOnClickListener {
            this.showMediaCountView(true)
        }

        // Both pay lists go into the scrollable content; setFrameOfActivityView stacks pay-out
        // directly under pay-in.
        contentView.addView(vwPayIn)
        contentView.addView(vwPayOut)

        vwBottomPannel.addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.offWhiteColor,
            topBorderColor = MPTheme.borderGrayColor2
        )

        lblCashCollectedTitle.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkGrayColor)
            text = R.string.cash_sale.localizedString()
            this.setCustomTextSize(R.dimen._7ssp)
            vwBottomPannel.addView(this)
        }

        lblCashCollectedAmount.apply {
            typeface = MPTheme.mediumFont
            // Totals start at zero and stay that way until refreshAllBottomCalculation finds a
            // till document.
            text = 0.0.getAmountWithCurrency()
            setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._13ssp)
            vwBottomPannel.addView(this)
        }

        lblCashTotalTitle.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkGrayColor)
            text = R.string.cash_drawer_total.localizedString()
            this.setCustomTextSize(R.dimen._7ssp)
            vwBottomPannel.addView(this)
        }

        lblCashTotalAmount.apply {
            typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            text = 0.0.getAmountWithCurrency()
            this.setCustomTextSize(R.dimen._13ssp)
            vwBottomPannel.addView(this)
        }

        lblEnterActualCash.apply {
            typeface = MPTheme.regularFont
            setTextColor(MPTheme.darkGrayColor)
            text = R.string.enter_actual_cash.localizedString()
            this.setCustomTextSize(R.dimen._7ssp)
            vwBottomPannel.addView(this)
        }

        // Same pattern as the till field: decimal input type, but not focusable, so a tap opens a
        // dialog.
        txtVwActualCash.apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            isClickable = true
            isFocusableInTouchMode = false
            isFocusable = false

            setPadding(0, 0, 0, 0)
            this.setTextColor(MPTheme.primaryColor)
            backgroundTintList = ColorStateList.valueOf(MPTheme.hintGrayColor)
            typeface = MPTheme.mediumFont
            this.setCustomTextSize(R.dimen._13ssp)
            setText(0.0.getAmountWithCurrency())
            vwBottomPannel.addView(this)
        }

        // A tap opens the enter-amount dialog, which overwrites actualCash but leaves any stored
        // currencyBreakdown in place.
        txtVwActualCash.setOnClickListener {
            this.clickOnTxtViewActualCash()
        }

        btnActualMediaCount.apply {
            text = R.string.media_count.localizedString()
            typeface = MPTheme.regularFont
            strokeWidth = MPUtility.kDefaultBorderWidth()
            strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
            setTextColor(MPTheme.darkGrayColor3)
            insetTop = 0
            insetBottom = 0
            this.setCustomTextSize(R.dimen._6ssp)
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            isAllCaps = true
            setPadding(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
            vwBottomPannel.addView(this)
        }
        // false selects actual-cash mode: the dialog is prefilled with currencyBreakdown and its
        // result becomes actualCash.
        this.btnActualMediaCount.setOnClickListener {
            this.showMediaCountView(false)
        }

        btnCloseDrawer.apply {
            text = R.string.close_the_drawer.localizedString()
            typeface = MPTheme.regularFont
            strokeWidth = MPUtility.kDefaultBorderWidth()
            strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
            setTextColor(MPTheme.darkGrayColor3)
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            this.setCustomTextSize(R.dimen._6ssp)
            insetTop = 0
            insetBottom = 0
            isAllCaps = true
            setPadding(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
            vwBottomPannel.addView(this)
        }
        // Closing always goes through the confirmation dialog, which shows the expected cash
        // first.
        btnCloseDrawer.setOnClickListener {
            this.openConfirmationPopup()
        }

        // The subtitle shows the current employee's trimmed full name; if there is no current
        // employee the subtitle is left unset.
        MPEmployeeManager.currentEmployee?.apply {
            vwTopBar.setSubtitleName((this.firstName + " " + this.lastName).trim().formatName())
        }

        // Fills the date and till amount from the current session at build time; with no open
        // session both keep their defaults (empty date label).
        this.setDrawerStartTime()
    }

    // Note : Set farme of Activity view control after set min and Max frame or widht and height
    fun setFrameOfActivityView() {
        // Get Frame or Current activity VIew
        val vwFinalFrame = layoutParams
        // Width and height are read from this view's own layoutParams and used as pixel sizes, so
        // the caller must set concrete sizes before calling this.
        val vwWidth = vwFinalFrame.width
        val vwHeight = vwFinalFrame.height

        //Set TopPannel view frame
        this.vwTopBar.measure(0, 0)
        this.vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, vwWidth, this.vwTopBar.requiredHeight)
        this.vwTopBar.setFrameOfView()

        val topBarHeight = this.vwTopBar.requiredHeight
        // The bottom panel height comes from its two stacked labels plus padding (see
        // getBottomBarHeight), not from a fixed value.
        val bottomPannelHeight = this.getBottomBarHeight()
        //Set button Pannel view frame
        this.vwBottomPannel.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                vwHeight - bottomPannelHeight,
                vwWidth,
                bottomPannelHeight
            )

        //set scroll view frame
        this.scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            topBarHeight,
            vwWidth,
            vwHeight - topBarHeight - bottomPannelHeight
        )

        // contentView uses FrameLayout params because NestedScrollView is a FrameLayout, and it
        // gets the viewport height as its base size.
        this.contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            vwWidth,
            vwHeight - topBarHeight - bottomPannelHeight
        )

        // set date time label frame
        val defaultPadding = MPUtility.kDefaultInternalSmallPadding()
        // The upper section is indented by twice the side padding.
        val leftPadding = MPUtility.kDefaultSidePadding() * 2

        this.lblDateTime.measure(0, 0)
        this.lblDateTime.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            defaultPadding,
            this.lblDateTime.measuredWidth,
            this.lblDateTime.measuredHeight
        )

        //Set Set Till String Frame
        val setTillStringY =
            defaultPadding + this.lblDateTime.measuredHeight + MPUtility.kDefaultMediumPadding()
        this.lblSetTill.measure(0, 0)
        this.lblSetTill.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            setTillStringY,
            this.lblSetTill.measuredWidth,
            this.lblSetTill.measuredHeight
        )

        //Set Till Amount view Frame
        val txtViewY = setTillStringY + this.lblSetTill.measuredHeight
        this.txtVwAmount.measure(0, 0)
        // The till field takes 40% of the screen width; at a width of 1000 px it is 400 px wide,
        // and the media count button starts 400 px plus a small gap to the right of the indent.
        this.txtVwAmount.layoutParams =
            MPUtility.getConstraintLayoutParam(
                leftPadding,
                txtViewY,
                (vwWidth * 0.4).toInt(),
                R.dimen._18sdp.customSizeDimens().toInt()
            )
        this.txtVwAmount.setFrameOfView()

        //Set Media Count button to set till
        this.btnTillMediaCount.measure(0, 0)
        // The button is centred vertically on the till field, so both share one row.
        this.btnTillMediaCount.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding + (vwWidth * 0.4).toInt() + MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.centerOriginByViewV(this.txtVwAmount, this.btnTillMediaCount),
            this.btnTillMediaCount.measuredWidth,
            this.btnTillMediaCount.measuredHeight
        )

        //Set Cash collected Title label
        var vwX = MPUtility.kDefaultMediumPadding()
        this.lblCashCollectedTitle.measure(0, 0)
        // The title sits just above the panel's mid-line and the amount just below it. With a
        // panel height of 100, a title height of 30 and an extra-small padding of 4, the title y
        // is 16 and the amount y is 46.
        this.lblCashCollectedTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            vwX,
            (bottomPannelHeight / 2) - this.lblCashCollectedTitle.measuredHeight - MPUtility.kDefaultExtraSmallPadding(),
            this.lblCashCollectedTitle.measuredWidth,
            this.lblCashCollectedTitle.measuredHeight
        )

        //Set Cash collected Amount label
        this.lblCashCollectedAmount.measure(0, 0)
        this.lblCashCollectedAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            (bottomPannelHeight / 2) - MPUtility.kDefaultExtraSmallPadding(),
            this.lblCashCollectedAmount.measuredWidth,
            this.lblCashCollectedAmount.measuredHeight
        )

        //Set Cash drawer total title label
        vwX += maxOf(
            this.lblCashCollectedAmount.measuredWidth,
            this.lblCashCollectedTitle.measuredWidth
        ) + MPUtility.kDefaultSmallMediumPadding() * 2
        this.lblCashTotalTitle.measure(0, 0)
        this.lblCashTotalTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            vwX,
            (bottomPannelHeight / 2) - this.lblCashTotalTitle.measuredHeight - MPUtility.kDefaultExtraSmallPadding(),
            this.lblCashTotalTitle.measuredWidth,
            this.lblCashTotalTitle.measuredHeight
        )
        //Set Cash drawer total amount label
        this.lblCashTotalAmount.measure(0, 0)
        this.lblCashTotalAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            vwX,
            (bottomPannelHeight / 2) - MPUtility.kDefaultExtraSmallPadding(),
            this.lblCashTotalAmount.measuredWidth,
            this.lblCashTotalAmount.measuredHeight
        )

        // Set Enter actual Cash Label
        vwX += maxOf(
            this.lblCashTotalAmount.measuredWidth,
            this.lblCashTotalTitle.measuredWidth
        ) + MPUtility.kDefaultSmallMediumPadding() * 2
        this.lblEnterActualCash.measure(0, 0)
        this.lblEnterActualCash.layoutParams = MPUtility.getConstraintLayoutParam(
            vwX,
            (bottomPannelHeight / 2) - this.lblEnterActualCash.measuredHeight - MPUtility.kDefaultExtraSmallPadding(),
            this.lblEnterActualCash.measuredWidth,
            this.lblEnterActualCash.measuredHeight
        )

        // Set Enter Actual Cash view
        this.txtVwActualCash.measure(0, 0)
        this.txtVwActualCash.layoutParams = MPUtility.getConstraintLayoutParam(
            vwX,
            (bottomPannelHeight / 2) - MPUtility.kDefaultExtraSmallPadding(),
            this.txtVwActualCash.measuredWidth + MPUtility.kDefaultInternalMediumPadding()
        )

        // Set close u drawer button
        var xPos = vwWidth - MPUtility.kDefaultMediumPadding()
        this.btnCloseDrawer.measure(0, 0)
        this.btnCloseDrawer.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos - this.btnCloseDrawer.measuredWidth,
            MPUtility.centerOrigin(bottomPannelHeight, this.btnCloseDrawer.measuredHeight),
            this.btnCloseDrawer.measuredWidth,
            this.btnCloseDrawer.measuredHeight
        )

        //Set Media count button for Actual Close
        xPos -= this.btnCloseDrawer.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        this.btnActualMediaCount.measure(0, 0)
        this.btnActualMediaCount.layoutParams = MPUtility.getConstraintLayoutParam(
            xPos - this.btnActualMediaCount.measuredWidth,
            MPUtility.centerOrigin(bottomPannelHeight, this.btnActualMediaCount.measuredHeight),
            this.btnActualMediaCount.measuredWidth,
            this.btnActualMediaCount.measuredHeight
        )

        // The pay lists start one medium gap below the till row, using the media count button's
        // measured height as the row height.
        val collectionViewStartY =
            txtViewY + btnTillMediaCount.measuredHeight + MPUtility.kDefaultMediumPadding()

        // Set pay in collection view.
        this.vwPayIn.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            collectionViewStartY,
            vwWidth
        )
        // The pay-in view lays out its own children first, so the measure that follows returns its
        // real content height.
        this.vwPayIn.setFrameOfActivityView()

        // Width is capped at the screen width and height is unspecified, so measuredHeight is the
        // full height of the pay-in list; pay-out is placed exactly that far below.
        this.vwPayIn.measure(
            MeasureSpec.makeMeasureSpec(
                vwWidth,
                MeasureSpec.AT_MOST
            ),
            MeasureSpec.makeMeasureSpec(
                0,
                MeasureSpec.UNSPECIFIED
            )
        )

        this.vwPayOut.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            collectionViewStartY + vwPayIn.measuredHeight,
            vwWidth
        )
        this.vwPayOut.setFrameOfActivityView()
    }

    /**
     * Sets the title from the drawer, reloads pay lists and totals for the current session, then
     * lays out the screen.
     */
    fun setCurrentData(drawer: CBPeripheral) {

        // Default title uses the peripheral's first drawer name; the branches below may replace it
        // for the second drawer.
        this.vwTopBar.setTitleForHeader(R.string.cash_drawer.localizedString() + " " + drawer.drawerName)
        var drawerName = ""
        val terminalObject = MPTerminalManager.terminalObject
        // Terminal mode (empBasedCashMangement 0) with a drawer assigned to the terminal: if that
        // drawer is this peripheral's second drawer, its second name is used. With mode 0 and no
        // terminal drawer, the else-if condition is false and the default title stays.
        if (!(terminalObject?.cashDrawerID.isNullOrEmpty()) && MPCommonFunctions.empBasedCashMangement == 0) {
            if (terminalObject?.cashDrawerID == drawer.secondCashDrawerID) {
                drawerName = drawer.secondDrawerName ?: ""
                this.vwTopBar.setTitleForHeader(
                    R.string.cash_drawer.localizedString() + " " + drawerName
                )
            }
        } else if (MPCommonFunctions.empBasedCashMangement == 1) {
            // Note : Only when a cash drawer is open
            if (MPCashDrawerManager.currentCashDrawerStart != null && MPCommonFunctions.empBasedCashMangement == 1) {
                drawerName = MPPrinterManager.receiptPrinter?.drawerName ?: ""
                if (MPCashDrawerManager.currentCashDrawerStart?.cashDrawerID == MPPrinterManager.receiptPrinter?.secondCashDrawerID) {
                    drawerName = MPPrinterManager.receiptPrinter?.secondDrawerName ?: ""
                }
                this.vwTopBar.setTitleForHeader(
                    R.string.cash_drawer.localizedString() + " " + drawerName
                )
            }
        }
        // This reloads the lists and totals; refreshAllBottomCalculation lays out only when a till
        // document exists, so the call below makes sure layout also happens when none is found.
        this.getAllPayInPayoutAmount()

        this.setFrameOfActivityView()
    }

    /**
     * Does nothing unless a session with dateCreated exists; a null session amount is shown as
     * 0.0, and the cursor is moved to the end of the new text.
     */
    fun setDrawerStartTime() {
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            this.dateCreated?.let { date ->
                this@MPCashDrawerDetailScreenView.lblDateTime.text = MPUtility.getDateTimeByFormat(
                    date,
                    "MMM dd,yyyy hh:mm a",
                    null
                )
                this@MPCashDrawerDetailScreenView.txtVwAmount.setText((this.amount ?: 0.0).getAmountWithCurrency())
                this@MPCashDrawerDetailScreenView.txtVwAmount.editText.setSelection(this@MPCashDrawerDetailScreenView.txtVwAmount.text.length)
            }
        }
    }

    // Private Function
    private fun getAllPayInPayoutAmount() {

        MPCashDrawerManager.currentCashDrawerStart?.apply {
            dateCreated?.let { date ->
                cashDrawerID?.let {
                    val list: MutableList<CBCashManagement> =
                        CouchbaseDBHelper.getCashManagementList(
                            MPLocationManager.locationID, it, date
                        )

                    // Type 2 rows are pay-ins and type 3 rows are pay-outs; the same codes are
                    // passed to the views and to the add dialog.
                    val arrPayin = list.filter { it.transactionType == 2 }.toCollection(ArrayList())
                    val arrPayout = list.filter { it.transactionType == 3 }.toCollection(ArrayList())

                    vwPayIn.setCashManagementObjects(arrPayin, 2)
                    vwPayOut.setCashManagementObjects(arrPayout, 3)
                }

            }


        }

        // Show Starting Amount
        setDrawerStartTime()

        // Calculate all total Amount
        refreshAllBottomCalculation()
    }

    /**
     * Recomputes the bottom panel from the drawer's till document instead of from the in-memory
     * session. Cash sale is the cash total since the till was opened; drawer total is cash sales
     * minus pay-outs plus pay-ins plus the till amount. For example, 500 in sales, 50 paid in, 20
     * paid out and a 100 till gives 630. Nothing changes when locationID is empty or no till
     * document is found.
     */
    internal fun refreshAllBottomCalculation() {
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            cashDrawerID?.let { cd ->
                if (locationID.isNotEmpty()) {
                    val coListObj: CBCashManagement? =
                        CouchbaseDBHelper.getCashManagmentTillDocumentDocument(
                            locationID,
                            cd,
                        )
                    coListObj?.let { tillDoc ->
                        val totalAmount = MPCashDrawerManager.getTotalCashAmountFor(
                            locationID,
                            cd,
                            tillDoc.dateCreated ?: 0.0
                        )

                        val (payInAmount, payOutAmount) = MPCashDrawerManager
                            .getPayInPayoutTotalAmount(
                                cd,
                                tillDoc.dateCreated ?: 0.0,
                                locationID
                            )

                        this@MPCashDrawerDetailScreenView.lblCashCollectedAmount.text =
                            totalAmount.getAmountWithCurrency()

                        this@MPCashDrawerDetailScreenView.lblCashTotalAmount.text =
                            (totalAmount - payOutAmount + payInAmount).plus(
                                tillDoc.amount ?: 0.0
                            ).getAmountWithCurrency()


                        // A null actualCash passes null to setText, which a TextView shows as
                        // empty text rather than 0.
                        this@MPCashDrawerDetailScreenView.txtVwActualCash.setText(tillDoc.actualCash?.getAmountWithCurrency())
                        this@MPCashDrawerDetailScreenView.setFrameOfActivityView()
                    }
                }
            }
        }
    }

    // Private function

    private fun getBottomBarHeight(): Int {
        this.lblCashCollectedTitle.measure(0, 0)
        this.lblCashCollectedAmount.measure(0, 0)
        return (this.lblCashCollectedTitle.measuredHeight + this.lblCashCollectedAmount.measuredHeight) +
                (MPUtility.kDefaultExtraSmallMediumPadding() * 2)
    }

    //Private Function
    private fun showMediaCountView(isForTill: Boolean) {

        var arrBreakDown: ArrayList<CBCurrency>? = null
        MPCashDrawerManager.currentCashDrawerStart?.let {

            arrBreakDown = if (isForTill) it.tillBreakdown else it.currencyBreakdown

        }

        MPDialogManager.showMediaCountDialog(
            isForTill,
            arrBreakDown
        ) { breakDownData, totalCash ->

            if (!isForTill) {

                // Get Latest Media count Summary
                var actualTotal: Double
                var arrToStoreBreakdownData: ArrayList<CBCurrency>? = null

                // A typed total wins and the stored breakdown becomes null. Otherwise only rows
                // with count > 0 are kept and summed: rows {20 x 3, 5 x 0, 1 x 4} keep two rows
                // and give 64.0. A null or empty breakdown gives 0.0.
                if (totalCash != null) {
                    actualTotal = totalCash
                } else {
                    val breakdown = breakDownData?.currency
                    if (!breakdown.isNullOrEmpty()) {
                        arrToStoreBreakdownData = ArrayList()
                        actualTotal = 0.0

                        breakdown.forEach { element ->
                            if ((element.count ?: 0) > 0) {
                                arrToStoreBreakdownData.add(element)
                                actualTotal += (element.amount ?: 0.0) * (element.count ?: 0)
                            }
                        }
                    } else {
                        actualTotal = 0.0
                    }
                }

                this.txtVwActualCash.setText(actualTotal.getAmountWithCurrency())

                // The session object is changed in memory first, then the breakdown is turned into
                // maps for the document; a null breakdown writes null for currencyBreakdown.
                MPCashDrawerManager.currentCashDrawerStart?.apply {
                    this.actualCash = actualTotal
                    this.currencyBreakdown = arrToStoreBreakdownData

                    var currencyArray: ArrayList<HashMap<String, Any?>>? = null
                    this.currencyBreakdown?.let { breakdownData ->
                        currencyArray = arrayListOf()
                        breakdownData.forEach { currency ->
                            currencyArray?.add(CBCurrency().getHashMapFromObject(currency))
                        }
                    }

                    // Only actualCash and currencyBreakdown are written, keyed by the session's
                    // cashManagementID, so the other document fields stay as they are.
                    CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(
                        this.cashManagementID, hashMapOf(
                            "actualCash" to this.actualCash,
                            "currencyBreakdown" to currencyArray
                        )
                    )
                }

                // Refresh Bottom Calculation
                this.refreshAllBottomCalculation()
            } else {
                // Get Latest Till Amount Summary
                this.updateCashDrawerDoumentForTillAmount(
                    totalCash ?: 0.0,
                    breakDownData?.currency
                )
            }
        }
    }

    /**
     * Saves a new starting till amount. A non-empty breakdown overrides totalCash with the sum of
     * its rows whose count > 0 (20 x 5 plus 10 x 2 gives 120.0). If every count is zero the amount
     * becomes 0.0 and an empty list, not null, is stored. A null or empty breakdown keeps
     * totalCash and stores null.
     */
    private fun updateCashDrawerDoumentForTillAmount(
        totalCash: Double,
        breakdown: ArrayList<CBCurrency>?
    ) {
        var latestTillAmount = totalCash
        val currentCurrency: ArrayList<CBCurrency>? = if (!breakdown.isNullOrEmpty()) {
            ArrayList<CBCurrency>().apply {
                latestTillAmount = 0.0
                breakdown.forEach { value ->
                    if ((value.count ?: 0) > 0) {
                        this.add(value)
                        latestTillAmount = latestTillAmount.plus(
                            ((value.amount ?: (0.0)) * (value.count ?: (0)))
                        )
                    }
                }
            }
        } else {
            null
        }

        // With no open session nothing is saved, but the till field and totals below are still
        // refreshed from existing data.
        MPCashDrawerManager.currentCashDrawerStart?.let {
            it.amount = latestTillAmount
            it.tillBreakdown = currentCurrency

            var currencyArray: ArrayList<HashMap<String, Any?>>? = null

            it.tillBreakdown?.let { breakdownData ->
                currencyArray = arrayListOf()
                breakdownData.forEach { currency ->
                    currencyArray?.add(CBCurrency().getHashMapFromObject(currency))
                }
            }

            // Writes only amount and tillBreakdown to the session's cash management document.
            CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(
                it.cashManagementID, hashMapOf(
                    "amount" to it.amount,
                    "tillBreakdown" to currencyArray
                )
            )
        }
        // Refresh order: the till field first from the updated session, then the totals, which
        // read the till document from the database.
        this.setDrawerStartTime()
        this.refreshAllBottomCalculation()
    }

    /**
     * Opens the add dialog as a pay-in (type 2) for the open session; nothing happens without one.
     */
    override fun clickDelegateOnPayInButton() {
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            openAddPayInOutPopup(
                R.string.pay_in.localizedString(),
                2,
                this
            )
        }
    }

    /**
     * Same as pay-in but with type 3, matching the pay-out list filter.
     */
    override fun clickDelegateOnPayOutButton() {
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            openAddPayInOutPopup(
                R.string.pay_out.localizedString(),
                3,
                this
            )
        }
    }

    /**
     * After the dialog completes, the lists are reloaded and the totals recomputed so the new
     * entry shows up in both.
     */
    private fun openAddPayInOutPopup(
        title: String,
        type: Int,
        drawer: CBCashManagement
    ) {
        MPDialogManager.showAddPayInPayOutDialog(
            title,
            type,
            drawer,
        ) {// Get payIn payout Amount
            this.getAllPayInPayoutAmount()
            // Refresh Bottom Calculation
            this.refreshAllBottomCalculation()
        }
    }

    private fun clickOnTxtViewActualCash() {
        this.openEnterActualCashPopup()
    }

    /**
     * Replaces actualCash with a typed amount, saved as a single-field update; currencyBreakdown
     * from an earlier media count stays in the document.
     */
    private fun openEnterActualCashPopup() {

        val title = R.string.enter_amount.localizedString()
        MPDialogManager.showAmountEnterDialog(
            message = title,
            delegate = object : AmountListener {
                override fun onAmountEnter(amount: Double) {
                    MPCashDrawerManager.currentCashDrawerStart?.apply {

                        this.actualCash = amount

                        CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(
                            this.cashManagementID, hashMapOf("actualCash" to this.actualCash)
                        )

                        refreshAllBottomCalculation()
                    }
                }
            },
            type = MPAmountPadType.NUMBERDECIMAL,
            btnPositiveName = R.string.apply.localizedString()
        )
    }

    /**
     * Computes the expected cash shown in the close dialog: sales minus pay-outs plus pay-ins plus
     * the till amount, minus card tip deductions when enabled. With 500 sales, 50 in, 20 out, a
     * 100 till and 30 tips it is 600; when starting cash is excluded it is 500. With no session,
     * drawer ID or till document, the message stays empty and the total stays 0.0, but the dialog
     * still opens.
     */
    private fun openConfirmationPopup() {

        var msg: String = ""
        var totalCashInCashDrawer = 0.0
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            if (!cashDrawerID.isNullOrEmpty()) {
                val locationId = MPCashDrawerManager.currentCashDrawerStart?.locationID
                val coObj: CBCashManagement? = CouchbaseDBHelper.getCashManagmentTillDocumentDocument(
                    locationId ?: "",
                    MPCashDrawerManager.currentCashDrawerStart?.cashDrawerID ?: ""
                )

                coObj?.let {
                    val totalAmount = MPCashDrawerManager.getTotalCashAmountFor(
                        locationID ?: "",
                        cashDrawerID ?: "",
                        coObj.dateCreated ?: 0.0
                    )

                    var tipAmount = 0.0
                    // Tip deduction applies when the configuration value for enableTipDeduction
                    // equals 1; the deduction is summed over the till document's location and the
                    // session's drawer since the till's creation date.
                    if (MPConfigurationManager.getConfigurationIntValueForKey(
                            "enableTipDeduction", 1
                        ) == 1
                    ) {
                        tipAmount = MPCashDrawerManager.getTotalCCDeductionAmountForCashDrawer(
                            coObj.locationID ?: "",
                            cashDrawerID ?: "",
                            coObj.dateCreated ?: 0.0
                        )
                    }

                    val (payInAmount, payOutAmount) = MPCashDrawerManager
                        .getPayInPayoutTotalAmount(
                            cashDrawerID ?: "",
                            coObj.dateCreated ?: 0.0,
                            locationID ?: ""
                        )
                    totalCashInCashDrawer =
                        (totalAmount - payOutAmount + payInAmount) + (coObj.amount
                            ?: 0.0) - tipAmount

                    // This setting recomputes the value without coObj.amount, replacing the sum
                    // above instead of adjusting it.
                    if (MPCommonFunctions.excludeStartingCashInExpectedCash == 1) {
                        totalCashInCashDrawer =
                            ((totalAmount - payOutAmount + payInAmount) - tipAmount)
                    }

                    msg =
                        R.string.do_you_want_to_close_the_drawer.localizedString()
                }
            }
        }

        // Only a Yes answer closes the drawer; the breakdown argument is passed as null.
        MPDialogManager.showCashDrawerCloseConfirmDialog(
            msg,
            totalCashInCashDrawer
        ) { isYesClick ->
            if (isYesClick) {
                this@MPCashDrawerDetailScreenView.makeRequestToCloseDrawer(null)
            }
        }
    }

    /**
     * Reads actualCash and the session's date range, launches the summary report request, then
     * resets the manager's drawer state, sends the integration event and saves the close audit
     * log. Inside apply, this still refers to the session captured at entry, even after
     * initializeCashDrawer runs.
     */
    private fun makeRequestToCloseDrawer(currencyBreakdown: CBCurrencyBreakdown?) {
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            // A missing actualCash counts as 0.0, so the report still gets an actualcloseout
            // value.
            val actualCash = this.actualCash ?: 0.0
            this.let {
                val startDate = this.dateCreated ?: 0.0
                // The report window runs from the session's creation time to now.
                val endDate = MPUtility.currentMilliSecond
                // Format start and end date in the location timezone
                val strStartDate = MPUtility.getDateTimeByFormatExact(
                    startDate,
                    "MM/dd/yyyy HH:mm:ss",
                    MPLocationManager.locationObject?.timezone
                )
                val strEndDate = MPUtility.getDateTimeByFormatExact(
                    endDate,
                    "MM/dd/yyyy HH:mm:ss",
                    MPLocationManager.locationObject?.timezone
                )
                // For Close Drawer
                val cashDrawerID = this.cashDrawerID
                this@MPCashDrawerDetailScreenView.requestToCloseCashDrawer(
                    strStartDate, strEndDate, cashDrawerID ?: "", actualCash
                )
            }

            // Runs right after the report coroutine is launched, without waiting for the request
            // to finish.
            MPCashDrawerManager.initializeCashDrawer()

            val printer = MPPrinterManager.cashDrawerPrinter
            printer?.let {
                // The cash-out event is sent only when a cash drawer printer exists and
                // integration is enabled; it carries that printer's drawer ID and name with the
                // actual cash as the amount.
                if (MPIntegrationManager.integrationEnabled) {
                    // Integration Close Cash Drawer Event
                    val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                    integrationModel.action = MPIntegrationAction.CASH_DRAWER_CASH_OUT
                    integrationModel.cashDrawerID = printer.cashDrawerID ?: ""
                    integrationModel.cashDrawerName = printer.drawerName
                    integrationModel.drawerReason = "Cash Drawer Close"
                    integrationModel.drawerReasonDescription = "Close Drawer"
                    integrationModel.transactionAmount = actualCash
                    MPIntegrationManager.callIntegrationAction(
                        MPIntegrationType.CASH_OPERATION_EVENT,
                        integrationModel
                    )
                }
            }

            // Create Close Audit Log
            val auditLog = MPCashDrawerManager.cashDrawerAuditLog
            auditLog.logType = MPAuditLogType.CLOSE_DRAWER.rawValue
            MPCashDrawerManager.saveCashDrawerOpenLog(auditLog)
        }
    }

    /**
     * Builds a cashdrawersummary report request for the date range and drawer, adds the counted
     * cash rounded to two decimals as actualcloseout when it is zero or more, and sends it on the
     * IO dispatcher with this view passed along.
     */
    private fun requestToCloseCashDrawer(
        startDate: String,
        endDate: String,
        cashDrawerID: String,
        actualCash: Double
    ) {

        val assoc = CBReportLayoutAssoc()
        assoc.reportURL = "cashdrawersummary"
        val reportRequest =
            MPCommonFunctions().requestToGetReportWithDate(startDate, endDate, assoc, cashDrawerID)

        if (actualCash >= 0) {
            reportRequest["actualcloseout"] = actualCash.roundTo2Decimal()
        }

        // A new CoroutineScope is not tied to this view's lifecycle, so the request keeps running
        // after the view is detached.
        CoroutineScope(Dispatchers.IO).launch {
            // Request to Make Report
            closeCashDrawerRequest(assoc, reportRequest, this@MPCashDrawerDetailScreenView)
        }
    }

    /**
     * Shows the returned HTML report; when it is closed, the open session is cleared and the app
     * returns to the PIN screen.
     */
    internal fun openCashDrawerReport(htmlString: String) {
        MPDialogManager.showWebViewReportView(htmlString) {
            // On report close, reset the drawer and go back to the PIN screen
            MPCashDrawerManager.currentCashDrawerStart = null
            MPCommonFunctions.moveBackToPinScreen()
        }
    }

    /**
     * Marks every cash management document of the open session as closed in one batch: isClosed 1,
     * the current time, and the current employee's ID (empty if none). In employee mode it also
     * removes the drawer from the employee record.
     */
    internal fun closeAllCashManagementDocument() {
        MPCashDrawerManager.currentCashDrawerStart?.apply {
            dateCreated?.let {
                cashDrawerID?.let { cashDrawerID ->
                    // Note : Get all cash management documents of this drawer since it was opened
                    val coDocs = CouchbaseDBHelper.getCashManagementList(
                        MPLocationManager.locationID,
                        cashDrawerID,
                        it,
                    )

                    val docList = HashMap<String, HashMap<String, Any>>()
                    // Get Current Date
                    val currentDate = MPUtility.getLocalCalender().timeInMillis.toDouble()

                    // The map is keyed by cashManagementID, so each document gets exactly one
                    // update entry.
                    coDocs.forEach { docObj ->
                        docList[docObj.cashManagementID] = hashMapOf(
                            "isClosed" to 1,
                            "dateClosed" to currentDate,
                            "closedBy" to (MPEmployeeManager.currentEmployee?.empID ?: "")
                        )
                        // Close Current Start Drawer Object
                        if (docObj.transactionType == 1) {
                            docObj.isClosed = 1
                            docObj.dateClosed = currentDate
                            MPCashDrawerManager.currentCashDrawerStart = docObj
                        }
                    }
                    // Close Cash Management Document
                    CouchbaseDBHelper.updateSelectedFieldCashManagementArray(
                        docList
                    )
                    // Reset CashDRawer Object if emp Wise Cash Management Enabled
                    if (MPCommonFunctions.empBasedCashMangement == 1 && MPEmployeeManager.currentEmployee?.cashDrawerID == this.cashDrawerID) {
                        MPEmployeeManager.currentEmployee?.cashDrawerID = ""

                        MPEmployeeManager.currentEmployee?.empID?.let {
                            // Reset Cash Drawer Object in Employee OBject
                            CouchbaseDBHelper.updateCashDrawerIDInEmployee(
                                "",
                                it
                            )
                            // The session is cleared only in employee mode and only when the
                            // employee has an empID; otherwise it keeps the closed start record
                            // set above.
                            MPCashDrawerManager.currentCashDrawerStart = null
                        }
                    }
                }
            }
        }
    }
}
