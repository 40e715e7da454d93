/*
 * Settings hub that opens each sub-screen with request code 14 and closes itself with result 1
 * whenever a sub-screen returns 1, so a close passes back down the stack. An idle timer runs a
 * MyThread task on its own single-thread executor. The timer is restarted on resume, scroll,
 * network loss and successful communication, and stopped on pause; its callBack also closes the
 * page. The keyboard row is gated on a system-settings check, and a non-draggable bottom sheet
 * offers to open the write-settings page with request code 15 and recheck on return.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.AppUpdateDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.NetworkListner;
import com.bellera.app.top.uilayer.keyboard.UIKeyboardSetting;
import com.bellera.app.top.uilayer.network.UINetworkActivity;
import com.bellera.app.top.uilayer.settings.lanuage.LanguageActivity;
import com.bellera.app.top.uilayer.spin.SpinActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCSpotFinderActivity;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the MyThread callback and as its own network and communication listener, so
 * idle expiry, network loss and communication status all come back to this activity.
 */
public class UISettingsScreen extends BaseActivity implements MyCallback, NetworkListner, CommunicationListener {

    private ScreenTimer screenTimer;
    private AppCompatTextView pageTitle;
    CountDownTimer countDownTimer;
    private AppCompatImageView closeBtn;
    private RelativeLayout nfcRegionRelative;
    private RelativeLayout commSetUpRelative;
    private RelativeLayout hostSetUpRelative;
    private RelativeLayout keyboardRelative;
    private RelativeLayout languageRelative;
    private RelativeLayout aboutDeviceRelative;
    private RelativeLayout spinRelative;
    private NestedScrollView scrollIndicator;
    /**
     * True between onResume and onPause; callBack reads it to decide whether an idle expiry may
     * close the page.
     */
    private boolean isActivtyForeGround;
    MyThread screenTimeOutThread;
    RelativeLayout autoStartRelative;
    Executor executor;
    private LinearLayout bottomSheetLinear;
    private BottomSheetBehavior bottomSheetBehavior = null;
    DAO dao;
    private AppDatabase database;
    private AppCompatImageView sheetCloseImg;
    private CardView sheetNotNowCardView;
    private CardView sheetProceedCardView;
    private Context context;


    /**
     * Passed to each new MyThread and never changed here, so every timer gets 0.
     */
    int uicount = 0;
    private RelativeLayout passwordRelative;

    private BatteryLevelReceiver batteryReceiver = null;


    private AppUpdateDialog fwUpdateDialog = null;
    private NetworkListner networkListner = null;
    private CommunicationListener communicationListener = null;
    private int downloadPercentage = 0;
    private boolean isAutoFWDownload = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must be set before initDB and initialization, which both read context.
        context = this;
        networkListner = this;
        communicationListener = this;

        initDB();
        initialization();

