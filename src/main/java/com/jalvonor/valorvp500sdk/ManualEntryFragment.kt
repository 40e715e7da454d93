/*
 * Shows a full-screen dialog for typing in a card by hand and hands the result to an
 * OnManualResult listener. The card is either a credit or debit card with expiry, CVV and an
 * optional ZIP or address, or a single EBT or gift card number. onCreateDialog reads the
 * TransactionInfo from the arguments; onCreateView binds the views and calls configureCardForm,
 * which picks the fields from the transaction mode and avsCode and wires each field's touch,
 * editor-action and focus handlers. Those handlers keep currentField pointing at the field the
 * on-screen number pad writes into, and Proceed or an editor action runs validateAndSubmit, which
 * ends in submitCardData. A shared AppTimer is restarted on every interaction, and success,
 * cancel, back press and timeout each stop it, dismiss the dialog and report to the listener.
 */
package com.jalvonor.valorvp500sdk

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBindings
import com.jalvonor.valorsdk.BasePresentation
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Listener.OnManualResult
import com.jalvonor.valorsdk.R
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.ManualCardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import com.braintreepayments.cardform.OnCardFormSubmitListener
import com.braintreepayments.cardform.utils.CardType
import com.jalvonor.valorsdk.cardForm.view.AddressEditText
import com.jalvonor.valorsdk.cardForm.view.CardForm
import com.braintreepayments.cardform.view.PostalCodeEditText
import com.braintreepayments.cardform.view.SupportedCardTypesView
import java.text.DecimalFormat
import java.util.Timer
import java.util.Objects
import kotlin.math.min

/**
 * Implements its own touch, click, card-form submit and timeout callbacks, so this instance is
 * registered directly as the listener for the keypad keys, the buttons and each TimeoutTask.
 */
