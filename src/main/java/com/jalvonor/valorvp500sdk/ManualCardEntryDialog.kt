/*
 * Shows a manual card entry screen for a payment transaction and turns what the user types into a
 * ManualCardInfo that goes to the result listener. The constructor reads the AVS mode from the
 * TransactionInfo and sets up the CardForm in one of two ways: a full card form for credit and
 * debit, or a single EBT or gift number for every other mode. It then wires the on-screen keypad
 * and the field listeners and fills the header. Keypad digits go into whichever field focusedField
 * names, while the postal code and address are typed on a separate custom keyboard through the
 * etKeyboard buffer. Proceed validates fields according to avsCode and calls submitCard, which
 * builds the result, tears down the dialog, its fragment and all presentations, and reports
 * success; the Clear key tears down the same way but reports failure.
 */
package com.jalvonor.valorvp500sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.jalvonor.valorsdk.BasePresentation
import com.jalvonor.valorsdk.Listener.OnManualResult
import com.jalvonor.valorsdk.R
import com.jalvonor.valorsdk.Util.custom_keyboard.keyboard.CustomKeyboardView
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.ManualCardInfo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import com.braintreepayments.cardform.OnCardFormSubmitListener
import com.jalvonor.valorsdk.cardForm.view.CardForm
import com.braintreepayments.cardform.view.SupportedCardTypesView
import java.text.DecimalFormat

/**
 * Hosts the entry form on a BindingPresentation. mcontext must be an Activity: setupCardForm casts
 * it to AppCompatActivity for CardForm.setup, and showTextOnUiThread casts it to Activity to post
 * work. resultListener must be non-null. mManualViewFragment is dismissed together with this
 * dialog on both submit and cancel.
 */
