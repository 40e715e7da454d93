/*
 * Lists pre-auth transactions that can be completed as a ticket, fetched from the server and
 * filtered by approval code or by the last four card digits, and returns the chosen one to the
 * calling activity with result code 8. Two bottom-sheet keyboards, a QWERTY one for the approval
 * code and a numeric one for the card digits, type into the filter fields. currentEditText records
 * which field is active, and that choice decides which keyboard opens, which validator runs and
 * which field a delete affects. Each server result is copied into the list that backs the adapter,
 * and the first parsed result is kept for restoring the unfiltered view. Every user interaction
 * restarts an idle timer whose callback closes the screen with result 1.
 */
package com.bellera.app.top.uilayer.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.AdapterRecentTxnList;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements MyCallback so that each MyThread started here, which is given this activity as its
 * callback, can call callBack when the idle timer fires.
 */
public class UITicketScreen extends BaseActivity implements MyCallback {

    /**
     * context and activity both refer to this activity from onCreate onward. Listeners, dialogs
     * and network callbacks use them.
     */
    private Context context;
    private CommonAppPreference preference;
    private AppDatabase database;
    private DAO dao;
    /**
     * Loaded in initFilterLayout and played on whichever filter field gains focus.
     */
    private Animation editTextAnimation;
    /**
     * filterClose is visible only while a filter field has focus. Tapping it resets the fields and
     * restores the backup list.
     */
    private AppCompatImageView closeBtn, nextBtn, filterClose;
    private TextInputLayout approvalCodeTil, cNumberTil;
    private TextInputEditText approvalCodeEdt, cNumberEdt;
    /**
     * keyboardView is the numeric keyboard in layoutBottomSheet and serves C_NUMBER.
     * keyboardViewEmail is the QWERTY keyboard in layoutQwertyBottomSheet and serves
     * APPROVAL_CODE.
     */
    private KeyboardView keyboardView;
    private KeyboardViewEmail keyboardViewEmail;
    private LinearLayout layoutBottomSheet, layoutQwertyBottomSheet;
    private AppCompatTextView toolBarTitle, errorTxt;
    private RecyclerView recentTxnListView;
    /**
     * These are the markers stored in currentEditText. Because they are final fields with literal
     * values, they are compile-time constants and can be used as switch case labels.
     */
    private final String APPROVAL_CODE = "APPROVAL_CODE";
    private final String C_NUMBER = "C_NUMBER";
    /**
     * This is the same list object the adapter was built with. It is only changed in place with
     * clear and addAll, followed by notifyDataSetChanged, so the adapter keeps seeing it.
     */
    private final ArrayList<Transaction> transactionList = new ArrayList<>();
    /**
     * Holds the first successfully parsed server response, which may be empty. The filter close
     * button shows it again.
     */
    private final ArrayList<Transaction> backupTxnList = new ArrayList<>();
    private AdapterRecentTxnList recentTxnListAdapter = null;
    /**
     * Set by a row click or by the single-row auto-select, and cleared whenever
     * enableNextButton(false) runs.
     */
    private Transaction selectedTransaction = null;
    private BottomSheetBehavior bottomSheetBehavior, qwertySheetBehavior;
    private FeeManager feeManager;
    /**
     * True between onResume and onPause. callBack closes the page on timeout whenever this is
     * true.
     */
    private boolean isActivtyForeGround;
    Activity activity;
    /**
     * Holds only the most recently started timer, so stopScreenTimeOutThread can reach only that
     * one. Interaction handlers therefore call stop before each start.
     */
    MyThread screenTimeOutThread;
    Executor executor;
    /**
     * Field initializers run before this body, so these assignments leave the same values the
     * declarations give.
     */
    public UITicketScreen() {
        currentEditText = null;
        uicount=0;
        isBackUp=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        context = this;
        activity = this;
        // The database is opened first because its dao is handed to FeeManager on the next lines.
        initRoomDB();
        feeManager = new FeeManager();
        feeManager.getInstance((Activity) context, dao);
        setViewIds();
        preference = new CommonAppPreference(context);
        toolBarTitle.setText(getResources().getString(R.string.TICKET));
        toolBarTitle.setTextColor(getResources().getColor(R.color.green_light));
        // Must be non-null before initKeyBoardBottomSheet, because switching on a null String
        // throws NullPointerException.
        currentEditText = APPROVAL_CODE;
        initFilterLayout();
        initKeyBoardBottomSheet();
        // The screen starts with the error text shown and the list hidden until a non-empty result
        // arrives.
        enableTransactionList(false);
        initRecyclerView();
        setClickListeners();
        setEditorActionListener();
        // Empty approval code and card digits request the unfiltered ticket list. The first
        // successful response also becomes the backup list.
        getFilterListFromServer(true, "", "");
    }

    private void setViewIds() {
        closeBtn = findViewById(R.id.vh_close_icon);
        toolBarTitle = findViewById(R.id.vh_toolBarTitle);
        nextBtn = findViewById(R.id.vh_next_icon);
        approvalCodeTil = findViewById(R.id.at_approvalCodeTil);
        approvalCodeEdt = findViewById(R.id.at_approvalCodeEdt);
        cNumberTil = findViewById(R.id.at_cNumberTil);
        cNumberEdt = findViewById(R.id.at_cNumberEdt);
        filterClose = findViewById(R.id.at_filterCloseIcon);
        recentTxnListView = findViewById(R.id.at_recentTxnListView);
        errorTxt = findViewById(R.id.at_errorLayout);
        layoutBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        layoutQwertyBottomSheet = findViewById(R.id.vk_qwerty_bottomSheetLinear);
        keyboardViewEmail = findViewById(R.id.vk_qwerty_bottomSheetKeyBoard);
    }

