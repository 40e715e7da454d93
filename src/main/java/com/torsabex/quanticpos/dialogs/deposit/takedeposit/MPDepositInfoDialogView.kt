/*
 * Collects a customer's deposit details in a card dialog: event info, a redeem-on-date flag, event
 * date and time, event type, amount and notes. On Continue it validates them, fills a deposit
 * information object and starts a fresh order for the customer that holds a deposit cart item.
 * Then it opens the order screen. Construction runs initializeViews, which builds the view tree
 * and then styles it and wires its handlers through designViews. The owner must then give this
 * view layout params with a concrete width and height and call setLayoutParams, which places every
 * child at absolute coordinates. The picker and amount callbacks fill currentObject step by step,
 * and clickToButtonContinue completes it.
 */
package com.torsabex.quanticpos.dialogs.deposit.takedeposit

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderHelper3
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPDepositInformationObject
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBEventType
import com.torsabex.quanticpos.utils.MPTheme
import java.util.Calendar

/**
 * The view is built only through this custom constructor and never inflated from XML, so the lint
 * warning about a missing view constructor is suppressed.
 */
@SuppressLint("ViewConstructor")
class MPDepositInfoDialogView(
    private val ctx: Context,
    private val currentCBCustomer: CBCustomer?,
    private val listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val callback: () -> Unit
) : CardView(ctx) {

    private val vwTopBar = MPCommonDialogTopBar(ctx, listener)
    /**
     * contentViewMain holds the scroll view and the top bar; contentView is the scroll view's
     * single child and holds every form control.
     */
    private val contentViewMain = MPBaseView(ctx)
    private val contentView = MPBaseView(ctx)

    private val txtEventInfo = MPIconTextField(ctx)
    private val txtNotes = MPCommonEditText(ctx)
    private val cbRedeem = MPCheckMarkView(ctx)
    private val txtDateTime = MPIconTextField(ctx)
    private val txtEventType = MPIconTextField(ctx)
    private val txtAmount = MPIconTextField(ctx)
    private val btnContinue = MaterialButton(ctx)

    /**
     * Stays null until the event type field is first tapped, then caches the loaded list;
     * showEventTypeDropDown sorts it in place.
     */
    private var aryAllEventType : ArrayList<CBEventType>? = null

    /**
     * Supplies the customerID for the deposit and becomes the customer of the new order; it may be
     * null.
     */
    private var currentCustomer: CBCustomer? = null

    val scrollView = ScrollView(ctx)

    /**
     * Shared state for the whole dialog: the amount, event type and date handlers write into it as
     * the user picks values.
     */
    private val currentObject = MPDepositInformationObject()

    init {
        initializeViews()
    }

    private fun initializeViews() {
        currentCustomer = currentCBCustomer

        contentView.addView(txtEventInfo)
        contentView.addView(cbRedeem)
        contentView.addView(txtDateTime)
        contentView.addView(txtEventType)
        contentView.addView(txtAmount)
        contentView.addView(txtNotes)
        contentView.addView(btnContinue)
        // The scroll view goes in before the top bar, so the top bar is the later child and is
        // drawn over it.
        scrollView.addView(contentView)

        contentViewMain.addView(scrollView)
        contentViewMain.addView(vwTopBar)
        addView(contentViewMain)

        designViews()
    }

    private fun designViews() {
        contentViewMain.setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.deposit_information))

        cbRedeem.checkmarkText = localizedString(R.string.redeem_onselected_date)
        cbRedeem.checkmarkTextColor = MPTheme.darkColor
        cbRedeem.checkBoxColor = MPTheme.primaryColor
        cbRedeem.setTextSize(R.dimen._6ssp)
        cbRedeem.setCheckBoxSize(R.dimen._7ssp)

        txtEventInfo.setPlaceholderText(localizedString(R.string.enter_event_information))
        txtEventInfo.setTextSize(R.dimen._6ssp)

        txtNotes.hint = localizedString(R.string.notes)
        txtNotes.setCustomTextSize(R.dimen._6ssp)
        txtNotes.setTextColor(MPTheme.darkColor)
        txtNotes.setHintTextColor(MPTheme.hintGrayColor)
        txtNotes.setBackgroundColor(MPTheme.offWhiteColor)
        txtNotes.setPadding(MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultExtraSmallPadding())
        txtNotes.minHeight = customSizeDimens(R.dimen._35sdp).toInt()
        txtNotes.typeface = MPTheme.regularFont
        txtNotes.gravity = Gravity.START

        txtDateTime.setPlaceholderText(localizedString(R.string.select_time_n_date).toUpper())
        txtDateTime.editText.isClickable = true
        // The date, type and amount fields are made non-focusable so a tap opens a picker or
        // dialog instead of the soft keyboard.
        txtDateTime.editText.isFocusable = false
        txtDateTime.setTextSize(R.dimen._6ssp)

        // Defaults the event time to now so the date field is never empty when the dialog opens.
        currentObject.eventDateTime = MPUtility.currentMilliSecond
        // Formats in the location's timezone, so 3:05 PM on 7 March shows as "03/07/2024 03:05 PM"
        // in that zone.
        txtDateTime.text = MPUtility.getDateTimeByFormat(currentObject.eventDateTime, "MM/dd/yyyy hh:mm a", MPLocationManager.locationObject?.timezone)
        txtDateTime.setRightText(localizedString(R.string.icon_date))
        txtDateTime.showRightSideIcon()
        txtDateTime.editText.isFocusableInTouchMode = false
        txtDateTime.editText.setClickWithDebounce {
            this.clickToSelectDateAction()
        }

        txtEventType.setPlaceholderText(localizedString(R.string.type_of_event))
        txtEventType.textInputLayout.isErrorEnabled = true
        txtEventType.setTextSize(R.dimen._6ssp)
        txtEventType.editText.isClickable = true
        txtEventType.setLeftText(localizedString(R.string.icon_dropdown))
        txtEventType.showRightSideIcon()
        txtEventType.editText.isFocusable = false
        txtEventType.editText.isFocusableInTouchMode = false
        txtEventType.editText.setClickWithDebounce {
            this.getAllEventTypeList()
        }

        txtAmount.setPlaceholderText(localizedString(R.string.amount))
        txtAmount.textInputLayout.isErrorEnabled = true
        txtAmount.setTextSize(R.dimen._6ssp)
        txtAmount.editText.isClickable = true
        txtAmount.editText.isFocusable = false
        txtAmount.editText.isFocusableInTouchMode = false
        txtAmount.editText.setClickWithDebounce {
            MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount), object :
                AmountListener {
                override fun onAmountEnter(amount: Double) {
                    // Keeps the raw Double for the deposit while the field shows the
                    // currency-formatted string; Continue checks only that this text is non-empty.
                    currentObject.amount = amount
                    txtAmount.text = getAmountWithCurrency(amount)
                }
            }, MPAmountPadType.NUMBERDECIMAL)
        }

        btnContinue.text = localizedString(R.string.continue_txt)
        btnContinue.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnContinue.insetTop = 0
        btnContinue.insetBottom = 0
        btnContinue.isAllCaps = false
        btnContinue.minHeight = 0
        btnContinue.minWidth = 0
        btnContinue.setTextColor(MPTheme.whiteColor)
        btnContinue.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        btnContinue.setCustomTextSize(R.dimen._7ssp)
        btnContinue.typeface = MPTheme.regularFont
        btnContinue.setOnClickListener {
            this.clickToButtonContinue()
        }

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())

        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.dialogCornerRadius
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    /**
     * Requires this.layoutParams to be set with real pixel sizes beforehand. Negative values such
     * as MATCH_PARENT would produce wrong frames.
     */
    fun setLayoutParams() {

        val w = this.layoutParams.width
        val h = this.layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        val topBarY = vwTopBar.getRequiredHeight()
        // The scroll area fills everything below the top bar: with h = 900 and a top bar 120 high,
        // it starts at y 120 and is 780 high.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, topBarY, w, (h-topBarY))
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, (h-topBarY))

        // topY is the running vertical offset. Each child is measured unconstrained, placed at
        // topY and then moves topY down by its height plus a gap.
        var topY = MPUtility.kDefaultMediumPadding()
        // Each field is 80% of the dialog width and centred, so w = 1000 gives fields 800 wide.
        var width1 = (w * 0.8).toInt()

        txtEventInfo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        txtEventInfo.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, width1), topY, width1, txtEventInfo.measuredHeight)
        txtEventInfo.setFrameOfView()
        topY += (txtEventInfo.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        cbRedeem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        cbRedeem.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, width1), topY, width1, cbRedeem.measuredHeight)
        cbRedeem.setFrameOfView()
        topY += (cbRedeem.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())

        txtDateTime.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        txtDateTime.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, width1), topY, width1, txtDateTime.measuredHeight)
        txtDateTime.setFrameOfView()
        topY += (txtDateTime.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())

        txtEventType.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        txtEventType.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, width1), topY, width1, txtEventType.measuredHeight)
        txtEventType.setFrameOfView()
        // No gap is added after the event type field, so the notes box sits directly beneath it.
        topY += (txtEventType.measuredHeight)

        // Screen order comes from topY here, not from the order in initializeViews, so notes
        // appear above the amount field.
        txtNotes.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        txtNotes.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, width1), topY, width1, txtNotes.measuredHeight)
        topY += (txtNotes.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        txtAmount.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        txtAmount.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(w, width1), topY, width1, txtAmount.measuredHeight)
        txtAmount.setFrameOfView()
        topY += (txtAmount.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        btnContinue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val x = MPUtility.centerOrigin(w, btnContinue.measuredWidth)
        btnContinue.layoutParams = MPUtility.getConstraintLayoutParam(x, topY, btnContinue.measuredWidth, btnContinue.measuredHeight)
        topY += (btnContinue.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

    }

    /**
     * Loads event types lazily: it tries this location's types first and falls back to every event
     * type. If both are empty it shows a toast, but the dropdown still opens, with an empty list.
     */
    private fun getAllEventTypeList() {
        if (aryAllEventType != null && aryAllEventType!!.size > 0) {
            showEventTypeDropDown()
        }
        else {
            aryAllEventType = CouchbaseDBHelper3.getAllEventTypeFromLocation(MPLocationManager.locationID)
            if (aryAllEventType == null || aryAllEventType!!.size == 0) {
                aryAllEventType = CouchbaseDBHelper3.getAllEventType()
            }
            if (aryAllEventType == null || aryAllEventType!!.size == 0) {
                QMessage.showToast(localizedString(R.string.no_event_type_found))
            }
            showEventTypeDropDown()
        }
    }

    private fun showEventTypeDropDown() {
        val aryOfStr = ArrayList<String>()
        if (aryAllEventType != null && aryAllEventType!!.size > 1) {
            // Sorting in place before aryOfStr is built keeps the displayed names and
            // aryAllEventType in the same order. onItemSelect relies on this to map a position
            // back to an event type.
            aryAllEventType!!.sortBy { it.name }
        }
        if (aryAllEventType != null) {
            for (objMVEventType in aryAllEventType!!) {
                aryOfStr.add(objMVEventType.name)
            }
        }

        val objCommon = object : CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                // position indexes the sorted aryAllEventType directly. Any change to sorting or
                // filtering of aryOfStr must be applied to that list too.
                val objMVEventType = aryAllEventType!![position]
                currentObject.eventType = objMVEventType
                txtEventType.text = objMVEventType.name
            }
        }

        MPDialogManager.showCommonListDialog(aryOfStr, "Select Type of Event", ctx, objCommon)
    }

    /**
     * Opens a date picker and then a time picker, and stores the combined instant only if it is
     * not in the past.
     */
    private fun clickToSelectDateAction() {
        MPDialogManager.showDatePicker { dateTime, millisecond ->
            val currentCal = MPUtility.localCalender
            currentCal.timeInMillis = millisecond.toLong()
            // The picked date's instant plus 20 minutes becomes the earliest allowed time. Picking
            // 23:50 rolls to 00:10 of the next day, and that next day is then used as the date
            // below.
            currentCal.add(Calendar.MINUTE, 20)

            var minimumTimeCal : Calendar? = null

            // Only restrict the time picker when the chosen date is today
            val currentDate = MPUtility.localCalender
            // Compares year, month and day with today. For any other day minimumTimeCal stays null
            // and the time picker is not limited.
            if (currentCal.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
                currentCal.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
                currentCal.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH)) {
                minimumTimeCal = currentCal
            }

            MPDialogManager.showDisableTimePicker(minimumTimeCal) { timeInTxt, timeInMilliSecond ->
                val selectedTimeCal = MPUtility.localCalender
                selectedTimeCal.timeInMillis = timeInMilliSecond.toLong()
                // Copies only the date fields from currentCal onto the chosen time, so the result
                // is the picked day at the picked clock time.
                selectedTimeCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH))
                selectedTimeCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR))
                selectedTimeCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH))
                // A time before the current moment is rejected with a toast. The previous
                // eventDateTime and field text stay unchanged.
                if (selectedTimeCal.timeInMillis < MPUtility.currentMilliSecond) {
                    QMessage.showToast(localizedString(R.string.date_cannot_be_less_than_current_date))
                    return@showDisableTimePicker
                }
                // This local name hides the txtDateTime field, which is why the next assignment
                // uses the this@MPDepositInfoDialogView qualifier.
                val txtDateTime = MPUtility.getDateTimeByFormat(selectedTimeCal.timeInMillis.toDouble(), "MM/dd/yyyy hh:mm a", MPLocationManager.locationObject?.timezone)
                currentObject.eventDateTime = selectedTimeCal.timeInMillis.toDouble()
                this@MPDepositInfoDialogView.txtDateTime.text = txtDateTime
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. The date is required
     * only when the redeem box is checked, and the amount check looks at the field text, not the
     * stored value.
     */
    private fun clickToButtonContinue() {
        if (txtEventInfo.text.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_enter_event_info))
            return
        }
        if (txtDateTime.text.isEmpty() && cbRedeem.isChecked) {
            QMessage.showToast(localizedString(R.string.please_enter_event_date))
            return
        }
        if (txtEventType.text.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_enter_event_type))
            return
        }
        if (txtAmount.text.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_enter_deposit_amount))
            return
        }
        // A deposit item must exist for the current location; without one nothing is written and
        // no order is touched.
        val objMVItem = CouchbaseDBHelper8.getDepositItem(MPLocationManager.locationID)
        if (objMVItem == null) {
            QMessage.showToast(localizedString(R.string.please_create_a_deposit_item_for_this_location))
            return
        }
        currentObject.eventNote = txtNotes.text.toString()
        currentObject.eventInfo = txtEventInfo.text
        currentObject.depositItem = objMVItem
        // With no customer the deposit gets an empty customerID instead of null.
        currentObject.customerID = currentCustomer?.customerID ?: ""
        // Checked stores date-based as 1 and keeps the chosen time. Unchecked stores 0 and resets
        // eventDateTime to 0.0, so any picked date is dropped.
        if (cbRedeem.isChecked) {
            currentObject.setDateBased(1)
        }
        else {
            currentObject.setDateBased(0)
            currentObject.eventDateTime = 0.0
        }
        // The deposit info is stored before any order change. Any existing order is removed before
        // the customer and default service area are set, so the new cart item goes into a fresh
        // order.
        MPCustomerManager.setDepositInfoObject(currentObject)
        if (MPAddOrderManager.currentOrder != null) {
            MPAddOrderManager.removeCurrentOrder(true)
        }
        MPAddOrderManager.setCurrentCustomer(currentCustomer)
        MPAddOrderManager.setDefaultServiceArea()
        MPOrderHelper3.createDepositCartItem(currentObject)
        // The caller's callback runs after the cart item is created and before the app moves to
        // the order screen.
        callback()
        MPCommonFunctions.goToOrderScreen()
    }

}
