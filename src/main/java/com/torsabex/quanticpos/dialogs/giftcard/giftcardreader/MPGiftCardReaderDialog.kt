/*
 * Runs a gift card entry dialog for one operation, chosen by type. The card number and pin can be
 * typed, read from a card reader swipe, or filled from a barcode or camera scan; digital cards use
 * a phone number or email instead. Input lands in the content view's fields. validateFields checks
 * it against the current entryType, copies it into the shared model, and hands off to
 * processGiftCards. processGiftCards picks the Dejavoo or the default MPGiftCardManager call for
 * the operation and reports success to the listener. While open, the dialog turns off the host
 * screen's barcode handling and listens for scan broadcasts; onCloseDialog undoes both before
 * dismissing.
 */
package com.torsabex.quanticpos.dialogs.giftcard.giftcardreader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getOnlyNumericDigits
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

/**
 * Passed twice to the content view, as both listeners, so this class receives the view's
 * callbacks; the outer listener only gets the finished model. ctx must be an MPBaseScreen, because
 * onCreate casts it without a check.
 */
class MPGiftCardReaderDialog(
    private val ctx: Context,
    private val type: MPGiftCardOption,
    private val model: MPAddItemModel,
    private val listener: GiftCardListener
) : MPBaseDialog(ctx),
    GiftCardListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener
{
    // A lowercase mode string that selects the validateFields branch. onEntryTypeChange sets it,
    // and it becomes the literal "swipe" when a reader or MSR swipe delivers a card. It is copied
    // to MPGiftCardManager.entryType before every request.
    private var entryType = "manual"
    private lateinit var contentView: MPGiftCardReaderDialogView
    private lateinit var mainLayout: FrameLayout
    // Registered in onCreate and set back to null in onCloseDialog, so the receiver is
    // unregistered at most once.
    private var broadcastReceiver:BroadcastReceiver? = null
    // Holds the code returned by sendOTP. It stays empty until one arrives, and the digital redeem
    // branch reads empty as "no OTP requested yet".
    private var otpReceived: String = ""
    // Read once at construction; a value of 1 skips the OTP comparison for digital redemption.
    private val disableOTP =
        MPConfigurationManager.getConfigurationIntValueForKey("disableOTPOnGCRedemption", 0)
    // A value of 1 makes the dialog start a reader swipe by itself when it opens on PAX,
    // CardConnect or Dejavoo.
    private val swipeGiftCardByDefault =
        MPConfigurationManager.getConfigurationIntValueForKey("swipeGiftCardByDefault", 0)
    // Makes sure the Dynaflex scan starts only on the first window focus. It also tells
    // onEntryTypeChange whether a scan is already running and can be restarted.
    private var dynaflexScanStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ctx as MPBaseScreen).disableBarCodeHandle = true
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPGiftCardReaderDialogView(ctx, this, this, model)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Runs after contentView is added, because it writes contentView's layout params.
        setFrameOfView()

        // Picks the starting mode. Dynaflex always opens in manual mode, and its scan starts
        // later, on focus. With swipeGiftCardByDefault 1 on PAX, CardConnect or Dejavoo, swipe
        // mode is set and the reader prompt fires 100 ms later. With 0, PAX and Dejavoo still open
        // in swipe mode but wait for Save, while CardConnect keeps the initial "manual".
        if (MPUtility.isRunningOnDynaflex()) {
            onEntryTypeChange(MPGiftCardActionMode.MANUAL)
        } else if (swipeGiftCardByDefault == 1 && (MPUtility.isRunningOnInternalPax() || MPUtility.isRunningOnDirectPax() || MPUtility.isRunningOnCardConnect() || MPUtility.isRunningOnDejavoo())) {
            onEntryTypeChange(MPGiftCardActionMode.SWIPE)
            // Posted with a 100 ms delay, so the reader call runs after onCreate has returned
            // rather than inside it.
            Handler(Looper.getMainLooper()).postDelayed({
                this.swipeGiftCardOnReader()
            }, 100)
        } else if (swipeGiftCardByDefault == 0 && (MPUtility.isRunningOnInternalPax() || MPUtility.isRunningOnDirectPax() || MPUtility.isRunningOnDejavoo())) {
            onEntryTypeChange(MPGiftCardActionMode.SWIPE)
        }
        initBroadCastReceiver()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus can change many times while the dialog is shown; the flag limits this to one scan
        // start. Posting runs scanOnDynaflex after this callback returns.
        if (hasFocus && MPUtility.isRunningOnDynaflex() && !dynaflexScanStarted) {
            dynaflexScanStarted = true
            Handler(Looper.getMainLooper()).post { scanOnDynaflex() }
        }
    }

    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        // When MSR swipe is off, keys from a real input device are offered to the order screen's
        // scanner handler first; deviceId -1 is Android's virtual keyboard id, and physical
        // keyboards are also excluded. Only a true result consumes the event. A null result (ctx
        // is not an MPOrderScreen) or false falls through to normal dispatch.
        if (!MPConfigurationManager.enableMSRSwipeGiftCard
            && event.deviceId != -1
            && !MPUtility.isPhysicalKeyboard(event)
        ) {
            // Let the order screen handle input from an external scanner
            val scanned = (ctx as? com.torsabex.quanticpos.views.MPOrderScreen)
                ?.handleExternalScannerKeyEvent(event)
            if (scanned == true) return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun scanOnDynaflex() {
        // The loader's cancel stops the scanner. The scan callback hides the loader and fills the
        // number field only for a non-empty result, without processing anything.
        QMessage.showLoader(localizedString(R.string.please_scan_gift_card) + "...", object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                MPSyviviaManager.stopDynaflexBarcodeScanner()
            }
        })
        val started = MPSyviviaManager.startDynaflexBarcodeScanner { result ->
            QMessage.hideLoader()
            if (result.isNotEmpty()) {
                contentView.txtGiftCardNumber.setText(result)
            }
        }
        // If the scanner could not start, the loader is hidden at once so it does not stay on
        // screen.
        if (!started) {
            QMessage.hideLoader()
        }
    }

    private fun setFrameOfView() {
        // Width is the measured width times the medium dialog ratio, and height is 70% of the
        // measured height; for example, 1000×800 gives a height of 560. The view is centred with a
        // small top margin, and then it lays out its own children.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0, 0,
            (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt(), (mainLayout.measuredHeight * 0.7F).toInt()
        )
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    private fun initBroadCastReceiver() {
        // Any broadcast with action BarCodeScanEventGlobal and a non-empty scan_result extra
        // replaces the number field text. Nothing is validated or sent.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                intent?.getStringExtra("scan_result")?.let { scanResult ->
                    if (scanResult.isNotEmpty()) {
                        contentView.txtGiftCardNumber.setText(scanResult)
                    }
                }
            }
        }
        val filter = IntentFilter("BarCodeScanEventGlobal")
        // RECEIVER_EXPORTED exists from TIRAMISU on, so older versions use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(broadcastReceiver, filter)
        }
    }

    override fun onScanFromCamera() {
        // A non-empty camera result fills the number field; cancelling does nothing.
        MPDialogManager.showCameraScanDialog(ctx, { result ->
            if (result.isNotEmpty()) {
                contentView.txtGiftCardNumber.setText(result)
            }
        }, { }, true)
    }

    private fun swipeGiftCardOnReader() {
        // PAX is checked first. On a device that matches none of these checks, nothing happens.
        when {
            MPUtility.isRunningOnInternalPax() || MPUtility.isRunningOnDirectPax() -> swipeOnPax()
            MPUtility.isRunningOnCardConnect() -> swipeOnCardConnect()
            MPUtility.isRunningOnDejavoo() -> swipeOnDejavoo()
        }
    }

    private fun swipeOnPax() {
        // The reader result is parsed into a pair: the first item is the number and the second is
        // the expiry. The pin is taken from the pin field as typed. The request is sent at once,
        // without waiting for Save.
        MPGiftCardManager.swipeGiftCardOnPax(ctx) { requestResult ->
            entryType = "swipe"
            val getGCParsableResponse = MPPaxHelperManager.getGCParsableResponse(requestResult)
            val cardNumber = getGCParsableResponse.first
            val month = getGCParsableResponse.second
            contentView.txtGiftCardNumber.setText(cardNumber)
            // The model's number is read back from the field after setText, so what is sent is the
            // field's text.
            model.giftCardPin = contentView.txtPin.text
            model.giftCardNum = contentView.txtGiftCardNumber.text
            model.giftCardExpiry = month
            QMessage.hideLoader()
            processGiftCards()
        }
    }

    private fun swipeOnCardConnect() {
        val paymentRequestObject = MPPaymentRequestObject()
        paymentRequestObject.entryType = MPPaymentCreditEntryType.CREDIT
        // Sent with CREDIT entry type. A null expiry is stored as an empty string.
        MPCardConnectHelper.performCardConnectMetisGiftCard(paymentRequestObject) { cardNumber, expireDate ->
            entryType = "swipe"
            contentView.txtGiftCardNumber.setText(cardNumber)
            model.giftCardPin = contentView.txtPin.text
            model.giftCardNum = contentView.txtGiftCardNumber.text
            model.giftCardExpiry = expireDate ?: ""
            QMessage.hideLoader()
            processGiftCards()
        }
    }

    private fun swipeOnDejavoo() {
        // Without a credit gateway, nothing happens. With gift cards enabled on that gateway, no
        // prompt is shown: processGiftCards takes its Dejavoo path, and no card number is read
        // here.
        val creditPaymentGateway = MPPaymentGatewayManager.creditPaymentGateway ?: return
        if (creditPaymentGateway.enableGC == 1) {
            entryType = "swipe"
            processGiftCards()
            return
        }
        // On success, the number is filled and sent; on error, the message is shown. If both
        // values are null, nothing happens. This path never sets the expiry.
        MPDejavooHelper.showGiftCardSwipePromptOnReader(
            creditPaymentGateway, ctx
        ) { cardNumber, mErrorModel ->
            if (mErrorModel == null && cardNumber != null) {
                entryType = "swipe"
                contentView.txtGiftCardNumber.setText(cardNumber)
                model.giftCardPin = contentView.txtPin.text
                model.giftCardNum = contentView.txtGiftCardNumber.text
                QMessage.hideLoader()
                processGiftCards()
            } else if (mErrorModel != null) {
                QMessage.showErrorMessagePrompt(mErrorModel.displayMessage)
            }
        }
    }

    override fun validateFields() {
        // With MSR swipe enabled, swipe mode falls back to manual, so Save checks the typed
        // fields. MSR swipes arrive through inputScanResult instead.
        if (MPConfigurationManager.enableMSRSwipeGiftCard) {
            if (entryType == MPGiftCardActionMode.SWIPE.rawValue.toLower()) {
                entryType = MPGiftCardActionMode.MANUAL.rawValue.toLower()
            }
        }
        // The manual steps run in this order: number required, pin required unless bypassed,
        // duplicate check, then copy into the model and process. Each failure returns and leaves
        // its error on the field.
        if (entryType == MPGiftCardActionMode.MANUAL.rawValue.toLower() ) {
            if (contentView.txtGiftCardNumber.text.isEmpty()) {
                contentView.txtGiftCardNumber.textInputLayout.error =
                    "Please enter gift card number"
                contentView.txtGiftCardNumber.textInputLayout.requestFocus()
                return
            } else {
                contentView.txtGiftCardNumber.textInputLayout.error = null
            }
            // A pin is required only when bypassGiftCardPIN is 0 and entryType is the literal
            // "manual".
            if (MPCommonFunctions.bypassGiftCardPIN == 0) {
                if (contentView.txtPin.text.isEmpty() && entryType == "manual") {
                    contentView.txtPin.textInputLayout.error = "Please enter pin"
                    contentView.txtPin.textInputLayout.requestFocus()
                    return
                }
            }
            contentView.txtPin.textInputLayout.error = null
            model.giftMode = MPGiftCardActionMode.MANUAL

            // Duplicate gift card number check for ISSUE/RELOAD
            if (type == MPGiftCardOption.ISSUE || type == MPGiftCardOption.RELOAD) {
                val enteredCardNumber = contentView.txtGiftCardNumber.text.trim()
                MPAddOrderManager.currentOrder?.let { order ->
                    order.checkList?.forEach { check ->
                        check?.cartList?.forEach { cart ->
                            if (cart?.itemType == 2) {
                                if (cart.giftCardNumber?.removeAllSpaces() == enteredCardNumber) {
                                    QMessage.showErrorMessagePrompt(localizedString(R.string.gift_card_number_already_in_use_enter_a_different_one_to_add_the_gift_card_item))
                                    return
                                }
                            }
                        }
                    }
                }
            }

            // Only the literal "manual" copies the typed fields; otherwise the model keeps the
            // values it already holds.
            if (entryType == "manual") {
                model.giftCardPin = contentView.txtPin.text
                model.giftCardNum = contentView.txtGiftCardNumber.text
            }
            processGiftCards()
        } else if (entryType == MPGiftCardActionMode.SWIPE.rawValue.toLower() ) {
            // Save in swipe mode starts the reader. The swipe callbacks then call processGiftCards
            // directly.
            model.giftMode = MPGiftCardActionMode.SWIPE
            swipeGiftCardOnReader()
        } else if (type != MPGiftCardOption.REDEEM) {
            // DIGITAL
            if (contentView.txtPhoneNo.text.isEmpty() && contentView.txtEmail.text.isEmpty()) {
                QMessage.showToast("Please enter phone number or email")
                return
            }

            if (contentView.txtPhoneNo.text.isNotEmpty()) {
                if (!contentView.txtPhoneNo.text.isValidMobile()) {
                    contentView.txtPhoneNo.textInputLayout.error =
                        localizedString(R.string.please_enter_valid_phone_number)
                    contentView.txtPhoneNo.textInputLayout.requestFocus()
                    return
                }
            }
            contentView.txtPhoneNo.textInputLayout.error = null

            if (contentView.txtEmail.text.isNotEmpty()) {
                if (!contentView.txtEmail.text.isValidEmail()) {
                    contentView.txtEmail.textInputLayout.error =
                        localizedString(R.string.please_enter_valid_email_address)
                    contentView.txtEmail.textInputLayout.requestFocus()
                    return
                }
            }
            contentView.txtEmail.textInputLayout.error = null

            // Duplicate phone/email check for ISSUE/RELOAD
            if (type == MPGiftCardOption.ISSUE || type == MPGiftCardOption.RELOAD) {
                val enteredPhone = contentView.txtPhoneNo.text.trim()
                val enteredEmail = contentView.txtEmail.text.trim()
                MPAddOrderManager.currentOrder?.let { order ->
                    order.checkList?.forEach { check ->
                        check?.cartList?.forEach { cart ->
                            if (cart?.itemType == 2) {
                                if (enteredPhone.isNotEmpty() && cart.giftCardPhone?.removeAllSpaces() == enteredPhone) {
                                    QMessage.showErrorMessagePrompt(localizedString(R.string.mobile_number_already_in_use_enter_a_different_one_to_add_the_gift_card_item))
                                    return
                                }
                            }
                        }
                        check?.cartList?.forEach { cart ->
                            if (cart?.itemType == 2) {
                                if (enteredEmail.isNotEmpty() && cart.giftCardEmail?.removeAllSpaces() == enteredEmail) {
                                    QMessage.showErrorMessagePrompt(localizedString(R.string.email_already_in_use_enter_a_different_one_to_add_the_gift_card_item))
                                    return
                                }
                            }
                        }
                    }
                }
            }

            model.giftMode = MPGiftCardActionMode.DIGITAL
            model.giftCardPhone = contentView.txtPhoneNo.text
            model.giftCardEmail = contentView.txtEmail.text
            // This is null when no customer is selected.
            model.giftCardCustomerID = MPAddOrderManager.currentCustomer?.customerID
            model.giftCardDescription = contentView.txtMessage.text
            processGiftCards()
        }  else {
            // REDEEM digital redemption check OTP
            if(otpReceived.isNotEmpty() && disableOTP != 1) {
                if (contentView.txtGiftCardNumber.text.isEmpty()) {
                    contentView.txtGiftCardNumber.textInputLayout.error = localizedString(R.string.please_enter_otp)
                    contentView.txtGiftCardNumber.requestFocus()
                    return
                } else {
                    contentView.txtGiftCardNumber.textInputLayout.error = null
                }

                if (otpReceived != contentView.txtPin.text) {
                    QMessage.showToast(localizedString(R.string.otp_does_not_match))
                    return
                }
                model.giftCardPin = contentView.txtPin.text
                model.giftCardNum = contentView.txtGiftCardNumber.text
                model.giftMode = MPGiftCardActionMode.DIGITAL
                processGiftCards()
            } else if(disableOTP == 1) {
                model.giftCardPin = contentView.txtPin.text
                model.giftCardNum = contentView.txtGiftCardNumber.text
                model.giftMode = MPGiftCardActionMode.DIGITAL
                processGiftCards()
            } else {
                QMessage.showToast(localizedString(R.string.please_enter_otp))
            }
        }
    }

    private fun processGiftCards() {
        // A METISGIFT gateway must be assigned to this terminal
        if (MPPaymentGatewayManager.getCurrentGatewayByTypeAndGatewayName(
                MPPaymentGatewayType.METISGIFT,
                arrayListOf(MPPaymentGateway.METISGIFT.rawValue)
            ) == null
        ) {
            QMessage.showToast(localizedString(R.string.payment_gateway_not_assigned_with_this_terminal))
            return
        }
        // Copied so the manager's requests use the mode that produced the current model values.
        MPGiftCardManager.entryType = entryType
        val paymentGateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Dejavoo with gift cards enabled on the credit gateway takes a separate path and never
        // reaches the when below.
        if (MPUtility.isRunningOnDejavoo() && paymentGateway?.enableGC == 1) {
            processDejavooGiftCards(paymentGateway)
            return
        }
        // In every callback, success means status != -1. On -1 the keyboard and loader are hidden
        // but the dialog stays open for another try. Options not listed here do nothing.
        when (type) {
            MPGiftCardOption.BALANCE -> {
                // The balance dialog opens on top of this one, which stays open. The model's phone
                // and email are copied into the result first.
                MPGiftCardManager.getBalance(model) { mGift ->
                    mGift.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            this.phoneNumber = model.giftCardPhone
                            this.email = model.giftCardEmail
                            MPDialogManager.showGiftCardBalanceDialog(
                                this,
                                ctx,
                                object : GiftCardListener {})
                        }
                    }
                }
            }

            MPGiftCardOption.DEACTIVATE -> {
                // The lambda parameter named model hides the field, so status is read from the
                // returned object. Deactivation closes the dialog without telling the listener.
                MPGiftCardManager.deactivateGiftCard(context, model) { model, _ ->
                    model.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            onCloseDialog()
                        }
                    }
                }
            }

            // RELOAD and ISSUE set gcValidate before sending, and on success pass the returned
            // model, not the field, to the listener.
            MPGiftCardOption.RELOAD -> {
                model.gcValidate = true
                MPGiftCardManager.reloadGiftCard(context, model) { print, mModel ->
                    print?.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            onCloseDialog()
                            listener.onProcessed(mModel)
                        }
                    }
                }
            }

            MPGiftCardOption.ISSUE -> {
                model.gcValidate = true
                MPGiftCardManager.issueGiftCard(context, model) { print, mModel ->
                    print?.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            onCloseDialog()
                            listener.onProcessed(mModel)
                        }
                    }
                }
            }

            // ONLYREAD and REDEEM send nothing here; the collected model goes straight to the
            // listener.
            MPGiftCardOption.ONLYREAD -> {
                ctx.hideKeyboard()
                onCloseDialog()
                listener.onProcessed(model)
            }

            MPGiftCardOption.REDEEM -> {
                ctx.hideKeyboard()
                onCloseDialog()
                listener.onProcessed(model)
            }

            else -> {}
        }
    }

    private fun processDejavooGiftCards(creditPaymentGateway: CBPaymentGateway) {
        // Set before every Dejavoo request from any initiated order, or empty if there is none.
        model.orderID = MPAddOrderManager.anyInitiatedOrder?.orderID ?: ""
        // Handles each operation the same way as processGiftCards, but calls the Dejavoo manager
        // methods with the credit gateway.
        when (type) {
            MPGiftCardOption.BALANCE -> {
                MPGiftCardManager.getDejavooBalance(creditPaymentGateway, model) { mGift ->
                    mGift.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            this.phoneNumber = model.giftCardPhone
                            this.email = model.giftCardEmail
                            MPDialogManager.showGiftCardBalanceDialog(
                                this,
                                ctx,
                                object : GiftCardListener {})
                        }
                    }
                }
            }

            MPGiftCardOption.DEACTIVATE -> {
                MPGiftCardManager.deactivateDejavooGiftCard(creditPaymentGateway, model) { model, _ ->
                    model.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            onCloseDialog()
                        }
                    }
                }
            }

            MPGiftCardOption.RELOAD -> {
                model.gcValidate = true
                MPGiftCardManager.reloadDejavooGiftCard(ctx, creditPaymentGateway, model) { print, mModel ->
                    print?.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            onCloseDialog()
                            listener.onProcessed(mModel)
                        }
                    }
                }
            }

            MPGiftCardOption.ISSUE -> {
                model.gcValidate = true
                MPGiftCardManager.issueDejavooGiftCard(ctx, creditPaymentGateway, model) { print, mModel ->
                    print?.run {
                        ctx.hideKeyboard()
                        QMessage.hideLoader()
                        if (status != -1) {
                            onCloseDialog()
                            listener.onProcessed(mModel)
                        }
                    }
                }
            }

            MPGiftCardOption.ONLYREAD -> {
                ctx.hideKeyboard()
                onCloseDialog()
                listener.onProcessed(model)
            }

            MPGiftCardOption.REDEEM -> {
                ctx.hideKeyboard()
                onCloseDialog()
                listener.onProcessed(model)
            }

            else -> {}
        }
    }

    override fun onSaveClicked() {
        // Save only starts validation; validateFields decides whether anything is sent.
        validateFields()
    }

    override fun sendOTP(cardNumber: String) {
        // An empty number gets a toast and no request. Each reply replaces otpReceived, so only
        // the newest OTP matches. The button then offers to resend.
        if (cardNumber.isNotEmpty()) {
            MPGiftCardManager.requestToGetOTPForNumber(cardNumber) { otp ->
                otpReceived = otp
                contentView.btnOtp.setText(localizedString(R.string.resend_otp))
            }
        } else {
            QMessage.showToast(localizedString(R.string.card_number_is_not_valid))
        }
    }

    override fun inputScanResult(result: String) {
        // With MSR off, scanner text goes into the number field trimmed, blank input is ignored,
        // and nothing is processed.
        if (!MPConfigurationManager.enableMSRSwipeGiftCard) {
            if (!result.isBlank()) {
                contentView.txtGiftCardNumber.setText(result.trim())
            }
            return
        }

        // separator2 ends up holding the card digits, and separator1 holds the digits after '='.
        // For "1234=5678?;9999", splitting on "?;" gives two parts. The first part split on "="
        // gives "1234" and "5678", so separator2 is "1234" and separator1 is "5678". Text without
        // "?;" is handled the same way. More than one "?;", or a first part without exactly one
        // "=", leaves both values empty.
        var separator1 = ""
        var separator2 = ""

        if (result.split("?;").size == 2) {
            val split = result.split("?;")[0].split("=")
            if(split.size == 2){
                separator1 = split[0].getOnlyNumericDigits().replace(".","")
                val month = split[1].getOnlyNumericDigits().replace(".","")
                // These when blocks copy the value across unchanged; an empty value stays empty.
                separator2 = when {
                    separator1.isEmpty() -> ""
                    else -> separator1
                }
                separator1 = when {
                    month.isEmpty() -> ""
                    else -> month
                }
            }
        }

        else if(result.split("?;").size == 1){
            val split = result.split("?;")[0].split("=")
            if(split.size == 2){
                separator1 = split[0].getOnlyNumericDigits().replace(".","")
                val month = split[1].getOnlyNumericDigits().replace(".","")
                separator2 = when {
                    separator1.isEmpty() -> ""
                    else -> separator1
                }
                separator1 = when {
                    month.isEmpty() -> ""
                    else -> month
                }
            }
        }

        // Only a non-empty card part has any effect. It switches the view to swipe, stores the
        // digits after '=' as the pin, and processes at once without Save.
        if (separator2.isNotEmpty()) {
                entryType = "swipe"
                contentView.setEntryTypeSwipeForMSR()
                contentView.txtGiftCardNumber.setText(separator2)
                model.giftCardPin = separator1
                model.giftCardNum = separator2
                QMessage.hideLoader()
                processGiftCards()
        }
    }

    override fun onEntryTypeChange(type: MPGiftCardActionMode) {
        // On Dynaflex, switching back to MANUAL after the first scan has started stops the scanner
        // and restarts it with a new loader. Before the first focus, only the mode string changes.
        entryType = type.rawValue.toLower()
        if(type == MPGiftCardActionMode.MANUAL && MPUtility.isRunningOnDynaflex() && dynaflexScanStarted) {
            MPSyviviaManager.stopDynaflexBarcodeScanner()
            scanOnDynaflex()
        }
    }

    override fun onCloseDialog() {
        // The receiver is unregistered once; setting it to null makes a second close skip this
        // step. Barcode handling is restored before dismiss.
        ctx.hideKeyboard()
        broadcastReceiver?.let {
            ctx.unregisterReceiver(it)
            broadcastReceiver = null
        }
        reassignBarCodeCallbackToOrderScreen()
        dismiss()
    }

    private fun reassignBarCodeCallbackToOrderScreen() {
        // If ctx is not an MPBaseScreen, nothing is restored.
        val mOrderScreen = (ctx as? MPBaseScreen) ?: return
        mOrderScreen.disableBarCodeHandle = false
    }
}