        // onResume runs right after and stops this thread before starting another, so only one
        // timer keeps running once the screen is shown.
        startScreenTimeOutThread();
        checkForEnvironment();
        Utils.logPrint('I', "UIsetting screen");
    }


    private void initDB() {
        database = AppDatabase.getDatabase(context);
        dao = database.dao();
    }

    // Reads the build mode; no mode-specific handling is done here.
    private void checkForEnvironment() {
        BuildMode.getBuildMode().hashCode();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Utils.logPrint('E', "Idle_Screen_Timer");
        isActivtyForeGround = true;
        // Stopping first matters because startScreenTimeOutThread overwrites screenTimeOutThread;
        // without it the old timer would lose its only stop handle and keep running.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();

    }

    @Override
    protected void onPause() {
        // Stopped before the foreground flag is cleared, so the timer is halted before it can see
        // the screen as backgrounded.
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();


    }

    private void startScreenTimeOutThread() {

        screenTimeOutThread = new MyThread(UISettingsScreen.this, this, uicount);
        // Each start makes a new executor; the shutdown below lets the submitted task run to
        // completion but accepts nothing more, and the executor field keeps only the latest one.
        ExecutorService service = Executors.newSingleThreadExecutor();
        executor = service;
        // The running flag is set before the task goes to the executor, so the worker starts with
        // it already true.
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        service.shutdown();
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UISettingsScreen ");
    }

    public void stopScreenTimeOutThread() {

        // The null check covers a stop before any start. Only the most recent thread is flagged,
        // which is why every restart stops before it starts.
        if (screenTimeOutThread != null)
            screenTimeOutThread.setRunning(false);
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UISettingsScreen ");
    }

    private void initialization() {

        View view = findViewById(R.id.set_header);
        pageTitle = view.findViewById(R.id.nh_toolBarTitle);
        closeBtn = view.findViewById(R.id.nh_close);

        nfcRegionRelative = findViewById(R.id.set_nfc_lay);
        commSetUpRelative = findViewById(R.id.set_commSetUpRelative);
        passwordRelative = findViewById(R.id.set_pass_lay);
        hostSetUpRelative = findViewById(R.id.set_host_lay);
        keyboardRelative = findViewById(R.id.set_layout_keyboard);
        languageRelative = findViewById(R.id.set_languageRelative);
        aboutDeviceRelative = findViewById(R.id.ase_aboutDeviceRelative);
        spinRelative = findViewById(R.id.set_spin_lay);
        scrollIndicator = findViewById(R.id.as_scroll_indicator);
        pageTitle.setText(getString(R.string.settings));
        bottomSheetLinear = findViewById(R.id.lsp_bottomSheetLinear);
        sheetCloseImg = findViewById(R.id.lsp_sheetCloseImg);
        sheetNotNowCardView = findViewById(R.id.lsp_sheetNotNowCardView);
        sheetProceedCardView = findViewById(R.id.lsp_sheetProceedCardView);
        // BottomSheetBehavior.from needs the view's parent to be a CoordinatorLayout. Turning
        // dragging off means the sheet moves only through the open and close methods below.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLinear);
        bottomSheetBehavior.setDraggable(false);
        setClickEvents();
    }


    private void setClickEvents() {

        // Any scroll counts as user activity and restarts the idle timer from zero.
        scrollIndicator.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
        });


        closeBtn.setOnClickListener(view -> {

            closePage(1);

        });


        nfcRegionRelative.setOnClickListener(view -> {

            // Every sub-screen shares request code 14, so onActivityResult handles them all the
            // same way: result 1 closes this screen too.
            startActivityForResult(new Intent(context, NFCSpotFinderActivity.class), 14);

        });


        commSetUpRelative.setOnClickListener(view -> {
            Intent intent = new Intent(context, UINetworkActivity.class);
            intent.putExtra("NETWORK", "NO-INTERNET");
            startActivityForResult(intent, 14);

        });


        passwordRelative.setOnClickListener(view -> {
            startActivityForResult(new Intent(UISettingsScreen.this, ResetPasswordActivity.class), 14);
        });


        hostSetUpRelative.setOnClickListener(view -> {

            startActivityForResult(new Intent(context, HostSetUpActivity.class), 14);

        });


        keyboardRelative.setOnClickListener(view -> {
            // The keyboard page is not opened directly; it first passes the permission check,
            // which may show the bottom sheet instead.
            checkForSettingOverWritePermission();

        });


        languageRelative.setOnClickListener(view -> {
            startActivityForResult(new Intent(context, LanguageActivity.class), 14);
        });

        aboutDeviceRelative.setOnClickListener(view -> {

            startActivityForResult(new Intent(context, UIAboutDeviceActivity.class), 14);

        });

        spinRelative.setOnClickListener(view -> {

            startActivityForResult(new Intent(context, SpinActivity.class), 14);

        });


        sheetCloseImg.setOnClickListener(view -> {
            closePermissionBottomSheet();
        });

        sheetNotNowCardView.setOnClickListener(view -> {
            closePermissionBottomSheet();
        });


        // The sheet is collapsed first, then the system page opens with request code 15, whose
        // return reruns the permission check.
        sheetProceedCardView.setOnClickListener(view -> {
            closePermissionBottomSheet();
            intentToChangeSystemPermission();
        });


    }

    private void intentsToNetworkPage() {
        try {
            Intent intent = new Intent(context, UINetworkActivity.class);
            intent.putExtra("navigation", "WIFI");
            startActivityForResult(intent, 22);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    @Override
    public void onNetworkNotAvailable() {
        Utils.logPrint('E', "onNetworkNotAvailable settings");
        stopScreenTimeOutThread();
        startScreenTimeOutThread();

    }

    private void dismissFWUpdateDialog() {
        if (fwUpdateDialog != null)
            fwUpdateDialog.dismissDialog();
    }

    private AppUpdateDialog showFWDownloadDialog() {
        fwUpdateDialog = new AppUpdateDialog(this, getResources().getString(R.string.upgradefirmware));
        fwUpdateDialog.showPopUpDialog(context);

        fwUpdateDialog.setDescription(getResources().getString(R.string.checkforfwupdate));

        return fwUpdateDialog;
    }

    private void setAppUpdateDescription(String description) {
        if (fwUpdateDialog != null)
            fwUpdateDialog.setDescription(description);
    }


    /**
     * show bottom sheet with all details
     */
    private void openPermissionBottomSheet() {
        // Expands only from collapsed or settling; from hidden or dragging the call does nothing.
        if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) || (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING))
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * close bottom sheet
     */
    private void closePermissionBottomSheet() {
        // Collapses only when fully expanded, so repeated taps on close or not-now are harmless.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }


    public void checkForSettingOverWritePermission() {
        // A true result opens the keyboard page with request code 14; false shows the sheet. This
        // method runs again after request 15 returns.
        if (Utils.isSystemSettingPermissionRequired(context))
            intentToKeyBoardPage();
        else
            openPermissionBottomSheet();
    }


    private void intentToChangeSystemPermission() {
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Builds a "package:<name>" URI from the application's package name, so the system page
        // opens for this app.
        intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
        startActivityForResult(intent, 15);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E', "Idle_Screen_Timer onActivityResult" + requestCode + " " + resultCode + " " + data);
        // For 14, only result code 1 closes the page; any other result leaves it open. For 15, the
        // result code is ignored and the check is simply redone.
        switch (requestCode) {
            case 14:
                if (resultCode == 1) {
                    closePage(1);
                }
                break;

            case 15:
                checkForSettingOverWritePermission();
                break;

            default:
                break;
        }
    }


    private void intentToKeyBoardPage() {
        startActivityForResult(new Intent(context, UIKeyboardSetting.class), 14);
    }

    private void closePage(int code) {
        Intent returnIntent = new Intent();
        // The result code is 1 at every call site here, with an empty intent, so a parent using
        // request code 14 also closes.
        setResult(code, returnIntent);
        finish();
    }

    @Override
    public void callBack(int i) {
        try {
            Utils.logPrint('I', "callback return setting" + i);
            WeakReference<Context> mContext = getmContext();

            // When in the foreground the page always closes. When in the background it closes only
            // if context and mContext are non-null, mContext holds a UISettingsScreen and
            // Utils.isSleepState is true; otherwise it returns early.
            if (!isActivtyForeGround && (context == null || mContext == null || !(mContext.get() instanceof UISettingsScreen) || !Utils.isSleepState(context)))
                return;

            closePage(1);
        } catch (Exception e) {
            // Any exception during the check or close is logged, and the page stays open.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    @Override
    public void communicationStatus(Boolean aBoolean) {
        // Only true restarts the timer; false leaves it running. A null argument would throw when
        // unboxed.
        if (aBoolean) {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
        }
    }
}
