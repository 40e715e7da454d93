/*
 * Runs a screen where the user types an email address for a receipt on an in-app email keyboard,
 * with tappable domain chips and a summary of the card, invoice and transaction title. On submit
 * the address is validated. When the navigation extra is "reprintEntry", a JSON request goes to
 * the reprint API; otherwise the address is written onto the matching Transaction or
 * WalletTransaction in the local database. After a success it opens UISuccessReceiptActivity with
 * request code 2, and that screen's result either closes this page with 1 or unlocks another
 * submit. An idle timer, restarted on every input, calls callBack to close the page with 1.
 */
package com.bellera.app.top.uilayer.ui_noreceipt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.TouchPadTone;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.DomainAdapter;
import com.bellera.app.top.uilayer.custom_view.keyboard.DomainModel;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements MyCallback so each MyThread started here can report an idle timeout through callBack.
 */
public class UIEmailReceiptActivity extends BaseActivity implements MyCallback {

    private LinearLayout backLinear, nextLinear;
    private KeyboardViewEmail keyboardView;
    private AppCompatEditText emailIdEdt;
    private AppCompatImageView cardTypeImage;
    private AppCompatTextView textViewCardNum, textViewInvoiceNum, toolBarTitleTxt;
    private RecyclerView recyclerViewDomain;
    private Context context;
    private Activity activity;
    /**
     * Backing list for DomainAdapter; setDomain refills this same object in place, so the adapter
     * and this field share one list.
     */
    ArrayList<DomainModel> domainList = new ArrayList<>();
    DomainAdapter domainAdapter;
    /**
     * Card, type and invoice values are read once in getandUpdateCardNum and only used to fill the
     * header views.
     */
    private String cardLast4Digits = null;
    private String cardType = null;
    private String invoiceNumber = null;
    /**
     * Empty unless the intent carries a "navigation" extra; only "reprintEntry" (any case) sends
     * through the API instead of the local database.
     */
    private String screenNavigation;
    /**
     * True between onResume and onPause; callBack uses it to decide whether a timeout may close
     * the page.
     */
    private boolean isActivtyForeGround;
    /**
     * th is the current timer task and ex the executor running it; both are replaced on every
     * startScreenTimeOutThread call.
     */
    MyThread th;
    Executor ex;
    private AppDatabase database = null;
    private DAO dao = null;
    CommonAppPreference preference = null;

