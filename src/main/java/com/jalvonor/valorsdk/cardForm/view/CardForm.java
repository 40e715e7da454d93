package com.jalvonor.valorsdk.cardForm.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalvonor.valorsdk.R;
import com.braintreepayments.cardform.OnCardFormFieldFocusedListener;
import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.OnCardFormValidListener;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.utils.ViewUtils;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ErrorEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.braintreepayments.cardform.view.InitialValueCheckBox;
import com.braintreepayments.cardform.view.PostalCodeEditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Compound form view that shows only the fields configured as required. setup() must run after all
 * configuration, because visibility, icons and keyboard actions are applied only there.
 */
public class CardForm extends LinearLayout implements CardEditText.OnCardTypeChangedListener, View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Cardholder name status values passed to cardholderName().
     */
    public static final int FIELD_DISABLED = 0;
    public static final int FIELD_OPTIONAL = 1;
    public static final int FIELD_REQUIRED = 2;

    /**
     * Source retention only: the annotation guides lint and the IDE, and no check happens at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FieldStatus {
    }

    private CardEditText mCardNumber;
    private InitialValueCheckBox mSaveCardCheckBox;
    private ExpirationDateEditText mExpiration;
    private CvvEditText mCvv;
    private ImageView mCardNumberIcon;
    private ImageView mCardholderNameIcon;
    private ImageView mMobileNumberIcon;
    private TextView mMobileNumberExplanation;
    private ImageView mClerkNameIcon;
    private ImageView mClerkIdIcon;

    private TextInputLayout tilCardNo, tilEbtCardNo, tilExp, tilCvv, tilPostalCode, tilAddress;
    private ImageView ivCard, ivExp, ivAddress, ivPostal;

    private EBTCardEditText mEbtCardNumber;
    private PostalCodeEditText mPostalCode;
    private  ImageView mEbtCardIcon;
    private ImageView mPostalCodeIcon;

    private AddressEditText addressEditText;
    private  ImageView addressIcon;
    private ImageView expiryIcon;

    private TextInputLayout tilApprovalCode, tilSerialNo;
    private ImageView mEbtApprovalCodeIcon, mEbtSerialIcon;


    private int mCardholderNameStatus = FIELD_DISABLED;

    private OnCardFormSubmitListener mOnCardFormSubmitListener;
    private OnCardFormValidListener mOnCardFormValidListener;
    private OnCardFormFieldFocusedListener mOnCardFormFieldFocusedListener;
    private CardEditText.OnCardTypeChangedListener mOnCardTypeChangedListener;

    private boolean mCardNumberRequired;
    private boolean mEbtCardNoRequired;
    private boolean mExpirationRequired;
    private boolean mCvvRequired;
    private boolean mPostalCodeRequired;
    private boolean mAddressRequired;
    private boolean mEbtApprovalCodeRequired;
    private boolean mEbtSerialNoRequired;


    private boolean mMobileNumberRequired;

    private boolean mSaveCardCheckBoxChecked;
    private boolean mSaveCardCheckBoxVisible;
    private boolean mValid = false;
    private String mActionLabel;
    /**
     * Fields made visible by setup(), in display order; only the last entry receives the submit
     * action.
     */
    private List<ErrorEditText> mVisibleEditTexts;
    private ImageView emailIcon;

    private boolean mClerkNameRequired;
    private boolean mClerkIdRequired;
    private boolean mEmailIdRequired;



    /**
     * Every constructor runs init(), so the fields and listeners exist no matter how the view is
     * created.
     */
    public CardForm(Context context) {
        super(context);
        init();
    }

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CardForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Hidden until setup() finishes, so the buyer never sees fields before their visibility
        // and actions are configured.
        setVisibility(View.GONE);
        setOrientation(LinearLayout.VERTICAL);


        // Inflates the field layout directly into this view; the findViewById calls below depend
        // on it running first.
        inflate(getContext(), R.layout.bt_card_form_fields, this);

        mCardNumberIcon = findViewById(R.id.bt_card_form_card_number_icon);
        tilCardNo = findViewById(R.id.til_card_no);
        tilEbtCardNo = findViewById(R.id.til_ebt_card_no);
        tilExp = findViewById(R.id.til_exp);
        tilCvv = findViewById(R.id.til_cvv);
        tilPostalCode = findViewById(R.id.til_postal_code);
        tilAddress = findViewById(R.id.til_address);

        ivCard = findViewById(R.id.bt_card_form_card_number_icon);

        ivExp = findViewById(R.id.bt_card_form_expiry_icon);
        ivAddress = findViewById(R.id.bt_card_form_card_address_icon);
        ivPostal = findViewById(R.id.bt_card_form_postal_code_icon);

        mCardNumber = findViewById(R.id.bt_card_form_card_number);
        mExpiration = findViewById(R.id.bt_card_form_expiration);
        mCvv = findViewById(R.id.bt_card_form_cvv);
        expiryIcon = findViewById(R.id.bt_card_form_expiry_icon);

        mEbtCardNumber = findViewById(R.id.bt_card_form_ebt_card_number);
        mEbtCardIcon = findViewById(R.id.bt_card_form_ebt_card_number_icon);
        mPostalCodeIcon = findViewById(R.id.bt_card_form_postal_code_icon);
        mPostalCode = findViewById(R.id.bt_card_form_postal_code);
        addressEditText = findViewById(R.id.bt_card_form_address);
        addressIcon = findViewById(R.id.bt_card_form_card_address_icon);


        mVisibleEditTexts = new ArrayList<>();

        // Only these six fields get focus, click and text listeners, so only they report to the
        // focus listener.
        setListeners(mCardNumber);
        setListeners(mExpiration);
        setListeners(mCvv);
        setListeners(mEbtCardNumber);
        setListeners(mPostalCode);
        setListeners(addressEditText);

        // Card type changes from the number field are routed through onCardTypeChanged() so the
        // CVV field stays in step.
        mCardNumber.setOnCardTypeChangedListener(this);

    }

    /**
     * Requests focus and then asks for the soft keyboard. SHOW_IMPLICIT lets the system leave the
     * keyboard closed when no explicit request was made.
     */
    private void requestEditTextFocus(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard goes through the system service instead of the EditText itself.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows or hides the field together with its TextInputLayout wrapper, so no empty label or
     * outline remains on screen. It also keeps mVisibleEditTexts in the same order in which fields
     * are made visible.
     */
    private void setFieldVisibility(ErrorEditText editText, boolean visibility) {
        setViewVisibility(editText, visibility);
        // The parent may be null, for a field not wrapped in a TextInputLayout, so the wrapper is
        // changed only when present.
        if (editText.getTextInputLayoutParent() != null) {
            setViewVisibility(editText.getTextInputLayoutParent(), visibility);
        }

        if (visibility) {
            mVisibleEditTexts.add(editText);
        } else {
            mVisibleEditTexts.remove(editText);
        }
    }

    private void setListeners(EditText editText) {
        editText.setOnFocusChangeListener(this);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(this);
    }

    /**
     * GONE instead of INVISIBLE, so hidden fields take up no space in the vertical layout.
     */
    private void setViewVisibility(View view, boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /***
     *
     * Sets the label for the final field in the card form
     *
     * @param actionLabel a string for the action button. Useful labels include pay, purchase, and next.
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm actionLabel(String actionLabel) {
        mActionLabel = actionLabel;
        return this;
    }

    /**
     * Indicates whether or not to display and require an address
     *
     * @param addressRequired boolean indicator for configuring address collection
     *
     * @return configured instance of {@link CardForm}
     *
     * @see CardForm#postalCodeRequired(boolean) Postal Code can be collected without collecting full address
     */
    public CardForm addressRequired(boolean addressRequired) {
        mAddressRequired = addressRequired;
        return this;
    }

    /**
     * The form registers itself as a TextWatcher on each field, but takes no action on text
     * changes.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Indicates whether or card field visible.
     *
     * @param required boolean indicator when toggling the required field
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm cardRequired(boolean required) {
        mCardNumberRequired = required;
        return this;
    }

    /**
     * Sets the status of the cardholder name field
     *
     * @param cardholderNameStatus integer indicator for configuring cardholder name field. Allowed values are {@link CardForm#FIELD_OPTIONAL},
     * {@link CardForm#FIELD_REQUIRED}, and {@link CardForm#FIELD_DISABLED}
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm cardholderName(@FieldStatus int cardholderNameStatus) {
        mCardholderNameStatus = cardholderNameStatus;
        return this;
    }

    public CardForm clerkIdRequired(boolean required) {
        mClerkIdRequired = required;
        return this;
    }

    public CardForm clerkNameRequired(boolean required) {
        mClerkNameRequired = required;
        return this;
    }

    /**
     * Closes the soft keyboard if it's open. Useful after validating card form information
     * so that UI can be shown to user.
     */
    public void closeSoftKeyboard() {
        mCardNumber.closeSoftKeyboard();
    }

    public CardForm cvvRequired(boolean required) {
        mCvvRequired = required;
        return this;
    }

    public CardForm ebtApprovalCodeRequired(boolean required) {
        mEbtApprovalCodeRequired = required;
        return this;
    }

    public CardForm ebtCardNoRequired(boolean required) {
        mEbtCardNoRequired = required;
        return this;
    }

    public CardForm ebtSerialNoRequired(boolean required) {
        mEbtSerialNoRequired = required;
        return this;
    }

    public CardForm emailRequired(boolean required) {
        mEmailIdRequired = required;
        return this;
    }

    public CardForm expirationRequired(boolean required) {
        mExpirationRequired = required;
        return this;
    }

    /**
     *
     * Get the address the buyer entered.
     *
     * @return String as address entered in the card form
     */
    public String getAddress() {
        // Throws NullPointerException if the field has no Editable instead of returning an empty
        // string.
        return Objects.requireNonNull(addressEditText.getText()).toString();
    }

    /**
     * Get the {@link AddressEditText} used to collect user's postal address.
     *
     * @return {@link AddressEditText} where user can enter postal address
     */
    public AddressEditText getAddressEditText() {
        return addressEditText;
    }

    public ImageView getAddressIcon() {
        return ivAddress;
    }

    public TextInputLayout getAddressTextInputLayout() {
        return tilAddress;
    }

    public TextInputLayout getApprovalCodeTextInputLayout() {
        return tilApprovalCode;
    }

    /**
     * Get the {@link CardEditText} used to collect user's card number.
     *
     * @return {@link CardEditText} where user can enter card number
     */
    public CardEditText getCardEditText() {
        return mCardNumber;
    }

    public ImageView getCardIcon() {
        return ivCard;
    }

    /**
     *
     * Get the card number the buyer entered.
     *
     * @return String as card number entered in the card form
     */
    public String getCardNumber() {
        return mCardNumber.getText().toString();
    }

    public TextInputLayout getCardTextInputLayout() {
        return tilCardNo;
    }

    /***
     *
     * Get the cvv the buyer entered.
     *
     * @return String as cvv entered in the card form
     */
    public String getCvv() {
        return mCvv.getText().toString();
    }

    /***
     *
     * Retrieves the {@link CvvEditText} so that the underlying implementation can be changed
     * or detected.
     *
     * @return {@link CvvEditText} for advanced functionality
     */
    public CvvEditText getCvvEditText() {
        return mCvv;
    }

    public TextInputLayout getCvvTextInputLayout() {
        return tilCvv;
    }

    public ImageView getEbtApprovalCodeIcon() {
        return mEbtApprovalCodeIcon;
    }

    /**
     * Get the {@link EBTCardEditText} used to collect user's card number.
     *
     * @return {@link EBTCardEditText} where user can enter ebt card number
     */
    public EBTCardEditText getEbtCardEditText() {
        return mEbtCardNumber;
    }

    public ImageView getEbtCardIcon() {
        return mEbtCardIcon;
    }

    /**
     *
     * Get the ebt card number the buyer entered.
     *
     * @return String as card number entered in the card form
     */
    public String getEbtCardNumber() {
        return mEbtCardNumber.getText().toString();
    }

    public TextInputLayout getEbtCardTextInputLayout() {
        return tilEbtCardNo;
    }

    public ImageView getEbtSerialIcon() {
        return mEbtSerialIcon;
    }

    public ImageView getExpIcon() {
        return ivExp;
    }

    public TextInputLayout getExpTextInputLayout() {
        return tilExp;
    }


    /***
     *
     * Get the expiration the buyer entered.
     *
     * @return String as expiration date entered in the card form
     */
    public String getExpiration() {
        return mExpiration.getText().toString();
    }

    /***
     *
     * Retrieves the {@link ExpirationDateEditText} so that the underlying implementation can be changed
     * or detected.
     *
     * @return {@link ExpirationDateEditText} for advanced functionality
     */
    public ExpirationDateEditText getExpirationDateEditText() {
        return mExpiration;
    }

    /***
     *
     * Get the postal code the buyer entered.
     *
     * @return String as postal code entered in the card form
     */
    public String getPostalCode() {
        return mPostalCode.getText().toString();
    }

    /**
     * Get the {@link PostalCodeEditText} used to collect user's postal code.
     *
     * @return {@link PostalCodeEditText} where user can enter postal code
     */
    public PostalCodeEditText getPostalCodeEditText() {
        return mPostalCode;
    }

    public TextInputLayout getPostalCodeTextInputLayout() {
        return tilPostalCode;
    }

    public ImageView getPostalIcon() {
        return ivPostal;
    }

    public TextInputLayout getSerialNoTextInputLayout() {
        return tilSerialNo;
    }

    /***
     *
     * Get whether the save card checkbox is checked.
     *
     * @return true if the check box is checked
     */
    public boolean isSaveCardCheckBoxChecked() {
        return mSaveCardCheckBox != null ? mSaveCardCheckBox.isChecked() : mSaveCardCheckBoxChecked;
    }

    /**
     * Indicates whether or not the form is filled in a valid manner.
     *
     * Only required fields are validated.
     *
     * @return boolean if card entry was valid
     */
    public boolean isValid() {
        // Starts as true, so a form with no required fields is always valid. The card number check
        // assigns directly because it runs first.
        boolean valid = true;
        if(mCardNumberRequired) {
            valid = mCardNumber.isValid();
        }
        if (mExpirationRequired) {
            // The && short-circuits, so once one field fails, later fields' isValid() is not
            // called. Any error those calls would set, such as the one from the EBT field, is not
            // shown on that pass.
            valid = valid && mExpiration.isValid();
        }
        if(mCvvRequired) {
            valid = valid && mCvv.isValid();
        }
        if(mAddressRequired) {
            valid = valid && addressEditText.isValid();
        }
        if(mPostalCodeRequired) {
            valid = valid && mPostalCode.isValid();
        }
        if (mEbtCardNoRequired) {
            valid = valid && mEbtCardNumber.isValid();
        }

        return valid;
    }

    /**
     *
     * Configure how the card number is displayed within this card form.
     *
     * @param shouldMask whether or not to mask the card number with * characters
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm maskCardNumber(boolean shouldMask) {
        // Applied to the field immediately, unlike the required flags, which take effect only in
        // setup().
        mCardNumber.setMask(shouldMask);
        return this;
    }

    /***
     *
     * Configure how the cvv number is displayed within this card form.
     *
     * @param shouldMask whether or not to mask the cvv with * characters
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm maskCvv(boolean shouldMask) {
        mCvv.setMask(shouldMask);
        return this;
    }

    /**
     * Allows you to configure the explanation text used to describe how a mobile number will be used in the payment transaction.
     *
     * @param explanation String for the explanation of how mobile number will be used
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm mobileNumberExplanation(String explanation) {
        if (mMobileNumberExplanation != null) {
            mMobileNumberExplanation.setText(explanation);
        }
        return this;
    }

    /**
     * Indicates whether or not the a mobile number is required in the card form.
     *
     * @param required boolean indicator when toggling the requirement for a mobile number in the card form
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm mobileNumberRequired(boolean required) {
        mMobileNumberRequired = required;
        return this;
    }

    /**
     * Used internally to update the cvv field when the card type changes and to notify the listener
     *
     * @param cardType from {@link CardEditText}
     */
    @Override
    public void onCardTypeChanged(CardType cardType) {
        // The CVV field is updated before the outside listener runs, so that listener already sees
        // the CVV configured for the new card type.
        mCvv.setCardType(cardType);

        if (mOnCardTypeChangedListener != null) {
            mOnCardTypeChangedListener.onCardTypeChanged(cardType);
        }
    }

    @Override
    public void onClick(View v) {
        // A click is reported like a focus event, so tapping a field that already has focus still
        // notifies the listener.
        if (mOnCardFormFieldFocusedListener != null) {
            mOnCardFormFieldFocusedListener.onCardFormFieldFocused(v);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only when GO fires and a submit listener exists, which consumes the event.
        // Otherwise it returns false and lets the default editor handling proceed.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (mOnCardFormSubmitListener != null) {
                mOnCardFormSubmitListener.onCardFormSubmit();
                return true;
            }
        }
        return false;
    }

    /**
     * Used internally to notify the listener when a field gains focus
     *
     * @param v the field that was focused
     * @param hasFocus boolean indicator whether or not the field is focused
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reports only gaining focus; losing focus is ignored, so one move between fields gives
        // one callback.
        if (hasFocus && mOnCardFormFieldFocusedListener != null) {
            mOnCardFormFieldFocusedListener.onCardFormFieldFocused(v);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Indicates whether or not to display and require the postal code for the transaction
     *
     * @param postalCodeRequired boolean indicator whether or not to collect and display postal code
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm postalCodeRequired(boolean postalCodeRequired) {
        mPostalCodeRequired = postalCodeRequired;
        return this;
    }

    /**
     *
     * Indicates whether the save card check box is initially checked.
     *
     * @param checked boolean indicating whether the save card checkbox should default to checked
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm saveCardCheckBoxChecked(boolean checked) {
        mSaveCardCheckBoxChecked = checked;
        return this;
    }

    /**
     * Indicates whether or not a checkbox to save the card is visible to the buyer
     *
     * @param visible boolean indicator whether the save card checkbox should be visible
     *
     * @return configured instance of {@link CardForm}
     */
    public CardForm saveCardCheckBoxVisible(boolean visible) {
        mSaveCardCheckBoxVisible = visible;
        return this;
    }


    public void setAddressIcon(int icon) {
        addressIcon.setImageResource(icon);
    }

    public void setCardNumberError(String error) {
        // The error is set, and focus moved, only while the card number is required. A disabled
        // field therefore never grabs focus or shows an error.
        if(mCardNumberRequired) {
            mCardNumber.setError(error);
            requestEditTextFocus(mCardNumber);
        }
    }

    /**
     * Sets the icon on the left of the credit card number field.
     *
     * Typically, a credit card icon will be used.
     *
     * @param icon vector or bitmap icon
     */
    public void setCardNumberIcon(int icon) {
        mCardNumberIcon.setImageResource(icon);
    }

    public void setCardholderNameIcon(int icon) {
        if (mCardholderNameIcon != null) {
            mCardholderNameIcon.setImageResource(icon);
        }
    }

    public void setEbtApprovalCodeIcon(int icon) {
        if (mEbtApprovalCodeIcon != null) {
            mEbtApprovalCodeIcon.setImageResource(icon);
        }
    }
    public void setEbtCardNumberIcon(int icon) {
        mEbtCardIcon.setImageResource(icon);
    }

    public void setEbtSerialIcon(int icon) {
        if (mEbtSerialIcon != null) {
            mEbtSerialIcon.setImageResource(icon);
        }
    }

    public void setEmailIcon(int icon) {
        if (emailIcon != null) {
            emailIcon.setImageResource(icon);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

        mCardNumber.setEnabled(enabled);
        mExpiration.setEnabled(enabled);
        mCvv.setEnabled(enabled);
        mEbtCardNumber.setEnabled(enabled);
        mPostalCode.setEnabled(enabled);
        addressEditText.setEnabled(enabled);
        mEbtCardNumber.setEnabled(enabled);
    }

    public void setExpirationError(String error) {
        // As with the card number, this does nothing unless expiration is required.
        if (mExpirationRequired) {
            mExpiration.setError(error);
            // Leaves focus alone while the card number has it, so the card number error focus from
            // setCardNumberError() is not taken away when both errors are set one after the other.
            if (!mCardNumber.isFocused()) {
                requestEditTextFocus(mExpiration);
            }
        }
    }

    public void setMobileNumberIcon(int icon) {
        if (mMobileNumberIcon != null) {
            mMobileNumberIcon.setImageResource(icon);
        }
    }

    public void setOnCardFormSubmitListener(OnCardFormSubmitListener onCardFormSubmitListener) {
        mOnCardFormSubmitListener = onCardFormSubmitListener;
    }

    public void setOnCardFormValidListener(OnCardFormValidListener onCardFormValidListener) {
        mOnCardFormValidListener = onCardFormValidListener;
    }

    public void setOnCardTypeChangedListener(CardEditText.OnCardTypeChangedListener onCardTypeChangedListener) {
        mOnCardTypeChangedListener = onCardTypeChangedListener;
    }

    public void setOnFormFieldFocusedListener(OnCardFormFieldFocusedListener onCardFormFieldFocusedListener) {
        mOnCardFormFieldFocusedListener = onCardFormFieldFocusedListener;
    }

    public void setPostalCodeIcon(int icon) {
        mPostalCodeIcon.setImageResource(icon);
    }

    /**
     * Finishes configuring form fields and make form visible to buyer.
     *
     * This method should be called after all form customization has been configured.
     *
     * @param activity used to detect whether the background is dark
     */
    public void setup(Activity activity) {
        // Resolved once per setup() call; every icon below picks its variant from this flag.
        boolean isDarkBackground = ViewUtils.isDarkBackground(activity);

        mCardNumberIcon.setImageResource(isDarkBackground ?
                R.drawable.bt_ic_card_dark :
                R.drawable.bt_ic_card);

        expiryIcon.setImageResource(isDarkBackground ?
                R.drawable.ic_date_range :
                R.drawable.ic_date_range_black_24dp);

        mEbtCardIcon.setImageResource(isDarkBackground ?
                R.drawable.bt_ic_card_dark :
                R.drawable.bt_ic_card);

        addressIcon.setImageResource(isDarkBackground ?
                R.drawable.bt_ic_streetview_dark :
                R.drawable.bt_ic_streetview);

        mPostalCodeIcon.setImageResource(isDarkBackground ?
                R.drawable.bt_ic_postal_code_dark :
                R.drawable.bt_ic_postal_code);

        // Each icon follows its field's required flag, so a hidden field leaves no icon behind.
        setViewVisibility(mCardNumberIcon, mCardNumberRequired);

        setFieldVisibility(mCardNumber, mCardNumberRequired);

        setViewVisibility(expiryIcon, mExpirationRequired);

        setFieldVisibility(mExpiration, mExpirationRequired);

        setFieldVisibility(mCvv, mCvvRequired);

        setViewVisibility(mPostalCodeIcon, mPostalCodeRequired);

        setFieldVisibility(mPostalCode, mPostalCodeRequired);
        setViewVisibility(addressIcon, mAddressRequired);

        setFieldVisibility(addressEditText, mAddressRequired);

        setViewVisibility(mEbtCardIcon, mEbtCardNoRequired);

        setFieldVisibility(mEbtCardNumber, mEbtCardNoRequired);




        // The list order follows the order of the setFieldVisibility() calls above. Changing that
        // call order changes which field counts as last and receives the GO action. If no field is
        // visible, this loop does nothing.
        for (int i = 0; i < mVisibleEditTexts.size(); i++) {
            TextInputEditText editText = mVisibleEditTexts.get(i);
            // The last visible field gets the GO action and this form as its editor listener, so
            // submitting happens only from the final field. With one visible field, that field is
            // both first and last.
            if (i == mVisibleEditTexts.size() - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                editText.setImeActionLabel(mActionLabel, EditorInfo.IME_ACTION_GO);
                editText.setOnEditorActionListener(this);
            } else {
                // Every other field uses NEXT with no listener attached, so onEditorAction() never
                // sees their actions and the default focus move still happens.
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                editText.setImeActionLabel(null, EditorInfo.IME_ACTION_NONE);
                editText.setOnEditorActionListener(null);
            }
        }

        // Made visible only after every field has been configured.
        this.setVisibility(View.VISIBLE);
    }
}
