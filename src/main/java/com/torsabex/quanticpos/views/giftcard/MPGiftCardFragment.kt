/*
 * Looks up a gift card's balance and shows it in a dialog. The card details come from typed
 * fields, a camera scan, a hardware reader swipe (Pax, CardConnect or Dejavoo) or a raw
 * magnetic-stripe input string. Every path fills the shared `model` and ends in
 * `processGiftCards`, which calls the Dejavoo balance request or the general balance request.
 * `entryType` decides which branch `validateFields` takes; `onEntryTypeChange`, the swipe
 * callbacks and `onInputString` all change it. Each asynchronous callback holds the fragment
 * through a weak reference and stops unless the fragment is still added.
 */
package com.torsabex.quanticpos.views.giftcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getOnlyNumericDigits
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.views.MPOrderScreen
import java.lang.ref.WeakReference

/**
 * The fragment passes itself twice to its content view, once as the top-bar listener and once as
 * the gift-card listener, so the view's buttons call back into the methods below.
 */
class MPGiftCardFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, GiftCardListener  {

    override var mainLayout: MPBaseView? = null
    private var contentView: MPGiftCardFragmentView? = null
    /**
     * Starts as "manual" unless running on Pax or Dejavoo. `validateFields` compares it with
     * lower-cased mode raw values, so it must stay lower-case.
     */
    private var entryType:String = if (!MPUtility.isRunningOnPax() && !MPUtility.isRunningOnDejavoo()) "manual" else "swipe"
    /**
     * Empty until the `sendOTP` callback stores an OTP; the redeem branch compares it with the PIN
     * field.
     */
    private var otpReceived:String = ""
    /**
     * A single model is reused for every lookup. Each entry path overwrites only the fields it
     * sets, and the others keep their earlier values.
     */
    private val model = MPAddItemModel()
    /**
     * Fixed at BALANCE, so `validateFields` chooses its redeem branch from this value.
     */
    private val type:MPGiftCardOption = MPGiftCardOption.BALANCE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        // Content is added before the status bar so the status bar is drawn above it.
        contentView = MPGiftCardFragmentView(requireActivity(), this, this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // Throws if `getFragmentActivityConstraintLayoutBackgroundView` gave null.
        return mainLayout!!
    }

    private fun setFrameOfView() {
        // The sizes fall back to 0 only when `mainLayout` is null. A view that has not been
        // measured yet also reports 0.
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        // Places the content directly below the status bar. For example, a height of 1000 with a
        // status bar of 50 gives y = 50 and a height of 950.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), width, (height)- (MPUtility.getScreenStatusBarHeight()))
        contentView?.setFrameOfActivityView()
    }

    override fun onScanFromCamera() {
        val weakRef = WeakReference(this)
        // An empty scanned code is ignored, so the field keeps its earlier text; cancelling does
        // nothing.
        MPDialogManager.showCameraScanDialog(requireActivity(), onScanComplete={
            code->
            val weakThis = weakRef.get() ?: return@showCameraScanDialog
            if(!weakThis.isAdded)return@showCameraScanDialog
            if(code.isNotEmpty()){
                contentView?.txtGiftCardNumber?.text = code
            }
        }, onCancelScan={
            // Dismissed with Cancel
        })
    }

    /**
     * If none of the reader checks matches, nothing happens and no error is shown.
     */
    private fun swipeGiftCardOnReader(){
        if(MPUtility.isRunningOnInternalPax() || MPUtility.isRunningOnDirectPax()){
            swipeOnPax()
        }else if(MPUtility.isRunningOnCardConnect()){
            swipeOnCardConnect()
        }else if(MPUtility.isRunningOnDejavoo()){
            swipeOnDejavoo()
        }
    }

