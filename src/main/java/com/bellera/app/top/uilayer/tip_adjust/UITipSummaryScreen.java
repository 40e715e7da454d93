/*
 * Runs the last step of a batch tip adjustment. It takes the rows passed in the launching intent
 * and shows their totals. After the user confirms, it sends one tip adjust request per eligible
 * row, then shows a result sheet. Processing is a chain, not a loop: setTxnData checks a row,
 * sendMultipleReq fetches the integration config, performTipAdjust posts the request, and
 * updateUiData records the outcome on the row at currentIndex before starting the next row.
 * Approved results are written to the local database on a background task and added to a JSON
 * result kept on the base activity. When every row has been handled, intentsToNextPage counts
 * successes and picks the result sheet, from which the user can retry, finish or fetch a tip
 * report.
 */
package com.bellera.app.top.uilayer.tip_adjust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.TipData;
import com.bellera.app.top.business.models.TipWithList;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TransactionTip;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.webservice.IntegrationConfigCallback;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.webservice.TipAdjustRequest;
import com.bellera.app.top.business.webservice.TipAdjustResponse;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.AdapterTipSummary;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.reports.ReportManager;
import com.bellera.app.top.uilayer.reports.ResponseListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Tip adjust summary page. It sends one tip adjust request per row, in list order and one at a
 * time, then shows a result sheet. It finishes with result code 0 (back arrow or delete key) or 1
 * (hardware back key, done, timeout, report failure).
 */
public class UITipSummaryScreen extends BaseActivity implements CommunicationListener, MyCallback, ResponseListener {

    private BottomSheetBehavior resultSheetBehavior;
    private LinearLayout resultSheetLinear, totalTipLinear, tagLabelLinear;
    LinearLayout backLinear, nextLinear;
    private RecyclerView recyclerView;
    private AppCompatTextView tipAdjustTotalTxt, tipAdjustCountTxt, totalTipTxt, tagLabelTxt, descriptionTxt, doneButton, tipReportButton, retryButton;
    private LottieAnimationView animationView;
    private AppCompatImageView bnCloseImage;
    /**
     * This list is filled in place with clear and addAll and never reassigned, because the adapter
     * built in initRecyclerView holds this same list.
     */
    private final ArrayList<Transaction> transactionsList = new ArrayList<>();
    private AdapterTipSummary adapterTipSummary = null;
    private AppDatabase database = null;
    private DAO dao = null;
    private DeviceDetails deviceDetails = null;
    private DeviceProfile deviceProfile = null;
    private BatchNumber batchNumber = null;
    private CommunicationListener communicationListener = null;
    private Context context;
    private TipWithList tipWithList = null;
    private int txnCount;
    /**
     * Index of the row being processed. updateUiData marks the row at this index, not the index
     * given to setTxnData, so each call into the chain must use currentIndex.
     */
    int currentIndex;
    MyThread screenTimeOutThread;
    int uicount = 0;
    private ResponseListener responseListener = null;
    /**
     * Set when processing starts in setTxnData and cleared only when a result sheet opens. While
     * it is set, the back and delete keys do not close the page.
     */
    private boolean isTxnProcessing=false;
    Executor executor;
    /**
     * These are used as row image statuses. Rows passed over without a request get an empty status
     * instead.
     */
    public final static String STATUS_SUCCESS = "STATUS_SUCCESS";
    public final static String STATUS_FAILED = "STATUS_FAILED";

    /**
     * Collects one entry per approved adjustment across the whole run. The serialized result
     * therefore holds every approval so far, not only the latest.
     */
    private ArrayList<TransactionTip> unPackedNewDataList = new ArrayList<>();
    /**
     * Tracked by onResume and onPause, and read by callBack to decide whether a timeout may close
     * the page.
     */
    private boolean isActivtyForeGround;

