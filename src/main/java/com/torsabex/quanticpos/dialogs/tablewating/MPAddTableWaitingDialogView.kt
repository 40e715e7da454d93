/*
 * Builds and runs a card-style dialog for adding or updating a table waiting-list entry with the
 * customer's phone, name, quoted minutes, guest count and notes. The constructor builds and styles
 * the views. The caller must assign layoutParams before setFrameOfActivityView or createAllGuests,
 * because layout reads the width and height from them; createAllGuests also re-runs that layout.
 * initSearching starts debounced text collectors that write into the shared currentObject, and
 * onSaveClicked validates that object and passes it to the callback. onDetachedFromWindow cancels
 * the collectors and their scope.
 */
package com.torsabex.quanticpos.dialogs.tablewating

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ScrollView

import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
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

/**
 * Positions every child by absolute layout params rather than a layout pass, so the frame must be
 * recomputed whenever the guest buttons or the size change. waitInfo is null when adding and
 * non-null when updating an existing entry.
 */
class MPAddTableWaitingDialogView(
    private val ctx: Context,
    private val callback: ((MPAddTableWaitingPopupDM) -> Unit),
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val waitInfo: MPWaitListItemView.MPTableWaitingCellDM?,
) : CardView(ctx) {
    /**
     * Holds the values the form has gathered so far. guestCount starts at 1 until a guest button
     * or the amount dialog sets it.
     */
    class MPAddTableWaitingPopupDM {
        var custName: String = ""
        var custPhoneNumber: String = ""
        var customerID: String = ""
        var guestCount: Int = 1
        var tableLayoutID: String = ""
        var tableNumber: String = ""
        /**
         * Null when the quoted-time field is empty or its text does not parse as an Int.
         */
        var custQuatedTime: Int? = null
        var notes: String = ""
    }

    private lateinit var txtSearch: MPIconTextField
    private lateinit var txtFirstName: MPIconTextField
    private lateinit var txtPhoneNo: MPIconTextField
    private lateinit var txtQuotedTime: MPIconTextField
    /**
     * The current customer-search dropdown; it is dismissed and replaced by a new instance on
     * every search that has results.
     */
    private var popupMenuCategory: ListPopupWindow? = null

    private val contentView = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    val scrollView = ScrollView(ctx)
    /**
     * Filled only by createAllGuests; the last entry is always the "more" button, and all the
     * others carry Int tags.
     */
    private val aryGuestButtons: ArrayList<MaterialTextView> = ArrayList<MaterialTextView>()
    /**
     * The same instance is handed to the callback on save, so later edits in the dialog keep
     * mutating the object the caller received.
     */
    var currentObject: MPAddTableWaitingPopupDM = MPAddTableWaitingPopupDM()

    private val lblGuestLabel = MaterialTextView(ctx)
    private val txtMessageBox = EditText(ctx)
    private val lblNotes = MaterialTextView(ctx)
    private val vwSearchBackground = MPBaseView(ctx)
    private val contentViewMain = MPBaseView(ctx)

    /**
     * Each of these five Jobs is one text-collector coroutine from initSearching, kept so that
     * onDetachedFromWindow can cancel it.
     */
    private var searchDisposable: Job? = null
    private var phoneDisposable: Job? = null
    private var nameDisposable: Job? = null
    private var quotedDisposable: Job? = null
    private var notesDisposable: Job? = null
    /**
     * When false, a phone lookup still fills currentObject but no longer overwrites the name
     * field; edit mode turns it off.
     */
    private var searchNameByPhone: Boolean = true

    /**
     * Collectors run on Dispatchers.Main, so their handlers may touch views, and the database
     * lookups they call also run on the main thread.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main)

    init {
        initializeAllView()
        if (waitInfo != null) {
            // Prefill the fields from the existing waiting entry and lock the customer search
            Handler(Looper.getMainLooper()).postDelayed({
                currentObject.custName = waitInfo.custName
                currentObject.guestCount = waitInfo.guestCount
                currentObject.custQuatedTime = waitInfo.quotedTime
                currentObject.notes = waitInfo.notes

                txtFirstName.setText(waitInfo.custName)
                txtPhoneNo.setText(waitInfo.custPhone)
                txtQuotedTime.setText(waitInfo.quotedTime.toString())
                txtMessageBox.setText(waitInfo.notes)

                // Locks the search field in edit mode: with no input type, disabled, and no key
                // listener, no text can be typed into it, so the customer search stays idle.
                txtSearch.setTextInputType(InputType.TYPE_NULL)
                txtSearch.setEnabled(false)
                txtSearch.setKeyListener(null);
                searchNameByPhone = false
            }, 300)
        }
    }

    /**
     * Builds the view tree. contentViewMain holds the top bar and the scroll view, and the scroll
     * view holds contentView with the fields and the grey search strip. Sizes and positions are
     * only applied later by setFrameOfActivityView.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentViewMain.addView(vwTopBar)

        txtPhoneNo = MPIconTextField(ctx)
        contentView.addView(txtPhoneNo)

        txtFirstName = MPIconTextField(ctx)
        contentView.addView(txtFirstName)

        txtQuotedTime = MPIconTextField(ctx)
        contentView.addView(txtQuotedTime)

        txtSearch = MPIconTextField(ctx)
        vwSearchBackground.addView(txtSearch)
        contentView.addView(vwSearchBackground)

        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
        setCardBackgroundColor(MPTheme.whiteColor)
        setRadius(MPUtility.dialogCornerRadius)
        vwSearchBackground.setBackgroundColor(MPTheme.offWhiteColor)
        designActivityView()
    }

    /**
     * Applies texts, input types, icons and colours, and adds the labels and notes box to
     * contentView.
     */
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(
            localizedString(R.string.add_waiting), localizedString(R.string.add)
        )
        // In edit mode, replaces the add titles that were set just above with the update titles.
        if (waitInfo != null) {
            vwTopBar.setTitleForHeader(
                localizedString(R.string.update_waiting), localizedString(R.string.update)
            )
        }

        txtSearch.setPlaceholderText(localizedString(R.string.name_or_phone_no))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setRightText(localizedString(R.string.icon_search))
        txtSearch.showRightSideIcon()
        txtSearch.setRightSideTextColor(MPTheme.primaryColor)
        txtSearch.setBackgroundColor(MPTheme.offWhiteColor)

        // Caps the phone field at Constants.mobileNumberValidCount characters, the same length
        // handlePhoneNumberText and onSaveClicked require, so typed text can never exceed the
        // valid length.
        txtPhoneNo.editText.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        txtPhoneNo.setTextInputType(InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_PHONETIC)
        txtPhoneNo.setPlaceholderText(ctx.getString(R.string.phone_number) + "*")
        txtPhoneNo.textInputLayout.setErrorEnabled(true)
        txtPhoneNo.setLeftText(localizedString(R.string.icon_phone))
        txtPhoneNo.showLeftSideIcon()

        txtFirstName.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        txtFirstName.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT)
        txtFirstName.setPlaceholderText(ctx.getString(R.string.name) + "*")
        txtFirstName.textInputLayout.setErrorEnabled(true)
        txtFirstName.setLeftText(localizedString(R.string.icon_user))
        txtFirstName.showLeftSideIcon()

        // Quoted time only gets a 40-character cap here; initSearching later adds a digits-only
        // key listener. Text too large for an Int makes toIntOrNull return null.
        txtQuotedTime.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        txtQuotedTime.setTextInputType(InputType.TYPE_CLASS_NUMBER)
        txtQuotedTime.setPlaceholderText(ctx.getString(R.string.quoted_time_min))
        txtQuotedTime.textInputLayout.setErrorEnabled(true)
        txtQuotedTime.setLeftText(localizedString(R.string.icon_time))
        txtQuotedTime.showLeftSideIcon()

        lblGuestLabel.text = localizedString(R.string.number_of_guest)
        lblGuestLabel.setTextColor(MPTheme.darkColor)
        lblGuestLabel.typeface = MPTheme.regularFont
        lblGuestLabel.setCustomTextSize(R.dimen._7ssp)
        contentView.addView(lblGuestLabel)

        lblNotes.text = localizedString(R.string.notes)
        lblNotes.setTextColor(MPTheme.darkColor)
        lblNotes.typeface = MPTheme.regularFont
        lblNotes.setCustomTextSize(R.dimen._7ssp)
        contentView.addView(lblNotes)

        txtMessageBox.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
        )
        txtMessageBox.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth()
        )
        txtMessageBox.setTextColor(MPTheme.darkColor)
        txtMessageBox.setCustomTextSize(R.dimen._7sdp)
        txtMessageBox.typeface = MPTheme.regularFont
        txtMessageBox.imeOptions = EditorInfo.IME_ACTION_DONE
        contentView.addView(txtMessageBox)

        scrollView.setBackgroundColor(MPTheme.whiteColor)
        scrollView.setFillViewport(true)
        setFocusable(true)
        setFocusableInTouchMode(true)
    }

    /**
     * Lays out all children top to bottom, using spv as the running y offset. It reads
     * layoutParams.width and height, so those must already be set.
     */
    fun setFrameOfActivityView() {
        val sw = layoutParams.width
        val sh = layoutParams.height
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, sw, sh)
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, sw, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        var spv = vwTopBar.requiredHeight
        scrollView.layoutParams =
            MPUtility.getConstraintLayoutParam(0, spv, sw, sh - spv)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, sw, sh - spv)

        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural size, which
        // is then used as its height.
        txtSearch.measure(0, 0)
        vwSearchBackground.measure(0, 0)
        // The search strip is the field height plus one small internal padding above and below,
        // and the field sits inset by the small-medium padding on both sides.
        spv =
            txtSearch.measuredHeight + 2 * MPUtility.kDefaultInternalSmallPadding()
        vwSearchBackground.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, sw, spv)
        txtSearch.setFrameOfView()
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultSmallMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            sw - 2 * MPUtility.kDefaultSmallMediumPadding(),
            txtSearch.measuredHeight
        )
        txtSearch.setFrameOfView()

        spv += MPUtility.kDefaultInternalSmallPadding()
        // Three fields share one row with four gaps. For example, with sw = 900 and a padding of
        // 30, the width is (900 − 120) / 3 = 260, giving x = 30, 320 and 610 and a 30 px right
        // margin.
        val listObjectWidth: Int =
            (sw - 4 * MPUtility.kDefaultSmallMediumPadding()) / 3

        txtPhoneNo.measure(0, 0)
        txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultSmallMediumPadding(),
            spv,
            listObjectWidth,
            txtPhoneNo.measuredHeight
        )
        txtPhoneNo.setFrameOfView()

        txtFirstName.measure(0, 0)
        txtFirstName.layoutParams = MPUtility.getConstraintLayoutParam(
            2 * MPUtility.kDefaultSmallMediumPadding() + 1 * listObjectWidth,
            spv,
            listObjectWidth,
            txtFirstName.measuredHeight
        )
        txtFirstName.setFrameOfView()

        txtQuotedTime.measure(0, 0)
        txtQuotedTime.layoutParams = MPUtility.getConstraintLayoutParam(
            3 * MPUtility.kDefaultSmallMediumPadding() + 2 * listObjectWidth,
            spv,
            listObjectWidth,
            txtQuotedTime.measuredHeight
        )
        txtQuotedTime.setFrameOfView()

        spv += txtQuotedTime.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        lblGuestLabel.measure(0, 0)
        lblGuestLabel.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultSmallMediumPadding(), spv, lblGuestLabel.measuredWidth,
            lblGuestLabel.measuredHeight
        )
        spv += lblGuestLabel.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // Guest buttons are squares that fill the row. For example, with sw = 900, side padding
        // 30, gap 10 and 8 buttons, the size is (900 − 60 − 70) / 8 = 96, and integer division
        // drops 2 px.
        if (aryGuestButtons.size > 0) {
            var x: Int = MPUtility.kDefaultSmallMediumPadding()
            var buttonSize: Int =
                (sw - 2 * MPUtility.kDefaultSmallMediumPadding() - MPUtility.kDefaultInternalSmallPadding()
                    * (aryGuestButtons.size - 1)) / aryGuestButtons.size

            aryGuestButtons.forEach { button ->
                button.measure(0, 0)
                button.layoutParams = MPUtility.getConstraintLayoutParam(
                    x, spv, buttonSize, buttonSize
                )
                x += MPUtility.kDefaultInternalSmallPadding() + buttonSize
            }
            spv += buttonSize + MPUtility.kDefaultSmallMediumPadding()
        }

        lblNotes.measure(0, 0)
        lblNotes.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultSmallMediumPadding(), spv, lblNotes.measuredWidth,
            lblNotes.measuredHeight
        )
        spv += lblNotes.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // The notes box gets only x, y and a width here, with the width spanning the content
        // between both side paddings.
        txtMessageBox.measure(0, 0)
        txtMessageBox.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultSmallMediumPadding(), spv,
            sw - 2 * MPUtility.kDefaultSmallMediumPadding()
        )
    }

    /**
     * Rebuilds the row of guest buttons as 1 to maxObj plus a final "more" button, then re-runs
     * the layout. selectedGuest from 1 to maxObj highlights that number. A larger value highlights
     * "more" and labels it with the count. The default 0 highlights nothing.
     */
    fun createAllGuests(selectedGuest: Int = 0) {
        // Removes the previous buttons first, so repeated calls replace the row instead of
        // stacking buttons.
        aryGuestButtons.forEach { button ->
            contentView.removeView(button)
        }
        aryGuestButtons.clear()
        // The button count comes from the phone width times the dialog ratio divided by the _33sdp
        // size. For example, 700 / 70 gives 10 buttons, numbers 1 to 9 plus "more". Button sizes
        // are later taken from the view's own layout width instead.
        var buttonWidth = (phoneWidth * MPUtility.kDefaultWidthRatioForDialog() -
                2 * MPUtility.kDefaultSmallMediumPadding()).toInt()
        var itemsToSelect =
            buttonWidth / customSizeDimens(R.dimen._33sdp).toInt()
        val maxObj = itemsToSelect - 1
        for (i in 0..<itemsToSelect) {
            var guestButton = MaterialTextView(ctx)
            var number = i + 1
            var isSelected: Boolean = i == maxObj
            // Decides which single button starts selected; for example, selectedGuest 12 with
            // maxObj 9 selects "more".
            if (selectedGuest > maxObj) {
                isSelected = i == maxObj
            } else {
                isSelected = number == selectedGuest
            }
            if (isSelected) {
                guestButton.addBorderWithBg(
                    MPTheme.darkColor,
                    MPTheme.primaryColor,
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    customSizeDimens(R.dimen._2sdp)
                )
                guestButton.setTextColor(MPTheme.whiteColor)
            } else {
                guestButton.addBorderWithBg(
                    MPTheme.darkColor,
                    MPTheme.whiteColor,
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    MPUtility.kDefaultBorderWidth(),
                    customSizeDimens(R.dimen._2sdp)
                )
                guestButton.setTextColor(MPTheme.darkColor)
            }

            guestButton.typeface = MPTheme.regularFont
            guestButton.setCustomTextSize(R.dimen._8ssp)
            guestButton.gravity = Gravity.CENTER
            // Tags distinguish the buttons for clickToSelectGuest: the string "more" opens the
            // count dialog, and an Int tag is the guest count itself.
            if (i == maxObj) {
                guestButton.tag = "more"
                if (selectedGuest > maxObj) {
                    guestButton.text =
                        selectedGuest.toString() + " " + localizedString(
                            R.string.more
                        )
                } else {
                    guestButton.text =
                        localizedString(R.string.more)
                }
            } else {
                guestButton.tag = number
                guestButton.text = number.toString()
            }
            guestButton.setSelected(isSelected)
            guestButton.setClickWithDebounce {
                clickToSelectGuest(guestButton)
            }
            contentView.addView(guestButton)
            aryGuestButtons.add(guestButton)
        }

        setFrameOfActivityView()
    }

    /**
     * Gives every button the unselected style and resets the "more" label, dropping any count
     * shown on it, then highlights the sender. A numbered button sets guestCount directly; "more"
     * sets it only once the amount dialog reports a value.
     */
    private fun clickToSelectGuest(sender: MaterialTextView) {
        aryGuestButtons.forEach { button ->
            button.addBorderWithBg(
                MPTheme.darkColor,
                MPTheme.whiteColor,
                MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(),
                customSizeDimens(R.dimen._2sdp)
            )
            button.setTextColor(MPTheme.darkColor)
            if (button.tag == "more") {
                button.text =
                    localizedString(R.string.more)
            }
        }
        sender.addBorderWithBg(
            MPTheme.darkColor,
            MPTheme.primaryColor,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            customSizeDimens(R.dimen._2sdp)
        )
        sender.setTextColor(MPTheme.whiteColor)
        // Only buttons with Int tags reach the cast below; the "more" button's tag is a String.
        if (sender.tag != null && sender.tag is Int) {
            val number = sender.tag
            currentObject.guestCount = (number as Int)
        } else if (sender.tag == "more") {
            openQuantityEnterPopup()
        }
    }

    /**
     * Opens a numeric amount pad. On entry, the "more" label shows the value on a second line, and
     * the amount is stored in guestCount as given, without any range check here.
     */
    private fun openQuantityEnterPopup() {
        val type = MPAmountPadType.NUMBER
        MPDialogManager.showAmountEnterDialog(
            "Enter Guest Count",
            object : AmountListener {
                override fun onAmountEnter(amount: Int) {
                    var moreButton = aryGuestButtons
                        .firstOrNull { it.tag == "more" }
                    if (moreButton != null) {
                        moreButton.text =
                            localizedString(
                                R.string.more
                            ) + "\n" + amount
                    }
                    currentObject.guestCount = amount
                }
            }, type
        )
    }

    /**
     * Must be called for currentObject to follow the text fields. Each field becomes a flow
     * debounced by 300 ms, so a handler only sees text that stayed unchanged for 300 ms. The name
     * collector and a phone match both write custName, and whichever runs last wins.
     */
    fun initSearching() {
        txtQuotedTime.editText.keyListener =
            DigitsKeyListener.getInstance("1234567890")

        val dialog = WeakReference(this).get()
        if (dialog != null) {
            // Customer search
            searchDisposable = dialog.txtSearch.editText
                .textChangesFlow()
                .debounce(300)
                .onEach { str -> handleSearchText(str) }
                .launchIn(dialogScope)

            // Phone search
            phoneDisposable = dialog.txtPhoneNo.editText
                .textChangesFlow()
                .debounce(300)
                .onEach { str ->
                    handlePhoneNumberText(str)
                }
                .launchIn(dialogScope)

            // Name
            nameDisposable = dialog.txtFirstName.editText
                .textChangesFlow()
                .debounce(300)
                .onEach { str ->
                    currentObject.custName = str
                }
                .launchIn(dialogScope)

            // QuotedTime
            quotedDisposable = dialog.txtQuotedTime.editText
                .textChangesFlow()
                .debounce(300)
                .onEach { str ->
                    currentObject.custQuatedTime = str.trim().toIntOrNull()
                }
                .launchIn(dialogScope)

            // Notes
            notesDisposable = dialog.txtMessageBox
                .textChangesFlow()
                .debounce(300)
                .onEach { str ->
                    currentObject.notes = str
                }
                .launchIn(dialogScope)
        }
    }

    /**
     * Clears custPhoneNumber first, so any text that is not exactly the valid length leaves it
     * empty and onSaveClicked rejects the form. The customer lookup only runs at that exact
     * length. Without a match, the typed number is kept and customerID keeps whatever value it had
     * before.
     */
    private fun handlePhoneNumberText(str: String) {
        currentObject.custPhoneNumber = ""
        var cbCustomer: CBCustomer? = null
        if (str.length == Constants.mobileNumberValidCount) {
            cbCustomer =
                CouchbaseDBHelper4.getCustomerByPhoneNumber(str)
        }
        if (cbCustomer != null) {
            currentObject.custName = MPCommonFunctions.getCombinedNameFromFirstLastName(
                cbCustomer.firstName,
                cbCustomer.lastName
            )
            currentObject.customerID = cbCustomer.customerID
            currentObject.custPhoneNumber = cbCustomer.mobilePhone
            currentObject.custPhoneNumber = str
            // Edit mode leaves the name field alone, although currentObject.custName was already
            // replaced above.
            if (searchNameByPhone) {
                txtFirstName.setText(
                    MPCommonFunctions.getCombinedNameFromFirstLastName(
                        cbCustomer.firstName,
                        cbCustomer.lastName
                    )
                )
            }
        } else {
            if (txtPhoneNo.text.length == Constants.mobileNumberValidCount) {
                currentObject.custPhoneNumber = str
            }
        }
    }

    /**
     * Null or empty search text closes any open dropdown instead of querying.
     */
    private fun handleSearchText(str: String?) {
        if (!str.isNullOrEmpty()) {
            searchCustomerByEnteredText(str)
        } else {
            if (popupMenuCategory?.isShowing == true) popupMenuCategory?.dismiss()
        }
    }

    /**
     * Searches customers of the current location, lists their combined names, and shows them under
     * the search field. The click position indexes arrCustomers directly because items was mapped
     * from it in the same order. No results closes any open dropdown.
     */
    private fun searchCustomerByEnteredText(text: String) {
        var storeID = MPLocationManager.locationID
        var arrCustomers =
            CouchbaseDBHelper4.searchCustomerByEnteredText(text, storeID)
        if (arrCustomers.isNotEmpty()) {
            val items = arrCustomers
                .map {
                    MPCommonFunctions.getCombinedNameFromFirstLastName(
                        it.firstName,
                        it.lastName
                    )
                }
            if (popupMenuCategory?.isShowing == true) {
                popupMenuCategory?.dismiss()
            }
            // The previous dropdown was dismissed just above, so only one is ever on screen, and
            // its click handler keeps the arrCustomers of its own search.
            popupMenuCategory = ListPopupWindow(ctx)

            popupMenuCategory?.setAdapter(AdapterPopup(items.toTypedArray()))
            popupMenuCategory?.setAnchorView(txtSearch)
            popupMenuCategory?.setVerticalOffset(-10)
            popupMenuCategory?.setWidth(txtSearch.measuredWidth)
            popupMenuCategory?.setDropDownGravity(Gravity.START)
            popupMenuCategory?.setAnimationStyle(0)
            popupMenuCategory?.setOnItemClickListener { parent, view, position, id ->
                MPUtility.hideKeyboard(txtSearch)
                popupMenuCategory?.dismiss()
                // Choosing a customer fills the name and phone fields and sets the name, ID and
                // phone in currentObject directly.
                var cbCustomer = arrCustomers[position]
                txtFirstName.setText(
                    MPCommonFunctions.getCombinedNameFromFirstLastName(
                        cbCustomer.firstName, cbCustomer.lastName
                    )
                )
                currentObject.custName = MPCommonFunctions.getCombinedNameFromFirstLastName(
                    cbCustomer.firstName,
                    cbCustomer.lastName
                )
                currentObject.customerID = cbCustomer.customerID
                currentObject.custPhoneNumber = cbCustomer.mobilePhone

                txtPhoneNo.setText(cbCustomer.mobilePhone)
            }
            popupMenuCategory?.show()
        } else {
            if (popupMenuCategory?.isShowing == true) {
                popupMenuCategory?.dismiss()
            }
        }
    }

    /**
     * Checks run in order: missing phone, then wrong phone length, then empty name. Only the first
     * failure is shown as a toast. Quoted time and guest count are not checked, and on success the
     * live currentObject goes to the callback.
     */
    fun onSaveClicked() {
        if (currentObject.custPhoneNumber.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_enter_mobile_number))
        } else if (currentObject.custPhoneNumber.length != Constants.mobileNumberValidCount) {
            QMessage.showToast(localizedString(R.string.please_enter_valid_phone_number))
        } else if (currentObject.custName.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_enter_full_name))
        } else {
            callback(currentObject)
        }
    }

    /**
     * Cancels the five collectors and then the whole scope before the view leaves the window. A
     * CancellationException from these calls is ignored, so super.onDetachedFromWindow always
     * runs.
     */
    override fun onDetachedFromWindow() {
        try {
            searchDisposable?.cancel()
            phoneDisposable?.cancel()
            nameDisposable?.cancel()
            quotedDisposable?.cancel()
            notesDisposable?.cancel()

            searchDisposable = null
            phoneDisposable = null
            nameDisposable = null
            notesDisposable = null
            quotedDisposable = null

            dialogScope.cancel()
        } catch (e: CancellationException) {
            // ignore
        }
        super.onDetachedFromWindow()
    }
}
