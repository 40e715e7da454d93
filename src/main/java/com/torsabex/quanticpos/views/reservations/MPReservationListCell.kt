/*
 * Draws one reservation row in a list: a date header, a message or bell icon with a reminder-count
 * badge and a loading spinner, the customer name and phone, an optional table number, and a
 * right-aligned row of edit, cancel and check-in buttons. All child views are created and styled
 * once in init. setCurrentObjectForCell binds a MPReservationListCellDM, setting text, visibility,
 * selection and click handlers. setLayoutParamsForViews then measures each child and places it at
 * explicit coordinates. Layout depends on what binding set and on the cell's own layoutParams
 * width, so bind first, assign layout params, then lay out; taps go out through the nested
 * delegate interface.
 */
package com.torsabex.quanticpos.views.reservations

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ProgressBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * The delegate is held twice: the message-icon handlers use the constructor property directly, and
 * the edit and check-in buttons use the weak reference.
 */
class MPReservationListCell(private val ctx: Context, private val listener: MPReservationListCellDelegate): MPBaseView(ctx) {
    /**
     * Last bound row model; edit and check-in taps pass it to the delegate, and layout reads its
     * tableNum. It stays null until setCurrentObjectForCell runs, so a tap before any bind passes
     * null.
     */
    private var currentObject: MPReservationListCellDM? = null

    //region ================================= [Variable Block] ================================
    private val lblReservationDate = MaterialTextView(ctx)
    private val lblMessageSend = MaterialTextView(ctx)
    private val lblReminderBadge = MaterialTextView(ctx)

    private val lblCustomerInfoValue = MaterialTextView(ctx)
    private val lblCustomerInfoTitle = MaterialTextView(ctx)

    private val lblTableInfoTitle = MaterialTextView(ctx)
    private val lblTableInfoValue = MaterialTextView(ctx)
    private val btnEdit = MaterialButton(ctx)
    private val btnCancel = MaterialButton(ctx)
    private val btnCheckin = MaterialButton(ctx)

    /**
     * Edit and check-in taps go through this reference, so they do nothing once the delegate has
     * been garbage-collected.
     */
    private val listenerRef: WeakReference<MPReservationListCellDelegate> = WeakReference(listener)
    /**
     * Spinner drawn in the message icon's slot while a message send is in progress for the bound
     * row.
     */
    private val progressLoader = ProgressBar(ctx)

    init {
        designViews()
    }

    private fun designViews(){
        setBackgroundColor(MPTheme.whiteColor)

        lblReservationDate.text = ""
        lblReservationDate.setTextColor(MPTheme.darkColor)
        lblReservationDate.typeface = MPTheme.regularFont
        lblReservationDate.setCustomTextSize(R.dimen._8ssp)
        addView(lblReservationDate)

        lblMessageSend.text = localizedString(R.string.icon_message)
        lblMessageSend.setTextColor(MPTheme.greenColor)
        lblMessageSend.typeface = MPTheme.fontIcon
        lblMessageSend.setCustomTextSize(R.dimen._11ssp)
        addView(lblMessageSend)

        // Reminder badge (shown when reminder count > 0)
        val badgeSize = customSizeDimens(R.dimen._7ssp).toInt()
        // Placeholder text; binding replaces it with the real count before the badge is shown.
        lblReminderBadge.text = "0"
        lblReminderBadge.setTextColor(MPTheme.whiteColor)
        lblReminderBadge.typeface = MPTheme.regularFont
        lblReminderBadge.setCustomTextSize(R.dimen._6ssp)
        lblReminderBadge.gravity = android.view.Gravity.CENTER
        lblReminderBadge.minWidth = badgeSize
        lblReminderBadge.minHeight = badgeSize
        lblReminderBadge.width = badgeSize
        lblReminderBadge.height = badgeSize
        lblReminderBadge.includeFontPadding = false
        // A corner radius of half the side turns the square badge into a circle; width, height and
        // the minimum sizes are all pinned to the same badgeSize.
        lblReminderBadge.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = badgeSize / 2f
            setColor(MPTheme.primaryColor)
        }
        hide(lblReminderBadge)
        addView(lblReminderBadge)

