/*
 * Collects a phone number and/or email address, an optional reference and description, and an
 * expiry period, then asks SendLinkManager to send a payment link for the amount held by
 * BaseActivity. Input comes only from two in-app keyboards. Focusing a field records it in
 * currentEditText, and every key event is routed by that key into the matching field. Next, or
 * Done on the last field, runs a chain of checks (contact present, phone length, email format,
 * pending tip) before the request. Success records a pending ticket and opens UITxnStatusActivity,
 * while failure shows a result bottom sheet; an idle timer, restarted on each interaction, closes
 * the screen with result 1 when it runs out.
 */
package com.bellera.app.top.uilayer.send_link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.business.models.SendPaymentLink;
import com.bellera.app.top.business.models.send_link.ExpiryOptions;
import com.bellera.app.top.business.models.send_link.SendLink;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.custom_view.keyboard.DomainModel;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.SendLinkAdapter;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.send_link.adapters.ExpiryOptionsAdapter;
import com.bellera.app.top.uilayer.send_link.business.SendLinkManager;
import com.bellera.app.top.uilayer.send_link.interfaces.SendLinkInterface;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.IScreenTimerListener;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;

import countrycodepicker.CountryCodePicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendLinkActivity extends BaseActivity implements IScreenTimerListener {

    /**
     * Keys stored in currentEditText to say which field the keyboards write into. Being final
     * fields initialised with literals, they are compile-time constants and can serve as switch
     * case labels below.
     */
    private final String PHONE_NUMBER = "PHONE_NUMBER";
    private final String EMAIL_ID = "EMAIL_ID";
    private final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
    private final String DESCRIPTION = "DESCRIPTION";
    /**
     * Keyboard type keys passed to openKeyBoardLayout and showKeyboard. NUMBER_KEYBOARD serves the
     * phone and reference fields, and EMAIL_KEYBOARD serves the email and description fields.
     */
    private final String NUMBER_KEYBOARD = "NUMBER_KEYBOARD";
    private final String EMAIL_KEYBOARD = "EMAIL_KEYBOARD";
    private Context context = null;
    private Activity activity = null;
    /**
     * Null while no field has focus. Every keyboard handler checks it with Utils.checkStringValue
     * before switching on it, so key presses with no focused field are ignored.
     */
    private String currentEditText = null;
    private LinearLayout parentLinear = null, nextLinear, emailKeyBoardLinear, resultSheetLinear;
    private AppCompatTextView amountTxt, descriptionTxt, doneButton, invoicesButton;
    private CountryCodePicker countryCodePicker = null;
    private TextInputEditText phoneNumberEdt, emailEdt, referenceEdt,
            descriptionEdt;
    private AppCompatImageView phoneNumberCloseImg, emailEdtCloseImg, referenceCloseImg,
            descriptionCloseImg, bnCloseImage, closeImageView;
    private RecyclerView domainsRecycler;
    private SendLinkAdapter domainAdapter = null;
    private CardView keyboardLayout;
    private KeyboardView numberKeyboard;
    private KeyboardViewEmail emailKeyboard;
    private AppCompatSpinner expiryOptionsSpinner;
    private ExpiryOptions expiryOptions = null;
    /**
     * Drives the result sheet built on resultSheetLinear. Its expanded state decides whether
     * openSuccessResultBottomSheet and closeResultBottomSheet act at all.
     */
    private BottomSheetBehavior resultSheetBehavior = null;
    private LottieAnimationView animationView;

    private DAO dao;
    private AppDatabase database;
    /**
     * The current idle timer. Each restart replaces it with a new instance, so
     * stopScreenTimeOutThread only stops the latest one.
     */
    private MyThread screenTimerThread;
    /**
     * Set in onResume and cleared in onPause. screenTimerListenerCallback reads it on the timer's
     * thread to decide whether a timeout may close the screen.
     */
    private boolean isActivityForeGround;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds both the entry form and the result sheet, so initView has to run after
        // it and before any other setup step.
        setContentView(R.layout.fragment_send_link);

        // The order matters. Views must be looked up before the amount, fields, keyboards,
        // recycler, spinner and sheet are configured, and the timer starts last, once the form is
        // usable.
        initView();
        updateAmountToTextView();
        intEditText();
        initKeyBoard();
        initDomainNamesRecycler();
        populateExpiryOptionsList();
        setUpSendLinkResultBottomSheet();
        setClickListener();
        startScreenTimeOutThread();

        // Appends an HTML-styled section marker and a timestamp to the shared static log buffers,
        // so later entries from this screen can be told apart.
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("<br><b><span style=\"color: #46A748\";>[SendPaymentLinkScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
            UICardPresentScreen.txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>[SendPaymentLinkScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityForeGround = true;
    }

    @Override
    protected void onPause() {
        isActivityForeGround = false;
        super.onPause();
    }


    private void setClickListener() {
        // The close icon does not finish the screen directly; it goes through the abort
        // confirmation.
        closeImageView.setOnClickListener(view -> closeActivity());

        nextLinear.setOnClickListener(view -> {

            if (Utils.isLogRequired()) {
                UICardPresentScreen.logCatList.append("Action ").append("Next").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Action ").append("Next").append(", ");
            }

            // Validation and sending need the network. With no connection only an alert is shown,
            // and the idle timer keeps its current run.
            if (Utils.isNetWorkConnected()) {
                validationAndProcess();
            } else {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Network not available").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Network not available").append(", ");
                }
                Utils.showNetWorkNotAvailableAlert(context);
            }
        });

        // Both the close icon and Done on the result sheet close the screen with result 1. The
        // invoices button opens the status screen instead.
        bnCloseImage.setOnClickListener(view -> closeResultBottomSheet(false));

        doneButton.setOnClickListener(view -> closeResultBottomSheet(false));

        invoicesButton.setOnClickListener(view -> closeResultBottomSheet(true));

        // Changing the country counts as activity, so the timer restarts. Focusing the phone field
        // then opens the number keyboard through its focus listener.
        countryCodePicker.setOnCountryChangeListener(country -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            phoneNumberEdt.requestFocus();
        });

    }


    /**
     * Logs the action and asks for confirmation. The screen only closes from the abort dialog.
     */
    private void closeActivity() {

        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Action ").append("Close").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Action ").append("Close").append(", ");
        }

        showAbortTransaction();
    }

    //Request Validation
    private void validationAndProcess() {

        // The timer is stopped while validating and, on the sending path, stays stopped through
        // the network request. Each early return in this chain restarts it, so the screen can
        // still time out.
        stopScreenTimeOutThread();

        String phoneNumber = phoneNumberEdt.getText().toString();
        String email = emailEdt.getText().toString();

        if (!Utils.checkStringValue(phoneNumber) && !Utils.checkStringValue(email)) {
            Toast.makeText(context, getResources().getString(R.string.enter_phone_number_or_email_id), Toast.LENGTH_SHORT).show();
            startScreenTimeOutThread();
            return;
        }

        if (Utils.checkStringValue(phoneNumber)) {
            // Together with the 10-character filter set in intEditText, this makes exactly 10
            // characters the only accepted non-empty phone length. Example: "98765" is rejected
            // and "9876543210" passes.
            if (phoneNumber.length() >= 1 && phoneNumber.length() < 10) {
                Toast.makeText(context, getString(R.string.entervalidmobnum), Toast.LENGTH_LONG).show();
                startScreenTimeOutThread();
                return;
            }
        }

        validateEmailAndProcess(email);
    }

    /**
     * An empty email is allowed here because validationAndProcess has already returned when both
     * contacts were empty, so a phone number exists in that case. Only a non-empty email has to
     * pass Utils.isValidEmail.
     */
    private void validateEmailAndProcess(String emailId) {

        if (Utils.checkStringValue(emailId)) {
            if (!Utils.isValidEmail(emailId)) {
                Toast.makeText(context, getString(R.string.enter_valid_email_id), Toast.LENGTH_LONG).show();
                startScreenTimeOutThread();
                return;
            }
        }

        validateTipAndProcess();
    }

    /**
     * When BreakUpManager reports a valid tip amount, the user must first confirm the warning that
     * the tip will be ignored. Otherwise the request goes straight out.
     */
    private void validateTipAndProcess() {

        if (Utils.isValidAmount(BreakUpManager.getInstance().getTotalTipAmt())) {
            showWarningAlert();
            return;
        }

        processSendLinkApiRequest();
    }

    /**
     * Builds the tip warning popup. OK and the popup's own timeout both clear the tip and send,
     * while Cancel moves on to the abort confirmation instead of returning to the form.
     */
    private void showWarningAlert() {
        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Opening tip warning alert").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Opening tip warning alert").append(", ");
        }
        PopUpDialog dialog = new PopUpDialog(this);

        int primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        Utils.isTipBackButtonenabled=true;
        dialog.setTitle(getResources().getString(R.string.warning), getResources().getColor(R.color.white), primaryColor);
        dialog.setContent(getResources().getString(R.string.ignoring_tip), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.cancel), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(primaryColor);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        // The popup cannot be dismissed by touching outside it, so it ends only through a button
        // or its life-time timeout.
        dialog.setCancellable(false);

        // If there is no answer within SCREEN_TIME_OUT_POPUP, the dialog acts as if OK had been
        // pressed.
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean result) {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action ").append("Alert timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Alert timeout").append(", ");
                }
                BreakUpManager.getInstance().clearTipData();
                processSendLinkApiRequest();
            }
        });
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action ").append("OK").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("OK").append(", ");
                }
                // The tip is cleared before sending, so the request goes out without it.
                BreakUpManager.getInstance().clearTipData();
                processSendLinkApiRequest();
            }

            @Override
            public void onNegativeButtonClicked() {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action ").append("Cancel").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Cancel").append(", ");
                }
                // The idle timer stays stopped here. showAbortTransaction restarts it only if the
                // user picks Not now.
                showAbortTransaction();
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        dialog.showPopUpDialog();
    }

    /**
     * Stores the activity as both Context and Activity for the listeners and callbacks below,
     * opens the local database, and finds every view in the single layout.
     */
    private void initView() {
        context = this;
        activity = this;

        // One DAO is shared by the fee manager, the send-link request, the tracking logs and the
        // pending-ticket insert.
        database = AppDatabase.getDatabase(this);
        dao = database.dao();

        nextLinear = findViewById(R.id.asl_nextLinear);
        parentLinear = findViewById(R.id.asl_parentLinear);
        amountTxt = findViewById(R.id.asl_amountTxt);

        //Phone number view
        countryCodePicker = findViewById(R.id.asl_countryCodePicker);
        phoneNumberEdt = findViewById(R.id.asl_phoneNumberEdt);
        phoneNumberCloseImg = findViewById(R.id.asl_phoneNumberCloseImg);

        //Email view
        emailEdt = findViewById(R.id.asl_emailEdt);
        emailEdtCloseImg = findViewById(R.id.asl_emailEdtCloseImg);

        //Reference number view
        referenceEdt = findViewById(R.id.asl_referenceEdt);
        referenceCloseImg = findViewById(R.id.asl_referenceCloseImg);

        //Description view
        descriptionEdt = findViewById(R.id.asl_descriptionEdt);
        descriptionCloseImg = findViewById(R.id.asl_descriptionCloseImg);

        //Expiry Option Spinner
        expiryOptionsSpinner = findViewById(R.id.asl_expiryOptionsSpinner);

        //Keyboard View
        keyboardLayout = findViewById(R.id.asl_keyboardLayout);
        numberKeyboard = findViewById(R.id.asl_numberKeyBoard);
        emailKeyBoardLinear = findViewById(R.id.asl_emailKeyBoardLinear);
        domainsRecycler = findViewById(R.id.asl_domainsRecycler);
        emailKeyboard = findViewById(R.id.asl_emailKeyBoard);

        //Bottom sheet result view
        descriptionTxt = findViewById(R.id.vslr_descriptionTxt);
        doneButton = findViewById(R.id.vslr_doneButton);
        invoicesButton = findViewById(R.id.vslr_invoicesButton);
        resultSheetLinear = findViewById(R.id.vslr_resultSheetLinear);

        bnCloseImage = findViewById(R.id.vslr_bnCloseImage);
        animationView = findViewById(R.id.vslr_animView);
        closeImageView = findViewById(R.id.asl_closeImageView);

        nextLinear = findViewById(R.id.asl_nextLinear);

    }

    //Bottom Sheet View Intiation
    private void setUpSendLinkResultBottomSheet() {
        // Attaches BottomSheetBehavior to the result container so its state can be switched
        // between expanded and collapsed.
        resultSheetBehavior = BottomSheetBehavior.from(resultSheetLinear);
    }

    //Text View
    private void updateAmountToTextView() {
        // Shows the total from getSummedAmount in a colour that Utils picks from the transaction
        // title.
        String formattedAmt = getSummedAmount();
        amountTxt.setText(formattedAmt);
        int affectedColor = Utils.getTxnAmountColor(context, getTransactionTitle(), true);
        amountTxt.setTextColor(affectedColor);
    }

    //EditText
    private void intEditText() {

        // Caps the phone field at 10 characters. With the minimum checked in validationAndProcess,
        // this fixes the accepted length at exactly 10.
        InputFilter filter = new InputFilter.LengthFilter(10);
        phoneNumberEdt.setFilters(new InputFilter[]{filter});

        // The system soft keyboard is suppressed on all four fields, so input comes only from the
        // custom keyboards wired up in initKeyBoard.
        Utils.disableKeyBoard(phoneNumberEdt);
        Utils.disableKeyBoard(emailEdt);
        Utils.disableKeyBoard(referenceEdt);
        Utils.disableKeyBoard(descriptionEdt);

        //Phone Number Edt
        phoneNumberCloseImg.setOnClickListener(view -> clearEditText(phoneNumberEdt, phoneNumberCloseImg));
        // One animation instance is shared by all four fields and replayed whenever a field gains
        // focus.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        // Unlike the other fields, the phone field restarts the timer only when it gains focus.
        // Losing focus clears currentEditText and hides the clear icon, and the next field's
        // listener then sets its own key.
        phoneNumberEdt.setOnFocusChangeListener((view, isFocused) -> {
            currentEditText = isFocused ? PHONE_NUMBER : null;
            phoneNumberCloseImg.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            if (isFocused) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                phoneNumberEdt.startAnimation(animation);
                openKeyBoardLayout(NUMBER_KEYBOARD);
            }
        });

        //Email Edt
        emailEdtCloseImg.setOnClickListener(view -> clearEditText(emailEdt, emailEdtCloseImg));

        // Restarts the timer on both focus gain and loss, records the email key, and opens the
        // letter keyboard with the domain chips shown.
        emailEdt.setOnFocusChangeListener((view, isFocused) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            currentEditText = isFocused ? EMAIL_ID : null;
            emailEdtCloseImg.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            if (isFocused) {
                emailEdt.startAnimation(animation);
                openKeyBoardLayout(EMAIL_KEYBOARD);
            }
        });

        //Reference Edt
        referenceCloseImg.setOnClickListener(view -> clearEditText(referenceEdt, referenceCloseImg));
        // The reference field uses the number keyboard, the same one as the phone field.
        referenceEdt.setOnFocusChangeListener((view, isFocused) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            currentEditText = isFocused ? REFERENCE_NUMBER : null;
            referenceCloseImg.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            if (isFocused) {
                referenceEdt.startAnimation(animation);
                openKeyBoardLayout(NUMBER_KEYBOARD);
            }
        });

        //Description Edt
        descriptionCloseImg.setOnClickListener(view -> clearEditText(descriptionEdt, descriptionCloseImg));
        // The description field uses the letter keyboard, but showKeyboard hides the domain chips
        // for it.
        descriptionEdt.setOnFocusChangeListener((view, isFocused) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            currentEditText = isFocused ? DESCRIPTION : null;
            descriptionCloseImg.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            if (isFocused) {
                descriptionEdt.startAnimation(animation);
                openKeyBoardLayout(EMAIL_KEYBOARD);
            }
        });
    }

    //Domain Selection Recycler View
    private void initDomainNamesRecycler() {
        // Four domain chips read from string resources, all unselected at start, shown in a
        // horizontal strip above the letter keyboard.
        ArrayList<DomainModel> domainModels = new ArrayList<>();
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain1), false));
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain2), false));
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain3), false));
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain4), false));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        domainsRecycler.setLayoutManager(layoutManager);

        // A chip tap rewrites the email field. If the text contains the at_the_rate string,
        // everything from there on is cut off. The chip's name is then appended, unless the
        // adapter reports that chip as selected, in which case only the local part is kept.
        // Example: text "abc", which lacks the at_the_rate string, simply becomes "abc" followed
        // by the chip name, whatever the selection state.
        domainAdapter = new SendLinkAdapter(context, domainModels, (position, object) -> {
            if (object instanceof DomainModel) {
                DomainModel domainModel = (DomainModel) object;

                String emailIdFull = emailEdt.getText().toString();

                if (emailIdFull.contains(getResources().getString(R.string.at_the_rate))) {
                    emailIdFull = emailIdFull.substring(0,
                            emailIdFull.indexOf(getResources().getString(R.string.at_the_rate)));
                    if (domainModel.isSelected()) {    //Remove Selection
                        emailEdt.setText(emailIdFull);
                    } else {    //Selection
                        emailEdt.setText(String.format("%s%s", emailIdFull, domainModel.getName()));
                    }
                } else {
                    emailEdt.setText(String.format("%s%s", emailIdFull, domainModel.getName()));
                }


            }
        });
        domainsRecycler.setAdapter(domainAdapter);
    }

    /**
     * Resets all chips once the at_the_rate string is gone from the email field, for example after
     * deleting back past it. This keeps a chip from staying highlighted for a domain that is no
     * longer in the text.
     */
    private void clearDomainSelection() {
        String emailId = emailEdt.getText().toString();
        if (!emailId.contains(getResources().getString(R.string.at_the_rate))) {
            if (domainAdapter != null) {
                domainAdapter.clearAllSelection();
            }
        }
    }

    //Intialising Key Board
    private void initKeyBoard() {
        // Both keyboards feed the same four handlers, so typing, delete, clear-all and Done behave
        // the same whichever keyboard is showing.
        numberKeyboard.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String typedText) {
                onKeyboardTyping(typedText);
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
            public void onTyping(String typedText) {
                onKeyboardTyping(typedText);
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

    //Key Board Listeners
    private void onKeyboardTyping(String keyTxt) {
        // Restarts the timer, then appends the key text to the field named by currentEditText. It
        // also shows that field's clear icon, because clearEditText may have hidden it while the
        // field kept focus. Appended text still passes through the phone field's length filter.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    if (phoneNumberCloseImg != null && phoneNumberCloseImg.getVisibility() == View.GONE) {
                        phoneNumberCloseImg.setVisibility(View.VISIBLE);
                    }
                    phoneNumberEdt.append(keyTxt);
                    break;

                case EMAIL_ID:
                    if (emailEdtCloseImg != null && emailEdtCloseImg.getVisibility() == View.GONE) {
                        emailEdtCloseImg.setVisibility(View.VISIBLE);
                    }
                    emailEdt.append(keyTxt);
                    break;

                case REFERENCE_NUMBER:
                    if (referenceCloseImg != null && referenceCloseImg.getVisibility() == View.GONE) {
                        referenceCloseImg.setVisibility(View.VISIBLE);
                    }
                    referenceEdt.append(keyTxt);
                    break;

                case DESCRIPTION:
                    if (descriptionCloseImg != null && descriptionCloseImg.getVisibility() == View.GONE) {
                        descriptionCloseImg.setVisibility(View.VISIBLE);
                    }
                    descriptionEdt.append(keyTxt);
                    break;
            }
        }
    }

    /**
     * Deletion is delegated to Utils.deleteEditTxtValue. For the email field, the domain chips are
     * reset afterwards if the at_the_rate string has been removed.
     */
    private void KeyboardDeleteText() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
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
     * Done walks the fields in form order: phone, email, reference, description. Focusing the next
     * field opens its keyboard through the focus listeners. On the description field, Done hides
     * the keyboard and runs the same network check and validation as the Next button.
     */
    private void onKeyboardDone() {

        Utils.logPrint('E', "currentEditText: " + currentEditText);

        stopScreenTimeOutThread();
        startScreenTimeOutThread();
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
                    if (Utils.isNetWorkConnected()) {
                        validationAndProcess();
                    } else
                        Utils.showNetWorkNotAvailableAlert(context);
                    break;
            }
        }
    }

    /**
     * Empties the focused field. For email this always removes any domain, so the chips are reset
     * too.
     */
    public void onKeyboardClearAll() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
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

    /**
     * Used by the clear icons. It empties the field and hides the icon, which reappears on the
     * next key typed or on the next focus gain.
     */
    private void clearEditText(TextInputEditText edt, AppCompatImageView closeImg) {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        edt.setText("");
        if (closeImg.getVisibility() == View.VISIBLE) {
            closeImg.setVisibility(View.GONE);
        }
    }

    //Key Board view Layout Handling
    private void openKeyBoardLayout(String keyBoardType) {
        // Slides the keyboard card in when it is hidden. When it is already shown, it only swaps
        // which inner keyboard is visible, avoiding a second slide.
        if (keyboardLayout.getVisibility() == View.GONE) {
            slideKeyboard(true, keyBoardType);
        } else {
            showKeyboard(keyBoardType);
        }
    }

    /**
     * Passing "" leaves the inner keyboards as they are and only slides the card away.
     */
    private void closeKeyBoardLayout() {
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            slideKeyboard(false, "");
        }
    }

    //Animation also
    private void slideKeyboard(boolean isVisible, String keyBoardType) {
        // beginDelayedTransition must run before the visibility change, so that the change
        // animates as a 600 ms slide from the bottom limited to the keyboard card.
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(600);
        transition.addTarget(R.id.asl_keyboardLayout);
        TransitionManager.beginDelayedTransition(parentLinear, transition);
        keyboardLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // With an empty type no case in showKeyboard matches, so a slide-down changes only the
        // card's visibility.
        showKeyboard(keyBoardType);
    }

    //Key board view Visibility
    private void showKeyboard(String keyBoardType) {
        // Shows one keyboard and hides the other. For the letter keyboard, the domain chips are
        // shown for email and hidden for description.
        switch (keyBoardType) {
            case NUMBER_KEYBOARD:
                numberKeyboard.setVisibility(View.VISIBLE);
                emailKeyBoardLinear.setVisibility(View.GONE);
                break;

            case EMAIL_KEYBOARD:
                numberKeyboard.setVisibility(View.GONE);
                emailKeyBoardLinear.setVisibility(View.VISIBLE);
                if (currentEditText.equalsIgnoreCase(DESCRIPTION)) {
                    domainsRecycler.setVisibility(View.GONE);
                } else if (currentEditText.equalsIgnoreCase(EMAIL_ID)) {
                    domainsRecycler.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //Get keyboard layout visibility status
    public boolean isKeyboardLayoutVisible() {
        // Used by back handling and before sending, to decide whether the keyboard has to be slid
        // away first.
        return keyboardLayout.getVisibility() == View.VISIBLE;
    }

    //Slide down key board layout
    public void slideDownKeyboard() {
        slideKeyboard(false, "");
    }

    //Spinner
    private void populateExpiryOptionsList() {
        // Three fixed options. The number is the period in days passed to SendLink as the expiry
        // value; for example, "One Week" gives 7.
        ArrayList<ExpiryOptions> expiryOptionsArrayList = new ArrayList<>();
        expiryOptionsArrayList.add(new ExpiryOptions("One Day", 1));
        expiryOptionsArrayList.add(new ExpiryOptions("One Week", 7));
        expiryOptionsArrayList.add(new ExpiryOptions("One Month", 30));

        adaptExpiryOptionsList(expiryOptionsArrayList);
    }

    /**
     * Each selection stores the chosen option in expiryOptions, and processSendLinkApiRequest
     * takes its value from there. Lookup errors are logged rather than thrown.
     */
    private void adaptExpiryOptionsList(ArrayList<ExpiryOptions> expiryOptionsArrayList) {
        ExpiryOptionsAdapter expiryOptionsAdapter = new ExpiryOptionsAdapter(context, expiryOptionsArrayList);
        expiryOptionsSpinner.setAdapter(expiryOptionsAdapter);

        //OnItemSelectedListener  to handle selected item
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


    //API Request
    private void processSendLinkApiRequest() {
        // Reads all four fields at send time and builds the request from their current text.
        String mobileNumber, emailId, referenceNumber, description;
        mobileNumber = phoneNumberEdt.getText().toString();
        emailId = emailEdt.getText().toString();
        referenceNumber = referenceEdt.getText().toString();
        description = descriptionEdt.getText().toString();

        if (Utils.checkStringValue(mobileNumber)) {
            // A non-empty number is prefixed with the string that the picker's
            // getFullNumberWithPlus returns. An empty number is sent as "", so the request can
            // carry an email address only.
            mobileNumber = countryCodePicker.getFullNumberWithPlus() + mobileNumber;
        } else {
            mobileNumber = "";
        }


        SendLink sendLink = new SendLink(mobileNumber, emailId, expiryOptions.getValue(), referenceNumber, description);

        // The fee manager is set up with this activity and the DAO, then handed to SendLinkManager
        // together with the request.
        FeeManager feeManager = new FeeManager();
        feeManager.getInstance(this, dao);

        // Guards against sending with neither contact. On this path the toast is shown and the
        // timer restarts, as in validationAndProcess.
        if (!Utils.checkStringValue(mobileNumber) && !Utils.checkStringValue(emailId)) {
            Toast.makeText(context, getResources().getString(R.string.enter_phone_number_or_email_id), Toast.LENGTH_SHORT).show();
            startScreenTimeOutThread();
            return;
        }

        // Hides the custom keyboard before the request, so it does not cover the result sheet.
        if (isKeyboardLayoutVisible()) {
            slideDownKeyboard();
        }

        // The anonymous callback below needs an effectively final copy, because mobileNumber was
        // reassigned above.
        String finalMobileNumber = mobileNumber;
        SendLinkManager sendLinkManager = new SendLinkManager();
        // Results arrive through the three callbacks below, and each one sets the response code
        // and display message on BaseActivity.
        sendLinkManager.getAuthToken(activity, context, feeManager, sendLink, dao, new SendLinkInterface() {

            @Override
            public void onInvalidToken() {
                // No token: the failure sheet shows the no-token message, the timer restarts, the
                // logs are saved as a failure and then cleared, and the response code is set to
                // "".
                Utils.logPrint('E', "onInvalidToken::");
                String failureMsg = context.getResources().getString(R.string.send_link_no_token);
                openSuccessResultBottomSheet(false, failureMsg);
                startScreenTimeOutThread();
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Auth token not found.Please enable QR Code from S.T.E.A.M and download param and continue.").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Auth token not found.Please enable QR Code from S.T.E.A.M and download param and continue.").append(", ");
                    TrackingManager trackingManager = new TrackingManager();
                    trackingManager.updateTxnLogSQL_new(context, UICardPresentScreen.logCatList.toString(),
                            UICardPresentScreen.txnFlowLogList.toString(), "completed", "TxnFailureLog", getTxnId(), database, dao);
                    UICardPresentScreen.clearLogs();

                }
                BaseActivity.setRSPCode("");
                BaseActivity.setDisplayMsg(context.getResources().getString(R.string.send_link_no_token));
            }

            @Override
            public void onSendLinkSuccess(String response) {
                // Success: saves the success log, stores a pending ticket, opens the status screen
                // with request code 2, and sets response code "001". The idle timer is not
                // restarted here, and the status screen's result is handled in onActivityResult.
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Payment link sent successfully").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Payment link sent successfully").append(", ");
                    TrackingManager trackingManager = new TrackingManager();
                    trackingManager.updateTxnSuccessLog(context, UICardPresentScreen.logCatList.toString(),
                            UICardPresentScreen.txnFlowLogList.toString(), database, dao);
                    UICardPresentScreen.clearLogs();
                }
                Utils.logPrint('E', "onSendLinkSuccess::" + response);
                // Stores the prefixed mobile number, not the raw field text.
                insertTxn(finalMobileNumber, emailId);
                Intent i = new Intent(context, UITxnStatusActivity.class);
                i.putExtra("navigationFrom", "SendLink");
                startActivityForResult(i, 2);
                BaseActivity.setRSPCode("001");
                BaseActivity.setDisplayMsg(context.getResources().getString(R.string.send_link_resp));
            }

            @Override
            public void onSendLinkFailure(String failureMsg) {
                // Failure: shows the message both in the sheet and in a toast, restarts the timer
                // so the screen can still time out, and sets response code "002".
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("SendLinkFailed:").append(failureMsg).append(", ");
                    UICardPresentScreen.txnFlowLogList.append("SendLinkFailed:").append(failureMsg).append(", ");
                    TrackingManager trackingManager = new TrackingManager();
                    trackingManager.updateTxnLogSQL_new(context, UICardPresentScreen.logCatList.toString(),
                            UICardPresentScreen.txnFlowLogList.toString(), "completed", "TxnFailureLog", getTxnId(), database, dao);
                    UICardPresentScreen.clearLogs();
                }
                Utils.logPrint('E', "onSendLinkFailure::");
                openSuccessResultBottomSheet(false, failureMsg);
                Toast.makeText(context, failureMsg, Toast.LENGTH_SHORT).show();
                startScreenTimeOutThread();
                BaseActivity.setRSPCode("002");
                BaseActivity.setDisplayMsg(failureMsg);
            }
        });

    }

    //DataBase
    private void insertTxnOld(String mobile, String email) {
        // Stores a SendPaymentLink record on a background task, using the same amount and
        // timestamp rules as insertTxn.
        SendPaymentLink sendPaymentLink = new SendPaymentLink();
        sendPaymentLink.setAmount(String.valueOf(Math.round(Utils.getDoubleValue(getActualAmount()) * 100)));
        sendPaymentLink.setCreatedAt(getCurrentDate() + " " + getCurrentTime());
        sendPaymentLink.setUpdatedAt(getCurrentDate() + " " + getCurrentTime());
        sendPaymentLink.setResponseMessage("Pending");
        sendPaymentLink.setRefCode(getInvoiceNumber());
        sendPaymentLink.setTpn(getDeviceTPNNumber());
        sendPaymentLink.setMobileNo(mobile);
        sendPaymentLink.setEmail(email);
        sendPaymentLink.setTxnTittle(getTransactionTitle());

        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                dao.insertsendPaymentLink(sendPaymentLink);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute();
    }

    /**
     * Saves a PreSaleTicket flagged as a payment link, with status "Pending" and the current tag
     * labels and values. The insert runs in a BackgroundDBTask.
     */
    private void insertTxn(String mobile, String email) {
        PreSaleTicket preSaleTicket = new PreSaleTicket();
        // The amount is stored in minor units. Example: "12.50" gives 12.5 × 100 = 1250.0, which
        // rounds to 1250 and is stored as "1250".
        preSaleTicket.setAmount(String.valueOf(Math.round(Utils.getDoubleValue(getActualAmount()) * 100)));
        // Created and updated times get the same date-and-time string at insert.
        preSaleTicket.setCreatedAt(getCurrentDate() + " " + getCurrentTime());
        preSaleTicket.setUpdatedAt(getCurrentDate() + " " + getCurrentTime());
        preSaleTicket.setResponseMessage("Pending");
        preSaleTicket.setRefCode(getInvoiceNumber());
        preSaleTicket.setTpn(getDeviceTPNNumber());

        preSaleTicket.setTagLabel1(getTagLabel1());
        preSaleTicket.setTagLabel2(getTagLabel2());
        preSaleTicket.setTagLabel3(getTagLabel3());
        preSaleTicket.setTagValue1(getTagValue1());
        preSaleTicket.setTagValue2(getTagValue2());
        preSaleTicket.setTagValue3(getTagValue3());

        preSaleTicket.setTxnTittle(getTransactionTitle());

        preSaleTicket.setSendPaymentLink(true);
        preSaleTicket.setMobileNo(mobile);
        preSaleTicket.setEmailID(email);

        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                dao.insertPreSaleTicket(preSaleTicket);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute();
    }

    //Bottom Sheet
    private void openSuccessResultBottomSheet(boolean isSuccessStatus, String response) {
        // If the sheet is already expanded, this only makes the container visible, so a second
        // result cannot replace the first. For a failure it plays the failure animation, relabels
        // Done as OK and hides the invoices button.
        resultSheetLinear.setVisibility(View.VISIBLE);
        if (resultSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            resultSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (!isSuccessStatus) {
                animationView.setAnimation("failure.json");
                doneButton.setText(getResources().getString(R.string.ok));
                invoicesButton.setVisibility(View.INVISIBLE);
            } else {
                animationView.setAnimation("success1.json");
            }
            animationView.playAnimation();
            descriptionTxt.setText(response);
        }
    }

    /**
     * Hides the container. Only if the sheet was expanded does it collapse it and then either open
     * the status screen or close this screen with result 1.
     */
    private void closeResultBottomSheet(boolean openInvoice) {
        resultSheetLinear.setVisibility(View.GONE);
        if (resultSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            resultSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (openInvoice) {
                // The timer is stopped before leaving for the status screen, so it cannot close
                // this screen while that one is showing.
                stopScreenTimeOutThread();
                openTxnStatusScreen();
            } else {
                closePage(1);
            }
        }
    }

    private void openTxnStatusScreen() {
        // Clears the transaction details held by BaseActivity before opening the status screen.
        // Its result comes back with request code 2.
        clearTransactionDetails();
        Intent i = new Intent(this, UITxnStatusActivity.class);
        i.putExtra("navigationFrom", "SendLink");
        startActivityForResult(i, 2);
    }

    private void closePage(final int code) {
        // Stopping the timer first keeps a later timeout from calling finish a second time.
        stopScreenTimeOutThread();
        setResult(code, new Intent());
        finish();
    }

    //Activity Result
    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        // Only request code 2, the status screen, is handled. RESULT_CANCELED (0) or 1 closes this
        // screen with result 1, and any other result code leaves it open.
        super.onActivityResult(request, resultCode, data);

        Utils.logPrint('I', "onActivityResult" + request + "resultCode" + resultCode);

        if (request == 2) {
            if (resultCode == Activity.RESULT_CANCELED) {
                closePage(1);
            }
            if (resultCode == 1) {
                closePage(1);
            }
        }
    }


    //Screen Timeout
    private void startScreenTimeOutThread() {
        // Each start creates a fresh MyThread on its own single-thread executor. shutdown lets the
        // submitted run finish and then releases the executor. Callers stop the previous timer
        // first, so only one counts down.
        screenTimerThread = new MyThread(0, (IScreenTimerListener) this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        screenTimerThread.setRunning(true);
        executor.execute(screenTimerThread);
        executor.shutdown();
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: SendLink ");
    }

    /**
     * Only flags the current timer to stop. It notices after its current one-second sleep and
     * exits without calling back, because running is then false.
     */
    public void stopScreenTimeOutThread() {

        if (screenTimerThread != null) {
            screenTimerThread.setRunning(false);
            Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: SendLink ");
        }

    }

    /**
     * Runs on the timer's thread. In the foreground the screen always closes with result 1. In the
     * background it closes only if context is set, getmContext holds this activity, and
     * Utils.isSleepState reports true. Any exception is logged.
     */
    @Override
    public void screenTimerListenerCallback() {
        try {
            WeakReference<Context> mContext = getmContext();

            if (!isActivityForeGround && (context == null || mContext == null || !(mContext.get() instanceof SendLinkActivity) ||
                    !Utils.isSleepState(context))) {
                return;
            }

            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Counts whole seconds up to screenTimer, then calls its listener once, unless
     * setRunning(false) was called first.
     */
    public class MyThread extends Thread implements Runnable {

        /**
         * Timeout in milliseconds, defaulting to ScreenTimeOut.SCREEN_TIME_OUT. setCardScreenTimer
         * can change it before run starts.
         */
        long screenTimer = ScreenTimeOut.SCREEN_TIME_OUT;
        IScreenTimerListener timerListener;
        private boolean running = false;
        /**
         * Seconds already counted; startScreenTimeOutThread passes 0.
         */
        int count;

        public MyThread(int count, IScreenTimerListener iScreenTimerListener) {
            timerListener = iScreenTimerListener;
            this.count = count;
        }

        public void setCardScreenTimer(long time) {
            screenTimer = time;
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            // Example: a 60000 ms timeout gives a limit of 60, so the loop breaks after the 60th
            // one-second sleep. A stop request ends the loop at the next check instead. Because
            // the test is equality, a limit below 1 is never reached, and only a stop ends the
            // loop.
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (++count == (screenTimer / 1000)) {
                    break;
                }
            }
            // Here running is still true only when the countdown ran out. Clearing it before the
            // call makes the callback fire once.
            if (running) {
                running = false;
                timerListener.screenTimerListenerCallback();
            }
        }
    }


    /**
     * Stops the timer while the confirmation is open. Yes, or the popup's timeout, closes the
     * screen with RESULT_CANCELED, while Not now restarts the timer and returns to the form.
     */
    private void showAbortTransaction() {
        stopScreenTimeOutThread();

        if (Utils.isLogRequired()) {
            UICardPresentScreen.logCatList.append("Alert <b>Message:</b>").append(getResources().getString(R.string.Abort_Transaction_tit)).append(", ");
            UICardPresentScreen.txnFlowLogList.append("Alert <b>Message:</b>").append(getResources().getString(R.string.Abort_Transaction_tit)).append(", ");
        }
        PopUpDialog dialog = new PopUpDialog(this);

        int primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        Utils.isTipBackButtonenabled=true;

        dialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white), primaryColor);
        dialog.setContent(getResources().getString(R.string.ABORT_TXN), getResources().getColor(R.color.black), getResources().getColor(R.color.white));

        /* Positive button */
        String yes = getResources().getString(R.string.YES);
        dialog.setPosButtonTxt(yes, getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        /* Negative button */
        String na = getResources().getString(R.string.BTN_NOT_NOW);
        dialog.setNegButtonTxt(na, getResources().getColor(R.color.white), getResources().getColor(R.color.red));

        dialog.setButtonPosition(1001);

        /*Enable or disable dynamic alert background color*/
        dialog.setAlertBackgroundColor(primaryColor);

        /*Enable or disable highlight positive button*/
        dialog.setHighLightPositiveBtn(true);

        /*Enable or disable highlight negative button*/
        dialog.setHighLightNegativeBtn(true);

        /*Enable or disable dismiss alert on touch outside*/
        dialog.setCancellable(false);

        /*Alert life time out notification.*/
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                Utils.logPrint('I', "communicationStatus");
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Alert timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Alert timeout").append(", ");
                }
                closePage(Activity.RESULT_CANCELED);
            }
        });

        /*Listener notification*/
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isLogRequired()) {

                    UICardPresentScreen.logCatList.append("Action ").append("Yes").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Yes").append(", ");
                }
                closePage(Activity.RESULT_CANCELED);
            }

            @Override
            public void onNegativeButtonClicked() {
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Action ").append("NotNow").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("NotNow").append(", ");
                }
                startScreenTimeOutThread();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });

        /*Show pop up*/
        dialog.showPopUpDialog();
    }

    /**
     * Back first dismisses the custom keyboard. Only when the keyboard is hidden does back lead to
     * the abort confirmation.
     */
    @Override
    public void onBackPressed() {
        Utils.logPrint('E', "Back Pressed");
        if (isKeyboardLayoutVisible()) {
            slideDownKeyboard();
        } else {
            closeActivity();
        }
    }

}
