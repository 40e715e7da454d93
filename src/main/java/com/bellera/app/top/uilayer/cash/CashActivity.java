/*
 * Runs the cash-payment screen: the operator keys the amount due and the cash handed over on a
 * custom keypad, the change is shown live, and on confirmation the sale is priced, saved as a cash
 * wallet transaction and followed by the customer-copy screen. The amount due can come from a
 * "cashAmount" extra, from a CashTransaction sent by a pinpad, or from the break-up totals held by
 * BreakUpManager, and navigationFlag records the route so that later pricing can branch on it.
 * Amounts, taxes, labels and result codes are kept in BaseActivity state through its setters and
 * read back when the transaction is built. A background idle thread is restarted on key presses,
 * and callBack closes the page when that thread reports back.
 */
package com.bellera.app.top.uilayer.cash;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.CashTransaction;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.workmanager.OtherTxnManager;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.uilayer.splitpayment.BLSplitPay;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements click, touch and MyCallback so that the toolbar, the amount fields and the idle
 * thread all report back to this one activity.
 */
public class CashActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, MyCallback {

    private AppCompatTextView toolBarTitle;
    private LinearLayout nextLinear;

    private AppCompatImageView imageViewBack;

    /**
     * Amount due, typed only through keyboardView because the system keyboard is disabled for it;
     * checkBalance parses its raw text with Double.parseDouble.
     */
    private AppCompatEditText editTextCash;
    /**
     * Cash handed over by the customer; the change shown in editTextCashChange is this value minus
     * the amount due.
     */
    private AppCompatEditText editTextCashIn;
    /**
     * Custom keypad shared by both amount fields; whichever focusing method ran last owns its
     * listener, so the keys go to that field.
     */
    private KeyboardView keyboardView;
    private LinearLayout linearLayoutCashIn;
    private LinearLayout linearLayoutChange;
    /**
     * Despite its name this is a TextView that only displays the change; it reads "0.00" whenever
     * either amount is missing or zero.
     */
    private AppCompatTextView editTextCashChange;
    private AppCompatTextView textViewDollar;
    private View viewCashIn;
    private View viewChange;

    private CommonAppPreference preference;
    private Context context;
    private FeeManager feeManager;
    // amount entry watchers
    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    /**
     * Watcher attached to editTextCash, while amountEntryTxtWatcher belongs to editTextCashIn;
     * both stay null until setEditTextFilters first runs for their field.
     */
    private AmountEntryTxtWatcher cashAmountEntryTxtWatcher = null;
    /**
     * Batch read in insertInvoice; it stays null when the database gives no BatchNumber and is
     * passed as it is to Utils.getBatchNumber.
     */
    private BatchNumber batchNumber = null;
    private DAO dao = null;
    /**
     * Route the amount came from: "BreakUpPage", "CardEntryPage" or whatever a pinpad
     * CashTransaction names. It starts empty, so every equalsIgnoreCase check on it is false when
     * no route extra was given.
     */
    private String navigationFlag = "";
    /**
     * Generated in insertInvoice's background step and read afterwards in
     * setTransactionAndBatchData as the invoice number, transaction id and wallet payment number.
     */
    private String txnNumber;

    //Declare Thread
    MyThread screenTimeOutThread;

    //Declare Executer
    Executor executor;

    //Whether the activity is in foreground
    private boolean isActivtyForeGround;