    private final TouchPadTone touchPadTone = new TouchPadTone();
    /**
     * The system tone state is read only once, in the first onStart, so a later onStart does not
     * mistake the tone this screen switched on for the user's own setting and skip turning it off
     * in onDestroy.
     */
    private boolean isTouchPadSoundEnabledOnSystem = false;
    private boolean isTouchPadToneStateRead = false;
    String email = null;
    /**
     * Passed to each new MyThread; this file never changes it from 0.
     */
    int uicount = 0;
    private boolean isSendsms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_i_email_receipt);
        context = this;
        activity = this;
        screenNavigation = "";
        if (getIntent().hasExtra("navigation")) {
            screenNavigation = getIntent().getStringExtra("navigation");
        }
        backLinear = (LinearLayout) findViewById(R.id.tl_backLinear);
        toolBarTitleTxt = findViewById(R.id.toolBarTitle);
        nextLinear = findViewById(R.id.tl_nextLinear);
        emailIdEdt = findViewById(R.id.er_emailEdt);
        recyclerViewDomain = findViewById(R.id.recyclerViewDomain);
        keyboardView = findViewById(R.id.keyBoardView);
        cardTypeImage = findViewById(R.id.ae_cardTypeImg);
        textViewCardNum = findViewById(R.id.ae_cardNumTxt);
        textViewInvoiceNum = findViewById(R.id.ae_invoiceTxt);
        preference = new CommonAppPreference(this);
        isSendsms = false;
        // The dao must exist before the local-database submit path runs, so this comes before any
        // input can be handled.
        initialiseDB();
        setUpBackIcon();
        // The text watcher is registered before getandUpdateCardNum, so pre-filling a saved email
        // already runs updateDomainView.
        setUpEdiTextAndKeyBoard();
        initRecyclerView();
        getandUpdateCardNum();
        setDomain(domainList);
        // onResume runs right after this and stops and restarts the timer again, leaving one
        // running task.
        startScreenTimeOutThread();
        setPinPadResponse();
    }

    /**
     * After 100 ms on the main looper, hands work to AsyncTask's background executor; there, only
     * a pin pad slave device sends the interim response naming the email screen.
     */
    private void setPinPadResponse() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isPinPadSlave(context)) {
                            LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                            localSpinConnector.sendInterimResponse((Activity) context,getResources().getString(R.string.email_screen));
                        }
                    }
                });
            }
        }, 100);

    }

    private void initialiseDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return  super.onTouchEvent(event);
    }

    /**
     * ExecutorService.shutdown does not stop a task already running, so the old MyThread only ends
     * through setRunning(false); that is why callers run stopScreenTimeOutThread first. On the
     * first call ex is null and the instanceof check is false.
     */
    private void startScreenTimeOutThread() {
         th = new MyThread(this, this, uicount);
         if (ex instanceof ExecutorService) {
             ((ExecutorService) ex).shutdown();
         }
         ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UISMSReceiptActivity " + ScreenTimeOut.SCREEN_TIME_OUT);
    }

    /**
     * Only clears the running flag of the current task and leaves the executor alone; before the
     * first start th is null and only the log line runs.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);

        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UISMSReceiptActivity ");

    }


    /**
     * Fills the header. Wallet mode shows the wallet icon and label in place of an invoice number;
     * otherwise invoice "1001" shows as "#1001". The card line prefers the last four digits, e.g.
     * "1234" becomes "xxxx 1234", then the cash label for transaction type 4, then the wallet
     * payment method in wallet mode; if none applies the view keeps its layout text.
     */
    private void getandUpdateCardNum() {
        email = getEmail();
        cardLast4Digits = getCardLast4digits();
        cardType = getCardType();
        invoiceNumber = getInvoiceNumber();
        if (isWalletMode()) {
            cardTypeImage.setImageResource(R.mipmap.ic_wallet);
            textViewInvoiceNum.setText(getResources().getString(R.string.wallet));
        } else {
            cardTypeImage.setImageResource(Utils.getCardTypeImage(cardType));
            if (Utils.checkStringValue(invoiceNumber))
                textViewInvoiceNum.setText("#" + invoiceNumber);
        }

        if (Utils.checkStringValue(cardLast4Digits)) {
            textViewCardNum.setText("xxxx " + cardLast4Digits);
        } else if (4 == getTransactionType()) {
            textViewCardNum.setText(getResources().getString(R.string.cash_lowercase));
        } else if (isWalletMode()) {
            textViewCardNum.setText(getWalletPaymentMethod());
        }

        // Setting a saved address fires the text watcher, which restarts the timer and refreshes
        // the domain chips.
        if (Utils.checkStringValue(email)) {
            emailIdEdt.setText(email);
        }

        checkAndAdaptToTransactionMode();
    }

    private void checkAndAdaptToTransactionMode() {
        setToolBarTitle(getTransactionTitle());
    }

    /**
     * Title text and its colour both come from Utils, keyed by the same transaction title string.
     */
    private void setToolBarTitle(String toolBarTitle) {
        String txnTitleName = Utils.getTxnTitleName(this, toolBarTitle);
        int txnTitleColor = Utils.getTxnTitleColor(this, toolBarTitle);
        toolBarTitleTxt.setTextColor(txnTitleColor);
        toolBarTitleTxt.setText(txnTitleName);
    }

    /**
     * The system keyboard is disabled on the field, so text arrives only from KeyboardViewEmail
     * and from chip taps. Every key restarts the idle timer; onDone only stops it, and validation
     * restarts it on its error paths.
     */
    private void setUpEdiTextAndKeyBoard() {
        Utils.disableKeyBoard(emailIdEdt);
        keyboardView.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                emailIdEdt.append(value);
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable text = emailIdEdt.getText();
                int length = 0;
                if (text != null) {
                    length = text.length();
                }
                if (length > 0)
                    text.delete(length - 1, length);

            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                setEditTxtDefaultValue();
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                validationAndMoveNExtPage();
            }
        });
        // All three watcher callbacks restart the timer, so one edit restarts it several times;
        // only afterTextChanged refreshes the domain chips.
        emailIdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();


            }

            @Override
            public void afterTextChanged(Editable s) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                updateDomainView();
            }
        });
    }

    /**
     * Horizontal chip row. A tap with no at_the_rate string in the text appends the chip name,
     * e.g. "john" plus chip D gives "johnD". When the text already has that string, everything
     * from its first occurrence is cut; a chip reporting itself selected leaves just the prefix,
     * and any other chip replaces the old domain with its own name.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerViewDomain.setLayoutManager(layoutManager);
        domainAdapter = new DomainAdapter(context, domainList, (position, item) -> {
            if (item instanceof DomainModel) {
                DomainModel domainModel = (DomainModel) item;
                String emailWithOutDomain = emailIdEdt.getText().toString();
                if (emailWithOutDomain.contains(getResources().getString(R.string.at_the_rate))) {
                    String TxtReplaced = emailWithOutDomain.substring(0, emailWithOutDomain.indexOf(getResources().getString(R.string.at_the_rate)));
                    if (domainModel.isSelected()) {
                        emailIdEdt.setText(TxtReplaced);
                    } else {
                        emailIdEdt.setText(String.format("%s%s", TxtReplaced, domainModel.getName()));
                    }

                } else {
                    emailIdEdt.setText(String.format("%s%s", emailWithOutDomain, domainModel.getName()));
                }

            }
        });
        recyclerViewDomain.setAdapter(domainAdapter);
        domainAdapter.notifyDataSetChanged();
    }

    /**
     * The list is rebuilt only while the text lacks the at_the_rate string, so the four chips go
     * back to unselected; once a domain is present the list and any chip selection are left as
     * they are.
     */
    private void updateDomainView() {
        String email = emailIdEdt.getText().toString();
        if (!email.contains(getResources().getString(R.string.at_the_rate))) {
            setDomain(domainList);
            if (domainAdapter != null)
                domainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears and adds four resource domain names, each unselected; the caller's list is changed in
     * place, not replaced.
     */
    private void setDomain(ArrayList<DomainModel> domainList) {
        domainList.clear();
        domainList.add(new DomainModel(getResources().getString(R.string.at_the_domain1), false));
        domainList.add(new DomainModel(getResources().getString(R.string.at_the_domain2), false));
        domainList.add(new DomainModel(getResources().getString(R.string.at_the_domain3), false));
        domainList.add(new DomainModel(getResources().getString(R.string.at_the_domain4), false));


    }

    /**
     * Empty text shows the "enter email" toast and a malformed address shows the "valid email"
     * toast; both restart the timer. A valid address goes to a submit path only when no submit is
     * already in flight.
     */
    private void validationAndMoveNExtPage() {
        String email = emailIdEdt.getText().toString();

        if (Utils.checkStringValue(email)) {
            if (!Utils.isValidEmail(email)) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();

                Toast.makeText(context, getString(R.string.enter_valid_email_id), Toast.LENGTH_LONG).show();
            } else {
                // isSendsms blocks a second submit while one is in flight. Every failure path (bad
                // request, no network, API failure) sets it back to false so the user can retry.
                // After a success or the local-database path it stays true until the success
                // screen comes back with result 0.
                if (!isSendsms) {
                    isSendsms = true;
                    // Any other navigation value, including an empty one, takes the local database
                    // path.
                    if (Utils.checkStringValue(screenNavigation) && screenNavigation.equalsIgnoreCase("reprintEntry")) {
                        sendEmailApi(email);
                    } else {
                        insertPhNoToLocalDB(email);
                    }
                }
            }
        } else {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            Toast.makeText(context, getString(R.string.enter_email_id), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without a network the submit guard is cleared at once, the timer restarted and an alert
     * shown. With a network the timer stays stopped while the request runs; it restarts only
     * through the failure popup, or this page finishes after success.
     */
    private void sendEmailApi(String emailid) {
        if (Utils.isNetWorkConnected()) {
            stopScreenTimeOutThread();
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.initDialog(activity, context);
            progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
            // getReprintEmailRequest invokes this callback before returning, so the request is
            // sent from inside this call.
            getReprintEmailRequest(getTxnId(), emailid, response -> {
                if (response != null && response instanceof JSONObject) {
                    JSONObject reqObject = (JSONObject) response;
                    NetworkCall networkCall = new NetworkCall();

                    // The terminal id comes from the "tpn" preference, defaulting to an empty
                    // string, and the dao is handed to the network call.
                    networkCall.getInstance(context).getReprintSmsOrEmailApi(context, dao, preference.getString("tpn", ""), reqObject.toString(), new RetrofitCallBack() {

                        @Override
                        public void onSuccess(int requestCode, Object responseObject) {

                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }
                            intentsToNextPage(context);
                            Utils.logPrint('I', "onsuccess" + responseObject.toString());
                        }

                        @Override
                        public void onFailure(int requestCode, Object ErrorObject) {
                            // Clearing the guard lets the user correct the address and submit
                            // again after the popup.
                            isSendsms = false;
                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }
                            showFailureDialouge();
                            Utils.logPrint('I', "onfailure");
                        }
                    });

                } else {
                    isSendsms = false;
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread();
                    Toast.makeText(context, getString(R.string.req_formate_error), Toast.LENGTH_LONG).show();
                }

            });
        } else {
            isSendsms = false;
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            Utils.showNetWorkNotAvailableAlert(context);
        }

    }

    /**
     * Non-cancellable info popup with a single neutral button. When its SCREEN_TIME_OUT_POPUP
     * lifetime ends, the listener restarts the idle timer and dismisses it; the neutral button
     * also restarts the timer.
     */
    private void showFailureDialouge() {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int mColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), mColor);
        popUpDialog.setContent(context.getResources().getString(R.string.unabletosendemail), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.YES), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(mColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);

        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                popUpDialog.dissmissDialog();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();

            }
        });


        popUpDialog.showPopUpDialog();
    }


    /**
     * Builds {"isPrint":true,"email":emailId,"phone":"","txId":txId} and passes it to the callback
     * in both branches, so after a failed put the caller still gets the partly filled object.
     */
    private void getReprintEmailRequest(String txId, String emailId, StatusUpdateInterface statusUpdateInterface) {

        JSONObject emailRequest = new JSONObject();

        try {
            emailRequest.put("isPrint", true);
            emailRequest.put("email", emailId);
            emailRequest.put("phone", "");
            emailRequest.put("txId", txId);

            Utils.logPrint('I', "Reprint email req " + emailRequest.toString());
            statusUpdateInterface.getData(emailRequest);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            statusUpdateInterface.getData(emailRequest);
        }
    }

    /**
     * Records the address through setEmail, then looks up the transaction in the background. The
     * one-element arrays carry the row id and spin reference out of doInBackground, since the
     * anonymous class can only capture effectively final locals.
     */
    private void insertPhNoToLocalDB(String emailId) {

        setEmail(emailId);
        final int[] id = new int[1];
        final String[] spinRefId = new String[1];
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                // Wallet transactions are found by wallet payment number; card transactions by txn
                // id, with the row id and spin reference read in separate queries.
                if (isWalletMode()) {
                    return dao.findTxnBasedOnTxnNo(getWalletPaymentTxnNumber());
                } else {
                    id[0] = dao.getIdByTxnId(getTxnId());
                    spinRefId[0] = dao.getSpinRefIdByTxnId(getTxnId());
                    return dao.findTransactionByTxnId(getTxnId());
                }
            }

            @Override
            public void onPostExecute(Object object) {
                // A card Transaction gets the separately read id and spin reference before it is
                // written back; a wallet transaction only gets the email. If nothing is found the
                // success screen still opens.
                if (object instanceof Transaction) {
                    Transaction transaction = (Transaction) object;
                    transaction.setEmail(emailId);
                    transaction.setId(id[0]);
                    transaction.setSpinRefId(spinRefId[0]);
                    updateTransaction(transaction);
                } else if (object instanceof WalletTransaction) {
                    WalletTransaction transaction = (WalletTransaction) object;
                    transaction.setEmail(emailId);
                    updateTransaction(transaction);
                } else {
                    intentsToNextPage(context);
                }
            }
        }.execute();
    }

    /**
     * Writes the updated record in the background, then opens the success screen once the write
     * has run, whatever the object type.
     */
    private void updateTransaction(Object txnObject) {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {

                if (txnObject instanceof Transaction) {
                    dao.updateTransaction((Transaction) txnObject);
                } else if (txnObject instanceof WalletTransaction) {
                    dao.updateWalletTransaction((WalletTransaction) txnObject);
                }

                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                intentsToNextPage(context);
            }
        }.execute();
    }

    private void setEditTxtDefaultValue() {
        emailIdEdt.setText("");
    }

    private void setUpBackIcon() {
        backLinear.setOnClickListener(v -> closePage(0));
        nextLinear.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            validationAndMoveNExtPage();
        });
    }

    /**
     * Clears the reversal flag before leaving. Any non-empty screenNavigation is passed on as
     * "reprintEntry". Request code 2 is the one onActivityResult checks.
     */
    private void intentsToNextPage(Context context) {
        setReversal(0);
        Intent intent = new Intent(context, UISuccessReceiptActivity.class);
        if (Utils.checkStringValue(screenNavigation))
            intent.putExtra("navigation", "reprintEntry");
        startActivityForResult(intent, 2);
    }

    /**
     * Result codes used here are 0 from the back button and 1 from the success screen or an idle
     * timeout; the result intent carries no extras.
     */
    private void closePage(int strValue) {
        setReversal(0);
        domainAdapter = null;
        setResult(strValue, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the success screen closes this page, passing 1 on. Other
        // non-zero codes leave it open; 0 comes back to edit the address and send again.
        if ((requestCode == 2) && (resultCode != 0)) {
            switch (resultCode) {
                case 1:
                    closePage(1);
                    break;
            }
        } else if (requestCode == 2) {
            isSendsms = false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        stopScreenTimeOutThread();
        Utils.logPrint('I', "keyCode:::EMA::" + keyCode);
        if (keyCode == 66) { //Enter
            validationAndMoveNExtPage();
        } else if (keyCode == 4) { //Back
            closePage(0);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Turns the system touch tone on for keyboard clicks only when it was off when first read;
     * onDestroy turns it off again in that same case.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!isTouchPadToneStateRead) {
            isTouchPadSoundEnabledOnSystem = touchPadTone.isTouchPadToneEnabledOnSystem(context);
            isTouchPadToneStateRead = true;
        }
        if (!isTouchPadSoundEnabledOnSystem) {
            enableTouchPadSoundForKeyBoard(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isTouchPadSoundEnabledOnSystem) {
            enableTouchPadSoundForKeyBoard(false);
        }
    }

    /**
     * Does nothing unless Utils reports that the system-setting permission is required; it uses a
     * fresh TouchPadTone, not the field.
     */
    private void enableTouchPadSoundForKeyBoard(boolean status) {
        if (Utils.isSystemSettingPermissionRequired(context)) {
            TouchPadTone touchPadTone = new TouchPadTone();
            touchPadTone. enableTouchPadToneOnSystem(context, status);
        }
    }

    @Override
    public void callBack(int dialogscreenTimeOutPopUp) {
        try {
            Utils.logPrint('I', "callback return email"+dialogscreenTimeOutPopUp);
            WeakReference<Context> mContext=getmContext();
            if (!isActivtyForeGround) {
                if (context == null || mContext == null || !(mContext.get() instanceof UIEmailReceiptActivity) || !Utils.isSleepState(context)) {
                    return;
                }
            }
            if (getSpinMode()) {
                LocalSpinConnector localSpinConnector = new LocalSpinConnector();
                localSpinConnector.sendResponse((Activity)context);
            }
            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }
}
