/*
 * Shows a report-selection screen with an expandable list of report options, an open/closed batch
 * toggle with a bottom sheet for closed-batch choices, and tip and non-cash filter checkboxes. It
 * then fetches the chosen report and opens UIBatchReportActivity with the result. Child clicks in
 * the list record the summary and details API keys, and the header controls set isClosedBatch.
 * applyNextOption reads the tip filters to choose between a ReportManager tipped or untipped fetch
 * and a BatchManager group fetch. An idle timer is restarted on user actions and stopped before
 * each fetch and on destroy; when its callBack fires while the screen is foreground or the device
 * sleeps, the page closes with result code 1.
 */
package com.bellera.app.top.uilayer.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.reports.ReportOptions;
import com.bellera.app.top.business.models.reports.ReportsList;
import com.bellera.app.top.business.models.reports.ReportsSelection;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.ReportsExpandAdapter;
import com.bellera.app.top.uilayer.custom_view.filter_view.FilterTipView;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.interfaces.TipSelectionListener;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as the MyCallback target for the idle timer and as the ResponseListener handed to
 * ReportManager, so fetch failures come back here through onFetchFail.
 */
public class UIReportActivity extends BaseActivity implements MyCallback,ResponseListener {

    /**
     * dao is opened in initDB and passed to every fetch; ex and th are replaced together by
     * startScreenTimeOutThread on each restart.
     */
    DAO dao;Executor ex;MyThread th;
    private Context context;
    private AppCompatImageView closeImage;
    private LinearLayout nextLinear;
    private RadioGroup headerRadioGroup;
    private AppCompatRadioButton openBatchRadio;
    private SeperatorTextView optionsTxt;
    private ExpandableListView reportsExpandable;
    private FilterTipView reportTipView = null;
    /**
     * Set in onResume and cleared in onPause; callBack closes the page whenever this is true.
     */
    private boolean isActivtyForeGround;
    private LinearLayout batchOptionsLinear;
    private AppCompatImageView bnCloseImage;
    private CardView mostRecentCard;
    private BottomSheetBehavior batchOptionsSheetBehavior = null;
    /**
     * Backing list of the expandable adapter; resetToDefault edits the ReportOptions inside it in
     * place and then notifies the adapter.
     */
    private ArrayList<ReportsSelection> reportsSelectionArrayList = new ArrayList<>();
    private ReportsExpandAdapter reportsExpandAdapter = null;

    /**
     * Becomes true only when the most-recent closed batch card is tapped, and false when the
     * open-batch radio is checked; choosing the closed-batch radio alone leaves it unchanged.
     */
    private boolean isClosedBatch = false;

    private AppCompatTextView clearBtn;
    private AppCompatTextView nextBtn;
    /**
     * Key of the option chosen in group 0, or "default" until a child there is clicked or after
     * resetToDefault; sent to BatchManager.getBatchGroupData.
     */
    private String summaryApiKey="default";
    /**
     * Key of the option chosen in group 1, with the same "default" rule as summaryApiKey.
     */
    private String detailsApiKey="default";
    private ResponseListener responseListener =null;

