package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.webservice.CallBackBaseUrl;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.adapters.AdapterRecentTxnList;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.ui_noreceipt.UIEmailReceiptActivity;
import com.bellera.app.top.uilayer.ui_noreceipt.UISMSReceiptActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.ImageSaver;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class UIReprintReceiptActivity extends BaseActivity implements CommunicationListener, MyCallback {
    private Context context = null;
    private Activity activity = null;
    DeviceProfile deviceProfile;
    ScreenTimer screenTimer;
    private final String INVOICE_NUMBER = "INVOICE_NUMBER";
    private final String LAST_DIGITS = "LAST_DIGITS";
    private BottomSheetBehavior keyBoardSheetBehavior = null;

    private LinearLayout printBottomSheetElegant = null;
    private BottomSheetBehavior printSheetBehavior = null;
    private CardView printCardView = null;
    private CardView emailCardView = null;
    private CardView SMSCardView = null;
    private AppCompatImageView closeImage;
    PrintReceipt printReceipt;
    private SheetLoader sheetLoader = null;
    private ProgressLoader progressLoader = null;
    private KeyboardView keyboardView = null;

    private Animation editTextAnimation = null;

    private AppCompatImageView closeBtn = null;

    private LinearLayout printBottomSheet = null;
    private LinearLayout nextLinear = null;
    private AppCompatImageView nextBtn = null;

    private AppCompatImageView filterClose = null;

    private boolean isActivtyForeGround;
    private TextInputLayout invoiceTil = null;
    private TextInputEditText invoiceEdt = null;
    private TextInputLayout cNumberTil = null;
    private TextInputEditText cNumberEdt = null;
    private LinearLayout searchFilter = null;
    private AppCompatTextView errorTxt = null;
    private RecyclerView recentTxnListView = null;
    private ArrayList<Transaction> transactionList = new ArrayList<>();
    private AdapterRecentTxnList recentTxnListAdapter = null;
    private CommonAppPreference preference;
    private Thread printingThread = null;
    private LinearLayout keyBoardBottomSheet = null;
    private ImageSaver imageSaver = null;
    private AppDatabase database = null;
    private DAO dao = null;
    private Tip tipData = null;
    private Tip tipObject = null;
    private Transaction selectedTransaction = null;
    private String navigation;
    private String cardNo;
    private FeeManager feeManager;
    private final Handler handler = new Handler();
    private String currentEditText = null;
    private CommunicationListener communicationListener = null;
    private boolean isCustomerClicked, isMailClicked, isSmsClicked;
    private boolean isScreenClosed = false;
    int uicount = 0;
    MyThread th;
    Executor ex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprint_receipt);
        context = this;
        activity = this;
        communicationListener = this;
        initRoomDB();
        feeManager = new FeeManager();
        closeBtn = findViewById(R.id.arr_close_icon);
        nextLinear = findViewById(R.id.arr_nextLinear);
        nextBtn = findViewById(R.id.arr_next_icon);
        invoiceTil = findViewById(R.id.arr_invoiceTil);
        invoiceEdt = findViewById(R.id.arr_invoiceEdt);
        cNumberTil = findViewById(R.id.arr_cNumberTil);
        cNumberEdt = findViewById(R.id.arr_cNumberEdt);
        filterClose = findViewById(R.id.arr_filterCloseIcon);
        recentTxnListView = findViewById(R.id.arr_recentTxnListView);
        errorTxt = findViewById(R.id.arr_errorLayout);
        searchFilter = findViewById(R.id.search_filter);
        if (getIntent().hasExtra("navigationFrom")) {
            navigation = getIntent().getExtras().getString("navigationFrom");
        }
        if (getIntent().hasExtra(Constants.CARD_NO_4_DIGITS)) {
            cardNo = getIntent().getExtras().getString(Constants.CARD_NO_4_DIGITS);
        }
        Utils.logPrint('I', "Reprint getFeelPreference start" + navigation);
        Utils.logPrint('I', "Reprint getFeelPreference start" + cardNo);
        keyBoardBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        printBottomSheet = findViewById(R.id.vrs_bottomSheetLinear);
        sheetLoader = findViewById(R.id.arr_sheetLoader);
        progressLoader = new ProgressLoader(activity);
        preference = new CommonAppPreference(context);
        Utils.logPrint('I', "Reprint getFeelPreference start");
        if (FeelHelper.getFeelPreference(context, "Bold") != null) {
            printSheetBehavior = BottomSheetBehavior.from(printBottomSheet);
            closeImage = findViewById(R.id.vrs_closeImage);
            SMSCardView = findViewById(R.id.vrs_SMSCardView);
            emailCardView = findViewById(R.id.vrs_emailCardView);
            printCardView = findViewById(R.id.vrs_printCardView);
        } else {
            printSheetBehavior = BottomSheetBehavior.from(printBottomSheet);
            closeImage = findViewById(R.id.vrs_closeImage);
            SMSCardView = findViewById(R.id.vrs_SMSCardView);
            emailCardView = findViewById(R.id.vrs_emailCardView);
            printCardView = findViewById(R.id.vrs_printCardView);
        }
        initFilterLayout();
        initKeyBoard();
        setClickEvents();
        initKeyBoardBottomSheet();
        initRecyclerView();
        setClickListeners();
        setEditorActionListener();
        initialiseBitmap();
        enableSmsLayout(true);
        enableEmailLayout(true);
        enablePrintLayout();
        if (Utils.checkStringValue(navigation) && navigation.equalsIgnoreCase("duplicateReprint")) {
            if (Utils.checkStringValue(cardNo)) {
                cNumberEdt.setText(cardNo);
                validatecNumber();
            }
        } else {
            enableTransactionList(false);
            getRecentTransactionData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
    }

    @Override
    protected void onPause() {
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Utils.logPrint('D', "Idle_Screen_Timer onTouchEvent: ");
        stopScreenTimeOutThread();
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        return super.onTouchEvent(event);

    }


    private void showPrintingLoader(boolean isLoading, boolean isCustomerReceipt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sheetLoader.showLoaderSheet(isLoading);
                if (isLoading) {
                    if (isCustomerReceipt) {
                        sheetLoader.setLoaderDescription(2);
                    } else {
                        sheetLoader.setLoaderDescription(1);
                    }
                }
            }
        });

    }

    private void initFilterLayout() {
        invoiceEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        cNumberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        Utils.disableKeyBoard(invoiceEdt);
        Utils.disableKeyBoard(cNumberEdt);
        filterClose.setOnClickListener(v -> {
            clearErrorEnabled(invoiceTil);
            clearErrorEnabled(cNumberTil);
            setFilterLayoutDefault();
            getRecentTransactionData();
        });
        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        invoiceEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.logPrint('I', "onFocusChange");
                stopScreenTimeOutThread();
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                currentEditText = hasFocus ? INVOICE_NUMBER : null;
                if (hasFocus) {
                    cNumberTil.setVisibility(View.GONE);
                    filterClose.setVisibility(View.VISIBLE);
                    invoiceEdt.startAnimation(editTextAnimation);
                    keyBoardBottomSheet.setVisibility(View.VISIBLE);
                    openKeyBoardBottomSheet();
                }
            }
        });
        invoiceEdt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkKeyBoardStatusAndOpen();
            }
            return false;
        });
        cNumberEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.logPrint('I', "cNumberEdt onFocusChange");
                stopScreenTimeOutThread();
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                currentEditText = hasFocus ? LAST_DIGITS : null;
                if (hasFocus) {
                    invoiceTil.setVisibility(View.GONE);
                    filterClose.setVisibility(View.VISIBLE);
                    cNumberEdt.startAnimation(editTextAnimation);
                    openKeyBoardBottomSheet();
                }
            }
        });
        cNumberEdt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkKeyBoardStatusAndOpen();
            }
            return false;
        });
    }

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
        closeKeyBoardBottomSheet();
    }

    private void clearFilterEditText() {
        invoiceEdt.setText("");
        invoiceTil.clearFocus();
        cNumberEdt.setText("");
        cNumberTil.clearFocus();
    }


    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case INVOICE_NUMBER:
                            invoiceEdt.append(value);
                            break;
                        case LAST_DIGITS:
                            cNumberEdt.append(value);
                            break;
                    }
                }
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                closeKeyBoardBottomSheet();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case INVOICE_NUMBER:
                            validateApprovalCode();
                            break;
                        case LAST_DIGITS:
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
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                if (currentEditText != null) {
                    if (Utils.checkStringValue(currentEditText)) {
                        switch (currentEditText) {
                            case INVOICE_NUMBER:
                                invoiceEdt.setText("");
                                break;
                            case LAST_DIGITS:
                                cNumberEdt.setText("");
                                break;
                        }

                    }
                }
            }
        });
    }

    private void deleteText() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case INVOICE_NUMBER:
                    Utils.deleteEditTxtValue(invoiceEdt);
                    break;
                case LAST_DIGITS:
                    Utils.deleteEditTxtValue(cNumberEdt);
                    break;
            }
        }
    }

    private void validateApprovalCode() {
        clearErrorEnabled(invoiceTil);
        String approvalCode = invoiceEdt.getText().toString();
        if (approvalCode.length() > 0) {
            if (Utils.checkStringValue(approvalCode)) {
                getFilterListFromServer("invoice", approvalCode, "");
            } else {
                invoiceTil.setError(getResources().getString(R.string.enter_tran_number));
            }
        } else {
            if (selectedTransaction != null && selectedTransaction.isSelected) {
                setTransactionData();
                showMerchantCopyAlertDialog();
            }
        }
    }

    private void validatecNumber() {
        clearErrorEnabled(cNumberTil);
        String cNumber = cNumberEdt.getText().toString();
        if (cNumber.length() > 0) {
            if (Utils.checkStringValue(cNumber)) {
                if (cNumber.length() < 4) {
                    cNumberTil.setError(getResources().getString(R.string.enter_card_last_four_digit));
                } else {
                    getFilterListFromServer("card", "", cNumber);
                }
            } else {
                cNumberTil.setError(getResources().getString(R.string.enter_card_number));
            }
        } else {
            if (selectedTransaction != null && selectedTransaction.isSelected) {
                setTransactionData();
                showMerchantCopyAlertDialog();
            }
        }
    }

    private void clearErrorEnabled(TextInputLayout textInputLayout) {
        if (textInputLayout.isErrorEnabled()) {
            textInputLayout.setErrorEnabled(false);
        }
    }

    private void setClickListeners() {
        nextLinear.setOnClickListener(v -> {
            closePrintBottomSheet();
            stopScreenTimeOutThread();
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
            if (currentEditText != null && currentEditText.length() > 0) {
                switch (currentEditText) {
                    case INVOICE_NUMBER:
                        validateApprovalCode();
                        break;
                    case LAST_DIGITS:
                        validatecNumber();
                        break;
                }
            } else {
                if (selectedTransaction != null && selectedTransaction.isSelected) {
                    if (currentEditText != null && currentEditText.length() > 0) {
                        switch (currentEditText) {
                            case INVOICE_NUMBER:
                                validateApprovalCode();
                                break;
                            case LAST_DIGITS:
                                validatecNumber();
                                break;
                        }
                    } else {
                        nextLinear.setEnabled(false);
                        setTransactionData();
                        showMerchantCopyAlertDialog();

                    }
                } else {
                    stopScreenTimeOutThread();
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                }
            }

            closeKeyBoardBottomSheet();
        });

        closeImage.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
            closePrintBottomSheet();
        });
    }


    private void moveToSMSReceiptScreen(Transaction transaction) {
        if (!isSmsClicked) {
            isSmsClicked = true;
            String finalCN = transaction.getCardMaskPan();
            setCardLast4digits(finalCN.substring(finalCN.length() - 4));
            setInvoiceNumber(transaction.getInvoice());
            setCardType(transaction.getCardType());
            setMobile(transaction.getPhoneNumber());
            Utils.logPrint('E', "transaction.getPhoneNumber()" + transaction.getPhoneNumber());
            setEmail(transaction.getEmail());
            setTxnId(transaction.getTxnId());
            stopScreenTimeOutThread();
            Intent intent = new Intent(context, UISMSReceiptActivity.class);
            intent.putExtra("navigation", "reprintEntry");
            startActivityForResult(intent, 2);
        }
    }

    private void moveToEmailReceiptScreen(Transaction transaction) {
        if (!isMailClicked) {
            isMailClicked = true;
            String finalCN = transaction.getCardMaskPan();
            setCardLast4digits(finalCN.substring(finalCN.length() - 4));
            setInvoiceNumber(transaction.getInvoice());
            setCardType(transaction.getCardType());
            setMobile(transaction.getPhoneNumber());
            Utils.logPrint('E', "transaction.getEmailId()" + transaction.getEmail());

            setEmail(transaction.getEmail());
            setTxnId(transaction.getTxnId());
            stopScreenTimeOutThread();
            Intent intent = new Intent(context, UIEmailReceiptActivity.class);
            intent.putExtra("navigation", "reprintEntry");
            startActivityForResult(intent, 2);
        }
    }

    private void enableNextButton(boolean isEnabled) {
        nextBtn.setAlpha(isEnabled ? 1 : 0.4f);
        if (!isEnabled) {
            selectedTransaction = null;
        }
    }

    private void openPrintBottomSheet(boolean isClosePrintingThread) {
        printBottomSheet.setVisibility(View.VISIBLE);
        if (printSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            printSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            stopScreenTimeOutThread();
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        }
        if (isClosePrintingThread) {
            closePrintingThread();
        }
    }

    private void closePrintBottomSheet() {
        printBottomSheet.setVisibility(View.GONE);
        if (printSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            printSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        isMailClicked = false;
        isSmsClicked = false;
    }

    private void setTransactionData() {
        if (selectedTransaction != null) {
            if (2 == selectedTransaction.getTxnType()) {
                setCardType("DEBIT");
            } else if (3 == selectedTransaction.getTxnType()) {
                setCardType("EBT");
            } else {
                setCardType(selectedTransaction.getCardType());
            }

            setCardMaskPan("xxxxxx" + Utils.getFourDigitPan(selectedTransaction.getCardMaskPan()));

            if (Utils.checkStringValue(selectedTransaction.getInvoice())) {
                setInvoiceNumber(selectedTransaction.getInvoice());
            }
            setBatchNumber(selectedTransaction.getBatchNumber());
            Utils.logPrint('I', "selectedTransaction.getTxnCode():::" + selectedTransaction.getTxnCode());
            Utils.logPrint('I', "selectedTransaction.txntitle():::" + selectedTransaction.getTransactionTitle());
            if (selectedTransaction.isVoided()) {
                setTransactionTitle(Utils.setTxnTitleByOldTxn(selectedTransaction.getTxnCode()));
            } else {
                if (Utils.checkStringValue(selectedTransaction.getTransactionTitle()))
                    setTransactionTitle(selectedTransaction.getTransactionTitle());
                else {
                    setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(selectedTransaction.getTxnCode()));
                }
                if (Utils.checkStringValue(selectedTransaction.getVoidFlag())) {
                    if (selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")) {
                        String title = Utils.checkStringValue(selectedTransaction.getTransactionTitle()) ? selectedTransaction.getTransactionTitle() : Utils.getTxnTypeNameFromTxnTypeCode(selectedTransaction.getTxnCode());
                        if (!title.contains("VOID")) {
                            setTransactionTitle("VOID " + title);
                        }
                    }
                }
            }

            setTransactionMode(selectedTransaction.getTransactionMode());
            setTxnCode(selectedTransaction.getTxnCode());
            Utils.logPrint('I', "selectedTransaction.getResponseCode():::" + selectedTransaction.getResponseCode());
            Utils.logPrint('I', "selectedTransaction.getRspMsg():::" + selectedTransaction.getRspMsg());

            if ((Utils.checkStringValue(selectedTransaction.getResponseCode()) && selectedTransaction.getResponseCode().equalsIgnoreCase("10")) || (Utils.checkStringValue(selectedTransaction.getRspMsg()) && selectedTransaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL"))) {
                setRSPCode("00");
                double orgTxnAmnt = Utils.getDoubleValue(selectedTransaction.getAmount());
                double sumTxnAmnt = Utils.getDoubleValue(selectedTransaction.getSumAmount());
                setActualAmount(selectedTransaction.getSumAmount());
                setSummedAmount(selectedTransaction.getSumAmount());
                Utils.logPrint('I', "selectedTransaction.isVoided():::" + selectedTransaction.isVoided());
                Utils.logPrint('I', "selectedTransaction.getVoidFlag():::" + selectedTransaction.getVoidFlag());
                if (selectedTransaction.isVoided() || Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")) {
                } else {
                    Utils.logPrint('I', "selectedTransaction.getVoidFlag() inside due:::");
                    double due = sumTxnAmnt - orgTxnAmnt;
                    if (due > 0.0) {
                        setDueAmnt(String.valueOf(due));

                    } else {
                        setDueAmnt(String.valueOf(orgTxnAmnt - sumTxnAmnt));
                    }
                }
            } else {
                setNumberResponseCode();
                if (Utils.isValidAmount(selectedTransaction.getDueAmount())) {
                    double sumAmnt = Utils.getDoubleValue(selectedTransaction.getSumAmount());
                    double dueAmnt = Utils.getDoubleValue(selectedTransaction.getDueAmount());
                    double netAmnt = sumAmnt - dueAmnt;
                    setActualAmount(Utils.getFormattedDoubleNumber(netAmnt));
                    setSummedAmount(Utils.getFormattedDoubleNumber(netAmnt));
                } else {
                    if (selectedTransaction.isVoided() || Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")) {
                        setActualAmount(selectedTransaction.getSumAmount());
                    } else {
                        setActualAmount(selectedTransaction.getAmount());

                    }
                    setSummedAmount(selectedTransaction.getSumAmount());

                }
                setDueAmnt(selectedTransaction.getDueAmount());
            }
            setRRNCode(selectedTransaction.getRrnCode());
            setHCN(selectedTransaction.getHCN());
            sethName(selectedTransaction.getCardHolderName());
            setAppCode(selectedTransaction.getAppCode());
            setPinMode(String.valueOf(selectedTransaction.getPinMode()));
            setGiftMode(selectedTransaction.isGift());
            setBalanceAmnt(selectedTransaction.getGiftBalanceAmount());
            try {
                setEbtCashBalance(selectedTransaction.getEbtCashBalance());
            } catch (Exception e) {
                e.printStackTrace();
                setEbtCashBalance("");
            }

            if (selectedTransaction.getTxnCode() != 4) {

                String tip = selectedTransaction.getTipAmount();
                String adjustTip = selectedTransaction.getAdjustedTip();
                double tipAmount = 0.0;
                double adjustedTipAmount = 0.0;
                if (Utils.checkStringValue(tip) && !tip.equalsIgnoreCase("0")) {
                    tipAmount = Utils.getDoubleValue(tip);
                }
                if (Utils.checkStringValue(adjustTip) && !adjustTip.equalsIgnoreCase("0")) {
                    adjustedTipAmount = Utils.getDoubleValue(adjustTip);
                }
                double finalTip = tipAmount + adjustedTipAmount;
                if (Utils.isValidAmount(String.valueOf(finalTip))) {
                    setTipLine("0");

                    setTipAmount(String.valueOf(finalTip));
                } else {
                    if (TipManager.getInstance().tipIsAvailable(tipData) && Utils.checkStringValue(tipData.getTIP_LINE()) && tipData.getTIP_LINE().equalsIgnoreCase("1")) {
                        if ((selectedTransaction.getTxnType() != 2 && selectedTransaction.getTxnType() != 3) && (selectedTransaction.getTxnCode() != 2 && selectedTransaction.getTxnCode() != 3 && selectedTransaction.getTxnCode() != 4) && (!selectedTransaction.isGift() && selectedTransaction.getTxnCode() != 9) && (!selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && !selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")))) {

                            setTipLine("1");
                        } else {
                            setTipLine("0");
                        }
                        setTipAmount("");
                    } else {
                        setTipLine("0");
                        setTipAmount("");
                    }
                }
                if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                    setTipAmount("");
                } else {
                    String feeLabel = "";
                    if (Utils.checkStringValue(selectedTransaction.getFeeLabel())) {
                        feeLabel = selectedTransaction.getFeeLabel();
                    } else {
                        if (feeManager != null && feeManager.feeIsAvailable() && Utils.checkStringValue(feeManager.getLabelText())) {
                            feeLabel = feeManager.getLabelText();
                        } else {
                            feeLabel = "Fee";
                        }
                    }
                    String localTax = "";
                    if (Utils.checkStringValue(selectedTransaction.getLocalTaxLabel())) {
                        localTax = selectedTransaction.getLocalTaxLabel();
                    } else {
                        if (TaxManager.getInstance().isTaxEnabled(tipObject)) {
                            localTax = TaxManager.getInstance().getLocalTaxLabel(tipObject);
                        }
                    }

                    String stateTax = "";
                    if (Utils.checkStringValue(selectedTransaction.getStateTaxLabel())) {
                        stateTax = selectedTransaction.getStateTaxLabel();
                    } else {
                        if (TaxManager.getInstance().isTaxEnabled(tipObject)) {
                            stateTax = TaxManager.getInstance().getStateTaxLabel(tipObject);
                        }
                    }
                    setFeeAmount(selectedTransaction.getFeeAmount());
                    setCustomFeeLabel(feeLabel);
                    setLocalTax(selectedTransaction.getLocalTax());
                    setStateTax(selectedTransaction.getStateTax());
                    setLocalTaxLabel(localTax);
                    setStateTaxLabel(stateTax);
                    setCashAdvance(Utils.checkStringValue(selectedTransaction.getCashAdvanceAmnt()) ? selectedTransaction.getCashAdvanceAmnt() : "");
                    setDiscLabel(Utils.checkStringValue(selectedTransaction.getDiscountLabel()) ? selectedTransaction.getDiscountLabel() : "");
                    setDiscValue(Utils.checkStringValue(selectedTransaction.getDiscount()) ? selectedTransaction.getDiscount() : "");
                    if (Utils.isValidAmount(getDiscValue()) && !Utils.checkStringValue(getDiscLabel())) {
                        setDiscLabel("DISC");
                    }
                    if ((selectedTransaction.getTxnType() == 1 || selectedTransaction.getTxnType() == 2) && (!Utils.checkStringValue(getDiscLabel()) || !Utils.checkStringValue(getDiscValue()))) {

                        if (Utils.checkStringValue(getFeeLabel()) && getFeeLabel().equalsIgnoreCase("CUST SVC")) {
                            setDiscLabel("DISC");
                            setDiscValue("0.00");
                        }
                    }
                }
                Constants.isAllowSignature = true;
                if (Utils.checkStringValue(selectedTransaction.getSignatureLine()))
                    setSignatureLine(selectedTransaction.getSignatureLine());
                else setSignatureLine("");

            }

            String[] timeDate = selectedTransaction.getTxnDateTime().split(" ");
            if (timeDate.length > 0) {
                setCurrentDate(timeDate[0]);
                setCurrentTime(timeDate[1]);
            }
            if (Utils.checkStringValue(selectedTransaction.getInvoice())) {
                setTransactionID(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            }

            if (selectedTransaction.isTreatDebitAsCashApplied()) {
                setTrueCashDisFeeAmount("0.00");
                setPrintSaveMsg(selectedTransaction.getPrintSaveMsg());
            }
            Utils.logPrint('I', "TxnConstant.invoice:::" + getInvoiceNumber());
            Utils.logPrint('I', "getRspMsg():::" + selectedTransaction.getRspMsg());
            setHostTxnId(selectedTransaction.getHost_txn_id());
            if (selectedTransaction.getResponseCode().equalsIgnoreCase("00") && !Utils.checkStringValue(selectedTransaction.getRspMsg())) {
                setDisplayMsg("APPROVAL " + selectedTransaction.getAppCode());
            } else if (selectedTransaction.getResponseCode().equalsIgnoreCase("10")) {
                setDisplayMsg("PARTIAL APPROVAL");
            } else {
                setDisplayMsg(Utils.checkStringValue(selectedTransaction.getRspMsg()) ? selectedTransaction.getRspMsg() : "");
            }
            setTransactionType(selectedTransaction.getTxnType());
            String signaturePath = selectedTransaction.getSignaturePath();
            if (Utils.checkStringValue(signaturePath)) {
                Utils.logPrint('I', "signaturePath::::" + signaturePath);
                if (signaturePath.contains("/IPosGo/Signatures/")) {
                    setSignatureLine("1");
                    Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(signaturePath);
                } else {
                    NetworkCall networkCall = new NetworkCall();
                    networkCall.getInstance(context).getPortalBaseUrl(context, dao, new CallBackBaseUrl() {
                        @Override
                        public void getStatus(Object object) {
                            String finalUrlPath;
                            if (signaturePath.contains("v1/")) {
                                finalUrlPath = object + signaturePath;
                            } else {
                                finalUrlPath = object + "v1/" + signaturePath;
                            }
                            new BackgroundDBTask((Activity) context) {
                                @Override
                                public Object doInBackground() {
                                    try {
                                        setSignatureLine("1");
                                        URL url = new URL(finalUrlPath);
                                        Utils.logPrint('I', "path " + url);
                                        try (InputStream inputStream = ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream()) {
                                            Constants.bitmap = BitmapFactory.decodeStream(inputStream);
                                        }
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Object object) {
                                }
                            }.execute();
                        }
                    });
                }


            } else {
                Constants.isAllowSignature = false;
                Constants.bitmap = null;
            }

            Utils.logPrint('I', "selectedTransaction.getEmvTags():::" + selectedTransaction.getEmvTags());
            if (selectedTransaction.getEmvTags() != null) {
                try {
                    JSONObject json = new JSONObject(selectedTransaction.getEmvTags());
                    setAid(json.has("aid") ? json.getString("aid") : "");
                    setTsi(json.has("tsi") ? json.getString("tsi") : "");
                    setTvr(json.has("tvr") ? json.getString("tvr") : "");
                    setApplication_Name(json.has("appName") ? json.getString("appName") : "");
                    setTc(json.has("tc") ? json.getString("tc") : "");
                    setPinMode(json.has("pinStatus") ? json.getString("pinStatus") : "");
                    int additionalMode = json.has("additionalEntryMode") ? json.getInt("additionalEntryMode") : 0;
                    if (additionalMode == 1 || additionalMode == 2 || (Utils.checkStringValue(selectedTransaction.getExternalRrn()) && !selectedTransaction.getExternalRrn().equalsIgnoreCase("0"))) {
                        if (additionalMode != 3) {

                            setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");
                        } else {
                            setSpinRefId("");
                        }
                    } else {
                        setSpinRefId("");
                    }
                    if (json.has("msrpLabel")) {
                        if (Utils.checkStringValue(json.optString("msrpLabel"))) {
                            setMsrpLabel(json.optString("msrpLabel"));
                        }
                    }
                    setMsrpAmount(getActualAmount());
                    if (json.has(NetWorkConstants.savingsMsgLabel)) {
                        if (Utils.checkStringValue(json.optString(NetWorkConstants.savingsMsgLabel))) {
                            setPrintSaveMsg(json.optString(NetWorkConstants.savingsMsgLabel));
                        }
                    }

                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            } else {
                // Standalone Model

                setAid(selectedTransaction.getAid() != null ? selectedTransaction.getAid() : "");
                setTsi(selectedTransaction.getTsi() != null ? selectedTransaction.getTsi() : "");
                setTvr(selectedTransaction.getTvr() != null ? selectedTransaction.getTvr() : "");
                setApplication_Name(selectedTransaction.getApplication_name() != null ? selectedTransaction.getApplication_name() : "");
                setTc(selectedTransaction.getTc() != null ? selectedTransaction.getTc() : "");
                setPinMode(String.valueOf(selectedTransaction.getPinMode()));

                if (selectedTransaction.getTxnIntegMode() == 1 || selectedTransaction.getTxnIntegMode() == 2 || (Utils.checkStringValue(selectedTransaction.getSpinRefId()) && !selectedTransaction.getSpinRefId().equalsIgnoreCase("0"))) {
                    if (selectedTransaction.getTxnIntegMode() != 3) {
                        setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                    } else {
                        setSpinRefId("");
                    }

                } else {
                    setSpinRefId("");
                }
            }
            Utils.logPrint('E', "getSpinRefId(): " + getSpinRefId());

            if (Utils.checkStringValue(getSpinRefId())) {
                setTagLabel1("");
                setTagValue1("");
                setTagLabel2("");
                setTagValue2("");
                setTagLabel3("");
                setTagValue3("");
                setSpinTags();
            } else {
                setCust1("");
                setCust1Value("");
                setCust2("");
                setCust2Value("");
                setCust3("");
                setCust3Value("");
                setStandaloneTags();
            }


            Utils.logPrint('I', "selectedTransaction.getRspMsg():::::" + selectedTransaction.getRspMsg());

            if ((selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) && Utils.checkStringValue(selectedTransaction.getRspMsg()) && selectedTransaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL")) {
                setRSPCode("05");
                setDisplayMsg("Declined - P");
                setVoidStatus(true);
            } else if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                setRSPCode("05");
                setDisplayMsg("Declined - V");
                setVoidStatus(true);
            } else {
                setNumberResponseCode();
                setDisplayMsg(Utils.checkStringValue(selectedTransaction.getRspMsg()) ? selectedTransaction.getRspMsg() : "");
            }
            if (Utils.checkStringValue(selectedTransaction.getFeeMode()) && (selectedTransaction.getFeeMode().equalsIgnoreCase("1") || selectedTransaction.getFeeMode().equalsIgnoreCase("6"))) {
                setCustomCashMessage(Utils.checkStringValue(selectedTransaction.getCash_msg()) ? selectedTransaction.getCash_msg() : "");
            }
        }
        if (screenTimer != null) {
            setPromoTitle(screenTimer.getPAP_RCPT_TITL());
            setPromoId(screenTimer.getPROMO_ID());
            setPromoMsg(screenTimer.getPAP_RCPT_MSG());
            if (deviceProfile != null) {
                setPromoUrl(Utils.getEmbededPromoUrl(screenTimer, AmountManager.getInstance().getTpn(context, deviceProfile), getTxnId()));
            }
            setPromoDetailsId(screenTimer.getP_PROMO_ID());
        }
    }

    private void setStandaloneTags() {
        Utils.logPrint('E', "selectedTransaction.getTagLabel1():" + selectedTransaction.getTagLabel1());

        if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && selectedTransaction.getTagLabel1().contains(",")) {
            String[] valueArray = selectedTransaction.getTagValue1().split(",");
            String[] labelArray = selectedTransaction.getTagLabel1().split(",");
            if (valueArray.length == 3) {
                setTagLabel1(Utils.checkStringValue(labelArray[0]) ? labelArray[0] : "");
                setTagValue1(Utils.checkStringValue(valueArray[0]) ? valueArray[0] : "");
                setTagLabel2(Utils.checkStringValue(labelArray[1]) ? labelArray[1] : "");
                setTagValue2(Utils.checkStringValue(valueArray[1]) ? valueArray[1] : "");
                setTagLabel3(Utils.checkStringValue(labelArray[2]) ? labelArray[2] : "");
                setTagValue3(Utils.checkStringValue(valueArray[2]) ? valueArray[2] : "");
            } else if (valueArray.length == 2) {
                setTagLabel1(Utils.checkStringValue(labelArray[0]) ? labelArray[0] : "");
                setTagValue1(Utils.checkStringValue(valueArray[0]) ? valueArray[0] : "");
                setTagLabel2(Utils.checkStringValue(labelArray[1]) ? labelArray[1] : "");
                setTagValue2(Utils.checkStringValue(valueArray[1]) ? valueArray[1] : "");
                setTagLabel3("");
                setTagValue3("");
            } else if (valueArray.length == 1) {
                setTagLabel1(Utils.checkStringValue(labelArray[0]) ? labelArray[0] : "");
                setTagValue1(Utils.checkStringValue(valueArray[0]) ? valueArray[0] : "");
                setTagLabel2("");
                setTagValue2("");
                setTagLabel3("");
                setTagValue3("");
            }

        } else {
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
    }

    private void setNumberResponseCode() {
        try {
            int responseCode = Utils.checkStringValue(selectedTransaction.getResponseCode()) ? Integer.parseInt(selectedTransaction.getResponseCode()) : 0;
            if (responseCode == 0) {
                setRSPCode("00");
            } else {
                setRSPCode(selectedTransaction.getResponseCode());
            }
        } catch (Exception e) {
            Utils.logPrint('I', "Reprint exception : " + Utils.stackTraceToString(e));

            setRSPCode(selectedTransaction.getResponseCode());
        }
    }

    private void setSpinTags() {
        if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && selectedTransaction.getTagLabel1().contains(",")) {
            String[] valueArray = selectedTransaction.getTagValue1().split(",");
            String[] labelArray = selectedTransaction.getTagLabel1().split(",");
            if (valueArray.length == 3) {
                setCust1(Utils.checkStringValue(labelArray[0]) ? labelArray[0] : "");
                setCust1Value(Utils.checkStringValue(valueArray[0]) ? valueArray[0] : "");
                setCust2(Utils.checkStringValue(labelArray[1]) ? labelArray[1] : "");
                setCust2Value(Utils.checkStringValue(valueArray[1]) ? valueArray[1] : "");
                setCust3(Utils.checkStringValue(labelArray[2]) ? labelArray[2] : "");
                setCust3Value(Utils.checkStringValue(valueArray[2]) ? valueArray[2] : "");
            } else if (valueArray.length == 2) {
                setCust1(Utils.checkStringValue(labelArray[0]) ? labelArray[0] : "");
                setCust1Value(Utils.checkStringValue(valueArray[0]) ? valueArray[0] : "");
                setCust2(Utils.checkStringValue(labelArray[1]) ? labelArray[1] : "");
                setCust2Value(Utils.checkStringValue(valueArray[1]) ? valueArray[1] : "");
                setCust3("");
                setCust3Value("");
            } else if (valueArray.length == 1) {
                setCust1(Utils.checkStringValue(labelArray[0]) ? labelArray[0] : "");
                setCust1Value(Utils.checkStringValue(valueArray[0]) ? valueArray[0] : "");
                setCust2("");
                setCust2Value("");
                setCust3("");
                setCust3Value("");
            }

        } else {
            if (Utils.checkStringValue(selectedTransaction.getTagLabel1()) && Utils.checkStringValue(selectedTransaction.getTagValue1())) {
                setCust1(selectedTransaction.getTagLabel1());
                setCust1Value(selectedTransaction.getTagValue1());
            } else {
                setCust1("");
                setCust1Value("");
            }
            if (Utils.checkStringValue(selectedTransaction.getTagLabel2()) && Utils.checkStringValue(selectedTransaction.getTagValue2())) {
                setCust2(selectedTransaction.getTagLabel2());
                setCust2Value(selectedTransaction.getTagValue2());
            } else {
                setCust2("");
                setCust2Value("");
            }
            if (Utils.checkStringValue(selectedTransaction.getTagLabel3()) && Utils.checkStringValue(selectedTransaction.getTagValue3())) {
                setCust3(selectedTransaction.getTagLabel3());
                setCust3Value(selectedTransaction.getTagValue3());
            } else {
                setCust3("");
                setCust3Value("");
            }
        }
    }


    private void initKeyBoardBottomSheet() {
        keyBoardSheetBehavior = BottomSheetBehavior.from(keyBoardBottomSheet);
        keyBoardSheetBehavior.setDraggable(false);
        keyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    private void checkKeyBoardStatusAndOpen() {
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    private void openKeyBoardBottomSheet() {
        keyBoardBottomSheet.setVisibility(View.VISIBLE);
        if (keyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void closeKeyBoardBottomSheet() {
        keyBoardBottomSheet.setVisibility(View.GONE);
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void initRoomDB() {
        database = AppDatabase.getDatabase(activity);
        dao = database.dao();
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                tipData = dao.getTip();
                deviceProfile = dao.getDeviceProfile();
                screenTimer = dao.getScreenTimer();
                setDeviceModelInfo(Utils.getModel());
                tipObject = dao.getTip();
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
            }
        }.execute();
    }

    private void getFilterList(String type, String textlet) {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                if (type.equals("invoice")) {
                    return dao.findTransaction("%" + textlet + "%");
                } else {
                    return dao.fetchCardNo(textlet);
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
        ArrayList<Transaction> transactionArrayList = (ArrayList<Transaction>) object;
        if (!transactionArrayList.isEmpty()) {
            transactionList.clear();
            transactionList.addAll(transactionArrayList);
            if (transactionList != null && !transactionList.isEmpty()) {
                enableSearchMsg(false);
                enableTransactionList(true);
                enableNextButton(true);
                setSelectedForOneTransaction();
                recentTxnListAdapter.notifyDataSetChanged();
            } else {
                enableSearchMsg(false);
                enableNextButton(true);
                enableTransactionList(false);
            }
        } else {
            transactionList.clear();
            setSelectedForOneTransaction();
            enableNextButton(true);
            enableSearchMsg(false);
            enableTransactionList(false);
        }
        clearSearchText();
        if (Utils.checkStringValue(navigation)) {
            if (Utils.checkStringValue(cardNo)) {
                cNumberEdt.setText(cardNo);
                navigation = "";
                cardNo = "";
            }
        }
    }

    private void getFilterListFromServer(String filterType, String invoiceNumber, String nameOnCard) {
        if (Utils.isNetWorkConnected()) {
            AlertDialog loader = Utils.showLoader((Activity) context, getResources().getString(R.string.fetching_trans), getResources().getString(R.string.please_wait_msg));
            ArrayList<Transaction> transactionArrayList = new ArrayList<>();
            getReprintRequest(invoiceNumber, nameOnCard, new StatusUpdateInterface() {
                @Override
                public void getData(Object object) {
                    if (object instanceof JSONObject) {
                        JSONObject reqObj = (JSONObject) object;
                        NetworkCall networkCall = new NetworkCall();
                        networkCall.getInstance(context).getTxnDetailsApi(context, dao, preference.getString("tpn", ""), reqObj.toString(), new RetrofitCallBack() {
                            @Override
                            public void onSuccess(int requestCode, Object response) {
                                try {
                                    loader.dismiss();
                                } catch (IllegalArgumentException e) {
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                } catch (NullPointerException e) {
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                } catch (Exception e) {
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                }
                                if (response instanceof Response) {
                                    Response<ResponseBody> rawResponse = (Response<ResponseBody>) response;
                                    if (rawResponse.body() != null) {
                                        try {
                                            Gson gson = new Gson();
                                            TransactionFetchModel EFTModel = gson.fromJson(rawResponse.body().string(), TransactionFetchModel.class);
                                            transactionArrayList.clear();
                                            transactionArrayList.addAll(EFTModel.getData());
                                            Utils.logPrint('I', "transactionList.size " + transactionArrayList.size());
                                            setFilterList(transactionArrayList);
                                        } catch (Exception e) {
                                            setFilterList(transactionArrayList);
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                        }
                                    } else {
                                        setFilterList(transactionArrayList);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int requestCode, Object errorResponse) {
                                if (!isScreenClosed) {
                                    try {
                                        loader.dismiss();
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                    setFilterList(transactionArrayList);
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

    private void getReprintRequest(String invoiceNumber, String nameOnCard, StatusUpdateInterface statusUpdateInterface) {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("tpnBatchNumber", "");
            reqObj.put("txnType", "reprint");
            reqObj.put("invoiceNumber", Utils.appendzero(invoiceNumber));
            reqObj.put("maskedPan", nameOnCard);
            Utils.logPrint('I', "Reprint req " + reqObj);
            statusUpdateInterface.getData(reqObj);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            statusUpdateInterface.getData(reqObj);
        }
    }

    private void getRecentTransactionData() {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.fetchLastTxn();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof Transaction) {
                    Transaction txn = (Transaction) object;
                    ArrayList<Transaction> transactionArrayList = new ArrayList<>();

                    if (txn.getResponseCode() != null && txn.getResponseCode().equalsIgnoreCase("00")) {
                        transactionArrayList.add(txn);
                    }
                    transactionList.clear();
                    transactionList.addAll(getNonPreAuthTransaction(transactionArrayList));

                    if (transactionList != null && !transactionList.isEmpty()) {
                        setSelectedForOneTransaction();
                        enableTransactionList(true);
                        enableNextButton(true);
                        recentTxnListAdapter.notifyDataSetChanged();
                    } else {
                        transactionList.clear();
                        setSelectedForOneTransaction();
                        enableTransactionList(false);
                        enableNextButton(true);
                    }
                } else {
                    transactionList.clear();
                    setSelectedForOneTransaction();
                    enableTransactionList(false);
                    enableNextButton(true);
                }
            }
        }.execute();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recentTxnListView.setLayoutManager(linearLayoutManager);
        recentTxnListAdapter = new AdapterRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        recentTxnListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                if (object instanceof Transaction) {
                    Transaction transaction = (Transaction) object;
                    boolean isSelected = transaction.isSelected();
                    selectedTransaction = !isSelected ? transaction : null;
                    enableNextButton(!isSelected);
                    closePrintBottomSheet();
                }
            }
        });
    }

    private ArrayList<Transaction> getNonPreAuthTransaction(ArrayList<Transaction> transactionList) {
        ArrayList<Transaction> nonPreAuthTxnList = new ArrayList<>();
        for (Transaction transaction : transactionList) {
            Utils.logPrint('I', "transaction.getTransactionTitle()1::::" + transaction.getTransactionTitle());
            if (Utils.isAllowToReprint(transaction.getTransactionTitle())) {
                String adjustedTip = transaction.getAdjustedTip();
                if (Utils.checkStringValue(adjustedTip) && !adjustedTip.equalsIgnoreCase("0") && !transaction.isVoided()) {
                    adjustedTip = adjustedTip.replace(Constants.DOLLAR_SIGN, "");
                    String amount = transaction.getSumAmount().replace(Constants.DOLLAR_SIGN, "");
                    transaction.setSumAmount(Utils.checkIfTipAdjustedToTransaction(amount, adjustedTip));
                }
                nonPreAuthTxnList.add(transaction);
            }
        }
        return nonPreAuthTxnList;
    }

    private void enableTransactionList(boolean isEnabled) {
        errorTxt.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    private void enableSearchMsg(boolean isEnabled) {
        searchFilter.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    private void setSelectedForOneTransaction() {
        if (!transactionList.isEmpty()) {
            if (transactionList.size() == 1) {
                transactionList.get(0).setSelected(true);
                selectedTransaction = transactionList.get(0);
                if (Utils.checkStringValue(navigation)) {
                    if (Utils.checkStringValue(cardNo)) {
                        setTransactionData();
                        showMerchantCopyAlertDialog();
                    }
                }
                enableNextButton(true);
            } else {
                selectedTransaction = null;
                enableNextButton(true);
            }
        } else {
            selectedTransaction = null;
            enableNextButton(true);
        }
    }

    private void showTxnSuccessDialog() {
        try {
            PopUpDialog popUpDialog = new PopUpDialog(activity);

            int highlightColor = context.getResources().getColor(R.color.primary);
            int bgColor;
            if (getRSPCode().equalsIgnoreCase("00")) {
                bgColor = context.getResources().getColor(R.color.green_dark);
            } else {
                bgColor = context.getResources().getColor(R.color.red);
            }

            popUpDialog.setTitle(context.getResources().getString(R.string.txn_sts), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.primary));
            popUpDialog.setContent(context.getResources().getString(R.string.txn_sts_approved), Color.WHITE, context.getResources().getColor(R.color.white), context.getResources().getDimension(com.intuit.sdp.R.dimen._9sdp));
            popUpDialog.setDescription(context.getResources().getString(R.string.txn_sts_approval_code) + " " + getAppCode(), Color.WHITE, context.getResources().getDimension(com.intuit.sdp.R.dimen._7sdp));
            popUpDialog.setContentPosition(1001);
            popUpDialog.setAlertBackgroundColor(bgColor);
            popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), bgColor);
            popUpDialog.setHighLightNeutralBtn(true);
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setCancellable(false);
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    popUpDialog.dissmissDialog();
                }

                @Override
                public void onNegativeButtonClicked() {
                    popUpDialog.dissmissDialog();
                }

                @Override
                public void onNeutralButtonClicked() {
                    openPrintBottomSheet(true);
                    nextLinear.setEnabled(true);
                    popUpDialog.dissmissDialog();
                }
            });
            popUpDialog.showPopUpDialog();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set click events
     **/
    private void setClickEvents() {
        closeBtn.setOnClickListener(v -> {
            closePage(1);
        });
    }


    /**
     * Handle back press once the loader is dismissed
     **/
    @Override
    public void onBackPressed() {
        if (sheetLoader != null && sheetLoader.isDismissed()) {
            checkBottomSheetsAreClosed();
        }
    }

    private void checkBottomSheetsAreClosed() {
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (printSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                printSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                closePage(1);
            }
        }
    }

    /**
     * Close page with the given result code
     *
     * @param result - result code.
     **/
    private void closePage(int result) {
        clearPrinterBuffer();
        isScreenClosed = true;
        setResult(result, new Intent());
        finish();
    }

    /**
     * Clear printer buffer
     **/
    private void clearPrinterBuffer() {
        if (printReceipt != null) {
            printReceipt.clearPrinterBuffer();
        }
    }

    /**
     * Initialise image saver if needed
     **/
    private void initialiseBitmap() {
        if (imageSaver == null) {
            initImageSaver();
        }
    }

    private void initImageSaver() {
        imageSaver = new ImageSaver(context);
    }

    /**
     * Initialise print thread
     * prints customer and merchant copy based on params
     **/
    public void initialisePrintThread(String printType, Tip tipData, String printAmnt) {
        printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Receipt receipt = dao.getReceipt();
                    setDeviceModelInfo(dao.getDeviceDetails().getDeviceModelName());
                    String deviceModel = getDeviceModelInfo();
                    String amount = Utils.removeDecimalFromAmount(Constants.DOLLAR_SIGN + printAmnt);
                    switch (printType) {
                        case "MERCHANT_COPY":
                            printMerchantCopy(receipt, deviceModel);
                            break;
                        case "CUSTOMER_COPY":
                            printCustomerCopy(receipt, deviceModel, tipData, amount);
                            break;
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', "exp--" + e.getMessage());
                    handleErrorCase(2001);
                }
            }
        });
        printingThread.start();
    }

    /**
     * Screen updates based on params and print, email etc enabled/not
     *
     * @param receipt   receipt object prepared from parsed response
     * @param deviceMdl device model to update UI
     **/
    private void adaptUIBasedOnParams(Receipt receipt, String deviceMdl) {
        try {
            Utils.logPrint('E', "---MODEL---:" + deviceMdl);
            String receiptMode = receipt.getCUSTOMER_COPY();
            Utils.logPrint('I', "receipt.receipt.getCUSTOMER_COPY():::" + receiptMode);
            if (Utils.checkStringValue(receiptMode)) {
                JSONArray arrMode = new JSONArray(receiptMode);
                for (int j = 0; j < arrMode.length(); j++) {
                    enableBasedOnMode(arrMode.getString(j), deviceMdl);
                }
            }
        } catch (JSONException e) {
            handleErrorCase(2001);
        } catch (Exception ex) {
            handleErrorCase(2001);
        }
    }


    private void closePrintingThread() {
        if (printingThread != null && printingThread.isAlive()) {
            Utils.logPrint('E', "---printing-thread---:" + "CLOSED");
            printingThread.interrupt();
        }
    }


    /**
     * To print merchant copy and open customer copy print screen
     *
     * @param receipt   receipt object prepared from parsed response
     * @param deviceMdl device model to update UI
     **/
    private void printMerchantCopy(Receipt receipt, String deviceMdl) {
        try {
            if (Utils.isPrinterHardwareEnabled(deviceMdl)) {
                setUpAndStartPrint(receipt, deviceMdl, tipData, false);
            } else {
                nextLinear.setEnabled(true);
                openPrintBottomSheet(true);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * To print customer copy from print icon
     *
     * @param receipt   receipt object prepared from parsed response
     * @param deviceMdl device model to update UI
     **/
    private void printCustomerCopy(Receipt receipt, String deviceMdl, Tip tipData, String printAmnt) {
        if (Utils.isPrinterHardwareEnabled(deviceMdl)) {
            setPrintCopyCode('\u0002');
            setUpAndStartPrint(receipt, deviceMdl, tipData, true);
        } else {
            Toast.makeText(context, getResources().getString(R.string.NO_PRINTER), Toast.LENGTH_SHORT).show();
            closePrintBottomSheet();
            closePrintingThread();
        }
    }

    /**
     * Starts printing when a response code is present, otherwise moves on as if printing finished
     */
    private void setUpAndStartPrint(Receipt receipt, String deviceModel, Tip tipData, boolean isCustomerCopy) {
        if (Utils.checkStringValue(getRSPCode())) {
            Utils.logPrint('I', "print json" + BLFrameJsonTxnPrint.BLFrameJson(receipt, deviceModel, tipData, isCustomerCopy));
            Utils.logPrint('I', "printFormatResult::::null");
            printReceipt = new PrintReceipt(context, null, deviceModel);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintProcessing() {
                }

                @Override
                public void onPrintingStarted() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextLinear.setEnabled(false);
                            showPrintingLoader(true, isCustomerCopy);
                            closePrintBottomSheet();
                        }
                    });
                }

                @Override
                public void onPrintDone() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextLinear.setEnabled(true);
                            dismissPrintingLoader();
                            if (isCustomerCopy) {
                                closePrintBottomSheet();
                                closePage(1);
                            } else {
                                openPrintBottomSheet(false);
                            }
                        }
                    });
                    closePrintingThread();
                }

                @Override
                public void onPrintFailed(int errCode) {
                    if (isCustomerCopy) {
                        isCustomerClicked = false;
                    }
                    handleErrorCase(errCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextLinear.setEnabled(true);
                        }
                    });
                }
            });
            printReceipt.triggerPrinter(getApplicationContext());
        } else {
            nextLinear.setEnabled(true);
            if (isCustomerCopy) {
                closePrintBottomSheet();
                closePage(1);
            } else {

                openPrintBottomSheet(false);
            }
        }
    }

    private void dismissPrintingLoader() {
        showPrintingLoader(false, false);
    }

    /**
     * To set and navigate to sms receipt
     *
     * @param isSmsEnabled flag indicating sms is enabled or not
     **/
    private void enableSmsLayout(boolean isSmsEnabled) {
        SMSCardView.setAlpha(isSmsEnabled ? 1 : 0.4f);
        SMSCardView.setEnabled(isSmsEnabled);
        if (isSmsEnabled) {
            SMSCardView.setOnClickListener(v -> {
                stopScreenTimeOutThread();
                if (transactionList.size() > 0) {
                    if (selectedTransaction != null) {
                        moveToSMSReceiptScreen(selectedTransaction);
                        closePrintBottomSheet();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * To set and navigate to email receipt
     *
     * @param isEmailEnabled flag indicating email is enabled or not
     **/
    private void enableEmailLayout(boolean isEmailEnabled) {
        emailCardView.setAlpha(isEmailEnabled ? 1 : 0.4f);
        emailCardView.setEnabled(isEmailEnabled);
        if (isEmailEnabled) {
            emailCardView.setOnClickListener(v -> {
                stopScreenTimeOutThread();
                if (transactionList.size() > 0) {
                    if (selectedTransaction != null) {
                        moveToEmailReceiptScreen(selectedTransaction);
                        closePrintBottomSheet();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * To enable print options layout
     **/
    private void enablePrintLayout() {
        boolean isPrinterEnabled = Utils.isPrinterHardwareEnabled(Utils.getModel());
        if (isPrinterEnabled) {
            printCardView.setAlpha(1f);
        } else {
            printCardView.setAlpha(0.4f);
        }
        printCardView.setEnabled(isPrinterEnabled);
        if (isPrinterEnabled) {
            printCardView.setOnClickListener(v -> {
                stopScreenTimeOutThread();
                if (selectedTransaction != null && selectedTransaction.getSumAmount() != null) {

                    setTransactionData();
                    if (!isCustomerClicked) {
                        isCustomerClicked = true;
                        initialisePrintThread("CUSTOMER_COPY", tipData, selectedTransaction.getSumAmount());
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * @param mode print, sms, email enabled mode
     */
    private void enableBasedOnMode(String mode, String deviceModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode.equalsIgnoreCase("email")) {
                    enableEmailLayout(false);
                } else if (mode.equalsIgnoreCase("SMS")) {
                    enableSmsLayout(false);
                } else if (mode.equalsIgnoreCase("PRINT")) {
                    enablePrintLayout();
                }
            }
        });

    }


    /**
     * Show alert based on the print error code
     */
    private void handleErrorCase(int errCode) {
        closePrintingThread();
        dismissPrintingLoader();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(errCode == -4 ? getResources().getString(R.string.NO_PAPER_ROLL) : getResources().getString(R.string.UNABLE_TO_PRINT));
            }
        });
    }


    public void showDialog(String message) {
        stopScreenTimeOutThread();
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        Integer colorCodeFromAttr = Utils.getColorCodeFromAttr(activity, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(activity.getResources().getString(R.string.dialog_title), activity.getResources().getColor(R.color.white), colorCodeFromAttr);
        popUpDialog.setContent(message, activity.getResources().getColor(R.color.black), activity.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setAlertBackgroundColor(colorCodeFromAttr);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(5000L, communicationListener);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }


    private void showMerchantCopyAlertDialog() {
        stopScreenTimeOutThread();
        if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
            PopUpDialog popUpDialog = new PopUpDialog(activity);
            Integer colorCodeFromAttr = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
            popUpDialog.setTitle(getResources().getString(R.string.REPRINT_MERCHANT), context.getResources().getColor(R.color.white), colorCodeFromAttr);
            popUpDialog.setContent(getResources().getString(R.string.NEED_MERCHANT), activity.getResources().getColor(R.color.black), activity.getResources().getColor(R.color.white));
            popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setAlertBackgroundColor(colorCodeFromAttr);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setHighLightNegativeBtn(true);
            popUpDialog.setCancellable(false);
            popUpDialog.setAlertLifeTime(5000L, communicationListener);
            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    popUpDialog.dissmissDialog();
                    setPrintCopyCode('\u0001');
                    if (selectedTransaction != null) {
                        initialisePrintThread("MERCHANT_COPY", tipData, selectedTransaction.getSumAmount());
                    }
                }

                @Override
                public void onNegativeButtonClicked() {
                    openPrintBottomSheet(true);
                    nextLinear.setEnabled(true);

                }

                @Override
                public void onNeutralButtonClicked() {
                    nextLinear.setEnabled(true);
                }
            });
            popUpDialog.showPopUpDialog();
        } else {
            showTxnSuccessDialog();
        }
    }


    /**
     * Start screen timeout thread
     **/
    private void startScreenTimeOutThread(long delayMillis) {
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UIReprintReceiptActivity " + delayMillis);
    }

    /**
     * Stop screen timeout thread
     **/
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }

        Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread: UIReprintReceiptActivity ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_CANCELED) {
                isSmsClicked = false;
                isCustomerClicked = false;
                isMailClicked = false;
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::VS::" + keyCode);
        if (sheetLoader != null && sheetLoader.isDismissed()) {
            stopScreenTimeOutThread();
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    closeKeyBoardBottomSheet();
                    closePrintBottomSheet();
                    Utils.logPrint('I', "currentEditText" + currentEditText);
                    if (Utils.checkStringValue(currentEditText)) {
                        switch (currentEditText) {
                            case INVOICE_NUMBER:
                                validateApprovalCode();
                                break;
                            case LAST_DIGITS:
                                validatecNumber();
                                break;
                        }
                    } else {
                        if (selectedTransaction != null && selectedTransaction.isSelected) {
                            setTransactionData();
                            showMerchantCopyAlertDialog();
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.SELECT_TRANSACTION), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    closePage(1);
                    break;
                case KeyEvent.KEYCODE_DEL:
                    deleteText();
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    private void setEditorActionListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closePrintingThread();
    }

    @Override
    public void communicationStatus(Boolean isCommunicationSuccess) {
        if (isCommunicationSuccess) {
            nextLinear.setEnabled(true);
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        } else {
            nextLinear.setEnabled(false);
        }
    }

    @Override
    public void callBack(int flag) {
        try {
            Utils.logPrint('I', "callback return reprint receipt" + flag);
            WeakReference<Context> weakReference = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || weakReference == null || !(weakReference.get() instanceof UIReprintReceiptActivity) || !Utils.isSleepState(context))
                    return;
            }
            closePage(1);
        } catch (Exception exception) {
            Utils.logPrint('E', Utils.stackTraceToString(exception));
        }
    }

    public void clearSearchText() {
        clearErrorEnabled(invoiceTil);
        clearErrorEnabled(cNumberTil);
        setFilterLayoutDefault();
    }


}