    private void initFilterLayout() {
        // Limits the approval code to 6 characters and the card number to 4. Because
        // validateCNumber rejects fewer than 4, the card filter is always exactly four characters.
        approvalCodeEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        cNumberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Both fields get this call. Their text arrives through the bottom-sheet keyboards, which
        // append to the fields.
        Utils.disableKeyBoard(approvalCodeEdt);
        Utils.disableKeyBoard(cNumberEdt);
        // Restarts the idle timer, clears both error states, shows both fields, clears their text
        // and focus, collapses the keyboards, and repopulates from backupTxnList. An empty backup
        // leaves the error text shown.
        filterClose.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            clearErrorEnabled(approvalCodeTil);
            clearErrorEnabled(cNumberTil);
            setFilterLayoutDefault();
            setFilterList(backupTxnList);
        });
        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        approvalCodeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // When the field loses focus, the marker becomes null. After that, the next button
                // and Enter use the selected transaction instead of validating this field.
                currentEditText = hasFocus ? APPROVAL_CODE : null;
                if (hasFocus) {
                    // Hides the card field so that only the field being edited is visible while
                    // its keyboard is open.
                    cNumberTil.setVisibility(View.GONE);
                    filterClose.setVisibility(View.VISIBLE);
                    approvalCodeEdt.startAnimation(editTextAnimation);
                    openBottomSheet();
                }
            }
        });

        // If the field already has focus, the focus listener does not fire again, so a tap
        // re-expands a collapsed QWERTY sheet. Returning false lets the field still handle the
        // touch itself.
        approvalCodeEdt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkKeyBoardStatusAndOpenForQwerty();
            }
            return false;
        });

        cNumberEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                currentEditText = hasFocus ? C_NUMBER : null;
                if (hasFocus) {
                    approvalCodeTil.setVisibility(View.GONE);
                    filterClose.setVisibility(View.VISIBLE);
                    cNumberEdt.startAnimation(editTextAnimation);
                    openBottomSheet();
                }
            }
        });

        // Same re-expansion for the numeric sheet when the card field is tapped while already
        // focused.
        cNumberEdt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkKeyBoardStatusAndOpenForCNumber();
            }
            return false;
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the timer starts, so a timeout callback sees the screen as
        // foreground.
        isActivtyForeGround = true;
        startScreenTimeOutThread();
    }

    @Override
    protected void onPause() {
        // The current timer is stopped before the flag clears, so leaving the screen does not
        // leave the last timer running.
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view under it handled. These still count as
        // activity and restart the idle timer.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        return super.onTouchEvent(event);
    }

    private void startScreenTimeOutThread() {
        // Each start builds a new MyThread and a new single-thread executor. Calling shutdown
        // right after execute lets the submitted task run to completion but accepts no more tasks,
        // so each executor is used once and then dropped.
        screenTimeOutThread = new MyThread(this, this, uicount);
        ExecutorService service = Executors.newSingleThreadExecutor();
        executor = service;
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        service.shutdown();
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UITicketScreen ");
    }

    /**
     * Only sets the running flag of the latest thread to false. How the thread reacts to that is
     * up to MyThread.
     */
    public void stopScreenTimeOutThread() {
        if (screenTimeOutThread != null)
            screenTimeOutThread.setRunning(false);
        Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: UITicketScreen ");
    }

    /**
     * Restores the idle filter layout: both fields visible, close icon hidden, text and focus
     * cleared, and both keyboards collapsed.
     */
    private void setFilterLayoutDefault() {
        if (approvalCodeTil.getVisibility() == View.GONE)
            approvalCodeTil.setVisibility(View.VISIBLE);
        if (cNumberTil.getVisibility() == View.GONE)
            cNumberTil.setVisibility(View.VISIBLE);
        if (filterClose.getVisibility() == View.VISIBLE)
            filterClose.setVisibility(View.GONE);
        clearFilterEditText();
        closeBottomSheet();
    }

    private void clearFilterEditText() {
        // Clearing focus on the layouts can pass the loss of focus to the field inside them. The
        // focus listeners then run with hasFocus false and set currentEditText to null.
        approvalCodeEdt.setText("");
        approvalCodeTil.clearFocus();
        cNumberEdt.setText("");
        cNumberTil.clearFocus();
    }

    /**
     * Attaches the numeric keyboard listener only while C_NUMBER is active. openBottomSheet calls
     * this only when the numeric sheet was not already expanded.
     */
    private void initKeyBoard() {
        if (Utils.checkStringValue(currentEditText) && (currentEditText.equals(C_NUMBER))) {
            keyboardView.setKeyBoardListener(new KeyBoardListener() {
                @Override
                public void onTyping(String value) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    cNumberEdt.append(value);
                }

                @Override
                public void onDone() {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    // Collapses the expanded sheet before validating. With false, this closes the
                    // page with result 9 only if no sheet was expanded.
                    closeBottomSheetForBackPressed(false);
                    validateCNumber();
                }

                @Override
                public void onDeleteText() {
                    deleteText();
                }

                @Override
                public void onClearAll() {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    cNumberEdt.setText("");
                }
            });
        }
    }

    /**
     * Removes text from whichever field currentEditText names. A null or empty marker deletes
     * nothing. Both keyboards and the hardware DEL key call this.
     */
    private void deleteText() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        if (Utils.checkStringValue(currentEditText) && (currentEditText.equals(C_NUMBER))) {
            Utils.deleteEditTxtValue(cNumberEdt);
        } else {
            if (Utils.checkStringValue(currentEditText) && (currentEditText.equals(APPROVAL_CODE)))
                Utils.deleteEditTxtValue(approvalCodeEdt);
        }
    }

    /**
     * Mirror of initKeyBoard for the approval-code field and the QWERTY sheet, registered only
     * while APPROVAL_CODE is active.
     */
    private void initQwertyKeyboard() {
        if (Utils.checkStringValue(currentEditText) && (currentEditText.equals(APPROVAL_CODE))) {
            keyboardViewEmail.setKeyBoardListener(new KeyBoardListenerEmail() {
                @Override
                public void onTyping(String value) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    approvalCodeEdt.append(value);
                }


                @Override
                public void onDeleteText() {
                    deleteText();
                }

                @Override
                public void onClearAll() {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    approvalCodeEdt.setText("");
                }

                @Override
                public void onDone() {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    // As with the numeric keyboard, Done collapses the open sheet first and then
                    // validates the approval code.
                    closeBottomSheetForBackPressed(false);
                    validateApprovalCode();
                }
            });
        }
    }

    /**
     * Any text that passes checkStringValue starts a server query filtered by that approval code.
     * For example, "A1B2" sends approvalCode "A1B2" with an empty maskedPan. Text that fails the
     * check gets an inline error instead.
     */
    private void validateApprovalCode() {
        clearErrorEnabled(approvalCodeTil);
        String approvalCode = approvalCodeEdt.getText().toString();
        if (Utils.checkStringValue(approvalCode)) {
            if (approvalCode.length() > 0)
                getFilterListFromServer(true, approvalCode, "");
            else {
                // Builds and returns the selected transaction the same way movetoNext does.
                // Without a selected row, it falls back to a server query.
                if (selectedTransaction != null && selectedTransaction.isSelected) {
                    double dTxnAmount = Double.parseDouble(selectedTransaction.getSumAmount());
                    String strTotalAmount = Utils.getFormattedDoubleNumber(dTxnAmount);
                    String RrnCode = selectedTransaction.getRrnCode();
                    String transactionMode = "", cardHolderName = "";
                    String appCode = selectedTransaction.getAppCode();
                    String spinRefId = selectedTransaction.getSpinRefId();
                    if (Utils.checkStringValue(selectedTransaction.getTransactionMode()))
                        transactionMode = selectedTransaction.getTransactionMode();
                    if (Utils.checkStringValue(selectedTransaction.getCardHolderName()))
                        cardHolderName = selectedTransaction.getCardHolderName();
                    Utils.logPrint('I', "appCode:::" + appCode);
                    Utils.logPrint('I', "mode:::" + transactionMode);
                    if (Utils.checkStringValue(strTotalAmount) && Utils.checkStringValue(RrnCode)) {
                        setTransactionMode(transactionMode);
                        sethName(cardHolderName);
                        if (selectedTransaction.getEmvTags() != null) {
                            try {
                                JSONObject emvTags = new JSONObject(selectedTransaction.getEmvTags());
                                setAid(emvTags.has("aid") ? emvTags.getString("aid") : "");
                                setTsi(emvTags.has("tsi") ? emvTags.getString("tsi") : "");
                                setTvr(emvTags.has("tvr") ? emvTags.getString("tvr") : "");
                                setApplication_Name(emvTags.has("appName") ? emvTags.getString("appName") : "");
                                setTc(emvTags.has("tc") ? emvTags.getString("tc") : "");
                                setPinMode(emvTags.has("pinStatus") ? emvTags.getString("pinStatus") : "");
                                int additionalEntryMode = emvTags.has("additionalEntryMode") ? emvTags.getInt("additionalEntryMode") : 0;
                                if (additionalEntryMode == 1 || additionalEntryMode == 2 || (Utils.checkStringValue(selectedTransaction.getExternalRrn()) && !selectedTransaction.getExternalRrn().equalsIgnoreCase("0")))
                                    setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");
                            } catch (Exception e) {
                                Utils.logPrint('I', Utils.stackTraceToString(e));
                            }
                        } else {
                            setAid(Utils.checkStringValue(selectedTransaction.getAid()) ? selectedTransaction.getAid() : "");
                            setApplication_Name(Utils.checkStringValue(selectedTransaction.getApplication_name()) ? selectedTransaction.getApplication_name() : "");
                            setTsi(Utils.checkStringValue(selectedTransaction.getTsi()) ? selectedTransaction.getTsi() : "");
                            setTvr(Utils.checkStringValue(selectedTransaction.getTvr()) ? selectedTransaction.getTvr() : "");
                            setTc(Utils.checkStringValue(selectedTransaction.getTc()) ? selectedTransaction.getTc() : "");
                            setPinMode(String.valueOf(selectedTransaction.getPinMode()));
                            if (selectedTransaction.getTxnIntegMode() == 1 || selectedTransaction.getTxnIntegMode() == 2 || (Utils.checkStringValue(selectedTransaction.getSpinRefId()) && !selectedTransaction.getSpinRefId().equalsIgnoreCase("0")))
                                setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                        }
                        closePageWithAmount(8, strTotalAmount, RrnCode, appCode);
                    }
                } else
                    getFilterListFromServer(true, approvalCode, "");
            }
        } else
            approvalCodeTil.setError("Enter approval code");
    }

    /**
     * Requires exactly four characters. For example, "123" shows the last-four-digits error, while
     * "1234" sends maskedPan "1234" with an empty approvalCode.
     */
    private void validateCNumber() {
        clearErrorEnabled(cNumberTil);
        String cNumber = cNumberEdt.getText().toString();
        if (Utils.checkStringValue(cNumber)) {
            if (cNumber.length() < 4)
                cNumberTil.setError(getResources().getString(R.string.enter_card_last_four_digit));
            else {
                // Length is already at least 4 here, so this condition holds and the server query
                // runs.
                if (cNumber.length() > 0)
                    getFilterListFromServer(false, "", cNumber);
                else {
                    if (selectedTransaction != null && selectedTransaction.isSelected) {
                        double dTxnAmount = Double.parseDouble(selectedTransaction.getSumAmount());
                        String strTotalAmount = Utils.getFormattedDoubleNumber(dTxnAmount);
                        String RrnCode = selectedTransaction.getRrnCode();
                        String appCode = selectedTransaction.getAppCode();
                        String spinRefId = selectedTransaction.getSpinRefId();
                        String transactionMode = "", cardHolderName = "";
                        if (Utils.checkStringValue(selectedTransaction.getTransactionMode()))
                            transactionMode = selectedTransaction.getTransactionMode();
                        if (Utils.checkStringValue(selectedTransaction.getCardHolderName()))
                            cardHolderName = selectedTransaction.getCardHolderName();
                        Utils.logPrint('D', "appCode:::" + appCode);
                        Utils.logPrint('D', "mode:::" + transactionMode);
                        if (Utils.checkStringValue(strTotalAmount) && Utils.checkStringValue(RrnCode)) {
                            setTransactionMode(transactionMode);
                            sethName(cardHolderName);
                            if (selectedTransaction.getEmvTags() != null) {
                                try {
                                    JSONObject emvTags = new JSONObject(selectedTransaction.getEmvTags());
                                    setAid(emvTags.has("aid") ? emvTags.getString("aid") : "");
                                    setTsi(emvTags.has("tsi") ? emvTags.getString("tsi") : "");
                                    setTvr(emvTags.has("tvr") ? emvTags.getString("tvr") : "");
                                    setApplication_Name(emvTags.has("appName") ? emvTags.getString("appName") : "");
                                    setTc(emvTags.has("tc") ? emvTags.getString("tc") : "");
                                    setPinMode(emvTags.has("pinStatus") ? emvTags.getString("pinStatus") : "");
                                    int additionalEntryMode = emvTags.has("additionalEntryMode") ? emvTags.getInt("additionalEntryMode") : 0;
                                    if (additionalEntryMode == 1 || additionalEntryMode == 2 || (Utils.checkStringValue(selectedTransaction.getExternalRrn()) && !selectedTransaction.getExternalRrn().equalsIgnoreCase("0")))
                                        setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");
                                } catch (Exception e) {
                                    Utils.logPrint('D', Utils.stackTraceToString(e));
                                }
                            } else {
                                setAid(Utils.checkStringValue(selectedTransaction.getAid()) ? selectedTransaction.getAid() : "");
                                setApplication_Name(Utils.checkStringValue(selectedTransaction.getApplication_name()) ? selectedTransaction.getApplication_name() : "");
                                setTsi(Utils.checkStringValue(selectedTransaction.getTsi()) ? selectedTransaction.getTsi() : "");
                                setTvr(Utils.checkStringValue(selectedTransaction.getTvr()) ? selectedTransaction.getTvr() : "");
                                setTc(Utils.checkStringValue(selectedTransaction.getTc()) ? selectedTransaction.getTc() : "");
                                setPinMode(String.valueOf(selectedTransaction.getPinMode()));
                                if (selectedTransaction.getTxnIntegMode() == 1 || selectedTransaction.getTxnIntegMode() == 2 || (Utils.checkStringValue(selectedTransaction.getSpinRefId()) && !selectedTransaction.getSpinRefId().equalsIgnoreCase("0")))
                                    setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                            }
                            closePageWithAmount(8, strTotalAmount, RrnCode, appCode);
                        }
                    } else
                        getFilterListFromServer(false, "", cNumber);
                }
            }
        } else
            cNumberTil.setError(getResources().getString(R.string.enter_card_number));
    }

    /**
     * Disables the error only when it is enabled. Disabling it also removes any message set
     * earlier with setError.
     */
    private void clearErrorEnabled(TextInputLayout til) {
        if (til.isErrorEnabled())
            til.setErrorEnabled(false);
    }

    /**
     * The close button passes true, so it always closes the page with result 9, collapsing an open
     * keyboard first.
     */
    private void setEditorActionListener() {
        closeBtn.setOnClickListener(v -> closeBottomSheetForBackPressed(true));
    }

    private void setClickListeners() {
        // Decision order: an active filter field is validated first. With no field active, a
        // transaction must be selected and must carry the same profile ID as the POS.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logPrint('I', "transactionList" + transactionList.size());
                // Both null and "" mean no field is active here. A server result sets "" and a
                // focus loss sets null.
                if (currentEditText != null && currentEditText.length() > 0)
                    movetoNext();
                else if (selectedTransaction == null) {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                } else {
                    // The profile ID is compared with the one CardEntryManager reports for
                    // feeManager. A blank or differing ID blocks completion. For example, "P1"
                    // against "P2" shows the profile toast instead of returning a result.
                    if (Utils.checkStringValue(selectedTransaction.getProfileId()) && (selectedTransaction.getProfileId().equals(CardEntryManager.getInstance().getProfileIDFromPos(feeManager)))) {
                        Utils.logPrint('I', "else part");
                        movetoNext();
                    } else {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        String profileName = selectedTransaction.getProfileName();
                        if (Utils.checkStringValue(profileName))
                            Toast.makeText(context, "Pre Auth done by " + profileName + ". But, now cannot complete " + CardEntryManager.getInstance().getProfileNameFromPos(feeManager), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, "Pre Auth and Ticket should be done using same profile Id.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * With a field active, this delegates to that field's validator. Otherwise, it returns the
     * selected transaction to the caller.
     */
    private void movetoNext() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case APPROVAL_CODE:
                    validateApprovalCode();
                    break;
                case C_NUMBER:
                    validateCNumber();
            }
        } else {
            // isSelected must also be true, so a stale reference to a row that was deselected does
            // not proceed.
            if (selectedTransaction != null && selectedTransaction.isSelected) {
                // getSumAmount must be a numeric string, because parseDouble throws for null or
                // non-numeric text and nothing here catches it.
                double dTxnAmount = Double.parseDouble(selectedTransaction.getSumAmount());
                String strTotalAmount = Utils.getFormattedDoubleNumber(dTxnAmount);
                String RrnCode = selectedTransaction.getRrnCode();
                String appCode = selectedTransaction.getAppCode();
                String transactionMode = "", cardHolderName = "";
                if (Utils.checkStringValue(selectedTransaction.getTransactionMode()))
                    transactionMode = selectedTransaction.getTransactionMode();
                if (Utils.checkStringValue(selectedTransaction.getCardHolderName()))
                    cardHolderName = selectedTransaction.getCardHolderName();
                Utils.logPrint('I', "appCode:::" + appCode);
                Utils.logPrint('I', "mode:::" + transactionMode);
                // The result is returned only when both the formatted amount and the RRN pass
                // checkStringValue. Otherwise, nothing happens.
                if (Utils.checkStringValue(strTotalAmount) && Utils.checkStringValue(RrnCode)) {
                    setTransactionMode(transactionMode);
                    sethName(cardHolderName);
                    // When the emvTags JSON string is present, card details are read from it, with
                    // "" defaults for missing keys. Otherwise they come from the transaction's own
                    // fields.
                    if (selectedTransaction.getEmvTags() != null) {
                        try {
                            JSONObject emvTags = new JSONObject(selectedTransaction.getEmvTags());
                            setAid(emvTags.has("aid") ? emvTags.getString("aid") : "");
                            setTsi(emvTags.has("tsi") ? emvTags.getString("tsi") : "");
                            setTvr(emvTags.has("tvr") ? emvTags.getString("tvr") : "");
                            setApplication_Name(emvTags.has("appName") ? emvTags.getString("appName") : "");
                            setTc(emvTags.has("tc") ? emvTags.getString("tc") : "");
                            setPinMode(emvTags.has("pinStatus") ? emvTags.getString("pinStatus") : "");
                            // A missing additionalEntryMode counts as 0. A value of 1 or 2, or an
                            // external RRN other than "0", sets the spin reference ID. For
                            // example, mode 0 with external RRN "0" leaves it unset.
                            int additionalEntryMode = emvTags.has("additionalEntryMode") ? emvTags.getInt("additionalEntryMode") : 0;
                            if (additionalEntryMode == 1 || additionalEntryMode == 2 || (Utils.checkStringValue(selectedTransaction.getExternalRrn()) && !selectedTransaction.getExternalRrn().equalsIgnoreCase("0")))
                                setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");
                        } catch (Exception e) {
                            Utils.logPrint('I', Utils.stackTraceToString(e));
                        }
                    } else {
                        setAid(Utils.checkStringValue(selectedTransaction.getAid()) ? selectedTransaction.getAid() : "");
                        setApplication_Name(Utils.checkStringValue(selectedTransaction.getApplication_name()) ? selectedTransaction.getApplication_name() : "");
                        setTsi(Utils.checkStringValue(selectedTransaction.getTsi()) ? selectedTransaction.getTsi() : "");
                        setTvr(Utils.checkStringValue(selectedTransaction.getTvr()) ? selectedTransaction.getTvr() : "");
                        setTc(Utils.checkStringValue(selectedTransaction.getTc()) ? selectedTransaction.getTc() : "");
                        setPinMode(String.valueOf(selectedTransaction.getPinMode()));
                        // The same spin reference rule applied to the stored fields: txnIntegMode
                        // 1 or 2, or a spinRefId other than "0".
                        if (selectedTransaction.getTxnIntegMode() == 1 || selectedTransaction.getTxnIntegMode() == 2 || (Utils.checkStringValue(selectedTransaction.getSpinRefId()) && !selectedTransaction.getSpinRefId().equalsIgnoreCase("0")))
                            setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                    }
                    closePageWithAmount(8, strTotalAmount, RrnCode, appCode);
                }
            } else {
                // With an empty list, the error text is already visible, so no toast is shown.
                if (transactionList.size() > 0)
                    Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * currentEditText is APPROVAL_CODE when onCreate calls this, so only the QWERTY sheet gets a
     * callback, and that callback does nothing. A null marker would throw NullPointerException in
     * the switch.
     */
    private void initKeyBoardBottomSheet() {
        qwertySheetBehavior = BottomSheetBehavior.from(layoutQwertyBottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        switch (currentEditText) {
            case APPROVAL_CODE:
                qwertySheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {

                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }
                });
                break;
            case C_NUMBER:
                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {

                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }
                });
                break;
        }
    }

    /**
     * Expands only from the collapsed state. Any other sheet state is left unchanged.
     */
    private void checkKeyBoardStatusAndOpenForQwerty() {
        if (qwertySheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            layoutQwertyBottomSheet.setVisibility(View.VISIBLE);
            qwertySheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void checkKeyBoardStatusAndOpenForCNumber() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            layoutBottomSheet.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Called by the focus listeners right after they set a non-null marker. Collapses and hides
     * the other keyboard, then expands the matching one. Its listener is attached only when the
     * matching sheet was not already expanded.
     */
    private void openBottomSheet() {
        switch (currentEditText) {
            case APPROVAL_CODE:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    layoutBottomSheet.setVisibility(View.GONE);
                }
                if (qwertySheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    qwertySheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    initQwertyKeyboard();
                    layoutQwertyBottomSheet.setVisibility(View.VISIBLE);
                }
                break;
            case C_NUMBER:
                if (qwertySheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    qwertySheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    layoutQwertyBottomSheet.setVisibility(View.GONE);
                }
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    layoutBottomSheet.setVisibility(View.VISIBLE);
                    initKeyBoard();
                }
                break;
        }
    }

    /**
     * Hides both keyboard layouts and collapses whichever sheet is expanded. Unlike
     * closeBottomSheetForBackPressed, it never closes the page.
     */
    private void closeBottomSheet() {
        layoutBottomSheet.setVisibility(View.GONE);
        layoutQwertyBottomSheet.setVisibility(View.GONE);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (qwertySheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            qwertySheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * If a sheet is expanded, it is collapsed, and the page also closes with result 9 only when
     * isClosePage is true. If no sheet is expanded, the page closes with result 9 whatever the
     * flag is.
     */
    private void closeBottomSheetForBackPressed(boolean isClosePage) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (isClosePage)
                closePage(9);
        } else if (qwertySheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            qwertySheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (isClosePage)
                closePage(9);
        } else
            closePage(9);
    }

    /**
     * dao is shared by FeeManager, the network call and the local filter queries.
     */
    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    /**
     * The adapter is built over the shared transactionList field, so later in-place changes
     * followed by notifyDataSetChanged redraw the rows.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recentTxnListView.setLayoutManager(mLayoutManager);
        recentTxnListAdapter = new AdapterRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        recentTxnListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object) {
                // Clicking a row that reports itself selected clears the choice and disables next.
                // Clicking any other row selects it. Whether isSelected reflects the state before
                // or after the adapter's own toggle depends on the adapter.
                if (object instanceof Transaction) {
                    Transaction t1 = (Transaction) object;
                    boolean isSelected = t1.isSelected();
                    t1.isVoided();

                    selectedTransaction = isSelected ? null : t1;
                    enableNextButton(isSelected ? false : true);
                }
            }
        });
    }

    /**
     * Enabled means full opacity and clickable. Disabled means alpha 0.5, not clickable, and no
     * selected transaction, so every caller that disables the button also drops the choice.
     */
    private void enableNextButton(boolean isEnable) {
        nextBtn.setAlpha(isEnable ? 1.0f : 0.5f);
        nextBtn.setClickable(isEnable);
        if (!isEnable)
            selectedTransaction = null;
    }

    /**
     * A single row is auto-selected and enables next. For example, three rows leave next disabled
     * until the user taps one.
     */
    private void setSelectedForOneTransaction() {
        if (transactionList.size() == 1) {
            transactionList.get(0).setSelected(true);
            selectedTransaction = transactionList.get(0);
            enableNextButton(true);
        } else
            enableNextButton(false);
    }

    /**
     * The list and the error text are never shown together.
     */
    private void enableTransactionList(boolean isEnable) {
        errorTxt.setVisibility(isEnable ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a network connection, this shows an alert and leaves the list as it is. Otherwise it
     * shows a progress dialog and posts the ticket request. isApprovalCode is not read here: the
     * filter is whichever of approvalCode and cNumber is non-empty.
     */
    private void getFilterListFromServer(boolean isApprovalCode, String approvalCode, String cNumber) {
        if (Utils.isNetWorkConnected()) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.initDialog(activity, context);
            // This local list shadows the field of the same name. It receives the parsed rows and
            // is passed to setFilterList, which copies them into the field list.
            ArrayList<Transaction> transactionList = new ArrayList<>();
            getTicketRequest(approvalCode, cNumber, new StatusUpdateInterface() {
                @Override
                public void getData(Object o) {
                    if (o instanceof JSONObject) {
                        JSONObject request = (JSONObject) o;
                        NetworkCall networkCall = new NetworkCall();
                        networkCall = NetworkCall.getInstance(context);
                        // The TPN comes from preferences and is "" if it was never stored.
                        networkCall.getTxnDetailsApi(context, dao, preference.getString("tpn", ""), request.toString(), new RetrofitCallBack() {
                            @Override
                            public void onSuccess(int responseCode, Object object) {
                                // The dialog closes on every success callback before the body is
                                // inspected. A non-Response object is otherwise ignored.
                                progressDialog.closeProgressDialog();
                                if (object instanceof Response) {
                                    Response<ResponseBody> response = (Response<ResponseBody>) object;
                                    if (response.body() != null) {
                                        try {
                                            // Gson maps the raw body string onto
                                            // TransactionFetchModel. Its data list becomes the new
                                            // rows.
                                            TransactionFetchModel txnFetchModel = new Gson().fromJson(response.body().string(), TransactionFetchModel.class);
                                            transactionList.clear();
                                            transactionList.addAll(txnFetchModel.getData());
                                            Utils.logPrint('I', "transactionList.size " + transactionList.size());
                                            // setFilterList runs before the marker is set to "".
                                            // Any focus changes caused by clearSearch are
                                            // overridden, so no field is active after a result.
                                            setFilterList(transactionList);
                                            currentEditText = "";
                                            // Only the first successful parse is backed up. Later
                                            // filtered results never replace the unfiltered
                                            // backup.
                                            if(!isBackUp) {
                                                isBackUp = true;
                                                backupTxnList.clear();
                                                backupTxnList.addAll(transactionList);
                                            }
                                        } catch (Exception e) {
                                            setFilterList(transactionList);
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                        }
                                    } else
                                        setFilterList(transactionList);
                                }
                            }

                            @Override
                            public void onFailure(int responseCode, Object ErrorObject) {
                                // A failed call passes the still-empty local list, which disables
                                // next and shows the error text.
                                progressDialog.closeProgressDialog();
                                setFilterList(transactionList);
                            }
                        });
                    }
                }
            });
        } else
            Utils.showNetWorkNotAvailableAlert(context);
    }

    /**
     * Builds the ticket query with an empty batch number, txnType "ticket", and the card digits
     * and approval code as filters. It calls back synchronously on the same thread, and still
     * calls back with the partly filled object if a put fails.
     */
    private void getTicketRequest(String approvalCode, String cNumber, StatusUpdateInterface statusUpdateInterface){
        JSONObject request = new JSONObject();
        try{
            request.put("tpnBatchNumber", "");
            request.put("txnType", "ticket");
            request.put("maskedPan", cNumber);
            request.put("approvalCode", approvalCode);
            Utils.logPrint('I', "Ticket req "+request.toString());
            statusUpdateInterface.getData(request);
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
            statusUpdateInterface.getData(request);
        }
    }

    /**
     * Local database filter. An approval code is matched as a substring through the LIKE pattern,
     * so "12" becomes "%12%". Card digits are passed to fetchCardNo unchanged.
     */
    private void getFilterList(boolean isApprovalCode, String value) {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                if (isApprovalCode)
                    return dao.findPREAUTHTransaction("%" + value + "%");
                else
                    return dao.fetchCardNo(value);
            }

            @Override
            public void onPostExecute(Object object) {
                // A null result shows the error text and leaves the current rows in place.
                if (object != null) {
                    setFilterList(object);
                } else
                    enableTransactionList(false);
            }
        }.execute();
    }

    /**
     * Set once on the first successful server parse, so backupTxnList is filled only once per
     * screen instance.
     */
    private boolean isBackUp = false;
    /**
     * The argument must be an ArrayList of Transaction, because it is cast without a check. An
     * empty list leaves the field list's old rows in place but hides them and disables next.
     */
    private void setFilterList(Object object) {
        ArrayList<Transaction> txnList = (ArrayList<Transaction>) object;
        if (!txnList.isEmpty()) {
            transactionList.clear();
            transactionList.addAll(txnList);
            if (transactionList != null && !transactionList.isEmpty()) {
                enableTransactionList(true);
                setSelectedForOneTransaction();
                recentTxnListAdapter.notifyDataSetChanged();
                // After each non-empty result, the filter fields are cleared and both keyboards
                // collapsed.
                clearSearch();
            } else {
                enableNextButton(false);
                enableTransactionList(false);
            }
        } else {
            enableNextButton(false);
            enableTransactionList(false);
        }
    }

    /**
     * Loads the last successful transaction from the database and shows it only if it is an open
     * pre-auth. Otherwise it shows the empty state.
     */
    private void getRecentTransactionData() {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.fetchLastSuccessTxn();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof Transaction) {
                    Transaction transaction = (Transaction) object;
                    ArrayList<Transaction> tempTxnList = new ArrayList<>();
                    tempTxnList.add(transaction);
                    transactionList.clear();
                    transactionList.addAll(getPreAuthTxnList(tempTxnList));
                    if (transactionList != null && !transactionList.isEmpty()) {
                        enableTransactionList(true);
                        setSelectedForOneTransaction();
                        recentTxnListAdapter.notifyDataSetChanged();
                    } else {
                        // In spin mode, the missing-data error is also sent through
                        // LocalSpinConnector, both as the localized string and in English.
                        if (getSpinMode())
                            new LocalSpinConnector().sendErrorResponse(activity, getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));

                        enableNextButton(false);
                        enableTransactionList(false);
                    }
                } else {
                    if (getSpinMode())
                        new LocalSpinConnector().sendErrorResponse(activity, getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));

                    enableNextButton(false);
                    enableTransactionList(false);
                }
            }
        }.execute();
    }

    /**
     * Keeps transactions whose title equals "PRE-AUTH" ignoring case and that are not completed,
     * not local and not voided. For example, a "pre-auth" row that is voided is dropped.
     */
    private ArrayList<Transaction> getPreAuthTxnList(ArrayList<Transaction> transactions) {
        ArrayList<Transaction> preAuthList = new ArrayList<>();
        for (Transaction transaction : transactions) {
            String txnType = transaction.getTransactionTitle();
            Utils.logPrint('I', "transaction.isTransactionCompleted()::::" + transaction.isTransactionCompleted());
            if (Utils.checkStringValue(txnType) && txnType.equalsIgnoreCase("PRE-AUTH") && !transaction.isTransactionCompleted() && !transaction.isLocalTransaction() && !transaction.isVoided())
                preAuthList.add(transaction);
        }
        return preAuthList;
    }

    @Override
    public void onBackPressed() {
        // Back collapses an open keyboard first. With no keyboard open, it closes the page with
        // result 9.
        closeBottomSheetForBackPressed(false);
    }

    /**
     * requestCode is used as the result code, and every caller passes 8. The spin reference comes
     * from the inherited getter, which the result-building code may have set just before this
     * call.
     */
    private void closePageWithAmount(int requestCode, String totalAmount, String rrnCode, String appCode) {
        Intent intent = new Intent();
        intent.putExtra("TICKET_AMOUNT", totalAmount);
        intent.putExtra("RRNCODE", rrnCode);
        intent.putExtra("appCode", appCode);
        intent.putExtra(SpinConstants.refId, getSpinRefId());
        // Attaches the whole selected transaction alongside the separate amount, RRN and app code
        // extras.
        if (selectedTransaction != null)
            intent.putExtra("selectedTicketTxn", selectedTransaction);
        setResult(requestCode, intent);
        finish();
    }

    /**
     * Results returned with an empty intent: 9 for close, back and a child's result, and 1 for the
     * idle timeout and the hardware back key.
     */
    private void closePage(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2 returning result 1 closes this page, with result 9.
        // Activity.RESULT_CANCELED, which is 0, and other codes are ignored.
        if (requestCode == 2 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == 1) {
                closePage(9);
            }
        }
    }

    /**
     * Holds APPROVAL_CODE or C_NUMBER while a field has focus, null after focus is lost, and ""
     * after a server result.
     */
    private String currentEditText = null;
    /**
     * Passed into each new MyThread when the timer restarts.
     */
    int uicount = 0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::VS::" + keyCode);
        // Every key release restarts the idle timer, whichever key it is.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        // Enter collapses both keyboards first, then validates the current field or proceeds with
        // the selected transaction. Like the next button, this path compares profile IDs.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // closeBottomSheet never closes the page, so Enter only hides the keyboards before
            // acting.
            closeBottomSheet();
            if (Utils.checkStringValue(currentEditText)) {
                switch (currentEditText) {
                    case APPROVAL_CODE:
                        validateApprovalCode();
                        break;
                    case C_NUMBER:
                        validateCNumber();
                }
            } else {
                // On a profile mismatch, this path always shows the fixed message, while the next
                // button names both profiles when it can.
                if (selectedTransaction != null && selectedTransaction.isSelected) {
                    if (Utils.checkStringValue(selectedTransaction.getProfileId()) && (selectedTransaction.getProfileId().equals(CardEntryManager.getInstance().getProfileIDFromPos(feeManager))))
                        movetoNext();
                    else
                        Toast.makeText(context, "Pre Auth and Ticket should be done using same profile Id.", Toast.LENGTH_SHORT).show();
                } else {
                    if (transactionList.size() > 0)
                        Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key closes with result 1, whereas onBackPressed uses 9.
            // super.onKeyUp still runs afterwards.
            closePage(1);
        } else if (keyCode == KeyEvent.KEYCODE_DEL)
            deleteText();

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Timer expiry closes the page with result 1 when the screen is in the foreground. It also
     * does so when the stored weak context is this screen and Utils reports the device asleep. Any
     * exception is only logged.
     */
    @Override
    public void callBack(int uicount) {
        try {
            Utils.logPrint('I', "callback return ticket" + uicount);
            WeakReference<Context> mcontext = getmContext();
            if (isActivtyForeGround || (context != null && mcontext != null && mcontext.get() instanceof UITicketScreen && Utils.isSleepState(context)))
                closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Clears both error states and restores the idle filter layout. setFilterList calls it after
     * each non-empty result.
     */
    public void clearSearch() {
        clearErrorEnabled(approvalCodeTil);
        clearErrorEnabled(cNumberTil);
        setFilterLayoutDefault();
    }

}