class ManualEntryFragment : DialogFragment(), View.OnTouchListener, OnCardFormSubmitListener, View.OnClickListener,
    AppTimer.TimeoutListener {
    /**
     * Says which field the keypad writes to: 0 card number, 1 expiration, 2 CVV, 3 postal code, 7
     * EBT or gift card number. appendDigit and the backspace handling ignore any other value, such
     * as the 4 set after a postal-code Go action.
     */
    private var currentField = 0
    private var transaction: TransactionInfo? = null
    /**
     * Created in configureCardForm and filled only in submitCardData, just before it goes to the
     * listener.
     */
    private var cardInfo: ManualCardInfo? = null
    /**
     * elapsedRealtime of the last accepted submit; submitCardData ignores calls within 2000 ms of
     * it.
     */
    private var lastSubmitTime: Long = 0
    /**
     * Set to 1 by the first accepted submit and never reset in this class, so any later submit
     * through any path is dropped.
     */
    private var submitState = 0
    private var postalCodeRequired = false
    private var addressRequired = false
    /**
     * Copied from transaction.avsCode in configureCardForm, or 0 when that is null: 0 asks for no
     * AVS field, 1 for ZIP only, 2 for address only, 3 for both. validateAndSubmit treats any
     * nonzero value other than 1 or 2 like 3.
     */
    private var avsMode = 0
    /**
     * Wall-clock time of the previous back press; the dialog's onBackPressed uses it to require a
     * second press within 1000 ms.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Receives onSuccess with the card data or onFailure with a reason. Every call site checks it
     * for null, so with no listener the result is dropped but the dialog still closes.
     */
    var listener: OnManualResult? = null
    /**
     * Second-screen layout, set only when the dual-display flag is on; startVideo and the
     * second-screen Cancel handler dereference it with !!.
     */
    private var displayBinding: CustomerVideoBinding? = null
    private val TAG: String = "ManualViewFragment"

    /**
     * Card brands shown in the supported-types strip; the array is spread as varargs in
     * configureCardForm.
     */
    private val supportedCardTypes: Array<CardType?> = arrayOf(
        CardType.VISA, CardType.MASTERCARD,
        CardType.DISCOVER, CardType.AMEX,
        CardType.DINERS_CLUB, CardType.JCB
    )
    /**
     * Assigned in onCreateView once every child view is found; any method that reads it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ManualEntryBinding
    /**
     * Inactivity timeout in seconds, replaced by transaction.cardReadTimeout when that is above 0.
     * Example: 45 becomes an AppTimer delay of 45000 ms in restartTimeout.
     */
    private var timeoutSeconds = 60

    /**
     * Prepares the customer-facing second screen: Cancel is shown, Yes and the dash layout are
     * hidden, the waiting text is set and the instruction video starts looping. Returns at once
     * when the dual-display flag is off, and any exception during setup is printed and swallowed,
     * leaving the screen as far as it got.
     */
    private fun setupSecondDisplay(binding: ManualEntryBinding?) {
        try {
            if (!ValorSDK.IS_DUAL_DISPLAY) {
                return
            }
            displayBinding = binding?.secondDisplay
            displayBinding!!.root.setVisibility(View.VISIBLE)
            displayBinding!!.dashLyt.setVisibility(View.GONE)
            displayBinding!!.btnNo.setVisibility(View.VISIBLE)
            displayBinding!!.btnYes.setVisibility(View.GONE)
            displayBinding!!.tvDesc.setText("Waiting for Manual Entry Card")
            displayBinding!!.btnNoTxt.setText("Cancel")

            // Builds an android.resource URI for the raw video in the SDK context's package so the
            // VideoView can load it from resources.
            val uri = "android.resource://" + ValorSDK.context!!.getPackageName() + "/" + R.raw.manualcard_entry
            startVideo(uri)

            // Cancel on the second screen ends the entry like a cancel on the first: dismiss, stop
            // the timer, remove all presentations, then report failure to the listener.
            displayBinding!!.btnNo.setOnClickListener(View.OnClickListener { v: View? ->
                dismiss()
                AppTimer.stop()
                val df = DecimalFormat("#,##0.00")
                try {
                    BasePresentation.removeAllPresentations(ValorSDK.context)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                if (listener != null) {
                    listener!!.onFailure("Transaction canceled")
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that fails, moving focus there
     * and setting currentField so the keypad writes into it; submitCardData runs only when every
     * check passes. Called from the Proceed button and from the postal-code and address editor
     * actions.
     */
    private fun validateAndSubmit() {
        when (transaction?.tranMode) {
            // EBT and gift cards skip every other check: the number must be longer than 10
            // characters, so 11 digits pass and 10 fail. On failure the error is shown and the
            // keypad target becomes field 7.
            TransactionConstants.ebtFood, TransactionConstants.ebtCash, TransactionConstants.giftCard -> {
                if (binding.cardForm.getEbtCardEditText() != null && binding.cardForm.getEbtCardNumber().length > 10) {
                    // submitCardData also assigns pan from the form, when a listener is set,
                    // before calling onSuccess.
                    cardInfo?.pan = binding.cardForm.getEbtCardNumber()
                    submitCardData()
                    return
                }
                binding.cardForm.getEbtCardEditText().setError("Card number is required")
                binding.cardForm.getEbtCardEditText().requestFocus()
                // Each failed numeric check sets SOFT_INPUT_STATE_ALWAYS_HIDDEN so the system
                // keyboard stays closed and the number pad remains the input.
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 7
                return
            }

            else -> {}
        }

        // --- Handle invalid fields ---
        if (!binding.cardForm.getCardEditText().isValid()) {
            // Error text appears only for avsMode 0 or 1; in other modes a failed card number,
            // expiry or CVV just moves focus.
            if (avsMode == 0 || avsMode == 1) {
                binding.cardForm.getCardEditText().setError("Card number is required")
            }
            binding.cardForm.getCardEditText().requestFocus()
            requireActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            currentField = 0
            return
        }

        if (!binding.cardForm.getExpirationDateEditText().isValid()) {
            if (avsMode == 0 || avsMode == 1) {
                binding.cardForm.getExpirationDateEditText().setError("Expiration date is required")
            }
            binding.cardForm.getExpirationDateEditText().requestFocus()
            requireActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            currentField = 1
            return
        }

        if (!binding.cardForm.getCvvEditText().isValid()) {
            if (avsMode == 0 || avsMode == 1) {
                binding.cardForm.getCvvEditText().setError("CVV")
            }
            // For avsMode 0, 1 or 2 the system keyboard is also hidden and the keypad shown again
            // before focus moves to CVV; with any other mode only the focus and soft-input mode
            // change.
            if (avsMode == 0 || avsMode == 1 || avsMode == 2) {
                hideKeyboard(binding.cardForm.getCvvEditText())
            }
            binding.cardForm.getCvvEditText().requestFocus()
            requireActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            currentField = 2
            return
        }

        // Applies only when postalCodeRequired is true, which configureCardForm sets for avsMode
        // 1.
        if (avsMode == 1) {
            // Zip code only
            if (postalCodeRequired) {
                AppLogger().logDebug("Testfff", "" + binding.cardForm.getCvvEditText().hasFocus())
                // The first pass with an empty, unfocused ZIP field just moves there and opens the
                // system keyboard without an error; the next submit with bad input reaches the
                // isValid check below and shows the Invalid Zipcode error.
                if (!binding.cardForm.getPostalCodeEditText().hasFocus() &&
                    binding.cardForm.getPostalCodeEditText().getText()!!.length == 0
                ) {
                    binding.cardForm.getPostalCodeEditText().requestFocus()
                    requireActivity().getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    showPostalKeyboard(binding.cardForm.getPostalCodeEditText())
                    currentField = 3
                    return
                }
                if (!binding.cardForm.getPostalCodeEditText().isValid()) {
                    binding.cardForm.getPostalCodeEditText().setError("Invalid Zipcode")
                    binding.cardForm.getPostalCodeEditText().requestFocus()
                    requireActivity().getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    showPostalKeyboard(binding.cardForm.getPostalCodeEditText())
                    currentField = 3
                    return
                }
            }
        } else if (avsMode == 2) {
            // Address only
            if (!binding.cardForm.getAddressEditText().hasFocus() &&
                binding.cardForm.getAddressEditText().getText()!!.length == 0
            ) {
                // Same two-step pattern as ZIP: an empty, unfocused address first gets focus and
                // the system keyboard, and only a later submit checks isValid. An invalid address
                // sets no error text.
                binding.cardForm.getAddressEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                showAddressKeyboard(binding.cardForm.getAddressEditText())
                currentField = 3
                return
            }

            if (!binding.cardForm.getAddressEditText().isValid()) {
                binding.cardForm.getAddressEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 3
                return
            }
        } else if (avsMode != 0) {
            // Any other nonzero mode asks for both fields: cardFormFields is hidden, ZIP is
            // checked before address, and an invalid address only reopens the system keyboard,
            // with currentField left unchanged.
            binding.cardFormFields.setVisibility(View.GONE)
            if (!binding.cardForm.getPostalCodeEditText().isValid()) {
                // Pressed Done, but currently no valid input.
                binding.cardForm.getPostalCodeEditText().setError("Invalid Zipcode")
                binding.cardForm.getPostalCodeEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                showPostalKeyboard(binding.cardForm.getPostalCodeEditText())
                currentField = 3
                return
            } else if (!binding.cardForm.getAddressEditText().isValid()) {
                showAddressKeyboard(binding.cardForm.getAddressEditText())
                return
            }
        }

        // --- If all passed ---
        submitCardData()
    }

    /**
     * Builds the form for this transaction: styles each field, derives avsMode and the required
     * flags, runs the card-form builder for the tran mode, then attaches the touch, editor-action,
     * focus and keypad listeners. It must run after binding and transaction are set, as
     * onCreateView arranges, and it replaces cardInfo with a fresh instance.
     */
    private fun configureCardForm() {
        cardInfo = ManualCardInfo()
        binding.supportedCardTypes.setSupportedCardTypes(*supportedCardTypes)
        binding.cardForm.getCardEditText()
            .setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edt_txt_hint_clr))
        binding.cardForm.getCardEditText()
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.value))
        binding.cardForm.getExpirationDateEditText()
            .setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edt_txt_hint_clr))
        binding.cardForm.getExpirationDateEditText()
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.value))
        binding.cardForm.getExpirationDateEditText().setTextSize(18f)
        binding.cardForm.getCvvEditText()
            .setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edt_txt_hint_clr))
        binding.cardForm.getCvvEditText()
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.value))
        binding.cardForm.getCvvEditText().setFieldHint("CVV/CID")
        binding.cardForm.getCvvEditText().setTextSize(18f)
        binding.cardForm.getPostalCodeEditText()
            .setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edt_txt_hint_clr))
        binding.cardForm.getPostalCodeEditText()
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.value))
        binding.cardForm.getPostalCodeEditText().setFieldHint(R.string.zipCode)
        binding.cardForm.getPostalCodeEditText().setTextSize(18f)
        binding.cardForm.getAddressEditText()
            .setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edt_txt_hint_clr))
        binding.cardForm.getAddressEditText()
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.value))
        binding.cardForm.getAddressEditText().setFieldHint(R.string.bt_form_hint_address)
        binding.cardForm.getAddressEditText().setTextSize(18f)
        binding.cardFormFields.setVisibility(View.VISIBLE)

        // A null avsCode counts as 0, so neither ZIP nor address is asked for.
        avsMode = if (transaction?.avsCode != null) {
            transaction!!.avsCode
        } else {
            0
        }
        // Values outside 0 to 3 match no branch and leave postalCodeRequired and addressRequired
        // as they were, which is false on a fresh instance.
        when (avsMode) {
            0 -> {
                postalCodeRequired = false
                addressRequired = false
            }

            1 -> {
                // The AVS modes switch the last AVS field's IME action to Next and pin the form to
                // the top of lytCardForm.
                binding.cardForm.getPostalCodeEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT)
                postalCodeRequired = true
                addressRequired = false
                binding.lytCardForm.setGravity(Gravity.TOP)
            }

            2 -> {
                binding.cardForm.getAddressEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT)
                postalCodeRequired = false
                addressRequired = true
                binding.lytCardForm.setGravity(Gravity.TOP)
            }

            3 -> {
                binding.cardForm.getAddressEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT)
                binding.cardForm.getAddressEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT)
                postalCodeRequired = true
                addressRequired = true
                binding.lytCardForm.setGravity(Gravity.TOP)
            }
        }

        // Credit and debit get the full card form with expiry, CVV and the AVS flags from above.
        // Every other mode, EBT and gift included, gets a form that asks only for the EBT card
        // number, centred vertically.
        when (transaction?.tranMode) {
            TransactionConstants.credit, TransactionConstants.debit -> {
                binding.cardForm
                    .cardRequired(true)
                    .maskCardNumber(false)
                    .maskCvv(false)
                    .expirationRequired(true)
                    .cvvRequired(true)
                    .addressRequired(addressRequired)
                    .postalCodeRequired(postalCodeRequired)
                    .mobileNumberRequired(false)
                    .emailRequired(false)
                    .saveCardCheckBoxChecked(false)
                    .saveCardCheckBoxVisible(false)
                    .cardholderName(0)
                    .actionLabel("Done")
                    .setup(requireActivity())
            }

            TransactionConstants.ebtFood, TransactionConstants.ebtCash, TransactionConstants.giftCard -> {
                binding.lytCardForm.setGravity(Gravity.CENTER_VERTICAL)
                binding.cardForm
                    .cardRequired(false)
                    .ebtCardNoRequired(true)
                    .maskCardNumber(false)
                    .maskCvv(false)
                    .expirationRequired(false)
                    .cvvRequired(false)
                    .addressRequired(false)
                    .postalCodeRequired(false)
                    .mobileNumberRequired(false)
                    .emailRequired(false)
                    .saveCardCheckBoxChecked(false)
                    .saveCardCheckBoxVisible(false)
                    .cardholderName(0)
                    .actionLabel("Done")
                    .setup(requireActivity())
            }

            else -> {
                binding.lytCardForm.setGravity(Gravity.CENTER_VERTICAL)
                binding.cardForm
                    .cardRequired(false)
                    .ebtCardNoRequired(true)
                    .maskCardNumber(false)
                    .maskCvv(false)
                    .expirationRequired(false)
                    .cvvRequired(false)
                    .addressRequired(false)
                    .postalCodeRequired(false)
                    .mobileNumberRequired(false)
                    .emailRequired(false)
                    .saveCardCheckBoxChecked(false)
                    .saveCardCheckBoxVisible(false)
                    .cardholderName(0)
                    .actionLabel("Done")
                    .setup(requireActivity())
            }
        }

        // The library's submit callback is the empty onCardFormSubmit below; submission goes
        // through validateAndSubmit instead.
        binding.cardForm.setOnCardFormSubmitListener(this)
        if (addressRequired) {
            binding.cardForm.getAddressEditText().setOptional(false)
        }
        if (postalCodeRequired) {
            binding.cardForm.getPostalCodeEditText().setOptional(false)
        }

        // Starts with the system keyboard hidden, so the number pad is the default input.
        requireActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // For EBT and gift modes the keypad starts on field 7. Touching the EBT field keeps the
        // system keyboard closed and points the keypad back at it.
        if (transaction?.tranMode == TransactionConstants.ebtCash || transaction?.tranMode == TransactionConstants.ebtFood || transaction?.tranMode == TransactionConstants.giftCard) {
            currentField = 7

            binding.cardForm.getEbtCardEditText().setOnTouchListener { v, event ->
                AppLogger().logDebug("EBT----", "Manual Entry")
                hideKeyboard(binding.cardForm.getEbtCardEditText())
                binding.cardForm.getEbtCardEditText().requestFocus()
                restartTimeout()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 7
                true
            }
        }
        // The touch listeners on the numeric fields return true, which consumes the touch so the
        // field's own touch handling does not run. Each hides the system keyboard, shows the
        // keypad, focuses the field, restarts the timeout and sets currentField.
        binding.cardForm.getCardEditText().setOnTouchListener { v, event ->
            AppLogger().logDebug("one----", "11")
            hideKeyboard(binding.cardForm.getCardEditText())
            binding.cardForm.getCardEditText().requestFocus()
            restartTimeout()
            requireActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            currentField = 0
            true
        }

        binding.cardForm.getExpirationDateEditText().setOnTouchListener { v, event ->
            hideKeyboard(binding.cardForm.getExpirationDateEditText())
            binding.cardForm.getExpirationDateEditText().requestFocus()
            restartTimeout()
            requireActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            currentField = 1
            true
        }
        binding.cardForm.getCvvEditText().setOnTouchListener { v, event ->
            AppLogger().logDebug("one----", "13")
            hideKeyboard(binding.cardForm.getCvvEditText())
            binding.cardForm.getCvvEditText().requestFocus()
            restartTimeout()
            requireActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            currentField = 2
            true
        }
        // A cvvByPass of 1 makes CVV optional; any other value, or a null transaction, makes it
        // required.
        if (transaction?.cvvByPass == 1) {
            binding.cardForm.getCvvEditText().setOptional(true)
        } else {
            binding.cardForm.getCvvEditText().setOptional(false)
        }
        // ZIP switches to plain text input and the system keyboard, hiding the keypad. The touch
        // is consumed like on the numeric fields.
        binding.cardForm.getPostalCodeEditText().setOnTouchListener { v, event ->
            AppLogger().logDebug("one----", "14")
            binding.cardForm.getPostalCodeEditText().setInputType(InputType.TYPE_CLASS_TEXT)
            showPostalKeyboard(binding.cardForm.getPostalCodeEditText())
            restartTimeout()
            currentField = 3
            true
        }
        // The address touch returns false, so the field also gets its normal touch handling after
        // the system keyboard is requested. currentField is not changed here.
        binding.cardForm.getAddressEditText().setOnTouchListener { v, event ->
            AppLogger().logDebug("one----", "15")
            binding.cardForm.getAddressEditText().setInputType(InputType.TYPE_CLASS_TEXT)
            showAddressKeyboard(binding.cardForm.getAddressEditText())
            restartTimeout()
            false
        }

        // Go on each keypad field moves focus to the next one, card number to expiry to CVV to
        // ZIP, and updates currentField to match. Any other action returns false and is left to
        // the default handling.
        binding.cardForm.getCardEditText().setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                AppLogger().logDebug("one----", "1")
                binding.cardForm.getExpirationDateEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 1
                true
            } else {
                false
            }
        }
        binding.cardForm.getExpirationDateEditText().setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                binding.cardForm.getCvvEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 2
                true
            } else {
                false
            }
        }

        binding.cardForm.getCvvEditText().setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                binding.cardForm.getPostalCodeEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 3
                true
            } else {
                false
            }
        }
        // Go on ZIP validates and submits, then overrides whatever field validateAndSubmit chose.
        // It sets 4, which the keypad ignores, or 2 when CVV is invalid so digits go to CVV.
        binding.cardForm.getPostalCodeEditText().setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                binding.cardForm.getPostalCodeEditText().requestFocus()
                validateAndSubmit()
                currentField = 4
                if (!binding.cardForm.getCvvEditText().isValid()) {
                    currentField = 2
                }
                true
            } else {
                false
            }
        }
        // Runs on any editor action from the address field, not only Go. If ZIP is required and
        // invalid, it flags ZIP and stops; otherwise it validates and submits. It returns false
        // either way, so the action's default handling still runs.
        binding.cardForm.getAddressEditText().setOnEditorActionListener { v, actionId, event ->
            if (postalCodeRequired) {
                if (!binding.cardForm.getPostalCodeEditText().isValid()) {
                    binding.cardForm.getPostalCodeEditText().setError("Invalid Zipcode")
                    binding.cardForm.getPostalCodeEditText().requestFocus()
                    return@setOnEditorActionListener false
                }
            }
            AppLogger().logDebug("Done Id----", actionId.toString() + "")
            validateAndSubmit()
            false
        }
        // Focus changes made by code or the keyboard also set currentField, so the keypad target
        // follows focus even without a touch. The ZIP handler also opens the system keyboard, and
        // the address handler only does that.
        binding.cardForm.getExpirationDateEditText().setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                binding.cardForm.getExpirationDateEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 1
            }
        }
        binding.cardForm.getCvvEditText().setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                binding.cardForm.getCvvEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                currentField = 2
            }
        }
        binding.cardForm.getPostalCodeEditText().setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                binding.cardForm.getPostalCodeEditText().requestFocus()
                requireActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                showPostalKeyboard(binding.cardForm.getPostalCodeEditText())
                currentField = 3
            }
        }
        binding.cardForm.getAddressEditText().setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                showAddressKeyboard(binding.cardForm.getAddressEditText())
            }
        }

        // The ten digit keys and backspace go through onTouch on ACTION_DOWN; Proceed and Clear go
        // through onClick.
        binding.t9Key0.setOnTouchListener(this)
        binding.t9Key1.setOnTouchListener(this)
        binding.t9Key2.setOnTouchListener(this)
        binding.t9Key3.setOnTouchListener(this)
        binding.t9Key4.setOnTouchListener(this)
        binding.t9Key5.setOnTouchListener(this)
        binding.t9Key6.setOnTouchListener(this)
        binding.t9Key7.setOnTouchListener(this)
        binding.t9Key8.setOnTouchListener(this)
        binding.t9Key9.setOnTouchListener(this)
        binding.t9KeyBackspace.setOnTouchListener(this)
        binding.proceedBtn.setOnClickListener(this)
        binding.t9KeyClear.setOnClickListener(this)
        // Long-click handler
        binding.t9KeyBackspace.setOnLongClickListener { v: View? ->
            var field: TextView? = null
            // Long-pressing backspace empties the current field in one go; with currentField 4 or
            // 6 nothing is cleared. It returns false, so the press is not consumed, and the
            // ACTION_DOWN in onTouch has already removed one character before this runs.
            when (currentField) {
                0 -> field = binding.cardForm.getCardEditText()
                1 -> field = binding.cardForm.getExpirationDateEditText()
                2 -> field = binding.cardForm.getCvvEditText()
                3 -> field = binding.cardForm.getPostalCodeEditText()
                7 -> field = binding.cardForm.getEbtCardEditText()
            }

            if (field == null) return@setOnLongClickListener false

            field.setText("")
            false
        }
    }

    /**
     * Gathers the form values, turning null or blank into an empty string. At most once per
     * instance it then stops the timer, dismisses the dialog, fills cardInfo, calls onSuccess and
     * removes the presentations. For EBT and gift modes a non-blank EBT number replaces the card
     * number.
     */
    private fun submitCardData() {
        var cardNo =
            if (binding.cardForm.getCardNumber() != null && binding.cardForm.getCardNumber() != "")
                binding.cardForm.getCardNumber()
            else
                ""
        val expiryDate =
            if (binding.cardForm.getExpiration() != null && binding.cardForm.getExpiration() != "")
                binding.cardForm.getExpiration()
            else
                ""
        val cvv =
            if (binding.cardForm.getCvv() != null && binding.cardForm.getCvv() != "")
                binding.cardForm.getCvv()
            else
                ""
        val zip =
            if (binding.cardForm.getPostalCode() != null && binding.cardForm.getPostalCode() != "")
                binding.cardForm.getPostalCode()
            else
                ""
        val address =
            if (binding.cardForm.getAddress() != null && binding.cardForm.getAddress() != "")
                binding.cardForm.getAddress()
            else
                ""
        if (transaction?.tranMode == TransactionConstants.ebtFood || transaction?.tranMode == TransactionConstants.ebtCash || transaction?.tranMode == TransactionConstants.giftCard) {
            if (binding.cardForm.getEbtCardNumber() != null && binding.cardForm.getEbtCardNumber() != "") cardNo =
                binding.cardForm.getEbtCardNumber()
        }
        val now = SystemClock.elapsedRealtime()

        // Guards against a double submit: the call goes through only if at least 2000 ms of
        // elapsedRealtime have passed since the last accepted one and none has been accepted yet.
        // Example: a first call at 10000 passes; a second at 11500 fails both tests.
        if ((now - lastSubmitTime) >= 2000 && submitState != 1) {
            lastSubmitTime = SystemClock.elapsedRealtime()
            submitState = 1
            var appExpDate = ""
            // Turns the form's MM/YY expiry into YYMM: '12/27' loses the slash to become '1227',
            // splits into '12' and '27', and is joined as '2712'. A string of 3 or fewer
            // characters leaves appExpDate empty.
            if (expiryDate.length > 3) {
                val expDate = expiryDate.replace("/", "")

                val array = expDate.toString().toCharArray()
                val mont1 = array[0].toString() + "" + array[1]
                var mont2 = array[2].toString() + "" + array[3]
                mont2 = "" + mont2

                appExpDate = mont2 + "" + mont1
            }
            AppTimer.stop()
            dismiss()
            // cardInfo is filled only when a listener is set; without one, the card data is
            // discarded but the dialog still closes.
            if (listener != null) {
                cardInfo?.pan = cardNo
                cardInfo?.expiryDate = appExpDate
                cardInfo?.cvv = cvv
                cardInfo?.zipCode = zip
                cardInfo?.address = address
                listener?.onSuccess(cardInfo!!)
            }

            val df = DecimalFormat("#,##0.00")
            val context = ValorSDK.context
            try {
                // Any exception from removing the presentations is printed and ignored; the
                // listener already has its result by then.
                BasePresentation.removeAllPresentations(context)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Replaces the shared AppTimer timer with a new one that runs a TimeoutTask after
     * timeoutSeconds, so every interaction pushes the deadline back. The block locks on the
     * AppTimer class so two restarts cannot interleave cancelling and creating. It must run while
     * attached, since requireActivity throws otherwise.
     */
    fun restartTimeout() {
        val activity: FragmentActivity = requireActivity()
        val seconds: Int = timeoutSeconds

        synchronized(AppTimer::class.java) {
            // Cancel previous timer safely
            if (AppTimer.timer != null) {
                // The old timer is cancelled before the new one is made, so only the latest
                // schedule is left pending.
                AppTimer.timer!!.cancel()
                AppTimer.timer = null
            }

            // Create new timer
            AppTimer.timeoutMs = seconds * 1000

            AppLogger().logDebug("", "Timer Updated------------>" + AppTimer.timeoutMs)
            AppTimer.timer = Timer()
            AppTimer.timer!!.schedule(
                TimeoutTask(activity, this),
                AppTimer.timeoutMs.toLong()
            )
        }
    }

    /**
     * Every click first restarts the timeout. Proceed plays a click and validates; Clear plays the
     * cancel sound and empties the current field when currentField is 0 to 3.
     */
    override fun onClick(v: View) {
        restartTimeout()
        val id = v.id
        if (id == R.id.proceed_btn) {
            ApplicationUtil().playSoundAsync(R.raw.button_click, requireContext())
            validateAndSubmit()
        } else if (id == R.id.t9_key_clear) {
            ApplicationUtil().playSoundAsync(R.raw.cancel_key, requireContext())
            when (currentField) {
                0 -> binding.cardForm.getCardEditText().setText("")
                1 -> binding.cardForm.getExpirationDateEditText().setText("")
                2 -> binding.cardForm.getCvvEditText().setText("")
                3 -> binding.cardForm.getPostalCodeEditText().setText("")
            }

            // Then, for currentField 0, 1, 2, 3, 6 or 7, Clear also cancels the whole entry: the
            // timer stops, the listener gets 'Transaction Canceled' and the dialog is dismissed.
            // With currentField 4, the key only plays its sound.
            if (listOf<Any?>(0, 1, 2, 3, 6, 7).contains(currentField)) {
                AppTimer.stop()
                if (listener != null) {
                    listener!!.onFailure("Transaction Canceled")
                }
                dismiss()
            }
        }
    }

    /**
     * Builds the binding by hand, configures the form, applies the transaction timeout and, on
     * dual display, sets up the second screen and shows ManualCardEntryDialog. It relies on
     * onCreateDialog having stored transaction first, since DialogFragment creates its dialog
     * before the view. A missing 'Obj' argument makes transaction!! throw.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_manual_entry_view, container, false)
        // Binds every child view; the id of the first missing one is reported below
        var id = R.id.card_form
        run bind@{
            val cardForm = ViewBindings.findChildViewById<CardForm>(view, id) ?: return@bind
            id = R.id.card_form_fields
            val cardFormFields = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
            id = R.id.keyPad_lyt
            val keyPadLyt = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@bind
            id = R.id.keyboard
            // The keyboard table and the layout_display_2 binding are only checked for presence;
            // neither is kept.
            ViewBindings.findChildViewById<TableLayout>(view, id) ?: return@bind
            id = R.id.layout_disp_2
            val secondDisplayView = ViewBindings.findChildViewById<View>(view, id) ?: return@bind
            val secondDisplay = CustomerVideoBinding.bind(secondDisplayView)
            id = R.id.layout_display_2
            val otherDisplayView = ViewBindings.findChildViewById<View>(view, id) ?: return@bind
            CustomerVideoBinding.bind(otherDisplayView)
            id = R.id.lyt_card_form
            val lytCardForm = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind
            id = R.id.proceed_btn
            val proceedBtn = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@bind
            // The inflated root is cast to LinearLayout, so the layout's top element must be one.
            val root = view as LinearLayout
            id = R.id.supported_card_types
            val supportedCardTypesView =
                ViewBindings.findChildViewById<SupportedCardTypesView>(view, id) ?: return@bind
            id = R.id.t9_key_0
            val t9Key0 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_1
            val t9Key1 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_2
            val t9Key2 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_3
            val t9Key3 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_4
            val t9Key4 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_5
            val t9Key5 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_6
            val t9Key6 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_7
            val t9Key7 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_8
            val t9Key8 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_9
            val t9Key9 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind
            id = R.id.t9_key_backspace
            val t9KeyBackspace = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@bind
            id = R.id.t9_key_clear
            val t9KeyClear = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@bind

            binding = ManualEntryBinding(
                root, cardForm, cardFormFields, keyPadLyt,
                secondDisplay, lytCardForm, proceedBtn, supportedCardTypesView, t9Key0,
                t9Key1, t9Key2, t9Key3, t9Key4, t9Key5,
                t9Key6, t9Key7, t9Key8, t9Key9, t9KeyBackspace,
                t9KeyClear
            )
            // configureCardForm reads binding, so it must stay after the assignment above.
            configureCardForm()
            // A cardReadTimeout of 0 or less keeps the 60-second default. It is read before
            // onStart, so the first restartTimeout already uses it.
            if (transaction!!.cardReadTimeout > 0) {
                timeoutSeconds = transaction!!.cardReadTimeout
            }
            if (ValorSDK.IS_DUAL_DISPLAY) {
                displayBinding = binding.secondDisplay
                displayBinding!!.root.setVisibility(View.VISIBLE)
                // Marks the payment method as manual card-present before the customer screen is
                // set up.
                transaction?.iPaymentMethod = Paymentmode().MANUAL_CP
                setupSecondDisplay(binding)
                // Also shows a ManualCardEntryDialog on the SDK context, passing the same
                // transaction, listener and this fragment.
                ManualCardEntryDialog(
                    ValorSDK.context!!,
                    transaction!!,
                    listener,
                    this@ManualEntryFragment
                ).show()
            }
            return binding.root
        }
        // Reached only when a lookup above returned null; id then holds that view's ID.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * Enables every keypad key and Proceed once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.t9Key0.setEnabled(true)
        binding.t9Key1.setEnabled(true)
        binding.t9Key2.setEnabled(true)
        binding.t9Key3.setEnabled(true)
        binding.t9Key4.setEnabled(true)
        binding.t9Key5.setEnabled(true)
        binding.t9Key6.setEnabled(true)
        binding.t9Key7.setEnabled(true)
        binding.t9Key8.setEnabled(true)
        binding.t9Key9.setEnabled(true)
        binding.t9KeyClear.setEnabled(true)
        binding.t9KeyBackspace.setEnabled(true)
        binding.proceedBtn.setEnabled(true)
    }

    /**
     * Timeout callback from AppTimer.TimeoutListener; this instance is handed to each TimeoutTask
     * in restartTimeout. It reports 'Time out', stops the timer, dismisses the dialog and removes
     * the presentations. Any exception, including requireContext failing once detached, is printed
     * and swallowed.
     */
    override fun onTimeout() {
        try {
            AppLogger().logDebug(TAG, "doTimeOut")
            if (listener != null) {
                listener!!.onFailure("Time out")
            }
            AppTimer.stop()
            dismiss()
            val df = DecimalFormat("#,##0.00")

            val context = requireContext()
            try {
                BasePresentation.removeAllPresentations(context)
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drops the last character. Callers check for a non-empty string first, since an empty one
     * would make substring throw.
     */
    private fun trimLastChar(str: String): String {
        return str.substring(0, str.length - 1)
    }

    /**
     * Switches from the number pad to the system keyboard: hides keyPadLyt, focuses the field and
     * asks the input method to show. hideKeyboard below does the reverse.
     */
    private fun showAddressKeyboard(mAddressEdt: AddressEditText) {
        if (requireContext() != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                binding.keyPadLyt.setVisibility(View.GONE)
                mAddressEdt.requestFocus()
                imm.showSoftInput(mAddressEdt, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Same switch to the system keyboard as showAddressKeyboard, for the postal code field.
     */
    private fun showPostalKeyboard(mPostalcodeEdt: PostalCodeEditText) {
        if (requireContext() != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                binding.keyPadLyt.setVisibility(View.GONE)
                mPostalcodeEdt.requestFocus()
                imm.showSoftInput(mPostalcodeEdt, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Brings the number pad back and hides the system keyboard for the given field's window. Used
     * for the card, expiry, CVV and EBT fields.
     */
    private fun hideKeyboard(mPostalcodeEdt: EditText) {
        if (requireContext() != null) {
            binding.keyPadLyt.setVisibility(View.VISIBLE)
            val imm: InputMethodManager = requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mPostalcodeEdt.getWindowToken(), 0)
        }
    }

    /**
     * Left empty because the library's own submit is not used; Proceed and the editor actions call
     * validateAndSubmit instead.
     */
    override fun onCardFormSubmit() {
    }

    /**
     * Creates a full-screen, untitled, white dialog whose placeholder root DialogFragment replaces
     * with the view from onCreateView, and reads the TransactionInfo from argument 'Obj'. Clearing
     * FLAG_NOT_FOCUSABLE lets the window take focus so the fields and the system keyboard work.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(getActivity())
        root.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Custom Dialog subclass to override back button logic
        val dialog: Dialog = object : Dialog(requireActivity()) {
            // Back cancels only on a second press within 1000 ms. A press at 5000 and another at
            // 5600 cancel; a second press at 6200 instead becomes the new reference time. On dual
            // display the cancel also closes the second-screen dialog.
            override fun onBackPressed() {
                val now = System.currentTimeMillis()
                if (now - lastBackPressTime < 1000) {
                    AppTimer.stop()
                    dismiss()
                    if (ValorSDK.IS_DUAL_DISPLAY) {
                        try {
                            val manualCardEntryDialog = ManualCardEntryDialog.instance
                            if (manualCardEntryDialog != null) manualCardEntryDialog.dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (listener != null) {
                        listener!!.onFailure("Transaction Canceled")
                    }
                } else {
                    lastBackPressTime = now
                }
            }
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        Objects.requireNonNull(dialog.getWindow())
            .setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.getWindow()!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val args = getArguments()
        // Stored here because this runs before onCreateView, which needs transaction to build the
        // form.
        transaction = args?.getSerializable("Obj") as TransactionInfo?
        return dialog
    }

    /**
     * Starts the inactivity timer each time the dialog becomes visible.
     */
    override fun onStart() {
        super.onStart()
        restartTimeout()
    }

    /**
     * Handles the number pad on ACTION_DOWN only, so one press gives one digit however long it is
     * held. Digits go through appendDigit, and backspace removes the last character of the field
     * named by currentField. Returns false, leaving the touch unconsumed.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            AppLogger().logDebug(TAG, "onTouch called...")
            restartTimeout()

            val digit: String
            when (view?.getId()) {
                R.id.t9_key_1 -> {
                    digit = "1"
                    appendDigit(digit)
                }

                R.id.t9_key_2 -> {
                    digit = "2"
                    appendDigit(digit)
                }

                R.id.t9_key_3 -> {
                    digit = "3"
                    appendDigit(digit)
                }

                R.id.t9_key_4 -> {
                    digit = "4"
                    appendDigit(digit)
                }

                R.id.t9_key_5 -> {
                    digit = "5"
                    appendDigit(digit)
                }

                R.id.t9_key_6 -> {
                    digit = "6"
                    appendDigit(digit)
                }

                R.id.t9_key_7 -> {
                    digit = "7"
                    appendDigit(digit)
                }

                R.id.t9_key_8 -> {
                    digit = "8"
                    appendDigit(digit)
                }

                R.id.t9_key_9 -> {
                    digit = "9"
                    appendDigit(digit)
                }

                R.id.t9_key_0 -> {
                    digit = "0"
                    appendDigit(digit)
                }

                R.id.t9_key_backspace -> {
                    when (currentField) {
                        0 -> {
                            val text = binding.cardForm.getCardNumber()
                            if (text.length > 0) {
                                val trimmed = trimLastChar(text)
                                binding.cardForm.getCardEditText().setText(trimmed)
                                binding.cardForm.getCardEditText()
                                    .setSelection(binding.cardForm.getCardNumber().length)
                            }
                        }

                        1 -> {
                            val text = binding.cardForm.getExpiration()
                            if (text.length > 0) {
                                // The slash is removed before trimming so backspace drops a digit,
                                // not the separator: '12/2' becomes '122' and then '12'.
                                val trimmed = trimLastChar(text.replace("/", ""))
                                binding.cardForm.getExpirationDateEditText().setText(trimmed)
                                binding.cardForm.getExpirationDateEditText()
                                    .setSelection(binding.cardForm.getExpiration().length)
                            }
                        }

                        2 -> {
                            val text = binding.cardForm.getCvv()
                            if (text.length > 0) {
                                val trimmed = trimLastChar(text)
                                binding.cardForm.getCvvEditText().setText(trimmed)
                                binding.cardForm.getCvvEditText()
                                    .setSelection(binding.cardForm.getCvv().length)
                            }
                        }

                        3 -> {
                            val text = binding.cardForm.getPostalCode()
                            if (text.length > 0) {
                                val trimmed = trimLastChar(text)
                                binding.cardForm.getPostalCodeEditText().setText(trimmed)
                                binding.cardForm.getPostalCodeEditText()
                                    .setSelection(binding.cardForm.getPostalCode().length)
                            }
                        }

                        7 -> {
                            val cardNo = binding.cardForm.getEbtCardNumber()
                            if (cardNo.length > 0) {
                                val trimmed = trimLastChar(cardNo)
                                binding.cardForm.getEbtCardEditText().setText(trimmed)
                                binding.cardForm.getEbtCardEditText()
                                    .setSelection(binding.cardForm.getEbtCardNumber().length)
                            }
                        }
                    }
                    // The backspace sound plays even when the field was empty or currentField
                    // names no field.
                    ApplicationUtil().playSoundAsync(R.raw.backspace_key, requireContext())
                }
            }
        }
        return false
    }

    /**
     * Appends the digit to the field named by currentField. For any other value nothing is
     * written, but the click still sounds.
     */
    private fun appendDigit(digit: String) {
        when (currentField) {
            0 -> binding.cardForm.getCardEditText().append(digit)
            1 -> binding.cardForm.getExpirationDateEditText().append(digit)
            2 -> binding.cardForm.getCvvEditText().append(digit)
            3 -> binding.cardForm.getPostalCodeEditText().append(digit)
            7 -> binding.cardForm.getEbtCardEditText().append(digit)
            else -> {}
        }
        ApplicationUtil().playSoundAsync(R.raw.button_click, requireContext())
    }

    /**
     * Plays the given resource video on the second screen, looping at full volume. Once prepared,
     * the VideoView is resized so the video fits inside the view's current size with its aspect
     * ratio kept.
     */
    private fun startVideo(video_url: String?) {
        val video = displayBinding!!.video
        video.setVideoURI(Uri.parse(video_url))
        video.setZOrderOnTop(true)
        video.setSoundEffectsEnabled(true)

        video.setOnPreparedListener { mp: MediaPlayer ->
            // Set preferred volume level (0.0 to 1.0)
            val volume = 1.0f
            mp.setVolume(volume, volume)

            mp.isLooping = true
            val videoWidth = mp.videoWidth
            val videoHeight = mp.videoHeight
            val videoViewWidth = video.width.toFloat()
            val videoViewHeight = video.height.toFloat()

            // The smaller ratio makes both sides fit: a 1920x1080 video in an 800x600 view gives
            // ratios 0.417 and 0.556, so the scale is 0.417 and the view becomes 800x450.
            val widthRatio = videoViewWidth / videoWidth
            val heightRatio = videoViewHeight / videoHeight
            val scale = min(widthRatio, heightRatio)

            val layoutParams = video.layoutParams
            layoutParams.width = (videoWidth * scale).toInt()
            layoutParams.height = (videoHeight * scale).toInt()
            video.setLayoutParams(layoutParams)
        }
        video.setEnabled(false)
        video.start()
    }
}