    private fun swipeOnPax(){
        val weakRef = WeakReference(this)
        MPGiftCardManager.swipeGiftCardOnPax(requireActivity()) { swipeResponse ->
            val weakThis = weakRef.get() ?: return@swipeGiftCardOnPax
            if (!weakThis.isAdded) return@swipeGiftCardOnPax
            entryType = "swipe"
            // The parsed response is a pair of card number and expiry.
            val response = MPPaxHelperManager.getGCParsableResponse(swipeResponse)
            val giftCardNum = response.first
            val expiry = response.second
            model.giftMode = MPGiftCardActionMode.SWIPE
            contentView?.txtGiftCardNumber?.text = giftCardNum
            // The PIN comes from the field, while number and expiry come from the reader. The
            // number is read back from the field just after it is set.
            model.giftCardPin = contentView?.txtPin?.text ?: ""
            model.giftCardNum = contentView?.txtGiftCardNumber?.text ?: ""
            model.giftCardExpiry = expiry
            // The loader is hidden before `processGiftCards` starts the balance request.
            QMessage.hideLoader()
            processGiftCards()
        }
    }

    private fun swipeOnCardConnect(){
        val paymentRequestObject = MPPaymentRequestObject()
        val weakRef = WeakReference(this)
        // Sends an empty request object. The callback ignores `exception` and writes `response`
        // straight into the number field.
        MPCardConnectHelper.performCardConnectMetisGiftCard(paymentRequestObject, executeResponse = { response, exception ->
            val weakThis = weakRef.get() ?: return@performCardConnectMetisGiftCard
            if (!weakThis.isAdded) return@performCardConnectMetisGiftCard
            entryType = "swipe"
            model.giftMode = MPGiftCardActionMode.SWIPE
            contentView?.txtGiftCardNumber?.text = response
            model.giftCardPin = contentView?.txtPin?.text ?: ""
            model.giftCardNum = contentView?.txtGiftCardNumber?.text ?: ""
            QMessage.hideLoader()
            processGiftCards()
        })
    }

    private fun swipeOnDejavoo(){
        // Returns without any message when there is no credit gateway.
        val dejavooGateway = MPPaymentGatewayManager.getCreditPaymentGateway() ?: return
        // With gift cards enabled on the gateway, the reader prompt is skipped and
        // `processGiftCards` goes to the Dejavoo balance call with the current model.
        if(dejavooGateway.enableGC == 1){
            processGiftCards()
        }else{
            val weakRef = WeakReference(this)
            MPDejavooHelper.showGiftCardSwipePromptOnReader(dejavooGateway, requireContext(), executeResponse = {
                    gcNumber, error ->
                val weakThis = weakRef.get() ?: return@showGiftCardSwipePromptOnReader
                if (!weakThis.isAdded) return@showGiftCardSwipePromptOnReader
                if(error == null && gcNumber != null){
                    entryType = "swipe"
                    model.giftMode = MPGiftCardActionMode.SWIPE
                    contentView?.txtGiftCardNumber?.text = gcNumber
                    model.giftCardPin = contentView?.txtPin?.text ?: ""
                    model.giftCardNum = contentView?.txtGiftCardNumber?.text ?: ""
                    QMessage.hideLoader()
                    processGiftCards()
                }else if(error != null){
                    QMessage.showErrorMessagePrompt(error.displayMessage)
                }
            })
        }
    }

    /**
     * An empty result is ignored.
     */
    fun barCodeScanResult(result:String){
        if(result.isNotEmpty()){
            contentView?.txtGiftCardNumber?.text = result
        }
    }

