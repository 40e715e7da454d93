/*
 * Runs the void flow for an earlier card payment. It shows the latest voidable approved
 * transaction from the local Room database (none in GIFT or LOYALTY mode), lets the operator
 * search the server by invoice number or last four card digits typed on a custom keypad in a
 * bottom sheet, and asks for confirmation in a popup. A local transaction is only flagged as
 * voided in the database. Any other goes through an integration-config lookup for a bearer token
 * and then a host void request, with retries on some failures. Responses fill receipt and result
 * fields through setters inherited from BaseActivity; an approved void flags the original row,
 * stores a new voided row and moveToNextScreen picks the customer copy or decline screen by
 * response code. A MyThread idle timer is stopped and restarted on most interactions and can close
 * the page through callBack, while StatusCheckManager, started last in onCreate, can call back
 * onClearData or onReversalCheck to send stored reversals.
 */
package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.VoidApiResponse;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.models.VoidTxnRequest;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.webservice.IntegrationConfigCallback;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.adapters.AdapterRecentTxnList;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.LoaderAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements MyCallback so this screen can be handed to each MyThread and receive callBack, and
 * onFinalStatusListener so StatusCheckManager can reach onClearData and onReversalCheck here.
 */
public class UIVoidScreen extends BaseActivity implements MyCallback, onFinalStatusListener {
    /**
     * Both context and activity are set to this screen in initViews; onReversalCheck restores
     * context if it finds it null.
     */
    private Context context;
    /**
     * True between onResume and onPause; callBack closes the page whenever this is true, without
     * checking the sleep state.
     */
    private boolean isActivtyForeGround;
    private LinearLayout nextLinear;
    private Activity activity;

    // Class Members
    private TCPClient mTcpClient;
    private AppCompatTextView toolBarTitle;
    private AppCompatImageView closeBtn, nextBtn, filterClose;
    private TextInputLayout invoiceTil, cNumberTil;
    private RecyclerView recentTxnListView;
    /**
     * Backing list shared by reference with AdapterRecentTxnList, so every refill clears it and
     * adds in place, followed by notifyDataSetChanged; the field is final and never replaced.
     */
    private final ArrayList<Transaction> transactionList = new ArrayList<>();
    private AppCompatTextView errorTxt;
    private TextInputEditText invoiceEdt, cNumberEdt;
    private RelativeLayout filterRelative;
    private LinearLayout layoutBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private KeyboardView keyboardView;
    private Animation editTextAnimation;
    private AdapterRecentTxnList recentTxnListAdapter = null;
    /**
     * Both stay null until initRoomDB runs in onCreate; onReversalCheck rebuilds them if it finds
     * them null.
     */
    private AppDatabase database = null;
    private DAO dao = null;
    private DeviceProfile deviceProfile;
    private CommonAppPreference preference;
    private TransactionInfo transactionInfo;
    /**
     * Transaction to be voided: set by a list click, or automatically when a load or search yields
     * exactly one item, and cleared whenever enableNextButton(false) runs. Next, Enter, the
     * confirm dialog and the whole void pipeline read from it.
     */
    private Transaction selectedTransaction = null;
    /**
     * Invoice count read from the DAO in getRecentTransactionData; insertInvoice stores txnCount +
     * 1 as the next invoice number.
     */
    private int txnCount = 0;
    private DeviceDetails deviceDetails;
    /**
     * Gift mode name from getGiftModeName, or empty when that is blank; GIFT and LOYALTY change
     * the request txnType, amount formatting, which transactions are listed and the gift flag, and
     * empty means a normal card void.
     */
    private String navigationFlag;
    /**
     * Recreated on every startScreenTimeOutThread call, so they refer to the latest timer thread
     * and its executor.
     */
    Executor screenTimeOutExecutor;
    MyThread screenTimeOutThread;
    private BatchNumber batchNumber = null;
    /**
     * Tags stored in currentEditText to say which filter field has focus; currentEditText is null
     * when neither does, and keypad, Enter and Next actions branch on it.
     */
    private final String INVOICE_NUMBER = "INVOICE_NUMBER", C_NUMBER = "C_NUMBER";
    private String currentEditText = null;
    /**
     * Loaded in the background by initRoomDB and null until then; setTransactionData sets promo
     * receipt fields only when it is present.
     */
    ScreenTimer screenTimer;

    private StatusCheckManager statusCheckManager;
    /**
     * Counts void retries and is shared by both failure paths, onFailure and handleServerError,
     * each comparing it with MAX_RETRIES.
     */
    int retryCount = 0;
    /**
     * Set by closePage before finish; the server search failure callback checks it so it does not
     * touch the loader or list after the page has closed.
     */
    private boolean isScreenClosed = false;

    /**
     * Order matters: initViews must come first because every later step uses its views, and it
     * creates statusCheckManager for the final call. initRoomDB sets dao synchronously before
     * getRecentTransactionData queries it, and enableTransactionList(false) shows the error text
     * until the recent-transaction load finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_void);
        initViews();
        initRoomDB();
        initFilterLayout();
        initKeyBoard();
        initKeyBoardBottomSheet();
        enableTransactionList(false);
        initRecyclerView();
        getRecentTransactionData();
        setClickListeners();
        setEditorActionListener();
        checkPendingTxnOrReversal();
    }

    /**
     * Registers this screen as listener before starting the check, so onClearData and
     * onReversalCheck come back here; the check gets the context, database and DAO set up earlier
     * in onCreate.
     */
    private void checkPendingTxnOrReversal() {
        statusCheckManager.setOnClearDataListener(this);
        statusCheckManager.checkPendingTxnAndPrint(false, context, database, dao);
    }

    private void initViews() {
        context = this;
        activity = this;
        // Falls back to an empty string so later mode checks compare against empty rather than
        // null.
        navigationFlag = Utils.checkStringValue(getGiftModeName()) ? getGiftModeName() : "";
        toolBarTitle = findViewById(R.id.vh_toolBarTitle);
        closeBtn = findViewById(R.id.vh_close_icon);
        nextBtn = findViewById(R.id.vh_next_icon);
        nextLinear = findViewById(R.id.vh_nextLinear);
        invoiceTil = findViewById(R.id.av_invoiceTil);
        invoiceEdt = findViewById(R.id.av_invoiceEdt);
        cNumberTil = findViewById(R.id.av_cNumberTil);
        cNumberEdt = findViewById(R.id.av_cNumberEdt);
        filterClose = findViewById(R.id.av_filterCloseIcon);
        recentTxnListView = findViewById(R.id.av_recentTxnListView);
        errorTxt = findViewById(R.id.av_errorLayout);
        layoutBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        filterRelative = findViewById(R.id.av_filterrelative);
        filterRelative.setVisibility(View.VISIBLE);
        preference = new CommonAppPreference(context);
        toolBarTitle.setText(getResources().getString(R.string._void));
        toolBarTitle.setTextColor(getResources().getColor(R.color.orange_dark1));
        // Created here so checkPendingTxnOrReversal, the last step of onCreate, has a manager to
        // register with.
        statusCheckManager = new StatusCheckManager();

    }

    /**
     * Marks the screen foreground and starts a fresh idle timer; onPause clears the flag and stops
     * the timer, so callBack then closes the page only through the sleep-state branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        startScreenTimeOutThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
        stopScreenTimeOutThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Builds a new MyThread and a new single-thread executor on each call, marks the thread
     * running and submits it. Callers restart the idle countdown by calling
     * stopScreenTimeOutThread first, so the old thread is told to stop before these fields are
     * replaced.
     */
    private void startScreenTimeOutThread() {
        screenTimeOutThread = new MyThread(this, this, uicount);
        screenTimeOutExecutor = Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        screenTimeOutExecutor.execute(screenTimeOutThread);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIVoidScreen ");
    }

