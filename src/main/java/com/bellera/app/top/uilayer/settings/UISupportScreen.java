/*
 * Shows a support screen with the device's serial number, build number and TPN, links to help
 * screens, and an icon showing the current network type. Device data is read from the local
 * database on a worker thread and then drawn on the UI thread. A connectivity broadcast receiver
 * keeps the icon, its tag and the isInternetAvailable flag up to date, and that flag gates the
 * demo-video entry. An idle timer (MyThread on a single-thread executor) starts in onResume,
 * restarts on every touch and stops in onPause; callBack closes the screen when that hook fires.
 * Child screens are opened with request code 10, and a result of 1 closes this screen with 1 as
 * well, so a chain of screens closes in turn.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.call_me_back.UICallMeBackScreen;
import com.bellera.app.top.uilayer.network.UINetworkActivity;
import com.bellera.app.top.uilayer.settings.demo_videos.UIVideoListActivity;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.NFCReaderActivity;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UISupportScreen extends BaseActivity implements MyCallback {
    MyThread th;
    Executor ex;
    private Context context = null;
    private InternetEventReceiver internetEventReceiversupport = null;
    private AppCompatImageView wifiIcon = null;
    private AppCompatImageView closeBtn = null;
    private LinearLayout contactUsSheetLinear = null;
    private CardView cardViewUploadLog = null;
    private LinearLayout demoVideoLinear = null;
    private LinearLayout contactUsLinear = null;
    private LinearLayout callMeBackLinear = null;
    private LinearLayout remoteDiagnosisLinear = null;
    private AppCompatTextView tpnNumberTxt = null;
    private AppCompatTextView buildNumberTxt = null;
    private AppCompatTextView serialNumberTxt = null;
    private AppCompatImageView bnCloseImage = null;
    private AppCompatTextView bnPhoneNumberTxt = null;
    private LinearLayout hardwareDiagnosisLinear = null;
    private AppCompatTextView bnEmailTxt = null;
    String deviceModelName;
    private Thread deviceDetailsThread = null;
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * Starts false and changes only inside the connectivity listener, so demo videos are refused
     * until a connected event arrives.
     */
    private boolean isInternetAvailable = false;

    /**
     * Written in onResume and onPause and read by callBack to decide whether closing is allowed.
     */
    private boolean isActivtyForeGround;
    private BottomSheetBehavior contactUsSheetBehavior = null;
    /**
     * Passed to each new MyThread; nothing in this class changes it, so every timer gets 0.
     */
    int uicount = 0;

    /**
     * Created lazily; after unRegisterInterNetBroadcast clears the field, the next call builds a
     * fresh receiver.
     */
    private InternetEventReceiver getInternetEventReceiverInstance() {
        if (internetEventReceiversupport == null) {
            internetEventReceiversupport = new InternetEventReceiver();
        }
        return internetEventReceiversupport;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_support_screen);

        wifiIcon = findViewById(R.id.ass_wifi_icon);
        context = this;
        deviceModelName = Utils.getModel();
        wifiIcon = findViewById(R.id.ass_wifi_icon);
        closeBtn = findViewById(R.id.ass_closeImage);
        tpnNumberTxt = findViewById(R.id.ass_tpnNumberTxt);
        serialNumberTxt = findViewById(R.id.ass_serialNumberTxt);
        buildNumberTxt = findViewById(R.id.ass_buildNumberTxt);
        contactUsLinear = findViewById(R.id.ass_contactUsLinear);
        demoVideoLinear = findViewById(R.id.ass_demoVideoLinear);
        callMeBackLinear = findViewById(R.id.ass_callMeBackLinear);
        remoteDiagnosisLinear = findViewById(R.id.ass_remoteDiagnosisLinear);
        hardwareDiagnosisLinear = findViewById(R.id.ass_hardwareDiagnosisLinear);
        contactUsSheetLinear = findViewById(R.id.ass_contactUsSheetLinear);
        bnCloseImage = findViewById(R.id.ass_bnCloseImage);
        bnPhoneNumberTxt = findViewById( R.id.ass_bnPhoneNumberTxt);
        bnEmailTxt = findViewById( R.id.ass_bnEmailTxt);
        cardViewUploadLog = findViewById(R.id.cardViewUploadLog);

        // Order matters: initialization and setClickListeners use the views found above, and
        // initialiseDB must set dao before getDeviceAndAppDetails starts the thread that reads it.
        initialization();
        setClickListeners();
        initialiseDB();
        getDeviceAndAppDetails();
        listenForInternet();
    }

    @Override
    protected void onResume() {
        // The flag is set before the timer starts, so a callBack that fires straight away already
        // sees the screen as foreground.
        isActivtyForeGround = true;
        startScreenTimeOutThread();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        stopScreenTimeOutThread();
        super.onPause();
    }

    /**
     * Each call replaces th and ex with a new timer and a new executor, so callers stop the
     * previous pair first, as onTouchEvent does.
     */
    private void startScreenTimeOutThread() {
        th = new MyThread(UISupportScreen.this,this,uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: UISupport screen ");
    }

    /**
     * Clears the running flag on the current MyThread and shuts down its executor; nothing here
     * waits for it to stop.
     */
    public void stopScreenTimeOutThread() {
        if(th!=null) {
            th.setRunning(false);
        }
        // ex is typed as Executor, so it is cast before shutdown; when no timer has started yet,
        // ex is null, the instanceof test fails and nothing happens.
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: UISupport screen");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stopping and then starting on every touch resets the idle period, so the timer only runs
        // out after a stretch with no touches.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        return super.onTouchEvent(event);
    }



    private void initialiseDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    private void getDeviceAndAppDetails() {
        // Both queries run off the main thread; the results go back through runOnUiThread because
        // views may only be changed on the UI thread.
        deviceDetailsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceDetails deviceDetail = dao.getDeviceDetails();
                DeviceProfile deviceProfile = dao.getDeviceProfile();
                runOnUiThread(() -> setDataToUI(deviceDetail,deviceProfile));
            }
        });
        deviceDetailsThread.start();
    }

    /**
     * A null record leaves its text views as the layout set them. For example, build number "12"
     * shows as "V12", and a value that fails checkStringValue shows as "-".
     */
    private void setDataToUI(DeviceDetails deviceDetail,DeviceProfile deviceProfile) {
        if (deviceDetail != null) {
            String serialNumber = deviceDetail.getDeviceSerialNum();
            String buildNum = deviceDetail.getBuildNumber();
            serialNumberTxt.setText(Utils.getFormattedSerialNumber(this, serialNumber));
            buildNumberTxt.setText(Utils.checkStringValue(buildNum) ? "V" + buildNum : "-");
        }

        if (deviceProfile != null) {
            String tPN = deviceProfile.getTPN();
            tpnNumberTxt.setText(Utils.checkStringValue(tPN) ? tPN : "-");
        }

    }

    /**
     * BottomSheetBehavior.from throws IllegalArgumentException unless the sheet view's layout
     * params carry a BottomSheetBehavior, so the layout must provide one.
     */
    private void initialization(){
        contactUsSheetBehavior = BottomSheetBehavior.from(contactUsSheetLinear);

        bnPhoneNumberTxt.setText("1-800-555-0199");
        bnEmailTxt.setText("support@vendor.example");
    }

    /**
     * Expands only from a state that is not already expanded, so repeated taps do nothing more.
     */
    private void openContactUsBottomSheet() {
        if (contactUsSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            contactUsSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Collapses only from the fully expanded state; dragging or settling sheets are left alone.
     */
    private void closeContactUsBottomSheet() {
        if (contactUsSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            contactUsSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    /**
     * Every child screen is opened with request code 10, which is the code onActivityResult checks
     * to pass a close down the chain.
     */
    private void setClickListeners(){

        closeBtn.setOnClickListener(view -> {
            closePage(1);
        });

        bnCloseImage.setOnClickListener(view -> {
            closeContactUsBottomSheet();
        });

        contactUsLinear.setOnClickListener(view -> {
            openContactUsBottomSheet();
        });

        callMeBackLinear.setOnClickListener(view -> {
            startActivityForResult(new Intent(context, UICallMeBackScreen.class),10);
        });

        demoVideoLinear.setOnClickListener(view -> {
            // Uses the flag from the connectivity listener; without a connected event the user
            // only sees a toast.
            if (isInternetAvailable == true) {
                startActivityForResult(new Intent(context, UIVideoListActivity.class),10);
            } else {
                Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        });
        wifiIcon.setOnClickListener(view -> {
            try {
                // The tag is the last mode string the listener set, or null before any event; it
                // is passed on under the "NETWORK" extra.
                String tag = (String) wifiIcon.getTag();
                Intent netIntent = new Intent(context, UINetworkActivity.class);
                netIntent.putExtra("NETWORK", tag);
                startActivityForResult(netIntent, 10);
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });

        remoteDiagnosisLinear.setOnClickListener(view -> {
            // False covers both a package that is not installed and one with no launcher activity,
            // and either case shows the not-installed toast.
            if(!openAnyDeskApp(context,"com.anydesk.anydeskandroid")){
                Toast.makeText(context, getResources().getString(R.string.anydesk_is_not_installed), Toast.LENGTH_SHORT).show();
            }
        });

        hardwareDiagnosisLinear.setOnClickListener(view -> {
            startActivityForResult(new Intent(context, NFCReaderActivity.class),10);
        });


        cardViewUploadLog.setOnClickListener(view -> {

        });
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launchable
     * activity, so null means false before any start is tried.
     */
    private boolean openAnyDeskApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent;
        try {
            intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Registers the receiver first and then attaches the listener; both use the same instance,
     * which getInternetEventReceiverInstance has just created.
     */
    private void listenForInternet() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(getInternetEventReceiverInstance(), intentFilter);

        if (internetEventReceiversupport != null) {
            internetEventReceiversupport.setInternetEventListener(new InternetEventListener() {
                @Override
                public void onNetworkConnected(String networkMode) {
                    BaseActivity.setDeviceNetworkMode(networkMode);
                    isInternetAvailable = true;
                    // A mode other than these three still sets the shared mode and the flag, but
                    // leaves the icon and tag as they were.
                    switch (networkMode){
                        case "WIFI":{
                            wifiIcon.setTag("WIFI");
                            wifiIcon.setImageResource(R.drawable.ic_wifi);
                            break;
                        }
                        case "ETHERNET":{
                            wifiIcon.setTag("ETHERNET");
                            wifiIcon.setImageResource(R.drawable.ic_ethernet_teal);
                            break;
                        }
                        case "MOBILE":{
                            // Only the mobile case also turns off automatic time zone before
                            // updating the icon.
                            Utils.disableAutomaticTimeZone(context);
                            wifiIcon.setTag("MOBILE");
                            wifiIcon.setImageResource(R.drawable.ic_internet);
                            break;
                        }
                    }
                }
                @Override
                public void onNetworkNotConnected() {
                    // Clears the shared mode so other screens see no connection, and the tag
                    // becomes "NO-INTERNET" for the network screen.
                    BaseActivity.setDeviceNetworkMode("");
                    isInternetAvailable = false;
                    wifiIcon.setTag("NO-INTERNET");
                    wifiIcon.setImageResource(R.drawable.ic_no_internet);
                }
            });
        }
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing instead of
     * unregistering twice.
     */
    public void unRegisterInterNetBroadcast() {
        if (internetEventReceiversupport != null) {
            unregisterReceiver(internetEventReceiversupport);
            internetEventReceiversupport = null;
        }
    }

    /**
     * whichkey becomes the result code: 1 asks the caller to close as well (the rule
     * onActivityResult applies here), and 0 means a plain back step.
     */
    private void closePage(int whichkey) {
        Intent intent = new Intent();
        setResult(whichkey, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: a child finishes with 1, so this screen calls closePage(1) and its own caller
        // gets 1 in turn; 0 is only logged, and other codes are ignored.
        if (requestCode == 10) {
            if (resultCode == 0) {
                Utils.logPrint('I', "back");
            } else if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Utils.logPrint('I', "keyCode::::CBS::" + keyCode);
        // 4 is KeyEvent.KEYCODE_BACK, so the back key closes with 1 and backspace with 0.
        if (keyCode == 67) {// 67-Backspace
            closePage(0);
        } else if (keyCode == 4){
            closePage(1);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is logged so that onDestroy still reaches closeDeviceDetailsThread.
        try {
            unRegisterInterNetBroadcast();
        } catch (IllegalArgumentException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        } catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        closeDeviceDetailsThread();
    }

    private void closeDeviceDetailsThread() {
        // interrupt only signals the thread and does not wait; a thread that has already finished
        // is skipped.
        if (deviceDetailsThread != null && deviceDetailsThread.isAlive()) {
            deviceDetailsThread.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so the caller always gets result 1 and closes too.
        closePage(1);
    }

    @Override
    public void callBack(int count) {
        // If UI Support is on foreground, then closes the activity.
        try {
            Utils.logPrint('I', "callback return UIsupport" + count);
            WeakReference<Context> mContext = getmContext();
            if ((!isActivtyForeGround && context != null && mContext != null && mContext.get() instanceof UISupportScreen &&
                    Utils.isSleepState(context)) || isActivtyForeGround) {
                closePage(1);   // Support Screen will be closed here.
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