    override fun validateFields() {
        // When MSR swipe is enabled, a swipe entry type is switched to manual, so pressing the
        // button checks the typed fields. MSR swipes arrive through `onInputString` instead.
        if(MPConfigurationManager.enableMSRSwipeGiftCard && entryType == toLower(MPGiftCardActionMode.SWIPE.rawValue)){
            entryType = toLower(MPGiftCardActionMode.MANUAL.rawValue)
        }
        if(entryType == toLower(MPGiftCardActionMode.MANUAL.rawValue)){
            // Sets the error on the number field and returns early, so no request is sent.
            if(contentView?.txtGiftCardNumber?.text.isNullOrEmpty()){
                contentView?.txtGiftCardNumber?.textInputLayout?.error = "Please enter gift card number"
                contentView?.txtGiftCardNumber?.textInputLayout?.requestFocus()
                return
            }else{
                contentView?.txtGiftCardNumber?.textInputLayout?.error = null
            }
            // The PIN is required only when `getBypassGiftCardPIN()` returns 0.
            if(MPCommonFunctions.getBypassGiftCardPIN() == 0 && contentView?.txtPin?.text.isNullOrEmpty() && entryType == "manual"){
                contentView?.txtPin?.textInputLayout?.error = "Please enter pin"
                contentView?.txtPin?.textInputLayout?.requestFocus()
                return
            }else{
                contentView?.txtPin?.textInputLayout?.error = null
            }
            if(entryType == "manual"){
                model.giftMode = MPGiftCardActionMode.MANUAL
                model.giftCardPin = contentView?.txtPin?.text ?: ""
                model.giftCardNum = contentView?.txtGiftCardNumber?.text ?: ""
            }
            processGiftCards()
        }else if(entryType == toLower(MPGiftCardActionMode.SWIPE.rawValue)){
            swipeGiftCardOnReader()
        }else if(type == MPGiftCardOption.REDEEM){
            if(otpReceived.isEmpty()){
                QMessage.showToast(localizedString(R.string.please_enter_otp))
                return
            }
            if(contentView?.txtGiftCardNumber?.text.isNullOrEmpty()){
                contentView?.txtGiftCardNumber?.textInputLayout?.error = localizedString(R.string.please_enter_otp)
                contentView?.txtGiftCardNumber?.requestFocus()
                return
            }else{
                contentView?.txtGiftCardNumber?.textInputLayout?.error = null
            }
            if(otpReceived != contentView?.txtPin?.text){
                QMessage.showToast(localizedString(R.string.otp_does_not_match))
                return
            }
            model.giftCardPin = contentView?.txtPin?.text ?: ""
            model.giftCardNum = contentView?.txtGiftCardNumber?.text ?: ""
            model.giftMode = MPGiftCardActionMode.DIGITAL
            processGiftCards()
        }else {
            // The contact branch needs a phone number or an email, and checks the format of each
            // one that was entered.
            if(contentView?.txtPhoneNo?.text.isNullOrEmpty() &&
                contentView?.txtEmail?.text.isNullOrEmpty()){
                QMessage.showToast("Please enter phone number or email")
                return
            }
            if(contentView?.txtPhoneNo?.text.isNullOrEmpty().not()){
                // The `!!` cannot fail here, because the line above confirmed the text is not
                // empty.
                if(!contentView?.txtPhoneNo?.text!!.isValidMobile()){
                    contentView?.txtPhoneNo?.textInputLayout?.error = localizedString(R.string.please_enter_valid_phone_number)
                    contentView?.txtPhoneNo?.textInputLayout?.requestFocus()
                    return
                }
            }
            // The phone error is cleared even when the phone field is empty, because the email
            // alone is enough.
            contentView?.txtPhoneNo?.textInputLayout?.error = null
            if(contentView?.txtEmail?.text.isNullOrEmpty().not()){
                if(!contentView?.txtEmail?.text!!.isValidEmail()){
                    contentView?.txtEmail?.textInputLayout?.error = localizedString(R.string.please_enter_valid_email_address)
                    contentView?.txtEmail?.textInputLayout?.requestFocus()
                    return
                }
            }
            contentView?.txtEmail?.textInputLayout?.error = null
            model.giftMode = MPGiftCardActionMode.DIGITAL
            model.giftCardPhone = contentView?.txtPhoneNo?.text ?: ""
            model.giftCardEmail = contentView?.txtEmail?.text ?: ""
            // The customer ID is null when no current customer is set.
            model.giftCardCustomerID = MPAddOrderManager.getCurrentCustomer()?.customerID
            model.giftCardDescription = contentView?.txtMessage?.text
            processGiftCards()
        }
    }