class ManualCardEntryDialog(
    mcontext: Context,
    Vo: TransactionInfo,
    resultListener: OnManualResult?,
    mManualViewFragment: ManualEntryFragment
): BindingPresentation<ViewBinding>(mcontext){
    /**
     * AVS mode copied from TransactionInfo. Per updateAvsOptions, 0 requires neither field, 1 the
     * postal code, 2 the address and 3 both. The Proceed handler and submitCard branch on this
     * value directly, not only on the two flags below.
     */
    private var avsCode: Int? =0
    private var postalCodeRequired = false
    private var addressRequired= false
    private var cardInfo: ManualCardInfo?=null
    /**
     * Selects which field receives keypad digits and backspaces: 0 card number, 1 expiration, 2
     * CVV, 7 EBT card number. Any other value, such as the 6 that submitCard can set, makes
     * appendKeypadInput ignore digits and makes backspace do nothing.
     */
    private var focusedField = 0
    private var context: Context
    /**
     * Holds the etKeyboard text captured when the custom keyboard's Done key is pressed. When it
     * is empty, the copy into the form is skipped.
     */
    var pendingInput :String = ""
    /**
     * Target of the custom keyboard: the postal click handler sets 1, the address click handler
     * sets 2. The Done handler treats every value other than 1 as the address, so a keyboard
     * opened before either click writes into the address field.
     */
    var addressFieldMode :Int = 0
    private var transactionInfo: TransactionInfo
    private var resultListener: OnManualResult
    private var manualViewFragment: ManualEntryFragment? =null
    companion object {
        /**
         * Set in init to the dialog being constructed, so it always refers to the most recently
         * created instance.
         */
        lateinit var instance: ManualCardEntryDialog

        /**
         * Drops the final character, e.g. "4111" becomes "411". Every caller checks that the
         * length is above zero first, because an empty string would give substring(0, -1) and
         * throw.
         */
        fun stripLastCharacter(str: String): String {
            return str.substring(0, str.length - 1)
        }

        /**
         * Clicks the postal field whenever its focus changes, whether gained or lost, so focusing
         * the field runs onPostalFieldClick just as a tap would.
         */
        private fun performClickOnFocusChange(view: View, b: Boolean) {
            view.performClick()
        }
        /**
         * Same as the postal variant, but for the address field, whose click runs
         * onAddressFieldClick.
         */
        private fun performClickOnFocus(view: View, b: Boolean) {
            view.performClick()
        }

        /**
         * Points the custom keyboard at the postal code. It sets mode 1, labels the keyboard with
         * the field's hint, and seeds the buffer with the field's current value so editing
         * continues from what is there. Input is capped at 6 characters, and the key listener
         * accepts only digits and the letters in its character string. The selection is placed at
         * the end so new keys append.
         */
        private fun onPostalFieldClick(dialog: ManualCardEntryDialog,v: View) {
            val binding = dialog.binding as Dialog2ManualEntryBinding
            dialog.addressFieldMode =1;
            binding.tvKeyboard.text =  binding.cardForm.getPostalCodeEditText().hint.toString()+ " : "

            binding.etKeyboard.setText(binding.cardForm.getPostalCodeEditText().text.toString())
            binding.etKeyboard.filters = arrayOf(InputFilter.LengthFilter(6))
            binding.etKeyboard.inputType = InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
            binding.etKeyboard.keyListener = DigitsKeyListener.getInstance("0123456789qwertzuiopasdfghjklyxcvbnmQWERTZUIOPASDFGHJKLYXCVBNM")
            binding.customKeyboardView.attachKeyboard(binding.etKeyboard)
            binding.etKeyboard.requestFocus()
            binding.etKeyboard.setSelection(binding.etKeyboard.getText().length)
        }

        /**
         * Address variant of the postal handler: mode 2, a 100-character cap and the address hint.
         * The key listener is set to null after the keyboard is attached, so no character
         * restriction like the postal one is installed.
         */
        private fun onAddressFieldClick(
            dialog : ManualCardEntryDialog,
            v : View
        )  {
            val binding = dialog.binding as Dialog2ManualEntryBinding
            dialog.addressFieldMode = 2;
            binding.tvKeyboard.text = binding.cardForm.getAddressEditText().hint.toString()+ " : "

            binding.etKeyboard.setText(binding.cardForm.getAddressEditText().text.toString())
            binding.etKeyboard.filters = arrayOf(InputFilter.LengthFilter(100))
            binding.customKeyboardView.attachKeyboard(binding.etKeyboard)
            binding.etKeyboard.keyListener = null;
            binding.etKeyboard.requestFocus()
            binding.etKeyboard.setSelection(binding.etKeyboard.getText().length)
        }
        /**
         * Bound to ivCancel. It only calls toggle on the custom keyboard view and leaves the
         * buffer and addressFieldMode unchanged.
         */
        private fun onHideKeyboardClick(
            dialog : ManualCardEntryDialog,
            v: View,
        ) {
            val binding = dialog.binding as Dialog2ManualEntryBinding
            binding.customKeyboardView.toggle()
        }

        /**
         * Single click handler for all 13 keypad views registered by setupKeypadListeners. Each
         * press first restarts the fragment's timeout, then matches the clicked view against the
         * binding. Digit keys append to the focused field, backspace trims it, Clear cancels the
         * transaction, and Proceed validates and may submit.
         */
        private fun onButtonClick(
            dialog : ManualCardEntryDialog,
            v : View
        ) {
            AppLogger().logDebug("TAG","onClick called...")
            // Runs on every key press, including Clear and Proceed, whenever a fragment is
            // attached.
            if (dialog.manualViewFragment !=null){
                dialog.manualViewFragment?.restartTimeout();
            }


            val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
            if (v == binding.t9Key1) {
                dialog.appendKeypadInput("1")
            } else if (v === binding.t9Key2) {
                dialog.appendKeypadInput("2")
            } else if (v == binding.t9Key3) {
                dialog.appendKeypadInput("3")
            } else if (v == binding.t9Key4) {
                dialog.appendKeypadInput("4")
            } else if (v == binding.t9Key5) {
                dialog.appendKeypadInput("5")
            } else if (v == binding.t9Key6) {
                dialog.appendKeypadInput("6")
            } else if (v == binding.t9Key7) {
                dialog.appendKeypadInput("7")
            } else if (v === binding.t9Key8) {
                dialog.appendKeypadInput("8")
            } else if (v == binding.t9Key9) {
                dialog.appendKeypadInput("9")
            } else if (v == binding.t9KeyBackspace) {
                // Backspace writes the focused field back with its last character removed and
                // places the cursor at the end of the new text. An empty field returns at once
                // with no change.
                if (dialog.focusedField == 0) {
                    if (binding.cardForm.getCardNumber().length > 0) {
                        val index = binding.cardForm.getCardNumber()
                        var strippedValue: String = stripLastCharacter(index)
                        binding.cardForm.getCardEditText().requestFocus()
                        binding.cardForm.getCardEditText().setText(strippedValue)
                        binding.cardForm.getCardEditText().setSelection(binding.cardForm.getCardNumber().length)
                    } else return
                } else if (dialog.focusedField == 1) {
                    if (binding.cardForm.getExpiration().length > 0) {
                        // The expiration text may contain the "/" separator, which is removed
                        // before trimming. For example, "12/25" becomes "1225", then "122", which
                        // is written back into the field.
                        val separator = "/"
                        val index = binding.cardForm.getExpiration()
                        val withoutSeparator = index.replace(separator, "")
                        var strippedValue: String = stripLastCharacter(withoutSeparator)
                        binding.cardForm.getExpirationDateEditText().requestFocus()
                        binding.cardForm.getExpirationDateEditText().setText(strippedValue)
                        binding.cardForm.getExpirationDateEditText().setSelection(binding.cardForm.getExpiration().length)
                    } else return
                } else if (dialog.focusedField == 2) {
                    if (binding.cardForm.getCvv().length > 0) {
                        val index = binding.cardForm.getCvv()
                        var strippedValue: String = stripLastCharacter(index)
                        binding.cardForm.getCvvEditText().requestFocus()

                        binding.cardForm.getCvvEditText().setText(strippedValue)
                        binding.cardForm.getCvvEditText().setSelection(binding.cardForm.getCvv().length)
                    } else return
                }
                else if (dialog.focusedField == 7) {
                    // Unlike the other three branches, the EBT branch does not request focus on
                    // its field before rewriting it.
                    if (binding.cardForm.getEbtCardNumber().length > 0) {
                        val index = binding.cardForm.getEbtCardNumber()
                        var strippedValue: String = stripLastCharacter(index)

                        binding.cardForm.getEbtCardEditText().setText(strippedValue)
                        binding.cardForm.getEbtCardEditText().setSelection(binding.cardForm.getEbtCardNumber().length)
                    } else return
                }

            } else if (v == binding.t9Key0) {
                dialog.appendKeypadInput("0")
            }else if (v == binding.t9KeyClear) {
                // Cancel path, in this order: dismiss this dialog and the fragment, remove every
                // presentation registered on ValorSDK.context (an exception there is only
                // printed), then report "Transaction canceled" to the listener.
                dialog.dismiss()
                dialog.manualViewFragment?.dismiss()
                DecimalFormat("#,##0.00")

                val salesActivity = ValorSDK.context
                try {
                    BasePresentation.removeAllPresentations(salesActivity)
                } catch (_e: java.lang.Exception) {
                    _e.printStackTrace()
                }

                dialog.resultListener.onFailure("Transaction canceled");

            } else if (v == binding.proceedBtn) {
                // Proceed for card modes, meaning every mode except EBT food, EBT cash and gift
                // card. Fields are checked in the order card, expiration, CVV. The first invalid
                // one is focused and focusedField is set to its code so the keypad types into it.
                // Each failure path also sets the soft input mode to always hidden, keeping the
                // system keyboard away while the on-screen keypad is in use.
                val tranInfo: TransactionInfo = dialog.transactionInfo
                if (!(tranInfo.tranMode == TransactionConstants.ebtFood || tranInfo.tranMode == TransactionConstants.ebtCash || tranInfo.tranMode == TransactionConstants.giftCard)) {
                    dialog.focusedField = 0
                    // without AVS the full field check below still runs after this one
                    if (dialog.avsCode == 0) {
                        if (!binding.cardForm.getCardEditText().isValid()) {
                            binding.cardForm.getCardEditText().setError("Card number is required")
                            binding.cardForm.getCardEditText().requestFocus()
                            dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.focusedField = 0
                        } else if (!binding.cardForm.getExpirationDateEditText().isValid()) {
                            binding.cardForm.getExpirationDateEditText().setError("Expiration date is required")
                            binding.cardForm.getExpirationDateEditText().requestFocus()
                            dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.focusedField = 1
                        } else if (!binding.cardForm.getCvvEditText().isValid()) {
                            binding.cardForm.getCvvEditText().setError("CVV")
                            binding.cardForm.getCvvEditText().requestFocus()
                            dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.focusedField = 2
                        } else {
                            dialog.submitCard();
                        }
                    }
                    // Postal code mode. Once card, expiration and CVV pass, the postal code is
                    // judged only when it has focus or already holds text. Example: with an empty,
                    // unfocused postal field, the first Proceed only moves focus there, which also
                    // opens the custom keyboard through its focus listener, and returns. Once the
                    // field holds a valid code, the next press submits. An invalid code gets
                    // "Invalid Zipcode" and keeps focus. Every path in this block returns.
                    if (dialog.avsCode == 1) {
                        if (binding.cardForm.getCardEditText().isValid()) {
                            if (binding.cardForm.getExpirationDateEditText().isValid()) {
                                if (binding.cardForm.getCvvEditText().isValid()) {

                                } else {
                                    binding.cardForm.getCvvEditText().setError("CVV")
                                    binding.cardForm.getCvvEditText().requestFocus()
                                    dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.focusedField = 2
                                    return
                                }
                                AppLogger().logDebug("Testfff",""+binding.cardForm.getCvvEditText().hasFocus())
                                if (binding.cardForm.getPostalCodeEditText().hasFocus() || binding.cardForm.getPostalCodeEditText().text!!.isNotEmpty()) {
                                    if (binding.cardForm.getPostalCodeEditText().isValid()) {
                                        dialog.submitCard()
                                        return
                                    } else {
                                        binding.cardForm.getPostalCodeEditText().setError("Invalid Zipcode")
                                    }
                                }
                                binding.cardForm.getPostalCodeEditText().requestFocus()
                                dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                return
                            } else {
                                binding.cardForm.getExpirationDateEditText().setError("Expiration date is required")
                                binding.cardForm.getExpirationDateEditText().requestFocus()
                                dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                dialog.focusedField = 1
                                return
                            }
                        } else {
                            binding.cardForm.getCardEditText().setError("Card number is required")
                            binding.cardForm.getCardEditText().requestFocus()
                            dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.focusedField = 0
                            return
                        }
                    }
                    // Address mode follows the postal pattern but sets no error texts. Focus moves
                    // to the first invalid field, and submission happens only when the address has
                    // focus or text and passes isValid. Every path in this block returns.
                    if (dialog.avsCode == 2) {
                        if (binding.cardForm.getCardEditText().isValid()) {
                            if (binding.cardForm.getExpirationDateEditText().isValid()) {
                                if (binding.cardForm.getCvvEditText().isValid()) {
                                    if (binding.cardForm.getAddressEditText().hasFocus() || binding.cardForm.getAddressEditText().text!!.isNotEmpty()) {
                                        if (binding.cardForm.getAddressEditText().isValid()) {
                                            dialog.submitCard()
                                            return
                                        }
                                    }
                                    binding.cardForm.getAddressEditText().requestFocus()
                                    dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                    return
                                } else {
                                    binding.cardForm.getCvvEditText().requestFocus()
                                    dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.focusedField = 2
                                    return
                                }
                            } else {
                                binding.cardForm.getExpirationDateEditText().requestFocus()
                                dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                dialog.focusedField = 1
                                return
                            }
                        } else {
                            binding.cardForm.getCardEditText().requestFocus()
                            dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.focusedField = 0
                            return
                        }
                    }
                    // Reached when avsCode is neither 1 nor 2, since those blocks always return.
                    // Submission needs all five fields valid. If only the address fails, this
                    // press changes nothing on screen.
                    if (binding.cardForm.getCardEditText().isValid()) {
                        if (binding.cardForm.getExpirationDateEditText().isValid()) {
                            if (binding.cardForm.getCvvEditText().isValid()) {
                                if (binding.cardForm.getPostalCodeEditText().isValid()) {
                                    if (binding.cardForm.getAddressEditText().isValid()) {
                                        dialog.submitCard()
                                    }
                                } else {
                                    // When the postal code fails, both AVS fields are marked
                                    // optional, the postal field is switched to plain text input,
                                    // and then it is focused. Nothing is submitted on this press.
                                    binding.cardForm.getAddressEditText().setOptional(true)
                                    binding.cardForm.getPostalCodeEditText().setOptional(true)
                                    binding.cardForm.getPostalCodeEditText().inputType = InputType.TYPE_CLASS_TEXT
                                    binding.cardForm.getPostalCodeEditText().requestFocus()
                                }
                            } else {
                                binding.cardForm.getCvvEditText().requestFocus()
                                dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                                dialog.focusedField = 2
                            }
                        } else {
                            binding.cardForm.getExpirationDateEditText().requestFocus()
                            dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            dialog.focusedField = 1
                        }
                    } else {
                        binding.cardForm.getCardEditText().requestFocus()
                        dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        dialog.focusedField = 0
                    }
                } else {
                    // EBT and gift card modes check only the EBT number, which must be longer than
                    // 10 characters, so at least 11. A shorter number gets an error and sets
                    // focusedField to 7.
                    if (binding.cardForm.ebtCardEditText != null && binding.cardForm
                            .getEbtCardNumber().length > 10
                    ) {
                        // submitCard itself takes the EBT number as the pan for these modes and
                        // always creates a fresh ManualCardInfo, so the pan assigned below is
                        // replaced there.
                        if (dialog.cardInfo == null) {
                            dialog.submitCard();

                            return;
                        }
                        dialog.cardInfo!!.pan = binding.cardForm
                            .getEbtCardNumber()
                        dialog.submitCard()
                    } else {
                        binding.cardForm.getEbtCardEditText().setError("Card number is required")
                        binding.cardForm.getEbtCardEditText().requestFocus()
                        dialog.window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.focusedField = 7
                    }
                }
            }
        }

        /**
         * Consumes the Go action on the CVV field by keeping focus there and setting focusedField
         * to 2. Any other action returns false so default handling applies.
         */
        private fun onCvvEditorAction(dialog : ManualCardEntryDialog,v:TextView, actionId:Int, event:KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
                binding.cardForm.getCvvEditText().requestFocus()
                dialog.focusedField = 2
                return true
            }
            return false
        }

        private fun onCvvFocusChange(
            dialog : ManualCardEntryDialog,
            v : View,
            hasFocus: Boolean,
        ) {
            // Retargets the keypad to CVV however focus arrives, whether by touch, Go, or a
            // requestFocus from validation.
            if (hasFocus) {
                 var binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
                binding.cardForm.getCvvEditText().requestFocus()
                dialog.focusedField = 2
            }
        }

        /**
         * Focuses CVV and retargets the keypad. Returning true consumes the touch, so the EditText
         * never handles it itself; the card and expiration touch handlers do the same.
         */
        private fun onCvvFieldTouch(
            dialog : ManualCardEntryDialog,
            v : View,
            event : MotionEvent
        ): Boolean {
            var binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;

            binding.cardForm.getCvvEditText().requestFocus()
            dialog.focusedField = 2
            return true
        }

        /**
         * Go on the expiration field moves focus to CVV and then sets focusedField to 1. Returning
         * true consumes the action; any other action returns false.
         */
        private fun onExpirationEditorAction( dialog : ManualCardEntryDialog,v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
                binding.cardForm.getCvvEditText().requestFocus()
                dialog.focusedField = 1
                return true
            }
            return false
        }

        /**
         * Keeps focusedField at 1 whenever the expiration field gains focus.
         */
        private fun onExpirationFocusChange( dialog : ManualCardEntryDialog,v: View, hasFocus:Boolean) {
            if (hasFocus) {
                val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
                binding.cardForm.getExpirationDateEditText().requestFocus()
                dialog.focusedField = 1
            }
        }

        private fun onExpirationFieldTouch(dialog : ManualCardEntryDialog,v: View, event:MotionEvent):Boolean {
            val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
            binding.cardForm.getExpirationDateEditText().requestFocus()
            dialog.focusedField = 1
            return true
        }

        /**
         * Focuses the card number, sets focusedField to 0 and consumes the touch.
         */
        private fun onCardFieldTouch( dialog : ManualCardEntryDialog,v:View, event: MotionEvent): Boolean {
            val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
            binding.cardForm.getCardEditText().requestFocus()
            dialog.focusedField = 0
            return true
        }

        /**
         * Go on the card number moves focus to the expiration field and then sets focusedField to
         * 0. Any other action is left to default handling.
         */
        private fun onCardFieldEditorAction(
            dialog : ManualCardEntryDialog,
            v: TextView, actionId: Int,
            event: KeyEvent?
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                AppLogger().logDebug("one----","1")
                val binding: Dialog2ManualEntryBinding = dialog.binding as Dialog2ManualEntryBinding;
                binding.cardForm.getExpirationDateEditText().requestFocus()
                dialog.focusedField = 0
                return true
            }
            return false
        }

        /**
         * Null-tolerant setter used by the runnable that showTextOnUiThread posts.
         */
        private fun setTextIfViewPresent(
            textView: TextView?,
            text: String?
        ) {
            if (textView != null) {
                textView.text = text
            }
        }

    }
    /**
     * Order matters here. transactionInfo is assigned before anything reads it, and
     * updateAvsOptions must set the postal and address flags before setupCardForm passes them to
     * the CardForm builder. setupKeypadListeners and updateHeaderLabels both cast binding to
     * Dialog2ManualEntryBinding.
     */
    init {
        this.context =mcontext
        avsCode =0
        pendingInput=""
        // the dialog needs an Activity context
        this.context as Activity
        this.transactionInfo = Vo
        // A null listener throws a NullPointerException here, during construction.
        this.resultListener = resultListener!!;
        // Overwrites the shared companion reference on every construction.
        instance = this@ManualCardEntryDialog;
        updateAvsOptions();
        setupCardForm(context)
        setupKeypadListeners()
        updateHeaderLabels()
        (binding as Dialog2ManualEntryBinding?)?.layoutDisplay2!!
        // Assigned last. It is read only by the click handlers and submitCard, which run after
        // construction.
        this.manualViewFragment  =mManualViewFragment;
    }

    override fun init(context: Context) {
    }

    /**
     * Builds the layout binding by hand. Each required view is looked up inside run, and the first
     * missing one makes run yield its id. If every lookup succeeds, the return inside the inline
     * run leaves createBinding with the finished Dialog2ManualEntryBinding, so the code after run
     * executes only when a view is missing. Some views are only checked for presence and never
     * stored.
     */
    override fun createBinding(): ViewBinding {
        val rootView = layoutInflater.inflate(R.layout.dialog2_manual_entry, null, false)
        // binds every view of the layout; yields the id of the first missing one
        val missingId: Int = run {
            ViewBindings.findChildViewById<TextView>(rootView, R.id.action_txt_yes) ?: return@run R.id.action_txt_yes
            val cardForm = ViewBindings.findChildViewById<CardForm>(rootView, R.id.card_form) ?: return@run R.id.card_form
            ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.card_form_fields) ?: return@run R.id.card_form_fields
            val customKeyboardView = ViewBindings.findChildViewById<CustomKeyboardView>(rootView, R.id.customKeyboardView)
                ?: return@run R.id.customKeyboardView
            val etKeyboard = ViewBindings.findChildViewById<EditText>(rootView, R.id.et_keyboard) ?: return@run R.id.et_keyboard
            val headerView = ViewBindings.findChildViewById<View>(rootView, R.id.header) ?: return@run R.id.header
            // The header and layout_display_2 views are wrapped in their own nested bindings,
            // exposed as transactionItem and layoutDisplay2.
            val transactionItem = TransactionItemBinding.bind(headerView)
            ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.header_top) ?: return@run R.id.header_top
            val ivCancel = ViewBindings.findChildViewById<ImageView>(rootView, R.id.iv_cancel) ?: return@run R.id.iv_cancel
            ViewBindings.findChildViewById<ImageView>(rootView, R.id.iv_icon) ?: return@run R.id.iv_icon
            ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.keyPad_lyt) ?: return@run R.id.keyPad_lyt
            ViewBindings.findChildViewById<TableLayout>(rootView, R.id.keyboard) ?: return@run R.id.keyboard
            val displayView = ViewBindings.findChildViewById<View>(rootView, R.id.layout_display_2) ?: return@run R.id.layout_display_2
            val layoutDisplay2 = ConfirmDialogBinding.bind(displayView)
            ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.ll_submit) ?: return@run R.id.ll_submit
            val proceedBtn = ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.proceed_btn) ?: return@run R.id.proceed_btn
            val keyboardHeader = ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.rl_keyboard_header)
                ?: return@run R.id.rl_keyboard_header
            val root = rootView as RelativeLayout
            ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.success_btn) ?: return@run R.id.success_btn
            ViewBindings.findChildViewById<ImageView>(rootView, R.id.success_icon) ?: return@run R.id.success_icon
            ViewBindings.findChildViewById<SupportedCardTypesView>(rootView, R.id.supported_card_types)
                ?: return@run R.id.supported_card_types
            val t9Key0 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_0) ?: return@run R.id.t9_key_0
            val t9Key1 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_1) ?: return@run R.id.t9_key_1
            val t9Key2 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_2) ?: return@run R.id.t9_key_2
            val t9Key3 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_3) ?: return@run R.id.t9_key_3
            val t9Key4 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_4) ?: return@run R.id.t9_key_4
            val t9Key5 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_5) ?: return@run R.id.t9_key_5
            val t9Key6 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_6) ?: return@run R.id.t9_key_6
            val t9Key7 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_7) ?: return@run R.id.t9_key_7
            val t9Key8 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_8) ?: return@run R.id.t9_key_8
            val t9Key9 = ViewBindings.findChildViewById<TextView>(rootView, R.id.t9_key_9) ?: return@run R.id.t9_key_9
            val t9KeyBackspace = ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.t9_key_backspace)
                ?: return@run R.id.t9_key_backspace
            val t9KeyClear = ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.t9_key_clear)
                ?: return@run R.id.t9_key_clear
            val tvKeyboard = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_keyboard) ?: return@run R.id.tv_keyboard
            return Dialog2ManualEntryBinding(
                root, cardForm, customKeyboardView, etKeyboard, transactionItem,
                ivCancel, layoutDisplay2, proceedBtn, keyboardHeader, t9Key0,
                t9Key1, t9Key2, t9Key3, t9Key4, t9Key5,
                t9Key6, t9Key7, t9Key8, t9Key9, t9KeyBackspace,
                t9KeyClear, tvKeyboard
            )
        }
        // Turns the missing id into its resource name so the exception says which view the layout
        // lacks.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
    private fun setupCardForm(context: Context) {
        val binding: Dialog2ManualEntryBinding = binding as Dialog2ManualEntryBinding;
        avsCode = transactionInfo.avsCode
        // Credit and debit get the full card form, with address and postal requirements taken from
        // the flags updateAvsOptions set. Every other mode gets only the EBT number, and
        // focusedField starts at 7 so keypad digits go into it.
        val isCreditTransaction  =  transactionInfo.tranMode == TransactionConstants.credit

        val cardForm =  if (isCreditTransaction ||  transactionInfo.tranMode  == TransactionConstants.debit) {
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
        } else {
            focusedField =7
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
        }
        cardForm.setup(context as AppCompatActivity?)
        // The form's own submit callback does nothing, so submission happens only through the
        // Proceed key or the EBT path.
        binding.cardForm.setOnCardFormSubmitListener(EmptyCardFormSubmitListener())
        // Required AVS fields are not optional, so the checks in the proceed handler and
        // submitCard refuse them empty.
        if (addressRequired == true) {
            // Required AVS fields are set non-optional, so the proceed handler and submitCard
            // refuse them empty.
            binding.cardForm.getAddressEditText().setOptional(false)
        }
        if (postalCodeRequired == true) {
            binding.cardForm.getPostalCodeEditText().setOptional(false)
        }
        // The card number takes focus first. For credit and debit this matches focusedField's
        // initial value of 0.
        binding.cardForm.getCardEditText().requestFocus()

        // The touch, editor-action and focus listeners below keep focusedField in step with the
        // field the user is on, because appendKeypadInput and backspace rely on it.
        binding.cardForm.getCardEditText().setOnTouchListener { v, event -> onCardFieldTouch(this, v, event) }

        binding!!.cardForm.getExpirationDateEditText()
            .setOnTouchListener { v, event -> onExpirationFieldTouch(this, v, event) }

        binding!!.cardForm.getCvvEditText().setOnTouchListener { v, event -> onCvvFieldTouch(this, v, event) }

        binding!!.cardForm.getCardEditText().setOnEditorActionListener { v, actionId, event ->
            onCardFieldEditorAction(
                this,
                v,
                actionId,
                event
            )
        }

        binding!!.cardForm.getExpirationDateEditText()
            .setOnEditorActionListener { v, actionId, event ->
                onExpirationEditorAction(
                    this,
                    v,
                    actionId,
                    event
                )
            }

        binding!!.cardForm.getCvvEditText().setOnEditorActionListener { v, actionId, event ->
            onCvvEditorAction(
                this,
                v,
                actionId,
                event
            )
        }

        binding!!.cardForm.getExpirationDateEditText()
            .setOnFocusChangeListener { v, hasFocus -> onExpirationFocusChange(this, v, hasFocus) }

        binding!!.cardForm.getCvvEditText().setOnFocusChangeListener { v, hasFocus ->
            onCvvFocusChange(
                this,
                v,
                hasFocus
            )
        }
        // A cvvByPass of 1 makes CVV optional; any other value makes it required.
        if (transactionInfo.cvvByPass == 1) {
            binding!!.cardForm.getCvvEditText().setOptional(true)
        } else {
            binding!!.cardForm.getCvvEditText().setOptional(false)
        }
        var layoutParams: ViewGroup.LayoutParams =
            binding!!.cardForm.getCardTextInputLayout().getLayoutParams()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding!!.cardForm.getCardTextInputLayout().setLayoutParams(layoutParams)
        // setTextSize(float) takes scaled pixels, so multiplying by density scales the size a
        // second time. For example, a density of 2.0 gives 32sp.
        val dp =
            context.resources.displayMetrics.density
        binding!!.cardForm.getCardEditText().setTextSize(dp * 16.0f)

        binding!!.cardForm.getCardIcon().setVisibility(View.GONE)
        binding!!.cardForm.getExpIcon().setVisibility(View.GONE)
        binding!!.cardForm.getAddressIcon().setVisibility(View.GONE)
        binding!!.cardForm.getPostalIcon().setVisibility(View.GONE)
        binding!!.cardForm.getEbtCardIcon().setVisibility(View.GONE)
        val ebtLayoutParams: ViewGroup.LayoutParams = binding!!.cardForm.getEbtCardTextInputLayout().getLayoutParams()
        ebtLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        ebtLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding!!.cardForm.getEbtCardTextInputLayout().setLayoutParams(ebtLayoutParams)
        binding!!.cardForm.getEbtCardEditText().setTextSize(dp * 16.0f)

        layoutParams = binding!!.cardForm.getExpTextInputLayout().getLayoutParams()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding!!.cardForm.getExpTextInputLayout().setLayoutParams(layoutParams)
        binding!!.cardForm.getExpirationDateEditText().setTextSize(dp * 16.0f)

        layoutParams = binding!!.cardForm.getCvvTextInputLayout().getLayoutParams()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding!!.cardForm.getCvvTextInputLayout().setLayoutParams(layoutParams)
        binding!!.cardForm.getCvvEditText().setTextSize(dp * 16.0f)

        layoutParams = binding!!.cardForm.getPostalCodeTextInputLayout().getLayoutParams()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding!!.cardForm.getPostalCodeTextInputLayout().setLayoutParams(layoutParams)
        binding!!.cardForm.getPostalCodeEditText().setTextSize(dp * 16.0f)

        layoutParams = binding!!.cardForm.getAddressTextInputLayout().getLayoutParams()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding!!.cardForm.getAddressTextInputLayout().setLayoutParams(layoutParams)
        binding!!.cardForm.getAddressEditText().setTextSize(dp * 16.0f)

        // The postal and address fields stay focusable so a focus change can trigger performClick
        // and open the custom keyboard.
        binding!!.cardForm.getPostalCodeEditText().setFocusable(true)
        binding!!.cardForm.getAddressEditText().setFocusable(true)

        binding!!.cardForm.getCardEditText().setCursorVisible(true)
        binding!!.cardForm.getPostalCodeEditText().setOnFocusChangeListener { v, hasFocus ->
            performClickOnFocusChange(
                v, hasFocus
            )
        }
        binding!!.cardForm.getPostalCodeEditText().setOnClickListener { v -> onPostalFieldClick(this,v) }
        binding!!.cardForm.getAddressEditText()
            .setOnFocusChangeListener { v, hasFocus ->
                performClickOnFocus(
                    v, hasFocus
                )
            }
        binding!!.cardForm.getAddressEditText().setOnClickListener { v ->
            onAddressFieldClick(
                this,v
            )
        }
        // Custom keyboard callback. EXPANDED shows the keyboard header, and NONE keys are ignored.
        // DONE copies the buffer into the postal field (mode 1) or the address field (any other
        // mode) and hides the keyboard. DELETE hides the keyboard and clears both the target field
        // and the buffer.
        binding!!.customKeyboardView.listeners.add(object : SheetCallback {
            override fun onStateChanged(
                statee: SheetState,
                key: InputBuffer.KeyCode
            ) {

                if (statee === SheetState.EXPANDED) {
                    binding!!.keyboardHeader.visibility = View.VISIBLE
                }

                if (key === InputBuffer.KeyCode.NONE) return

                if (key == InputBuffer.KeyCode.DONE) {
                    pendingInput = binding!!.etKeyboard.text.toString()
                    // An empty buffer leaves the keyboard open and the fields unchanged.
                    if (pendingInput.length == 0) {
                        return
                    }

                    if (addressFieldMode == 1) {
                        binding!!.cardForm.getCardEditText().clearFocus()
                        binding!!.cardForm.getPostalCodeEditText()
                            .setText(binding!!.etKeyboard.text.toString())
                        binding!!.cardForm.getPostalCodeEditText()
                            .setSelection(binding!!.cardForm.getPostalCodeEditText().text!!.length)
                        binding!!.cardForm.getPostalCodeEditText().setCursorVisible(true)
                        binding!!.cardForm.getPostalCodeEditText().isValid
                    } else {
                        binding!!.cardForm.getCardEditText().clearFocus()
                        binding!!.cardForm.getAddressEditText()
                            .setText( binding!!.etKeyboard.text.toString())
                        binding!!.cardForm.getAddressEditText()
                            .setSelection(binding!!.cardForm.getAddressEditText().text!!.length)
                        binding!!.cardForm.getAddressEditText().setCursorVisible(true)
                    }
                    // After a Done with text, the header and the keyboard are both hidden until a
                    // field click or toggle shows the keyboard again.
                    binding!!.keyboardHeader.visibility = View.GONE
                    binding!!.customKeyboardView.visibility = View.GONE
                }

                if (key == InputBuffer.KeyCode.DELETE) {
                    binding!!.keyboardHeader.visibility = View.GONE
                    binding!!.customKeyboardView.visibility = View.GONE
                    // Chooses the field to clear by the same mode rule as Done: 1 is the postal
                    // code, anything else the address.
                    val editText: TextView =
                        if (addressFieldMode == 1) binding!!.cardForm.getPostalCodeEditText()

                        else binding!!.cardForm.getAddressEditText()
                    editText.text = ""
                    binding!!.etKeyboard.setText("")
                }
            }

        })
        // The cancel icon only shows or hides the custom keyboard; it does not cancel the
        // transaction.
        binding!!.ivCancel.setOnClickListener(View.OnClickListener { v: View ->
            onHideKeyboardClick(
                this,v
                )
        })
    }

    /**
     * Builds ManualCardInfo from the form and finishes the dialog. It is called from the Proceed
     * checks, from the EBT path, and again in mode 3, where it rechecks the AVS fields itself.
     */
    fun submitCard() {
        val binding: Dialog2ManualEntryBinding = this.binding as Dialog2ManualEntryBinding;
        // In mode 3, a failing postal code focuses the card number, hides the soft input, sets
        // focusedField to 6 (which the keypad ignores) and returns. A failing address returns
        // silently. Either way nothing is built.
        if(avsCode == 3) {
            if (!binding.cardForm.getPostalCodeEditText().isValid) {
                binding.cardForm.getCardEditText().requestFocus()
                window!!.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                focusedField = 6
                return
            } else if (!binding.cardForm.getAddressEditText().isValid) {
                return
            }
        }
        var cardNo = binding.cardForm.getCardNumber()
        val expiryDate=binding.cardForm.getExpiration()
        val cvv=binding.cardForm.getCvv()
        val zip=binding.cardForm.getPostalCode()
        val address=binding.cardForm.getAddress()
        val isCreditTransaction=(transactionInfo.tranMode == TransactionConstants.credit)
         val isDebit =transactionInfo.tranMode == TransactionConstants.debit
        // Credit and debit keep the card number. Other modes take the EBT number when it is not
        // empty; otherwise they keep the card number.
        if (isCreditTransaction || isDebit)
        {
        } else if (binding.cardForm.getEbtCardNumber() != null && binding.cardForm
                .getEbtCardNumber() != ""
        ) {
            cardNo = binding.cardForm.getEbtCardNumber()
        }
        // The log shows only the last four card digits and the lengths of the expiry and CVV,
        // while the zip and address are logged as entered.
        AppLogger().logDebug("cardNo","****"+cardNo.takeLast(4))
        AppLogger().logDebug("expiryDate","*".repeat(expiryDate.length))
        AppLogger().logDebug("cvv","*".repeat(cvv.length))
        AppLogger().logDebug("zip",""+zip)
        AppLogger().logDebug("address",""+address)
        var  strexpiryDate ="";
        // Reorders month/year into year then month. For example, "12/25" becomes "1225", then "25"
        // + "12" = "2512". Text of three characters or fewer leaves the expiry empty, and a value
        // under four digits once the "/" is removed would make substring throw.
        if(expiryDate.length>3){
            var str = expiryDate.replace("/", "")
            strexpiryDate = str.substring(2,4)+str.substring(0,2)
        }
         // A new object is created on each call, replacing any cardInfo set earlier.
         cardInfo =  ManualCardInfo();
        cardInfo!!.pan=cardNo
        cardInfo!!.expiryDate=strexpiryDate
        cardInfo!!.cvv=cvv
        cardInfo!!.zipCode=zip
        cardInfo!!.address=address

        // Teardown runs in this order: dismiss, remove all presentations (an exception is only
        // printed), stop AppTimer and dismiss the fragment only when one is attached, and finally
        // deliver the card to onSuccess.
        dismiss()
        DecimalFormat("#,##0.00")

        val context = ValorSDK.context
        try {
            BasePresentation.removeAllPresentations(context)
        } catch (_e: java.lang.Exception) {
            _e.printStackTrace()
        }

        if(manualViewFragment!= null){
            AppTimer.stop();
            manualViewFragment!!.dismiss()
        }
        resultListener.onSuccess(cardInfo!!)
    }

    /**
     * EBT balance and balance enquiry show only the title, with the amount row hidden. Every other
     * code shows the description plus the formatted amount, which is wrapped as "( amount )" for
     * returns and gift deactivation.
     */
    fun updateHeaderLabels() {
        val binding: Dialog2ManualEntryBinding = this.binding as Dialog2ManualEntryBinding;
        if (!(transactionInfo.tranCode  != TransactionConstants.ebtBalance
                    && transactionInfo.tranCode  != TransactionConstants.balanceEnquiry) ) {
            binding.transactionItem.titleAmountLayout.visibility = View.GONE
            binding.transactionItem.tranTitle.visibility = View.VISIBLE
            binding.transactionItem.tranTitle.text = getTransactionDescription();
        }else{
            binding.transactionItem.tranTitle.visibility = View.GONE
            binding.transactionItem.titleAmountLayout.visibility = View.VISIBLE
            binding.transactionItem.saleType.text= getTransactionDescription();
            // The amount text is posted through the Activity's UI thread, while the labels above
            // are set directly.
            showTextOnUiThread(
                binding.transactionItem.paymentType,
                if ((transactionInfo.tranCode  != TransactionConstants.returnTxn
                            && transactionInfo.tranCode  != TransactionConstants.giftDeactivation) ) ApplicationUtil()
                    .formatAmount(transactionInfo.amount) else String.format(
                    "( %s )",
                    ApplicationUtil().formatAmount(transactionInfo.amount)
                )
            )
        }

    }

    override fun onBatteryChanged() {
    }

    /**
     * After showing, it walks the ContextWrapper chain until it reaches an Activity and wraps the
     * window's existing callback with WindowCallbackWrapper for that activity. If no Activity is
     * found, the callback is left as it is.
     */
    override fun show() {
        super.show()
        AppLogger().logDebug("Alert Dialog","Displaying req")
        if (window != null) {
            var ctx: Context? = context
            while (ctx !is Activity && ctx is ContextWrapper) {
                ctx = ctx.baseContext
            }
            val activity = ctx as Activity?

            if (activity != null) {
                window!!.setCallback(WindowCallbackWrapper(window!!.callback, activity))
            }

        }
    }

    /**
     * No-op listener so the CardForm has a submit listener without acting on its own submit.
     */
    class EmptyCardFormSubmitListener : OnCardFormSubmitListener {
        override fun onCardFormSubmit() {
        }
    }

    /**
     * Throws a NullPointerException if tranCode or tranMode is null. A null description becomes an
     * empty string.
     */
    fun getTransactionDescription(): String {
        return ApplicationUtil().getTranDescription(transactionInfo.tranCode!!, transactionInfo.tranMode!!) ?: ""
    }
    /**
     * Routes all 13 keypad views, namely the ten digits, backspace, Clear and Proceed, to the
     * shared onButtonClick handler.
     */
    private fun setupKeypadListeners() {
        val binding: Dialog2ManualEntryBinding = binding as Dialog2ManualEntryBinding;
        val buttonListeners: ArrayList<View> = ArrayList()
        buttonListeners.add(binding.t9Key1)
        buttonListeners.add(binding.t9Key2)
        buttonListeners.add(binding.t9Key3)
        buttonListeners.add(binding.t9Key4)
        buttonListeners.add(binding.t9Key5)
        buttonListeners.add(binding.t9Key6)
        buttonListeners.add(binding.t9Key7)
        buttonListeners.add(binding.t9Key8)
        buttonListeners.add(binding.t9Key9)
        buttonListeners.add(binding.t9Key0)
        buttonListeners.add(binding.t9KeyBackspace)
        buttonListeners.add(binding.t9KeyClear)
        buttonListeners.add(binding.proceedBtn)

        for (l in buttonListeners) {
            l.setOnClickListener { view : View -> onButtonClick(this,view) }
        }
    }
    /**
     * Maps avsCode to the two required flags. A null code or a value outside 0 to 3 matches no
     * branch and leaves both flags at their initial false.
     */
    private fun updateAvsOptions() {
        avsCode = transactionInfo.avsCode;
        when (avsCode) {
            0 -> {
                postalCodeRequired = false;
                addressRequired = false;
            }
            1 -> {
                postalCodeRequired = true;
                addressRequired = false;
            }
            2 -> {
                postalCodeRequired = false;
                addressRequired = true;
            }
            3 -> {
                postalCodeRequired = true;
                addressRequired = true;
            }
        }
    }
    /**
     * Appends the digit to the field focusedField names. Values other than 0, 1, 2 and 7 return
     * without any change.
     */
    private fun appendKeypadInput(value : String) {
        val binding: Dialog2ManualEntryBinding = binding as Dialog2ManualEntryBinding;
        val field = when (focusedField) {
            0 -> binding.cardForm.getCardEditText()
            1 -> binding.cardForm.getExpirationDateEditText()
            2 -> binding.cardForm.getCvvEditText()
            7->binding.cardForm.getEbtCardEditText()
            else -> return
        }
        field.append(value)
    }

    /**
     * Posts the text change to the Activity's UI thread; it requires context to be an Activity.
     */
    private fun showTextOnUiThread(textView: TextView?, text: String?) {
        (context as Activity)
            .runOnUiThread(Runnable { setTextIfViewPresent(textView, text) })
    }

}