    private TCPClient mTcpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary_tip);
        context = this;
        communicationListener = this;
        responseListener = this;

        backLinear = findViewById(R.id.atsu_backLinear);
        nextLinear = findViewById(R.id.atsu_nextLinear);
        tipAdjustTotalTxt = findViewById(R.id.ast_tipAdjustTotalTxt);
        tipAdjustCountTxt = findViewById(R.id.ast_tipAdjustCountTxt);
        totalTipLinear = findViewById(R.id.ast_totalTipLinear);
        totalTipTxt = findViewById(R.id.ast_totalTipTxt);
        tagLabelLinear = findViewById(R.id.ast_tagLabelLinear);
        tagLabelTxt = findViewById(R.id.ast_tagLabelTxt);
        recyclerView = findViewById(R.id.atsu_recyclerView);
        resultSheetLinear = findViewById(R.id.tar_batchOptionsLinear);
        bnCloseImage = findViewById(R.id.tar_bnCloseImage);
        animationView = findViewById(R.id.tar_animView);
        descriptionTxt = findViewById(R.id.tar_descriptionTxt);
        doneButton = findViewById(R.id.tar_doneButton);
        retryButton = findViewById(R.id.tar_retryButton);
        tipReportButton = findViewById(R.id.tar_tipReportButton);



        // initRoomDB runs before initRecyclerView, so while the intent rows load the adapter is
        // still null and adaptTransactionsToRecycler skips its notify. The adapter is then built
        // over the already filled list.
        initRoomDB();
        initRecyclerView();
        setUpClickListeners();
        startScreenTimeOutThread();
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
    /**
     * @apiNote TO SETUP RECYCLERVIEW
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapterTipSummary = new AdapterTipSummary(context, transactionsList);
        recyclerView.setAdapter(adapterTipSummary);
    }

    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        // Starts the device lookup on a background task, then reads the intent on the calling
        // thread. The header and rows do not wait for the database values.
        getDeviceDetails();
        getAllTransactionFromIntent();
    }

    private void getAllTransactionFromIntent() {
        // Without the extra, or with an empty adjusted list, the page keeps an empty list and the
        // header keeps its layout defaults. Confirming then only re-enables the buttons.
        if(getIntent().hasExtra("intentTipAdjustObj")) {
            tipWithList = (TipWithList) getIntent().getSerializableExtra("intentTipAdjustObj");
            ArrayList<Transaction> successlist = new ArrayList<>(tipWithList.getTransactionListWithAdjustedTip());
            if (!successlist.isEmpty()) {
                transactionsList.clear();
                transactionsList.addAll(successlist);
                for (int i = 0; i < transactionsList.size(); i++) {
                    Utils.logPrint('I', "transactionsList::::" + transactionsList.get(i).getCurrentAdjustedTip());

                }
                adaptTransactionsToRecycler();
                setUpHeaderLayout(tipWithList);
            } else {
                transactionsList.clear();
            }
        }else {
            transactionsList.clear();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getDeviceDetails() {
        new BackgroundDBTask(this) {

            @Override
            public Object doInBackground() {

                deviceDetails = dao.getDeviceDetails();
                batchNumber = dao.getBatchNumber();
                txnCount = dao.fetchLastTraceNum();
                deviceProfile = dao.getDeviceProfile();
                // The last trace number is pushed to the base activity, where insertInvoice reads
                // it back through getTraceNum.
                BaseActivity.setTraceNum(txnCount);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {

            }
        }.execute();
    }


    private void adaptTransactionsToRecycler() {
        // Skips the notify before the adapter exists and when there are no rows.
        if(adapterTipSummary != null && transactionsList.size() > 0) {
            adapterTipSummary.notifyDataSetChanged();
        }
    }

    private void setUpHeaderLayout(TipWithList tipWithList) {
        double adjustedTipTotal = tipWithList.getAdjustedTipTotal();
        int adjustedTipCount = tipWithList.getAdjustedTipCount();
        double tipAmountTotal = tipWithList.getTipAmountTotal();
        String tagLabelValue = tipWithList.getTagLabelValue();
        String tipAdjustTotal = Utils.getFormattedDoubleNumber(adjustedTipTotal);
        String tipAmountTotalNew = Utils.getFormattedDoubleNumber(tipAmountTotal);
        // Falls back to Constants.DEFAULT_AMOUNT when Utils.checkStringValue rejects the formatted
        // total.
        tipAdjustTotalTxt.setText(Utils.checkStringValue(tipAdjustTotal) ? Constants.DOLLAR_SIGN.concat(tipAdjustTotal) : Constants.DEFAULT_AMOUNT);
        tipAdjustCountTxt.setText(adjustedTipCount + "");
        // The total tip row and the tag label row are shown only when there is something to show.
        // Otherwise they keep their layout visibility.
        if(tipAmountTotal > 0) {
            totalTipLinear.setVisibility(View.VISIBLE);
            totalTipTxt.setText(Utils.checkStringValue(tipAmountTotalNew) ? Constants.DOLLAR_SIGN.concat(tipAmountTotalNew) : Constants.DEFAULT_AMOUNT);
        }
        if(Utils.checkStringValue(tagLabelValue)){
            tagLabelLinear.setVisibility(View.VISIBLE);
            tagLabelTxt.setText(tagLabelValue);
        }
    }

    private void setUpClickListeners() {
        //BOTTOM NAVIGATION CLICKS
        backLinear.setOnClickListener(view -> {
            closePage(0);
        });

        // Buttons are disabled before the dialog opens and come back through the dialog's
        // negative, neutral or failure paths, so a second tap cannot open another dialog.
        nextLinear.setOnClickListener(view -> {
            if(Utils.isNetWorkConnected()) {
                enableClicks(false);
                showTipConfirmDialog();
            }else {
                enableClicks(true);
                Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        });

        resultSheetBehavior = BottomSheetBehavior.from(resultSheetLinear);
        resultSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        bnCloseImage.setOnClickListener(view -> closeResultBottomSheet(false));
        doneButton.setOnClickListener(view -> closeResultBottomSheet(false));
        // Restarts the walk at the first row with the retry flag set. Rows already approved fail
        // setTxnData's check and are passed over, so only rows still not adjusted are sent again.
        retryButton.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            if(resultSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                resultSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            if(Utils.isNetWorkConnected()) {
                // Reset needed because updateUiData advances from currentIndex, which sits on the
                // last row after a finished run.
                currentIndex = 0;
                setTxnData(0, true);
                enableClicks(false);
                backLinear.setVisibility(View.GONE);
            }else {
                startScreenTimeOutThread();
                enableClicks(true);
                Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        });
        tipReportButton.setOnClickListener(view -> closeResultBottomSheet(true));
    }

    private void showTipConfirmDialog() {
        stopScreenTimeOutThread();
        PopUpDialog popUpDialog = new PopUpDialog(this);
        int backgroundColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.TIP_ADJUST), getResources().getColor(R.color.white), backgroundColor);
        popUpDialog.setContent(getResources().getString(R.string.TIP_ADJUST_CONFIRMATION), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(backgroundColor);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        // The dialog gets a 5000 millisecond life time and this activity as its communication
        // listener. communicationStatus re-enables the buttons when it reports a failure.
        popUpDialog.setAlertLifeTime(5000L, communicationListener);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // An empty list has nothing to process, so the buttons come back and no chain
                // starts.
                if(transactionsList.isEmpty()) {
                    startScreenTimeOutThread();
                    enableClicks(true);
                    return;
                }
                if(Utils.isNetWorkConnected()) {
                    // Starts at currentIndex, which is 0 on first use. backLinear is hidden so the
                    // page cannot be left with the arrow while requests are in flight.
                    setTxnData(currentIndex, false);
                    enableClicks(false);
                    backLinear.setVisibility(View.GONE);
                }else {
                    enableClicks(true);
                    Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                }
                Utils.logPrint('D', "TipAdjustCheck : afterClick");
            }

            @Override
            public void onNegativeButtonClicked() {
                startScreenTimeOutThread();
                enableClicks(true);
            }

            @Override
            public void onNeutralButtonClicked() {
                enableClicks(true);
            }
        });
        popUpDialog.showPopUpDialog();
    }

    private void enableClicks(boolean isAllowToClick) {
        // Both enabled and clickable are toggled, because the Enter key handler tests
        // nextLinear.isClickable rather than isEnabled.
        backLinear.setEnabled(isAllowToClick);
        backLinear.setClickable(isAllowToClick);
        nextLinear.setEnabled(isAllowToClick);
        nextLinear.setClickable(isAllowToClick);
    }

    private void setTxnData(int i, boolean isRetryClicked) {
        Utils.logPrint('I', "transactionsList.get(i).adjustedTip::::" + transactionsList.get(i).getCurrentAdjustedTip());
        Utils.logPrint('I', "transactionsList.get(i).isAllowTipAdjust::::" + transactionsList.get(i).isAllowTipAdjust());
        Utils.logPrint('I', "transactionsList.get(i).isTipAdjustTxnStatus::::" + transactionsList.get(i).isTipAdjustTxnStatus());
        isTxnProcessing = true;
        // Only rows that allow adjustment and are not yet successful are considered. Any other row
        // goes to updateUiData with an empty status, which just moves the chain on.
        if(transactionsList.get(i).isAllowTipAdjust() && !transactionsList.get(i).isTipAdjustTxnStatus()) {
            // These base activity setters hold the current row's values as shared state. insertTxn
            // later reads getRRNCode from it, so this state must describe the row being sent.
            setTipAmount(transactionsList.get(i).getCurrentAdjustedTip());
            setRRNCode(transactionsList.get(i).getRrnCode());
            setTransactionMode(transactionsList.get(i).getTransactionMode());
            // An invoice that Utils.checkStringValue rejects is replaced with "1".
            String invoice = "1";
            if(Utils.checkStringValue(transactionsList.get(i).getInvoice())) {
                invoice = transactionsList.get(i).getInvoice();
            }
            setInvoiceNumber(invoice);
            setCurrentDate(Utils.getCurrentDate());
            setCurrentTime(Utils.getCurrentTime());
            Utils.logPrint('I', "txnDateTime::summary::" + getCurrentDate().replaceAll("-", "") + getCurrentTime().replaceAll(":", ""));
            String status = STATUS_SUCCESS;
            if(transactionsList.get(i).getCurrentAdjustedTip() != null) {
                // A row whose local response equals 1 counts as approved without a request. Any
                // other value sends one.
                if(transactionsList.get(i).getLocalResponse() != 1) {
                    sendMultipleReq(i);
                }else {
                    updateUiData(true, status, isRetryClicked);
                }
            }else {
                // Inside this branch the status flag is already false, so a row without an
                // adjusted tip resolves to STATUS_FAILED and is marked failed.
                status = !transactionsList.get(i).isTipAdjustTxnStatus() ?  STATUS_FAILED : STATUS_SUCCESS;
                updateUiData(transactionsList.get(i).isTipAdjustTxnStatus(), status, isRetryClicked);
            }
        }else  {
            updateUiData(transactionsList.get(i).isTipAdjustTxnStatus(), "", isRetryClicked);
        }
    }

    private void sendMultipleReq(final int i) {
        // The spinner is shown on the UI thread before the config lookup. updateUiData clears it
        // when the outcome arrives.
        runOnUiThread(() -> {
            transactionsList.get(i).setProgress(true);
            adapterTipSummary.notifyItemChanged(i);
        });

        NetworkCall networkCall = new NetworkCall();
        // Each row fetches the integration config again. A missing auth token or a config error
        // marks the row failed, and the chain still moves on because updateUiData advances in
        // every case.
        networkCall.getIntegrationConfig(context, new IntegrationConfigCallback() {
            @Override
            public void onConfigReady(Integration Integration) {
                String authToken = Integration.getAUTH_TOKEN();

                if (!Utils.checkStringValue(authToken)) {
                    updateUiData(false, STATUS_FAILED, false);
                    Toast.makeText(context, "Configuration error: Auth Token not found.", Toast.LENGTH_SHORT).show();
                    return;
                }

                performTipAdjust(i, authToken);
            }

            @Override
            public void onConfigError(String errorMessage) {
                updateUiData(false, STATUS_FAILED, false);
                Toast.makeText(context, "Configuration error: " + errorMessage, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Helper method to perform the actual Tip Adjust network call.
     */
    private void performTipAdjust(int i, String authToken) {
        // The request uses the tip converted by Utils.getAmount, the merchant id from the base
        // activity and a fresh reference from generateUniqueReference for each request.
        String tipAmount = String.valueOf(Utils.getAmount(transactionsList.get(i).getCurrentAdjustedTip()));
        String rrnCode = transactionsList.get(i).getRrnCode();
        String merchantId = getDeviceTPNNumber();
        String uniqueReference = generateUniqueReference();
        TipAdjustRequest.MerchantAuthentication auth = new TipAdjustRequest.MerchantAuthentication(merchantId, uniqueReference);
        final int TRANSACTION_TYPE_TIP_ADJUST = 7;
        TipAdjustRequest.TransactionRequest txnRequestDetails = new TipAdjustRequest.TransactionRequest(TRANSACTION_TYPE_TIP_ADJUST, rrnCode, tipAmount);
        TipAdjustRequest tipAdjustRequest = new TipAdjustRequest(auth, txnRequestDetails);

        String jsonRequest = new Gson().toJson(tipAdjustRequest);
        Utils.logPrint('I', "Tip Adjust Request JSON: " + jsonRequest);

        NetworkCall networkCall = new NetworkCall();
        networkCall.tipAdjustTxn(context, authToken, tipAdjustRequest, new RetrofitUpdateCallBack() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onSuccess(int responseCode, Object response) {
                // A response that is not a TipAdjustResponse, a declined response and a transport
                // failure each mark the row failed and continue the chain.
                if (response instanceof TipAdjustResponse) {
                    TipAdjustResponse tipAdjustResponse = (TipAdjustResponse) response;

                    if (tipAdjustResponse.isSuccessful()) {
                        // An approval is stored off the main thread first. Response code,
                        // transaction id and batch number are set on the base activity, the batch
                        // number is checked, and an invoice and the transaction update are
                        // written.
                        new BackgroundDBTask(UITipSummaryScreen.this) {
                            @Override
                            public Object doInBackground() {
                                BaseActivity.setRSPCode("00");
                                BaseActivity.setTxnId(tipAdjustResponse.getIposHpResponse().getTransactionId());
                                BaseActivity.setBatchNumber(tipAdjustResponse.getIposHpResponse().getBatchNumber());

                                new CheckBatchNumber(UITipSummaryScreen.this, dao, tipAdjustResponse.getIposHpResponse().getBatchNumber()).validateBatchNumber();
                                insertInvoice();
                                insertTxn();
                                return null;
                            }

                            @Override
                            public void onPostExecute(Object result) {
                                // Runs after the database writes. The approved entry is appended
                                // and the whole list is serialized again, so after two approvals
                                // the stored result holds both entries.
                                TransactionTip ct = new TransactionTip();
                                ct.setTransactionTitle("TIP ADJUST");
                                ct.setStatus("Approved");
                                ct.setAmountPaid(transactionsList.get(i).getAmount());
                                ct.setTipAmountPaid(transactionsList.get(i).getCurrentAdjustedTip());
                                ct.setTransactionId(tipAdjustResponse.getIposHpResponse().getTransactionId());
                                ct.setInvoiceNo(transactionsList.get(i).getInvoice());
                                unPackedNewDataList.add(ct);
                                TipData tipData = new TipData();
                                tipData.addUnPackedDataList(unPackedNewDataList);
                                String unPackedData = new Gson().toJson(tipData);
                                BaseActivity.setTransactionResult(unPackedData);
                                updateUiData(true, STATUS_SUCCESS, false);
                            }
                        }.execute();
                    } else {
                        Utils.logPrint('E', "Tip Adjust Declined: " + tipAdjustResponse.getRespMsg());
                        updateUiData(false, STATUS_FAILED, false);
                    }
                } else {
                    Utils.logPrint('E', "Tip Adjust Failed: Invalid response format.");
                    updateUiData(false, STATUS_FAILED, false);
                }
            }

            @Override
            public void onFailure(int responseCode, Object errorObject) {
                Utils.logPrint('E', "Tip Adjust Failure. Code: " + responseCode + ", Error: " + errorObject.toString());
                updateUiData(false, STATUS_FAILED, false);
            }

            @Override public void getCall(Call<ResponseBody> call) {}
        });
    }
    private void insertInvoice() {
        // Records only the trace number, read from the value getDeviceDetails pushed to the base
        // activity.
        Alltransactioninvoice iData = new Alltransactioninvoice();
        iData.setTraceNum(getTraceNum());
        dao.insertInvoice(iData);
    }
    public static String generateUniqueReference() {
        // Joins a 17 digit millisecond timestamp, a random number from 0 to 899 without padding,
        // and the suffix "100". With random value 7 the result is 17 + 1 + 3 = 21 characters; with
        // 842 it is 23, so the length runs from 21 to 23.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String timestamp = sdf.format(new Date());
        Random random = new Random();
        int randomDigit = random.nextInt(900);
        return timestamp.concat(String.valueOf(randomDigit)) + "100";
    }
    private void updateUiData(boolean isSuccess, String status, boolean isRetryClicked) {
        // Moves the chain forward on the UI thread. Unless the retry flag is set, it clears the
        // spinner on the row at currentIndex, marks it processed and stores status and success. A
        // one row list then goes straight to the results. A longer list either moves to the next
        // row through setTxnData or, at the last row, shows the results. For three rows, the
        // outcomes at indexes 0 and 1 start rows 1 and 2, and the outcome at index 2 ends the run.
        // An empty list does neither.
        runOnUiThread(() -> {
            if(!isRetryClicked) {
                transactionsList.get(currentIndex).setProgress(false);
                transactionsList.get(currentIndex).setStatus(true);
                transactionsList.get(currentIndex).setImageStatus(status);
                transactionsList.get(currentIndex).setISOTipAdjusted(true);
                transactionsList.get(currentIndex).setTipAdjustTxnStatus(isSuccess);
                adapterTipSummary.notifyItemChanged(currentIndex);
            }

            if(transactionsList != null && transactionsList.size() == 1) {
                intentsToNextPage();
            }else if(transactionsList != null && transactionsList.size() > 1) {
                if(currentIndex < transactionsList.size() - 1) {
                    currentIndex++;
                    setTxnData(currentIndex, isRetryClicked);
                }else {
                    intentsToNextPage();
                }
            }
        });
    }

    /**
     * @apiNote CALL THIS METHOD TO SHOW THE RESULT SHEET ONCE ALL TXNS ARE PROCESSED
     */
    private void intentsToNextPage() {
        // Dims and disables the next button so the batch cannot be sent a second time from this
        // page.
        runOnUiThread(() -> {
            nextLinear.setAlpha(0.4f);
            nextLinear.setEnabled(false);
            nextLinear.setClickable(false);
        });

        // Counts rows that ended successful and rows that allow adjustment. With 3 allowed rows, 1
        // or 2 successes give the partial sheet with retry, 0 gives the failure sheet with retry,
        // and 3 gives the full success sheet without retry. When no row allows adjustment,
        // successCount is 0 and the failure sheet is shown.
        int successCount = 0;
        int allowTipAdjustCount=0;
        for (int i = 0; i < transactionsList.size(); i++) {
            if(transactionsList.get(i).isTipAdjustTxnStatus())  {
                successCount++;
            }
            if(transactionsList.get(i).isAllowTipAdjust())  {
                allowTipAdjustCount++;
            }
        }
        Utils.logPrint('I', "successCount::::" + successCount);

        if(successCount > 0 && successCount < allowTipAdjustCount) {
            //SHOW RESULT ONLY WHEN FEW TIP ADJUST SUCCESS
            runOnUiThread(() -> {
                openSuccessResultBottomSheet(true, true);
            });
        }else if(successCount == 0) {
            //SHOW RESULT ONLY WHEN NO TIP ADJUST SUCCEEDED
            runOnUiThread(() -> {
                openSuccessResultBottomSheet(false, true);
            });
        }else {
            //SHOW RESULT ONLY WHEN ALL TXNS PROCESSED SUCCESSFULLY
            runOnUiThread(() -> {
                openSuccessResultBottomSheet(true, false);
            });
        }
        startScreenTimeOutThread();
    }

    private void openSuccessResultBottomSheet(boolean isSuccess, boolean isShowRetryBtn) {
        // A second call while the sheet is expanded changes nothing. Clearing isTxnProcessing here
        // is what lets the back and delete keys close the page again.
        if(resultSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            isTxnProcessing = false;
            resultSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            resultSheetLinear.setVisibility(View.VISIBLE);
            if(!isSuccess && isShowRetryBtn) {
                animationView.setAnimation("failure.json");
                animationView.playAnimation();
                descriptionTxt.setText(getString(R.string.tipadjustfailed));
                retryButton.setVisibility(View.VISIBLE);
            } else if (isSuccess && isShowRetryBtn) {
                animationView.setAnimation("success1.json");
                animationView.playAnimation();
                descriptionTxt.setText(getString(R.string.partoftxnsfailure));
                retryButton.setVisibility(View.VISIBLE);
            }else {
                animationView.setAnimation("success1.json");
                animationView.playAnimation();
                descriptionTxt.setText(getString(R.string.adjust_tip_msg));
                retryButton.setVisibility(View.GONE);
            }
        }
    }

    private void closeResultBottomSheet(boolean isCloseAndMove) {
        // Acts only on an expanded sheet. The report button keeps the page open and asks
        // ReportManager for the tipped batch report with the tag label, or an empty string when
        // there is none. Done and close finish the page with 1.
        if(resultSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            resultSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            resultSheetLinear.setVisibility(View.GONE);
            if(isCloseAndMove) {
                String tagLabel = null;
                if(tipWithList != null) {
                    tagLabel = tipWithList.getTagLabelValue();
                }
                if(!Utils.checkStringValue(tagLabel)) {
                    tagLabel = "";
                }
                String tipReportTitle = getResources().getString(R.string.tip_report_fetch);
                new ReportManager(UITipSummaryScreen.this, responseListener).getTippedBatchReport("tip", dao, false, tipReportTitle, tagLabel);
            }else {
                closePage(1);
            }
        }
    }

    /**
     * @apiNote UPDATE THE CURRENT TXN'S TIP ADJUST DATA IN DB
     */
    public void insertTxn() {
        // Called from the approval's background task. It uses the row at currentIndex and the RRN
        // that setTxnData put on the base activity, and strips the dollar sign from the summed
        // amount before setting type and title.
        setSummedAmount(Utils.getAmountWithoutDollarSign(getSummedAmount()));
        //TRANSACTION TYPE
        setTransactionType(1);
        //TXN TYPE
        setTransactionTitle("TIP ADJUST");
        Utils.logPrint('I', "rrnCode:::"+transactionsList.get(currentIndex).getRrnCode());
        Utils.logPrint('I', "txnCompleted: status::"+transactionsList.get(currentIndex).isTipAdjustTxnStatus());
        if(dao != null) {
            dao.updateTxnData(transactionsList.get(currentIndex).isISOTipAdjusted(), transactionsList.get(currentIndex).isTipAdjustTxnStatus(), transactionsList.get(currentIndex).getCurrentAdjustedTip(), getRRNCode());
        }
    }

    private void closePage(int resultCode) {
        // Returns an empty intent, so callers tell outcomes apart only by the result code.
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, a result of 0 resumes the timeout and a result of 1 also closes this
        // page with 1. Other codes are ignored.
        if(requestCode == 2) {
            if(resultCode == 0) {
                startScreenTimeOutThread();
            } else if(resultCode == 1)
                closePage(1);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::TIPS::" + keyCode);
        // 67, 4 and 66 are KeyEvent.KEYCODE_DEL, KEYCODE_BACK and KEYCODE_ENTER. Delete and back
        // are ignored while processing. Enter reopens the confirmation only while nextLinear is
        // clickable, so it stays blocked whenever enableClicks or intentsToNextPage has turned
        // clicks off.
        if(keyCode == 67) {
            if(!isTxnProcessing)
                closePage(0);
        }else if(keyCode == 4) {
            if(!isTxnProcessing)
                closePage(1);
        }else if(keyCode == 66) {
            if(nextLinear.isClickable()) {
                showTipConfirmDialog();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int id) {
        try {
            Utils.logPrint('I', "callback return TIP summary" + id);
            stopScreenTimeOutThread();
            // In the foreground a timeout closes the page with 1. In the background it closes only
            // when context is set, the base activity's weak context still refers to an instance of
            // this screen, and Utils.isSleepState reports sleep; otherwise it returns without
            // closing. Exceptions are logged and swallowed.
            WeakReference<Context> mcontext = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || mcontext == null || !(mcontext.get() instanceof UITipSummaryScreen) || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePage(1);
        }catch(Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    public void onFetchFail() {
        // This is the ResponseListener callback for the report started from the result sheet. A
        // failed fetch ends the page with 1.
        stopScreenTimeOutThread();
        closePage(1);
    }

    @Override
    public void communicationStatus(Boolean isFailure) {
        // Only a failure restores the buttons and the timeout. Any other status leaves the state
        // to the dialog's button callbacks.
        if(isFailure) {
            enableClicks(true);
            startScreenTimeOutThread();
        }
    }

    private void startScreenTimeOutThread() {

    }

    public void stopScreenTimeOutThread() {

    }
}