    /**
     * Passed to each new timer as its starting count; 00 is an octal literal equal to zero.
     */
    int uicount = 00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_main);
        // context must be set before initialization, because initDB and the adapter built there
        // read it at once.
        context = this;
        responseListener =this;
        initialization();
        startScreenTimeOutThread();

    }

    private void initialization() {
        closeImage = (AppCompatImageView) findViewById(R.id.arm_closeImage);
        nextLinear = (LinearLayout) findViewById(R.id.arm_nextLinear);
        headerRadioGroup = (RadioGroup) findViewById(R.id.arm_headerRadioGroup);
        openBatchRadio = (AppCompatRadioButton) findViewById(R.id.arm_openBatchRadio);
        optionsTxt = (SeperatorTextView) findViewById(R.id.arm_optionsTxt);
        reportsExpandable = (ExpandableListView) findViewById(R.id.arm_reportsExpandable);
        reportTipView = (FilterTipView) findViewById(R.id.arm_reportTipView);
        batchOptionsLinear =(LinearLayout) findViewById(R.id.vbo_batchOptionsLinear);
        bnCloseImage =(AppCompatImageView) findViewById(R.id.vbo_bnCloseImage);
        mostRecentCard =(CardView) findViewById(R.id.vbo_mostRecentCard);
        clearBtn =(AppCompatTextView) findViewById(R.id.arm_clearBtn);
        nextBtn =(AppCompatTextView) findViewById(R.id.arm_nextBtn);

        // Order matters here: dao must exist before setClickEvents, whose checkIsTipEnabled reads
        // tip data with it.
        initDB();
        loadOptionsDataToExpandableList();
        setClickEvents();
    }
    private void initDB(){
        dao = AppDatabase.getDatabase(context).dao();
    }

    private void startScreenTimeOutThread(){
        // Builds a fresh timer on each call, seeded with uicount, and runs it on its own new
        // single-thread executor.
        th = new MyThread(this, UIReportActivity.this,uicount);
        ex =  Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIReportActivity ");
    }

    /**
     * Tolerates being called before any timer has started, since th is null-checked and the
     * instanceof test fails for a null ex. It is called before each fetch, on each restart and
     * from onDestroy.
     */
    public void stopScreenTimeOutThread(){
        if(th !=null){
            th.setRunning(false);
        }
        if(ex instanceof ExecutorService){
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread:UIReportActivity ");
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Shuts the timer's executor down when the screen is destroyed.
        stopScreenTimeOutThread();
        super.onDestroy();
    }

    private void loadOptionsDataToExpandableList(){

        // The list is cleared first so that a reload does not append duplicate groups. The options
        // come from ReportsList; the child click handler reads group 0 as summary and group 1 as
        // details.
        reportsSelectionArrayList.clear();
        reportsSelectionArrayList.addAll(new ReportsList().getReportsList(UIReportActivity.this));
        Utils.logPrint('I',"UIReportActivity loadOptions");
        reportsExpandAdapter = new ReportsExpandAdapter(context, reportsSelectionArrayList);
        reportsExpandAdapter.setChildClickListener((parentPosition, apiKey) -> {
            Utils.logPrint('I',"UIReportActivity loadOptions adapter ChildClick");
            restartScreenTimer();

            // Only groups 0 and 1 update an API key; a click in any other group still restarts the
            // timer and clears the tip checkboxes.
            if(parentPosition==0){
                summaryApiKey=apiKey;
            }
            else if(parentPosition==1){
                detailsApiKey=apiKey;
            }
            Utils.logPrint('E',"parentPosition--"+parentPosition);
            Utils.logPrint('E',"apiKey--"+apiKey);
            // Report options and tip filters exclude each other: picking an option unticks all
            // three tip boxes, and ticking a tip box clears every option through
            // resetToDefault(true).
            clearTipSelection();
        });

        reportsExpandable.setAdapter(reportsExpandAdapter);
        // Resizes the list before the group toggles; returning false lets ExpandableListView
        // perform its default expand or collapse.
        reportsExpandable.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            restartScreenTimer();
            setListViewHeight(parent,groupPosition);
            return false;
        });
    }

    private void setClickEvents(){
        // The sheet cannot be dragged, so in this code it opens and closes only through
        // openClosedBatchBottomSheet and closeClosedBatchBottomSheet.
        batchOptionsSheetBehavior = BottomSheetBehavior.from(batchOptionsLinear);
        batchOptionsSheetBehavior.setDraggable(false);
        // Both callback methods are empty, so no state is tied to sheet movement.
        batchOptionsSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {}

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
        });

        closeImage.setOnClickListener(view -> {
            closePage(1);
        });

        nextLinear.setOnClickListener(view -> {
            applyNextOption();
        });

        bnCloseImage.setOnClickListener(view -> {
            // Re-checking the open-batch radio fires the group listener, which also sets
            // isClosedBatch to false and updates the label again.
            openBatchRadio.setChecked(true);
            optionsTxt.setText(context.getResources().getString(R.string.open_batch));
            closeClosedBatchBottomSheet();
        });

        mostRecentCard.setOnClickListener(view -> {
            optionsTxt.setText(getResources().getString(R.string.most_recent_batch));
            isClosedBatch =true;
            restartScreenTimer();
            closeClosedBatchBottomSheet();
        });

        headerRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId== R.id.arm_openBatchRadio){
                restartScreenTimer();
                isClosedBatch =false;
                optionsTxt.setText(context.getResources().getString(R.string.open_batch));
                closeClosedBatchBottomSheet();
            }
            else if(checkedId== R.id.arm_closedBatchRadio){
                restartScreenTimer();
                // Opening the sheet dims and disables the next row until the sheet closes.
                openClosedBatchBottomSheet();
            }
        });

        clearBtn.setOnClickListener(view -> {
            // Restores the first option of each group as selected and resets both API keys to
            // "default".
            resetToDefault(false);
            restartScreenTimer();
            clearTipSelection();
        });

        nextBtn.setOnClickListener(view -> {
            applyNextOption();
        });

        // Whether the tip filters show depends on the stored tip settings read through TipManager.
        checkIsTipEnabled();
    }

    private void clearTipSelection(){
        reportTipView.setUnTipCheckBox(false);
        reportTipView.setTippedCheckBox(false);
        reportTipView.setNonCashCheckBox(false);
    }

    /**
     * With isClearSelection false, each group ends with only its first option selected; with true,
     * no option stays selected. For example, a group of three becomes [true,false,false] or
     * [false,false,false]. The API keys return to "default" either way, even when the adapter is
     * null.
     */
    private void resetToDefault(boolean isClearSelection){
        if(reportsExpandAdapter!=null){
            for(int i = 0; i< reportsSelectionArrayList.size(); i++){
                ArrayList<ReportOptions> reportOptionsArrayList =reportsSelectionArrayList.get(i).getReportOptionsArrayList();
                for(int j = 0; j< reportOptionsArrayList.size(); j++){
                    if(!isClearSelection && j ==0){
                        reportOptionsArrayList.get(j).setSelected(true);
                    }
                    else {
                        reportOptionsArrayList.get(j).setSelected(false);
                    }
                }
            }
            reportsExpandAdapter.notifyDataSetChanged();
        }
        summaryApiKey="default";
        detailsApiKey="default";
    }

    /**
     * Tip filters take priority. Tipped is checked before untipped, so if both are ticked only the
     * tipped report is fetched, and the non-cash flag reaches the group fetch only when neither is
     * ticked.
     */
    private void applyNextOption(){

        if(Utils.isNetWorkConnected()){
            boolean isTipSelection = reportTipView.isUnTippedSelected();
            boolean isTippedSelection = reportTipView.isTippedSelected();
            boolean isNonCashSelection = reportTipView.isNonCashSelected();

            if(isTippedSelection){
                // The timer is stopped before every fetch; a failure reported through onFetchFail
                // restarts it.
                stopScreenTimeOutThread();
                String message = getResources().getString(R.string.report_fetch) +" "+ ((isClosedBatch)
                        ? getResources().getString(R.string.from_closed) : getResources().getString(R.string.from_open));
                // Uses isClosedBatch and the loader message built above; the report type string is
                // "tip" here and "untipgroup" in the next branch, with an empty last argument.
                new ReportManager(UIReportActivity.this,responseListener).getTippedBatchReport("tip", dao,isClosedBatch,message,"");
            }
            else if(isTipSelection){
                stopScreenTimeOutThread();
                String message = getResources().getString(R.string.report_fetch) +" "+ ((isClosedBatch)
                        ? getResources().getString(R.string.from_closed) : getResources().getString(R.string.from_open));
                new ReportManager(UIReportActivity.this,responseListener).getTippedBatchReport("untipgroup", dao,isClosedBatch,message,"");
            }
            else{
                stopScreenTimeOutThread();
                getBatchGroupData(isNonCashSelection);
            }
        }
        else{
            // With no network nothing is fetched and the timer keeps running.
            Utils.showNetWorkNotAvailableAlert(context);
        }

    }

    /**
     * Shows a loader, then asks BatchManager for grouped batch data using both stored API keys,
     * sorted by invoiceNumber ascending. The callback dismisses the loader and either opens the
     * report screen or restarts the timer and shows a message.
     */
    private void getBatchGroupData(boolean isNonCashSelection){
        String message = getResources().getString(R.string.report_fetch) +" "+ ((isClosedBatch)
                ? getResources().getString(R.string.from_closed) : getResources().getString(R.string.from_open));
        AlertDialog alertDialog = Utils.showLoader((Activity) context, message,  getResources().getString(R.string.please_wait_msg));

        BatchCallBack callBack = new BatchCallBack() {
            @Override
            public void getData(Object object) {

                // Errors from dismissing the loader are only logged, so the response is still
                // handled afterwards.
                try{
                    alertDialog.dismiss();
                }catch (IllegalArgumentException e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }catch (NullPointerException e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }catch (Exception e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

                try{
                    if(object instanceof BatchProfiles){
                        BatchProfiles grpBatchProfiles = (BatchProfiles) object;
                        // Non-cash mode opens the report when either the cash count or the
                        // alternate-payment count is positive; for example, 0 cash and 2 alternate
                        // passes. Otherwise the total transaction count must be above zero.
                        if(isNonCashSelection){
                            // A null payment section throws here and lands in the outer catch,
                            // which shows the parse-failure message.
                            int cashTxnCount = grpBatchProfiles.getCash_payment().getCash_txn_count();
                            int nonCashTxnCount = grpBatchProfiles.getAlter_payments().getAlter_txn_count();
                            if(cashTxnCount>0 || nonCashTxnCount>0){
                                intentToReportPageGrouped(context,grpBatchProfiles,true);
                            }
                            else{
                                restartScreenTimer();
                                Toast.makeText(context,getResources().getString(R.string.no_trans_criteria),Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            int totalTransCount = grpBatchProfiles.getTotal_transactions();

                            if (totalTransCount > 0){
                                intentToReportPageGrouped(context,grpBatchProfiles,false);
                            }
                            else{
                                restartScreenTimer();
                                Toast.makeText(context,getResources().getString(R.string.no_trans),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else if(object !=null){
                        // A String result is shown to the user as it is.
                        if(object instanceof String){
                            String responseStr  = object.toString();
                            restartScreenTimer();
                            Toast.makeText(context, responseStr, Toast.LENGTH_SHORT).show();
                        }
                        else if (object instanceof Response) {
                            // For a retrofit Response, the error body is parsed as JSON, and its
                            // "message" field is shown when present. A body that is not JSON
                            // throws to the outer catch.
                            Response<?> badErrorResponse = (Response<?>) object;
                            restartScreenTimer();
                            if(badErrorResponse!=null && badErrorResponse.errorBody()!=null){
                                String errorResponse = badErrorResponse.errorBody().string();
                                JSONObject responseObject = new JSONObject(errorResponse);
                                if(responseObject.has("message")){
                                    String iccErrorMsg = responseObject.getString("message");
                                    Toast.makeText(context, iccErrorMsg, Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    Toast.makeText(context,getResources().getString(R.string.unknown_error_occurred),Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                Toast.makeText(context,getResources().getString(R.string.unknown_error_occurred),Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            restartScreenTimer();
                            Toast.makeText(context,getResources().getString(R.string.unknown_error_occurred),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // A null result means no response came back.
                        restartScreenTimer();
                        Toast.makeText(context,getResources().getString(R.string.no_response_received),Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    restartScreenTimer();
                    Toast.makeText(context,getResources().getString(R.string.unabletoparseresponse),Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        };
        BatchManager.getBatchGroupData(UIReportActivity.this,dao,summaryApiKey,detailsApiKey, "invoiceNumber","ASC",isClosedBatch,callBack);
    }

    private void intentToReportPageGrouped(Context context, BatchProfiles grpBatchProfiles, boolean isNonCashOnly){
        // The whole BatchProfiles goes in as an extra, so it has to be Parcelable or Serializable.
        // Request code 2 is only logged in onActivityResult.
        Intent i = new Intent(context, UIBatchReportActivity.class);
        i.putExtra("intentBatchGroup",grpBatchProfiles);
        i.putExtra("isNonCashOnly",isNonCashOnly);
        startActivityForResult(i,2);
    }

    /**
     * The argument is used as the result code. The close icon, the back key in onKeyUp and the
     * idle timer pass 1, while onBackPressed and the delete key pass 0.
     */
    private void closePage(int requestCode){
        Intent i = new Intent();
        setResult(requestCode,i);
        finish();
    }

    @Override
    public void onBackPressed() {
        closePage(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E',"batch--requestCode--"+requestCode);
        Utils.logPrint('E',"batch--resultCode--"+resultCode);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I',"keyCode:::BS::"+ keyCode);

        // Enter runs the same fetch as the next button.
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            applyNextOption();

        }
        else if(keyCode == KeyEvent.KEYCODE_DEL){
            closePage(0);
        }
        else if (keyCode== KeyEvent.KEYCODE_BACK){
            closePage(1);
        }

        // The event still goes on to the superclass after any action here.
        return super.onKeyUp(keyCode, event);
    }

    private void checkIsTipEnabled(){
        TipManager.getInstance().getTipDataFromDB(UIReportActivity.this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {
                // Any object other than a Tip leaves the tip layouts unchanged.
                if(object instanceof Tip){
                    Tip tip =(Tip)object;
                    boolean isAvailable =TipManager.getInstance().tipIsAvailable(tip);
                    enableTipLayouts(isAvailable);
                }
            }
        });
    }

    private void enableTipLayouts(boolean isTrue){
        // The non-cash card is made visible, and the listener attached, whether or not tips are
        // available.
        reportTipView.visibleTipLayouts(isTrue);
        reportTipView.visibleNonCashTxnCard();
        reportTipView.setTipSelectionListener(new TipSelectionListener() {
            @Override
            public void onTipLayoutSelected(boolean isCheckedChanged) {
                // Ticking or unticking a tip or non-cash box clears every report option and resets
                // both API keys.
                restartScreenTimer();
                resetToDefault(true);
            }

            @Override
            public void onNonCashSelected(boolean isCheckedChanged) {
                restartScreenTimer();
                resetToDefault(true);
            }
        });
    }

    private void openClosedBatchBottomSheet(){
        batchOptionsLinear.setVisibility(View.VISIBLE);
        setNextLinearEnable(false);
        // setState is called only when the state would actually change.
        if(batchOptionsSheetBehavior.getState()!=BottomSheetBehavior.STATE_EXPANDED){
            batchOptionsSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void closeClosedBatchBottomSheet(){
        batchOptionsLinear.setVisibility(View.GONE);
        setNextLinearEnable(true);
        if(batchOptionsSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            batchOptionsSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void setNextLinearEnable(boolean isTrue){

        nextLinear.setAlpha((isTrue) ? 1.0f : 0.4f);
        nextLinear.setClickable(isTrue);
        nextLinear.setFocusable(isTrue);
        nextLinear.setLongClickable(isTrue);
        nextLinear.setEnabled(isTrue);
    }


    // Sizes the list to fit all groups plus the children of groups that will be expanded after this click
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView
                .getExpandableListAdapter();
        int totalHeight = 0;
        // Each row is measured at the list's current width with unbounded height, so it reports
        // its full height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // The click has not toggled the group yet. An expanded group other than the clicked
            // one counts its children, and the clicked group counts them only if it is collapsed
            // now. For example, clicking collapsed group 1 while group 0 is expanded measures the
            // children of both.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth,
                            View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are added only between groups; for example, 3 groups with 2px dividers add 4px.
        // A total under 10 falls back to 200.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Each restart builds a new MyThread on a new single-thread executor. The old thread is
     * told to stop running and its executor is shut down.
     */
    public void restartScreenTimer(){
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    @Override
    public void callBack(int count) {
        try {
            final WeakReference<Context> mContext = getmContext();
            // Closes with result 1 when the screen is foreground, or when the weak context from
            // getmContext is still a UIReportActivity and Utils.isSleepState reports sleep. Any
            // exception is only logged.
            if(isActivtyForeGround || ((mContext != null && mContext.get() instanceof  UIReportActivity) && context!=null && Utils.isSleepState(context))) {
                Utils.logPrint('I', "callback return partial approved" + count);
                closePage(1);
            }
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    public void onFetchFail() {
        restartScreenTimer();
    }
}