    int uicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        context = CashActivity.this;
        // The DAO has to exist before initViews, which hands it to FeeManager.
        initDB();
        initViews();
        // Starts the first idle timer; key presses later stop it and start a new one.
        startScreenTimeOutThread();
    }

    private void initDB() {
        dao = AppDatabase.getDatabase(this).dao();
    }

    /**
     * Wires the views, then fills the amount due from whichever extra is present. The cash field
     * is set up with focusingCashEditText(true) before any extra is read, so its watcher is
     * already attached when prefilled text arrives. The route extras are checked in the order
     * BreakUpPage, CardEntryPage, pinpadCash, and only the first one present is used.
     */
    private void initViews() {

        feeManager = new FeeManager();
        // FeeManager gets the DAO from initDB; the fee type, discount and MSRP settings read later
        // in this class all come from it.
        feeManager.getInstance(this, dao);
        preference = new CommonAppPreference(this);

        View toolbar = findViewById(R.id.ac_toolbar);
        toolBarTitle = toolbar.findViewById(R.id.toolBarTitle);
        imageViewBack = toolbar.findViewById(R.id.back_icon);
        nextLinear = toolbar.findViewById(R.id.tl_nextLinear);

        editTextCash = findViewById(R.id.editTextCash);
        editTextCashIn = findViewById(R.id.editTextCashIn);
        editTextCashChange = findViewById(R.id.editTextCashChange);
        keyboardView = findViewById(R.id.ma_amountEntryKeyBoard);
        viewCashIn = findViewById(R.id.viewCashIn);
        viewChange = findViewById(R.id.viewChange);

        textViewDollar = findViewById(R.id.textViewDollar);
        linearLayoutCashIn = findViewById(R.id.linearLayoutCashIn);
        linearLayoutChange = findViewById(R.id.linearLayoutChange);


        // The system soft keyboard is suppressed on both amount fields, so input comes only from
        // keyboardView.
        Utils.disableKeyBoard(editTextCashIn);
        Utils.disableKeyBoard(editTextCash);

        //manage toolbar
        imageViewBack.setImageResource(R.drawable.ic_cancel);
        imageViewBack.setPadding(0,0,0,0);
        imageViewBack.setBackgroundDrawable(null);
        imageViewBack.setOnClickListener(this);
        nextLinear.setOnClickListener(this);

        //amount field
        linearLayoutCashIn.setOnClickListener(this);
        editTextCashIn.setOnClickListener(this);
        textViewDollar.setOnClickListener(this);

        // A touch listener rather than a click listener: onTouch consumes the event and refocuses
        // the cash field without resetting its text.
        editTextCash.setOnTouchListener(this);
        //draw data
        setData();
        focusingCashEditText(true);

        // A non-empty "cashAmount" extra fills the amount due and moves focus to the cash-in
        // field, which is reset to "0.00".
        if (getIntent().hasExtra("cashAmount")) {
            String cashAmount = getIntent().getExtras().getString("cashAmount");
            if (Utils.checkStringValue(cashAmount)){
                editTextCash.setText(cashAmount);
                focusingCashInEditText(true);
            }
        }

        // The extra's string value, not its key, becomes navigationFlag.
        if (getIntent().hasExtra("BreakUpPage")) {
            navigationFlag = getIntent().getExtras().getString("BreakUpPage");
        }
        else if (getIntent().hasExtra("CardEntryPage")) {
            navigationFlag = getIntent().getExtras().getString("CardEntryPage");
        }
        else if (getIntent().hasExtra("pinpadCash")) {
            // Reached only when neither route extra is present; the route then comes from the
            // CashTransaction itself.
            checkPinpadCashRequest();
        }
    }

    /**
     * Loads a CashTransaction from the "pinpadCash" extra into BaseActivity state. Each amount is
     * copied only when Utils.isValidAmount accepts it and each label or message only when it is
     * non-empty, so missing fields keep their earlier values. It then derives the amount due from
     * navigationFlag and, when that amount is valid, puts it in the cash field and moves focus to
     * cash-in.
     */
    private void checkPinpadCashRequest(){
        Utils.logPrint('E', "Actual Amount-2-" );
        CashTransaction cashTransaction = null;
        try {
            // A failed cast or a missing extra is logged; cashTransaction then stays null and
            // every copy below is skipped, but the route-based total after the block still runs
            // with the current navigationFlag.
            cashTransaction = (CashTransaction) getIntent().getSerializableExtra("pinpadCash");
            navigationFlag = cashTransaction.getNavigation();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        if (cashTransaction != null) {
            Utils.logPrint('E', "cashTrans::: getActualAmnt-3-" + cashTransaction.getActualAmnt());
            Utils.logPrint('E', "cashTrans::: navigationFlag-3-" + navigationFlag);

            String actualAmnt = cashTransaction.getActualAmnt();
            Utils.logPrint('E', "Actual Amount-3-" + actualAmnt);
            if (Utils.isValidAmount(actualAmnt)){
                setActualAmount(actualAmnt);
            }

            String tipAmnt = cashTransaction.getTipAmnt();
            Utils.logPrint('E', "Actual Amount-4-" + tipAmnt);
            if (Utils.isValidAmount(tipAmnt)){
                setTipAmount(tipAmnt);
            }

            String feeAmnt = cashTransaction.getFeeAmnt();
            Utils.logPrint('E', "Actual Amount-4-" + feeAmnt);
            if (Utils.isValidAmount(feeAmnt)){
                setFeeAmount(feeAmnt);
            }

            String lTaxAmnt = cashTransaction.getlTaxAmnt();
            Utils.logPrint('E', "Actual Amount-5-" + lTaxAmnt);
            if (Utils.isValidAmount(lTaxAmnt)){
                setLocalTax(lTaxAmnt);
            }
            String lTaxAmntCash = cashTransaction.getlTaxAmntCash();
            Utils.logPrint('E', "Actual Amount-ltaxcash-" + lTaxAmntCash);
            if (Utils.isValidAmount(lTaxAmntCash)){
                setLocalTaxForCash(lTaxAmntCash);
            }
            String sTaxAmntCash = cashTransaction.getsTaxAmntCash();
            Utils.logPrint('E', "Actual Amount-staxcash-" + sTaxAmntCash);
            if (Utils.isValidAmount(sTaxAmntCash)){
                setStateTaxForCash(sTaxAmntCash);
            }
            String sTaxAmnt = cashTransaction.getsTaxAmnt();
            Utils.logPrint('E', "Actual Amount-6-" + sTaxAmnt);
            if (Utils.isValidAmount(sTaxAmnt)){
                setStateTax(sTaxAmnt);
            }
            String sTaxFee = cashTransaction.getsTaxFee();
            Utils.logPrint('E', "Actual Amount-6-" + sTaxFee);
            if (Utils.isValidAmount(sTaxFee)){
                setStateTaxFee(sTaxFee);
            }
            String lTaxFee = cashTransaction.getlTaxFee();
            Utils.logPrint('E', "Actual Amount-6-" + lTaxFee);
            if (Utils.isValidAmount(lTaxFee)){
                setLocalTaxFee(lTaxFee);
            }
            String baseFeeAmnt = cashTransaction.getBaseFeeAmnt();
            Utils.logPrint('E', "Actual Amount-6-" + baseFeeAmnt);
            if (Utils.isValidAmount(baseFeeAmnt)){
                setBaseFee(baseFeeAmnt);
            }
            String tipFeeAmnt = cashTransaction.getTipFeeAmnt();
            Utils.logPrint('E', "Actual Amount-6-" + tipFeeAmnt);
            if (Utils.isValidAmount(tipFeeAmnt)){
                setTipFee(tipFeeAmnt);
            }
            String summedAmnt = cashTransaction.getSummedAmnt();
            Utils.logPrint('E', "Actual Amount-6-" + summedAmnt);
            Utils.logPrint('E', "Actual Amount-66-" + Utils.isValidAmount(summedAmnt));
            if (Utils.isValidAmount(summedAmnt)){
                setSummedAmount(summedAmnt);
            }

            String sTaxLbl = cashTransaction.getsTaxLbl();
            if (Utils.checkStringValue(sTaxLbl)){
                setStateTaxLabel(sTaxLbl);
            }
            String lTaxLbl = cashTransaction.getlTaxLbl();
            if (Utils.checkStringValue(lTaxLbl)){
                setLocalTaxLabel(lTaxLbl);
            }

            String cashSaveMsg = cashTransaction.getCashSaveMsg();
            if (Utils.checkStringValue(cashSaveMsg)){
                setPrintSaveMsg(cashSaveMsg);
            }

            String creditMsg = cashTransaction.getCreditMsg();
            if (Utils.checkStringValue(creditMsg)){
                setCustomCreditMessage(creditMsg);
            }
            String feeLabel = cashTransaction.getFeeLabel();
            if (Utils.checkStringValue(feeLabel)){
                setCustomFeeLabel(feeLabel);
            }
            String tagValue1 = cashTransaction.getTagValue1();
            if (Utils.checkStringValue(tagValue1)){
                setTagValue1(tagValue1);
            }

            String tagValue2 = cashTransaction.getTagValue2();
            if (Utils.checkStringValue(tagValue2)){
                setTagValue2(tagValue2);
            }

            String tagValue3 = cashTransaction.getTagValue3();
            if (Utils.checkStringValue(tagValue3)){
                setTagValue3(tagValue3);
            }
        }

        // Stays empty for routes other than the two below, and the cash field is then left
        // untouched.
        String totalAmount = "";
        if (navigationFlag.equalsIgnoreCase("CardEntryPage")){
            // For fee type "3" the DTI discount is worked out from the actual amount and taken off
            // the summed amount, so a summed amount of 10.40 with a discount of 0.40 gives 10.00.
            // Other fee types use the break-up total without fee. Either way the display string
            // loses its dollar sign before it goes into the field.
            if (feeManager.getFeeType().equalsIgnoreCase("3")) {
                setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
                double tempDisc = feeManager.getCalculatedDTIDisc(Utils.getDoubleValue(getActualAmount()));
                setDiscValue(BreakUpManager.getInstance().prepareDisplayAmount(tempDisc));
                double sumOfAmount = Utils.getDoubleValue(getSummedAmount()) - tempDisc;
                totalAmount = BreakUpManager.getInstance().prepareDisplayAmount(sumOfAmount);
            }
            else {
                double totalWithoutFee = BreakUpManager.getInstance().getTotalWithOutFee();
                totalAmount = BreakUpManager.getInstance().prepareDisplayAmount(totalWithoutFee);
            }
            Utils.logPrint('E', "Actual Amount-totalAmount-" + totalAmount);
            if (Utils.checkStringValue(totalAmount)){
                totalAmount = Utils.getAmountWithoutDollarSign(totalAmount);
            }

            Utils.logPrint('E', "Actual Amount-totalAmount-" + totalAmount);
            // On this route the cash tax values are copied from the regular taxes, overwriting any
            // cash tax values the CashTransaction carried.
            setLocalTaxForCash(getLocalTax());
            setStateTaxForCash(getStateTax());
        }
        else if (navigationFlag.equalsIgnoreCase("BreakUpPage")){
            // Reached only when the CashTransaction names the break-up route; the summed amount is
            // replaced by the break-up cash total, which is the figure the BreakUpPage branch of
            // setSummedAmountForDTIFee later validates.
            double cashTotalAmount = BreakUpManager.getInstance().getCashTotalAmount();
            totalAmount = BreakUpManager.getInstance().prepareDisplayAmount(cashTotalAmount);
            setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(totalAmount)));
            if (Utils.checkStringValue(totalAmount)){
                totalAmount = Utils.getAmountWithoutDollarSign(totalAmount);
            }
        }

        if (Utils.isValidAmount(totalAmount)){
            Utils.logPrint('E', "Actual Amount-totalAmount-" + totalAmount);
            if (Utils.checkStringValue(totalAmount)){
                editTextCash.setText(totalAmount);
                focusingCashInEditText(true);
            }
        }

    }

    /**
     * Marks the activity as being in foreground
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read by callBack to decide whether an idle report should close the page.
        isActivtyForeGround = true;
    }

    /**
     * Marks the activity as no longer in foreground
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }



    // region Screen Time Out
    //Start Thread
    private void startScreenTimeOutThread() {
        // Each start creates a new MyThread on its own single-thread executor. Stopping clears
        // the running flag and shuts that executor down, so a restart is always a stop followed
        // by a start.
        screenTimeOutThread = new MyThread(this, this, uicount);
        executor = Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: CashActivity ");
    }

    //Stop Thread
    public void stopScreenTimeOutThread() {
        if (null != screenTimeOutThread) {
            screenTimeOutThread.setRunning(false);
        }
        // executor is declared as Executor, so shutdown needs the cast; an ExecutorService
        // shutdown lets a task that is already running finish rather than interrupting it.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: CashActivity ");
    }
    // End Thread

    /**
     * Sets the toolbar title
     */
    private void setData() {
        toolBarTitle.setText(getResources().getString(R.string.cash));
    }

    /**
     * Makes the amount-due field active and gives keyboardView a listener that edits it. With
     * wantToMakeDefault true the field is reset to "0.00" and gets a new length filter and
     * watcher; with false its current text is kept. Typing, delete and clear restart the idle
     * timer and recompute the change; done stops the timer and hands over to the cash-in field
     * with the same flag.
     */
    private void focusingCashEditText(boolean wantToMakeDefault) {
        if (wantToMakeDefault) {
            setEditTextFilters(editTextCash);
        }
        CashFocused();
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                editTextCash.append(value);
                checkBalance();
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                focusingCashInEditText(wantToMakeDefault);
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable txt = editTextCash.getText();
                int length = 0;
                if (txt != null) {
                    length = txt.length();
                }

                // Delete on an empty field does nothing; otherwise only the last character is
                // removed.
                if (length > 0) {
                    txt.delete(length - 1, length);
                }
                checkBalance();
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Goes through setEditTxtDefaultValue so that the watcher's counter is zeroed
                // along with the text.
                setEditTxtDefaultValue(editTextCash);
                checkBalance();
            }
        });

        // Hardware Enter with no IME action does the same as done on the keypad; returning false
        // leaves the event to the default handling.
        editTextCash.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_UNSPECIFIED && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                focusingCashInEditText(wantToMakeDefault);
            }
            return false;
        });
    }

    /**
     * Same wiring for the cash-in field, except that done runs validationForCash instead of moving
     * focus, so finishing this field is what completes the sale.
     */
    private void focusingCashInEditText(boolean wantToMakeDefault) {
        if (wantToMakeDefault) {
            setEditTextFilters(editTextCashIn);
        }
        cashInFocused();
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Utils.logPrint('E', "cash amt " + editTextCashIn.getText().toString() + " value " + value);
                editTextCashIn.append(value);
                Utils.logPrint('E', "cash amt " + editTextCashIn.getText().toString() + " value " + value);
                checkBalance();
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                Utils.logPrint('I',"stopScreenTimeOutThread cash activity");
                validationForCash();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable txt = editTextCashIn.getText();
                int length = 0;
                if (txt != null) {
                    length = txt.length();
                }
                if (length > 0) {
                    txt.delete(length - 1, length);
                }
                checkBalance();
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                setEditTxtDefaultValue(editTextCashIn);
                checkBalance();
            }
        });

        editTextCashIn.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_UNSPECIFIED && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                validationForCash();
            }
            return false;
        });
    }

    /**
     * Recomputes the change. Both fields must be non-empty and not exactly "0.00", and
     * CashManager's comparison must pass; otherwise the change reads "0.00". The change is cash-in
     * minus amount due, rounded by Utils.getDecimalFormatNumber and padded by
     * TipManager.tipPadding: cash-in 20.00 and amount 12.50 give 7.5 before formatting.
     */
    private void checkBalance() {
        if (Utils.checkStringValue(editTextCash.getText().toString()) && Utils.checkStringValue(editTextCashIn.getText().toString())
                && !editTextCash.getText().toString().equalsIgnoreCase("0.00") && !editTextCashIn.getText().toString().equalsIgnoreCase("0.00")) {
            String cash = editTextCash.getText().toString();
            String cashIn = editTextCashIn.getText().toString();

            if (CashManager.getInstance().cashGreaterThanOrEqualToCashIn(cash, cashIn)) {
                // Double.parseDouble reads the raw field text, so both fields must hold plain
                // numbers here.
                double roundedBalance = Utils.getDecimalFormatNumber(Double.parseDouble(cashIn) - Double.parseDouble(cash));
                Utils.logPrint('E',"balance Rounded " + Utils.getDecimalFormatNumber(roundedBalance));
                Utils.logPrint('E',"balance " + roundedBalance);
                Utils.logPrint('E',"balance Dec " + Utils.getDecimalFormatNumber(roundedBalance));
                String paddedBalance = TipManager.getInstance().tipPadding(String.valueOf(roundedBalance));
                editTextCashChange.setText(paddedBalance);
            } else {
                editTextCashChange.setText("0.00");
            }
        } else {
            editTextCashChange.setText("0.00");
        }
    }

    /**
     * Caps the field at 9 characters, with the decimal point counted; setFilters replaces the
     * whole filter array, so any earlier length filter is dropped.
     */
    private void setEditTextFilters(AppCompatEditText currentFocusedEditTxt) {
        int maxLength = 9;
        currentFocusedEditTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // The field is reset before the watcher is attached, so the watcher starts from "0.00".
        // cashAmountEntryTxtWatcher holds the cash field's watcher and amountEntryTxtWatcher the
        // cash-in field's watcher; the field's earlier watcher is removed first.
        setEditTxtDefaultValue(currentFocusedEditTxt);
        AmountEntryTxtWatcher old = currentFocusedEditTxt == editTextCash ? cashAmountEntryTxtWatcher : amountEntryTxtWatcher;
        if (old != null) currentFocusedEditTxt.removeTextChangedListener(old);
        AmountEntryTxtWatcher watcher = new AmountEntryTxtWatcher(currentFocusedEditTxt);
        if (currentFocusedEditTxt == editTextCash) cashAmountEntryTxtWatcher = watcher;
        else amountEntryTxtWatcher = watcher;
        currentFocusedEditTxt.addTextChangedListener(watcher);
    }

    private void cashChangeFocused() {
        editTextCashChange.requestFocus();
        textViewDollar.setTextColor(getResources().getColor(R.color.grey_light1));
        editTextCash.setTextColor(getResources().getColor(R.color.grey_light1));
        viewCashIn.setBackgroundColor(getResources().getColor(R.color.grey_light1));
        viewChange.setBackgroundColor(getResources().getColor(R.color.red));
    }

    /**
     * Greys the amount-due text and dollar sign and darkens the cash-in underline, showing which
     * field the keypad feeds.
     */
    private void cashInFocused() {
        editTextCashIn.requestFocus();
        textViewDollar.setTextColor(getResources().getColor(R.color.grey_light1));
        editTextCash.setTextColor(getResources().getColor(R.color.grey_light1));
        viewCashIn.setBackgroundColor(getResources().getColor(R.color.black));
        viewChange.setBackgroundColor(getResources().getColor(R.color.grey_light1));
    }

    /**
     * Opposite highlighting: the amount-due text and dollar sign turn black and both underlines
     * grey.
     */
    private void CashFocused() {
        editTextCash.requestFocus();
        textViewDollar.setTextColor(getResources().getColor(R.color.black));
        editTextCash.setTextColor(getResources().getColor(R.color.black));
        viewCashIn.setBackgroundColor(getResources().getColor(R.color.grey_light1));
        viewChange.setBackgroundColor(getResources().getColor(R.color.grey_light1));
    }

    /**
     * Resets the given cash or cash-in edit text to its default value.
     */
    private void setEditTxtDefaultValue(AppCompatEditText atTxt) {
        atTxt.setText("0.00");
        // The watcher's counter is reset together with the text so that the two stay in step. The
        // field's watcher is null until setEditTextFilters first runs for it.
        AmountEntryTxtWatcher watcher = atTxt == editTextCash ? cashAmountEntryTxtWatcher : amountEntryTxtWatcher;
        if (watcher != null)
            watcher.setSubStringCounterZero();
    }

    /**
     * Checks the amounts in order, first the amount due, then cash-in, then CashManager's
     * comparison, and on the first failure shows a toast and refocuses the failing field. An empty
     * field is reset to defaults on refocus, while one holding "0.00" keeps its text. When every
     * check passes on the break-up or card-entry route, the save message, MSRP data and cash
     * amounts are prepared for the receipt before pricing and saving continue in
     * setSummedAmountForDTIFee.
     */
    private void validationForCash() {
        String cash = editTextCash.getText().toString();
        String cashIn = editTextCashIn.getText().toString();
        if (Utils.checkStringValue(cash) && !cash.equalsIgnoreCase("0.00")) {
            if (Utils.checkStringValue(cashIn) && !cashIn.equalsIgnoreCase("0.00")) {
                if (!CashManager.getInstance().cashGreaterThanOrEqualToCashIn(cash, cashIn)) {
                    Toast.makeText(this, getResources().getString(R.string.cash_should_be), Toast.LENGTH_SHORT).show();
                    focusingCashInEditText(Utils.checkStringValue(cashIn) ? false : true);
                } else {

                    if (Utils.checkStringValue(navigationFlag) && (navigationFlag.equalsIgnoreCase("BreakUpPage") || navigationFlag.equalsIgnoreCase("CardEntryPage"))) {
                        if (!feeManager.getFeeType().equalsIgnoreCase("3")) {
                            // A save message that was already set, for example from a pinpad
                            // CashTransaction, is kept; otherwise one is built only when the
                            // print-save-message setting is "1" or true cash discount is enabled.
                            if (!Utils.checkStringValue(getPrintSaveMsg())) {
                                if ((Utils.checkStringValue(getPrintSaveMsgEnabled()) && getPrintSaveMsgEnabled().equals("1")) || feeManager.isTrueCashDiscountEnabled()) {
                                    // The saving is the gap between the full total and what cash
                                    // pays. On the break-up route it is the total minus the cash
                                    // discount amount (simple discount) or minus the cash total,
                                    // less any cash advance: total 10.40, cash total 10.00 and no
                                    // cash advance give 0.40. On the card-entry route it is the
                                    // break-up total fee.
                                    double fee = 0.0f;
                                    if (navigationFlag.equalsIgnoreCase("BreakUpPage")) {
                                        if(feeManager.isSimpleDiscountEnabled()) {
                                            fee = BreakUpManager.getInstance().getTotalAmount() - BreakUpManager.getInstance().getCashDiscountAmount() - Utils.getDoubleValue(getCashAdvance());
                                        }
                                        else {
                                            fee = BreakUpManager.getInstance().getTotalAmount() - BreakUpManager.getInstance().getCashTotalAmount() - Utils.getDoubleValue(getCashAdvance());
                                        }
                                    }
                                    else {
                                        fee = BreakUpManager.getInstance().getTotalFee();

                                    }
                                    Utils.logPrint('E', "Fee_check-" + fee);
                                    // When Utils.isValidAmount rejects the saving the message is
                                    // cleared. With true cash discount the merchant message also
                                    // states the saving and the default text is
                                    // Constants.saveMsg_2 rather than Constants.saveMsg; a
                                    // configured save label overrides either.
                                    if (Utils.isValidAmount(fee)) {
                                        String saveMsg;
                                        if (!feeManager.isTrueCashDiscountEnabled()) {
                                            if (Utils.checkStringValue(getSaveMsgLabel()))
                                                saveMsg = getSaveMsgLabel().trim();
                                            else saveMsg = Constants.saveMsg;
                                        } else {
                                            setMerchantCustomMessage("Cash Discount Offered  " + BreakUpManager.getInstance().prepareDisplayAmount(fee));
                                            if (Utils.checkStringValue(getSaveMsgLabel())) {
                                                saveMsg = getSaveMsgLabel().trim();
                                            } else saveMsg = Constants.saveMsg_2;
                                        }
                                        setPrintSaveMsg(saveMsg + " " + BreakUpManager.getInstance().prepareDisplayAmount(fee));
                                    } else {
                                        setPrintSaveMsg("");
                                    }
                                } else {
                                    setPrintSaveMsg("");
                                }
                            }

                            // MSRP data is set only on the break-up route, and with MSRP enabled
                            // on the card-entry route this block changes nothing. When both the
                            // cash discount amount and the total cash amount are valid, the actual
                            // amount ends up as the total cash amount because it is set second.
                            if (feeManager.isMSRPTagEnabled()) {
                                if (navigationFlag.equalsIgnoreCase("BreakUpPage")) {
                                    double msrp = BreakUpManager.getInstance().getMSRPAmount();
                                    setMsrpAmount(String.valueOf(msrp));
                                    if (feeManager.isTrueCashDiscountEnabled()) {

                                        if (Utils.isValidAmount(getCashDiscAmount())) {
                                            setActualAmount(getCashDiscAmount());
                                        }

                                        if (Utils.isValidAmount(getTotalCashAmount())) {
                                            setActualAmount(getTotalCashAmount());
                                        }
                                    }
                                    setMsrpLabel(Utils.checkStringValue(feeManager.getMSRPTagLabel()) ? feeManager.getMSRPTagLabel() : "MSRP");


                                    BreakUpManager.getInstance().clearNAFees();

                                }
                            } else {
                                // Without the MSRP tag the MSRP fields are cleared, so no earlier
                                // value reaches the saved transaction, which reads them in
                                // setTransactionAndBatchData.
                                if (feeManager.isTrueCashDiscountEnabled()) {

                                    if (Utils.isValidAmount(getCashDiscAmount())) {
                                        setActualAmount(getCashDiscAmount());
                                    }

                                    if (Utils.isValidAmount(getTotalCashAmount())) {
                                        setActualAmount(getTotalCashAmount());
                                    }
                                }
                                setMsrpAmount(null);
                                setMsrpLabel(null);

                                BreakUpManager.getInstance().clearNAFees();
                            }
                        }

                        // Runs for every fee type on these two routes, fee type "3" included,
                        // after the receipt fields above are settled.
                        BreakUpManager.getInstance().setCashApplicableData();

                    }

                    // The amount due is reread from the field with any dollar sign removed and
                    // passed on as the fallback amount; transaction type 4 is recorded first.
                    cash = Utils.getAmountWithoutDollarSign(editTextCash.getText().toString());
                    setTransactionType(4);
                    setSummedAmountForDTIFee(cash);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.please_enter_cash_in), Toast.LENGTH_SHORT).show();
                focusingCashInEditText(Utils.checkStringValue(cashIn) ? false : true);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_enter_cash), Toast.LENGTH_SHORT).show();
            focusingCashEditText(Utils.checkStringValue(cash) ? false : true);
        }
    }

    private void calculateTaxData() {
        double ltax = Utils.getDoubleValue(getLocalTax());
        double stax = Utils.getDoubleValue(getStateTax());

        double ltaxcash = Utils.getDoubleValue(getLocalTaxForCash());
        double staxcash = Utils.getDoubleValue(getStateTaxForCash());

        setLocalTax(Utils.getFormattedStringNumber(String.valueOf(ltaxcash)));
        setStateTax(Utils.getFormattedStringNumber(String.valueOf(staxcash)));

        double lfee = ltax - ltaxcash;
        double sfee = stax - staxcash;

        setLocalTaxFee(Utils.getFormattedDoubleNumber(lfee));
        setStateTaxFee(Utils.getFormattedDoubleNumber(sfee));
    }

    /**
     * Sets the summed amount (with DTI fee and discount where applicable) and saves the invoice,
     * or shows the decline screen when the amount is not valid
     */
    private void setSummedAmountForDTIFee(String cash) {
        // On the break-up route the summed amount was prepared earlier, so here it is only
        // checked.
        if (Utils.checkStringValue(navigationFlag) && navigationFlag.equalsIgnoreCase("BreakUpPage")) {

            if (Utils.isValidAmount(getSummedAmount())) {
                insertInvoice();
            } else {
                // Result code "-12" with the negative-amount message; the decline screen is opened
                // with request code 2, the same code onActivityResult handles for the customer
                // copy.
                setRSPCode("-12");
                setDisplayMsg(getResources().getString(R.string.negative_amount_display));
                setRspMsg(Utils.getEnStringResource(context, R.string.negative_amount_display));
                Intent declineIntent = new Intent(context, UIDeclineScreen.class);
                startActivityForResult(declineIntent, 2);
            }
        } else if (!Utils.isValidAmount(getDiscValue()) && feeManager.getFeeType().equalsIgnoreCase("3")) {
            // Fee type "3" with no discount yet: a stored valid actual amount takes precedence
            // over the typed cash, the DTI discount and fee are worked out from that amount, and
            // the total is actual + fee + local tax + state tax + tip - discount, so 10.00 + 0.40
            // + 0.50 + 0.30 + 1.00 - 0.40 gives 11.80.
            if (Utils.checkStringValue(getActualAmount())) {
                if (Utils.isValidAmount(getActualAmount()))
                    cash = Utils.getAmountWithoutDollarSign(getActualAmount());
            }
            setActualAmount(Constants.DOLLAR_SIGN + cash);
            setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            setDiscValue(Utils.getFormattedDoubleNumber(feeManager.getCalculatedDTIDisc(Double.parseDouble(cash))));
            setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
            // The fee comes from BreakUpManager using the base amount and the stored tip together.
            setFeeAmount(Utils.getFormattedDoubleNumber(BreakUpManager.getInstance().getFeeOnTipPreparation(feeManager,
                    Double.parseDouble(cash), Utils.getDoubleValue(getTipAmount()))));
            double actualAmnt = Utils.getDoubleValue(getActualAmount());
            double feeAmnt = Utils.getDoubleValue(getFeeAmount());
            double discValue = Utils.getDoubleValue(getDiscValue());
            double lTax = Utils.getDoubleValue(getLocalTax());
            double sTax = Utils.getDoubleValue(getStateTax());
            Utils.logPrint('E', "ttax"+lTax+sTax);
            double sumAmnt = actualAmnt + feeAmnt + lTax + sTax + Utils.getDoubleValue(getTipAmount()) - discValue;
            setSummedAmount(Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(sumAmnt));

            if (Utils.isValidAmount(getSummedAmount())) {
                insertInvoice();
            } else {
                setRSPCode("-12");
                setDisplayMsg(getResources().getString(R.string.negative_amount_display));
                setRspMsg(Utils.getEnStringResource(context, R.string.negative_amount_display));
                Intent declineIntent = new Intent(context, UIDeclineScreen.class);
                startActivityForResult(declineIntent, 2);
            }
        } else if (Utils.isValidAmount(getDiscValue())) {
            // A discount that is already valid, as set on the card-entry path of
            // checkPinpadCashRequest where the discount was already taken off the total, means the
            // typed amount is itself the final total.
            setSummedAmount(cash);
            if (Utils.isValidAmount(getSummedAmount())) {
                insertInvoice();
            } else {
                setRSPCode("-12");
                setDisplayMsg(getResources().getString(R.string.negative_amount_display));
                setRspMsg(Utils.getEnStringResource(context, R.string.negative_amount_display));
                Intent declineIntent = new Intent(context, UIDeclineScreen.class);
                startActivityForResult(declineIntent, 2);
            }
        } else {
            // No fee or discount applies: those fields are blanked and the total is actual + local
            // tax + state tax + tip, so 10.00 + 0.50 + 0.30 + 1.00 gives 11.80. As above, a stored
            // valid actual amount takes precedence over the typed cash.
            if (Utils.checkStringValue(getActualAmount())) {
                if (Utils.isValidAmount(getActualAmount()))
                    cash = Utils.getAmountWithoutDollarSign(getActualAmount());
            }
            setActualAmount(Constants.DOLLAR_SIGN + cash);
            setDiscLabel("");
            setDiscValue("");
            setFeeAmount("");
            setCustomFeeLabel("");

            double actAmount = Utils.getDoubleValue(getActualAmount()) +
                    Utils.getDoubleValue(getLocalTax()) + Utils.getDoubleValue(getStateTax()) + Utils.getDoubleValue(getTipAmount());

            setSummedAmount(Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(actAmount));

            if (Utils.isValidAmount(getSummedAmount())) {
                insertInvoice();
            } else {
                setRSPCode("-12");
                setDisplayMsg(getResources().getString(R.string.negative_amount_display));
                setRspMsg(Utils.getEnStringResource(context, R.string.negative_amount_display));
                Intent declineIntent = new Intent(context, UIDeclineScreen.class);
                startActivityForResult(declineIntent, 2);
            }
        }
    }

    /**
     * Creates the transaction number and reads the batch number on a worker thread,
     * then saves the transaction
     */
    public void insertInvoice() {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                // Has to be set before setTransactionAndBatchData runs, because that method reads
                // it for the invoice number, transaction id and wallet number.
                txnNumber = Utils.getRandomNumber();
                return dao.getBatchNumber();
            }

            @Override
            public void onPostExecute(Object result) {
                // Any result other than a BatchNumber, null included, leaves batchNumber null.
                if (result instanceof BatchNumber) {
                    batchNumber = (BatchNumber) result;
                } else {
                    batchNumber = null;
                }
                setTransactionAndBatchData();
            }
        }.execute();
    }

    /**
     * set data on batch  and transaction table
     */
    private void setTransactionAndBatchData() {
        String credit_msg = "";
        if (Utils.checkStringValue(getCustomCreditMessage())) {
            credit_msg = BaseActivity.getCustomCreditMessage();
        }
        // BaseActivity state is filled first because the WalletTransaction below is built largely
        // by reading that state back.
        setTransactionMode("");
        setTransactionTitle("SALE");
        setInvoiceNumber(txnNumber);
        setWalletPaymentTxnNumber(txnNumber);
        // A pinpad slave leaves the batch number as it was.
        if (!Utils.isPinPadSlave(context)) {
            setBatchNumber(Utils.getBatchNumber(batchNumber));
        }
        setTransactionID(txnNumber);
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
        setRSPCode("00");
        setWalletPaymentMethod("CASH");
        setTipLine("0");
        setWalletMode(true);
        WalletTransaction walletTransaction = new WalletTransaction();
        // Amount fields are copied as the display strings set earlier, for example the summed
        // amount with Constants.DOLLAR_SIGN in front.
        walletTransaction.setAmount(getActualAmount());
        walletTransaction.setSumAmount(getSummedAmount());
        walletTransaction.setDiscountLabel(getDiscLabel());
        walletTransaction.setDiscount(getDiscValue());
        walletTransaction.setFeeLabel(getFeeLabel());
        walletTransaction.setFeeAmount(getFeeAmount());
        walletTransaction.setInvoice(getInvoiceNumber());
        walletTransaction.setTipAmount(getTipAmount());
        walletTransaction.setLocalTax(getLocalTax());
        walletTransaction.setStateTax(getStateTax());
        walletTransaction.setLocalTaxLabel(getLocalTaxLabel());
        walletTransaction.setStateTaxLabel(getStateTaxLabel());
        walletTransaction.setWalletTransactionNumber(getInvoiceNumber());
        walletTransaction.setTxnDateTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
        walletTransaction.setTpn(preference.getString("tpn", ""));
        walletTransaction.setPinpad(Utils.isPinPadSlave(context));
        walletTransaction.setSpin(getSpinMode());
        walletTransaction.setTransactionType("CASH");
        walletTransaction.setDestType("CASH");
        walletTransaction.setWalletPaymentMethod("CASH");
        walletTransaction.setSaveMsgLabel(getPrintSaveMsg());
        walletTransaction.setMsrpLabel(getMsrpLabel());
        walletTransaction.setMsrpAmount(getMsrpAmount());

        // Item list data is attached only with true cash discount and only when the "itemsList"
        // preference is non-empty; the three preferences are then copied together.
        if (feeManager.isTrueCashDiscountEnabled()) {
            walletTransaction.setFeeType(feeManager.getFeeType());

            Utils.logPrint('I',"TCD UICES itemsListString : "+ preference.getString("itemsList", ""));
            Utils.logPrint('I', "TCD UICES itemsListTotalString : " + preference.getString("itemsListTotalData", ""));
            Utils.logPrint('I', "TCD UICES cashDiscount : " + preference.getString("cashDiscountValue", ""));

            if (Utils.checkStringValue(preference.getString("itemsList", ""))){
                walletTransaction.setItemsList(preference.getString("itemsList", ""));
                walletTransaction.setItemsListTotalData(preference.getString("itemsListTotalData", ""));
                walletTransaction.setCashDiscountValue(preference.getString("cashDiscountValue", ""));
            }
        }

        // Spin mode without pinpad mode gives integration mode 2, or 1 when the spin type is "1",
        // but only when a spin reference id exists; with no reference id the mode is left unset.
        // Every other combination gives 8.
        if (getSpinMode() && !getPinPadMode()) {
            if (Utils.checkStringValue(getSpinRefId())) {
                Utils.logPrint('I', "spinref::" + getSpinRefId());
                walletTransaction.setTxnIntegMode(2);
                if (Utils.checkStringValue(getSpinType())) {
                    if (getSpinType().equalsIgnoreCase("1"))
                        walletTransaction.setTxnIntegMode(1);
                }
                walletTransaction.setSpinRefId(getSpinRefId());
            }
        } else
            walletTransaction.setTxnIntegMode(8);

        // The custom credit message is saved only for fee types "1" and "6".
        if (feeManager.getFeeType().equals("1") || feeManager.getFeeType().equals("6")) {
            if (Utils.checkStringValue(credit_msg))
                walletTransaction.setCredit_msg(credit_msg);
        }
        walletTransaction.setTxnData("");
        walletTransaction.setWalletMode(true);
        walletTransaction.setTransactionTitle("CASH");
        walletTransaction.setResponseCode("");
        walletTransaction.setVoided(false);
        walletTransaction.setTagLabel1(getTagLabel1());
        walletTransaction.setTagValue1(getTagValue1());
        walletTransaction.setTagLabel2(getTagLabel2());
        walletTransaction.setTagValue2(getTagValue2());
        walletTransaction.setTagLabel3(getTagLabel3());
        walletTransaction.setTagValue3(getTagValue3());

        walletTransaction.setLTaxFee(getLocalTaxFee());
        walletTransaction.setGTaxFee(getStateTaxFee());
        walletTransaction.setTxAmountFee(getBaseFee());
        walletTransaction.setTipAmountFee(getTipFee());

        ConnectivityListener connectivityListener = new ConnectivityListener();
        String networkMode = connectivityListener.getConnectivityInstance(context);
        walletTransaction.setNetworkMode(networkMode);

        // The latest-transaction record is written before the transaction; openNextScreen is
        // passed as the insert's callback, so navigation happens from there and not directly here.
        SpinManager.getInstance().insertLatestTxn(this, dao);
        CashManager.getInstance().insertDataIntoDB(this, dao, walletTransaction, result -> openNextScreen());
    }

    /**
     * Used to navigate to next screen
     */
    private void openNextScreen() {
        // The split-payment balance is updated only when the "split_mode_enable_app" preference is
        // "1". In pinpad mode the saved transaction is also uploaded in the background; the tone
        // and the customer copy with request code 2 follow in either case.
        if (preference != null && preference.getString("split_mode_enable_app", "").equals("1")) {
            BLSplitPay.setBalanceSplit(preference);
        }
        if (getPinPadMode()) {
            uploadCashTxnToPortal();
        }
        playAudioTone(true);
        Intent customerCopyIntent = new Intent(CashActivity.this, UICustomerCopyScreen.class);
        startActivityForResult(customerCopyIntent, 2);
    }

    /**
     * Find transaction from database & upload the data to portal
     */
    private void uploadCashTxnToPortal() {
        // AsyncTask.execute keeps the database read and the work request off the main thread. The
        // lookup uses the wallet payment number set in setTransactionAndBatchData, and any failure
        // is only logged.
        AsyncTask.execute(() -> {
            //this method call in pinpad mode only
            try {
                WalletTransaction transaction = dao.findTxnBasedOnPendingTxnNo(getWalletPaymentTxnNumber(), false);
                OtherTxnManager otherTxnManager = new OtherTxnManager().getInstance(context);
                otherTxnManager.sendWorkRequest(transaction, false, true);
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
    }

    /**
     * Used to audio tone when cash transaction successfully completed
     */
    private void playAudioTone(boolean forCash) {
        AudioPlay audioplay = new AudioPlay(context, forCash);
        audioplay.playTone();
    }

    @Override
    public void onClick(View view) {
        // Cancel blanks the discount value and label in shared state, then closes with result 0.
        int id = view.getId();
        if (id == R.id.back_icon) {
            setDiscValue("");
            setDiscLabel("");
            closePage(0);
        } else if (id == R.id.tl_nextLinear) {
            // Next stops the idle timer and then runs the same validation as done on the cash-in
            // keypad.
            stopScreenTimeOutThread();
            validationForCash();
        } else if (id == R.id.textViewDollar) {
            // Tapping the dollar sign refocuses the amount due without resetting it.
            focusingCashEditText(false);
        } else if (id == R.id.linearLayoutCashIn || id == R.id.editTextCashIn) {
            Utils.logPrint('E', "cash in "+
                    "" +  editTextCashIn.getText().toString() + " ----  "
                    + Utils.checkStringValue(editTextCashIn.getText().toString()));
            // An empty cash-in field is reset to defaults on focus, while one with text is kept.
            focusingCashInEditText(Utils.checkStringValue(editTextCashIn.getText().toString()) ? false : true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the cash field is registered; returning true consumes every touch, so the keypad
        // stays the only way to edit it.
        if (view.getId() == R.id.editTextCash) {
            focusingCashEditText(false);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 covers both the decline screen and the customer copy. Result 0 clears the
        // discount and closes with 0, result 1 closes with 1, and any other result leaves the page
        // open.
        if (requestCode == 2) {
            if (resultCode == 0) {
                setDiscValue("");
                setDiscLabel("");
                closePage(0);
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    /**
     * @param resultCode either 1 or 0 only
     */
    private void closePage(int resultCode) {
        // The idle timer is stopped before finishing, and the result goes back with an empty
        // Intent.
        stopScreenTimeOutThread();
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release restarts the idle timer, the back key included.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "keyCode::::CASH::" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back clears the discount and closes with result 0, the same as the cancel icon.
                setDiscValue("");
                setDiscLabel("");
                closePage(0);
                break;
            default:
                // Keys other than Enter, pound and keycode 56 recompute the change.
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_POUND &&
                        keyCode != 56) {
                    checkBalance();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    //Called when Screen Idle
    @Override
    public void callBack(int value) {
        // Closes with result 1 when the page is in the foreground, or, when it is not, if the
        // context held by BaseActivity is this activity and Utils.isSleepState reports sleep. Any
        // exception is logged and the page stays open.
        try {
            Utils.logPrint('I', "callback return cash activity" + value);

            WeakReference<Context> con = getmContext();
            if (isActivtyForeGround || (null != context && con != null && (con.get() instanceof CashActivity) && Utils.isSleepState(context))) {
               closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

}
