/*
 * Builds the advanced order-search dialog: a card with a top bar over a scrolling form for a date
 * range, reference, table and order numbers, customer names, phone, pay type, last card digits,
 * service area and an old-data switch. Every input writes into one MPOrderFilterObject: the seven
 * free-text fields do it through afterTextChanged, and the pickers and popups write to it
 * directly. The owner sizes the card through its layoutParams, then calls setFrameOfActivityView,
 * which places every child at an absolute frame. It may call setDataOnTextFields to prefill the
 * form. createParam validates the filter, turns the set fields into a key-value map and hands both
 * to listener.applyFilter.
 */
package com.torsabex.quanticpos.dialogs.advancesearchorder

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.widget.ScrollView
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.utils.PurgeManager
import java.util.Calendar

/**
 * The card is also the TextWatcher for the free-text fields, so one afterTextChanged serves them
 * all. listener receives the applied filter, and topBarListener is passed straight to the top bar.
 */
class MPAdvSearchOrderDialogView(private val ctx: Context, var listener: OrderListeners,
                                 private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener)
    : CardView(ctx), TextWatcher {

    /**
     * Root container inside the card; it holds the top bar and, below it, the scroll view that
     * wraps contentView, where the labels and fields live.
     */
    private val contentViewMain = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    private val lblDateTime = MaterialTextView(ctx)
    private val lblOrderInfo = MaterialTextView(ctx)
    private val lblCustomerName = MaterialTextView(ctx)
    private val lblPhoneNumber = MaterialTextView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblServiceArealbl = MaterialTextView(ctx)
    private val lblSelectFilter = MaterialTextView(ctx)
    private val lblOldDataSearch = MaterialTextView(ctx)

    private val txtTo = MPIconTextField(ctx)
    private val txtFrom = MPIconTextField(ctx)
    private val txtRefNum = MPIconTextField(ctx)
    private val txtTableNum = MPIconTextField(ctx)
    private val txtOrder = MPIconTextField(ctx)
    private val txtFirstName = MPIconTextField(ctx)
    private val txtLastName = MPIconTextField(ctx)
    private val txtPhoneNum = MPIconTextField(ctx)
    private val txtCCDigit = MPIconTextField(ctx)
    private val txtPayType = MPIconTextField(ctx)
    private val txtServiceArea = MPIconTextField(ctx)
    private val switchOldData = MPSwitchCommon(ctx)
    private val txtFilterName = MPIconTextField(ctx)

    /**
     * The single filter state that every input writes to. setDataOnTextFields swaps in another
     * instance, and createParam reads from whichever instance is current.
     */
    private var currentFilter = MPOrderFilterObject()

    /**
     * Request map built by createParam. It is a field that lives as long as the view, and
     * createParam only adds keys to it, so keys put by an earlier call are still present on later
     * calls.
     */
    private val filterParam = HashMap<String, Any?>()

    /**
     * Holds the user's choices. Dates are epoch milliseconds stored as Double, null or an empty
     * string means a text filter is unset, and NONE means no pay type. isFromLocal is the inverse
     * of the old-data switch.
     */
    class MPOrderFilterObject {
        var fromDate: Double? = null
        var toDate: Double? = null
        var refNum: String? = null
        var tableNum: String? = null
        var orderNum: String? = null
        var fName: String? = null
        var lName: String? = null
        var mobNumber: String? = null
        var payType: MPOrderPayType = MPOrderPayType.NONE
        var ccDigit: String? = null
        var areaID: String? = null
        var filterID: String? = null
        // createParam sets this to true as soon as the date checks pass, before the other fields
        // are checked.
        var isFilterActive = false
        var isFromLocal = true
    }

    /**
     * Builds the view tree and styles it at construction. Frames are assigned only later, when
     * setFrameOfActivityView runs.
     */
    init {
        initializeAllView()
    }

    /**
     * Creates the lateinit top bar, contentView and scrollView before designActivityView runs,
     * because designActivityView adds every label and field to contentView and styles the top bar.
     */
    private fun initializeAllView() {
        //Respective UI
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)
        // Stretches contentView to the scroll view's height whenever the form is shorter than the
        // viewport.
        scrollView.isFillViewport = true
        contentViewMain.addView(scrollView)

        this.addView(contentViewMain)
        designActivityView()
    }

    //Beautification
    private fun designActivityView() {
        //General view Setup
        vwTopBar.setTitleForHeader(localizedString(R.string.advance_search), localizedString(R.string.apply))


        // Moves the calendar back by the retention period in seconds. For 30 retention days that
        // is 30 * 24 * 60 * 60 = 2,592,000 seconds. The resulting date is shown in the switch
        // label as the cutoff that the old-data search goes beyond.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.SECOND, -(PurgeManager.getDataRetentionDays() * 24 * 60 * 60))

        val dateStr = MPUtility.getDateOnly(calendar.timeInMillis, null)
        lblOldDataSearch.text = localizedString(R.string.search_before) + " " + dateStr + ":"
        lblOldDataSearch.setTextColor(MPTheme.darkGrayColor)
        lblOldDataSearch.setCustomTextSize(R.dimen._6ssp)
        lblOldDataSearch.typeface = MPTheme.mediumFont
        contentView.addView(lblOldDataSearch)

        switchOldData.showIndicator = false
        contentView.addView(switchOldData)

        lblDateTime.text = localizedString(R.string.date_time)
        lblDateTime.setTextColor(MPTheme.darkColor)
        lblDateTime.setCustomTextSize(R.dimen._7ssp)
        lblDateTime.typeface = MPTheme.regularFont
        contentView.addView(lblDateTime)

        lblOrderInfo.text = localizedString(R.string.order_info) + " #"
        lblOrderInfo.setTextColor(MPTheme.darkColor)
        lblOrderInfo.setCustomTextSize(R.dimen._7ssp)
        lblOrderInfo.typeface = MPTheme.regularFont
        contentView.addView(lblOrderInfo)

        lblCustomerName.text = localizedString(R.string.customer_name)
        lblCustomerName.setTextColor(MPTheme.darkColor)
        lblCustomerName.setCustomTextSize(R.dimen._7ssp)
        lblCustomerName.typeface = MPTheme.regularFont
        contentView.addView(lblCustomerName)

        lblPhoneNumber.text = localizedString(R.string.phone_number)
        lblPhoneNumber.setTextColor(MPTheme.darkColor)
        lblPhoneNumber.setCustomTextSize(R.dimen._7ssp)
        lblPhoneNumber.typeface = MPTheme.regularFont
        contentView.addView(lblPhoneNumber)

        lblPayType.text = localizedString(R.string.pay_type)
        lblPayType.setTextColor(MPTheme.darkColor)
        lblPayType.setCustomTextSize(R.dimen._7ssp)
        lblPayType.typeface = MPTheme.regularFont
        contentView.addView(lblPayType)

        lblServiceArealbl.text = localizedString(R.string.service_area)
        lblServiceArealbl.setTextColor(MPTheme.darkColor)
        lblServiceArealbl.setCustomTextSize(R.dimen._7ssp)
        lblServiceArealbl.typeface = MPTheme.regularFont
        contentView.addView(lblServiceArealbl)

        lblSelectFilter.text = localizedString(R.string.select_filter)
        lblSelectFilter.setTextColor(MPTheme.darkColor)
        lblSelectFilter.setCustomTextSize(R.dimen._7ssp)
        lblSelectFilter.typeface = MPTheme.regularFont
        // This label is hidden, and setFrameOfActivityView gives it no frame.
        lblSelectFilter.hide()
        contentView.addView(lblSelectFilter)

        //Text View
        txtFrom.placeholderText = localizedString(R.string.from)
        txtFrom.editText.maxLines = 1
        txtFrom.editText.setCustomTextSize(R.dimen._7ssp)
        txtFrom.rightText = localizedString(R.string.icon_business)
        txtFrom.showRightSideIcon()
        // Not focusable, so a tap opens the date-time picker instead of the keyboard. Staying
        // clickable keeps the click listener firing.
        txtFrom.editText.isFocusableInTouchMode = false
        txtFrom.editText.isFocusable = false
        txtFrom.editText.isClickable = true
        txtFrom.rightSideTextSize = R.dimen._11ssp
        txtFrom.rightSideTextColor = MPTheme.darkColor
        txtFrom.editText.setOnClickListener {
            showFromDateTimePicker()
        }
        contentView.addView(txtFrom)

        txtTo.placeholderText = localizedString(R.string.to).toCapsWords()
        txtTo.editText.maxLines = 1
        txtTo.editText.setCustomTextSize(R.dimen._7ssp)
        txtTo.showRightSideIcon()
        txtTo.rightText = localizedString(R.string.icon_business)
        txtTo.rightSideTextSize = R.dimen._11ssp
        txtTo.rightSideTextColor = MPTheme.darkColor
        txtTo.editText.isFocusableInTouchMode = false
        txtTo.editText.isFocusable = false
        txtTo.editText.isClickable = true
        txtTo.editText.setOnClickListener {
            showToDateTimePicker()
        }
        contentView.addView(txtTo)

        txtRefNum.placeholderText = localizedString(R.string.ref) + "#"
        txtRefNum.textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        txtRefNum.editText.maxLines = 1
        txtRefNum.editText.setCustomTextSize(R.dimen._7ssp)
        // Registering this view as the watcher copies every edit into currentFilter.refNum through
        // afterTextChanged. The other free-text fields below do the same for their own properties.
        txtRefNum.editText.addTextChangedListener(this)
        contentView.addView(txtRefNum)

        txtTableNum.placeholderText = localizedString(R.string.table) + "#"
        txtTableNum.textInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        txtTableNum.editText.maxLines = 1
        txtTableNum.editText.setCustomTextSize(R.dimen._7ssp)
        txtTableNum.editText.addTextChangedListener(this)
        contentView.addView(txtTableNum)

        txtOrder.placeholderText = localizedString(R.string.order) + "#"
        txtOrder.textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        txtOrder.editText.maxLines = 1
        txtOrder.editText.setCustomTextSize(R.dimen._7ssp)
        txtOrder.editText.addTextChangedListener(this)
        contentView.addView(txtOrder)

        txtFirstName.placeholderText = localizedString(R.string.first_name)
        txtFirstName.textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        txtFirstName.editText.maxLines = 1
        txtFirstName.editText.setCustomTextSize(R.dimen._7ssp)
        txtFirstName.editText.addTextChangedListener(this)
        contentView.addView(txtFirstName)

        txtLastName.placeholderText = localizedString(R.string.last_name)
        txtLastName.textInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        txtLastName.editText.maxLines = 1
        txtLastName.editText.setCustomTextSize(R.dimen._7ssp)
        txtLastName.editText.addTextChangedListener(this)
        contentView.addView(txtLastName)

        txtPhoneNum.placeholderText = localizedString(R.string.mobile_number)
        txtPhoneNum.textInputType = InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_PHONETIC
        txtPhoneNum.editText.maxLines = 1
        txtPhoneNum.editText.setCustomTextSize(R.dimen._7ssp)
        txtPhoneNum.editText.addTextChangedListener(this)
        contentView.addView(txtPhoneNum)

        txtCCDigit.placeholderText = localizedString(R.string.last_four_digit_credit_card)
        txtCCDigit.textInputType = InputType.TYPE_CLASS_NUMBER
        txtCCDigit.editText.maxLines = 1
        txtCCDigit.editText.setCustomTextSize(R.dimen._7ssp)
        // The typed digits become ccDigit, which createParam sends under the "cvv" key.
        txtCCDigit.editText.addTextChangedListener(this)
        contentView.addView(txtCCDigit)

        txtPayType.placeholderText = localizedString(R.string.pay_type)
        txtPayType.editText.setCustomTextSize(R.dimen._7ssp)
        // Read-only field: its value comes only from the pay-type popup, which sets both the shown
        // text and currentFilter.payType.
        txtPayType.editText.isFocusableInTouchMode = false
        txtPayType.editText.isFocusable = false
        txtPayType.editText.isClickable = true
        txtPayType.showRightSideIcon()
        txtPayType.rightText = localizedString(R.string.icon_dropdown)
        txtPayType.rightSideTextSize = R.dimen._11ssp
        txtPayType.rightSideTextColor = MPTheme.darkColor
        txtPayType.editText.setOnClickListener {
            showPayTypePopup()
        }
        contentView.addView(txtPayType)

        txtServiceArea.placeholderText = localizedString(R.string.select)
        txtServiceArea.editText.setCustomTextSize(R.dimen._7ssp)
        txtServiceArea.editText.isFocusableInTouchMode = false
        txtServiceArea.editText.isFocusable = false
        txtServiceArea.editText.isClickable = true
        txtServiceArea.showRightSideIcon()
        txtServiceArea.rightText = localizedString(R.string.icon_dropdown)
        txtServiceArea.rightSideTextSize = R.dimen._11ssp
        txtServiceArea.rightSideTextColor = MPTheme.darkColor
        // Read-only field: the value is chosen in the service-area popup, which writes the area ID
        // into currentFilter.
        txtServiceArea.editText.setOnClickListener {
            clickToRevenueCenter()
        }
        contentView.addView(txtServiceArea)

        //Other
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
        // Lets contentView itself take focus, even in touch mode.
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        //Overall View Beautification.
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        useCompatPadding = true
        cardElevation = 3F
    }
    //Defining UI variable's frame
    fun setFrameOfActivityView() {
        //Setting Main View
        val originX = 0
        val originY = 0
        val kMaxWidth = layoutParams.width
        val kMaxHeight = layoutParams.height

        val mainFrameLayout = MPUtility.getFrameLayoutParam(originX, originY, kMaxWidth, kMaxHeight)
        contentViewMain.layoutParams = mainFrameLayout
        val vwTopBarLP = MPUtility.getConstraintLayoutParam(originX, originY, kMaxWidth, vwTopBar.requiredHeight)
        vwTopBar.layoutParams = vwTopBarLP
        vwTopBar.setFrameOfView()

        //Main View
        var lCurrentOriginY = originY + vwTopBar.requiredHeight
        var lCurrentOriginX = originX

        // The scroll view fills what the top bar leaves. For example, a 600-high card with a
        // 60-high bar gives a 540-high scroll view starting at y = 60.
        val lScrollViewProportionalHeight = kMaxHeight - vwTopBar.requiredHeight
        val vwScrollView = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, kMaxWidth, lScrollViewProportionalHeight)
        scrollView.layoutParams = vwScrollView

        // Origins go back to zero because contentView's frame is relative to the scroll view, not
        // to the card.
        lCurrentOriginX = originX
        lCurrentOriginY = originY
        val vwMainMainViewLayoutParam = MPUtility.getFrameLayoutParam(lCurrentOriginX, lCurrentOriginY, kMaxWidth, lScrollViewProportionalHeight)
        contentView.layoutParams = vwMainMainViewLayoutParam

        //For Switch Old Data
        val mediumPadding = MPUtility.kDefaultMediumPadding()
        lCurrentOriginY = originY + mediumPadding

        // The switch sits at the right end of the view; its label sits to its left.
        switchOldData.measure(0, 0)
        // Right-aligns the switch one medium padding in from the card's right edge.
        lCurrentOriginX = kMaxWidth - switchOldData.measuredWidth - MPUtility.kDefaultMediumPadding()
        val switchMPShopStoreParam = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, switchOldData.measuredWidth, switchOldData.measuredHeight)
        switchOldData.layoutParams = switchMPShopStoreParam

        // Label sits immediately to the left of the switch, vertically centered on it
        lblOldDataSearch.measure(0, 0)
        lCurrentOriginX = lCurrentOriginX - lblOldDataSearch.measuredWidth - MPUtility.kDefaultMediumPadding()
        val lblRememberParam = MPUtility.getConstraintLayoutParam(lCurrentOriginX, MPUtility.centerOriginByViewV(switchOldData, lblOldDataSearch), lblOldDataSearch.measuredWidth, lblOldDataSearch.measuredHeight)
        lblOldDataSearch.layoutParams = lblRememberParam

        // Moves the row cursor below the switch row.
        lCurrentOriginY += MPUtility.kDefaultInternalSmallPadding().toInt() + switchOldData.measuredHeight

        //For Date Time
        lblCustomerName.measure(0, 0)
        // Start x of the field column: medium padding, then the width of the customer-name label,
        // then medium padding again. For example, a 120-wide label with 16 padding puts every
        // field at x = 152, while labels stay at x = 16.
        lCurrentOriginX = MPUtility.kDefaultMediumPadding() + lblCustomerName.measuredWidth + MPUtility.kDefaultMediumPadding()
        lblDateTime.measure(0,0)
        // Each label is drawn one medium padding lower than the top of its row, so it sits lower
        // than the field beside it.
        val dateTimeLP = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() + lCurrentOriginY, lblDateTime.measuredWidth, lblDateTime.measuredHeight)
        lblDateTime.layoutParams = dateTimeLP

        val totalLeftPadding = MPUtility.kDefaultInternalSmallPadding()
        val leftPanelWidth = kMaxWidth - lCurrentOriginX
        // Two equal fields with one small gap, leaving medium padding at the right. For example,
        // with an 800-wide card and fields starting at 152, the panel is 648; with a small gap of
        // 8 and medium padding of 16, each field is (648 - 8 - 16) / 2 = 312.
        val leftFieldWidth = (leftPanelWidth - totalLeftPadding - MPUtility.kDefaultMediumPadding()) / 2
        txtFrom.measure(0, 0)
        val txtFromLP = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, leftFieldWidth, txtFrom.measuredHeight)
        txtFrom.layoutParams = txtFromLP
        txtFrom.setFrameOfView()
        // The To field starts one field width plus one small gap after From.
        val toOriginX = lCurrentOriginX + leftFieldWidth + totalLeftPadding
        txtTo.measure(0, 0)
        val txtToLP = MPUtility.getConstraintLayoutParam(toOriginX, lCurrentOriginY, leftFieldWidth, txtTo.measuredHeight)
        txtTo.layoutParams = txtToLP
        txtTo.setFrameOfView()

        lCurrentOriginY += MPUtility.kDefaultInternalSmallPadding().toInt() + txtFrom.measuredHeight
        lblOrderInfo.measure(0,0)
        val orderInfoLP = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() + lCurrentOriginY, lblOrderInfo.measuredWidth, lblOrderInfo.measuredHeight)
        lblOrderInfo.layoutParams = orderInfoLP

        val rowPadding = totalLeftPadding * 2
        // Three equal columns separated by two small gaps. For example, with a 648 panel and gaps
        // of 8, each column is (648 - 16 - 16) / 3 ≈ 205.
        val leftThirdWidth = (leftPanelWidth - rowPadding - MPUtility.kDefaultMediumPadding()) / 3
        val refOriginX = lCurrentOriginX

        txtRefNum.measure(0, 0)
        val txtRefNumLP = MPUtility.getConstraintLayoutParam(refOriginX, lCurrentOriginY, leftThirdWidth, txtRefNum.measuredHeight)
        txtRefNum.layoutParams = txtRefNumLP
        txtRefNum.setFrameOfView()

        val tableOriginX = refOriginX + leftThirdWidth + totalLeftPadding
        txtTableNum.measure(0, 0)
        val txtTableNumLP = MPUtility.getConstraintLayoutParam(tableOriginX, lCurrentOriginY, leftThirdWidth, txtTableNum.measuredHeight)
        txtTableNum.layoutParams = txtTableNumLP
        txtTableNum.setFrameOfView()

        // The third column's x is past two widths and two gaps, which matches the left edge of
        // txtOrder.
        val orderOriginX = refOriginX + leftThirdWidth * 2 + rowPadding
        txtOrder.measure(0, 0)
        val txtOrderLP = MPUtility.getConstraintLayoutParam(orderOriginX, lCurrentOriginY, leftThirdWidth, txtOrder.measuredHeight)
        txtOrder.layoutParams = txtOrderLP
        txtOrder.setFrameOfView()
        //Customer Name
        lCurrentOriginY += txtOrder.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        val customerFieldWidth = (leftPanelWidth - MPUtility.kDefaultMediumPadding() - totalLeftPadding) / 2
        lblCustomerName.measure(0,0)
        val lblCustomerLP = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() + lCurrentOriginY, lblCustomerName.measuredWidth, lblCustomerName.measuredHeight)
        lblCustomerName.layoutParams = lblCustomerLP

        txtFirstName.measure(0, 0)
        val txtFirstNameLP = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, customerFieldWidth, txtFirstName.measuredHeight)
        txtFirstName.layoutParams = txtFirstNameLP
        txtFirstName.setFrameOfView()

        val lastNameOriginX = lCurrentOriginX + customerFieldWidth + totalLeftPadding
        txtLastName.measure(0, 0)
        val txtLastNameLP = MPUtility.getConstraintLayoutParam(lastNameOriginX, lCurrentOriginY, customerFieldWidth, txtLastName.measuredHeight)
        txtLastName.layoutParams = txtLastNameLP
        txtLastName.setFrameOfView()
        //Phone Number
        lCurrentOriginY += txtFirstName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        lblPhoneNumber.measure(0,0)
        val phoneLabelLP = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() + lCurrentOriginY, lblPhoneNumber.measuredWidth, lblPhoneNumber.measuredHeight)
        lblPhoneNumber.layoutParams = phoneLabelLP

        txtPhoneNum.measure(0, 0)
        // The phone field spans the whole panel except one small gap at the right.
        val txtPhoneNumLP = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, leftPanelWidth - totalLeftPadding, txtPhoneNum.measuredHeight)
        txtPhoneNum.layoutParams = txtPhoneNumLP
        txtPhoneNum.setFrameOfView()

        //Pay Type
        lCurrentOriginY += txtFirstName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        lblPayType.measure(0,0)
        val lblPayTypeLP = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() + lCurrentOriginY, lblPayType.measuredWidth, lblPayType.measuredHeight)
        lblPayType.layoutParams = lblPayTypeLP

        val payTypeHalfWidth = (leftPanelWidth - MPUtility.kDefaultMediumPadding() - totalLeftPadding) / 2

        txtPayType.measure(0, 0)
        val txtPayTypeLP = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, payTypeHalfWidth, txtPayType.measuredHeight)
        txtPayType.layoutParams = txtPayTypeLP
        txtPayType.setFrameOfView()

        // The card-digits field takes the right half of this row, next to pay type.
        val lastDigitOriginX = lCurrentOriginX + payTypeHalfWidth + totalLeftPadding
        txtCCDigit.measure(0, 0)
        val lastDigitParam = MPUtility.getConstraintLayoutParam(lastDigitOriginX, lCurrentOriginY, payTypeHalfWidth, txtCCDigit.measuredHeight)
        txtCCDigit.layoutParams = lastDigitParam
        txtCCDigit.setFrameOfView()
        //Service Area
        lCurrentOriginY += txtCCDigit.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        lblServiceArealbl.measure(0,0)
        val lblServiceArealblLP = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() + lCurrentOriginY, lblServiceArealbl.measuredWidth, lblServiceArealbl.measuredHeight)
        lblServiceArealbl.layoutParams = lblServiceArealblLP

        txtServiceArea.measure(0, 0)
        // Spans the panel less medium padding, and takes its height from the pay-type field's
        // measurement.
        val txtServiceAreaLP = MPUtility.getConstraintLayoutParam(lCurrentOriginX, lCurrentOriginY, leftPanelWidth - MPUtility.kDefaultMediumPadding(), txtPayType.measuredHeight)
        txtServiceArea.layoutParams = txtServiceAreaLP
        txtServiceArea.setFrameOfView()
    }

    //Define your all click here

    private fun showPayTypePopup() {
        val list = arrayListOf(localizedString(R.string.select), localizedString(R.string.cash), localizedString(R.string.credit),
                localizedString(R.string.gift), localizedString(R.string.metis_gift), localizedString(R.string.ebt), localizedString(R.string.invoice))
        val adapter = AdapterPopup(list.toTypedArray())
        val listPopupWindow = ListPopupWindow(ctx)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.anchorView = txtPayType
        // The popup is a little narrower than its anchor field.
        listPopupWindow.width = txtPayType.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()
        listPopupWindow.setDropDownGravity(Gravity.START)
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            listPopupWindow.dismiss()
            // Maps the tapped row to a pay type. For example, row 2 shows the localized "credit"
            // text and stores CREDIT_CARD; row 0 blanks the field and stores NONE.
            when (position) {
                0 -> {
                    txtPayType.text = ""
                    currentFilter.payType = MPOrderPayType.NONE
                }
                1 -> {
                    txtPayType.text = list[position]
                    currentFilter.payType  = MPOrderPayType.CASH
                }
                2 -> {
                    txtPayType.text = list[position]
                    currentFilter.payType  = MPOrderPayType.CREDIT_CARD
                }
                3 -> {
                    txtPayType.text = list[position]
                    currentFilter.payType  = MPOrderPayType.GIFT
                }
                4 -> { // Metis Gift
                    txtPayType.text = list[position]
                    currentFilter.payType  = MPOrderPayType.METIS_GIFT
                }
                5 -> {
                    txtPayType.text = list[position]
                    currentFilter.payType  = MPOrderPayType.EBT
                }
                6 -> {
                    txtPayType.text = list[position]
                    currentFilter.payType  = MPOrderPayType.INVOICE
                }
            }
        }
        listPopupWindow.show()
    }
    /**
     * Returns without showing anything when no service areas exist, so the field can't be set.
     */
    private fun clickToRevenueCenter() {
        val allServiceArea = MPServiceAreaManager.getAllServiceArea()
        if (allServiceArea.isNullOrEmpty()) return

        val list = allServiceArea.map {
            it.name
        }.toMutableList()
        // Inserting "select" at the front shifts every area down one position. Tapping position 2
        // therefore picks allServiceArea[1], which is why the code reads index position - 1.
        list.add(0, localizedString(R.string.select))
        val adapter = AdapterPopup(list.toTypedArray())
        val listPopupWindow = ListPopupWindow(ctx)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.anchorView = txtServiceArea
        listPopupWindow.width = txtServiceArea.measuredWidth - MPUtility.kDefaultExtraSmallMediumPadding()
        listPopupWindow.setDropDownGravity(Gravity.START)
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            listPopupWindow.dismiss()
            txtServiceArea.text = list[position]
            if (position == 0) {
                txtServiceArea.text = ""
                // Clearing stores an empty string rather than null. createParam's isNullOrEmpty
                // check skips both.
                currentFilter.areaID = ""
            } else {
                txtServiceArea.text = list[position]
                val serviceArea = allServiceArea[position - 1]
                currentFilter.areaID = serviceArea.serviceAreaID
            }
        }
        listPopupWindow.show()
    }

    /**
     * Two-step pick: first a date, then a time. The time callback captures calSelectedDate, and
     * txtFrom and fromDate change only inside that callback, after both picks.
     */
    private fun showFromDateTimePicker() {
        val fromCalender = MPUtility.getLocalCalender()
        MPDialogManager.showMaxDatePicker(fromCalender) { _, retDate ->
            val calDate = retDate.toLong()

            val cal = MPUtility.getLocalCalender()
            cal.timeInMillis = calDate

            val calSelectedDate = MPUtility.getLocalCalender()
            calSelectedDate.timeInMillis = calDate
            // The day, month and year come from the picked value. Next, the hour, minute and
            // second are replaced from the time picker's calendar.
            calSelectedDate.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH))
            calSelectedDate.set(Calendar.YEAR, cal.get(Calendar.YEAR))
            calSelectedDate.set(Calendar.MONTH, cal.get(Calendar.MONTH))

            MPDialogManager.showTimePicker { _, _, calTime ->
                calSelectedDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY))
                calSelectedDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE))
                calSelectedDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND))

                // The shown text has minute precision in 12-hour form, while fromDate keeps the
                // seconds from calTime. isDateValid compares this text.
                txtFrom.text = MPUtility.getDateTimeByFormat(calSelectedDate.timeInMillis, "MM/dd/yyyy hh:mm a",
                        null)
                currentFilter.fromDate = calSelectedDate.timeInMillis.toDouble()
            }
        }
    }

    /**
     * Same date-then-time flow as the From picker, writing to txtTo and toDate.
     */
    private fun showToDateTimePicker() {
        val toCalender  = MPUtility.getLocalCalender()
        MPDialogManager.showMaxDatePicker(toCalender ) { _, retDate ->
            val calDate = retDate.toLong()

            val cal = MPUtility.getLocalCalender()
            cal.timeInMillis = calDate

            val calSelectedDate = MPUtility.getLocalCalender()
            calSelectedDate.timeInMillis = calDate
            calSelectedDate.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH))
            calSelectedDate.set(Calendar.YEAR, cal.get(Calendar.YEAR))
            calSelectedDate.set(Calendar.MONTH, cal.get(Calendar.MONTH))

            MPDialogManager.showTimePicker { _, _, calTime ->
                calSelectedDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY))
                calSelectedDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE))
                calSelectedDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND))

                txtTo.text = MPUtility.getDateTimeByFormat(calSelectedDate.timeInMillis, "MM/dd/yyyy hh:mm a", null)
                currentFilter.toDate = calSelectedDate.timeInMillis.toDouble()
            }
        }
    }

    /**
     * Entry point for applying the filter. It returns early, with a toast, on invalid dates, an
     * invalid phone number or an empty map. Only on success does it call listener.applyFilter.
     */
    fun createParam() {
        if (!isDateValid())
            return

        currentFilter.isFilterActive = true

        currentFilter.fromDate?.let {
            // The start date goes under the "dateCreated" key and the end date under "to", both as
            // Double milliseconds.
            filterParam["dateCreated"] = it
        }

        currentFilter.toDate?.let {
            filterParam["to"] = it
        }

        if (!currentFilter.refNum.isNullOrEmpty())
            filterParam["refNumber"] = currentFilter.refNum ?: ""

        if (!currentFilter.tableNum.isNullOrEmpty())
            filterParam["tableNum"] = currentFilter.tableNum ?: ""

        if (!currentFilter.orderNum.isNullOrEmpty())
            filterParam["orderNumber"] = currentFilter.orderNum ?: ""

        // When a first name is set, it fills both customerName and firstName, and lastName is not
        // sent. For example, first "Ann" and last "Lee" give customerName = "Ann" and firstName =
        // "Ann". A last name alone fills customerName and lastName.
        if (!(currentFilter.fName.isNullOrEmpty() && currentFilter.lName.isNullOrEmpty())) {
            if (!currentFilter.fName.isNullOrEmpty()) {
                filterParam["customerName"] = currentFilter.fName ?: ""
                filterParam["firstName"] = currentFilter.fName ?: ""
            } else if (!currentFilter.lName.isNullOrEmpty()) {
                filterParam["customerName"] = currentFilter.lName ?: ""
                filterParam["lastName"] = currentFilter.lName ?: ""
            } else {
                filterParam["firstName"] = currentFilter.fName ?: ""
                filterParam["lastName"] = currentFilter.lName ?: ""
                filterParam["customerName"] = "${currentFilter.fName ?: ""}%${currentFilter.lName}"
            }
        }

        if (!currentFilter.mobNumber.isNullOrEmpty()) {
            // An invalid number stops here with a toast, before applyFilter. Keys already put into
            // filterParam above remain in it.
            if (!currentFilter.mobNumber!!.isValidMobile()) {
                QMessage.showToast(localizedString(R.string.please_enter_valid_phone_number))
                return
            } else {
                filterParam["custPhoneNum"] = currentFilter.mobNumber ?: ""
            }
        }

        if (currentFilter.payType != MPOrderPayType.NONE)
            // The filter sends the enum's rawValue, not the localized label shown in the field.
            filterParam["paidType"] = currentFilter.payType.rawValue

        if (!currentFilter.ccDigit.isNullOrEmpty())
            filterParam["cvv"] = currentFilter.ccDigit ?: ""

        if (!currentFilter.areaID.isNullOrEmpty())
            filterParam["serviceAreaID"] = currentFilter.areaID ?: ""

        // Switch on means search older data, so the search is not local. isFromLocal is set before
        // the empty check, so it changes even when the call stops there.
        currentFilter.isFromLocal = !this.switchOldData.isChecked

        // Only map entries count. Turning on the old-data switch with nothing else filled still
        // triggers this toast.
        if (filterParam.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_fill_at_least_one_field))
            return
        }

        currentFilter.isFromLocal = !this.switchOldData.isChecked

        // The listener gets the shared map and the same currentFilter instance, not copies.
        listener.applyFilter(filterParam, currentFilter)
    }

    /**
     * Accepts having no dates at all. If either date is set, both are required, their shown texts
     * must differ, and From must not be later than To.
     */
    private fun isDateValid(): Boolean {
        if (currentFilter.fromDate != null || currentFilter.toDate != null) {
            if (currentFilter.fromDate == null || currentFilter.toDate == null) {
                QMessage.showToast(localizedString(R.string.from_date_and_to_date_both_are_mandatory))
                return false
            }
            // Compares the displayed minute-level text. Two picks within the same minute are
            // rejected even when their stored seconds differ.
            if (txtFrom.text == txtTo.text) {
                QMessage.showToast(localizedString(R.string.both_cant_be_same))
                return false
            }
            // Both dates are non-null at this point, so the 0.0 fallbacks never apply. For
            // example, a From of 2000 ms and a To of 1000 ms is rejected.
            if ((currentFilter.fromDate ?: 0.0) > (currentFilter.toDate ?: 0.0)) {
                QMessage.showToast(localizedString(R.string.from_date_can_not_bigger_than_to_date))
                return false
            }
        }
        return true
    }

    /**
     * Required by TextWatcher. Only afterTextChanged does any work.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Finds the source field by identity with each field's Editable, then stores null for empty
     * text so that createParam skips it. Any Editable that matches none of these fields is
     * ignored.
     */
    override fun afterTextChanged(s: Editable?) {
        when {
            s === txtRefNum.editText.editableText -> currentFilter.refNum = if (s.isNullOrEmpty()) null else s.toString()
            s === txtTableNum.editText.editableText -> currentFilter.tableNum = if (s.isNullOrEmpty()) null else s.toString()
            s === txtOrder.editText.editableText -> currentFilter.orderNum = if (s.isNullOrEmpty()) null else s.toString()
            s === txtFirstName.editText.editableText -> currentFilter.fName = if (s.isNullOrEmpty()) null else s.toString()
            s === txtLastName.editText.editableText -> currentFilter.lName = if (s.isNullOrEmpty()) null else s.toString()
            s === txtPhoneNum.editText.editableText -> currentFilter.mobNumber = if (s.isNullOrEmpty()) null else s.toString()
            s === txtCCDigit.editText.editableText -> currentFilter.ccDigit = if (s.isNullOrEmpty()) null else s.toString()
        }
    }

    fun setDataOnTextFields(currentObj: MPOrderFilterObject) {
        // Keeps the passed object itself, so later edits and createParam write into the caller's
        // instance.
        currentFilter = currentObj

        if (currentFilter.toDate != null)
            // Dates are formatted back from the stored Double milliseconds with the same pattern
            // the pickers use. A null date leaves its field's text as it was.
            txtTo.text = MPUtility.getDateTimeByFormat(currentFilter.toDate!!, "MM/dd/yyyy hh:mm a", null)

        if (currentFilter.fromDate != null)
            txtFrom.text = MPUtility.getDateTimeByFormat(currentFilter.fromDate!!, "MM/dd/yyyy hh:mm a", null)

        txtRefNum.text = currentFilter.refNum ?: ""
        txtTableNum.text = currentFilter.tableNum ?: ""
        txtOrder.text = currentFilter.orderNum ?: ""
        txtFirstName.text = currentFilter.fName ?: ""
        txtLastName.text = currentFilter.lName ?: ""
        txtPhoneNum.text = currentFilter.mobNumber ?: ""
        txtCCDigit.text = currentFilter.ccDigit ?: ""

        // Shows the enum's rawValue rather than the localized popup label. With NONE, the field
        // keeps its current text.
        if (currentFilter.payType != MPOrderPayType.NONE) {
            txtPayType.text = currentFilter.payType.rawValue
        }
        // Looks up the area name by ID. A null ID leaves the field as it is; when no area matches,
        // the field is set blank.
        if (currentFilter.areaID != null) {
            txtServiceArea.text = MPServiceAreaManager.getAllServiceArea()?.find {
                it.serviceAreaID == currentFilter.areaID
            }?.name ?: ""
        }

        // Restores the switch as the inverse of isFromLocal, matching how createParam reads it.
        this.switchOldData.isChecked = !currentFilter.isFromLocal
    }


}
