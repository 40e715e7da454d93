/*
 * Shows the locally stored pre-sale tickets in a list, lets the user filter them by a tag value
 * typed on an in-app keyboard sheet, and refreshes ticket status from the network. Results from
 * PreSaleManager, NetworkCall and DAO queries all end in setFilterList, which refills the shared
 * transactionList behind the RecyclerView adapter and switches between the list and the error
 * text. Most user actions stop or restart an idle-timer worker thread, and callBack closes the
 * page when it is invoked under the right conditions. Tapping a ticket fetches its status, writes
 * a non-pending result into the local database, and then reloads the list from that database.
 */
package com.bellera.app.top.uilayer.pre_sale_ticket;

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
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.AdapterPreSaleRecentTxnList;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.interfaces.PreSaleListItemClickListener;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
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
 * The activity passes itself to each MyThread it creates, and callBack receives a count back
 * through MyCallback.
 */
public class UIPreSaleTransactionList extends BaseActivity implements MyCallback {

    private LinearLayoutCompat backLinear;
    /**
     * Marker held in currentEditText while the tag field has focus; the keyboard callbacks act
     * only when currentEditText equals it.
     */
    private final String TAG_VALUE = "TAG_VALUE";
    private final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private AppCompatTextView errorTxt;
    private LinearLayoutCompat addNewPresaleLinear;
    private FloatingActionButton openNextScreen;
    private RecyclerView recentTxnListView;
    /**
     * Handed to the adapter once and never replaced, only cleared and refilled in place, so the
     * adapter always reads this same instance.
     */
    private final ArrayList<PreSaleTicket> transactionList = new ArrayList<>();

    private RelativeLayout relativeLayoutFilterSection;
    private TextInputEditText editTextTag;
    private TextInputLayout textInputLayoutTag;

    private Animation editTextAnimation;
    private AppCompatImageView filterClose;
    private SeperatorTextView view;
    private LinearLayout keyBoardBottomSheet;
    private KeyboardView keyboardView;
    private AppCompatImageView imageViewRefresh;

    private BottomSheetBehavior keyBoardSheetBehavior;
    private BottomSheetBehavior printSheetBehavior;

    /**
     * Source of both the local and the remote ticket lists; its callbacks deliver a List on
     * success and anything else otherwise.
     */
    private final PreSaleManager preSaleManager = new PreSaleManager();

