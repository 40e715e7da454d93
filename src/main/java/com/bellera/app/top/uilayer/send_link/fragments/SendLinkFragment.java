/*
 * Collects the details for a payment link (phone number, email, reference, description and an
 * expiry period) through four input fields, each with Utils.disableKeyBoard applied, that are fed
 * by two keypads inside the layout. When a field gains focus, its tag is recorded in
 * currentEditText and the numeric or email keypad slides up. Keypad callbacks then route typed
 * text, deletes, clears and "done" to the field named by that tag, and "done" moves focus phone,
 * email, reference, description, then closes the keypad. A row of domain chips swaps the domain
 * part of the email text. The host hears of keypad expansion through SendLinkUIInterface and reads
 * the result from getSendLinkData.
 */
package com.bellera.app.top.uilayer.send_link.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.send_link.ExpiryOptions;
import com.bellera.app.top.business.models.send_link.SendLink;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.DomainModel;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.SendLinkAdapter;
import com.bellera.app.top.uilayer.send_link.adapters.ExpiryOptionsAdapter;
import com.bellera.app.top.uilayer.send_link.interfaces.SendLinkUIInterface;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * The UI listener lives only in a field set by newInstance or setSendLinkInterface; slideKeyboard
 * checks it for null, so without one only the expansion callback is skipped.
 */
public class SendLinkFragment extends Fragment {

    private Context context = null;

    private LinearLayout parentLinear = null;
    private AppCompatTextView amountTxt = null;

    private TextInputLayout phoneNumberTil = null;
    private TextInputEditText phoneNumberEdt = null;
    private AppCompatImageView phoneNumberCloseImg = null;

    private TextInputLayout emailTil = null;
    private TextInputEditText emailEdt = null;
    private AppCompatImageView emailEdtCloseImg = null;

    private TextInputLayout referenceTil = null;
    private TextInputEditText referenceEdt = null;
    private AppCompatImageView referenceCloseImg = null;

    private TextInputLayout descriptionTil = null;
    private TextInputEditText descriptionEdt = null;
    private AppCompatImageView descriptionCloseImg = null;

    private AppCompatSpinner expiryOptionsSpinner = null;
    private ExpiryOptions expiryOptions = null;

    private CardView keyboardLayout = null;
    private KeyboardView numberKeyboard = null;

    private LinearLayout emailKeyBoardLinear = null;
    private RecyclerView domainsRecycler = null;
    private KeyboardViewEmail emailKeyboard = null;

    /**
     * Tags stored in currentEditText to name the field that keypad input goes to; every handler
     * switches on them, so the case labels and these values must stay identical.
     */
    private final String PHONE_NUMBER = "PHONE_NUMBER";
    private final String EMAIL_ID = "EMAIL_ID";
    private final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
    private final String DESCRIPTION = "DESCRIPTION";

    /**
     * Each field's focus listener sets this to its own tag on gaining focus and to null on losing
     * it; while it is null, every keypad handler ignores input.
     */
    private String currentEditText = null;

    /**
     * Keypad kinds passed to openKeyBoardLayout and showKeyboard; any other value, such as the
     * empty string used when closing, matches no case and leaves both keypads' visibility
     * unchanged.
     */
    private final String NUMBER_KEYBOARD = "NUMBER_KEYBOARD";
    private final String EMAIL_KEYBOARD = "EMAIL_KEYBOARD";

    private SendLinkAdapter domainAdapter = null;

    private SendLinkUIInterface sendLinkUIInterface = null;

    public void setSendLinkInterface(SendLinkUIInterface sendLinkUIInterface) {
        this.sendLinkUIInterface = sendLinkUIInterface;
    }

    public static SendLinkFragment newInstance(SendLinkUIInterface sendLinkUIInterface) {
        SendLinkFragment sendLinkFragment = new SendLinkFragment();
        sendLinkFragment.setSendLinkInterface(sendLinkUIInterface);
        return sendLinkFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_send_link, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity serves as the context for animation loading, adapters and text
        // colour lookup, so it is taken before initUI uses it.
        context = getActivity();
        initUI(view);
    }