    /**
     * Only logs before the first start, while screenTimeOutThread is still null. setRunning(false)
     * asks the thread to end; shutdown only stops the executor taking new tasks and does not
     * interrupt the running one, so the thread ends by seeing its flag.
     */
    public void stopScreenTimeOutThread() {
        if (screenTimeOutThread != null) {
            screenTimeOutThread.setRunning(false);
            if (screenTimeOutExecutor instanceof ExecutorService) ((ExecutorService) screenTimeOutExecutor).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UIVoidScreen ");
    }

    /**
     * Passed to each new MyThread as its count argument.
     */
    int uicount=0;

    /**
     * One manager used for counting, sending and deleting stored reversals in reversalCheck.
     */
    ReversalManager reversalManager = new ReversalManager();

    /**
     * Asks ReversalManager how many reversals are stored and does nothing when the count is zero.
     * Otherwise it shows a progress dialog and starts the reversal process. Each outcome sets a
     * result message and closes the dialog in the same runnable posted through runOnUiThread;
     * success and failure call deleteReversal, timeout does not.
     */
    private void reversalCheck(AppDatabase database, DAO dao) {

        reversalManager.getReversalCount(this, database, dao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int reversalCount) {
                Utils.logPrint('I', "reversalCount:::" + reversalCount);

                if (reversalCount > 0) {
                    // Declared final so the anonymous outcome callbacks below can reach it.
                    final ProgressDialog progressDialog = new ProgressDialog(UIVoidScreen.this);

                    progressDialog.initDialog(activity, context);

                    progressDialog.setDialogMessage(getString(R.string.reversalstarted));

                    reversalManager.startReversalProcess(context, dao,new ReversalManager.onReversalRespReceived() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getString(R.string.reversalsuccess));
                                    }

                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }


                                    // On success deleteReversal runs inside the main-thread
                                    // runnable, after the dialog has closed.
                                    reversalManager.deleteReversal(UIVoidScreen.this,dao);
                                }
                            });

                        }

                        @Override
                        public void onFailure() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                            // On failure deleteReversal is called directly on the callback's
                            // thread, outside the runnable, so it may run before the dialog
                            // updates.
                            reversalManager.deleteReversal(UIVoidScreen.this,dao);

                        }

                        @Override
                        public void onTimeout() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                        }

                    });
                }
            }
        });
    }


    private void initFilterLayout() {
        // Caps input at six invoice characters and four card digits; the keypad adds text with
        // append, which passes through these filters, so extra keys are dropped.
        invoiceEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        cNumberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Both fields go through Utils.disableKeyBoard; their text is filled from the custom
        // KeyboardView in the bottom sheet as wired in initKeyBoard.
        Utils.disableKeyBoard(invoiceEdt);
        Utils.disableKeyBoard(cNumberEdt);
        // The close icon undoes a search: it restarts the idle timer, clears both error messages,
        // restores, empties and unfocuses both fields, hides the keypad and reloads the recent
        // transaction from the database.
        filterClose.setOnClickListener(
                view -> {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    clearErrorEnabled(invoiceTil);
                    clearErrorEnabled(cNumberTil);
                    setFilterLayoutDefault();
                    getRecentTransactionData();
                });
        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        // Focus on the invoice field sets currentEditText to INVOICE_NUMBER, hides the card field,
        // shows the close icon, plays the field animation and opens the keypad; losing focus only
        // sets currentEditText to null.
        invoiceEdt.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        currentEditText = hasFocus ? INVOICE_NUMBER : null;
                        if (hasFocus) {
                            cNumberTil.setVisibility(View.GONE);
                            filterClose.setVisibility(View.VISIBLE);
                            invoiceEdt.startAnimation(editTextAnimation);
                            openBottomSheet();
                        }
                    }
                });
        // When the field already has focus its focus listener does not fire again, so a tap
        // release here re-expands a collapsed keypad; returning false lets the field still handle
        // the touch normally.
        invoiceEdt.setOnTouchListener(
                (view, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        checkKeyBoardStatusAndOpen();
                    }
                    return false;
                });
        // Mirror of the invoice field: focus selects C_NUMBER and hides the invoice field instead.
        cNumberEdt.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        currentEditText = hasFocus ? C_NUMBER : null;
                        if (hasFocus) {
                            invoiceTil.setVisibility(View.GONE);
                            filterClose.setVisibility(View.VISIBLE);
                            cNumberEdt.startAnimation(editTextAnimation);
                            openBottomSheet();
                        }
                    }
                });

        cNumberEdt.setOnTouchListener(
                (view, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        checkKeyBoardStatusAndOpen();
                    }
                    return false;
                });
    }

    /**
     * Resets the filter row: both fields visible, close icon hidden, texts cleared and unfocused,
     * keypad hidden.
     */
    private void setFilterLayoutDefault() {
        if (invoiceTil.getVisibility() == View.GONE) {
            invoiceTil.setVisibility(View.VISIBLE);
        }
        if (cNumberTil.getVisibility() == View.GONE) {
            cNumberTil.setVisibility(View.VISIBLE);
        }
        if (filterClose.getVisibility() == View.VISIBLE) {
            filterClose.setVisibility(View.GONE);
        }
        clearFilterEditText();
        closeBottomSheet();
    }

    private void clearFilterEditText() {
        // Clearing focus on each layout clears it from its focused child field, which fires that
        // field's focus listener with hasFocus false.
        invoiceEdt.setText("");
        invoiceTil.clearFocus();
        cNumberEdt.setText("");
        cNumberTil.clearFocus();
    }

    /**
     * Routes keypad events to the field named by currentEditText: typing appends, clear-all
     * empties it, and done hides the keypad and runs that field's search. With no field focused,
     * typing and clear-all do nothing and done shows the select-transaction toast. Each event
     * restarts the idle timer; onDeleteText gets its restart from deleteText.
     */
    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(
                new KeyBoardListener() {
                    @Override
                    public void onTyping(String value) {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        if (!Utils.checkStringValue(currentEditText)) {
                        } else {
                            // A switch on a String throws NullPointerException for null, which is
                            // why the blank check above comes first.
                            switch (currentEditText) {
                                case INVOICE_NUMBER:
                                    invoiceEdt.append(value);
                                    break;

                                case C_NUMBER:
                                    cNumberEdt.append(value);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onDone() {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        closeBottomSheet();
                        Utils.logPrint('I', "selectedTransaction" + selectedTransaction);
                        if (!Utils.checkStringValue(currentEditText)) {
                            Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                        } else {
                            switch (currentEditText) {
                                case INVOICE_NUMBER:
                                    validateApprovalCode();
                                    break;

                                case C_NUMBER:
                                    validatecNumber();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onDeleteText() {
                        deleteText();
                    }

                    @Override
                    public void onClearAll() {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        if (!Utils.checkStringValue(currentEditText)) {
                        } else {
                            switch (currentEditText) {
                                case INVOICE_NUMBER:
                                    invoiceEdt.setText("");
                                    break;

                                case C_NUMBER:
                                    cNumberEdt.setText("");
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Clears errors and restores the default filter row; setFilterList calls it after every search
     * result so the fields are empty for the next search.
     */
    public void clearSearchText() {
        clearErrorEnabled(invoiceTil);
        clearErrorEnabled(cNumberTil);
        setFilterLayoutDefault();
    }

    /**
     * Restarts the idle timer, then removes text from the focused field through
     * Utils.deleteEditTxtValue; with no field focused nothing else happens.
     */
    private void deleteText() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        if (!Utils.checkStringValue(currentEditText)) {
        } else {
            switch (currentEditText) {
                case INVOICE_NUMBER:
                    Utils.deleteEditTxtValue(invoiceEdt);
                    break;

                case C_NUMBER:
                    Utils.deleteEditTxtValue(cNumberEdt);
                    break;
            }
        }
    }

    /**
     * Reached from Enter with no field focused; the confirm dialog opens only when the selection
     * has both amount and sum amount, and showAlertDialog formats the sum amount.
     */
    private void validateAproval() {
        if (selectedTransaction != null
                && selectedTransaction.getAmount() != null
                && selectedTransaction.getSumAmount() != null) {
            showAlertDialog();
        }
    }

    /**
     * Validate the Approval Code Transaction
     */
    private void validateApprovalCode() {
        // Blank input sets the enter-number error on the invoice layout; otherwise the server is
        // searched by invoice with an empty card value, e.g. input 123 calls
        // getFilterListFromServer with invoice, 123 and an empty string.
        clearErrorEnabled(invoiceTil);
        String invoice = invoiceEdt.getText().toString();
        if (Utils.checkStringValue(invoice)) {
            if (invoice.length() > 0) {
                getFilterListFromServer("invoice", invoice, "");
            } else {
                if (selectedTransaction != null
                        && selectedTransaction.getAmount() != null
                        && selectedTransaction.getSumAmount() != null) {
                    showAlertDialog();
                } else {
                    getFilterListFromServer("invoice", invoice, "");
                }
            }

        } else {
            invoiceTil.setError(context.getResources().getString(R.string.enter_tran_number));
        }
    }

    private void validatecNumber() {
        // Input shorter than four digits, e.g. 12, sets the last-four-digits error; exactly four,
        // the most the length filter allows, searches the server by card with an empty invoice;
        // blank input sets the enter-card-number error.
        clearErrorEnabled(cNumberTil);
        String cNumber = cNumberEdt.getText().toString();

        if (Utils.checkStringValue(cNumber)) {
            if (cNumber.length() < 4) {
                cNumberTil.setError(
                        getResources().getString(R.string.enter_card_last_four_digit));
            } else if (cNumber.length() > 0) {
                getFilterListFromServer("card", "", cNumber);
            } else {
                if (selectedTransaction != null
                        && selectedTransaction.getAmount() != null
                        && selectedTransaction.getSumAmount() != null) {
                    showAlertDialog();
                }
                else {
                    getFilterListFromServer("card", "", cNumber);
                }
            }

        } else {
            cNumberTil.setError(getResources().getString(R.string.enter_card_number));
        }
    }

    /**
     * Turns error mode off only when it is on; disabling it also removes the message set by
     * setError.
     */
    private void clearErrorEnabled(TextInputLayout til) {
        if (til.isErrorEnabled()) {
            til.setErrorEnabled(false);
        }
    }

    private void setEditorActionListener() {
        // Wires only the toolbar close button; it passes true, so the page closes even while the
        // keypad is expanded, unlike Back.
        closeBtn.setOnClickListener(view -> closeBottomSheetForBackPressed(true));
    }

    /**
     * Generate Invoice Number
     */
    public void insertInvoice() {
        // Runs on AsyncTask's shared background executor. With txnCount 41 the stored invoice is
        // 42; the trace number comes from getTraceNum, and nothing is written when dao is null.
        // The void request calls this on both success and failure.
        AsyncTask.execute(
                () -> {
                    Alltransactioninvoice invoice = new Alltransactioninvoice();
                    invoice.setInvoice(String.valueOf(txnCount + 1));
                    invoice.setTraceNum(getTraceNum());
                    if (dao != null) {
                        dao.insertInvoice(invoice);
                    }
                });
    }

    private void setClickListeners() {
        // Needs network, otherwise only the offline alert shows. The idle timer stops first and
        // restarts only on the toast paths. With a complete, flagged selection, a focused field
        // takes priority and reruns its search, else the confirm dialog opens; without one, a
        // focused field still runs its search. Example: one auto-selected item and no focused
        // field opens the dialog. The keypad closes in every case.
        nextLinear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isNetWorkConnected()) {
                            stopScreenTimeOutThread();
                            if (selectedTransaction != null
                                    && selectedTransaction.getAmount() != null
                                    && selectedTransaction.getSumAmount() != null
                                    && selectedTransaction.isSelected) {
                                if (currentEditText != null && currentEditText.length() > 0) {
                                    fetchTxn();
                                } else if (selectedTransaction.isSelected) {
                                    showAlertDialog();
                                } else if (currentEditText != null && currentEditText.length() > 0) {
                                    fetchTxn();
                                } else {
                                    startScreenTimeOutThread();
                                    Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                                }
                            } else if (currentEditText != null && currentEditText.length() > 0) {
                                fetchTxn();
                            } else {
                                startScreenTimeOutThread();
                                Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Utils.showNetWorkNotAvailableAlert(context);
                        }
                        closeBottomSheet();
                    }
                });
    }

    /**
     * Show Loader and Process the void transaction for refund
     */
    private void showProcessingLoaderForRefund() {
        // Used for local transactions, which never reach the host: the background step fills the
        // result fields and flags the original row voided, and onPostExecute fills the receipt
        // fields and moves on.
        LoaderAsyncTask loaderAsyncTask = new LoaderAsyncTask(this);
        loaderAsyncTask.setLoaderAsyncInterface(
                new AsyncTaskListener() {
                    @Override
                    public void onPreExecute() {
                    }

                    /**
                     * AsyncTask in background Process the void transaction {@link
                     * UIVoidScreen#makeTheTransactionVoid}
                     */
                    @Override
                    public void onDoInBackGround() {
                        // Forcing code 00 and an empty RRN makes moveToNextScreen treat this void
                        // as approved and open the customer copy.
                        setRSPCode("00");
                        setRRNCode("");
                        makeTheTransactionVoid();
                    }

                    /**
                     * It's called after background processing is finished. In this method you can
                     * update the UI and move to next screen if required
                     */
                    @Override
                    public void onPostExecute() {
                        setTransactionData();
                        moveToNextScreen();
                    }
                });
        loaderAsyncTask.execute();
    }


    /**
     * Show Loader, load the integration config and process the void transaction
     */
    private void showProcessingLoader() {
        // Also the entry point for each retry, so every retry rechecks the network and fetches a
        // fresh token. Offline, only the alert appears, given a callback that restarts the idle
        // timer.
        if (!Utils.isNetWorkConnected()) {
            Utils.showNetWorkNotAvailableAlert(context, () -> {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                    });
            return;
        }
        // One progress dialog per attempt; each callback path below closes it, whether on config
        // error, missing token, request failure or response handling.
        ProgressDialog progressDialog = new ProgressDialog(context);

        progressDialog.initDialog(activity, context);


        NetworkCall networkCall = new NetworkCall();
        // Start time is stamped here and stamped again in performVoidTransaction, so the stored
        // value is the later one, taken just before the void request.
        setTxnStartTime(System.currentTimeMillis());
        networkCall.getIntegrationConfig(context, new IntegrationConfigCallback() {
            @Override
            public void onConfigReady(Integration integration) {
                // A blank token ends the flow with a toast and the screen stays open.
                String bearer = integration.getAUTH_TOKEN();
                if (!Utils.checkStringValue(bearer)) {
                    progressDialog.closeProgressDialog();
                    Toast.makeText(context, "Configuration error: Auth Token not found.", Toast.LENGTH_SHORT).show();
                    return;
                }
                performVoidTransaction(bearer, progressDialog);
            }

            @Override
            public void onConfigError(String error) {
                progressDialog.closeProgressDialog();
                Toast.makeText(context, "Configuration error: " + error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void performVoidTransaction(String bearer, ProgressDialog progressDialog) {
        // The timestamp is the device's local time as fourteen digits, yyyyMMddHHmmss; the TPN
        // comes from getDeviceTPNNumber, and ResponseData carries the RRN copied from the original
        // transaction in continueVoidTxn.
        VoidTxnRequest.TxDetail txDetail = new VoidTxnRequest.TxDetail(2,new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),getDeviceTPNNumber());
        VoidTxnRequest.DeviceInfo deviceInfo = new VoidTxnRequest.DeviceInfo(1);
        VoidTxnRequest.ResponseData responseData = new VoidTxnRequest.ResponseData(getRRNCode());
        VoidTxnRequest voidTxnRequest = new VoidTxnRequest(txDetail,deviceInfo,responseData);
        Utils.logPrint('I',"Request JSON::::"+new Gson().toJson(voidTxnRequest));
        NetworkCall networkCall = new NetworkCall();
        setTxnStartTime(System.currentTimeMillis());
        networkCall.voidTxn(context, bearer, voidTxnRequest, new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int responseCode, Object responseObject) {
                // Stamps the end time and restarts the idle timer, then records an invoice before
                // handling the body; a body that is not a VoidApiResponse goes to
                // handleServerError and may be retried.
                setTxnEndTime(System.currentTimeMillis());

                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                progressDialog.setDialogMessage(getResources().
                        getString(R.string.RECEIVING_TRANSACTION));
                insertInvoice();
                if (responseObject instanceof VoidApiResponse) {
                    handleSuccessResponse((VoidApiResponse) responseObject, progressDialog);
                } else {
                    handleServerError(responseCode, "Invalid response format", progressDialog);
                }
            }

            @Override
            public void getCall(Call<ResponseBody> call) {

            }

            @Override
            public void onFailure(int responseCode, Object ErrorObject) {
                // Failure also stamps the end time, restarts the timer, records an invoice and
                // closes this attempt's dialog before deciding on a retry.
                setTxnEndTime(System.currentTimeMillis());
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                insertInvoice();
                progressDialog.closeProgressDialog();

                Utils.logPrint('E', "Void Transaction Failed. Code: " + responseCode + ", Error: " + ErrorObject.toString());

                // Retry Logic for Host Rejected (responseCode 0)
                if (responseCode == 0 && retryCount < MAX_RETRIES) {
                    // Only response code 0 is retried, and only while retryCount is below
                    // MAX_RETRIES before the increment; from 0 that allows three retries, four
                    // requests in all, when no other path has raised the count. Any other code, or
                    // the failure after those, opens the decline screen with the host message.
                    retryCount++;
                    Utils.logPrint('I', "Retrying void... Attempt " + retryCount);
                    showProcessingLoader();
                } else {
                    setDisplayMsg(getString(R.string.txndeclined));
                    setRspMsg("Host rejected the request: " + ErrorObject.toString());
                    moveToNextScreen();
                }

            }
        });
    }

    // Max retries allowed
    private final int MAX_RETRIES = 3;

    /**
     * Increments before comparing, unlike onFailure: from 0, the first and second errors retry and
     * the third, making the count 3, opens the decline screen with Host Error and the code. The
     * counter is shared, so failures on either path use up the same budget.
     */
    private void handleServerError(int code, String message, ProgressDialog dialog) {
        dialog.closeProgressDialog();
        retryCount++;
        if (retryCount < MAX_RETRIES) {
            showProcessingLoader();
        } else {
            setDisplayMsg("Host Error: " + code);
            setRspMsg(message);
            moveToNextScreen();
        }
    }

    /**
     * Closes the dialog and branches on the response code. 00 copies RRN, approval code, message,
     * batch, invoice and host transaction id from the nested response, then flags the original and
     * stores the void in the background before moving on. Any other code keeps the host code and
     * message; a missing code sets an empty code and the invalid-response text; both end on the
     * decline screen. An exception sets Response Error, and the screen choice follows the response
     * code as last set.
     */
    private void handleSuccessResponse(VoidApiResponse respObj,ProgressDialog progressDialog) {
        try {
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }

            Utils.logPrint('I', "Void Success Response: " + new com.google.gson.Gson().toJson(respObj));

            // Check if response code exists before accessing it
            if (respObj.hasResponseCode()) {
                String responseCode = respObj.getResponseCode();
                if ("00".equals(responseCode)) {
                    // Success case
                    setRSPCode("00");
                    setRRNCode(respObj.getInformation().getResponse().getRrn());
                    setAppCode(respObj.getInformation().getResponse().getAppCode());
                    setDisplayMsg(respObj.getInformation().getResponse().getRespMsg());
                    setBatchNumber(String.valueOf(respObj.getInformation().getResponse().getBatchNo()));
                    setInvoiceNumber(String.valueOf(respObj.getInformation().getResponse().getInvoiceNo()));
                    setTxnId(respObj.getInformation().getResponse().getdTxId());

                    new BackgroundDBTask(activity) {
                        @Override
                        public Object doInBackground() {

                            // Both database writes run off the main thread; insertTxn starts its
                            // own thread, so onPostExecute can move to the next screen before the
                            // new void row is stored.
                            makeTheTransactionVoid();
                            insertTxn();

                            return null;
                        }

                        @Override
                        public void onPostExecute(Object object) {
                            setTransactionData();
                            moveToNextScreen();
                        }
                    }.execute();
                } else {
                    // Response code exists but is not "00"

                    setRSPCode(respObj.getResponseCode());
                    setDisplayMsg(respObj.getResponseMessage());
                    setTransactionData();
                    moveToNextScreen();
                }
            } else {
                // No response code
                setRSPCode("");
                setDisplayMsg(getString(R.string.invalidresponse));
                setTransactionData();
                moveToNextScreen();
            }
        } catch (Exception e) {
            Utils.logPrint('E', "Error processing success response: " + Utils.stackTraceToString(e));
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            setDisplayMsg("Response Error");
            setTransactionData();
            moveToNextScreen();
        }
    }

    /**
     * Set the Void Transaction flag as Voided
     */
    private void makeTheTransactionVoid() {
        // Flags the original row voided and zeroes its tip line, then writes it back; both callers
        // run it in background work and need selectedTransaction set.
        selectedTransaction.setVoided(true);
        selectedTransaction.setTipLine("0");
        dao.updateTransaction(selectedTransaction);
    }

    private void setTransactionData() {
        // Copies the selected transaction into inherited receipt fields for the next screen. The
        // card shows as xxxxxx plus the digits from Utils.getFourDigitPan; the stored invoice must
        // be numeric text, since it is parsed with Integer.parseInt before Utils.appendzero pads
        // it. LOYALTY amounts carry no dollar sign, others get Constants.DOLLAR_SIGN.
        if (selectedTransaction != null) {
            setCardMaskPan("xxxxxx" + Utils.getFourDigitPan(selectedTransaction.getCardMaskPan()));
            setCurrentDate(Utils.getCurrentDate());
            setCurrentTime(Utils.getCurrentTime());
            setTransactionID(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            setTransactionMode(selectedTransaction.getTransactionMode());
            sethName(selectedTransaction.getCardHolderName());
            Constants.isAllowSignature = true;
            if (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("LOYALTY")) {
                setSummedAmount(selectedTransaction.getSumAmount());
            } else {
                setSummedAmount(Constants.DOLLAR_SIGN + selectedTransaction.getSumAmount());
            }
            setCardLast4digits(Utils.getFourDigitPan(selectedTransaction.getCardMaskPan()));
            // Type 3 adds the cash advance amount, blank when absent; type 2 forces the card type
            // to DEBIT, while other types keep the stored card type.
            if (selectedTransaction.getTxnType() == 3) {
                setCashAdvance(Utils.checkStringValue(selectedTransaction.getCashAdvanceAmnt()) ? Constants.DOLLAR_SIGN + selectedTransaction.getCashAdvanceAmnt() : "");
            }
            if (selectedTransaction.getTxnType() == 2) {
                setCardType("DEBIT");
            } else {
                setCardType(selectedTransaction.getCardType());
            }
            // Read after summed amount is set above, so actual and summed amounts hold the same
            // text.
            setActualAmount(getSummedAmount());
            // A PREAUTH title becomes VOID PRE-AUTH; any other is prefixed, e.g. SALE becomes VOID
            // SALE.
            if (Utils.checkStringValue(selectedTransaction.getTransactionTitle()) && selectedTransaction.getTransactionTitle().equalsIgnoreCase("PREAUTH")) {
                setTransactionTitle("VOID PRE-AUTH");
            } else {
                setTransactionTitle("VOID " + selectedTransaction.getTransactionTitle());
            }
            // When label 1 holds comma-separated labels, labels and values are split in parallel,
            // and the number of value parts decides how many pairs are set; labels need at least
            // as many parts as values. Example: labels Table,Server with values 12,Ann give Table
            // 12, Server Ann and an empty third pair. Four or more value parts set no tag field
            // here.
            if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && selectedTransaction.getTagLabel1().contains(",")) {
                String tagValue1 = selectedTransaction.getTagValue1();
                String tagValue = selectedTransaction.getTagLabel1();
                String[] s2 = tagValue1.split(",");
                String[] s1 = tagValue.split(",");
                if (s2.length == 3) {
                    setTagLabel1(Utils.checkStringValue(s1[0]) ? s1[0] : "");
                    setTagValue1(Utils.checkStringValue(s2[0]) ? s2[0] : "");
                    setTagLabel2(Utils.checkStringValue(s1[1]) ? s1[1] : "");
                    setTagValue2(Utils.checkStringValue(s2[1]) ? s2[1] : "");
                    setTagLabel3(Utils.checkStringValue(s1[2]) ? s1[2] : "");
                    setTagValue3(Utils.checkStringValue(s2[2]) ? s2[2] : "");
                } else if (s2.length == 2) {
                    setTagLabel1(Utils.checkStringValue(s1[0]) ? s1[0] : "");
                    setTagValue1(Utils.checkStringValue(s2[0]) ? s2[0] : "");
                    setTagLabel2(Utils.checkStringValue(s1[1]) ? s1[1] : "");
                    setTagValue2(Utils.checkStringValue(s2[1]) ? s2[1] : "");
                    setTagLabel3("");
                    setTagValue3("");
                } else if (s2.length == 1) {
                    setTagLabel1(Utils.checkStringValue(s1[0]) ? s1[0] : "");
                    setTagValue1(Utils.checkStringValue(s2[0]) ? s2[0] : "");
                    setTagLabel2("");
                    setTagValue2("");
                    setTagLabel3("");
                    setTagValue3("");

                }

            } else {
                // Without a comma, each of the three pairs is kept only when both label and value
                // are non-blank, and set to empty otherwise.
                if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && Utils.checkStringValue(selectedTransaction.getTagValue1())) {
                    setTagLabel1(selectedTransaction.getTagLabel1());
                    setTagValue1(selectedTransaction.getTagValue1());
                } else {
                    setTagLabel1("");
                    setTagValue1("");
                }
                if (Utils.checkStringValue(selectedTransaction.getTagLabel2()) && Utils.checkStringValue(selectedTransaction.getTagValue2())) {
                    setTagLabel2(selectedTransaction.getTagLabel2());
                    setTagValue2(selectedTransaction.getTagValue2());
                } else {
                    setTagLabel2("");
                    setTagValue2("");
                }
                if (Utils.checkStringValue(selectedTransaction.getTagLabel3()) && Utils.checkStringValue(selectedTransaction.getTagValue3())) {
                    setTagLabel3(selectedTransaction.getTagLabel3());
                    setTagValue3(selectedTransaction.getTagValue3());
                } else {
                    setTagLabel3("");
                    setTagValue3("");
                }

            }
            setMobile(Utils.checkStringValue(selectedTransaction.getPhoneNumber()) ? selectedTransaction.getPhoneNumber() : "");
            setEmail(Utils.checkStringValue(selectedTransaction.getEmail()) ? selectedTransaction.getEmail() : "");

            // Stored EMV columns are used for transaction types 6 and 7 and whenever emvTags is
            // blank; pin mode becomes the stored number as text, and spinRefId is copied only for
            // integration mode 1.
            if (getTransactionType() == 7 || getTransactionType() == 6 || !Utils.checkStringValue(selectedTransaction.getEmvTags())) {
                setAid(selectedTransaction.getAid() != null ? selectedTransaction.getAid() : "");
                setTsi(selectedTransaction.getTsi() != null ? selectedTransaction.getTsi() : "");
                setTvr(selectedTransaction.getTvr() != null ? selectedTransaction.getTvr() : "");
                setApplication_Name(selectedTransaction.getApplication_name() != null ? selectedTransaction.getApplication_name() : "");
                setTc(selectedTransaction.getTc() != null ? selectedTransaction.getTc() : "");
                setPinMode(String.valueOf(selectedTransaction.getPinMode()));
                if (selectedTransaction.getTxnIntegMode() == 1) {
                    setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                }
            } else {
                // Otherwise values come from the emvTags JSON keys aid, tsi, tvr, appName, tc and
                // pinStatus, blank when a key is absent; additionalEntryMode 1 copies the external
                // RRN into spinRefId. A parse error is logged and fields not yet set keep their
                // earlier values.
                try {
                    JSONObject cardEmvData = new JSONObject(selectedTransaction.getEmvTags());
                    setAid(cardEmvData.has("aid") ? cardEmvData.getString("aid") : "");
                    setTsi(cardEmvData.has("tsi") ? cardEmvData.getString("tsi") : "");
                    setTvr(cardEmvData.has("tvr") ? cardEmvData.getString("tvr") : "");
                    setApplication_Name(cardEmvData.has("appName") ? cardEmvData.getString("appName") : "");
                    setTc(cardEmvData.has("tc") ? cardEmvData.getString("tc") : "");
                    setPinMode(cardEmvData.has("pinStatus") ? cardEmvData.getString("pinStatus") : "");
                    int txnIntegMode = cardEmvData.has("additionalEntryMode") ? cardEmvData.getInt("additionalEntryMode") : 0;
                    if (txnIntegMode == 1) {
                        setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");
                    }

                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            }

        }

        // Promo fields come from screenTimer once initRoomDB has loaded it; the promo URL also
        // needs deviceProfile and is built from the TPN and the current transaction id.
        if (screenTimer != null) {
            setPromoTitle(screenTimer.getPAP_RCPT_TITL());
            setPromoId(screenTimer.getPROMO_ID());
            setPromoMsg(screenTimer.getPAP_RCPT_MSG());
            if (deviceProfile != null) {
                String url = Utils.getEmbededPromoUrl(screenTimer, AmountManager.getInstance().getTpn(context, deviceProfile), getTxnId());
                setPromoUrl(url);
            }
            setPromoDetailsId(screenTimer.getP_PROMO_ID());
        }
    }

    /**
     * Insert the Void Transaction to DB
     */
    private void insertTxn() {
        // Runs on a plain new thread and rebuilds the receipt fields there, then writes a new row
        // marked voided with the void's response code, message, approval code, RRN, amounts, tags,
        // EMV fields and timings from the inherited getters. spinRefId falls back to the RRN when
        // blank, and the txn code comes from the original transaction. Any exception is logged and
        // the row is not written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setTransactionData();
                    Utils.logPrint('I', "txn id void:::" + getTxnId());
                    Transaction transaction = new Transaction();
                    transaction.setAmount(getActualAmount());
                    transaction.setSumAmount(getSummedAmount());
                    transaction.setCardno(getCardMaskPan());
                    transaction.setCardMaskPan(getCardMaskPan());
                    transaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
                    transaction.setTransactionTitle(getTransactionTitle());
                    transaction.setInvoice(getInvoiceNumber());
                    transaction.setBatchNumber(getBatchNumber());
                    transaction.setCardType(getCardType());
                    transaction.setTransactionMode(getTransactionMode());
                    transaction.setTipLine("0");
                    transaction.setResponseCode(getRSPCode());
                    transaction.setRspMsg(getDisplayMsg());
                    transaction.setAppCode(getAppCode());
                    transaction.setRrnCode(getRRNCode());
                    transaction.setSpinRefId(Utils.checkStringValue(getSpinRefId()) ? getSpinRefId() : getRRNCode());
                    transaction.setCardHolderName(gethName());
                    transaction.setTxnCode(selectedTransaction.getTxnCode());
                    transaction.setTxnType(getTransactionType());
                    transaction.setVoided(true);
                    transaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
                    transaction.setIsGift(isGiftMode());
                    transaction.setTxnId(getTxnId());
                    transaction.setTagLabel1(getTagLabel1());
                    transaction.setTagValue1(getTagValue1());
                    transaction.setTagLabel2(getTagLabel2());
                    transaction.setTagValue2(getTagValue2());
                    transaction.setTagLabel3(getTagLabel3());
                    transaction.setTagValue3(getTagValue3());
                    transaction.setPhoneNumber(getMobile());
                    transaction.setEmail(getEmail());
                    transaction.setAid(getAid());
                    transaction.setApplication_name(getApplication_Name());
                    transaction.setTvr(getTvr());
                    transaction.setTsi(getTsi());
                    transaction.setDueAmount(getDueAmnt());
                    transaction.setTxnStartTime(getTxnStartTime());
                    transaction.setTxnEndTime(getTxnEndTime());
                    dao.insertTransaction(transaction);
                    Utils.logPrint('I', "txn inserted void::");
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        }).start();
    }

    /**
     * Move to the next activity for display
     * response
     */
    private void moveToNextScreen() {
        // Only a response code of 00, in any letter case, counts as approved: approval tone and
        // customer copy with request code 2. Anything else, a blank code included, plays the
        // decline tone and opens UIDeclineScreen with request code 24; onActivityResult handles
        // both.
        if (Utils.checkStringValue(getRSPCode()) &&
                getRSPCode().equalsIgnoreCase("00")) {
            playAudioTone(true);
            openCustomerCopyScreen();
        } else {
            playAudioTone(false);
            Intent declineIntent = new Intent(context, UIDeclineScreen.class);
            startActivityForResult(declineIntent, 24);
        }
    }

    private boolean showTxnStatusAlert() {
        // False until initRoomDB has loaded transactionInfo; after that, true only when
        // SHOW_TXN_APPROVAL is 1.
        return transactionInfo != null && transactionInfo.getSHOW_TXN_APPROVAL().
                equalsIgnoreCase("1");
    }

    private void openCustomerCopyScreen() {
        // Stops the idle timer before the child screen opens and posts the launch through
        // runOnUiThread. With the status alert enabled and neither spin nor pin-pad mode active,
        // the customer copy opens only from the alert's callback.
        stopScreenTimeOutThread();
        runOnUiThread(() -> {
            if (showTxnStatusAlert() && !getSpinMode() && !getPinPadMode()) {
                CardEntryManager.getInstance().showATxnStatusAlert(this, this, status -> {
                    Intent intent = new Intent(context, UICustomerCopyScreen.class);
                    startActivityForResult(intent, 2);
                });
            } else {
                Intent intent = new Intent(context, UICustomerCopyScreen.class);
                startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Beeps for approved and declined
     * response
     */
    private void playAudioTone(boolean isApproved) {
        new AudioPlay(context, isApproved).playTone();
    }

    private void initKeyBoardBottomSheet() {
        // Registers an empty callback; sheet state is changed only by openBottomSheet,
        // closeBottomSheet, checkKeyBoardStatusAndOpen and closeBottomSheetForBackPressed.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });
    }

    private void checkKeyBoardStatusAndOpen() {
        // Expands only from collapsed; any other state is left as it is.
        switch (bottomSheetBehavior.getState()) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                break;
        }
    }

    private void openBottomSheet() {
        // Visibility and state change together, so the keypad is shown and expanded;
        // closeBottomSheet hides the view first and then collapses it.
        layoutBottomSheet.setVisibility(View.VISIBLE);
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void closeBottomSheet() {
        layoutBottomSheet.setVisibility(View.GONE);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void closeBottomSheetForBackPressed(boolean isCrossButtonClicked) {
        // Back with the keypad expanded only collapses it, while the close button (true) collapses
        // it and also closes the page. In any other state both close the page with
        // RESULT_FIRST_USER.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (isCrossButtonClicked) {
                closePage(RESULT_FIRST_USER);
            }
        } else {
            closePage(RESULT_FIRST_USER);
        }
    }

    /**
     * room db instance
     */
    private void initRoomDB() {
        // The database and DAO are obtained at once so later onCreate steps can query. Device
        // profile and transaction info are assigned on the background thread, and screenTimer in
        // onPostExecute only when the DAO returned a ScreenTimer. Until then these fields are
        // null, which showTxnStatusAlert and setTransactionData check for.
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                deviceProfile = dao.getDeviceProfile();
                transactionInfo = dao.getTransactionInfo();
                return dao.getScreenTimer();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof ScreenTimer) {
                    screenTimer = (ScreenTimer) object;
                }
            }
        }.execute();
    }

    private void initRecyclerView() {
        // The adapter keeps the shared transactionList; LOYALTY mode tells it to render loyalty
        // rows.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recentTxnListView.setLayoutManager(layoutManager);
        recentTxnListAdapter = new AdapterRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        if (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("LOYALTY")) {
            recentTxnListAdapter.setLoyaltyTxn(true);
        }
        recentTxnListAdapter.setListItemClickListener(
                new ListItemClickListener() {
                    @Override
                    public void onItemClicked(int position, Object object) {
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                        if (object instanceof Transaction) {
                            Transaction transaction = (Transaction) object;
                            boolean isSelected = transaction.isSelected();
                            boolean isVoid = transaction.isVoided();
                            selectedTransaction = isSelected ? null : transaction;
                            enableNextButton(!isSelected);
                        }
                    }
                });
    }

    private void enableNextButton(boolean isEnable) {
        // Changes only opacity, 1 or 0.5; the Next row stays clickable and its own checks decide.
        // Passing false also clears selectedTransaction.
        nextBtn.setAlpha(isEnable ? 1f : 0.5f);
        if (!isEnable) {
            selectedTransaction = null;
        }
    }

    private void setSelectedForOneTransaction() {
        // A single result is flagged selected and chosen, so Next and Enter can go straight to the
        // confirm dialog; with several, the current selection is left as it is.
        if (transactionList.size() == 1) {
            transactionList.get(0).setSelected(true);
            selectedTransaction = transactionList.get(0);
            enableNextButton(true);
        } else {
            enableNextButton(true);
        }
    }

    /**
     * Shows the transaction list or the error text
     *
     * @param isEnable true to show the list, false to show the error text
     */
    private void enableTransactionList(boolean isEnable) {
        // Exactly one of the error text and the list is visible at a time.
        errorTxt.setVisibility(isEnable ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /*
     * Filter Transaction based on Invoice or Card Number
     */
    private void getFilterListFromServer(String flag, String invoiceNo, String maskedPan) {
        // Offline shows the alert only. Online, a blocking loader appears, getVoidRequest builds
        // the JSON and the TPN comes from the tpn preference. Success dismisses the loader, parses
        // the body into TransactionFetchModel and hands its data to setFilterList; a parse error
        // or missing body hands on whatever the local list holds. Server results are listed as
        // returned, without the getNonVoidedList filter used for the local load.
        if (Utils.isNetWorkConnected()) {
            AlertDialog alert = Utils.showLoader((Activity) context, "", getResources().getString(R.string.please_wait_msg));
            // This local list shadows the field; setFilterList copies it into the field list the
            // adapter uses.
            ArrayList<Transaction> transactionList = new ArrayList<>();
            getVoidRequest(invoiceNo, maskedPan, new StatusUpdateInterface() {
                @Override
                public void getData(Object requestObject) {
                    if (requestObject instanceof JSONObject) {
                        JSONObject requestObj = (JSONObject) requestObject;
                        new NetworkCall();
                        NetworkCall.getInstance(context).getTxnDetailsApi(context, dao, preference.getString("tpn", ""), requestObj.toString(), new RetrofitCallBack() {
                            @Override
                            public void onSuccess(int responseCode, Object object) {
                                try {
                                    // Any exception from dismiss is only logged, so the result is
                                    // still applied.
                                    alert.dismiss();
                                } catch (IllegalArgumentException e) {
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                } catch (NullPointerException e) {
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                } catch (Exception e) {
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                }
                                // A result that is not a Retrofit Response is ignored, leaving the
                                // loader dismissed and the list unchanged.
                                if (object instanceof Response) {
                                    Response<ResponseBody> response = (Response<ResponseBody>) object;
                                    if (response.body() != null) {
                                        try {
                                            TransactionFetchModel txnModel = new Gson().fromJson(response.body().string(), TransactionFetchModel.class);
                                            transactionList.clear();
                                            transactionList.addAll(txnModel.getData());
                                            Utils.logPrint('I', "transactionList.size " + transactionList.size());
                                            setFilterList(transactionList);
                                        } catch (Exception e) {
                                            setFilterList(transactionList);
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                        }

                                    } else {
                                        setFilterList(transactionList);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int responseCode, Object ErrorObject) {
                                // After closePage nothing is done; otherwise the loader is
                                // dismissed and the empty local list is applied, which shows the
                                // error text.
                                if (!isScreenClosed) {
                                    try {
                                        alert.dismiss();
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }

                                    setFilterList(transactionList);
                                }

                            }
                        });
                    }
                }
            });
        } else {
            Utils.showNetWorkNotAvailableAlert(context);
        }
    }

    private void getVoidRequest(String invoiceNo, String maskedPan, StatusUpdateInterface intf) {
        // Builds the search body: txnType is GIFT or LOYALTY in those modes, with
        // isAlternatePayment true, and void otherwise. Example in normal mode for invoice 123:
        // tpnBatchNumber empty, txnType void, invoiceNumber 123, maskedPan empty. The listener is
        // called synchronously, also after a JSON error, with whatever was filled in.
        String giftMode = "LOYALTY";
        JSONObject jsonObject = new JSONObject();
        try {
            if (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("GIFT")) {
                jsonObject.put("isAlternatePayment", true);
                giftMode = "GIFT";
            } else if (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("LOYALTY")) {
                jsonObject.put("isAlternatePayment", true);
            } else {
                giftMode = "void";
            }
            jsonObject.put("tpnBatchNumber", "");
            jsonObject.put("txnType", giftMode);
            jsonObject.put("invoiceNumber", invoiceNo);
            jsonObject.put("maskedPan", maskedPan);
            Utils.logPrint('I', "void req " + jsonObject);
            intf.getData(jsonObject);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            intf.getData(jsonObject);
        }

    }

    private void getFilterList(String flag, String data) {
        // Local-database search: invoice input is wrapped for a LIKE match, e.g. 12 becomes %12%,
        // while card input goes to fetchCardNo as typed. A null result shows the error text,
        // anything else goes to setFilterList.
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                if (flag.equals("invoice")) {
                    return dao.findTransaction("%" + data + "%");
                } else {
                    return dao.fetchCardNo(data);
                }
            }

            @Override
            public void onPostExecute(Object object) {
                if (object != null) {
                    setFilterList(object);
                } else {
                    enableTransactionList(false);
                }
            }
        }.execute();
    }

    private void setFilterList(Object object) {
        // Unchecked cast, so callers must pass an ArrayList of Transaction. A non-empty result
        // replaces the list, shows it and auto-selects a single item; an empty one shows the error
        // text and leaves the old items hidden. Either way Next is set to full opacity and the
        // search fields are reset.
        ArrayList<Transaction> filterList = (ArrayList<Transaction>) object;
        if (!filterList.isEmpty()) {

            transactionList.clear();
            transactionList.addAll(filterList);
            if (transactionList != null && !transactionList.isEmpty()) {
                enableTransactionList(true);
                setSelectedForOneTransaction();
                enableNextButton(true);
                recentTxnListAdapter.notifyDataSetChanged();
            } else {
                enableNextButton(true);
                enableTransactionList(false);
            }
        } else {
            enableNextButton(true);
            enableTransactionList(false);
        }
        clearSearchText();
    }

    private void getRecentTransactionData() {
        // The background step loads the invoice count, device details, batch number and device
        // profile, and gives the profile to AmountManager for the TPN. GIFT and LOYALTY return an
        // empty string, so nothing is listed until a search; other modes fetch the last successful
        // transaction. Any exception also returns an empty string.
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                try {
                    txnCount = dao.getTxnCountInvoice();
                    deviceDetails = dao.getDeviceDetails();
                    batchNumber = dao.getBatchNumber();
                    deviceProfile = dao.getDeviceProfile();
                    AmountManager.getInstance().setTpn(context, deviceProfile);
                    if ((Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("GIFT"))
                            || (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("LOYALTY"))) {
                        return "";
                    } else {
                        return dao.fetchLastSuccessTxn();
                    }
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public void onPostExecute(Object object) {
                // Only a Transaction result is listed, and only with response code 00;
                // getNonVoidedList with isList false then drops it if it is voided, local or not
                // allowed for void. Any other result shows the error text.
                if (object instanceof Transaction) {
                    Transaction mTransaction = (Transaction) object;
                    ArrayList<Transaction> successTxnList = new ArrayList<>();
                    if (mTransaction != null) {
                        if (mTransaction.getResponseCode() != null &&
                                mTransaction.getResponseCode().equalsIgnoreCase("00")) {
                            successTxnList.add(mTransaction);
                        }
                    }
                    transactionList.clear();
                    transactionList.addAll(getNonVoidedList(successTxnList, false));
                    if (transactionList != null && !transactionList.isEmpty()) {
                        enableTransactionList(true);
                        setSelectedForOneTransaction();
                        enableNextButton(true);
                        recentTxnListAdapter.notifyDataSetChanged();
                    } else {
                        enableNextButton(true);
                        enableTransactionList(false);
                    }
                } else {
                    enableNextButton(true);
                    enableTransactionList(false);
                }
            }
        }.execute();
    }

    /**
     * Scans from the last element to the first and keeps transactions with response code 00 or 85
     * that are neither voided nor local, checked with Utils.isAllowGiftTxnForVoid on the txn code
     * in GIFT or LOYALTY mode and with Utils.isAllowTransactionForVoid on the title otherwise.
     * GIFT and LOYALTY keep every match; other modes with isList false stop after the first.
     */
    private List<Transaction> getNonVoidedList(List<Transaction> txnList, boolean isList) {
        List<Transaction> newList = new ArrayList<>();
        if ((Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("GIFT"))
                || (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("LOYALTY"))) {
            for (int i = txnList.size() - 1; i >= 0; i--) {
                if (txnList.get(i).getResponseCode() != null &&
                        (txnList.get(i).getResponseCode().equalsIgnoreCase("00") || txnList.get(i).getResponseCode().equalsIgnoreCase("85"))
                        && !txnList.get(i).isVoided() && Utils.isAllowGiftTxnForVoid(txnList.get(i).getTxnCode()) && !txnList.get(i).isLocalTransaction()) {
                    newList.add(txnList.get(i));
                }
            }
        } else {
            for (int i = txnList.size() - 1; i >= 0; i--) {
                if (txnList.get(i).getResponseCode() != null &&
                        (txnList.get(i).getResponseCode().equalsIgnoreCase("00") || txnList.get(i).getResponseCode().equalsIgnoreCase("85"))
                        && !txnList.get(i).isVoided() && Utils.isAllowTransactionForVoid(txnList.get(i).getTransactionTitle()) && !txnList.get(i).isLocalTransaction()) {

                    // With a non-zero adjusted tip, dollar signs are stripped from tip and sum,
                    // and Utils.checkIfTipAdjustedToTransaction recomputes the sum, which is
                    // written back into the transaction object itself, so the caller's item is
                    // changed in place.
                    if (Utils.checkStringValue(txnList.get(i).getAdjustedTip()) && !txnList.get(i).getAdjustedTip().equalsIgnoreCase("0")) {
                        String adjustedTip = txnList.get(i).getAdjustedTip().replace(Constants.DOLLAR_SIGN, "");
                        String totalAmount = txnList.get(i).getSumAmount().replace(Constants.DOLLAR_SIGN, "");
                        String txnAmount = Utils.checkIfTipAdjustedToTransaction(totalAmount, adjustedTip);
                        txnList.get(i).setSumAmount(Utils.getAmountWithoutDollarSign(txnAmount));

                    }
                    newList.add(txnList.get(i));


                    if (!isList) {
                        break;
                    }
                }
            }
        }
        return newList;
    }

    /**
     * UI Back button press to close the page
     */
    @Override
    public void onBackPressed() {
        // Passes false, so Back with the keypad expanded only collapses it.
        closeBottomSheetForBackPressed(false);
    }

    /**
     * Closes the page
     */
    private void closePage(int result) {
        // isScreenClosed is set before finish so late search callbacks skip their UI work; the
        // caller receives the given result with an empty intent.
        isScreenClosed = true;
        setResult(result, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Customer copy (2) and decline (24) are handled alike: RESULT_FIRST_USER from either
        // closes this page with the same result, passing it up to the caller, while any other code
        // except cancel leaves this screen open, with onResume restarting its idle timer.
        switch (requestCode) {
            case 2: // For Customer Copy Screen result

                if (resultCode != RESULT_CANCELED) {
                    if (resultCode == RESULT_FIRST_USER) {
                        closePage(RESULT_FIRST_USER);
                    }
                }
                break;

            case 24: // For Decline Screen result
                if (resultCode != RESULT_CANCELED) {
                    if (resultCode == RESULT_FIRST_USER) {
                        closePage(RESULT_FIRST_USER);
                    }
                }
                break;
        }
    }

    /**
     * Any key restarts the idle timer. Enter with no field focused goes to the confirm dialog for
     * the selected transaction. Enter on a field runs that field's search. Back collapses the
     * keyboard or closes the page as onBackPressed does. Other keys still reach the superclass
     * afterwards.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::VS::" + keyCode);
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        // Enter Key Button
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            closeBottomSheet();
            Utils.logPrint('I', "selectedTransaction" + selectedTransaction);
            if (!Utils.checkStringValue(currentEditText)) {
                // Enter with no focused field needs the selection's isSelected flag, and
                // validateAproval still needs both amounts; with no selection the toast appears
                // only when the list has items.
                if (selectedTransaction != null && selectedTransaction.isSelected) {
                    validateAproval();
                } else if (transactionList.size() > 0) {
                    Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                }
            } else {
                switch (currentEditText) {
                    case INVOICE_NUMBER:
                        validateApprovalCode();
                        break;

                    case C_NUMBER:
                        validatecNumber();
                        break;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeBottomSheetForBackPressed(false);
            // Returning true keeps the superclass from also handling Back after the keypad
            // collapses or the page closes.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteText();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int count) {
        // Reached through MyCallback, which this screen passes to each MyThread. Closes the page
        // when in foreground, or when Utils.isSleepState reports sleep and the weak context from
        // getmContext still points at this screen; otherwise does nothing. Exceptions are only
        // logged.
        try {
            Utils.logPrint('I', "callback return void" + count);

            WeakReference<Context> mContext = getmContext();
            if (isActivtyForeGround || (context != null && mContext != null && mContext.get() instanceof UIVoidScreen && Utils.isSleepState(context))) {
                closePage(RESULT_FIRST_USER);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    public void fetchTxn() {
        // currentEditText must be non-null, since a switch on a null String throws
        // NullPointerException; the Next handler checks it before calling.
        switch (currentEditText) {
            case INVOICE_NUMBER:
                validateApprovalCode();
                break;

            case C_NUMBER:
                validatecNumber();
                break;
        }
    }

    /**
     * Prompt to continue the void transaction with given details
     */
    private void showAlertDialog() {
        // Stops the idle timer and builds a confirm popup from the selected transaction, which
        // must be set. The card shows its first six characters, six asterisks and the last four
        // when longer than seven, e.g. 4111111111111111 becomes 411111******1111; shorter values
        // show as stored. The popup cannot be cancelled and dismisses itself after
        // SCREEN_TIME_OUT_POPUP; Yes goes to continueVoidTxn and Not now restarts the idle timer.
        stopScreenTimeOutThread();
        String txnAmount = Utils.getFormattedDoubleNumber(Utils.getDoubleValue(selectedTransaction.getSumAmount()));
        txnAmount = "Amount : " + Constants.DOLLAR_SIGN + txnAmount;
        String cardNumber = selectedTransaction.getCardMaskPan();
        cardNumber = "Card No : " + (Utils.checkStringValue(cardNumber) && cardNumber.length() > 7 ? cardNumber.substring(0, 6) + "******" + cardNumber.substring(Math.max(6, cardNumber.length() - 4)) : cardNumber);
        String invoice = "Trans : " + Utils.appendzero(selectedTransaction.getInvoice());
        String approvalCode = "Code : " + selectedTransaction.getAppCode();

        final PopUpDialog alert = new PopUpDialog(activity);
        Integer basicThemeColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        alert.setTitle(getResources().getString(R.string.VOID), getResources().getColor(R.color.white), basicThemeColor);
        alert.setContent(
                txnAmount + "\n" + cardNumber + "\n" + invoice + "\n" + approvalCode + "\n\n" + getResources().getString(R.string.continue_void_text),
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        alert.setPosButtonTxt(
                getResources().getString(R.string.YES),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light));
        alert.setNegButtonTxt(
                getResources().getString(R.string.BTN_NOT_NOW),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));
        alert.setButtonPosition(1001);
        alert.setAlertBackgroundColor(basicThemeColor);
        alert.setHighLightPositiveBtn(true);
        alert.setHighLightNegativeBtn(true);
        alert.setCancellable(false);
        alert.setAlertLifeTime(
                ScreenTimeOut.SCREEN_TIME_OUT_POPUP,
                new CommunicationListener() {
                    @Override
                    public void communicationStatus(Boolean responseReceived) {
                        alert.dissmissDialog();
                    }
                });
        alert.setDialogListener(
                new DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        alert.dissmissDialog();
                        continueVoidTxn();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        alert.dissmissDialog();
                        stopScreenTimeOutThread();
                        startScreenTimeOutThread();
                    }

                    @Override
                    public void onNeutralButtonClicked() {
                    }
                });
        alert.showPopUpDialog();
    }

    public void continueVoidTxn() {
        // Local transactions take the refund loader path with no host call. Others copy title, txn
        // code 2, type, RRN, HCN, mode, amount, padded invoice and batch from the original into
        // the inherited fields that performVoidTransaction and the receipt read, then start the
        // host flow.
        if (selectedTransaction.isLocalTransaction()) {
            showProcessingLoaderForRefund();
        } else {
            Utils.setTxnTitleByOldTxn(selectedTransaction.txnCode);
            setTransactionTitle("VOID " + selectedTransaction.getTransactionTitle());
            setTxnCode(2);
            setTransactionType(selectedTransaction.getTxnType());
            setRRNCode(selectedTransaction.getRrnCode());
            setHCN(selectedTransaction.getHCN());
            setTransactionMode(selectedTransaction.getTransactionMode());
            setSummedAmount(selectedTransaction.getSumAmount());
            if (Utils.checkStringValue(selectedTransaction.getInvoice()))
                setInvoiceNumber(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            // With original response code 10 the full sum is the approved amount; otherwise, when
            // the due amount is valid, approved and summed amounts become sum minus due, e.g.
            // 50.00 and 20.00 give 30 as formatted by Utils.getFormattedDoubleNumber, and the due
            // amount is kept.
            if (Utils.checkStringValue(selectedTransaction.getResponseCode()) &&
                    selectedTransaction.getResponseCode().equalsIgnoreCase("10")) {
                setApprovedAmnt(selectedTransaction.getSumAmount());
            } else if (Utils.isValidAmount(selectedTransaction.getDueAmount())) {
                String approvedAmount = Utils.getFormattedDoubleNumber((Utils.getDoubleValue(selectedTransaction.getSumAmount())) - (Utils.getDoubleValue(selectedTransaction.getDueAmount())));
                setApprovedAmnt(approvedAmount);
                setSummedAmount(approvedAmount);
                setDueAmnt(selectedTransaction.getDueAmount());
            }
            // Gift mode is true for any non-blank navigationFlag, so LOYALTY counts as gift here
            // too.
            setGiftMode(Utils.checkStringValue(navigationFlag));
            setBatchNumber(selectedTransaction.getBatchNumber());
            showProcessingLoader();
        }
    }

    @Override
    public void onClearData() {
        // Called back by StatusCheckManager; clears the inherited transaction fields through
        // clearTransactionDetails.
        clearTransactionDetails();
    }

    @Override
    public void onReversalCheck(boolean isRecheckReversal) {
        // Rebuilds context, database and DAO if any is null, then runs reversalCheck with them.
        if (context == null) {
            context = this;
        }
        if (database == null) {
            database = AppDatabase.getDatabase(context);
        }
        if (dao == null) {
            dao = database.dao();
        }
        reversalCheck(database, dao);
    }
}
