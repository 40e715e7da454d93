/*
 * Shows the open batch received by intent as tabbed pages: a summary and a details page for each
 * card profile with transactions, plus cash and alternate-payment pages when their counts are
 * above zero. It also drives settlement and report printing from those pages. Settling runs
 * settleBatch, an optional un-tipped warning, a confirmation dialog, an integration config fetch
 * and the settlement request. A "00" reply clears stored batch info and, on printer hardware,
 * prints everything before the settlement result screen starts. Print jobs run on a worker thread,
 * and BatchPrintListener updates the isPrinting and isPrintButtonClicked flags and loader sheet it
 * shares with this activity. An idle timer task, restarted on each user interaction unless
 * printing, closes the page through callBack, as do the close button, back press and result
 * handling.
 */
package com.bellera.app.top.uilayer.batchprofile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.framereceipt.BLBatchPrinter;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.FilterData;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.webservice.IntegrationConfigCallback;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.webservice.SettlementApiResponse;
import com.bellera.app.top.business.webservice.SettlementTxnRequest;
import com.bellera.app.top.business.workmanager.OtherTxnManager;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UISettlementScreen;
import com.bellera.app.top.uilayer.adapters.BatchMainPagerAdapter;
import com.bellera.app.top.uilayer.batchprofile.fragments.BatchCashFragment;
import com.bellera.app.top.uilayer.batchprofile.fragments.BatchDetailsFragment;
import com.bellera.app.top.uilayer.batchprofile.fragments.BatchOthersFragment;
import com.bellera.app.top.uilayer.batchprofile.fragments.BatchSummaryFragment;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.custom_view.swipe_animation.SwipeAnimation;
import com.bellera.app.top.uilayer.dialogs.BatchTxnFilterDrawer;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.FilterCloseListener;
import com.bellera.app.top.uilayer.interfaces.FilterListener;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip_adjust.adjust_pager.TipAdjustManager;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UIBatchDataActivity extends BaseActivity implements FilterListener, MyCallback, onFinalStatusListener {

    private AppCompatTextView toolBarTitle;
    private AppCompatImageView closeImage,filterImage,printerImage;
    private AppCompatTextView settleBtnTxt;
    /**
     * Rebuilt from fragmentArrayList on every setUpViewPagerAndTabs call.
     */
    BatchMainPagerAdapter batchMainPagerAdapter;
    private ViewPager batchMainPager;
    private TabLayout tabLayout;
    private DrawerLayout drawer;
    private CardView swipeCardView;
    private LinearLayout swipeLeftLinear, swipeRightLinear;
    private AppCompatImageView swipeLeftImage,swipeRightImage;
    private AppCompatTextView swipeText;
    private SheetLoader sheetLoader;
    private BatchTxnFilterDrawer batchTxnFilterDrawer;
    private SwipeAnimation swipeAnimationView;
    private TextInputEditText tagLabelEdt;

    /**
     * The six print-type keys are compared case-insensitively in printBatchOut and
     * BatchPrintListener and mapped to loader codes by getLoaderCodeBasedOnType.
     */
    public static final String DETAILS_PRINT = "DETAILS_PRINT";

    public static final String SUMMARY_PRINT = "SUMMARY_PRINT";

    public static final String DETAILS_CASH_ALTER_PRINT = "DETAILS_CASH_ALTER_PRINT";

    public static final String CASH_PRINT = "CASH_PRINT";

    public static final String ALTER_PAYMENT_PRINT = "ALTER_PAYMENT_PRINT";

    public static final String PRINT_EVERYTHING = "PRINT_EVERYTHING";

    private StatusCheckManager statusCheckManager;
    private Receipt receipt;
    private DeviceProfile deviceProfile;
    private DeviceDetails deviceDetails;
    /**
     * Starts as the intent's batch and is replaced by getLatestBatchData after a tip adjustment
     * returns.
     */
    private BatchProfiles batchProfiles=null;
    private FilterListener filterListener=null;
    private Activity activity;

    private Context context;
    private int txnCount=0;
    private AppDatabase appDatabase;
    private DAO dao;

    private int defaultAnimDuration=2500;

    /**
     * Mode names handed to the swipe animation view to pick which hint arrow to show.
     */
    private String SHOW_RIGHT="SHOW_RIGHT";
    private String SHOW_LEFT="SHOW_LEFT";
    private String SHOW_BOTH="SHOW_BOTH";

    /**
     * One entry per tab, in the same order, so a pager position indexes both the tab and its
     * fragment here.
     */
    ArrayList<Fragment> fragmentArrayList =new ArrayList<>();
    /**
     * Number of card detail rows whose tip amount is not a valid amount, recounted on every
     * rebuild; above zero it makes settleBatch look up the tip setup first.
     */
    int unTippedTxnCount=0;

    boolean retry_txn=false;

    /**
     * Holds only the most recently started print worker; closePrintingThread interrupts it.
     */
    private Thread printingThread=null;
    /**
     * Set after a "00" settlement reply; it blocks further settleBatch calls and makes the
     * loader's action button go to the result screen.
     */
    private boolean currentBatchSettled=false;

    /**
     * Tracked through onResume and onPause so callBack can tell whether the page is visible.
     */
    private boolean isActivtyForeGround;

    /**
     * Passed unchanged to each new idle timer task.
     */
    int uicount=0;

    /**
     * These two flags are shared with BatchPrintListener, which clears them when a job ends or
     * fails.
     */
    boolean isPrintButtonClicked=false;
    boolean isPrinting=false;

    ValueAnimator animatorRight,animatorLeft;

    ReversalManager reversalManager=new ReversalManager();

    /**
     * The current idle timer task and the single-thread executor running it; both are replaced on
     * every start.
     */
    MyThread th;
    Executor ex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_data);

        // The listener must be set before initialization, because building the details fragments
        // passes filterListener to them.
        context=this;
        activity=this;
        filterListener=this;

        initialization();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets callBack close the page only while it is on screen, unless the device is asleep.
        isActivtyForeGround=true;
        retry_txn=false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initialization() {

        swipeCardView=findViewById(R.id.vsa_swipeCardView);
        swipeRightLinear=findViewById(R.id.vsa_swipeRightLinear);
        swipeRightImage=findViewById(R.id.vsa_swipeRightImage);
        swipeText=findViewById(R.id.vsa_swipeText);
        swipeLeftLinear=findViewById(R.id.vsa_swipeLeftLinear);
        swipeLeftImage=findViewById(R.id.vsa_swipeLeftImage);

        closeImage=findViewById(R.id.ab_closeImage);
        toolBarTitle=findViewById(R.id.ab_toolBarTitle);
        filterImage=findViewById(R.id.ab_filterImage);
        printerImage=findViewById(R.id.ab_printerImage);
        settleBtnTxt=findViewById(R.id.ab_settleBtnTxt);
        tabLayout=findViewById(R.id.ab_batchTabLayout);
        batchMainPager=findViewById(R.id.ab_batchPager);
        drawer = findViewById(R.id.drawer_layout);
        // Locked closed so the filter drawer cannot be swiped open; openFilterDrawer opens and
        // closes it from code instead.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        swipeAnimationView=findViewById(R.id.ab_swipeAnimationView);
        sheetLoader=findViewById(R.id.ab_sheetLoader);
        tagLabelEdt=findViewById(R.id.vft_tagLabelEdt);

        // The DAO must exist before the background device lookup and the pending-transaction check
        // below use it.
        appDatabase = AppDatabase.getDatabase(context);
        dao = appDatabase.dao();

        retry_txn=false;

        setClickEvents();

        // The pager is built from the intent extra before any device data loads, so the printer
        // button alpha is set later from the background thread.
        fetchBatchData();

        getDeviceDetailsBackground();

        // Created here because checkPendingTxnOrReversal uses it straight away.
        statusCheckManager=new StatusCheckManager();

        checkPendingTxnOrReversal();

        SignManager.getInstance().checkPendingTxn("batch",true,true);

        //Alternate payment
        new OtherTxnManager().getInstance(context).checkPendingTxn("uploadAlternativeTransaction",true,true);

        // Started last, once the pages and background checks are under way.
        startScreenTimeOutThread();
    }

    /**
     * Registers this activity so the manager's onClearData and onReversalCheck callbacks come back
     * here.
     */
    private void checkPendingTxnOrReversal() {
        //Pending Txn lookup check
        statusCheckManager.setOnClearDataListener(this);
        statusCheckManager.checkPendingTxnAndPrint(false,context,appDatabase,dao);
    }

    /**
     * Clears the running flag on the current task and shuts its executor down. When no timer was
     * ever started, th is null and only the log line runs.
     */
    public void stopScreenTimeOutThread() {
        if(th!=null){
            th.setRunning(false);
            if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: UI Batch data ");
    }

    /**
     * Stopping first keeps at most one timer task per activity, so every call replaces the
     * countdown with a fresh task on a fresh executor.
     */
    final void startScreenTimeOutThread() {

        stopScreenTimeOutThread();

        th=new MyThread(this,this,uicount);
        ex= Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);

        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: UI Batch data ");
    }

    /**
     * With no extra or a null batch, no pager is built and fragmentArrayList stays empty.
     */
    private void fetchBatchData() {

        if(getIntent().hasExtra("intentBatch")){
            batchProfiles=(BatchProfiles)getIntent().getSerializableExtra("intentBatch");
            if(batchProfiles!=null){
                setUpViewPagerAndTabs(batchProfiles,0);
            }
        }
    }

    /**
     * Clearing the list, count and tabs first lets this run again after a refresh without
     * duplicating pages. Example: profiles with 3 and 0 transactions, cash count 2 and alternate
     * count 0 give [Summary, Details, Cash] and three tabs.
     */
    private void setUpViewPagerAndTabs(BatchProfiles batchProfiles, int currentPos) {
        try{
            fragmentArrayList.clear();
            unTippedTxnCount=0;
            tabLayout.removeAllTabs();

            ArrayList<BatchData> batchDetailsDataArrayList=new ArrayList<>(batchProfiles.getBatch_profiles());

            for(int i=0;i<batchDetailsDataArrayList.size();i++){
                BatchData batchData=batchDetailsDataArrayList.get(i);

                // Profiles with no transactions get no pages, and their rows are not counted
                // toward unTippedTxnCount.
                if(batchData.getTransaction_no()>0){
                    fragmentArrayList.add(BatchSummaryFragment.newInstance(batchData));
                    fragmentArrayList.add(BatchDetailsFragment.newInstance(batchData,filterListener));

                    /*adding tab layout*/
                    tabLayout.addTab(tabLayout.newTab().setText(""));
                    tabLayout.addTab(tabLayout.newTab().setText(""));

                    /*check has any un-tipped transaction*/
                    for(int j=0;j<batchData.getBatch_details().size();j++){
                        // Every detail row of a profile is checked, so one profile can add several
                        // to the un-tipped count.
                        BatchDetailsData batchDetailsData=batchData.getBatch_details().get(j);
                        if(!Utils.isValidAmount(batchDetailsData.getTipAmount())){
                            unTippedTxnCount++;
                        }
                    }
                }
            }

            //Other payment
            int cashCount=batchProfiles.getCash_payment().getCash_txn_count();
            // These calls assume the batch always carries cash and alternate-payment sections; an
            // exception here is caught below.
            int otherCount=batchProfiles.getAlter_payments().getAlter_txn_count();

            if(cashCount>0){
                fragmentArrayList.add(BatchCashFragment.newInstance(batchProfiles));
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }
            if(otherCount>0){
                fragmentArrayList.add(BatchOthersFragment.newInstance(batchProfiles));
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }

            batchMainPagerAdapter =new BatchMainPagerAdapter(getSupportFragmentManager(),fragmentArrayList);
            batchMainPager.setAdapter(batchMainPagerAdapter);

            batchMainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // A card profile always adds two tabs, so a single tab only happens when the batch has
            // just cash or just alternate payments. In that case the tab bar is hidden and no
            // selection listener is added.
            if(tabLayout.getTabCount()>1) {
                swipeAnimationView.initAnimate();

                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int tabPosition = tab.getPosition();
                        // On each tab change the swipe hints and toolbar title follow the newly
                        // selected page.
                        setUpSwipeGuideAnimation(tabPosition);

                        setUpPagerTitle(tabPosition);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

            }else{
                tabLayout.setVisibility(View.GONE);
            }

            // The settle button is shown whenever a pager has been built.
            setClickEventsForSettleBtn();

            setUpSwipeGuideAnimation(currentPos);
            // Position 0 is titled here because setPositionOfTheCurrentItem does not move the
            // pager for it. For other positions the title follows from the tab selection that the
            // page move triggers through the page-change listener.
            if(currentPos==0){
                setUpPagerTitle(currentPos);
            }
            setPositionOfTheCurrentItem(currentPos);

        }catch (Exception e){
            // Any failure while building is only logged, leaving the pager as far as it got.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Chooses title text, colour and filter-button state from the fragment type at that index;
     * only the details page enables the filter. The index must be within fragmentArrayList.
     */
    private void setUpPagerTitle(int pageToSelect) {

        if(fragmentArrayList!=null) {
            Fragment selectedFragment = fragmentArrayList.get(pageToSelect);

            if (selectedFragment instanceof BatchSummaryFragment) {
                toolBarTitle.setText(getResources().getString(R.string.summary));
                toolBarTitle.setTextColor(getResources().getColor(R.color.purple_dark1));
                enableFilterBtn(false);
            } else if (selectedFragment instanceof BatchDetailsFragment) {
                toolBarTitle.setText(getResources().getString(R.string.details));
                toolBarTitle.setTextColor(getResources().getColor(R.color.orange_dark1));
                enableFilterBtn(true);
            } else if (selectedFragment instanceof BatchCashFragment) {
                toolBarTitle.setText(getResources().getString(R.string.cash));
                toolBarTitle.setTextColor(getResources().getColor(R.color.blue));
                enableFilterBtn(false);
            } else if (selectedFragment instanceof BatchOthersFragment) {
                toolBarTitle.setText(getResources().getString(R.string.others));
                toolBarTitle.setTextColor(getResources().getColor(R.color.green));
                enableFilterBtn(false);
            }
        }
    }

    private void setPositionOfTheCurrentItem(int currentPos) {

        // A freshly set adapter already shows page 0, so only other positions need a move.
        if(currentPos!=0){
            batchMainPager.setCurrentItem(currentPos);
        }
    }

    /**
     * First page shows the left hint, middle pages both, last page the right hint. Example with
     * four pages: 0 gives left, 1 and 2 give both, 3 gives right. A single page shows none.
     */
    private void setUpSwipeGuideAnimation(int position) {

        try{
            int size =fragmentArrayList.size();

            if(size>1){
                int lastPosition=size-1;
                if(position==0){
                    swipeAnimationView.animateSwipeLeft(SHOW_LEFT);
                }else if(position<lastPosition){
                    swipeAnimationView.animateSwipeRight(SHOW_BOTH);
                    swipeAnimationView.animateSwipeLeft(SHOW_BOTH);
                }else if(position==lastPosition){
                    swipeAnimationView.animateSwipeRight(SHOW_RIGHT);
                }
            }

        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void getDeviceDetailsBackground() {

        // The DAO reads run off the main thread. The model name saved here by setDeviceModelInfo
        // is what the print methods later read back through getDeviceModelInfo.
        Thread thread=new Thread(() -> {

            deviceDetails =dao.getDeviceDetails();
            deviceProfile=dao.getDeviceProfile();
            receipt=dao.getReceipt();
            AmountManager.getInstance().setTpn(context,deviceProfile);

            setDeviceModelInfo(deviceDetails.deviceModelName);

            checkForPrinterModelDevice(deviceDetails.deviceModelName);
            txnCount=dao.getTxnCount();

        });
        thread.start();
    }

    /**
     * Posted to the UI thread because it is called from the background lookup thread.
     */
    private void checkForPrinterModelDevice(String deviceModelName) {
        runOnUiThread(() -> enablePrintBtn(Utils.isPrinterHardwareEnabled(deviceModelName)));
    }

    /**
     * Only a positive reversal count starts the reversal. The stored reversal is deleted after
     * success or failure, but kept after a timeout.
     */
    private void reversalCheck(AppDatabase database,DAO mDao) {

        reversalManager.getReversalCount(this,database,mDao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int reversalCount) {

                Utils.logPrint('I',"reversalCount:::"+reversalCount);
                if (reversalCount > 0) {
                    final ProgressDialog progressDialog = new ProgressDialog(UIBatchDataActivity.this);
                    progressDialog.initDialog(activity, context);
                    progressDialog.setDialogMessage(getString(R.string.reversalstarted));
                    reversalManager.startReversalProcess(context, mDao, new ReversalManager.onReversalRespReceived() {
                        @Override
                        public void onSuccess() {
                            progressDialog.setDialogMessage(getString(R.string.reversalsuccess));
                            progressDialog.closeProgressDialog();
                            reversalManager.deleteReversal(UIBatchDataActivity.this, mDao);
                        }

                        @Override
                        public void onFailure() {
                            progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                            progressDialog.closeProgressDialog();
                            reversalManager.deleteReversal(UIBatchDataActivity.this, mDao);
                        }

                        @Override
                        public void onTimeout() {
                            progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                            progressDialog.closeProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled. YES starts settlement, and CANCEL restarts the idle timer
     * that settleBatch stopped.
     */
    private void showSettleDialog() {
        PopUpDialog dialog=new PopUpDialog(this);
        int alertbg= Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle( getResources().getString(R.string.Settlement),getResources().getColor(R.color.white),alertbg);
        dialog.setContent(getResources().getString(R.string.Settlement_content),getResources().getColor(R.color.black),getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.YES),getResources().getColor(R.color.white),getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.CANCEL),getResources().getColor(R.color.white),getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(alertbg);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setCancellable(false);
        dialog.setTimerIsShown(true);
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                showProcessingLoader();
            }

            @Override
            public void onNegativeButtonClicked() {
                startScreenTimeOutThread();
            }
            @Override
            public void onNeutralButtonClicked() {}
        });

        dialog.showPopUpDialog();
    }

    /**
     * The transaction code and the static socket timeout are set before any network call, so the
     * change also applies to later calls that read Constants.SOCKET_TIMEOUT. The auth token for
     * settlement comes from the integration config, so the config is fetched first.
     */
    private void showProcessingLoader() {
        setTxnCode(7);
        Constants.SOCKET_TIMEOUT =60;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.initDialog(activity, context);
        progressDialog.setDialogTitle(getResources().getString(R.string.batch));
        progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));

        new NetworkCall().getIntegrationConfig(context, new IntegrationConfigCallback() {
            @Override
            public void onConfigReady(Integration config) {
                performSettlement(config.getAUTH_TOKEN(), progressDialog);
            }

            @Override
            public void onConfigError(String error) {
                progressDialog.closeProgressDialog();
                Toast.makeText(context, "Configuration error: " + error, Toast.LENGTH_SHORT).show();
                // A config error still ends on the result screen, carrying whatever response code
                // is already set.
                intentsToNextPage();
            }
        });
    }

    private void performSettlement(String authToken, ProgressDialog progressDialog) {

        // The request carries the device TPN, the current time formatted as yyyyMMddHHmmss and
        // fixed transaction, device and timeout values.
        SettlementTxnRequest.TxDetail txDetail = new SettlementTxnRequest.TxDetail(
            getDeviceTPNNumber(),
            Utils.getCurrentDateTime("yyyyMMddHHmmss"),
            7
        );
        
        SettlementTxnRequest.DeviceInfo deviceInfo = new SettlementTxnRequest.DeviceInfo(1);
        SettlementTxnRequest.SocketTimeout socketTimeout = new SettlementTxnRequest.SocketTimeout(45);
        SettlementTxnRequest request = new SettlementTxnRequest(txDetail, deviceInfo, socketTimeout);
        
        Utils.logPrint('I', "Request JSON::::" + new Gson().toJson(request));
        
        new NetworkCall().settlementTxn(context, authToken, request, new RetrofitUpdateCallBack() {
            @Override
            public void getCall(Call<ResponseBody> call) {
            }
            
            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                progressDialog.setDialogMessage(getResources().getString(R.string.RECEIVING_TRANSACTION));
                progressDialog.closeProgressDialog();
                
                // Any body other than a SettlementApiResponse is handled as a failure with a fixed
                // message.
                if (responseBody instanceof SettlementApiResponse) {
                    SettlementApiResponse apiResponse = (SettlementApiResponse) responseBody;
                    handleSettlementResponse(apiResponse);
                } else {
                    handleSettlementError("Invalid response format from server.", null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Object errorBody) {
                progressDialog.closeProgressDialog();
                handleSettlementError("Settlement failed: " + errorBody.toString(), null);
            }
        });
    }
    
    /**
     * Success needs a response code that is present and exactly "00"; anything else, including a
     * missing code, takes the decline branch.
     */
    private void handleSettlementResponse(SettlementApiResponse response) {
        if (response.hasResponseCode() && "00".equals(response.getResponseCode())) {
            // Settlement successful
            setRSPCode("00");
            
            setDisplayMsg(response.getInformation().getResponse().getRespMsg());
                        
            currentBatchSettled = true;
            
            // Clear batch info
            Thread thread = new Thread(new Runnable() {
                // Batch info is cleared on a separate thread because it touches the database.
                @Override
                public void run() {
                    BatchManager.clearBatchInfo(context, dao);
                }
            });
            thread.start();
            
            String deviceModelName = getDeviceModelInfo();
            // The printer is checked only for a non-empty model name; without one the flow goes
            // straight to the result screen.
            boolean isPrinterAvailable = Utils.checkStringValue(deviceModelName) ?
                    Utils.isPrinterHardwareEnabled(deviceModelName) : false;
            
            if (isPrinterAvailable) {
                // The true flag lets the post-print confirmation and the loader's action move on
                // to the result screen.
                printBatchOut(PRINT_EVERYTHING, true);
            } else {
                intentsToNextPage();
            }
            
        } else {
            // Settlement failed
            String failureMsg = "Settlement Declined";
            // The server message replaces the default only when both information and response are
            // present.
            if (response.getInformation() != null && response.getInformation().getResponse() != null) {
                failureMsg = response.getInformation().getResponse().getRespMsg();
            }
            // A declined reply without a code is recorded as "99", which handleSettlementError
            // then keeps.
            setRSPCode(response.getResponseCode() != null ? response.getResponseCode() : "99");
            handleSettlementError(failureMsg, null);
        }
    }
    
    private void handleSettlementError(String errorMsg, Exception exception) {
        // Code 28 is set only when no code exists yet, so a decline code set earlier survives.
        // Example: a "05" decline keeps "05"; a network failure with no prior code gets "28".
        if (!Utils.checkStringValue(getRSPCode())) {
            setRSPCode(String.valueOf(28));
        }
        setDisplayMsg(errorMsg);
        
        Utils.logPrint('E', errorMsg + 
                (exception != null ? ": " + Utils.stackTraceToString(exception) : ""));
        
        // An SOS report with the triggering class and message is sent only when logging is
        // required.
        if (Utils.isLogRequired()) {
            JSONObject serverMsgIn = new JSONObject();
            try {
                serverMsgIn.put("TriggeredFrom", context.getClass().getSimpleName());
                serverMsgIn.put("ErrorMsg", errorMsg);
            } catch (JSONException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", serverMsgIn);
        }
        
        intentsToNextPage();
    }

    /**
     * The idle timer is stopped so it cannot close this page while the result screen is up.
     * Request code 26 makes onActivityResult close this page with the result screen's result code.
     */
    final void intentsToNextPage() {

        clearAnimationBuffer();

        stopScreenTimeOutThread();

        String amount= Utils.getFormattedDoubleNumber(batchProfiles.getBatch_total());
        // A blank formatted amount falls back to Constants.DEFAULT_AMOUNT.
        String formattedAmount=Utils.checkStringValue(amount)? Utils.checkAmountIsNegativeSign(amount):Constants.DEFAULT_AMOUNT;
        String batchNumber= batchProfiles!=null?batchProfiles.getBatch_number():"1";

        // The tone plays success only for a "00" response code, compared case-insensitively.
        boolean isSuccess=getRSPCode().equalsIgnoreCase("00");
        playAudioTone(isSuccess);

        Bundle bundle =new Bundle();
        bundle.putString("formatted_amount",formattedAmount);
        bundle.putString("batch_number",""+batchNumber);
        bundle.putString("Resp",getRSPCode());

        Intent intent=new Intent(context, UISettlementScreen.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,26);
    }

    private void playAudioTone(boolean isSuccess){
        new AudioPlay(context,isSuccess).playTone();
    }

    /**
     * Needs network; otherwise only a toast is shown. A non-empty fetch stops the timer and opens
     * MenuPasswordActivity with request code 10, whose result 1 reloads the batch in
     * onActivityResult. An empty or unexpected reply restarts the timer and shows a toast.
     */
    private void intentToTipAdjustPage(String tagLabel) {

        if(Utils.isNetWorkConnected()){
            TipAdjustManager.getInstance().getTipAdjustDataFromServer(context,dao, responseObj -> {

                if (responseObj instanceof TransactionFetchModel) {
                    TransactionFetchModel fetchResponse = (TransactionFetchModel) responseObj;

                    ArrayList<?> tipAdjustModelArrayList = new ArrayList<>(fetchResponse.getData());

                    if (!tipAdjustModelArrayList.isEmpty()) {
                        stopScreenTimeOutThread();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("intentAdjustTip", fetchResponse);
                        bundle.putString("intentTipTagLabel", tagLabel);
                        bundle.putBoolean("isFromBatchPage", true);
                        bundle.putString("Tittle", "TIP ADJUST");

                        Intent batchIntent = new Intent(context, MenuPasswordActivity.class);
                        batchIntent.putExtras(bundle);
                        startActivityForResult(batchIntent, 10);

                    } else {
                        startScreenTimeOutThread();
                        Toast.makeText(context, getResources().getString(R.string.no_trans_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startScreenTimeOutThread();
                    Toast.makeText(context, getResources().getString(R.string.no_trans_tip), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBatchFilterClicked() {
        checkBatchFilterInstance();
    }

    @Override
    public void onTipAdjustedViewed(boolean viewed) {
        // Disables the swipe card whatever value viewed holds.
        if(swipeAnimationView!=null)
            swipeAnimationView.disableCardView();
    }

    @Override
    public void onTipAdjustedSelected(FilterData filterData) {
        intentToTipAdjustPage(filterData.getTagLabel());
    }

    /**
     * A new click listener is set on each call, capturing flag, so a hidden or dimmed button
     * ignores clicks.
     */
    private void enableFilterBtn(boolean flag) {

        filterImage.setVisibility(flag?View.VISIBLE:View.GONE);
        filterImage.setAlpha(flag?1.0f:0.4f);
        filterImage.setOnClickListener(view->{
            if (flag) {
                checkBatchFilterInstance();
            }
        });
    }

    /**
     * The filter opens only when the current page is a details page; other pages ignore the
     * request.
     */
    private void checkBatchFilterInstance() {

        int currentPagerPos=batchMainPager.getCurrentItem();
        Fragment currentFragment=fragmentArrayList.get(currentPagerPos);

        if(currentFragment instanceof BatchDetailsFragment){
            BatchDetailsFragment batchDetailsFragment=(BatchDetailsFragment)currentFragment;
            openBatchFilter(batchDetailsFragment);
        }
    }

    /**
     * The drawer is toggled first, then a fresh drawer content object is built each time and
     * loaded with the fragment's rows and its current filter.
     */
    private void openBatchFilter(BatchDetailsFragment batchDetailsFragment) {

        openFilterDrawer();

        batchTxnFilterDrawer =new BatchTxnFilterDrawer(this);

        batchTxnFilterDrawer.setBatchDetailArrayList(batchDetailsFragment.getBatchDetailsData());

        batchTxnFilterDrawer.setFilterCloseListener(new FilterCloseListener() {
            @Override
            public void onFilterClosed() {
                openFilterDrawer();
            }

            @Override
            public void onFilterCleared(boolean flag) {
                // Clearing always resets the fragment's selection, but the drawer is toggled only
                // when flag is true.
                batchDetailsFragment.closeFilterSelection();
                if(flag)
                    openFilterDrawer();
            }

            @Override
            public void onFilterApplied(FilterData filterData) {
                // The drawer is closed before the filter is applied to the fragment.
                openFilterDrawer();
                batchDetailsFragment.setFilterData(dao,filterData);
            }
        });

        batchTxnFilterDrawer.initDrawerItems(dao);

        FilterData filterData= batchDetailsFragment.getFilterData();
        batchTxnFilterDrawer.setUpFilterData(filterData);
    }

    /**
     * Toggles the end drawer, so the same call both opens and closes it.
     */
    private void openFilterDrawer() {

        if(drawer.isDrawerOpen(GravityCompat.END)){
            drawer.closeDrawer(GravityCompat.END);
        }else{
            drawer.openDrawer(GravityCompat.END);
        }
    }

    /**
     * The listener is attached even when printing is unavailable; it returns early while disabled
     * or while isPrintButtonClicked is set. The print type depends on the current page: summary
     * prints SUMMARY_PRINT, cash prints CASH_PRINT and others prints ALTER_PAYMENT_PRINT.
     */
    private void enablePrintBtn(boolean enable) {

        printerImage.setAlpha(enable?1.0f:0.4f);
        printerImage.setOnClickListener(view->{

            if (isPrintButtonClicked || !enable)
                return;

            int currentPagerPos=batchMainPager.getCurrentItem();
            Fragment currentFragment=fragmentArrayList.get(currentPagerPos);

            if(currentFragment instanceof BatchSummaryFragment){
                BatchSummaryFragment batchSummaryFragment=(BatchSummaryFragment)currentFragment;
                BatchData batchData=batchSummaryFragment.getBatchData();

                if(batchData!=null && batchData.getTransaction_no()>0){
                    printSummaryData(batchData,SUMMARY_PRINT);
                }else{
                    Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                }

            }else if(currentFragment instanceof BatchDetailsFragment){
                BatchDetailsFragment batchDetailsFragment=(BatchDetailsFragment)currentFragment;

                // A details page prints its filtered rows when a filter result exists. An empty
                // filter result only shows a toast, and otherwise the whole batch is printed as
                // DETAILS_PRINT.
                if(batchDetailsFragment.isFilterDataAvailable()){
                    //print filtered data
                    printFilteredData(batchDetailsFragment.getBatchDetailFilterList(),batchDetailsFragment.getFilterData(),batchDetailsFragment.getFilterBatchData());
                }else if(batchDetailsFragment.isFilterDataIsEmpty()){
                    Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                }else if(batchDetailsFragment.isBatchDetailsDetailsAvailable()){
                    printSummaryData(batchDetailsFragment.getBatchData(),DETAILS_PRINT);

                }else{
                    Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                }

            }else if(currentFragment instanceof BatchCashFragment){
                BatchCashFragment batchCashFragment=(BatchCashFragment)currentFragment;
                if(batchCashFragment.isBatchCashDetailsAvailable()){
                    printBatchOut(CASH_PRINT,false);
                }else{
                    Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                }
            }else if(currentFragment instanceof BatchOthersFragment){
                BatchOthersFragment batchOthersFragment=(BatchOthersFragment)currentFragment;
                if(batchOthersFragment.isBatchOthersDetailsAvailable()){
                    printBatchOut(ALTER_PAYMENT_PRINT,false);
                }else{
                    Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null batch returns at once, and the printer is checked again before framing. Only
     * SUMMARY_PRINT and DETAILS_PRINT are framed; any other type does nothing.
     */
    private void printSummaryData(BatchData batchData, String printType) {

        if(batchData==null)
            return;

        try{
            String deviceModelName=getDeviceModelInfo();
            boolean isPrinterAvailable= Utils.isPrinterHardwareEnabled(deviceModelName);

            if(isPrinterAvailable){
                String batchNum= batchProfiles.getBatch_number();

                if(printType.equalsIgnoreCase(SUMMARY_PRINT)){
                    JSONObject summaryDataObj = BLBatchPrinter.frameSummaryReport(batchNum, batchData,receipt,context);
                    Utils.logPrint('E', "--summaryDataObj--" + summaryDataObj);
                    startPrintingThread(printType,summaryDataObj,deviceModelName,false);

                }else if(printType.equalsIgnoreCase(DETAILS_PRINT)){
                    JSONObject detailsDataObj = BLBatchPrinter.frameBatchDetails(batchNum, batchData,receipt,context);
                    Utils.logPrint('E', "--detailsDataObj--" + detailsDataObj);
                    startPrintingThread(printType,detailsDataObj,deviceModelName,false);
                }
            }else {
                Toast.makeText(context,getResources().getString(R.string.no_printer),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Filtered output is sent as DETAILS_PRINT, so the loader shows code 4 for it.
     */
    private void printFilteredData(ArrayList<BatchDetailsData> batchDetailFilterList, FilterData filterData, BatchData filterBatchData) {

        try{
            String deviceModelName=getDeviceModelInfo();
            boolean isPrinterAvailable= Utils.isPrinterHardwareEnabled(deviceModelName);

            if(isPrinterAvailable){
                JSONObject detailsDataObj = BLBatchPrinter.BLFrameBatchFilterDetailsReceipt(batchDetailFilterList, batchProfiles.getBatch_number(), filterData, filterBatchData,receipt,context);

                startPrintingThread(DETAILS_PRINT,detailsDataObj,deviceModelName,false);

            }else {
                Toast.makeText(context,getResources().getString(R.string.no_printer),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * PRINT_EVERYTHING frames a summary across all profiles. The three detail-style types go
     * through printCardTransactions, and any other type does nothing.
     */
    private void printBatchOut(String printType,boolean nextPage) {

        try{
            String deviceModelName=getDeviceModelInfo();
            boolean isPrinterAvailable= Utils.isPrinterHardwareEnabled(deviceModelName);

            if(isPrinterAvailable){

                if(printType.equalsIgnoreCase(PRINT_EVERYTHING)){

                    JSONObject summaryDataObj = BLBatchPrinter.frameBatchSummaryForProfiles(batchProfiles.getBatch_number(), batchProfiles.getBatch_profiles(),receipt,context);
                    Utils.logPrint('E', "--summaryDataObj--" + summaryDataObj);

                    // When no summary can be framed, the detail report prints straight away,
                    // without the confirmation dialog that follows a summary print.
                    if(summaryDataObj!=null){
                        startPrintingThread(printType,summaryDataObj,deviceModelName,nextPage);
                    }else{
                        printCardTransactions(DETAILS_CASH_ALTER_PRINT,deviceModelName,nextPage);
                    }

                }else if(printType.equalsIgnoreCase(DETAILS_CASH_ALTER_PRINT)||
                        printType.equalsIgnoreCase(CASH_PRINT)||
                        printType.equalsIgnoreCase(ALTER_PAYMENT_PRINT)){

                    printCardTransactions(printType,deviceModelName,nextPage);
                }
            }else {
                Toast.makeText(context,getResources().getString(R.string.no_printer),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            // On an exception the user is told the copy failed and, when nextPage is set, the flow
            // still reaches the result screen.
            Utils.logPrint('E', Utils.stackTraceToString(e));
            Toast.makeText(context,getString(R.string.UNABLE_TO_PRINT_COPY),Toast.LENGTH_LONG).show();
            if(nextPage){
                intentsToNextPage();
            }
        }
    }

    private void printCardTransactions(String printType, String deviceModelName, boolean nextPage) {

        // The print type goes to the framer as well as to the thread, which later passes it on to
        // the loader.
        JSONObject detailsDataObj = BLBatchPrinter.frameBatchDetailsForProfiles(batchProfiles.getBatch_number(), batchProfiles, printType,receipt,context);

        Utils.logPrint('E', "--detailsDataObj--" + detailsDataObj);

        startPrintingThread(printType,detailsDataObj,deviceModelName,nextPage);
    }

    /**
     * Replaces printingThread with the new worker without waiting for any earlier one.
     */
    private void startPrintingThread(String printType, JSONObject detailsDataObj,String deviceModelName,boolean nextPage) {

        printingThread =new Thread(new Runnable() {
            @Override
            public void run() {
                triggerPrinter(printType,detailsDataObj,deviceModelName,nextPage);
            }
        });
        printingThread.start();
    }

    final void closePrintingThread() {

        // Only a live thread is interrupted; a finished or missing one is left alone.
        if(printingThread !=null && printingThread.isAlive()){

            Utils.logPrint('E', "---printing-thread---:CLOSED");
            printingThread.interrupt();
        }
    }

    private void triggerPrinter(String printType, JSONObject printerDataObj,String deviceModelName, boolean nextPage) {

        // Null framed data is skipped. Otherwise isPrintButtonClicked is cleared whether or not
        // the device lookup throws.
        if(printerDataObj!=null){

            try{

                Utils.getDeviceNameToPrint(deviceModelName);

                isPrintButtonClicked = false;

                Toast.makeText(context,getString(R.string.UNABLE_TO_PRINT_COPY),Toast.LENGTH_SHORT).show();

            }catch (Exception e){
                Utils.logPrint('E', Utils.stackTraceToString(e));
                isPrintButtonClicked = false;
            }
        }
    }

    /**
     * Asks after a full print whether to print the detail report. YES prints detailReportType with
     * the same move flag. NO, or the end of the 20000L alert lifetime, hides the loader and goes
     * to the result screen.
     */
    final void confirmationAlertForDetailReport(String detailReportType , boolean isIntentToNextPage) {

        PopUpDialog dialog=new PopUpDialog(this);
        int alertbg=Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle( getResources().getString(R.string.confirmation),getResources().getColor(R.color.white),alertbg);
        dialog.setContent(getResources().getString(R.string.do_you_want_to_print_detail_report),getResources().getColor(R.color.black),getResources().getColor(R.color.white));
        dialog.setDescription(getResources().getString(R.string.you_may_print_this_on_closed_reports),getResources().getColor(R.color.grey_light1),context.getResources().getDimension(com.intuit.sdp.R.dimen._7sdp));
        dialog.setPosButtonTxt(getResources().getString(R.string.YES),getResources().getColor(R.color.white),getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.BTN_NO),getResources().getColor(R.color.white),getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(alertbg);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setCancellable(false);
        dialog.setTimerIsShown(true);
        dialog.setAlertLifeTime(20000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                dialog.dissmissDialog();
                showPrintingLoader(false,0,false);
                intentsToNextPage();
            }
        });
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                printBatchOut(detailReportType,isIntentToNextPage);
            }

            @Override
            public void onNegativeButtonClicked() {
                showPrintingLoader(false,0,false);
                intentsToNextPage();
            }
            @Override
            public void onNeutralButtonClicked() {
            }
        });

        dialog.showPopUpDialog();
    }

    /**
     * Runs on the UI thread because printer callbacks may arrive from another thread. Unlike
     * enablePrintBtn, this also sets the enabled state.
     */
    final void enablePrinterButton(boolean isEnabled) {

        runOnUiThread(() -> {
            printerImage.setAlpha(isEnabled ? 1.0f : 0.4f);
            printerImage.setEnabled(isEnabled);
        });
    }

    /**
     * Example: DETAILS_CASH_ALTER_PRINT gives 4, the same as DETAILS_PRINT, and an unknown type
     * gives 0. A null type throws a NullPointerException from the string switch.
     */
    final int getLoaderCodeBasedOnType(String printType) {
        switch (printType){
            case SUMMARY_PRINT:
                return 3;

            case DETAILS_PRINT:
            case DETAILS_CASH_ALTER_PRINT:
                return 4;

            case CASH_PRINT:
                return 5;

            case ALTER_PAYMENT_PRINT:
                return 6;

            case PRINT_EVERYTHING:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Hiding only dismisses the sheet. Showing also sets the description from code and adds an
     * action that goes to the result screen when toMoveNextPage is set or the batch is settled.
     * Example: a print failure after a "00" reply moves on even with toMoveNextPage false.
     */
    final void showPrintingLoader(boolean isVisible, int code, boolean toMoveNextPage) {

        runOnUiThread(() -> {
            sheetLoader.showLoaderSheet(isVisible);
            Utils.logPrint('I', "sheetLoader"+isVisible);

            if(isVisible){
                sheetLoader.setLoaderDescription(code);
                sheetLoader.setActionCallBackListener(() -> {
                    Utils.logPrint('I', "moveToNextPage"+toMoveNextPage+"currentBatchSettled"+ currentBatchSettled);
                    if(toMoveNextPage || currentBatchSettled){
                        intentsToNextPage();
                    }
                });
            }

        });
    }

    private void setClickEventsForSettleBtn() {

        settleBtnTxt.setVisibility(View.VISIBLE);
        settleBtnTxt.setOnClickListener(view -> {
            settleBatch();
        });
    }

    /**
     * Same choices as the settle dialog, but with a lifetime: when it ends the dialog closes and
     * the idle timer restarts. YES goes straight to settlement processing.
     */
    private void showUnTippedTxnDialog() {

        PopUpDialog dialog=new PopUpDialog(this);
        int alertbg=Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        dialog.setTitle( getResources().getString(R.string.Settlement),getResources().getColor(R.color.white),alertbg);
        dialog.setContent(getResources().getString(R.string.untippedtxn_content),getResources().getColor(R.color.black),getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.YES),getResources().getColor(R.color.white),getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.BTN_NO),getResources().getColor(R.color.white),getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(alertbg);
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        dialog.setCancellable(false);
        dialog.setTimerIsShown(true);
        dialog.setAlertLifeTime(20000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                dialog.dissmissDialog();
                startScreenTimeOutThread();
            }
        });
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                showProcessingLoader();
            }

            @Override
            public void onNegativeButtonClicked() {
                startScreenTimeOutThread();
            }
            @Override
            public void onNeutralButtonClicked() {}
        });

        dialog.showPopUpDialog();
    }

    private void setClickEvents() {

        Utils.logPrint('I',"close batch");
        // The close icon ends the page with result 1.
        closeImage.setOnClickListener(view->{
            clearAnimationBuffer();

            clearBatchBuffer();
            closePage(1);
        });

    }

    private void clearAnimationBuffer() {
        if(swipeAnimationView!=null){
            Utils.logPrint('E',"animation buffer");
            swipeAnimationView.clearBuffer();
        }
    }

    /**
     * responseCode becomes the activity result; the references are dropped before finish.
     */
    private void closePage(final int responseCode) {
        clearAnimationBuffer();

        clearBatchBuffer();
        final Intent returnIntent = new Intent();
        setResult(responseCode,returnIntent);
        finish();
    }

    private void getLatestBatchData() {

        // The blocking loader is cast from context, which onCreate set to this activity.
        AlertDialog progressDialog= Utils.showLoader((Activity) context,
                getResources().getString(R.string.fetching_batch),
                getResources().getString(R.string.please_wait_msg));
        BatchManager.getBatchData(context,dao, new BatchCallBack() {
            @Override
            public void getData(Object object) {

                // Dismiss errors are logged and ignored so the fetched data is still handled.
                try{
                    progressDialog.dismiss();

                }catch (IllegalArgumentException e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }catch (NullPointerException e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }catch (Exception e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

                try{

                    if(object instanceof BatchProfiles){
                        BatchProfiles batchProfilesObj=(BatchProfiles)object;

                        int txnCount=batchProfilesObj.getTotal_transactions();
                        int cashCount=batchProfilesObj.getCash_payment().getCash_txn_count();
                        int otherCount=batchProfilesObj.getAlter_payments().getAlter_txn_count();

                        // Pages are rebuilt when any of the three counts is above zero; otherwise
                        // only a toast appears and the old pages stay.
                        if(txnCount>0 || cashCount>0 || otherCount>0){
                            int currentTab=batchMainPager.getCurrentItem();
                            Fragment fragment=fragmentArrayList.get(currentTab);

                            // On a details page the filter selection is closed and a fresh
                            // drawer's saved filters are cleared, so the rebuilt page starts
                            // unfiltered.
                            if(fragment instanceof BatchDetailsFragment){
                                BatchDetailsFragment batchDetailsFragment=(BatchDetailsFragment)fragment;
                                batchDetailsFragment.closeFilterSelection();
                                /*to clear filter data*/
                                batchTxnFilterDrawer =new BatchTxnFilterDrawer(UIBatchDataActivity.this);
                                batchTxnFilterDrawer.initDrawerItems(dao);
                                batchTxnFilterDrawer.clearAllFilterData();
                            }
                            batchProfiles=batchProfilesObj;
                            // The rebuild keeps the pager on the tab that was showing.
                            setUpViewPagerAndTabs(batchProfiles,currentTab);
                        }else{
                            Toast.makeText(context, getResources().getString(R.string.batch_update), Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(context, getResources().getString(R.string.batch_update), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){

                    Toast.makeText(context, getResources().getString(R.string.batch_update), Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            }
        });

    }

    /**
     * Back is honoured only once the loader sheet is dismissed; while it shows, the press is
     * ignored, since the inherited handler is never called.
     */
    @Override
    public void onBackPressed() {
        if(sheetLoader!=null && sheetLoader.isDismissed()){
            clearAnimationBuffer();
            clearBatchBuffer();
            closePage(0);
        }
    }

    /**
     * Nulls the print thread reference, pager, adapter, fragment list, device records, tab bar,
     * filter drawer and drawer layout; closePage calls it right before finish.
     */
    public void clearBatchBuffer() {
        printingThread =null;
        batchMainPager=null;
        batchMainPagerAdapter=null;
        fragmentArrayList=null;
        deviceDetails =null;
        deviceProfile=null;
        receipt=null;
        tabLayout=null;
        batchTxnFilterDrawer =null;
        drawer=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.logPrint('E', "batch--requestCode--" + requestCode);
        Utils.logPrint('E', "batch--resultCode--" + resultCode);

        //UI Batch
        if (requestCode == 2){

            // Request 2 with result 1 closes this page with result 1.
            if(resultCode==1){
                clearAnimationBuffer();
                closePage(1);
            }

        }else if(requestCode == 10){

            // A completed tip adjustment restarts the idle timer and refetches the batch.
            if(resultCode==1){
                startScreenTimeOutThread();
                getLatestBatchData();
            }

        }else if(requestCode== 26){
            // The result screen's code is passed straight on as this page's result.
            closePage(resultCode);
        }
    }

    /**
     * Does nothing once the batch is settled. The idle timer is stopped while the dialogs are up,
     * and the dialog paths restart it.
     */
    private void settleBatch() {

        if(!currentBatchSettled){

            stopScreenTimeOutThread();

            Utils.logPrint('I', "unTippedTxnCount:::"+unTippedTxnCount);

            if(unTippedTxnCount>0){

                // The un-tipped warning appears only when tip data comes back as a Tip with
                // tipping available; any other result goes to the plain settle dialog.
                TipManager.getInstance().getTipDataFromDB(UIBatchDataActivity.this,dao,object->{
                    if(object!=null){
                        if(object instanceof Tip){
                            Tip tip=(Tip)object;
                            boolean tipAvailable= TipManager.getInstance().tipIsAvailable(tip);
                            if(tipAvailable){
                                showUnTippedTxnDialog();
                            }else{
                                showSettleDialog();
                            }
                        }else{
                            showSettleDialog();
                        }
                    }else{
                        showSettleDialog();
                    }
                });

            }else{
                showSettleDialog();
            }
        }
    }

    /**
     * Idle timer expiry is ignored while printing. Otherwise the page closes with result 1 when it
     * is in the foreground, or when the held context is this activity and the device reports
     * sleep.
     */
    @Override
    public void callBack(int message) {
        try{
            Utils.logPrint('I', "callback return batch data" + message);
            WeakReference<Context> mContext=getmContext();

            if(!isPrinting) {
                if (isActivtyForeGround || (context!=null && mContext!=null && mContext.get() instanceof UIBatchDataActivity && Utils.isSleepState(context))) {
                    closePage(1);
                }
            }
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Every touch restarts the idle countdown unless a print is running, so printing never resets
     * the timer through interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Utils.logPrint('E', "onUserInteraction");

        if(!isPrinting){
            restartScreenTimer();
        }
    }

    public void restartScreenTimer() {
        startScreenTimeOutThread();
    }

    /**
     * Called back from statusCheckManager and handed to the inherited clearTransactionDetails.
     */
    @Override
    public void onClearData() {
        clearTransactionDetails();
    }

    /**
     * The context, database and DAO are rebuilt if missing before the reversal check runs.
     */
    @Override
    public void onReversalCheck(boolean isRefundReversal) {
        if(context == null){
            context = this;
        }

        if(appDatabase == null){
            appDatabase = AppDatabase.getDatabase(context);
        }

        if(dao == null){
            dao = appDatabase.dao();
        }
        reversalCheck(appDatabase,dao);
    }

}