        // Selected buttons are filled with their accent color and show white text; unselected ones
        // are white with accent-colored text and a matching stroke. Binding sets isSelected to
        // mark a final state such as cancelled or checked in.
        val stateListEdit = intArrayOf(
            android.R.attr.state_selected
        )
        val stateListUnEdit = intArrayOf(
            -android.R.attr.state_selected
        )
        val colorStateEditButton = ColorStateList(
            arrayOf(stateListEdit, stateListUnEdit),
            intArrayOf(MPTheme.primaryColor, MPTheme.whiteColor)
        )

        val colorStateEditButtonText = ColorStateList(
            arrayOf(stateListEdit, stateListUnEdit),
            intArrayOf(MPTheme.whiteColor, MPTheme.primaryColor)
        )

        btnEdit.text = localizedString(R.string.edit)
        btnEdit.backgroundTintList = colorStateEditButton
        btnEdit.setTextColor(colorStateEditButtonText)
        btnEdit.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnEdit.setCustomTextSize(R.dimen._7ssp)
        btnEdit.typeface = MPTheme.regularFont
        btnEdit.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnEdit.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnEdit.insetTop = 0
        btnEdit.insetBottom = 0
        btnEdit.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnEdit.isAllCaps = false
        // Reads currentObject at tap time, so it reports the most recently bound row.
        btnEdit.setOnClickListener {
            this.listenerRef.get()?.let { l->
                l.clickDelegateToEditReservation(this.currentObject)
            }
        }
        addView(btnEdit)

        val stateListCancel = intArrayOf(
            android.R.attr.state_selected
        )
        val stateListUnCancel = intArrayOf(
            -android.R.attr.state_selected
        )
        val colorStateCancelButton = ColorStateList(
            arrayOf(stateListCancel, stateListUnCancel),
            intArrayOf(MPTheme.darkGrayColor, MPTheme.whiteColor)
        )

        val colorStateCancelButtonTExt = ColorStateList(
            arrayOf(stateListCancel, stateListUnCancel),
            intArrayOf(MPTheme.whiteColor, MPTheme.darkGrayColor)
        )
        btnCancel.text = localizedString(R.string.cancel)
        btnCancel.backgroundTintList = colorStateCancelButton
        btnCancel.setTextColor(colorStateCancelButtonTExt)
        btnCancel.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnCancel.setCustomTextSize(R.dimen._7ssp)
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnCancel.strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
        btnCancel.insetTop = 0
        btnCancel.insetBottom = 0
        btnCancel.isAllCaps =false
        btnCancel.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        // Cancel starts hidden and appears only for cancelled reservations after binding.
        hide(btnCancel)
        addView(btnCancel)


        val stateListCheckIn = intArrayOf(
            android.R.attr.state_selected
        )
        val stateListUnCheckIn = intArrayOf(
            -android.R.attr.state_selected
        )
        val colorStateCheckInBtn = ColorStateList(
            arrayOf(stateListCheckIn, stateListUnCheckIn),
            intArrayOf(MPTheme.greenColor, MPTheme.whiteColor)
        )

        val colorStateCheckInBtnText = ColorStateList(
            arrayOf(stateListCheckIn, stateListUnCheckIn),
            intArrayOf(MPTheme.whiteColor, MPTheme.greenColor)
        )
        btnCheckin.text = localizedString(R.string.check_in)
        btnCheckin.backgroundTintList = colorStateCheckInBtn
        btnCheckin.setTextColor(colorStateCheckInBtnText)
        btnCheckin.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnCheckin.insetTop = 0
        btnCheckin.insetBottom = 0
        btnCheckin.isAllCaps  =false
        btnCheckin.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnCheckin.strokeColor = ColorStateList.valueOf(MPTheme.greenColor)
        // Selection only changes colors, so this still fires for a row that is already checked in.
        btnCheckin.setOnClickListener {
            this.listenerRef.get()?.let { l->
                l.clickDelegateToCheckInReservation(this.currentObject)
            }
        }
        btnCheckin.typeface = MPTheme.regularFont
        btnCheckin.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnCheckin.setCustomTextSize(R.dimen._7ssp)
        addView(btnCheckin)

        lblTableInfoTitle.setCustomTextSize(R.dimen._7ssp)
        lblTableInfoTitle.setTextColor(MPTheme.darkGrayColor)
        lblTableInfoTitle.typeface = MPTheme.regularFont
        // Title is the localized word for table followed by "#"; the value label supplies a
        // leading space and the number.
        lblTableInfoTitle.text = localizedString(R.string.table) + "#"
        addView(lblTableInfoTitle)