    /**
     * Every view is bound before any helper runs, because each helper dereferences these fields;
     * the spinner is filled last, once the other widgets are ready.
     */
    private void initUI(@NonNull View view) {
        parentLinear = view.findViewById(R.id.asl_parentLinear);

        amountTxt = view.findViewById(R.id.asl_amountTxt);

        phoneNumberTil = view.findViewById(R.id.asl_phoneNumberTil);
        phoneNumberEdt = view.findViewById(R.id.asl_phoneNumberEdt);
        phoneNumberCloseImg = view.findViewById(R.id.asl_phoneNumberCloseImg);

        emailTil = view.findViewById(R.id.asl_emailTil);
        emailEdt = view.findViewById(R.id.asl_emailEdt);
        emailEdtCloseImg = view.findViewById(R.id.asl_emailEdtCloseImg);

        referenceTil = view.findViewById(R.id.asl_referenceTil);
        referenceEdt = view.findViewById(R.id.asl_referenceEdt);
        referenceCloseImg = view.findViewById(R.id.asl_referenceCloseImg);

        descriptionTil = view.findViewById(R.id.asl_descriptionTil);
        descriptionEdt = view.findViewById(R.id.asl_descriptionEdt);
        descriptionCloseImg = view.findViewById(R.id.asl_descriptionCloseImg);

        expiryOptionsSpinner = view.findViewById(R.id.asl_expiryOptionsSpinner);

        keyboardLayout = view.findViewById(R.id.asl_keyboardLayout);
        numberKeyboard = view.findViewById(R.id.asl_numberKeyBoard);

        emailKeyBoardLinear = view.findViewById(R.id.asl_emailKeyBoardLinear);
        domainsRecycler = view.findViewById(R.id.asl_domainsRecycler);
        emailKeyboard = view.findViewById(R.id.asl_emailKeyBoard);

        updateAmountToTextView();

        intEditText();

        initKeyBoard();
        initDomainNamesRecycler();

        populateExpiryOptionsList();
    }

    private void updateAmountToTextView() {
        // Amount text and colour both come from static state on BaseActivity; the colour depends
        // on the current transaction title.
        String amount = BaseActivity.getSummedAmount();
        amountTxt.setText(amount);

        int txnType = Utils.getTxnAmountColor(context, BaseActivity.getTransactionTitle(), true);
        amountTxt.setTextColor(txnType);
    }

