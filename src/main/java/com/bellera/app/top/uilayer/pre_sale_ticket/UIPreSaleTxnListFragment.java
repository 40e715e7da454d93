/*
 * Shows the pre-sale tickets stored in the local database as a list, and lets the user filter them
 * by a tag typed on an on-screen keyboard bottom sheet. Every load, whether from the database, the
 * server or a filter, ends in setFilterList, which refills the single transactionList that backs
 * the adapter. Tapping a row asks the server for that ticket's status. A final status is written
 * to the database, and then the local list is reloaded. An idle-screen MyThread is restarted after
 * most user actions and stopped before network calls or navigation. Its callBack stops it when the
 * screen is resumed or the device sleeps.
 */
package com.bellera.app.top.uilayer.pre_sale_ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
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
 * PreSale Transaction Itemlist page
 */

public class UIPreSaleTxnListFragment extends Fragment implements MyCallback {
    
    /**
     * Set from getContext() in initView and used for the database, dialogs and intents. The casts
     * to Activity and AppCompatActivity elsewhere need the host to be such an activity.
     */
    private Context context;
  
    private AdapterPreSaleRecentTxnList recentTxnListAdapter;
    /**
     * Key values for currentEditText that the keyboard switches compare against. Every
     * MOBILE_NUMBER case is an empty break, so only TAG_VALUE changes text.
     */
    private final String TAG_VALUE ="TAG_VALUE";
    private final String MOBILE_NUMBER ="MOBILE_NUMBER";
    private AppCompatTextView errorTxt,toolBarTitle;
    private LinearLayoutCompat backLinear, addNewPresaleLinear ;
    private AppCompatImageView imageViewRefresh;
    private FloatingActionButton openNextScreen;
    private RecyclerView recentTxnListView;
    /**
     * Final and handed to the adapter once, so setFilterList must clear and refill this same
     * instance rather than replace it.
     */
    private final ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
    private BottomSheetBehavior printSheetBehavior ,keyBoardSheetBehavior;

    private RelativeLayout relativeLayoutFilterSection;
    private AppCompatImageView filterClose;
    private TextInputEditText editTextTag ;
    private SeperatorTextView view;
    private TextInputLayout textInputLayoutTag;
    private LinearLayout keyBoardBottomSheet;
    private KeyboardView keyboardView;
    /**
     * Names the field the custom keyboard writes into. It is TAG_VALUE while the tag field has
     * focus and null after focus is lost, and that is what gates all keyboard callbacks.
     */
    private String currentEditText =null;
    private Animation editTextAnimation;
    private DAO dao;
    private final PreSaleManager preSaleManager = new PreSaleManager();
    /**
     * Set in onResume and cleared in onPause. callBack reads it to decide whether the idle timeout
     * applies.
     */
    private boolean isActivtyForeGround;
    /**
     * Last count received in callBack; it is passed to each newly created MyThread.
     */
    int uicount =0;

    /**
     * The idle-timer task and the executor that runs it. Both are replaced on every restart.
     */
    MyThread th ;
    Executor ex;

