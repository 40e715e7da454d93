/*
 * Shows the payment links stored in the local database and lets the user narrow them by a tag of
 * up to eight characters typed on an on-screen keypad in a bottom sheet. A refresh pulls the
 * server list and copies each server response message onto the stored rows with the same reference
 * code. Tapping a row asks the server for that link's status and stores the returned details. All
 * results go through setFilterList, which refills the one list shared with the adapter. An idle
 * timer (MyThread on a single-thread executor) is stopped before network, dialog or navigation
 * work and restarted when it ends; when the timer calls callBack, the page closes with result 1.
 */
package com.bellera.app.top.uilayer.send_link;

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
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.business.models.PreSaleTxnFetchModel;
import com.bellera.app.top.business.models.SendPaymentLink;
import com.bellera.app.top.business.models.send_link.InvoiceListReq;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.AdapterSentLinkRecentTxnList;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import com.bellera.app.top.uilayer.pre_sale_ticket.UIPreSaleTicketScreen;
import com.bellera.app.top.uilayer.send_link.business.SendLinkManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements MyCallback so the idle timer started in reStartScreenTimeOutThread can report back
 * through callBack.
 */
public class UISendPaymentLinkList extends BaseActivity implements MyCallback {

    /**
     * th and ex are the current idle timer and the executor it runs on; both are replaced on each
     * restart, and a null th means no timer is running.
     */
    MyThread th;// screentimeout
    Executor ex;

    private AppCompatTextView errorTxt;

    private RecyclerView recentTxnListView;
    private AdapterSentLinkRecentTxnList recentTxnListAdapter = null;
    private Context context = null;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether a timeout may
     * close the page while the activity is in the background.
     */
    private boolean isActivtyForeGround;
    private LinearLayoutCompat backLinear;
    private FloatingActionButton openNextScreen;
    private LinearLayoutCompat addNewPresaleLinear;

    private DAO dao;
    /**
     * Passed to each new MyThread and overwritten by the count that callBack receives just before
     * the page closes.
     */
    int uicount = 0;

    private AppCompatImageView imageViewRefresh;
    private RelativeLayout relativeLayoutFilterSection;
    private AppCompatImageView filterClose;
    private TextInputLayout textInputLayoutTag;
    private TextInputEditText editTextTag;
    private Animation editTextAnimation;
    /**
     * Holds TAG_VALUE while the tag field has focus and null otherwise; every keypad action checks
     * it, so keys pressed with no field focused change nothing.
     */
    private String currentEditText = null;

    private LinearLayout keyBoardBottomSheet;
    private BottomSheetBehavior keyBoardSheetBehavior;
    private KeyboardView keyboardView;

    private BottomSheetBehavior printSheetBehavior;
    private SeperatorTextView view;