    private void intEditText() {
        // Caps the phone number at 10 characters; input filters run on every edit, so this also
        // limits text appended by the keypad, and extra digits are dropped.
        phoneNumberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        Utils.disableKeyBoard(phoneNumberEdt);
        Utils.disableKeyBoard(emailEdt);
        Utils.disableKeyBoard(referenceEdt);
        Utils.disableKeyBoard(descriptionEdt);

        // The close icon empties the field, drops its focus and slides the keypad away; see
        // clearEditText.
        phoneNumberCloseImg.setOnClickListener(view -> clearEditText(phoneNumberEdt, phoneNumberCloseImg));

        // A single animation instance is shared by all four fields' focus handlers.
        Animation animatePhoneNumber = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        phoneNumberEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The click listener is reinstalled on every focus change, replacing the previous
                // one, so that tapping a field that already has focus (which raises no focus
                // event) reopens a keypad that was slid away.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openKeyBoardLayout(NUMBER_KEYBOARD);
                    }
                });

                // The icon shows only while the field has focus; the phone field uses the numeric
                // keypad.
                currentEditText = hasFocus ? PHONE_NUMBER : null;
                phoneNumberCloseImg.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    phoneNumberEdt.startAnimation(animatePhoneNumber);
                    openKeyBoardLayout(NUMBER_KEYBOARD);
                }
            }
        });

        // The email field uses the email keypad, and showKeyboard shows the domain row for it.
        emailEdtCloseImg.setOnClickListener(v -> clearEditText(emailEdt, emailEdtCloseImg));
        emailEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentEditText = hasFocus ? EMAIL_ID : null;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openKeyBoardLayout(EMAIL_KEYBOARD);
                    }
                });

                emailEdtCloseImg.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    emailEdt.startAnimation(animatePhoneNumber);
                    openKeyBoardLayout(EMAIL_KEYBOARD);
                }
            }
        });

        // The reference field also uses the numeric keypad, with the same show-icon, animate and
        // open sequence as the phone field.
        referenceCloseImg.setOnClickListener(v -> clearEditText(referenceEdt, referenceCloseImg));
        referenceEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openKeyBoardLayout(NUMBER_KEYBOARD);
                    }
                });

                currentEditText = hasFocus ? REFERENCE_NUMBER : null;
                referenceCloseImg.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    referenceEdt.startAnimation(animatePhoneNumber);
                    openKeyBoardLayout(NUMBER_KEYBOARD);
                }
            }
        });

        // The description field uses the email keypad, but showKeyboard hides the domain row
        // because currentEditText is DESCRIPTION.
        descriptionCloseImg.setOnClickListener(v -> clearEditText(descriptionEdt, descriptionCloseImg));
        descriptionEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentEditText = hasFocus ? DESCRIPTION : null;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openKeyBoardLayout(EMAIL_KEYBOARD);
                    }
                });

                descriptionCloseImg.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    descriptionEdt.startAnimation(animatePhoneNumber);
                    openKeyBoardLayout(EMAIL_KEYBOARD);
                }
            }
        });
    }

    private void initDomainNamesRecycler() {
        // Four chips are built from string resources, all starting unselected, and shown as a
        // horizontal scrolling row.
        ArrayList<DomainModel> domainModelsList = new ArrayList<>();
        domainModelsList.add(new DomainModel(getResources().getString(R.string.at_the_domain1), false));
        domainModelsList.add(new DomainModel(getResources().getString(R.string.at_the_domain2), false));
        domainModelsList.add(new DomainModel(getResources().getString(R.string.at_the_domain3), false));
        domainModelsList.add(new DomainModel(getResources().getString(R.string.at_the_domain4), false));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        domainsRecycler.setLayoutManager(layoutManager);
        // On a chip tap, if the email contains the at-sign string, the text is cut to the part
        // before its first occurrence. That part is kept alone when the chip reports selected,
        // otherwise the chip name is appended. With no at-sign, the name is appended to the whole
        // text. Example: "ann@old" with an unselected chip named N becomes "ann" + N.
        domainAdapter = new SendLinkAdapter(context, domainModelsList, (position, model) -> {
            if (model instanceof DomainModel) {
                DomainModel domainModel = (DomainModel) model;
                String emailId = emailEdt.getText().toString();
                if (emailId.contains(getResources().getString(R.string.at_the_rate))) {
                    String previousValue = emailId.substring(0, emailId.indexOf(getResources().getString(R.string.at_the_rate)));
                    if (domainModel.isSelected())
                        emailEdt.setText(previousValue);
                    else
                        emailEdt.setText(String.format("%s%s", previousValue, domainModel.getName()));
                } else {
                    emailEdt.setText(String.format("%s%s", emailId, domainModel.getName()));
                }
            }
        });
        domainsRecycler.setAdapter(domainAdapter);
    }

    /**
     * The chip highlight is reset only once the email text no longer contains the at-sign, so
     * deleting letters inside the domain keeps the chip selected until the at-sign itself is gone.
     */
    private void clearDomainSelection() {
        if (!emailEdt.getText().toString().contains(getResources().getString(R.string.at_the_rate))) {
            if (domainAdapter != null) domainAdapter.clearAllSelection();
        }
    }

    private void initKeyBoard() {
        // Both keypads forward to the same four handlers, so what a key does depends only on
        // currentEditText, not on which keypad raised it.
        numberKeyboard.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                onKeyboardTyping(value);
            }

            @Override
            public void onDone() {
                onKeyboardDone();
            }

            @Override
            public void onDeleteText() {
                KeyboardDeleteText();
            }

            @Override
            public void onClearAll() {
                onKeyboardClearAll();
            }
        });

        emailKeyboard.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                onKeyboardTyping(value);
            }

            @Override
            public void onDeleteText() {
                KeyboardDeleteText();
            }

            @Override
            public void onClearAll() {
                onKeyboardClearAll();
            }

            @Override
            public void onDone() {
                onKeyboardDone();
            }
        });
    }

    /**
     * The guard has to reject null, because switching on a null String throws
     * NullPointerException. Typed text is appended at the end of the active field regardless of
     * cursor position.
     */
    private void onKeyboardTyping(String value) {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    phoneNumberEdt.append(value);
                    break;
                case EMAIL_ID:
                    emailEdt.append(value);
                    break;
                case REFERENCE_NUMBER:
                    referenceEdt.append(value);
                    break;
                case DESCRIPTION:
                    descriptionEdt.append(value);
                    break;
            }
        }
    }

    /**
     * Removes text through Utils.deleteEditTxtValue from whichever field is active. For the email
     * field it then rechecks the chip highlight, since the deletion may have removed the at-sign.
     */
    private void KeyboardDeleteText() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    Utils.deleteEditTxtValue(phoneNumberEdt);
                    break;
                case EMAIL_ID:
                    Utils.deleteEditTxtValue(emailEdt);
                    clearDomainSelection();
                    break;
                case REFERENCE_NUMBER:
                    Utils.deleteEditTxtValue(referenceEdt);
                    break;
                case DESCRIPTION:
                    Utils.deleteEditTxtValue(descriptionEdt);
                    break;
            }
        }
    }

    /**
     * Requesting focus fires the next field's focus listener, which updates currentEditText and
     * swaps the keypad. For example, "done" on email focuses reference, and the numeric keypad
     * replaces the email one without a slide because the card is already visible. On description,
     * the card slides down instead.
     */
    private void onKeyboardDone() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    emailEdt.requestFocus();
                    break;
                case EMAIL_ID:
                    referenceEdt.requestFocus();
                    break;
                case REFERENCE_NUMBER:
                    descriptionEdt.requestFocus();
                    break;
                case DESCRIPTION:
                    closeKeyBoardLayout();
                    break;
            }
        }
    }

    /**
     * Public, so the host can trigger it too. It empties only the active field and does nothing
     * while no field has focus. Clearing the email also resets the chip highlight, because the
     * at-sign is gone.
     */
    public void onKeyboardClearAll() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    phoneNumberEdt.setText("");
                    break;
                case EMAIL_ID:
                    emailEdt.setText("");
                    clearDomainSelection();
                    break;
                case REFERENCE_NUMBER:
                    referenceEdt.setText("");
                    break;
                case DESCRIPTION:
                    descriptionEdt.setText("");
                    break;
            }
        }
    }

    private void clearEditText(TextInputEditText editText, AppCompatImageView imageCloseView) {
        // Clearing focus first runs the field's focus listener, which nulls currentEditText, so
        // later keypad input goes nowhere. The keypad then slides down, and the icon is hidden if
        // the listener left it visible.
        editText.setText("");
        editText.clearFocus();
        closeKeyBoardLayout();

        if (imageCloseView.getVisibility() == View.VISIBLE)
            imageCloseView.setVisibility(View.GONE);
    }

    /**
     * A hidden card slides in with the requested keypad; a visible card only swaps keypads,
     * without animation or a host callback.
     */
    private void openKeyBoardLayout(String type) {
        if (keyboardLayout.getVisibility() == View.GONE) slideKeyboard(true, type);
        else showKeyboard(type);
    }

    private void closeKeyBoardLayout() {
        // Acts only when the card is visible, so a repeated close neither re-runs the slide nor
        // reports the collapse twice.
        if (keyboardLayout.getVisibility() == View.VISIBLE) slideKeyboard(false, "");
    }

    private void slideKeyboard(boolean state, String type) {
        Transition visibleToGone = new Slide(Gravity.BOTTOM);
        visibleToGone.setDuration(600);
        visibleToGone.addTarget(R.id.asl_keyboardLayout);
        // beginDelayedTransition must come before the visibility change so that the 600 ms bottom
        // slide animates it; the target limits the animation to the keyboard card. On close, type
        // is empty, so showKeyboard leaves the inner keypads as they were, and the host is told
        // true or false to match.
        TransitionManager.beginDelayedTransition(parentLinear, visibleToGone);
        keyboardLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        showKeyboard(type);
        if (sendLinkUIInterface != null) sendLinkUIInterface.onKeyboardExpanded(state);
    }

    private void showKeyboard(String type) {
        // For the email type, the domain row is shown for the email field and hidden for
        // description. Any other field tag leaves it unchanged, and equalsIgnoreCase is called on
        // currentEditText, so it must be set before this branch runs.
        switch (type) {
            case NUMBER_KEYBOARD:
                numberKeyboard.setVisibility(View.VISIBLE);
                emailKeyBoardLinear.setVisibility(View.GONE);
                break;
            case EMAIL_KEYBOARD:
                numberKeyboard.setVisibility(View.GONE);
                emailKeyBoardLinear.setVisibility(View.VISIBLE);
                if (currentEditText.equalsIgnoreCase(DESCRIPTION))
                    domainsRecycler.setVisibility(View.GONE);
                else if (currentEditText.equalsIgnoreCase(EMAIL_ID))
                    domainsRecycler.setVisibility(View.VISIBLE);
                break;
        }
    }

    public boolean isKeyboardLayoutVisible() {
        // Checks only the outer card, not which of the two keypads inside is showing.
        return keyboardLayout.getVisibility() == View.VISIBLE;
    }

    public void slideDownKeyboard() {
        // Unlike closeKeyBoardLayout, this does not check visibility first, so it replays the
        // slide and reports a collapse to the host even when the card is already hidden.
        slideKeyboard(false, "");
    }

    private void populateExpiryOptionsList() {
        // Three fixed options, of 1, 7 and 30 days; the order of this list sets spinner positions
        // 0 to 2, which the selection listener uses as indices.
        ArrayList<ExpiryOptions> expiryOptionsArrayList = new ArrayList<>();
        expiryOptionsArrayList.add(new ExpiryOptions("One Day", 1));
        expiryOptionsArrayList.add(new ExpiryOptions("One Week", 7));
        expiryOptionsArrayList.add(new ExpiryOptions("One Month", 30));

        adaptExpiryOptionsList(expiryOptionsArrayList);
    }

    private void adaptExpiryOptionsList(ArrayList<ExpiryOptions> expiryOptionsArrayList) {
        ExpiryOptionsAdapter adapter = new ExpiryOptionsAdapter(context, expiryOptionsArrayList);
        expiryOptionsSpinner.setAdapter(adapter);
        // Selection looks the option up by position in the same list given to the adapter, so the
        // two must stay in the same order. Any failure is logged, and the previous choice is kept.
        expiryOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    expiryOptions = expiryOptionsArrayList.get(position);
                    Utils.logPrint('E', "ExpiryOptions--" + expiryOptions.getData() + "--" + expiryOptions.getValue());
                } catch (Exception e) {
                    Utils.logPrint('E', "Exp--" + e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public SendLink getSendLinkData() {
        // Reads the four fields at call time. The phone number is replaced by an empty string when
        // Utils.checkStringValue rejects it, while the other three pass through unchanged. The
        // expiry is the value from the last spinner selection stored in expiryOptions.
        String phoneNumber = phoneNumberEdt.getText().toString();
        String emailId = emailEdt.getText().toString();
        String referenceNumber = referenceEdt.getText().toString();
        String description = descriptionEdt.getText().toString();

        phoneNumber = Utils.checkStringValue(phoneNumber) ? phoneNumber : "";

        return new SendLink(phoneNumber, emailId, expiryOptions.getValue(),
                referenceNumber, description);
    }
}
