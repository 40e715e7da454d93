/*
 * Shows one batch's reports as swipeable pages with a tab strip and a toolbar title, and sends the
 * visible page's data to the printer. fetchBatchData reads the launch Intent and fills either
 * reportsFragmentArrayList (tipped reports) or groupsFragmentArrayList (summary, details, cash and
 * other-payment pages), then binds that list to the ViewPager. Device details are loaded on a
 * worker thread, and only then does the print button get its click handler, which dispatches on
 * the current page's fragment type. An idle timer runs on a single-thread executor and calls back
 * into callBack, which closes the page with result 1. Touches restart the timer, and print
 * callbacks pause and resume it through the shared isPrinting flag.
 */
package com.bellera.app.top.uilayer.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.FilterData;
import com.bellera.app.top.business.models.batch_report.RPBatchData;
import com.bellera.app.top.business.models.batch_report.RPBatchProfiles;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.BatchMainPagerAdapter;
import com.bellera.app.top.uilayer.batchprofile.fragments.BatchCashFragment;
import com.bellera.app.top.uilayer.batchprofile.fragments.BatchOthersFragment;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.custom_view.swipe_animation.SwipeAnimation;
import com.bellera.app.top.uilayer.dialogs.BatchTxnFilterDrawer;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.FilterCloseListener;
import com.bellera.app.top.uilayer.reports.fragments.DetailsGroupFragment;
import com.bellera.app.top.uilayer.reports.fragments.NewTippedReportFragment;
import com.bellera.app.top.uilayer.reports.fragments.SummaryGroupFragment;
import com.bellera.app.top.uilayer.reports.fragments.TippedReportFragment;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class UIBatchReportActivity extends BaseActivity implements MyCallback {
    private AppCompatImageView closeImage, printerImage, filterImage;
    private AppCompatTextView toolBarTitle;
    private TabLayout tabLayout;
    private ViewPager batchMainPager;
    /**
     * Pages for tipped-report mode. The print handler checks this list first and falls back to
     * groupsFragmentArrayList only while this one is empty.
     */
    ArrayList<Fragment> reportsFragmentArrayList = new ArrayList<>();
    /**
     * Pages for group mode. setUpReportGrpTitle indexes it by pager position, so its order must
     * match the order in which tabs are added.
     */
    ArrayList<Fragment> groupsFragmentArrayList = new ArrayList<>();
    private Context context;
    private DeviceDetails deviceDetails;
    /**
     * Filled from the NewTippedReportFragment pair when print is pressed. The without-fee half is
     * read again in onPrintDone to start a second print.
     */
    private RPBatchData rpBatchData, rpBatchDataWithOutFee;
    private DAO dao;
    private AppDatabase appDatabase;
    private Receipt receipt;
    /**
     * Latest print worker. startPrintingThread and startTippedPrintingThread overwrite it, and
     * closePrintingThread interrupts whichever one it holds.
     */
    private Thread printingThread = null;
    /**
     * True from onPrintingStarted until done or failed. While true, closePage does not finish the
     * activity and onUserInteraction does not restart the timer.
     */
    private boolean isPrinting = false;
    private SheetLoader sheetLoader;
    /**
     * printType values (the *_PRINT constants) select a loader code in getLoaderCodeBasedOnType.
     * The *_LIST and *_GROUP values are passed alongside as the batch layout type.
     */
    public static final String SUMMARY_LIST = "SUMMARY_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String SUMMARY_GROUP = "SUMMARY_GROUP";
    public static final String DETAILS_GROUP = "DETAILS_GROUP";
    public static final String SUMMARY_PRINT = "SUMMARY_PRINT";
    public static final String DETAILS_PRINT = "DETAILS_PRINT";
    public static final String CASH_PRINT = "CASH_PRINT";
    public static final String ALTER_PAYMENT_PRINT = "ALTER_PAYMENT_PRINT";
    public static final String REPORT_PRINT = "REPORT_PRINT";
    private BatchTxnFilterDrawer batchTxnFilterDrawer;
    private DrawerLayout drawer;
    private SwipeAnimation swipeAnimationView;
    private DeviceProfile deviceProfile;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * Written by onResume and onPause. callBack closes the page at once when it is true.
     */
    private boolean isActivtyForeGround;
    /**
     * Passed to every new MyThread. Nothing in this class changes it from 0.
     */
    int uicount = 0;
    /**
     * Latest timer task and its executor. Each start replaces both references.
     */
    MyThread th;
    Executor ex;
    /**
     * The print click handler does nothing while this is true. Every print path resets it to false
     * when it finishes.
     */
    boolean isPrintButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_data);
        // Assigned before initialization because initialization opens the database and later steps
        // read this context.
        context = UIBatchReportActivity.this;
        initialization();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by callBack to decide whether the idle timeout may close the page.
        isActivtyForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    /**
     * Builds a fresh timer and executor on each call and overwrites th and ex. Call
     * stopScreenTimeOutThread first, as restartScreenTimer does, or the earlier timer can no
     * longer be reached through these fields.
     */
    private void startScreenTimeOutThread() {
        // The activity passes itself as the MyCallback, so the timer reports back through
        // callBack.
        th = new MyThread(this, UIBatchReportActivity.this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: Batch report ");
    }

    /**
     * Clears the running flag of the latest timer and shuts down its executor; it does not wait
     * for that timer to end.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            // ex is declared as Executor, so it is cast before shutdown. Shutdown stops new tasks
            // but does not interrupt the running timer, which ends through its cleared running
            // flag.
            if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread:Batch report ");
    }

    /**
     * Finds the views, opens the DAO, and wires the close button before building pages. The print
     * button is wired later from the background device-details load, and the idle timer starts
     * last.
     */
    private void initialization() {
        closeImage = findViewById(R.id.ab_closeImage);
        toolBarTitle = findViewById(R.id.ab_toolBarTitle);
        printerImage = findViewById(R.id.ab_printerImage);
        filterImage = findViewById(R.id.ab_filterImage);
        tabLayout = findViewById(R.id.ab_batchTabLayout);
        batchMainPager = findViewById(R.id.ab_batchPager);
        drawer = findViewById(R.id.drawer_layout);
        // LOCKED_CLOSED stops the user from swiping the filter drawer open. openDrawer and
        // closeDrawer calls from code still work, so the filter button is the only way in.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        swipeAnimationView = findViewById(R.id.ab_swipeAnimationView);
        // The swipe animation view starts hidden, and nothing in this class shows it.
        swipeAnimationView.setVisibility(View.GONE);
        sheetLoader = findViewById(R.id.ab_sheetLoader);
        appDatabase = AppDatabase.getDatabase(context);
        dao = appDatabase.dao();
        setClickEvents();
        fetchBatchData();
        getDeviceDetailsBackground();
        startScreenTimeOutThread();
    }

    /**
     * With false the button is hidden (GONE) and its click does nothing, because the listener
     * captures the flag. With true it is shown at full opacity and opens the filter.
     */
    private void enableFilterBtn(boolean enabled) {
        filterImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
        filterImage.setAlpha(enabled ? 1.0F : 0.4F);
        filterImage.setOnClickListener(view -> {
            if (enabled) {
                checkBatchFilterInstance();
            }
        });
    }

    /**
     * Uses the pager position to index reportsFragmentArrayList, and only a
     * NewTippedReportFragment page opens the filter. An empty list throws
     * IndexOutOfBoundsException, which is caught here and only logged.
     */
    private void checkBatchFilterInstance() {
        try {
            int currentPosition = batchMainPager.getCurrentItem();
            Fragment fragment = reportsFragmentArrayList.get(currentPosition);
            if (fragment instanceof NewTippedReportFragment) {
                NewTippedReportFragment tippedReportFragment = ((NewTippedReportFragment) fragment);
                openTippedReportsFilter(tippedReportFragment);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Toggles the drawer open, then builds a new BatchTxnFilterDrawer on each call. It is loaded
     * with the fragment's current FilterData so earlier selections reappear. Each callback toggles
     * the drawer again, which closes it, and hands the result back to the same fragment.
     */
    private void openTippedReportsFilter(NewTippedReportFragment tippedReportFragment) {
        openFilterDrawer();
        batchTxnFilterDrawer = new BatchTxnFilterDrawer(UIBatchReportActivity.this);
        batchTxnFilterDrawer.setTipTagFilter(true);
        batchTxnFilterDrawer.setFilterCloseListener(new FilterCloseListener() {
            @Override
            public void onFilterClosed() {
                openFilterDrawer();
            }

            @Override
            public void onFilterCleared(boolean value) {
                // Clearing always resets the fragment's selection. The drawer closes only when the
                // listener reports true.
                tippedReportFragment.closeFilterSelection();
                if (value)
                    openFilterDrawer();
            }

            @Override
            public void onFilterApplied(FilterData filterData) {
                openFilterDrawer();
                tippedReportFragment.setFilterData(filterData);
            }
        });
        // Setup order matters: drawer items come from the DAO, card-type layouts are switched off
        // and the keypad layout is shown, and only then is the saved filter applied.
        batchTxnFilterDrawer.initDrawerItems(dao);
        batchTxnFilterDrawer.enableCardTypeLayouts(false);
        batchTxnFilterDrawer.openKeyBoardLayout(true);
        FilterData filterData = tippedReportFragment.getFilterData();
        batchTxnFilterDrawer.setUpFilterData(filterData);
    }

    /**
     * Acts as a toggle on the END edge. Two calls in a row return the drawer to its first state.
     */
    private void openFilterDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    /**
     * Two launch modes. An "intentBatchTipped" extra wins over "intentBatchGroup" when both are
     * present.
     */
    private void fetchBatchData() {
        RPBatchProfiles rpBatchProfiles;
        String tipType, batchType;
        if (getIntent().hasExtra("intentBatchTipped")) {
            rpBatchProfiles = (RPBatchProfiles) getIntent().getSerializableExtra("intentBatchTipped");
            tipType = getIntent().getStringExtra("tipType");
            batchType = getIntent().getStringExtra("intentBatchType");
            // A null profile set or tip type, or a tip type other than "tip" or "untipgroup"
            // (checked case-insensitively), builds no pages and leaves the title unchanged.
            if (rpBatchProfiles != null && tipType != null) {
                if (tipType.equalsIgnoreCase("tip")) {
                    setUpViewPagerAndTabsForTipped(rpBatchProfiles, 0, tipType, batchType);
                } else if (tipType.equalsIgnoreCase("untipgroup")) {
                    setUpViewPagerAndTabsForTipped(rpBatchProfiles, 0, tipType, batchType);
                }
            }
        } else if (getIntent().hasExtra("intentBatchGroup")) {
            BatchProfiles grpBatchProfiles = (BatchProfiles) getIntent().getSerializableExtra("intentBatchGroup");
            // When the flag is missing it defaults to false, so the per-profile summary and
            // details pages are built.
            boolean isNonCashOnly = getIntent().getBooleanExtra("isNonCashOnly", false);
            if (grpBatchProfiles != null) {
                setUpViewPagerAndTabsForGroup(grpBatchProfiles, isNonCashOnly, 0);
            }
        }
    }

    /**
     * Picks the profiles with codes "01" and "02" (case-insensitive, last match wins) and wraps
     * both in one NewTippedReportFragment. The fragment is built only if at least one of them has
     * transactions. Example: "01" with 3 transactions and "02" with 0 gives one page, with "02"
     * passed along and the filter button shown. Any exception, such as a null profile code, is
     * logged and leaves the pager half set up.
     */
    private void setUpViewPagerAndTabsForTipped(RPBatchProfiles rpBatchProfiles, int tabPosition, String tipType, String batchType) {
        try {
            reportsFragmentArrayList.clear();
            tabLayout.removeAllTabs();
            // Copies the profile list before scanning it.
            ArrayList<RPBatchData> mArrayList = new ArrayList<>(rpBatchProfiles.getBatch_profiles());
            RPBatchData batchDataPISUID = null, batchDataPFBDC = null;
            int txnCountAID = 0, txnCountBDC = 0;
            for (int i = 0; i < mArrayList.size(); i++) {
                if (mArrayList.get(i).getProfileCode().equalsIgnoreCase("01")) {
                    batchDataPISUID = mArrayList.get(i);
                    txnCountAID = batchDataPISUID.getTransaction_no();
                } else if (mArrayList.get(i).getProfileCode().equalsIgnoreCase("02")) {
                    batchDataPFBDC = mArrayList.get(i);
                    txnCountBDC = batchDataPFBDC.getTransaction_no();
                }
            }
            // Either reference may be null when the fragment is built. Only one of them has to
            // hold a positive transaction count.
            if ((batchDataPISUID != null && txnCountAID > 0) || (batchDataPFBDC != null && txnCountBDC > 0)) {
                enableFilterBtn(true);
                reportsFragmentArrayList.add(NewTippedReportFragment.newInstance(batchDataPISUID, batchDataPFBDC, batchType));
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }

            BatchMainPagerAdapter mBatchMainPagerAdapter = new BatchMainPagerAdapter(getSupportFragmentManager(), reportsFragmentArrayList);
            batchMainPager.setAdapter(mBatchMainPagerAdapter);
            batchMainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // This method adds at most one tab, so the tab strip ends up hidden here.
            if (tabLayout.getTabCount() > 1) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            // tabPosition is 0 from every caller, so this call leaves the pager on its first page.
            setPositionOfTheCurrentItem(tabPosition);
            // The title depends only on tipType. Its text colour is set the same way in both
            // cases.
            if (tipType.equalsIgnoreCase("tip")) {
                toolBarTitle.setText(getResources().getString(R.string.tipped_report));
            } else if (tipType.equalsIgnoreCase("untipgroup")) {
                toolBarTitle.setText(getResources().getString(R.string.un_tip_report));
            }
            toolBarTitle.setTextColor(getResources().getColor(R.color.purple_dark1));

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Adds one TippedReportFragment page and one tab for each profile with a positive transaction
     * count, in list order. Profiles with zero transactions get no page.
     */
    private void setUpViewPagerAndTabsForUnTipped(RPBatchProfiles rpBatchProfiles, int tabPosition, String tipType) {
        try {
            reportsFragmentArrayList.clear();
            tabLayout.removeAllTabs();
            ArrayList<RPBatchData> mArrayList = new ArrayList<>(rpBatchProfiles.getBatch_profiles());
            for (int i = 0; i < mArrayList.size(); i++) {
                RPBatchData rpBatchData = mArrayList.get(i);
                if (rpBatchData.getTransaction_no() > 0) {
                    reportsFragmentArrayList.add(TippedReportFragment.newInstance(rpBatchData));
                    tabLayout.addTab(tabLayout.newTab().setText(""));
                }
            }


            BatchMainPagerAdapter mBatchMainPagerAdapter = new BatchMainPagerAdapter(getSupportFragmentManager(), reportsFragmentArrayList);
            batchMainPager.setAdapter(mBatchMainPagerAdapter);
            batchMainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            if (tabLayout.getTabCount() > 1) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            setPositionOfTheCurrentItem(tabPosition);
            if (tipType.equalsIgnoreCase("tip")) {
                toolBarTitle.setText(getResources().getString(R.string.tipped_report));
            } else if (tipType.equalsIgnoreCase("untipgroup")) {
                toolBarTitle.setText(getResources().getString(R.string.un_tip_report));
            }
            toolBarTitle.setTextColor(getResources().getColor(R.color.purple_dark1));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * For each profile with transactions it adds a summary page then a details page, unless
     * isNonCashOnly is set. A cash page and an other-payments page are appended when their counts
     * are positive. Example: two active profiles plus cash gives Summary, Details, Summary,
     * Details, Cash, which is five tabs. If the cash or other-payment object is null, the
     * exception is logged before any adapter is set.
     */
    private void setUpViewPagerAndTabsForGroup(BatchProfiles grpBatchProfiles, boolean isNonCashOnly, int tabPosition) {
        try {
            groupsFragmentArrayList.clear();
            tabLayout.removeAllTabs();
            ArrayList<BatchData> mArrayList = new ArrayList<>(grpBatchProfiles.getBatch_profiles());
            if (!isNonCashOnly) {
                for (int i = 0; i < mArrayList.size(); i++) {
                    BatchData batchData = mArrayList.get(i);
                    if (mArrayList.get(i).getTransaction_no() > 0) {
                        groupsFragmentArrayList.add(SummaryGroupFragment.newInstance(batchData));
                        groupsFragmentArrayList.add(DetailsGroupFragment.newInstance(batchData));
                        // Two tabs per profile keep tab indexes matched one-to-one with the
                        // indexes in groupsFragmentArrayList.
                        tabLayout.addTab(tabLayout.newTab().setText(""));
                        tabLayout.addTab(tabLayout.newTab().setText(""));
                    }
                }
            }
            int cashTxnCount = grpBatchProfiles.getCash_payment().getCash_txn_count();
            int alterTxnCount = grpBatchProfiles.getAlter_payments().getAlter_txn_count();
            if (cashTxnCount > 0) {
                groupsFragmentArrayList.add(BatchCashFragment.newInstance(grpBatchProfiles));
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }
            if (alterTxnCount > 0) {
                groupsFragmentArrayList.add(BatchOthersFragment.newInstance(grpBatchProfiles));
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }
            BatchMainPagerAdapter mBatchMainPagerAdapter = new BatchMainPagerAdapter(getSupportFragmentManager(), groupsFragmentArrayList);
            batchMainPager.setAdapter(mBatchMainPagerAdapter);
            // Swiping the pager selects the matching tab through this listener. That fires
            // onTabSelected below, so the title follows swipes as well as tab taps.
            batchMainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            if (tabLayout.getTabCount() > 1) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int currentPosition = tab.getPosition();
                        batchMainPager.setCurrentItem(currentPosition);
                        setUpReportGrpTitle(currentPosition);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            setPositionOfTheCurrentItem(tabPosition);
            // With no pages, get(0) inside setUpReportGrpTitle throws. The exception is caught by
            // the catch block below.
            setUpReportGrpTitle(tabPosition);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Position 0 is skipped because a freshly set adapter already shows its first page.
     */
    private void setPositionOfTheCurrentItem(int position) {
        if (position != 0)
            batchMainPager.setCurrentItem(position);
    }

    /**
     * Sets the toolbar title and colour from the type of the page at this position. Any other
     * fragment type leaves the title as it was.
     */
    private void setUpReportGrpTitle(int position) {
        Fragment grpFragment = groupsFragmentArrayList.get(position);
        if (grpFragment instanceof SummaryGroupFragment) {
            toolBarTitle.setText(getResources().getString(R.string.summary));
            toolBarTitle.setTextColor(getResources().getColor(R.color.purple_dark1));
        } else if (grpFragment instanceof DetailsGroupFragment) {
            toolBarTitle.setText(getResources().getString(R.string.details));
            toolBarTitle.setTextColor(getResources().getColor(R.color.orange_dark1));
        } else if (grpFragment instanceof BatchCashFragment) {
            toolBarTitle.setText(getResources().getString(R.string.cash));
            toolBarTitle.setTextColor(getResources().getColor(R.color.blue));
        } else if (grpFragment instanceof BatchOthersFragment) {
            toolBarTitle.setText(getResources().getString(R.string.others));
            toolBarTitle.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * The DAO reads run on a new worker thread, and the print button setup is posted back to the
     * UI thread. If no device details are found, the print button never gets a click handler.
     */
    private void getDeviceDetailsBackground() {
        new Thread(() -> {
            deviceDetails = dao.getDeviceDetails();
            receipt = dao.getReceipt();
            if (deviceDetails != null) {
                String deviceModelName = deviceDetails.deviceModelName;
                // Stores the model name that the print methods later read through
                // getDeviceModelInfo.
                setDeviceModelInfo(deviceModelName);
                runOnUiThread(() -> checkForPrinterModelDevice(deviceModelName));
            }
            // The device profile is read and passed to AmountManager even when device details are
            // null.
            deviceProfile = dao.getDeviceProfile();
            AmountManager.getInstance().setTpn(context, deviceProfile);
        }).start();
    }

    private void checkForPrinterModelDevice(String deviceModel) {
        enablePrintBtn(Utils.isPrinterHardwareEnabled(deviceModel));
    }

    /**
     * The button is dimmed rather than removed when printing is off, and the captured flag makes
     * its click do nothing. On a click it looks at reportsFragmentArrayList first, otherwise at
     * groupsFragmentArrayList, and picks a print call from the current page's fragment type. Pages
     * with no transactions show the no-transaction message instead.
     */
    private void enablePrintBtn(boolean isPrintBtnEnabled) {
        printerImage.setAlpha(isPrintBtnEnabled ? 1.0F : 0.4F);
        printerImage.setOnClickListener(v -> {
            Fragment fragment;
            if (!isPrintButtonClicked && isPrintBtnEnabled) {
                if (reportsFragmentArrayList.size() > 0) {
                    int currentPosition = batchMainPager.getCurrentItem();
                    fragment = reportsFragmentArrayList.get(currentPosition);
                    if (fragment instanceof TippedReportFragment) {
                        TippedReportFragment tippedReportFragment = ((TippedReportFragment) fragment);
                        RPBatchData rpBatchData = tippedReportFragment.getBatchData();
                        if (rpBatchData != null && rpBatchData.getTransaction_no() > 0) {
                            String tipType = tippedReportFragment.getTippedType();
                            // A tip type that is empty or fails Utils.checkStringValue leads to no
                            // print and no message in this branch.
                            if (Utils.checkStringValue(tipType)) {
                                if (tipType.equalsIgnoreCase("untipgroup")) {
                                    printReportData(rpBatchData, REPORT_PRINT, DETAILS_GROUP);
                                } else if (tipType.equalsIgnoreCase("tip")) {
                                    printReportData(rpBatchData, REPORT_PRINT, DETAILS_GROUP);
                                }
                            }
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                        }
                    } else if (fragment instanceof NewTippedReportFragment) {
                        try {
                            NewTippedReportFragment tippedReportFragment = ((NewTippedReportFragment) fragment);
                            Pair<RPBatchData, RPBatchData> batchDataPair = tippedReportFragment.getBatchData();
                            if (batchDataPair != null) {
                                // Both halves are kept in fields, not locals, so the tipped
                                // print's onPrintDone can print the without-fee half afterwards.
                                rpBatchData = batchDataPair.first;
                                rpBatchDataWithOutFee = batchDataPair.second;
                                // The first half is preferred. The without-fee half is printed
                                // directly only when the first has no transactions, for example
                                // first = 0 transactions and second = 4 prints the second alone.
                                if (rpBatchData != null && rpBatchData.getTransaction_no() > 0) {
                                    String tipType = tippedReportFragment.getTippedType();
                                    if (Utils.checkStringValue(tipType)) {
                                        if (tipType.equalsIgnoreCase("untipgroup")) {
                                            // isFilteredTippedReport selects the "Filter" or
                                            // "Normal" mode passed down to the print call.
                                            if (tippedReportFragment.isFilteredTippedReport())
                                                printTippedReport(rpBatchData, REPORT_PRINT, DETAILS_GROUP, rpBatchData.getProfileCode(), "Filter");
                                            else
                                                printTippedReport(rpBatchData, REPORT_PRINT, DETAILS_GROUP, rpBatchData.getProfileCode(), "Normal");
                                        } else if (tipType.equalsIgnoreCase("tip")) {
                                            if (tippedReportFragment.isFilteredTippedReport())
                                                printTippedReport(rpBatchData, REPORT_PRINT, DETAILS_GROUP, rpBatchData.getProfileCode(), "Filter");
                                            else
                                                printTippedReport(rpBatchData, REPORT_PRINT, DETAILS_GROUP, rpBatchData.getProfileCode(), "Normal");
                                        }
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.unable_to_print_reports), Toast.LENGTH_SHORT).show();
                                    }

                                } else if (rpBatchDataWithOutFee != null && rpBatchDataWithOutFee.getTransaction_no() > 0) {
                                    String tipType = tippedReportFragment.getTippedType();
                                    if (Utils.checkStringValue(tipType)) {
                                        if (tipType.equalsIgnoreCase("untipgroup")) {
                                            if (tippedReportFragment.isFilteredTippedReport())
                                                printTippedReport(rpBatchDataWithOutFee, REPORT_PRINT, DETAILS_GROUP, rpBatchDataWithOutFee.getProfileCode(), "Filter");
                                            else
                                                printTippedReport(rpBatchDataWithOutFee, REPORT_PRINT, DETAILS_GROUP, rpBatchDataWithOutFee.getProfileCode(), "Normal");
                                        } else if (tipType.equalsIgnoreCase("tip")) {
                                            if (tippedReportFragment.isFilteredTippedReport())
                                                printTippedReport(rpBatchDataWithOutFee, REPORT_PRINT, DETAILS_GROUP, rpBatchDataWithOutFee.getProfileCode(), "Filter");
                                            else
                                                printTippedReport(rpBatchDataWithOutFee, REPORT_PRINT, DETAILS_GROUP, rpBatchDataWithOutFee.getProfileCode(), "Normal");
                                        }
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.unable_to_print_reports), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Utils.logPrint('E', "rpBatchData:::: " + batchDataPair);
                                Toast.makeText(context, getResources().getString(R.string.unable_to_print_reports), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E', "rpBatchData::::: " + e);
                            Toast.makeText(context, getResources().getString(R.string.unable_to_print_reports), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (groupsFragmentArrayList.size() > 0) {
                    int currentPosition = batchMainPager.getCurrentItem();
                    fragment = groupsFragmentArrayList.get(currentPosition);
                    if (fragment instanceof SummaryGroupFragment) {
                        SummaryGroupFragment grpSummaryFragment = ((SummaryGroupFragment) fragment);
                        BatchData grpBatchData = grpSummaryFragment.getBatchData();
                        if (grpBatchData != null && grpBatchData.getTransaction_no() > 0) {
                            String batchType = grpBatchData.getSummary_type();
                            // Example: summary type "default" (in any letter case) prints as
                            // SUMMARY_LIST. Anything else, null included, prints as SUMMARY_GROUP.
                            if (Utils.checkStringValue(batchType) && batchType.equalsIgnoreCase("default")) {
                                printReportData(grpBatchData, SUMMARY_PRINT, SUMMARY_LIST);
                            } else {
                                printReportData(grpBatchData, SUMMARY_PRINT, SUMMARY_GROUP);
                            }
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                        }
                    } else if (fragment instanceof DetailsGroupFragment) {
                        DetailsGroupFragment grpDetailFragment = ((DetailsGroupFragment) fragment);
                        BatchData grpBatchData = grpDetailFragment.getBatchData();
                        if (grpBatchData != null && grpBatchData.getTransaction_no() > 0) {
                            // The details page chooses its layout from the detail type, not the
                            // summary type, with the same "default" rule.
                            String batchType = grpBatchData.getDetail_type();
                            if (Utils.checkStringValue(batchType) && batchType.equalsIgnoreCase("default")) {
                                printReportData(grpBatchData, DETAILS_PRINT, DETAILS_LIST);
                            } else {
                                printReportData(grpBatchData, DETAILS_PRINT, DETAILS_GROUP);
                            }
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                        }
                    } else if (fragment instanceof BatchCashFragment) {
                        BatchCashFragment batchCashFragment = ((BatchCashFragment) fragment);
                        if (batchCashFragment.isBatchCashDetailsAvailable()) {
                            // The cash page prints the whole profile set rather than one profile's
                            // data.
                            printReportData(batchCashFragment.getBatchProfiles(), CASH_PRINT, DETAILS_LIST);
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                        }
                    } else if (fragment instanceof BatchOthersFragment) {
                        BatchOthersFragment batchOthersFragment = ((BatchOthersFragment) fragment);
                        if (batchOthersFragment.isBatchOthersDetailsAvailable()) {
                            printReportData(batchOthersFragment.getBatchProfiles(), ALTER_PAYMENT_PRINT, DETAILS_LIST);
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.no_print_transaction), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
    }

    // No print format is built here, so a print request always ends in the "unable to print" message.
    private void printTippedReport(Object o, String printType, String batchType, String profileCode, String filterType) {
        if (o != null) {
            try {
                // The print button only gets its handler after the model has been loaded, so this
                // reads the value stored by getDeviceDetailsBackground.
                String deviceModelType = getDeviceModelInfo();
                if (Utils.isPrinterHardwareEnabled(deviceModelType)) {
                    Utils.getDeviceNameToPrint(deviceModelType);
                    if (o instanceof RPBatchData) {
                        ((RPBatchData) o).getBatch_number();
                    }
                    Utils.logPrint('I', "--formatGrpDetailReport-8-null");
                    // Resetting the flag lets the next print click go through.
                    isPrintButtonClicked = false;
                    Toast.makeText(context, getString(R.string.UNABLE_TO_PRINT_COPY), Toast.LENGTH_SHORT).show();
                } else {
                    // Shown when the stored model has no printer hardware.
                    Toast.makeText(context, getResources().getString(R.string.no_printer), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    // No print format is built here, so a print request always ends in the "unable to print" message.
    private void printReportData(Object o, String printType, String batchType) {
        if (o != null) {
            try {
                String deviceModelType = getDeviceModelInfo();
                if (Utils.isPrinterHardwareEnabled(deviceModelType)) {
                    // Example: a model with printer hardware reaches the unable-to-print message.
                    // Any other model shows the no-printer message.
                    Utils.getDeviceNameToPrint(deviceModelType);
                    Utils.logPrint('I', "--formatGrpDetailReport-8-null");
                    isPrintButtonClicked = false;
                    Toast.makeText(context, getString(R.string.UNABLE_TO_PRINT_COPY), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.no_printer), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Runs triggerPrinterForReport on a new thread and keeps it in printingThread, so
     * closePrintingThread targets the latest print.
     */
    private void startPrintingThread(final String printType, final String printFormatResult, final String deviceModel) {
        printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                triggerPrinterForReport(printType, printFormatResult, deviceModel);
            }
        });
        printingThread.start();
    }

    /**
     * Same as startPrintingThread, but it also carries the profile code and filter mode that the
     * tipped print's done callback needs.
     */
    private void startTippedPrintingThread(String printType, String printFormatResult, String deviceModel, String profileCode, String filterType) {
        printingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                triggerPrinterForTippedReport(printType, printFormatResult, deviceModel, profileCode, filterType);
            }
        });
        printingThread.start();
    }

    /**
     * interrupt() only sets the thread's interrupt flag. It does not wait for the thread to end.
     */
    private void closePrintingThread() {
        if (printingThread != null) {
            if (printingThread.isAlive()) {
                Utils.logPrint('E', "---printing-thread---:CLOSED");
                printingThread.interrupt();
            }
        }
    }

    /**
     * The printer listener is attached before triggerPrinter so no callback is missed. When
     * printing starts, the idle timer stops, the button is disabled and the loader opens. On
     * success the flags reset, the loader hides and the timer restarts. On failure the loader
     * stays open with the error code as its description. Example: DETAILS_PRINT shows loader code
     * 4.
     */
    private void triggerPrinterForReport(final String printType, final String printFormatResult, final String deviceModel) {
        try {
            PrintReceipt printReceipt = new PrintReceipt(context, printFormatResult, deviceModel);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    stopScreenTimeOutThread();
                    isPrinting = true;
                    enablePrinterButton(isPrinting);
                    showPrintingLoader(true, getLoaderCodeBasedOnType(printType), false);
                }

                @Override
                public void onPrintDone() {
                    isPrinting = false;
                    isPrintButtonClicked = false;
                    enablePrinterButton(isPrinting);
                    showPrintingLoader(false, 0, false);
                    closePrintingThread();
                    startScreenTimeOutThread();
                }

                @Override
                public void onPrintProcessing() {

                }

                @Override
                public void onPrintFailed(int errorCode) {
                    isPrintButtonClicked = false;
                    isPrinting = false;
                    stopScreenTimeOutThread();
                    enablePrinterButton(isPrinting);
                    // Unlike onPrintDone, the loader stays visible after a failure. Back presses
                    // are ignored until the loader is dismissed.
                    showPrintingLoader(true, errorCode, false);
                    closePrintingThread();
                    startScreenTimeOutThread();
                }
            });
            printReceipt.triggerPrinter(context);
        } catch (Exception e) {
            // A failure to build or start the print only resets the click flag. The loader and
            // button state are left unchanged.
            isPrintButtonClicked = false;
        }
    }

    /**
     * Works like triggerPrinterForReport, but a successful "01" profile print chains a second
     * print of the without-fee data.
     */
    private void triggerPrinterForTippedReport(final String printType, final String printFormatResult, final String deviceModel, final String profileCode, final String filterType) {
        try {
            PrintReceipt printReceipt = new PrintReceipt(context, printFormatResult, deviceModel);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    isPrinting = true;
                    stopScreenTimeOutThread();
                    enablePrinterButton(isPrinting);
                    showPrintingLoader(true, getLoaderCodeBasedOnType(printType), false);
                }

                @Override
                public void onPrintDone() {
                    // The chained print reuses the same filter mode. Example: a filtered "01"
                    // report with 5 without-fee transactions is followed by a filtered without-fee
                    // report. A profile "02" print ends the chain.
                    isPrinting = false;
                    isPrintButtonClicked = false;
                    enablePrinterButton(isPrinting);
                    showPrintingLoader(false, 0, false);
                    closePrintingThread();
                    startScreenTimeOutThread();
                    // After the "01" profile report, the report without fee follows.
                    if (Utils.checkStringValue(profileCode) && profileCode.equalsIgnoreCase("01") && rpBatchDataWithOutFee != null && rpBatchDataWithOutFee.getTransaction_no() > 0)
                        printTippedReport(rpBatchDataWithOutFee, REPORT_PRINT, DETAILS_GROUP, rpBatchDataWithOutFee.getProfileCode(), filterType);
                }

                @Override
                public void onPrintProcessing() {

                }

                @Override
                public void onPrintFailed(int errorCode) {
                    isPrintButtonClicked = false;
                    isPrinting = false;
                    stopScreenTimeOutThread();
                    enablePrinterButton(isPrinting);
                    showPrintingLoader(true, errorCode, false);
                    closePrintingThread();
                    startScreenTimeOutThread();
                }
            });
            printReceipt.triggerPrinter(context);
        } catch (Exception e) {
            isPrintButtonClicked = false;
        }
    }

    /**
     * Posted to the UI thread because printer callbacks may arrive on the printing thread. The
     * button is dimmed and stops taking clicks while printing.
     */
    private void enablePrinterButton(boolean isPrinting) {
        runOnUiThread(() -> {
            printerImage.setAlpha(isPrinting ? 0.4F : 1.0F);
            printerImage.setEnabled(!isPrinting);
        });
    }

    /**
     * Maps each *_PRINT type to a fixed loader code and returns 0 for any other string. A null
     * argument throws NullPointerException, because a Java switch on a null String does so.
     */
    private int getLoaderCodeBasedOnType(String printingType) {
        int loaderCode = 0;
        switch (printingType) {
            case SUMMARY_PRINT:
                loaderCode = 3;
                break;
            case DETAILS_PRINT:
                loaderCode = 4;
                break;
            case CASH_PRINT:
                loaderCode = 5;
                break;
            case ALTER_PAYMENT_PRINT:
                loaderCode = 6;
                break;
            case REPORT_PRINT:
                loaderCode = 8;
                break;
        }
        return loaderCode;
    }

    /**
     * Hides or shows the loader sheet on the UI thread. The description and an empty action
     * callback are set only when the sheet is shown.
     */
    private void showPrintingLoader(final boolean isLoaderShown, final int loaderDescType, final boolean isReceiptPrinting) {
        runOnUiThread(() -> {
            sheetLoader.showLoaderSheet(isLoaderShown);
            if (isLoaderShown) {
                sheetLoader.setLoaderDescription(loaderDescType);
                sheetLoader.setActionCallBackListener(() -> {
                });
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!isPrinting)
            restartScreenTimer();
    }

    private void setClickEvents() {
        // The close button returns result 1 to the caller.
        closeImage.setOnClickListener(view -> closePage(1));
    }

    /**
     * The timer is stopped even while printing, and in that case the page stays open. onPrintDone
     * or onPrintFailed then starts a new timer.
     */
    private void closePage(int response) {
        stopScreenTimeOutThread();
        if (!isPrinting) {
            Intent mIntent = new Intent();
            setResult(response, mIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (sheetLoader != null && sheetLoader.isDismissed())
            closePage(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E', "batch--requestCode--" + requestCode);
        Utils.logPrint('E', "batch--resultCode--" + resultCode);
        // A child started with request code 2 that returns result 1 closes this page with result 1
        // as well.
        if (requestCode == 2 && resultCode == 1) {
            closePage(1);
        }
    }

    /**
     * Stopping first clears the old timer's running flag before th and ex are replaced.
     */
    public void restartScreenTimer() {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
    }

    @Override
    public void callBack(int i) {
        try {
            Utils.logPrint('I', "callback return vbatch report" + i);
            WeakReference<Context> mContext = getmContext();
            // Closes with result 1 when the activity is in the foreground. In the background it
            // also closes if the base activity's context reference is this activity and
            // Utils.isSleepState reports sleep. Example: paused, sleeping and referencing this
            // activity leads to a close.
            if (isActivtyForeGround || (context != null && mContext != null && mContext.get() instanceof UIBatchReportActivity && Utils.isSleepState(context))) {
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