    /**
     * Current idle-timer worker, or null when stopped; reStartScreenTimeOutThread stops the old
     * worker before it creates a new one.
     */
    MyThread th;
    /**
     * Passed to each new MyThread; callBack stores the count it receives here before closing the
     * page.
     */
    int uicount = 0;
    /**
     * A new single-thread executor is created on each restart and shut down right after the worker
     * is submitted, so it takes no further tasks but still runs the worker.
     */
    Executor ex;
    private AdapterPreSaleRecentTxnList recentTxnListAdapter = null;
    private Context context = null;
    private DAO dao;
    /**
     * True between onResume and onPause; callBack reads it to decide whether to close the page.
     */
    private boolean isActivtyForeGround;
    /**
     * Holds TAG_VALUE while the tag field has focus and null otherwise, which routes or ignores
     * keyboard input.
     */
    private String currentEditText = null;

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
        // Starts with the error text shown and the list hidden until some data arrives.
        enableTransactionList(false);
        // A caller may pass a ready list under intentPreSaleList; setFilterList casts it to an
        // ArrayList of PreSaleTicket without a check.
        if (getIntent().hasExtra("intentPreSaleList")) {
            setFilterList((ArrayList<PreSaleTicket>) getIntent().getSerializableExtra("intentPreSaleList"));
        }
        // Starts the first idle-timer worker once all views and listeners are in place.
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
        context = this;
        // One DAO is shared by every query and background task in this activity.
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
     * Callers invoke this after user activity to start the timer over: the old worker's running
     * flag is cleared, and a fresh worker is flagged running and submitted.
     */
    private void reStartScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        ((ExecutorService) ex).shutdown();
        Utils.logPrint('D', "Idle_Screen_Timer startScreenTimeOutThread: UIPreSaleTransactionList ");
    }

    /**
     * Only clears the running flag and drops the reference, without waiting for the worker to
     * exit; it does nothing when th is already null, so repeated calls are fine.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            th = null;
            Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread:UIPreSaleTransactionList ");
        }
    }

    /**
     * Both add controls stop the timer before opening the ticket screen; the return goes through
     * onActivityResult, which reloads the list and restarts the timer. Back closes with result 1,
     * and refresh fetches from the network.
     */
    private void clickListeners() {
        openNextScreen.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            intentToPreSaleScreen();
        });

        addNewPresaleLinear.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            intentToPreSaleScreen();
        });
        backLinear.setOnClickListener(v -> closePage(1));
        imageViewRefresh.setOnClickListener(v -> {
            getPreSaleListWebservice(false);
        });

    }

    private void initKeyBoardBottomSheet() {
        // With dragging off, the keyboard sheet opens and closes only through the helper methods
        // below.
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
        // Caps the tag at 8 characters; text appended by the in-app keyboard passes through the
        // same filter.
        editTextTag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        Utils.disableKeyBoard(editTextTag);

        // Clearing the filter resets the field, hides the close icon, collapses the keyboard and
        // reloads the full local list; the timer is stopped here and restarted in
        // getAllRecentDataList's callback.
        filterClose.setOnClickListener(v -> {
            editTextTag.setError(null);
            clearErrorEnabled(textInputLayoutTag);
            setFilterLayoutDefault();
            getAllRecentDataList();
            stopScreenTimeOutThread();
        });

        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        editTextTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, whether gained or lost, restarts the timer; losing focus sets
                // currentEditText to null, so keyboard events are then ignored.
                reStartScreenTimeOutThread();
                currentEditText = hasFocus ? TAG_VALUE : null;
                if (hasFocus) {
                    filterClose.setVisibility(View.VISIBLE);
                    editTextTag.startAnimation(editTextAnimation);
                    openKeyBoardBottomSheet();
                }

            }
        });

        // A tap re-expands the sheet if it was collapsed while the field kept focus; returning
        // false lets normal touch handling, including focusing, continue.
        editTextTag.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                checkKeyBoardStatusAndOpen();
            }
            return false;
        });
    }

    /**
     * Brings the filter back to its idle look: field visible, close icon gone, text empty, focus
     * cleared and keyboard collapsed.
     */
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

    private void clearFilterEditText() {
        editTextTag.setText("");
        textInputLayoutTag.clearFocus();
    }

    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                // Each key restarts the timer, but text is appended only while the tag field is
                // the current target.
                reStartScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText) && TAG_VALUE.equals(currentEditText)) {
                    editTextTag.append(value);
                }
            }

            // Done stops the timer and collapses the sheet; validateFilterValue then restarts the
            // timer on every branch. For example, typing 12 and pressing Done queries the database
            // with "12".
            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                closeKeyBoardBottomSheet();
                if (Utils.checkStringValue(currentEditText) && TAG_VALUE.equals(currentEditText)) {
                    validateFilterValue();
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
                if (Utils.checkStringValue(currentEditText) && TAG_VALUE.equals(currentEditText)) {
                    editTextTag.setText("");
                }
            }
        });
    }

    private void deleteText() {
        if (Utils.checkStringValue(currentEditText) && TAG_VALUE.equals(currentEditText)) {
            Utils.deleteEditTxtValue(editTextTag);
        }
    }

    /**
     * Turning off the layout-level error removes the error shown there; the field-level error from
     * setError is cleared separately in the close handler.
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
     * Empty input shows the enter-tag error and restarts the timer; otherwise the local database
     * is queried with the text, and the query callback restarts the timer.
     */
    private void validateFilterValue() {
        clearErrorEnabled(textInputLayoutTag);
        String filterValue = editTextTag.getText().toString();
        if (Utils.checkStringValue(filterValue)) {
            getFilterDataFromDB(filterValue);
        } else {
            editTextTag.setError(getString(R.string.enter_tag_number));
            reStartScreenTimeOutThread();
        }
    }

    /**
     * The argument becomes the result code: 1 from back and from callBack, and 0 from the delete
     * key.
     */
    private void closePage(int requestCode) {
        stopScreenTimeOutThread();
        Intent intent = new Intent();
        setResult(requestCode, intent);
        finish();
    }

    private void intentToPreSaleScreen() {
        setFilterLayoutDefault();
        Intent intent = new Intent(context, UIPreSaleTicketScreen.class);
        // Request code 26 reaches the else branch of onActivityResult, which reloads the list from
        // the local database.
        startActivityForResult(intent, 26);
    }

    private void initRecyclerView() {
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recentTxnListView.setLayoutManager(verticalLayoutManager);
        recentTxnListAdapter = new AdapterPreSaleRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        // The adapter supplies a StatusListener, and each path through getPreSaleTxnStatus ends by
        // calling it, with an empty string when no usable status was found.
        recentTxnListAdapter.setListItemClickListener(new PreSaleListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object, StatusListener statusListener) {
                if (object instanceof PreSaleTicket) {
                    stopScreenTimeOutThread();
                    PreSaleTicket pre = (PreSaleTicket) object;
                    getPreSaleTxnStatus(position, pre, pre.getRefCode(), statusListener);
                }
            }
        });
    }

    /**
     * A result that is not a List leaves the shown list unchanged; the timer restarts either way.
     */
    private void getFilterDataFromDB(String value) {
        preSaleManager.getPreSaleListFilter(context, dao, true, value, result -> {
            if (result instanceof List) {
                setFilterList(result);
                reStartScreenTimeOutThread();
            } else {
                reStartScreenTimeOutThread();
            }
        });
    }

    /**
     * Reloads the full local list, for example after the filter is cleared; the outcome is handled
     * in the same way as a filtered query.
     */
    private void getAllRecentDataList() {
        preSaleManager.getPreSaleList(context, true, dao, result -> {
            if (result instanceof List) {
                setFilterList(result);
                reStartScreenTimeOutThread();
            } else {
                reStartScreenTimeOutThread();
            }
        });
    }

    /**
     * When isLocal is false and the network is up, a loader is shown and the remote list is merged
     * into the database; when offline, an alert is shown. When isLocal is true, the list is read
     * from the database and shown directly.
     */
    private void getPreSaleListWebservice(boolean isLocal) {
        if (!isLocal) {
            if (Utils.isNetWorkConnected()) {
                stopScreenTimeOutThread();
                AlertDialog dialog11 = Utils.showLoader((Activity) context, "", getResources().getString(R.string.please_wait_msg));
                preSaleManager.getPreSaleList(context, isLocal, dao, result -> {
                    // The loader is dismissed first, whatever the outcome.
                    dialog11.dismiss();
                    if (result instanceof List) {
                        ArrayList<PreSaleTicket> transactionList = (ArrayList<PreSaleTicket>) result;
                        // The remote list is not shown directly: only its response messages are
                        // copied onto matching stored tickets, and the list that is displayed is
                        // re-read from the database.
                        updateLocalDbALlTxnStatus(transactionList);
                    } else {
                        reStartScreenTimeOutThread();
                    }
                });
            } else {
                reStartScreenTimeOutThread();
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } else {
            stopScreenTimeOutThread();
            preSaleManager.getPreSaleList(context, isLocal, dao, result -> {
                if (result instanceof List) {
                    ArrayList<PreSaleTicket> transactionList = (ArrayList<PreSaleTicket>) result;
                    reStartScreenTimeOutThread();
                    setFilterList(transactionList);
                }
            });
        }
    }

    private void getPreSaleTxnStatus(int position, PreSaleTicket transPre, String refCode, final StatusListener statusListener) {
        if (Utils.isNetWorkConnected()) {
            ArrayList<String> request = new ArrayList<>();
            new NetworkCall().getPreSaleTxnStatus(context, getDeviceTPNNumber(), refCode, dao, new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int responseCode, Object responseObject) {
                    reStartScreenTimeOutThread();
                    Response<ResponseBody> obj = (Response<ResponseBody>) responseObject;
                    try {
                        if (obj.body() != null) {
                            // The body is read once as a string and parsed with Gson; a read or
                            // parse error lands in the catch and reports an empty status.
                            PreSaleTxnFetchModel responseObj = new Gson().fromJson(obj.body().string(), PreSaleTxnFetchModel.class);
                            // A response that parses but carries no status counts as unknown and
                            // reports an empty string.
                            if (responseObj != null && responseObj.getStatus() != null) {
                                updateLocalDb(transPre, responseObj, statusListener);
                            } else {
                                statusListener.status("");
                            }
                        } else {
                            statusListener.status("");
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        statusListener.status("");
                    }
                }

                @Override
                public void onFailure(int responseCode, Object ErrorObject) {
                    reStartScreenTimeOutThread();
                    statusListener.status("");
                }

                @Override
                public void getCall(Call<ResponseBody> call) {

                }
            });


        } else {
            reStartScreenTimeOutThread();
            Utils.showNetWorkNotAvailableAlert(context);
            statusListener.status("");
        }
    }

    /**
     * On a BackgroundDBTask, each stored ticket takes the responseMessage of every remote entry
     * that has the same refCode. All matched tickets are written in one update, and the full table
     * is returned for display. Example: stored A, B, C and remote B, D update only B.
     */
    private void updateLocalDbALlTxnStatus(ArrayList<PreSaleTicket> transactionList) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                List<PreSaleTicket> updatedPreSaleTicket = new ArrayList<>();
                List<PreSaleTicket> preSaleTicketList = dao.getAllPreSaleTickets();
                Utils.logPrint('E', "updatedPreSaleTicket " + updatedPreSaleTicket.size());
                Utils.logPrint('E', "preSaleTicketList " + preSaleTicketList.size());
                Utils.logPrint('E', "transactionList " + transactionList.size());
                for (int i = 0; i < preSaleTicketList.size(); i++) {
                    // The nested loop compares every pair, so the work grows with the stored count
                    // times the remote count; a refCode repeated in the remote list adds the same
                    // stored ticket once per match, and the last message wins.
                    for (int j = 0; j < transactionList.size(); j++) {
                        if (preSaleTicketList.get(i).getRefCode().equals(transactionList.get(j).getRefCode())) {
                            Utils.logPrint('E', "transactionList " + preSaleTicketList.get(i).getRefCode());
                            PreSaleTicket preSaleTicket = preSaleTicketList.get(i);
                            if (preSaleTicket != null) {
                                preSaleTicket.setResponseMessage(transactionList.get(j).getResponseMessage());
                                updatedPreSaleTicket.add(preSaleTicket);
                            }
                        }
                    }
                }
                Utils.logPrint('E', "updatedPreSaleTicket " + updatedPreSaleTicket.size());
                dao.updatePreSaleTickets(updatedPreSaleTicket);
                return dao.getAllPreSaleTickets();
            }

            @Override
            public void onPostExecute(Object object) {
                // Restarts the timer and shows the table exactly as it was re-read after the
                // update.
                reStartScreenTimeOutThread();
                setFilterList(object);
            }

        }.execute();
    }

    /**
     * The status is taken from the response only when its data carries a non-empty response
     * message. A non-empty status other than Pending, compared without case, updates the database;
     * an empty or pending status goes straight to the listener. Example: status PENDING gives the
     * listener PENDING with no database write.
     */
    private void updateLocalDb(PreSaleTicket transPre, PreSaleTxnFetchModel responseObj, StatusListener statusListener) {
        String status = "";
        if (Utils.checkStringValue(responseObj.getData().getResponseMessage())) {
            status = responseObj.getStatus();
        } else {
            status = "";
        }
        if (Utils.checkStringValue(status) && !status.equalsIgnoreCase("Pending")) {
            // Copied into a local that is never reassigned because status is reassigned, and the
            // anonymous task can only capture effectively final variables.
            String finalStatus = status;
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    // Re-reads the stored row by refCode instead of writing transPre, so it is the
                    // stored row that gets updated; a ticket that is no longer stored is skipped.
                    PreSaleTicket preSaleTicket = dao.findPreSaleTicket(transPre.getRefCode());
                    if (preSaleTicket != null) {
                        setDataIntoObject(preSaleTicket, responseObj);
                        dao.updatePreSaleTicket(preSaleTicket);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object object) {
                    // Starts an asynchronous local reload and notifies the listener in the same
                    // step, so the listener may run before the new list is shown.
                    getPreSaleListWebservice(true);
                    statusListener.status(finalStatus);
                }
            }.execute();
        } else {
            statusListener.status(status);
        }
    }

    /**
     * Overwrites the stored ticket's payment, tax, card and response fields with the values from
     * the response data.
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
     * The argument must be an ArrayList of PreSaleTicket. A non-empty list replaces the contents
     * and notifies the adapter; an empty list clears the backing data and hides the RecyclerView.
     */
    private void setFilterList(Object result) {
        ArrayList<PreSaleTicket> transactionList = (ArrayList<PreSaleTicket>) result;
        if (!transactionList.isEmpty()) {
            this.transactionList.clear();
            this.transactionList.addAll(transactionList);
            enableTransactionList(true);
            recentTxnListAdapter.notifyDataSetChanged();
        } else {
            this.transactionList.clear();
            enableTransactionList(false);
        }
    }

    /**
     * Exactly one of the error text and the list is visible at any time.
     */
    private void enableTransactionList(boolean isValue) {
        errorTxt.setVisibility(isValue ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(isValue ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E', "requestCode " + requestCode + " resultCode " + resultCode);
        // Request code 2 reloads only when the result is 1; every other request code, including 26
        // from intentToPreSaleScreen, reloads whatever the result.
        if (requestCode == 2) {
            if (resultCode == 0) {
            } else if (resultCode == 1) {
                getPreSaleListWebservice(true);
            }
        } else {
            // for  pre sale
            getPreSaleListWebservice(true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode:::PST" + keyCode);
        // Back closes with result 1, and delete closes with result 0 unless the tag field has
        // focus. Enter collapses the keyboard and validates the filter as Done does, without
        // stopping the timer first. Pound, period, home and menu leave the timer alone, and any
        // other key restarts it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage(1);
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!editTextTag.hasFocus()) {
                closePage(0);
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Utils.logPrint('I', "keyCode:::PST");
            closeKeyBoardBottomSheet();
            if (Utils.checkStringValue(currentEditText) && TAG_VALUE.equals(currentEditText)) {
                validateFilterValue();
            }
        } else if (keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_PERIOD ||
                keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {

        } else reStartScreenTimeOutThread();
        // Every key is still passed on to the superclass after handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int count) {
        // Any exception during the check is only logged, so the callback never throws.
        try {
            WeakReference<Context> m = getmContext();
            // Closes when the activity is in the foreground, or when getmContext still refers to
            // this activity and Utils.isSleepState reports true for the context.
            if (isActivtyForeGround || (context != null && m != null && m.get() instanceof UIPreSaleTransactionList && Utils.isSleepState(context))) {
                uicount = count;
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

}