        lblTableInfoValue.setCustomTextSize(R.dimen._7ssp)
        lblTableInfoValue.setTextColor(MPTheme.primaryColor)
        lblTableInfoValue.typeface = MPTheme.lightFont
        addView(lblTableInfoValue)




        lblCustomerInfoTitle.setCustomTextSize(R.dimen._7ssp)
        lblCustomerInfoTitle.setTextColor(MPTheme.darkGrayColor)
        lblCustomerInfoTitle.typeface = MPTheme.regularFont
        addView(lblCustomerInfoTitle)

        lblCustomerInfoValue.setCustomTextSize(R.dimen._7ssp)
        lblCustomerInfoValue.setTextColor(MPTheme.darkGrayColor)
        lblCustomerInfoValue.typeface = MPTheme.lightFont
        addView(lblCustomerInfoValue)


        // Bottom padding plus a gray border on a white background separate adjacent cells.
        setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        this.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, borderWidth = MPUtility.kDefaultBorderWidth())

        progressLoader.indeterminateTintList = ColorStateList.valueOf(MPTheme.blackColor2)
        // Hidden until a bound row has isMessageLoading set.
        hide(progressLoader)
        addView(progressLoader)

    }

    /**
     * Relies on this.layoutParams already being assigned; its width is the right edge that the
     * icon and buttons are measured from. Call it after setCurrentObjectForCell, since it measures
     * the bound text and skips views that binding hid.
     */
    fun setLayoutParamsForViews(){
        val w = this.layoutParams.width
        val h = this.layoutParams.height


        // Header information
        lblReservationDate.measure(0, 0)
        // The measure(0, 0) calls pass unspecified specs, so each child takes its natural size
        // with no wrapping or width cap.
        val x = MPUtility.kDefaultMediumPadding()
        val y = MPUtility.kDefaultInternalSmallPadding()
        lblReservationDate.layoutParams = MPUtility.getConstraintLayoutParam(x, y, lblReservationDate.measuredWidth, lblReservationDate.measuredHeight)

        lblMessageSend.measure(0, 0)
        // The icon sits the small padding plus one medium padding in from the right edge. For
        // example, with w 400, small padding 8, medium padding 12 and an icon 30 wide, xx = 400 -
        // 8 - 42 = 350.
        val xx = w - MPUtility.kDefaultInternalSmallPadding() - (lblMessageSend.measuredWidth + MPUtility.kDefaultMediumPadding())
        val yy = y
        lblMessageSend.layoutParams = MPUtility.getConstraintLayoutParam(xx, yy, lblMessageSend.measuredWidth, lblMessageSend.measuredHeight)
        progressLoader.measure(0, 0)
        // The spinner reuses the icon's origin and measured size, so it fills the same slot;
        // binding never shows the two together.
        progressLoader.layoutParams = MPUtility.getConstraintLayoutParam(xx, yy, lblMessageSend.measuredWidth, lblMessageSend.measuredHeight)

        // Position badge at top-right of the messaging icon
        if (lblReminderBadge.visibility == View.VISIBLE) {
            lblReminderBadge.measure(0, 0)
            // The badge overlaps the icon's top-right corner by a third of its size. With xx 350,
            // an icon 30 wide and an 18-pixel badge, badgeX = 350 + 30 - 6 = 374, and badgeY sits
            // 6 above yy.
            val badgeX = xx + lblMessageSend.measuredWidth - (lblReminderBadge.measuredWidth / 3)
            val badgeY = yy - (lblReminderBadge.measuredHeight / 3)
            lblReminderBadge.layoutParams = MPUtility.getConstraintLayoutParam(badgeX, badgeY, lblReminderBadge.measuredWidth, lblReminderBadge.measuredHeight)
        }

        // Customer phone/name information
        val yyy = y + (lblReservationDate.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        lblCustomerInfoTitle.measure(0, 0)
        lblCustomerInfoTitle.layoutParams = MPUtility.getConstraintLayoutParam(x, yyy, lblCustomerInfoTitle.measuredWidth, lblCustomerInfoTitle.measuredHeight)

        // Name and phone stack directly under the date with no gap between them; the title label
        // holds custName and the value label holds custPhone.
        val yy2 = yyy + (lblCustomerInfoTitle.measuredHeight)
        lblCustomerInfoValue.measure(0, 0)
        lblCustomerInfoValue.layoutParams = MPUtility.getConstraintLayoutParam(x, yy2, lblCustomerInfoValue.measuredWidth, lblCustomerInfoValue.measuredHeight)


        val yy3 = yy2 + (lblCustomerInfoValue.measuredHeight)
        val dob = this.currentObject?.tableNum
        // The table row is laid out only when the bound row has a table number, matching the
        // visibility set by binding. It sits an extra-small-medium gap below the phone, with the
        // number placed right after the title's width.
        if (!dob.isNullOrEmpty()) {
            val yy4 = yy3 + MPUtility.kDefaultExtraSmallMediumPadding()
            lblTableInfoTitle.measure(0, 0)
            lblTableInfoTitle.layoutParams = MPUtility.getConstraintLayoutParam(x, yy4, lblTableInfoTitle.measuredWidth, lblTableInfoTitle.measuredHeight)

            lblTableInfoValue.measure(0, 0)
            lblTableInfoValue.layoutParams = MPUtility.getConstraintLayoutParam(x + lblTableInfoTitle.measuredWidth, yy4, lblTableInfoValue.measuredWidth, lblTableInfoValue.measuredHeight)
        }
        // Buttons share the top line of the name block and are packed leftward from the right edge
        // in the order check-in, cancel, edit, each followed by a medium padding gap; hidden
        // buttons take no space.
        val yyy4 = y + lblReservationDate.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        var currentX = w - MPUtility.kDefaultInternalSmallPadding()
        if (btnCheckin.visibility == View.VISIBLE) {
            btnCheckin.measure(0, 0)
            // With w 400, small padding 8, medium padding 12 and a check-in button 80 wide,
            // currentX goes from 392 to 300; a cancel button 70 wide would then land at 218.
            currentX -= btnCheckin.measuredWidth + MPUtility.kDefaultMediumPadding()
            btnCheckin.layoutParams = MPUtility.getConstraintLayoutParam(currentX, yyy4, btnCheckin.measuredWidth, btnCheckin.measuredHeight)
        }

        if (btnCancel.visibility == View.VISIBLE) {
            btnCancel.measure(0, 0)
            currentX -= btnCancel.measuredWidth + MPUtility.kDefaultMediumPadding()
            btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(currentX, yyy4, btnCancel.measuredWidth, btnCancel.measuredHeight)
        }

        if (btnEdit.visibility == View.VISIBLE) {
            btnEdit.measure(0, 0)
            currentX -= btnEdit.measuredWidth + MPUtility.kDefaultMediumPadding()
            btnEdit.layoutParams = MPUtility.getConstraintLayoutParam(currentX, yyy4, btnEdit.measuredWidth, btnEdit.measuredHeight)
        }
    }

    /**
     * Hides all three buttons and unselects check-in first, then shows only what the row's state
     * calls for, so a reused cell does not keep the previous row's buttons. Follow it with
     * setLayoutParamsForViews so the new text and visibility get positioned.
     */
    fun setCurrentObjectForCell(obj: MPReservationListCellDM) {
        this.currentObject = obj
        hide(btnEdit)
        hide(btnCancel)
        hide(btnCheckin)
        btnCheckin.isSelected = false
        // A zero date skips formatting; otherwise reservDate goes through getDateTimeByFormat with
        // the month name, day-year and 12-hour time with AM/PM.
        if (!obj.reservDate.isNilOrZero()) {
            lblReservationDate.text =  MPUtility.getDateTimeByFormat(obj.reservDate, "MMMM, dd-yyyy hh:mm a", null)
        }

        // A null table number and an empty one both hide the table title and value.
        if (obj.tableNum.isNullOrEmpty()) {
            hide(lblTableInfoTitle)
            hide(lblTableInfoValue)

        } else {
            lblTableInfoValue.text =  " " +obj.tableNum
            show(lblTableInfoTitle)
            show(lblTableInfoValue)
        }
        // Set message/notification icon and click handlers
        if (obj.isNotified == 1) {
            // If already notified, show a different icon/color and send reminder on click
            lblMessageSend.text = localizedString(R.string.icon_bell)
            lblMessageSend.setTextColor(MPTheme.blackColor2)
            lblMessageSend.typeface = MPTheme.fontIcon
            // A null reminder count counts as zero. Counts above 99 show as "99+", and zero hides
            // the badge.
            val remindersSent = obj.numOfReminderSent ?: 0
            if (remindersSent > 0) {
                lblReminderBadge.text = if (remindersSent > 99) "99+" else remindersSent.toString()
                show(lblReminderBadge)
            } else {
                hide(lblReminderBadge)
            }
            // Each bind replaces the click listener. The handler captures this obj and checks its
            // isMessageLoading at tap time, so taps during a send are ignored.
            lblMessageSend.setOnClickListener {
                if (!obj.isMessageLoading) {
                    this.listener.clickDelegateToSendReminderMessageReservation(obj)
                }
            }
        } else {
            lblMessageSend.text = localizedString(R.string.icon_message)
            lblMessageSend.setTextColor(MPTheme.grayColor)
            lblMessageSend.typeface = MPTheme.fontIcon
            hide(lblReminderBadge)
            lblMessageSend.setOnClickListener {
                if (!obj.isMessageLoading) {
                    this.listener.clickDelegateToSendMessageReservation(obj)
                }
            }
        }
        // Loading swaps the icon and badge for the spinner; when not loading, the badge keeps the
        // visibility chosen above.
        if (obj.isMessageLoading) {
            hide(lblMessageSend)
            hide(lblReminderBadge)
            show(progressLoader)
        } else {
            hide(progressLoader)
            show(lblMessageSend)
        }



        /* Left portion informaiton set phone number and the customer name*/
        lblCustomerInfoTitle.text =  obj.custName
        lblCustomerInfoValue.text = obj.custPhone


        // RESERVED shows edit and an unselected check-in. CANCELLED shows only a selected, filled
        // cancel button, and CHECKEDIN shows only a selected check-in. NONE and any other state
        // leave all buttons hidden.
        when(obj.reservationState) {
            TableReservationState.RESERVED -> {
                show(btnEdit)
                hide(btnCancel)
                show(btnCheckin)
            }
            TableReservationState.CANCELLED -> {
                show(btnCancel)
                btnCancel.isSelected = true


            }
            TableReservationState.CHECKEDIN -> {
                show(btnCheckin)
                btnCheckin.isSelected = true


            }
            else -> {
                hide(btnCancel)
                hide(btnCheckin)
                hide(btnEdit)
                btnCheckin.isSelected = false
            }
        }

    }

        /**
         * Callbacks for the row's four taps; each receives the row model, which is null for an
         * edit or check-in tap before any bind.
         */
        interface MPReservationListCellDelegate {
            fun clickDelegateToSendMessageReservation(obj: MPReservationListCellDM?)
            fun clickDelegateToSendReminderMessageReservation(obj: MPReservationListCellDM?)
            fun clickDelegateToEditReservation(obj: MPReservationListCellDM?)
            fun clickDelegateToCheckInReservation(obj: MPReservationListCellDM?)

        }

        /**
         * Plain mutable model for one row. The defaults give a zero date, no table, an empty name
         * and phone, and state NONE, which binds as a row with no action buttons.
         */
        class MPReservationListCellDM {
            var reservDate: Double = 0.0
            var isNotified: Int? = null
            var numOfReminderSent: Int? = null
            var tableNum: String? = null
            var custName: String = ""
            var custPhone: String = ""
            var reservationID: String = ""
            var reservationState: TableReservationState = TableReservationState.NONE
            var isMessageLoading: Boolean = false
            /**
             * Alias for isNotified. Kotlin compiles isNotified's setter as setNotified, so this
             * property's setter is renamed for the JVM to avoid a clashing signature.
             */
            var notified: Int?
                get() = isNotified
                @JvmName("setNotifiedValue") set(value) { isNotified = value }
            /**
             * The same alias pattern for isMessageLoading, whose setter compiles to
             * setMessageLoading.
             */
            var messageLoading: Boolean
                get() = isMessageLoading
                @JvmName("setMessageLoadingValue") set(value) { isMessageLoading = value }
        }


}
