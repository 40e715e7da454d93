/*
 * Builds a gift card operations screen in code: a top bar sits above a scroll view, whose content
 * view holds a title, a row of entry-mode buttons, card number and PIN fields with a camera icon,
 * phone, email and message fields, an OTP button, a balance button and a Done button. The
 * constructor creates every child and styles it. setFrameOfActivityView must run once this view's
 * layoutParams hold pixel sizes, and it places children top to bottom by advancing currentY. Each
 * mode click swaps the visible fields, tells the listener and lays out again. currentPos and
 * currentEntryType carry the selected mode across rebuilds.
 */
package com.torsabex.quanticpos.views.giftcard

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * Built only in code with its three listeners; the lint suppression covers the missing standard
 * view constructors.
 */
@SuppressLint("ViewConstructor")
class MPGiftCardFragmentView(private val ctx: Context, private val listeners: GiftCardListener, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx) {
    /**
     * Public and assigned during init, so they are always set once the constructor returns; the
     * card number text is what the OTP button sends.
     */
    lateinit var txtGiftCardNumber: MPIconTextField
    lateinit var btnOtp: MaterialButton
    lateinit var txtPin: MPIconTextField
    lateinit var txtEmail: MPIconTextField
    lateinit var txtPhoneNo: MPIconTextField
    lateinit var txtMessage: MPIconTextField

    private lateinit var contentView: MPBaseView
    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var ivCameraLogo: MaterialTextView

    /**
     * Buttons from the latest createOptionsView pass, in the same order as their tags and the mode
     * list they came from; selectMode indexes into it.
     */
    private var arryGiftModeBtns = ArrayList<MaterialButton>()
    /**
     * Read once when the view is built, so later configuration changes do not reach this instance.
     */
    private val enableMSRSwipeGiftCard = MPConfigurationManager.enableMSRSwipeGiftCard

    /**
     * The mode the fields are currently set up for. A click on a different mode clears all four
     * entry fields before this is updated.
     */
    private var currentEntryType: MPGiftCardActionMode = MPGiftCardActionMode.MANUAL
    /**
     * Index of the highlighted mode button, kept across rebuilds. It starts at 1 only when MSR
     * swipe is off and isRunningOnPax or isRunningOnDejavoo returns true; otherwise it is 0.
     */
    private var currentPos = if(!enableMSRSwipeGiftCard && (MPUtility.isRunningOnPax() || MPUtility.isRunningOnDejavoo())) 1 else 0

    private lateinit var scrollView: ScrollView
    private lateinit var tvTitle: MaterialTextView
    /**
     * Running y offset inside contentView. setFrameOfActivityView resets it and createOptionsView
     * adds the button row height.
     */
    private var currentY = 0
    /**
     * Created in the property initializers, which run before the init block below, so they already
     * exist when initializeAllView adds them.
     */
    private val btnGiftCardBalance = MaterialButton(ctx)
    private val btnDone = MaterialButton(ctx)

    /**
     * Modes in the order their buttons were created; setGiftModeSwipeForMSR searches this list for
     * the swipe mode.
     */
    private val aryGiftCardModeList = ArrayList<MPGiftCardActionMode>()
    /**
     * Every callback goes through get() with a null-safe call, so a cleared reference turns the
     * action into a no-op.
     */
    private val listenerRef = WeakReference(listeners)

    init {
         initializeAllView()
    }