    private final String TAG_VALUE = "TAG_VALUE";
    /**
     * The same list instance is handed to the adapter in initRecyclerView, so setFilterList must
     * change its contents in place; assigning a new list would leave the adapter showing the old
     * one.
     */
    private final ArrayList<SendPaymentLink> transactionList = new ArrayList<>();
    private final SendLinkManager sendLinkManager = new SendLinkManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uipre_sale_transaction_list);
        initView();
        initRecyclerView();
        clickListeners();
        initFilterLayout();
        initKeyBoard();
        initKeyBoardBottomSheet();
        // Start with the error text shown and the list hidden until some data arrives.
        enableTransactionList(false);
        // A caller may pass a ready list under "intentPreSaleList"; without it the screen stays
        // empty until a refresh, a filter or a return from another screen fills it.
        if (getIntent().hasExtra("intentPreSaleList")) {
            ArrayList<SendPaymentLink> preSaleList = (ArrayList<SendPaymentLink>) getIntent().getSerializableExtra("intentPreSaleList");
            setFilterList(preSaleList);
        }

        reStartScreenTimeOutThread();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    private void initView() {
        // Stored as both Context and, through casts in later methods, as the Activity for the
        // loader and the background database tasks.
        context = this;
        dao = AppDatabase.getDatabase(this).dao();
        errorTxt = findViewById(R.id.av_errorLayout);
        openNextScreen = findViewById(R.id.pst_floatingActionButton);
        backLinear = findViewById(R.id.tl_backLinear);
        addNewPresaleLinear = findViewById(R.id.pst_add_linear);
        recentTxnListView = findViewById(R.id.pst_recyclerview);
        imageViewRefresh = findViewById(R.id.imageViewRefresh);
        relativeLayoutFilterSection = findViewById(R.id.relativeLayout3);
        editTextTag = findViewById(R.id.arr_invoiceEdt);
        filterClose = findViewById(R.id.arr_filterCloseIcon);
        view = findViewById(R.id.view);
        textInputLayoutTag = findViewById(R.id.arr_invoiceTil);
        keyBoardBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
    }

    /**
     * Stopping first leaves at most one timer started from here, and each restart gets a new
     * single-thread executor because the previous one has been shut down.
     */
    private void reStartScreenTimeOutThread(){
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('D',"Idle_Screen_Timer startScreenTimeOutThread: UIPreSaleTransactionList ");
    }

    /**
     * Does nothing when th is null, so calling it twice in a row is harmless; shutdown() does not
     * interrupt the task it has already accepted, so ending the timer's work is left to
     * setRunning(false).
     */
    public void stopScreenTimeOutThread(){
        if(th!= null){
            th.setRunning(false);
            th = null;
            if (ex instanceof ExecutorService) {
                ((ExecutorService) ex).shutdown();
            }
            Utils.logPrint('D',"Idle_Screen_Timer stopScreenTimeOutThread:UIPreSaleTransactionList ");
        }
    }

    private void clickListeners() {
        // The floating button and the add row do the same thing: stop the timer and open the
        // ticket screen.
        openNextScreen.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            intentToPreSaleScreen();
        });
        addNewPresaleLinear.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            intentToPreSaleScreen();
        });
        // Back returns result code 1 to the caller.
        backLinear.setOnClickListener(view -> closePage(1));
        imageViewRefresh.setOnClickListener(view -> {
            // false selects the server fetch, which also rewrites the local rows before showing
            // them.
            getPreSaleListWebservice(false);
        });
    }

    private void initKeyBoardBottomSheet() {
        // Dragging is turned off so only code opens and closes the keypad; the callback methods
        // are left empty.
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

    private void initFilterLayout() {
        // The length filter limits the tag to eight characters, whether they come from typing or
        // from setText.
        editTextTag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        Utils.disableKeyBoard(editTextTag);
        // Closing the filter empties the field, hides the icon, collapses the keypad and reloads
        // the full local list; the timer is stopped here and the reload callback starts it again.
        filterClose.setOnClickListener(view -> {
            editTextTag.setError(null);
            clearErrorEnabled(textInputLayoutTag);
            setFilterLayoutDefault();

            getAllRecentDataList();
            stopScreenTimeOutThread();
        });
        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        // Each focus change restarts the timer and records whether the tag field is active;
        // gaining focus also shows the close icon, plays the animation and expands the keypad.
        editTextTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                reStartScreenTimeOutThread();
                currentEditText = hasFocus ? TAG_VALUE : null;
                if (hasFocus) {
                    filterClose.setVisibility(View.VISIBLE);
                    editTextTag.startAnimation(editTextAnimation);
                    openKeyBoardBottomSheet();
                }
            }
        });
        // A second tap on a field that already has focus does not fire the focus listener, so this
        // opens the keypad again if it was collapsed; returning false lets the field still handle
        // the touch.
        editTextTag.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkKeyBoardStatusAndOpen();
            }
            return false;
        });
    }

    private void setFilterLayoutDefault() {
        if (editTextTag.getVisibility() == View.GONE) {
            editTextTag.setVisibility(View.VISIBLE);
        }
        if (filterClose.getVisibility() == View.VISIBLE) {
            filterClose.setVisibility(View.GONE);
        }
        clearFilterEditText();
        closeKeyBoardBottomSheet();
    }


    /**
     * Clearing focus sends hasFocus=false to the focus listener, which sets currentEditText back
     * to null.
     */
    private void clearFilterEditText() {
        editTextTag.setText("");
        textInputLayoutTag.clearFocus();
    }

    private void initKeyBoard() {
        // Every key restarts the idle timer; typed characters go to the tag field only while it is
        // the active field.
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                reStartScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText) &&
                        TAG_VALUE.equals(currentEditText)) {
                    editTextTag.append(value);
                }
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                closeKeyBoardBottomSheet();
                if (Utils.checkStringValue(currentEditText) &&
                        TAG_VALUE.equals(currentEditText)) {
                    validateFilterValue();
                } else {
                    reStartScreenTimeOutThread();
                }
            }

            @Override
            public void onDeleteText() {
                reStartScreenTimeOutThread();
            deleteText();
            }

            @Override
            public void onClearAll() {
                reStartScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText) &&
                        TAG_VALUE.equals(currentEditText)) {
                    editTextTag.setText("");
                }
            }
        });
    }

    /**
     * Removes text from the tag field only while it is the active field, so a delete key with
     * nothing focused changes nothing.
     */
    private void deleteText() {

        if (Utils.checkStringValue(currentEditText) &&
                TAG_VALUE.equals(currentEditText)) {
            Utils.deleteEditTxtValue(editTextTag);
        }
    }

    /**
     * Error display is turned off only when it is on.
     */
    private void clearErrorEnabled(TextInputLayout textInputLayout) {
        if (textInputLayout.isErrorEnabled()) {
            textInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Expands only from the collapsed state, while openKeyBoardBottomSheet expands from any state
     * other than expanded.
     */
    private void checkKeyBoardStatusAndOpen() {
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void openKeyBoardBottomSheet() {
        if (keyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void closeKeyBoardBottomSheet() {
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A tag accepted by Utils.checkStringValue starts a filtered database query; otherwise the
     * field shows the enter_tag_number error and the timer is restarted, since nothing else will
     * restart it.
     */
    private void validateFilterValue() {
        clearErrorEnabled(textInputLayoutTag);
        String tag = editTextTag.getText().toString();
        if (Utils.checkStringValue(tag)) {
            getFilterDataFromDB(tag);
        } else {
            editTextTag.setError(getString(R.string.enter_tag_number));
            reStartScreenTimeOutThread();
        }
    }


    /**
     * The result code tells the caller how the page closed: 1 for back and idle timeout, 0 for the
     * DEL key when the field is not focused.
     */
    private void closePage(int id) {
        stopScreenTimeOutThread();
        setResult(id, new Intent());
        finish();
    }

    /**
     * The filter is reset before leaving; the timer was already stopped by the click handler and
     * is restarted after the return through onActivityResult.
     */
    private void intentToPreSaleScreen() {
        setFilterLayoutDefault();
        startActivityForResult(new Intent(context, UIPreSaleTicketScreen.class), 26);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recentTxnListView.setLayoutManager(linearLayoutManager);
        recentTxnListAdapter = new AdapterSentLinkRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        // Only SendPaymentLink items are handled; the timer is stopped for the status request, and
        // commonListener receives the resulting status string.
        recentTxnListAdapter.setListItemClickListener((position, object, commonListener) -> {
            if (object instanceof SendPaymentLink) {
                stopScreenTimeOutThread();
                SendPaymentLink trans = (SendPaymentLink) object;
                getPreSaleTxnStatus(position, trans, trans.getRefCode(), commonListener);
            }
        });

    }

    private void getFilterDataFromDB(String refCode) {

        // A List result replaces the shown rows, including with an empty list that hides them; any
        // other result keeps the current rows, and both paths restart the timer.
        sendLinkManager.getSendLinkListFilter(context, dao, true, refCode,result -> {
            if(result instanceof List){
                setFilterList((ArrayList<SendPaymentLink>)result);
                reStartScreenTimeOutThread();
            }else{
                reStartScreenTimeOutThread();
            }
        });

    }

    private void getAllRecentDataList() {
        // Reloads every local row through the same path as the filter, with the timer restarted in
        // both branches.
        sendLinkManager.getSendLinkList(context,true,dao,result -> {
            if(result instanceof List){
                setFilterList((ArrayList<SendPaymentLink>)result);
                reStartScreenTimeOutThread();
            }else{
                reStartScreenTimeOutThread();
            }
        });
    }

    /**
     * With isLocalDb false the server list is fetched behind a loader and merged into the
     * database; with true only stored rows are read and shown.
     */
    private void getPreSaleListWebservice(boolean isLocalDb) {

        if (!isLocalDb) {
            if (Utils.isNetWorkConnected()) {
                stopScreenTimeOutThread();
                // The loader is dismissed in the callback before the result is checked, so it
                // closes on success and on failure.
                AlertDialog loaderAlert=Utils.showLoader(((Activity) context), "", getResources().getString(R.string.please_wait_msg));
                sendLinkManager.getSendLinkList(context,isLocalDb,dao,result -> {
                    loaderAlert.dismiss();
                    if(result instanceof List){
                        updateLocalDbALlTxnStatus((ArrayList<SendPaymentLink>)result);
                    } else {
                        reStartScreenTimeOutThread();
                    }
                });

            } else {
                reStartScreenTimeOutThread();
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } else {
            // In the local branch the timer is restarted only when the result is a List.
            stopScreenTimeOutThread();
            sendLinkManager.getSendLinkList(context,isLocalDb,dao,result -> {
                if(result instanceof List){
                    ArrayList<SendPaymentLink> preSaleTicketList = (ArrayList<SendPaymentLink>)result;
                    reStartScreenTimeOutThread();
                    setFilterList(preSaleTicketList);
                }
            });
        }
    }

    /**
     * Every outcome ends in commonListener.status: the server status after a stored update, or an
     * empty string for no network, a failed call, an empty body, a missing status or any parsing
     * exception.
     */
    private void getPreSaleTxnStatus(int position, SendPaymentLink trans, String refCode, StatusListener commonListener) {
        if (Utils.isNetWorkConnected()) {
            ArrayList<PreSaleTxnFetchModel> preSaleTxnFetchModelArrayList = new ArrayList<>();
            NetworkCall call = new NetworkCall();
            InvoiceListReq preSaleTxnFetchRequestModel = new InvoiceListReq(1, 1, getDeviceTPNNumber());
            preSaleTxnFetchRequestModel.setQueryString(trans.getRefCode());
            preSaleTxnFetchRequestModel.setFilter(true);
            call.getPreSaleTxnStatus(context, getDeviceTPNNumber(), trans.getRefCode(), dao, new RetrofitUpdateCallBack() {
                @Override
                public void getCall(Call<ResponseBody> call) {

                }

                @Override
                public void onSuccess(int typeAPI, Object responseObject) {
                    // The response body is read once with string() and parsed with Gson; a model
                    // with a non-null status goes on to updateLocalDb.
                    reStartScreenTimeOutThread();
                    Response<ResponseBody> responseBodyResponse = (Response<ResponseBody>) responseObject;
                    try {
                        if (responseBodyResponse.body() != null) {
                            PreSaleTxnFetchModel preSaleTxnFetchModel = new Gson().fromJson(responseBodyResponse.body().string(), PreSaleTxnFetchModel.class);
                            Utils.logPrint('E', "Txn Fetch Model::" + preSaleTxnFetchModel);
                            if (preSaleTxnFetchModel != null && preSaleTxnFetchModel.getStatus() != null) {
                                Utils.logPrint('E', "Txn Fetch Model");
                                updateLocalDb(trans, preSaleTxnFetchModel, commonListener);
                            } else {
                                commonListener.status("");
                            }
                        } else {
                            commonListener.status("");
                        }

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        commonListener.status("");
                    }
                }

                @Override
                public void onFailure(int typeAPI, Object response) {
                    reStartScreenTimeOutThread();
                    commonListener.status("");
                }
            });
        } else {
            reStartScreenTimeOutThread();
            Utils.showNetWorkNotAvailableAlert(context);
            commonListener.status("");
        }
    }

    /**
     * Matches each stored row against each server row by reference code with a nested loop, copies
     * the server response message onto the matches, writes them in one batch, then reads all rows
     * again for display. Example: stored A, B, C and server B, D update only B, and the list shows
     * A, B, C. A reference code listed twice by the server adds the stored row twice to the batch.
     */
    private void updateLocalDbALlTxnStatus(ArrayList<SendPaymentLink> transactionList) {

        new BackgroundDBTask((Activity) context){
            @Override
            public Object doInBackground() {
                List<SendPaymentLink> updatedPreSaleTicket = new ArrayList<>();
                List<SendPaymentLink> preSaleTicketList = dao.getAllSendPaymentLinks();
                Utils.logPrint('E', "updatedPreSaleTicket " + updatedPreSaleTicket.size());
                Utils.logPrint('E', "preSaleTicketList " + preSaleTicketList.size());
                Utils.logPrint('E', "transactionList " + transactionList.size());
                for (int i = 0; i < preSaleTicketList.size(); i++) {
                    for (int k = 0; k < transactionList.size(); k++) {
                        if (preSaleTicketList.get(i).getRefCode().equals(transactionList.get(k).getRefCode())) {
                            Utils.logPrint('E', "transactionList " + preSaleTicketList.get(i).getRefCode());
                            SendPaymentLink preSaleTicket = preSaleTicketList.get(i);
                            if(preSaleTicket!=null) {
                                preSaleTicket.setResponseMessage(transactionList.get(k).getResponseMessage());
                                updatedPreSaleTicket.add(preSaleTicket);
                            }
                        }
                    }
                }
                Utils.logPrint('E', "updatedPreSaleTicket " + updatedPreSaleTicket.size());
                dao.updateSendPaymentLinks(updatedPreSaleTicket);
                List<SendPaymentLink> preSaleTicketList1 = dao.getAllSendPaymentLinks();

                return preSaleTicketList1;
            }

            @Override
            public void onPostExecute(Object object) {
                reStartScreenTimeOutThread();
                setFilterList(object);
            }
        }.execute();
    }

    /**
     * The status is kept only when the response data has a message accepted by checkStringValue,
     * otherwise it becomes "". An empty status or "Pending" in any letter case is reported without
     * a database write. Example: "Approved" with a message updates the stored ticket, reloads the
     * local list and then reports "Approved".
     */
    private void updateLocalDb(SendPaymentLink trans, PreSaleTxnFetchModel responseObj, StatusListener commonListener) {
        String status = Utils.checkStringValue(responseObj.getData().getResponseMessage()) ? responseObj.getStatus() : "";
        if (!Utils.checkStringValue(status) || status.equalsIgnoreCase("Pending")) {
            commonListener.status(status);
            return;
        }
        // The row written is the PreSaleTicket found by the same reference code; if none exists
        // nothing is written, but the list reload and the status report still happen.
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                PreSaleTicket preSaleTicket = dao.findPreSaleTicket(trans.getRefCode());
                if (preSaleTicket != null) {
                    setDataIntoObject(preSaleTicket, responseObj);
                    dao.updatePreSaleTicket(preSaleTicket);
                }
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                getPreSaleListWebservice(true);
                commonListener.status(status);
            }
        }.execute();
    }

    /**
     * Copies each payment detail from the response data onto the stored ticket, overwriting
     * earlier values.
     */
    private void setDataIntoObject(PreSaleTicket preSaleTicket, PreSaleTxnFetchModel responseObj) {
        preSaleTicket.setResponseMessage(responseObj.getData().getResponseMessage());
        preSaleTicket.setTotalAmount(responseObj.getData().getTotalAmount());
        preSaleTicket.setAmount(responseObj.getData().getAmount());
        preSaleTicket.setTips(responseObj.getData().getTips());
        preSaleTicket.setCustomFee(responseObj.getData().getCustomFee());
        preSaleTicket.setLocalTax(responseObj.getData().getLocalTax());
        preSaleTicket.setStateTax(responseObj.getData().getStateTax());
        preSaleTicket.setCardType(responseObj.getData().getCardType());
        preSaleTicket.setCardLast4Digit(responseObj.getData().getCardLast4Digit());
        preSaleTicket.setTransactionNumber(responseObj.getData().getTransactionNumber());
        preSaleTicket.setTransactionId(responseObj.getData().getTransactionId());
        preSaleTicket.setBatchNumber(responseObj.getData().getBatchNumber());
        preSaleTicket.setRrn(responseObj.getData().getRrn());
        preSaleTicket.setResponseApprovalCode(responseObj.getData().getResponseApprovalCode());
        preSaleTicket.setResponseCode(responseObj.getData().getResponseCode());
    }

    /**
     * A non-empty list replaces the shared list and notifies the adapter; an empty list clears it
     * and hides the RecyclerView instead of notifying the adapter.
     */
    private void setFilterList(Object object) {
        ArrayList<SendPaymentLink> preSaleTicketArrayList = (ArrayList<SendPaymentLink>) object;
        if (!preSaleTicketArrayList.isEmpty()) {
            transactionList.clear();
            transactionList.addAll(preSaleTicketArrayList);
            enableTransactionList(true);
            recentTxnListAdapter.notifyDataSetChanged();
        } else {
            transactionList.clear();
            enableTransactionList(false);
        }
    }

    private void enableTransactionList(boolean isList) {
        errorTxt.setVisibility(isList ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(isList ? View.VISIBLE : View.GONE);
    }

    /**
     * For request code 2 the local list reloads only when the result is 1. Any other request code,
     * such as 26 from the ticket screen, reloads it whatever the result. Example: request 26 with
     * result 0 still reloads and restarts the timer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E',"requestCode "+requestCode+" resultCode "+resultCode);
       if(requestCode== 2){
          if(resultCode != 0){
              if (resultCode == 1) {
                  getPreSaleListWebservice(true);
              }
          }
       }else{
           getPreSaleListWebservice(true);
       }
    }

    /**
     * BACK closes with result 1. DEL closes with 0 only when the tag field lacks focus, so
     * deleting while typing stays on the page. ENTER collapses the keypad and validates an active
     * tag. Any other key restarts the timer except pound, period, home and menu. Every key still
     * reaches the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I',"keyCode:::PST"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) { // backLinear key Event
            closePage(1);
        }else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!editTextTag.hasFocus()) {
                closePage(0);
            }
        }else if(keyCode == KeyEvent.KEYCODE_ENTER){
            Utils.logPrint('I',"keyCode:::PST");
            closeKeyBoardBottomSheet();
            if (Utils.checkStringValue(currentEditText) &&
                    TAG_VALUE.equals(currentEditText)) {
                validateFilterValue();
            }
        }else{
            if (keyCode != KeyEvent.KEYCODE_POUND && keyCode != KeyEvent.KEYCODE_PERIOD && keyCode != KeyEvent.KEYCODE_HOME // home key Event
                    && keyCode != KeyEvent.KEYCODE_MENU)
            reStartScreenTimeOutThread();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * In the foreground a timeout stores the count and closes with result 1. In the background it
     * closes only when context is set, getmContext() refers to this activity type and
     * Utils.isSleepState is true, otherwise it returns. Exceptions are logged and not rethrown.
     */
    @Override
    public void callBack(int count) {
        try {
            WeakReference<Context> mContext = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || mContext == null || !(mContext.get() instanceof UISendPaymentLinkList)
                        || !Utils.isSleepState(context)) {
                    return;
                }
            }
            uicount = count;
            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }
}
