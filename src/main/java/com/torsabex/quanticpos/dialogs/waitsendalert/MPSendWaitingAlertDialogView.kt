/*
 * Shows a card dialog that builds an approve or decline alert message for one waitlist entry, lets
 * staff edit it and passes the entry back through the callback. setDataForObject stores a copy of
 * the entry and calls refreshDataForScreen, which fills the chosen template and re-runs
 * setFrameOfActivityView. The two checkmark listeners keep one option selected and call that same
 * refresh. A debounced text flow, launched on a main-thread scope that is cancelled on detach,
 * copies edits into currentObject.notes. onSaveClicked checks the phone and the message before
 * invoking the callback.
 */
package com.torsabex.quanticpos.dialogs.waitsendalert

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ScrollView

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.deepCopy
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.waitlist.MPWaitListItemView

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPSendWaitingAlertDialogView(private val ctx: Context, private val callback: (MPWaitListItemView.MPTableWaitingCellDM) -> Unit, private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : CardView(ctx) {
    val scrollView = ScrollView(ctx)
    private val contentView: MPBaseView = MPBaseView(ctx)
    /**
     * Replaced by a deep copy in setDataForObject. The text flow writes notes into it, and
     * validateSendAlert sets its message before it is handed to the callback.
     */
    var currentObject = MPWaitListItemView.MPTableWaitingCellDM()
    private val txtMessageBox = EditText(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val lblDefaultMessage = MaterialTextView(ctx)
    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    private val checkmarkApprove: MPCheckMarkView = MPCheckMarkView(ctx)
    private val checkmarkDecline: MPCheckMarkView = MPCheckMarkView(ctx)
    private var notesDisposable: Job? = null
    /**
     * Has its own Job, so cancelling it in onDetachedFromWindow stops the text collection without
     * touching any outer scope.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    private val checkApprove = object : MPCheckMarkViewListner {
        // Approve cannot be cleared by tapping it again, because the else branch re-checks it.
        // That path does not refresh the message.
        override fun clickToCheckMarkView(isCheck: Boolean) {
            if (isCheck) {
                checkmarkDecline.checkmarkState = false
                refreshDataForScreen()
            } else {
                checkmarkApprove.checkmarkState = true
            }
        }
    }

    private val checkDecline = object : MPCheckMarkViewListner {
        // Unchecking decline re-checks approve, so one of the two stays selected. Both branches
        // rebuild the message for the new choice.
        override fun clickToCheckMarkView(isCheck: Boolean) {
            if (isCheck) {
                checkmarkApprove.checkmarkState = false
                refreshDataForScreen()
            } else {
                checkmarkApprove.checkmarkState = true
                refreshDataForScreen()
            }
        }
    }

    init {
        initializeAllView()
    }

    /**
     * Builds the view tree at construction: the top bar and scroll view go into contentViewMain.
     * contentView holds the checkmarks, with the label and text box added in designActivityView.
     * No sizes are set here; setFrameOfActivityView does that.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)
        contentView.addView(checkmarkApprove)
        contentView.addView(checkmarkDecline)
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.send_alert), localizedString(R.string.send_alert))
        checkmarkApprove.checkmarkLister = checkApprove
        checkmarkDecline.checkmarkLister = checkDecline
        lblDefaultMessage.text = ""
        lblDefaultMessage.setTextColor(MPTheme.grayColor)
        lblDefaultMessage.typeface = MPTheme.regularFont
        lblDefaultMessage.setCustomTextSize(R.dimen._6ssp)
        contentView.addView(lblDefaultMessage)
        txtMessageBox.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding())
        txtMessageBox.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth())
        txtMessageBox.setTextColor(MPTheme.darkColor)
        txtMessageBox.setCustomTextSize(R.dimen._8sdp)
        txtMessageBox.typeface = MPTheme.regularFont
        txtMessageBox.imeOptions = EditorInfo.IME_ACTION_DONE
        // The prompt is real text, not a hint. Until refreshDataForScreen overwrites it, the box
        // is non-empty and this text would be sent as the message.
        txtMessageBox.setText(localizedString(R.string.enter_message))
        contentView.addView(txtMessageBox)
        // Approve starts selected, so the first refresh after setDataForObject produces the
        // approve template.
        checkmarkApprove.checkmarkState = true
        checkmarkApprove.checkmarkText = localizedString(R.string.approve)
        checkmarkApprove.setTextSize(R.dimen._7ssp)
        checkmarkDecline.checkmarkState = false
        checkmarkDecline.checkmarkText = localizedString(R.string.decline)
        checkmarkDecline.setTextSize(R.dimen._7ssp)
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        initSearching()
        scrollView.setBackgroundColor(MPTheme.whiteColor)
        scrollView.isFillViewport = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Reads this.layoutParams, so the caller must set them before this runs. refreshDataForScreen
     * also calls this, so setDataForObject needs the same precondition.
     */
    fun setFrameOfActivityView() {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        var tempWidth = width
        var tempHeight = height
        // Example: with a height of 500 and a top bar of 60, the scroll view starts at y 60 and is
        // 440 tall.
        var yAxis = vwTopBar.getRequiredHeight()

        tempHeight -= vwTopBar.getRequiredHeight()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, yAxis, tempWidth, tempHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, tempWidth, tempHeight)

        tempWidth = width
        yAxis = MPUtility.kDefaultSmallMediumPadding()

        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so each checkmark reports its
        // natural size.
        checkmarkApprove.measure(0, 0)
        checkmarkApprove.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), yAxis, checkmarkApprove.measuredWidth, checkmarkApprove.measuredHeight)
        checkmarkApprove.setFrameOfView()

        checkmarkDecline.measure(0, 0)
        // Example: with padding 10 and an approve width of 120, approve spans x 10 to 130 and
        // decline starts at 150, leaving a gap of two paddings.
        checkmarkDecline.layoutParams = MPUtility.getConstraintLayoutParam(checkmarkApprove.measuredWidth + (MPUtility.kDefaultSmallMediumPadding() * 3), yAxis, checkmarkDecline.measuredWidth, checkmarkDecline.measuredHeight)
        checkmarkDecline.setFrameOfView()

        // The next row starts one padding below the checkmarks. Example: 10 + 40 + 10 gives y 60
        // for a 40-tall checkmark.
        yAxis += MPUtility.kDefaultSmallMediumPadding() + checkmarkApprove.measuredHeight

        tempWidth -= (MPUtility.kDefaultSmallMediumPadding() * 2)
        tempHeight = 0
        lblDefaultMessage.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), yAxis, tempWidth)

        // AT_MOST caps the label at the inner width (width minus two paddings). The UNSPECIFIED
        // height lets a long message wrap onto as many lines as it needs.
        val widthMsr = View.MeasureSpec.makeMeasureSpec(tempWidth, View.MeasureSpec.AT_MOST)
        val heightMsr = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.UNSPECIFIED)
        lblDefaultMessage.measure(widthMsr, heightMsr)

        // The text box sits one padding below the label, so a longer message pushes it down.
        yAxis += MPUtility.kDefaultSmallMediumPadding() + lblDefaultMessage.measuredHeight

        txtMessageBox.measure(0, 0)
        txtMessageBox.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), yAxis, width - (MPUtility.kDefaultSmallMediumPadding() * 2))
    }

    private fun initSearching() {
        // The Job returned by launchIn is kept in notesDisposable. A change is written to notes
        // only after 300 ms with no further change. It is written to whichever object
        // currentObject holds at that moment.
        notesDisposable = WeakReference(this).get()?.run {
            txtMessageBox.textChangesFlow()
                .debounce(300L)
                .onEach {
                    currentObject.notes = it
                }
                .launchIn(this.dialogScope)
        }
    }

    private fun refreshDataForScreen() {
        // Location templates win when non-empty; otherwise built-in English text is used. Each
        // template can use the placeholders {name}, {table} and {locationname}.
        val messageApprove = if (MPLocationManager.locationDetail?.msgWaitApprove.isNullOrEmpty())
            "Hi {name}! We are ready to serve you at table# {table} - {locationname}"
        else MPLocationManager.locationDetail?.msgWaitApprove!!
        val messageDecline = if (MPLocationManager.locationDetail?.msgWaitDecline.isNullOrEmpty())
            "Hi {name}! Sorry, We would not be able to serve you at this time. Hope to see you again. - {locationname}"
        else MPLocationManager.locationDetail?.msgWaitDecline!!

        val name = currentObject.custName.formatName()
        // A null table number becomes an empty string, leaving "table# " with nothing after it.
        val tableNumber = currentObject.tableNum ?: ""
        val locationName = (MPLocationManager.locationObject?.name ?: "").formatName()

        // Example: for a formatted name Ann, table 5 and location Cafe, the approve text becomes
        // "Hi Ann! We are ready to serve you at table# 5 - Cafe". Approve is checked first. If
        // neither option is selected, only the label is cleared and the text box keeps its
        // content.
        if (checkmarkApprove.isChecked) {
            val replacedMessage = messageApprove
                .replace("{name}", name)
                .replace("{table}", "$tableNumber")
                .replace("{locationname}", locationName)
            lblDefaultMessage.text = replacedMessage
            // Replacing the box text throws away any edit made before the option was switched.
            txtMessageBox.setText(lblDefaultMessage.text)
        } else if (checkmarkDecline.isChecked) {
            val replacedMessage = messageDecline
                .replace("{name}", name)
                .replace("{table}", "$tableNumber")
                .replace("{locationname}", locationName)
            lblDefaultMessage.text = replacedMessage
            txtMessageBox.setText(lblDefaultMessage.text)
        } else {
            lblDefaultMessage.text = ""
        }
        // The label height changes with the message length, so the layout is recomputed after
        // every refresh.
        setFrameOfActivityView()
    }

    fun setDataForObject(ob: MPWaitListItemView.MPTableWaitingCellDM) {
        // The deep copy keeps notes and message edits off the caller's object. reservationID and
        // custPhone are then assigned again from the source.
        currentObject = ob.deepCopy() as MPWaitListItemView.MPTableWaitingCellDM
        currentObject.reservationID = ob.reservationID
        currentObject.custPhone = ob.custPhone
        refreshDataForScreen()
    }

    /**
     * Puts the generated message back if the user emptied the box.
     */
    fun setDefaultTextIfMessageEmpty() {
        if (txtMessageBox.text.isNullOrEmpty()) {
            txtMessageBox.setText(lblDefaultMessage.text)
            contentView.isFocusable = true
            contentView.isFocusableInTouchMode = true
        }
    }

    fun onSaveClicked() {
        validateSendAlert()
    }

    /**
     * An empty phone number shows a toast. An empty box with an empty label shows a different
     * toast. An empty box with a non-empty label does nothing. Otherwise the box text becomes the
     * message and the callback runs.
     */
    private fun validateSendAlert() {
        if (currentObject.custPhone.isNotEmpty()) {
            if (txtMessageBox.text.isNullOrEmpty() && lblDefaultMessage.text.isNullOrEmpty()) {
                QMessage.showToast(localizedString(R.string.please_enter_note))
            } else {
                if (!txtMessageBox.text.isNullOrEmpty()) {
                    currentObject.message = txtMessageBox.text.toString()
                    callback(currentObject)
                }
            }
        } else {
            QMessage.showToast(localizedString(R.string.phone_number_is_not_attached))
        }
    }

    /**
     * The collection job and the scope are cancelled before super runs, and any
     * CancellationException from doing so is swallowed.
     */
    override fun onDetachedFromWindow() {
        try {
            notesDisposable?.cancel()
            notesDisposable = null
            dialogScope.cancel()
        } catch (ex: CancellationException) {

        }

        super.onDetachedFromWindow()
    }
}