    public static UIPreSaleTxnListFragment newInstance() {
        return new UIPreSaleTxnListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because every later init step dereferences the views it looks
        // up. initRecyclerView starts the first local load. The error text is shown and the list
        // hidden until setFilterList gets a non-empty result.
        View view = inflater.inflate(R.layout.activity_uipre_sale_transaction_list, container, false);
        initView(view);
        setTitle();
        initRecyclerView();
        clickListeners();
        initFilterLayout();
        initKeyBoard();
        initKeyBoardBottomSheet();
        enableTransactionList(false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }


    private void initView(View view){
        context =  getContext();
        Activity activity = getActivity();
        // Room-style DAO shared by the filter, list and update paths below.
        dao = AppDatabase.getDatabase(context).dao();

        // The back, add, title and refresh views belong to the host activity's toolbar, not to
        // this fragment's layout. With no activity they stay null.
        if (activity != null) {
            backLinear = activity.findViewById(R.id.tl_backLinear);
            addNewPresaleLinear = activity.findViewById(R.id.pst_add_linear);
            toolBarTitle = activity.findViewById(R.id.toolBarTitle);
            imageViewRefresh = activity.findViewById(R.id.imageViewRefresh);
            addNewPresaleLinear.setVisibility(View.VISIBLE);
        }
        errorTxt = view.findViewById(R.id.av_errorLayout);
        openNextScreen = view.findViewById(R.id.pst_floatingActionButton);
        recentTxnListView = view.findViewById(R.id.pst_recyclerview);
        relativeLayoutFilterSection = view.findViewById(R.id.relativeLayout3);
        editTextTag = view.findViewById(R.id.arr_invoiceEdt);
        filterClose = view.findViewById(R.id.arr_filterCloseIcon);
        // Stores the SeperatorTextView in the field; the parameter named view shadows it here.
        this.view =view.findViewById(R.id.view);
        textInputLayoutTag = view.findViewById(R.id.arr_invoiceTil);
        keyBoardBottomSheet = view.findViewById(R.id.vk_bottomSheetLinear);
        keyboardView = view.findViewById(R.id.vk_bottomSheetKeyBoard);


    }

    private void setTitle() {
        if (toolBarTitle != null) {
            toolBarTitle.setText(getResources().getString(R.string.pre_sale_txn_list));
        }

    }

    /**
     * Stops the previous thread first, so at most one MyThread held by this fragment is flagged
     * running. Each call builds a new single-thread executor. shutdown after execute lets the
     * submitted task finish while refusing further tasks.
     */
    private void reStartScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th = new MyThread((AppCompatActivity) getContext(), this,uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        ((ExecutorService) ex).shutdown();
        Utils.logPrint('D',"Idle_Screen_Timer startScreenTimeOutThread: UIPreSaleTransactionList ");
    }

    /**
     * Clears the running flag of the current thread and drops the reference. It does nothing when
     * no thread is held, so repeated calls are harmless.
     */
    public void stopScreenTimeOutThread() {
        if(th!=null) {
            th.setRunning(false);
            th = null;
            Utils.logPrint('D',"Idle_Screen_Timer stopScreenTimeOutThread:UIPreSaleTransactionList ");
        }
    }

    /**
     * The floating button and the toolbar add button both stop the timer and open the new-ticket
     * screen. Refresh passes false, which selects the server fetch.
     */
    private void clickListeners(){
        openNextScreen.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            intentToPreSaleScreen();
        });

        if (addNewPresaleLinear != null) {
            addNewPresaleLinear.setOnClickListener(view -> {
                stopScreenTimeOutThread();
                intentToPreSaleScreen();
            });
        }

