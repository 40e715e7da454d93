/*
 * Shows one waiting-list party as a row: name, guest count, waited and quoted time, notes, a
 * notification icon and a table icon, with edit and delete panels beside it. The constructor
 * builds and styles every child once. setDataForView fills the children and stores the item in
 * currentObject, which the click handlers pass to the delegate. setFrameOfActivityView and
 * getRequiredHeight both depend on the table-number visibility that setDataForView sets, so call
 * them after it; the frame method also needs layoutParams with a width and height.
 */
package com.torsabex.quanticpos.views.waitlist

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.TableReservationState
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.Calendar

class MPWaitListItemView(ctx: Context, private val listener: MPTableWaitingCellDelegate) :
    MPBaseView(ctx) {
    /**
     * Stays null until setDataForView runs, and every click handler does nothing while it is null.
     */
    private var currentObject: MPTableWaitingCellDM? = null
    private val lblTableNum = MaterialTextView(ctx)
    private val lblCustomer = MaterialTextView(ctx)
    private val lblAssignTable = MaterialTextView(ctx)
    private val lblQuoted = MaterialTextView(ctx)
    private val lblNotes = MaterialTextView(ctx)
    private val lblSize = MaterialTextView(ctx)
    private val lblSendAlert = MaterialTextView(ctx)
    /**
     * Despite the name this is a text view; with the icon typeface it draws a glyph, not an image.
     */
    private val ivDelete = MaterialTextView(ctx)
    /**
     * Holds the edit and delete panels side by side. setFrameOfActivityView places it starting at
     * the row's own width, so it begins at the row's right edge.
     */
    private val mpFrameView = FrameLayout(ctx)
    /**
     * The delete, assign-table and send-alert clicks go through this reference and do nothing once
     * it is cleared. The edit click calls the constructor's listener directly.
     */
    private val listenerRef: WeakReference<MPTableWaitingCellDelegate> = WeakReference(listener)
    private val mDeleteFrameView = FrameLayout(ctx)
    private val ivEdit = MaterialTextView(ctx)
    private val mEditFrameView = FrameLayout(ctx)

    init {
        initializeAllView()
    }

    /**
     * The edit frame is added to mpFrameView before the delete frame. Each icon sits inside its
     * own frame, so a click on the coloured panel counts, not only a click on the glyph.
     */
    private fun initializeAllView() {
        addView(lblCustomer)
        addView(lblAssignTable)
        addView(lblQuoted)
        addView(lblNotes)
        addView(lblSize)
        addView(lblSendAlert)
        addView(lblTableNum)
        mEditFrameView.addView(ivEdit)
        mpFrameView.addView(mEditFrameView)
        mDeleteFrameView.addView(ivDelete)
        mpFrameView.addView(mDeleteFrameView)
        addView(mpFrameView)
        designActivityView()
    }

    private fun designActivityView() {
        // Both values come from the same call and serve as the horizontal and vertical padding of
        // the customer label.
        val kDefaultInternalSmallPadding: Int = MPUtility.kDefaultInternalSmallPadding()
        val kDefaultInternalSmallPaddingy: Int = MPUtility.kDefaultInternalSmallPadding()

        //Customer Name
        lblCustomer.typeface = MPTheme.regularFont
        lblCustomer.setTextColor(MPTheme.darkColor)
        lblCustomer.setCustomTextSize(R.dimen._7ssp)
        lblCustomer.text = ""
        lblCustomer.ellipsize = TextUtils.TruncateAt.END
        lblCustomer.setPadding(kDefaultInternalSmallPadding, kDefaultInternalSmallPaddingy, kDefaultInternalSmallPadding, kDefaultInternalSmallPaddingy)


        //Guest Count
        lblSize.typeface = MPTheme.regularFont
        lblSize.setTextColor(MPTheme.darkColor)
        lblSize.setCustomTextSize(R.dimen._7ssp)
        lblSize.text = ""
        lblSize.gravity = Gravity.CENTER

        //Quoted Time
        lblQuoted.typeface = MPTheme.regularFont
        lblQuoted.setTextColor(MPTheme.darkColor)
        lblQuoted.setCustomTextSize(R.dimen._7ssp)
        lblQuoted.setText("")
        lblQuoted.setGravity(Gravity.CENTER)

        //Notes
        lblNotes.typeface = MPTheme.regularFont
        lblNotes.setTextColor(MPTheme.darkColor)
        lblNotes.setCustomTextSize(R.dimen._6ssp)
        lblNotes.setText("")
        lblNotes.setEllipsize(TextUtils.TruncateAt.END)
        // Notes wrap to at most two lines, and any longer text ends in an ellipsis.
        lblNotes.setMaxLines(2)
        lblNotes.setGravity(Gravity.CENTER)

        //Notified
        lblSendAlert.typeface = MPTheme.fontIcon
        lblSendAlert.setTextColor(MPTheme.darkColor)
        lblSendAlert.setCustomTextSize(R.dimen._11ssp)
        // This is the starting glyph. setDataForView swaps it for the tick version when the party
        // has been notified.
        lblSendAlert.setText(localizedString(R.string.icon_message))
        lblSendAlert.setGravity(Gravity.CENTER)

        //Sitting Table
        lblAssignTable.typeface = MPTheme.fontIcon
        lblAssignTable.setTextColor(MPTheme.darkColor)
        lblAssignTable.setCustomTextSize(R.dimen._16ssp)
        lblAssignTable.setText(localizedString(R.string.icon_table))
        lblAssignTable.setGravity(Gravity.CENTER)

        //Table Number
        lblTableNum.typeface = MPTheme.regularFont
        lblTableNum.setTextColor(MPTheme.darkColor)
        lblTableNum.setCustomTextSize(R.dimen._6ssp)
        lblTableNum.setText("")
        lblTableNum.setGravity(Gravity.CENTER)

        // Delete
        mpFrameView.setBackgroundColor(MPTheme.whiteColor)
        ivDelete.text = localizedString(R.string.icon_delete)
        ivDelete.setCustomTextSize(R.dimen._12ssp)
        ivDelete.setTextColor(MPTheme.whiteColor)
        ivDelete.typeface = MPTheme.fontIcon
        ivDelete.setGravity(Gravity.CENTER)
        ivDelete.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        mDeleteFrameView.setBackgroundColor(MPTheme.primaryColor)

        //Edit
        ivEdit.text = localizedString(R.string.icon_edit)
        ivEdit.setCustomTextSize(R.dimen._12ssp)
        ivEdit.setTextColor(MPTheme.whiteColor)
        ivEdit.typeface = MPTheme.fontIcon
        ivEdit.setGravity(Gravity.CENTER)
        ivEdit.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        mEditFrameView.setBackgroundColor(MPTheme.blueColor)

        //Set Listeners
        mEditFrameView.setOnClickListener { v: View? ->
            currentObject?.let {
                listener.clickToEditWaitingList(it)
            }
        }

        mDeleteFrameView.setOnClickListener { v: View? ->
            currentObject?.let { obj ->
                listenerRef.get()?.let { listener ->
                    listener.clickToDeleteReservation(obj)
                }
            }
        }
        lblAssignTable.setOnClickListener { v: View? ->
            currentObject?.let { obj ->
                listenerRef.get()?.let { listener ->
                    listener.clickToAssignTable(obj)
                }
            }
        }
        lblSendAlert.setOnClickListener { v: View? ->
            currentObject?.let { obj ->
                listenerRef.get()?.let { listener ->
                    listener.clickToSendAlertButton(obj)
                }
            }
        }

        this.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.colorLightBG, 0, 0, 0, MPUtility.kDefaultBorderWidth())
    }


    /**
     * Column widths are fractions of the row width: 0.25, 0.09, 0.13, 0.25, 0.14 and 0.14, which
     * add up to 1. For a width of 1000 the columns start at x 0, 250, 340, 470, 720 and 860. toInt
     * truncation can leave a few pixels unused.
     */
    fun setFrameOfActivityView() {
        val wdth = layoutParams.width
        val hight = layoutParams.height
        val cWidth25 = (wdth * 0.25).toInt()
        val cWidth09 = (wdth * 0.09).toInt()
        val cWidth13 = (wdth * 0.13).toInt()
        val cWidth14 = (wdth * 0.14).toInt()

        // A measure spec of 0 means UNSPECIFIED with size 0, so each label reports its natural
        // size.
        lblCustomer.measure(0, 0)
        lblCustomer.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, cWidth25, lblCustomer.measuredHeight)
        lblSize.measure(0, 0)
        // Every first-row column uses the customer label's height, so the columns share one top
        // and one height.
        lblSize.layoutParams = MPUtility.getConstraintLayoutParam(0 + cWidth25, 0, cWidth09, lblCustomer.measuredHeight)
        lblQuoted.measure(0, 0)
        lblQuoted.layoutParams = MPUtility.getConstraintLayoutParam(0 + cWidth25 + cWidth09, 0, cWidth13, lblCustomer.measuredHeight)
        lblNotes.measure(0, 0)
        lblNotes.layoutParams = MPUtility.getConstraintLayoutParam(0 + cWidth25 + cWidth09 + cWidth13, 0, cWidth25, lblCustomer.measuredHeight)
        lblSendAlert.measure(0, 0)
        lblSendAlert.layoutParams = MPUtility.getConstraintLayoutParam(0 + cWidth25 + cWidth09 + cWidth13 + cWidth25, 0, cWidth14, lblCustomer.measuredHeight)

        // When a table is assigned, its number sits at the top of the last column and the table
        // icon sits below it. Otherwise the icon alone takes the customer label's height.
        if (lblTableNum.visibility == View.VISIBLE) {
            lblTableNum.measure(0, 0)
            lblTableNum.layoutParams = MPUtility.getConstraintLayoutParam(cWidth25 + cWidth09 + cWidth13 + cWidth25 + cWidth14, MPUtility.kDefaultExtraSmallPadding(), cWidth14, lblTableNum.measuredHeight)
            lblAssignTable.measure(0, 0)
            lblAssignTable.layoutParams = MPUtility.getConstraintLayoutParam(cWidth25 + cWidth09 + cWidth13 + cWidth25 + cWidth14, lblTableNum.measuredHeight, cWidth14, lblAssignTable.measuredHeight)
        } else {
            lblAssignTable.measure(0, 0)
            lblAssignTable.layoutParams = MPUtility.getConstraintLayoutParam(cWidth25 + cWidth09 + cWidth13 + cWidth25 + cWidth14, 0, cWidth14, lblCustomer.measuredHeight)
        }



        ivEdit.measure(0, 0)
        ivEdit.gravity = Gravity.CENTER
        // The y offset comes from MPUtility.centerOrigin using the row height and the icon's
        // measured height.
        ivEdit.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.centerOrigin(hight, ivEdit.measuredHeight), ivEdit.measuredWidth, ivEdit.measuredHeight)
        // The edit panel is a fixed 1500 wide. The delete panel starts at x 1500, and the
        // 3000-wide container holds both panels.
        mEditFrameView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, 1500, hight)

        ivDelete.measure(0, 0)
        ivDelete.gravity = Gravity.CENTER
        ivDelete.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.centerOrigin(hight, ivDelete.measuredHeight), ivDelete.measuredWidth, ivDelete.measuredHeight)
        mDeleteFrameView.layoutParams = MPUtility.getFrameLayoutParam(1500, 0, 1500, hight)
        mpFrameView.layoutParams = MPUtility.getConstraintLayoutParam(wdth, 0, 3000, hight)
    }

    /**
     * Call this again each time the row is rebound. Every label and colour is reset on each
     * branch, so nothing is carried over from the previous item.
     */
    fun setDataForView(item: MPTableWaitingCellDM) {
        currentObject = item
        lblCustomer.text = item.custName
        lblNotes.text = item.notes
        lblSize.text = item.guestCount.toString()
        lblQuoted.setText("")

        // Both reservedAt and quotedTime must be positive, and a null counts as 0. reservedAt is
        // read as epoch milliseconds, and toLong drops any fraction. For example, an elapsed value
        // of 25 with a quote of 20 shows "25/20" in red. With either value missing the label shows
        // "N/A".
        if ((item.reservedAt ?: 0.0) > 0.0 && (item.quotedTime ?: 0) > 0) {
            val timeinBetween = MPUtility.getTimeinBetween((item.reservedAt ?: 0.0).toLong(), Calendar.getInstance().timeInMillis)
            lblQuoted.text = "$timeinBetween/${item.quotedTime}"
            // Red marks a wait longer than quoted; equal or shorter waits use the dark color.
            if (timeinBetween > (item.quotedTime ?: 0)) {
                lblQuoted.setTextColor(MPTheme.redColor)
            } else {
                lblQuoted.setTextColor(MPTheme.darkColor)
            }

        } else {
            lblQuoted.text = "N/A"
            lblQuoted.setTextColor(MPTheme.darkColor)
        }

        // Only the value 1 counts as notified. A null or any other number shows the plain message
        // icon in gray.
        if (item.isNotified != null && item.isNotified == 1) {
            lblSendAlert.setTextColor(MPTheme.colorLightGreen)
            lblSendAlert.text = localizedString(R.string.icon_message_tick)
        } else {
            lblSendAlert.setTextColor(MPTheme.darkGrayColor)
            lblSendAlert.text = localizedString(R.string.icon_message)
        }

        // A non-empty tableLayoutID marks the party as seated and shows the number, with an empty
        // string when tableNum is null. This visibility decides the layout and height, so relayout
        // after calling this.
        if (!item.tableLayoutID.isNullOrEmpty()) {
            lblAssignTable.setTextColor(MPTheme.primaryColor)
            lblTableNum.text = item.tableNum ?: ""
            lblTableNum.show()
        } else {
            lblAssignTable.setTextColor(MPTheme.darkGrayColor)
            lblTableNum.hide()
        }
    }

    /**
     * When the table number is visible, the height is the number plus the icon plus the
     * extra-small padding, raised to at least the customer label's height. For example, 20 + 40 +
     * 4 = 64 beats 30. Otherwise the height is just the customer label's height.
     */
    fun getRequiredHeight(): Int {
        lblCustomer.measure(0, 0)

        if (lblTableNum.visibility == View.VISIBLE) {
            lblTableNum.measure(0, 0)
            lblAssignTable.measure(0, 0)

            val requiredHeight = (lblTableNum.measuredHeight + lblAssignTable.measuredHeight + MPUtility.kDefaultExtraSmallPadding())
            return requiredHeight.coerceAtLeast(lblCustomer.measuredHeight)
        } else {
            return lblCustomer.measuredHeight
        }

    }

    /**
     * A plain mutable holder that the list fills and passes to setDataForView. Only some fields
     * are shown in the row; the rest travel back to the delegate with each click.
     */
    class MPTableWaitingCellDM {
        var custName: String = ""
        var custPhone: String = ""
        var notes: String = ""
        /**
         * Starts at 1, so a new entry counts as one guest until it is set.
         */
        var guestCount: Int = 1
        var reservationState: TableReservationState = TableReservationState.NONE
        /**
         * Compared against Calendar time in milliseconds, so it holds an epoch timestamp in
         * milliseconds.
         */
        var reservedAt: Double? = null
        var quotedTime: Int? = null
        var isNotified: Int? = null
        var reservationID: String = ""
        var customerID: String = ""
        var message: String? = null
        var tableLayoutID: String? = null
        var tableNum: String? = null
        var isApproved: Boolean = false
    }

    /**
     * The row passes its current item to these callbacks. clickToEditWaitingList takes a nullable
     * item, but the view only calls it with a non-null one.
     */
    interface MPTableWaitingCellDelegate {
        fun clickToDeleteReservation(cellDM: MPTableWaitingCellDM)
        fun clickToAssignTable(cellDM: MPTableWaitingCellDM)
        fun clickToSendAlertButton(cellDM: MPTableWaitingCellDM)
        fun clickToEditWaitingList(cellDM: MPTableWaitingCellDM?)
    }

}