    private fun processGiftCards(){
        // Looks up the credit gateway again here and does not reuse the one `swipeOnDejavoo`
        // fetched.
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(
            MPPaymentGatewayType.CREDIT
        )
        // The Dejavoo balance call is used only when running on Dejavoo and the credit gateway has
        // gift cards enabled. Every other case uses `getBalance`.
        if(MPUtility.isRunningOnDejavoo() && gateway?.enableGC == 1){
            // The manager's `entryType` is set before each request, in both branches.
            MPGiftCardManager.entryType = entryType
            val weakRef = WeakReference(this)
            MPGiftCardManager.getDejavooBalance(paymentGateway = gateway, model = model,
                executeResponse = { mgift ->
                    val weakThis = weakRef.get() ?: return@getDejavooBalance
                    if (!weakThis.isAdded) return@getDejavooBalance
                    requireActivity().hideKeyboard()
                    QMessage.hideLoader()
                    if(mgift.status != -1) {
                        // The result gets the contact details and mode from the model so the
                        // dialog can show them.
                        mgift.phoneNumber = model.giftCardPhone
                        mgift.email = model.giftCardEmail
                        mgift.giftMode = model.giftMode
                        // An empty listener object is passed, so the dialog's callbacks do not
                        // reach this fragment.
                        MPDialogManager.showGiftCardBalanceDialog(mgift, requireActivity(), object: GiftCardListener {})
                    }
            })
        }else{
        // The same steps as the Dejavoo branch, but through `getBalance`.
        MPGiftCardManager.entryType = entryType
        val weakRef = WeakReference(this)
        MPGiftCardManager.getBalance(models = model, executeResponse = { mgift ->
            val weakThis = weakRef.get() ?: return@getBalance
            if (!weakThis.isAdded) return@getBalance
            requireActivity().hideKeyboard()
            QMessage.hideLoader()
            if(mgift.status != -1) {
                mgift.phoneNumber = model.giftCardPhone
                mgift.email = model.giftCardEmail
                mgift.giftMode = model.giftMode
                MPDialogManager.showGiftCardBalanceDialog(mgift, requireActivity(), object: GiftCardListener {})
            }
            })
        }
    }

    /**
     * Sends the card number to the manager, which requests an OTP for it. The stored OTP is later
     * checked against the PIN field. Unlike the other callbacks, this one does not check whether
     * the fragment is still added.
     */
    override fun sendOTP(cardNumber: String) {
        if(cardNumber.isNotEmpty()) {
            MPGiftCardManager.requestToGetOTPForNumber(cardNumber, onOTPReceived={ otp ->
                otpReceived = otp
                contentView?.btnOtp?.text = localizedString(R.string.resend_otp)
            })
        }else{
            QMessage.showToast(localizedString(R.string.card_number_is_not_valid))
        }
    }

    fun onInputString(result: String) {
        // Does nothing unless MSR swipe is enabled in the configuration.
        if(!MPConfigurationManager.enableMSRSwipeGiftCard)return
        showLogs("inputScanResultGift", result)
        // The input is split on "?;" and only its first part is parsed, and only when there are
        // one or two parts. For "1234=5678" there is one part, which splits on "=" into "1234" and
        // "5678". Each half goes through `getOnlyNumericDigits` with dots removed, and these
        // become the number and the PIN.
        val numbers = result.split("?;")
        var giftCardNum = ""
        var pin = ""
        if (numbers.size == 1 || numbers.size == 2) {
            val formattedSubSequences = numbers[0].split("=")
            // A part without exactly one "=" leaves the number empty, so the whole input is
            // ignored.
            if (formattedSubSequences.size == 2) {
                giftCardNum = getOnlyNumericDigits(formattedSubSequences[0]).replace(".", "")
                pin = getOnlyNumericDigits(formattedSubSequences[1]).replace(".", "")
            }
        }
        if(giftCardNum.isNotEmpty()){
            // A parsed number switches the screen to swipe mode and starts the lookup at once,
            // without going through `validateFields`.
            entryType = "swipe"
            model.giftMode = MPGiftCardActionMode.SWIPE
            contentView?.setGiftModeSwipeForMSR()
            contentView?.txtGiftCardNumber?.text = giftCardNum
            model.giftCardPin = pin
            model.giftCardNum = giftCardNum
            QMessage.hideLoader()
            processGiftCards()
        }
    }

    override fun onEntryTypeChange(type: MPGiftCardActionMode) {
        // Lower-cased so it matches the comparisons in `validateFields`.
        entryType = toLower(type.rawValue)
    }

    /**
     * Does nothing if the host activity is not an `MPOrderScreen`.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the references makes later `contentView?.` calls in pending callbacks do
        // nothing after the view is gone.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