        imageViewRefresh.setOnClickListener(view -> getPreSaleListWebservice(false));
    }

    private void initKeyBoardBottomSheet() {
        // Not draggable, so only openKeyBoardBottomSheet, checkKeyBoardStatusAndOpen and
        // closeKeyBoardBottomSheet change its state.
        keyBoardSheetBehavior = BottomSheetBehavior.from(keyBoardBottomSheet);
        keyBoardSheetBehavior.setDraggable(false);

        keyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

    }

    private void initFilterLayout() {
        // Caps the tag at 8 characters. The filter applies to every edit, including text appended
        // by the custom keyboard.
        editTextTag.setFilters(new InputFilter[] {new  InputFilter.LengthFilter(8)});

        // The system keyboard is suppressed, so keyboardView is the only input source for this
        // field.
        Utils.disableKeyBoard(editTextTag);

        // Resets the filter: it clears the error, empties and unfocuses the field, collapses the
        // keyboard and reloads the full local list.
        filterClose.setOnClickListener(view -> {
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
                // Any focus change counts as activity and restarts the timer. Gaining focus also
                // points the keyboard at the tag field and expands the sheet.
                reStartScreenTimeOutThread();
                currentEditText= hasFocus?TAG_VALUE:null;
                if(hasFocus) {
                    filterClose.setVisibility(View.VISIBLE);
                    editTextTag.startAnimation(editTextAnimation);
                    openKeyBoardBottomSheet();
                }
            }
        });

        // The focus listener does not fire when an already focused field is tapped again, so this
        // re-expands a collapsed keyboard on finger up. Returning false lets normal touch handling
        // continue.
        editTextTag.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP){
              checkKeyBoardStatusAndOpen();
            }
            return false;
        });
    }

    /**
     * Returns the filter area to its idle look: field visible, close icon hidden, text empty and
     * keyboard collapsed. It is also called before opening the new-ticket screen.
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

    /**
     * Routes custom keys to the field named by currentEditText. When Utils.checkStringValue
     * rejects that value, typing, clear-all and done are ignored apart from their timer handling.
     */
    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                reStartScreenTimeOutThread();
                if(Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case MOBILE_NUMBER:
                            break;
                        case TAG_VALUE:
                            editTextTag.append(value);
                            break;
                    }
                }
            }

            @Override
            public void onDone() {
                // The timer is stopped before validation. validateFilterValue restarts it either
                // on the error path or from the database callback.
                stopScreenTimeOutThread();
                closeKeyBoardBottomSheet();

                if(Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case MOBILE_NUMBER:
                            break;
                        case TAG_VALUE:
                             validateFilterValue();
                            break;
                    }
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
                if(Utils.checkStringValue(currentEditText)) {

                    switch (currentEditText) {
                        case MOBILE_NUMBER:
                            break;
                        case TAG_VALUE:
                            editTextTag.setText("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Removes text from the tag field through Utils.deleteEditTxtValue, only while the tag field
     * is the keyboard target.
     */
    private void deleteText() {
        if(Utils.checkStringValue(currentEditText)) {

            switch (currentEditText) {
                case MOBILE_NUMBER:
                    break;
                case TAG_VALUE:
                    Utils.deleteEditTxtValue(editTextTag);
                    break;
            }
        }
    }

    private void clearErrorEnabled(TextInputLayout textInputLayout) {
        if(textInputLayout.isErrorEnabled()) {
            textInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Expands only from the collapsed state. Unlike openKeyBoardBottomSheet, it leaves visibility
     * and any other state alone.
     */
    private void checkKeyBoardStatusAndOpen(){
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
    private void openKeyBoardBottomSheet(){
        keyBoardBottomSheet.setVisibility(View.VISIBLE);
        if (keyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Keeps the sheet visible and only collapses it when expanded, so any other state is left
     * unchanged.
     */
    private void closeKeyBoardBottomSheet(){
        keyBoardBottomSheet.setVisibility(View.VISIBLE);
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * An empty tag shows the enter-tag error and restarts the timer. A non-empty one runs the
     * database filter, whose callback restarts the timer.
     */
    private void validateFilterValue() {
        clearErrorEnabled(textInputLayoutTag);
        String filterTagValue = editTextTag.getText().toString();
        if(Utils.checkStringValue(filterTagValue)) {
            getFilterDataFromDB(filterTagValue);
        } else{
            editTextTag.setError(getString(R.string.enter_tag_number));
            reStartScreenTimeOutThread();
        }

    }


    /**
     * Only stops the idle-timer thread.
     */
    private void closePage(int status) {
        stopScreenTimeOutThread();
    }
    private void intentToPreSaleScreen(){
        setFilterLayoutDefault();
        Intent intent = new Intent(context, UIPreSaleTicketScreen.class);
        // Request code 26 is not 2, so onActivityResult reloads the local list on return whatever
        // the result code is.
        startActivityForResult(intent, 26);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,RecyclerView.VERTICAL, false);
        recentTxnListView.setLayoutManager(linearLayoutManager);

        recentTxnListAdapter = new AdapterPreSaleRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        //listener click
        recentTxnListAdapter.setListItemClickListener((int position, Object object,  StatusListener statusListener) -> {
            if (object instanceof PreSaleTicket) {
                stopScreenTimeOutThread();
                PreSaleTicket trans = (PreSaleTicket) object;
                // The ticket's ref code is sent as the invoice argument of the status call.
                getPreSaleTxnStatus(position,trans, trans.getRefCode(), statusListener);
            }
        });

        getAllRecentDataList();
    }


    private void getFilterDataFromDB(String filterTagValue) {
        // A List result replaces the shown list. Any other result leaves the list as it was, and
        // the timer restarts either way.
        preSaleManager.getPreSaleListFilter(context,dao, true, filterTagValue, object -> {
            if (object instanceof List) {
                setFilterList(object);
                reStartScreenTimeOutThread();
            } else
                reStartScreenTimeOutThread();
        });
    }
    
    /**
     * Same handling as the filter load, but with every locally stored ticket.
     */
    private void getAllRecentDataList() {
        preSaleManager.getPreSaleList(context,true,dao, object -> {
            if (object instanceof List) {
                setFilterList(object);
                reStartScreenTimeOutThread();
            } else
                reStartScreenTimeOutThread();
        });
    }

    /**
     * false fetches from the server behind a loader and merges the result into the database. true
     * just reloads local data. With no network, the server path shows an alert and restarts the
     * timer.
     */
    private void getPreSaleListWebservice(boolean getLocalData){
        if(!getLocalData){
            if (Utils.isNetWorkConnected()) {
                stopScreenTimeOutThread();
                    AlertDialog loader = Utils.showLoader((Activity) context,"",getResources().getString(R.string.please_wait_msg));
                    preSaleManager.getPreSaleList(context, getLocalData, dao, ob -> {

                        // Dismissed before the type check, so the loader closes on any callback
                        // result.
                        loader.dismiss();
                        if(ob instanceof List) {
                            updateLocalDbALlTxnStatus((ArrayList<PreSaleTicket>) ob);
                        }

                    });
                }else {
                reStartScreenTimeOutThread();
                Utils.showNetWorkNotAvailableAlert(context);
            }
        }else{
            stopScreenTimeOutThread();
            preSaleManager.getPreSaleList(context,getLocalData,dao, object -> {
                if(object instanceof List){
                    ArrayList<PreSaleTicket> list = (ArrayList<PreSaleTicket>) object;
                    reStartScreenTimeOutThread();
                    setFilterList(list);
                }

            });
        }
    }
    /**
     * The request carries the device TPN number from BaseActivity and the invoice. With no
     * network, the listener gets an empty string straight away.
     */
    private void getPreSaleTxnStatus(int position, PreSaleTicket trans, String invoice, StatusListener statusListener) {
        if (Utils.isNetWorkConnected()) {
            ArrayList<PreSaleTicket> preSaleList = new ArrayList<>();
            new NetworkCall().getPreSaleTxnStatus(context,BaseActivity.getDeviceTPNNumber(), invoice,dao, new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int requestCode, Object responseObject) {
                    reStartScreenTimeOutThread();
                    // The untyped response is cast to a Retrofit Response of a raw body.
                    Response<ResponseBody> response = (Response<ResponseBody>) responseObject;
                    try {
                        if (response.body() != null) {
                            Gson gson = new Gson();
                            // The body is read once as a string and parsed with Gson. A read or
                            // parse exception falls to the catch, which logs it and reports an
                            // empty status.
                            PreSaleTxnFetchModel responseObj = gson.fromJson(response.body().string(), PreSaleTxnFetchModel.class);
                             if (responseObj!=null && responseObj.getStatus()!=null) {
                                 // Only a parsed object with a non-null status goes on to the
                                 // database step. Everything else reports an empty string.
                                 updateLocalDb(trans, responseObj, statusListener);
                             }else statusListener.status("");

                        } else {
                            statusListener.status("");
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                        statusListener.status("");
                    }
                }

                @Override
                public void onFailure(int errorCode, Object errorObject) {
                    // Network or server failure still counts as activity for the timer, and
                    // reports an empty status.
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
     * Runs on the BackgroundDBTask worker. The parameter shadows the transactionList field and
     * holds the server's tickets, not the shown list.
     */
    private void updateLocalDbALlTxnStatus(ArrayList<PreSaleTicket> transactionList ) {
        new BackgroundDBTask((Activity) context) {

            @Override
            public Object doInBackground() {
                List<PreSaleTicket> updatedPreSaleTicket = new ArrayList<>();
                List<PreSaleTicket> preSaleTicketList = dao.getAllPreSaleTickets();
                Utils.logPrint('E',"updatedPreSaleTicket "+updatedPreSaleTicket.size());
                Utils.logPrint('E',"preSaleTicketList "+preSaleTicketList.size());
                Utils.logPrint('E',"transactionList "+transactionList.size());
                // copy the server response message onto every local ticket with a matching ref code
                for (int i = 0; i < preSaleTicketList.size(); i++) {
                    for (int j = 0; j < transactionList.size(); j++) {
                        if (preSaleTicketList.get(i).getRefCode().equals(transactionList.get(j).getRefCode())) {
                            Utils.logPrint('E',"transactionList "+preSaleTicketList.get(i).getRefCode());
                            PreSaleTicket preSaleTicket = preSaleTicketList.get(i);
                            if (preSaleTicket != null) {
                                preSaleTicket.setResponseMessage(transactionList.get(j).getResponseMessage());
                                updatedPreSaleTicket.add(preSaleTicket);
                            }
                        }
                    }
                }
                Utils.logPrint('E',"updatedPreSaleTicket "+updatedPreSaleTicket.size());
                // Batch write of only the matched tickets. The following reread returns the full
                // table for display.
                dao.updatePreSaleTickets(updatedPreSaleTicket);

                return dao.getAllPreSaleTickets();
            }

            @Override
            public void onPostExecute(Object object) {
                // Back on the main thread, the merged list goes to setFilterList.
                reStartScreenTimeOutThread();
                setFilterList(object);
            }
        }.execute();
    }


    private void updateLocalDb(PreSaleTicket trans, PreSaleTxnFetchModel responseObj, StatusListener statusListener) {
        // The status is taken only when the data part has a response message; otherwise it stays
        // empty. getData must therefore be non-null here.
        String status ="";
        if(Utils.checkStringValue(responseObj.getData().getResponseMessage())) {
            status = responseObj.getStatus();
        }

        // Only a non-empty status other than Pending (any case) is stored. For example, Approved
        // triggers the write and reload, while PENDING or an empty string goes straight to the
        // listener.
        if( Utils.checkStringValue(status) && !status.equalsIgnoreCase("Pending") ) {
            // Effectively final copy so the anonymous task can read it.
            String finalStatus = status;
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    // The row is re-read by ref code rather than reusing trans, so the update
                    // applies to the stored record. If no row is found, nothing is written, but
                    // the listener is still called.
                    PreSaleTicket preSaleTicket = dao.findPreSaleTicket(trans.getRefCode());
                    if (preSaleTicket != null) {
                        setDataIntoObject(preSaleTicket, responseObj);
                        dao.updatePreSaleTicket(preSaleTicket);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object object) {
                    // Reloads the local list so the row shows the new values, and then reports the
                    // status to the row.
                    getPreSaleListWebservice(true);
                    statusListener.status(finalStatus);
                }
            }.execute();
        }else{
            statusListener.status(status);
        }
    }

    /**
     * Copies the server's amounts, taxes, card, transaction and response fields onto the ticket.
     * The ref code and any field not listed keep their local values.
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

    private void setFilterList(Object object) {
        // Callers pass objects that passed an instanceof List check. The cast still needs an
        // ArrayList, or it throws ClassCastException.
        ArrayList<PreSaleTicket> preSaleTransactionList = (ArrayList<PreSaleTicket>) object;
        // A non-empty result replaces the contents in place and refreshes the adapter. An empty
        // one clears the list and swaps the recycler for the error text.
        if (!preSaleTransactionList.isEmpty()) {
            transactionList.clear();
            transactionList.addAll(preSaleTransactionList);
            enableTransactionList(true);
            recentTxnListAdapter.notifyDataSetChanged();
        }else {
            transactionList.clear();
            enableTransactionList(false);
        }

    }


    /**
     * The error text and the recycler are always in opposite visibility states.
     */
    private void enableTransactionList(boolean enable) {
        errorTxt.setVisibility(enable ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E',"requestCode "+requestCode+" resultCode "+resultCode);
        // Request code 2 reloads only when the result code is 1. Any other request code, such as
        // 26 from intentToPreSaleScreen, reloads on every result.
        if(requestCode == 2){
            if(resultCode == 1){
                getPreSaleListWebservice(true);
            }
        }else{
            getPreSaleListWebservice(true);
        }
    }

    @Override
    public void callBack(int count) {
        try{
            // This local context shadows the field, and this.context below refers to the
            // fragment's own context.
            WeakReference<Context> context= BaseActivity.getmContext();
            // The timeout applies when this fragment is resumed, or when the shared activity
            // context is a UIPreSaleTransactionList and Utils.isSleepState reports sleep. The
            // count is then stored and the timer stopped.
            if(isActivtyForeGround || (this.context!=null && context!=null && context.get() instanceof UIPreSaleTransactionList && Utils.isSleepState(this.context))){
                uicount= count;
                closePage(1);
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

    }
}