    /**
     * Creates the children in drawing order: the top bar and scroll view go on this view, and
     * everything else goes on contentView. The camera icon is added after the card number field so
     * it draws over the field it is later placed inside. The camera and OTP handlers are wired
     * here. designActivityView must come last because it touches every lateinit child.
     */
    private fun initializeAllView(){
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        tvTitle = MaterialTextView(ctx)
        contentView.addView(tvTitle)
        txtGiftCardNumber = MPIconTextField(ctx)
        contentView.addView(txtGiftCardNumber)
        ivCameraLogo = MaterialTextView(ctx)
        contentView.addView(ivCameraLogo)
        txtPin = MPIconTextField(ctx)
        contentView.addView(txtPin)
        txtPhoneNo = MPIconTextField(ctx)
        contentView.addView(txtPhoneNo)
        txtEmail = MPIconTextField(ctx)
        contentView.addView(txtEmail)
        txtMessage = MPIconTextField(ctx)
        contentView.addView(txtMessage)
        btnOtp = MaterialButton(ctx)
        contentView.addView(btnOtp)
        contentView.addView(btnGiftCardBalance)
        contentView.addView(btnDone)
        scrollView.addView(contentView)
        addView(scrollView)
        ivCameraLogo.setOnClickListener {
            listenerRef.get()?.onScanFromCamera()
        }
        btnOtp.setOnClickListener {
            // Sends whatever the card number field holds at click time, which may be empty.
            listenerRef.get()?.sendOTP(txtGiftCardNumber.text)
        }
        designActivityView()
    }

    /**
     * Sets text, fonts, colors, input types and length limits once, leaving sizes and positions to
     * setFrameOfActivityView. Phone, email, message and the OTP button start hidden, so the first
     * layout takes the card number and PIN branch.
     */
    private fun designActivityView(){
        contentView.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(R.string.gift_card_operations.localizedString())
        vwTopBar.setLeftIcon(R.string.icon_menu.localizedString())
        // With no current employee the subtitle is left as is. Trimming drops the joining space
        // when a name part is empty, so a first name alone shows without a trailing space.
        val curEmp = MPEmployeeManager.getCurrentEmployee()
        curEmp?.let {
            val strFName = "${curEmp.firstName} ${curEmp.lastName}".trim()
            vwTopBar.setSubtitleName(strFName.formatName())
        }
        txtPhoneNo.setTextInputType(195)
        txtPhoneNo.setPlaceholderText(ctx.getString(R.string.phone_number))
        // Assigning filters replaces any existing ones, so this length cap is the only filter on
        // the phone field.
        txtPhoneNo.editText.filters = arrayOf(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        txtEmail.setTextInputType(33)
        txtEmail.setPlaceholderText(R.string.email.localizedString())
        txtMessage.setPlaceholderText(ctx.getString(R.string.message))
        // The message is capped at 200 characters.
        txtMessage.editText.filters = arrayOf(InputFilter.LengthFilter(200))
        txtPhoneNo.hide()
        txtEmail.hide()
        txtMessage.hide()
        //Design verify card details title
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.setTextColor(MPTheme.darkGrayColor)
        tvTitle.gravity = Gravity.CENTER
        tvTitle.text = ctx.getString(R.string.check_card_details)
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        //Design send otp button
        btnOtp.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        btnOtp.setTextColor(MPTheme.primaryColor)
        btnOtp.setCustomTextSize(R.dimen._8ssp)
        btnOtp.isAllCaps = false
        btnOtp.insetTop = 0
        btnOtp.insetBottom = 0
        btnOtp.typeface = MPTheme.regularFont
        btnOtp.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnOtp.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
        btnOtp.text = R.string.send_otp.localizedString()
        btnOtp.hide()
        //Design balance button
        btnGiftCardBalance.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnGiftCardBalance.setTextColor(MPTheme.whiteColor)
        btnGiftCardBalance.setCustomTextSize(R.dimen._7ssp)
        btnGiftCardBalance.isAllCaps = false
        btnGiftCardBalance.text = R.string.balance.localizedString()
        btnGiftCardBalance.insetTop = 0
        btnGiftCardBalance.insetBottom = 0
        btnGiftCardBalance.typeface = MPTheme.regularFont
        btnGiftCardBalance.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding(), MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultExtraSmallMediumPadding())
        //Design Done button
        btnDone.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnDone.setTextColor(MPTheme.whiteColor)
        btnDone.setCustomTextSize(R.dimen._7ssp)
        btnDone.isAllCaps = false
        btnDone.text = R.string.done.localizedString()
        btnDone.insetTop = 0
        btnDone.insetBottom = 0
        btnDone.typeface = MPTheme.regularFont
        btnDone.setPadding(MPUtility.kDefaultInternalPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalPadding(), MPUtility.kDefaultInternalSmallPadding())
        btnDone.setOnClickListener {
            listenerRef.get()?.validateFields()
        }
        //Design camera logo
        ivCameraLogo.text = ctx.getString(R.string.icon_camera)
        ivCameraLogo.setTextColor(MPTheme.darkColor)
        ivCameraLogo.setCustomTextSize(R.dimen._12ssp)
        ivCameraLogo.typeface = MPTheme.fontIcon
        //Gift card number
        txtGiftCardNumber.setPlaceholderText(ctx.getString(R.string.enter_gift_card_number))
        // The asterisk marks the PIN as required in the hint; mode clicks later overwrite this
        // hint text.
        txtPin.setPlaceholderText(ctx.getString(R.string.enter_pin) + "*")
        // The card number is limited to 25 characters and the PIN to 20.
        txtGiftCardNumber.editText.filters = arrayOf(InputFilter.LengthFilter(25))
        txtPin.editText.filters = arrayOf(InputFilter.LengthFilter(20))
        txtGiftCardNumber.setTextInputType(InputType.TYPE_CLASS_TEXT)
        // Numeric keyboard, with digits masked as they are typed.
        txtPin.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        txtGiftCardNumber.setTextSize(R.dimen._7ssp)
        txtPhoneNo.setTextSize(R.dimen._7ssp)
        txtEmail.setTextSize(R.dimen._7ssp)
        txtMessage.setTextSize(R.dimen._7ssp)
        txtPin.setTextSize(R.dimen._7ssp)
        // Error display is turned on for these four fields but not for the message field.
        txtGiftCardNumber.textInputLayout.isErrorEnabled = true
        txtPin.textInputLayout.isErrorEnabled = true
        txtPhoneNo.textInputLayout.isErrorEnabled = true
        txtEmail.textInputLayout.isErrorEnabled = true
        //Design content view
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
        // Lets the container itself take focus in touch mode.
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
    }

    /**
     * Reads this view's own layoutParams, so they must be pixel sizes before the call. It also
     * runs after every mode click and from setGiftModeSwipeForMSR. Each child is measured
     * unconstrained and given an absolute constraint position, so the order of steps below is the
     * vertical order on screen.
     */
    fun setFrameOfActivityView(){
        val viewWidth = this.layoutParams.width
        val viewHeight = this.layoutParams.height
        // The top bar takes the top, and the scroll view and contentView get the rest. For
        // example, height 1200 with a 100 pixel bar leaves 1100.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0, vwTopBar.requiredHeight, viewWidth, viewHeight - vwTopBar.requiredHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight - vwTopBar.requiredHeight)
        //Design view
        currentY = MPUtility.kDefaultMediumPadding()
        //Design balance button
        btnGiftCardBalance.measure(0, 0)
        // The balance button is placed first, above the title, with x from MPUtility.centerOrigin
        // over the full width.
        btnGiftCardBalance.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(viewWidth, btnGiftCardBalance.measuredWidth),
            currentY, btnGiftCardBalance.measuredWidth, btnGiftCardBalance.measuredHeight
        )
        currentY += btnGiftCardBalance.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        //Set frame of content views
        val startX = 4 * MPUtility.kDefaultInternalPadding()
        val expectedWidth = viewWidth - 2 * startX
        //Design title
        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(viewWidth, tvTitle.measuredWidth), currentY, tvTitle.measuredWidth, tvTitle.measuredHeight)
        currentY += tvTitle.measuredHeight + MPUtility.kDefaultMediumPadding()
        //Options view
        createOptionsView()
        // Phone visibility picks the branch. Only the mode with ordinal 2 shows it, and that mode
        // replaces card number and PIN with phone, email and possibly message.
        if(txtPhoneNo.visibility != View.VISIBLE) {
            //Gift card number
            txtGiftCardNumber.measure(0, 0)
            txtGiftCardNumber.invalidate()
            txtGiftCardNumber.layoutParams = MPUtility.getConstraintLayoutParam(
                startX, currentY, expectedWidth, txtGiftCardNumber.measuredHeight
            )
            txtGiftCardNumber.setFrameOfView()
            ivCameraLogo.measure(0, 0)
            ivCameraLogo.invalidate()
            // Puts the icon at the right end inside the card field. With width 1000, startX 80,
            // icon width 40 and small padding 10, x is 870, left of the field's right edge at 920.
            // Its y comes from centerOriginByViewV against the field, raised by the extra small
            // padding.
            ivCameraLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                viewWidth - ivCameraLogo.measuredWidth - startX - MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.centerOriginByViewV(txtGiftCardNumber, ivCameraLogo) - MPUtility.kDefaultExtraSmallPadding(),
                ivCameraLogo.measuredWidth, ivCameraLogo.measuredHeight
            )
            currentY += txtGiftCardNumber.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
            //Gift card pin
            txtPin.measure(0, 0)
            txtPin.invalidate()
            txtPin.layoutParams = MPUtility.getConstraintLayoutParam(startX, currentY, expectedWidth, txtPin.measuredHeight)
            txtPin.setFrameOfView()
            currentY += txtPin.measuredHeight + MPUtility.kDefaultMediumPadding()
        }else{
            //Phone number and email
            txtPhoneNo.measure(0, 0)
            txtPhoneNo.invalidate()
            txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(startX, currentY, expectedWidth, txtPhoneNo.measuredHeight)
            txtPhoneNo.setFrameOfView()
            currentY += txtPhoneNo.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
            txtEmail.measure(0, 0)
            txtEmail.invalidate()
            txtEmail.layoutParams = MPUtility.getConstraintLayoutParam(startX, currentY, expectedWidth, txtEmail.measuredHeight)
            txtEmail.setFrameOfView()
            currentY += txtEmail.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
            //Send Message
            if(txtMessage.visibility == View.VISIBLE){
                txtMessage.measure(0, 0)
                txtMessage.invalidate()
                txtMessage.layoutParams = MPUtility.getConstraintLayoutParam(startX, currentY, expectedWidth, txtMessage.measuredHeight)
                txtMessage.setFrameOfView()
                currentY += txtMessage.measuredHeight + MPUtility.kDefaultMediumPadding()
            }
        }
        //Design send otp button
        if(btnOtp.visibility == View.VISIBLE){
            btnOtp.measure(0, 0)
            btnOtp.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(viewWidth, btnOtp.measuredWidth), currentY, btnOtp.measuredWidth, btnOtp.measuredHeight)
            currentY += btnOtp.measuredHeight + MPUtility.kDefaultMediumPadding()
        }
        //Design verify button
        btnDone.measure(0, 0)
        btnDone.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(viewWidth, btnDone.measuredWidth), currentY, btnDone.measuredWidth, btnDone.measuredHeight)
        currentY += btnDone.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
    }

    /**
     * Removes the previous buttons from contentView and builds one per mode from
     * getGiftCardModeButtons in a single row at currentY. Width is what remains after side margins
     * of five internal paddings and the gaps. With width 1000, internal padding 20, small padding
     * 10 and three modes, each button is (1000 - 20 - 200) / 3 = 260 wide, at x 100, 370 and 640.
     * For any other count only one gap is subtracted, and an empty list divides by zero.
     */
    @SuppressLint("SuspiciousIndexOf")
    private fun createOptionsView(){
        val aryMode = MPCommonFunctions().getGiftCardModeButtons()
        if(arryGiftModeBtns.isNotEmpty()){
            for(btn in arryGiftModeBtns) contentView.removeView(btn)
        }
        arryGiftModeBtns.clear()
        var btnHeight = 0
        var btnX = MPUtility.kDefaultInternalPadding() * 5
        val btnWidth = if(aryMode.size == 3){
            (this.layoutParams.width - (2 * MPUtility.kDefaultInternalSmallPadding()) - (2 * btnX)) / aryMode.size
        }else{
            (this.layoutParams.width - (1 * MPUtility.kDefaultInternalSmallPadding()) - (2 * btnX)) / aryMode.size
        }
        var expectedY = currentY
        aryMode.forEachIndexed { index, mode ->
            val btn = MaterialButton(ctx)
            btn.typeface = MPTheme.mediumFont
            when(mode){
                MPGiftCardActionMode.SWIPE -> {
                    btn.text = R.string.swipe_card.localizedString()
                }
                MPGiftCardActionMode.MANUAL -> {
                    // With MSR swipe enabled, the manual button reads Manual/MSR instead of the
                    // localized label.
                    btn.text = if(enableMSRSwipeGiftCard) "Manual/MSR" else R.string.manual_enter.localizedString()
                }
                MPGiftCardActionMode.DIGITAL -> {
                    btn.text = R.string.digital_card.localizedString()
                }
                else -> {
                    // Any other mode shows its rawValue as the label.
                    btn.text = mode.rawValue
                }
            }
            btn.gravity = Gravity.CENTER
            btn.insetBottom = 0
            btn.insetTop = 0
            btn.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
            btn.setCustomTextSize(R.dimen._7ssp)
            // The tag holds the index so the click handler can pass it to selectMode.
            btn.tag = index
            btn.measure(0, 0)
            // Only the last button passes this test. Both branches give the same frame, and the
            // last one also advances expectedY by a row and resets btnX to 0.
            if((index + 1) % aryMode.size != 0){
                btn.layoutParams = MPUtility.getConstraintLayoutParam(btnX, expectedY, btnWidth, btn.measuredHeight)
            }else{
                btn.layoutParams = MPUtility.getConstraintLayoutParam(btnX, expectedY, btnWidth, btn.measuredHeight)
                expectedY += (btn.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
                btnX = 0
            }
            // Overwritten on each pass, so the height added to currentY is the last button's
            // height plus medium padding.
            btnHeight = btn.measuredHeight + MPUtility.kDefaultMediumPadding()
            btnX += (btnWidth + MPUtility.kDefaultInternalSmallPadding())
            btn.strokeColor = ColorStateList.valueOf(MPTheme.primaryColor)
            btn.isAllCaps = false
            // currentPos keeps the selection highlighted through rebuilds.
            if(currentPos == index){
                btn.setBackgroundColor(MPTheme.primaryColor)
                btn.setTextColor(MPTheme.whiteColor)
            }else{
                btn.setBackgroundColor(MPTheme.whiteColor)
                btn.setTextColor(MPTheme.primaryColor)
            }
            // Highlights the tapped button and reports the mode to the listener. It clears the
            // four entry fields only when the mode actually changes.
            btn.setOnClickListener {
                val pos = btn.tag.toString().toIntOrNull() ?: 0
                selectMode(pos)
                listenerRef.get()?.onEntryTypeChange(mode)
                if(currentEntryType != mode){
                    txtPhoneNo.setText("")
                    txtEmail.setText("")
                    txtGiftCardNumber.setText("")
                    txtPin.setText("")
                }
                currentEntryType = mode
                // Ordinal 2 shows phone and email and hides card number, PIN and OTP. Every other
                // ordinal reaches the inner else, which shows card number and PIN with a PIN hint
                // and hides the OTP button.
                when(mode.ordinal){
                    2 -> {
                        txtPhoneNo.show()
                        txtEmail.show()
                        txtMessage.hide()
                        txtGiftCardNumber.hide()
                        txtPin.setPlaceholderText("Enter PIN*")
                        txtPin.hide()
                        btnOtp.hide()
                    }
                    else -> when(mode.ordinal){
                        2 -> {
                            txtPhoneNo.hide()
                            txtEmail.hide()
                            txtMessage.hide()
                            txtGiftCardNumber.show()
                            txtPin.setPlaceholderText("Enter OTP*")
                            txtPin.show()
                            btnOtp.show()
                        }
                        else -> {
                            txtPhoneNo.hide()
                            txtEmail.hide()
                            txtMessage.hide()
                            txtGiftCardNumber.show()
                            txtPin.setPlaceholderText("Enter PIN*")
                            txtPin.show()
                            btnOtp.hide()
                        }
                    }
                }
                // Choosing swipe asks the listener to validate immediately, before anything is
                // typed.
                if(currentEntryType == MPGiftCardActionMode.SWIPE){
                    listenerRef.get()?.validateFields()
                }
                // Lays out the new set of visible fields. This rebuilds the mode buttons, which
                // stay highlighted through currentPos.
                setFrameOfActivityView()
            }
            arryGiftModeBtns.add(btn)
            aryGiftCardModeList.add(mode)
            contentView.addView(btn)
        }
        currentY += btnHeight
    }

    /**
     * Recolors every button and stores the match in currentPos. A position outside the list
     * highlights nothing and leaves currentPos unchanged.
     */
    private fun selectMode(position: Int){
        arryGiftModeBtns.forEachIndexed { index, materialButton ->
            if(position == index){
                arryGiftModeBtns[index].apply {
                    setBackgroundColor(MPTheme.primaryColor)
                    setTextColor(MPTheme.whiteColor)
                }
                currentPos = index
            }else{
                arryGiftModeBtns[index].apply {
                    setBackgroundColor(MPTheme.whiteColor)
                    setTextColor(MPTheme.primaryColor)
                }
            }
        }
    }

    /**
     * Switches to the swipe mode as a click would, highlighting the button at index 1. It does
     * nothing when aryGiftCardModeList has no swipe mode, so a prior setFrameOfActivityView pass
     * must have filled that list.
     */
    fun setGiftModeSwipeForMSR(){
        // Matches by rawValue and takes the first match.
        val swipeMode = aryGiftCardModeList.find { it.rawValue == MPGiftCardActionMode.SWIPE.rawValue }
        swipeMode?.let {mode ->
            selectMode(1)
            listenerRef.get()?.onEntryTypeChange(mode)
            // Uses the same clearing rule as a click: fields are emptied only on a real mode
            // change.
            if(currentEntryType != mode){
                txtPhoneNo.setText("")
                txtEmail.setText("")
                txtGiftCardNumber.setText("")
                txtPin.setText("")
            }
            currentEntryType = mode
            // Same visibility rules as the click handler, though this path never calls
            // validateFields.
            when(mode.ordinal){
                2 -> {
                    txtPhoneNo.show()
                    txtEmail.show()
                    txtMessage.hide()
                    txtGiftCardNumber.hide()
                    txtPin.setPlaceholderText("Enter PIN*")
                    txtPin.hide()
                    btnOtp.hide()
                }
                else -> when(mode.ordinal){
                    2 -> {
                        txtPhoneNo.hide()
                        txtEmail.hide()
                        txtMessage.hide()
                        txtGiftCardNumber.show()
                        txtPin.setPlaceholderText("Enter OTP*")
                        txtPin.show()
                        btnOtp.show()
                    }
                    else -> {
                        txtPhoneNo.hide()
                        txtEmail.hide()
                        txtMessage.hide()
                        txtGiftCardNumber.show()
                        txtPin.setPlaceholderText("Enter PIN*")
                        txtPin.show()
                        btnOtp.hide()
                    }
                }
            }
            // The new layout rebuilds the buttons with index 1 highlighted through currentPos.
            setFrameOfActivityView()
        }
    }
}
