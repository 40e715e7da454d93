/*
 * Runs the splash screen's startup checks in a fixed chain of callbacks and then hands off to the
 * next screen. A logo animation starts the chain. Each later step runs only from the success
 * callback of the step before it: storage, phone-state and location permissions, NFC hardware, USB
 * debugging state, device details, and then a connectivity receiver. Each failure stops the chain
 * and shows an error card or snackbar. Once a network connection is reported, SplashManager picks
 * the next page: either the parameter-download screen or the amount-entry/password flow. Activity
 * results from other screens either restart the chain at the storage permission or continue it at
 * the network step.
 */
package com.bellera.app.top.uilayer.splash;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bellera.app.top.R;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.business.models.AidTable;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.models.TerminalConfig;
import com.bellera.app.top.business.tap_on_phone.checksum.CheckSumValidator;
import com.bellera.app.top.business.tap_on_phone.checksum.ValidatorInterface;
import com.bellera.app.top.device.battery_manager.charger.ChargeStatusDetector;
import com.bellera.app.top.device.internet_service.InternetEventListener;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.network.NetworkHelper;
import com.bellera.app.top.device.tap_on_phone.NFCHelper;
import com.bellera.app.top.device.tap_on_phone.usb_debugging.DebuggingInterface;
import com.bellera.app.top.device.tap_on_phone.usb_debugging.USBDebugging;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.network.UINetworkActivity;
import com.bellera.app.top.uilayer.settings.SetPasswordActivity;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UISplashScreen extends BaseActivity {

    private AppCompatImageView imgDenovo;
    private CardView noInternetCardView,exitCardView,proceedErrorCardView,developerOptionCardView,turnOffCardView;
    private AppCompatTextView errorMsgTxt,errorDescTxt;
    private AppCompatButton configureBtn;
    /**
     * Set to true only when the launching intent carries a BOOT_UP extra equal to true.
     */
    private boolean isDeviceBootedUp = false;
    private String deviceModelName =null;
    private Context context;
    private Activity activity;
    /**
     * Non-null only while a receiver is registered, so unRegisterInterNetBroadcast can tell
     * whether there is anything to unregister.
     */
    private InternetEventReceiver internetEventReceiver = null;
    /**
     * Set to true once the password screen returns result 18. After that, movePageBasedOnName
     * ignores any further page decisions that connectivity callbacks may still deliver.
     */
    private boolean screenStatus = false;

    TerminalConfig terminalConfig;

    private DAO dao;
    private AppDatabase appDatabase;
    private CommonAppPreference preference;
    List<AidTable> aidTableList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initData();
    }

    // initialize Data
    private void initData() {
        context = UISplashScreen.this;
        activity = UISplashScreen.this;
        aidTableList = new ArrayList<>();
        terminalConfig =new TerminalConfig();
        preference = new CommonAppPreference(context);
        imgDenovo = findViewById(R.id.aspl_denovologo);
        noInternetCardView = findViewById(R.id.aspl_noInternetCardView);
        configureBtn = findViewById(R.id.aspl_configureBtn);
        proceedErrorCardView = findViewById(R.id.aspl_proceedErrorCardView);
        errorMsgTxt = findViewById(R.id.aspl_errorMsgTxt);
        errorDescTxt = findViewById(R.id.aspl_errorDescTxt);
        exitCardView = findViewById(R.id.aspl_exitCardView);
        developerOptionCardView = findViewById(R.id.aspl_developerOptionCardView);
        turnOffCardView = findViewById(R.id.aspl_turnOffCardView);

        // hasExtra is checked first, so getExtras() is non-null when it is read on the next line.
        if(getIntent().hasExtra("Wake up")){
            if(getIntent().getExtras().getBoolean("Wake up")) {
                Utils.setFlagForWakeUpPhone(activity);
            }
        }

        if (getIntent().hasExtra("BOOT_UP")) {
            if (getIntent().getExtras().getBoolean("BOOT_UP")) {
                isDeviceBootedUp = true;
            }
        }

        // Sets the global Constants.IS_ELEGANT flag to true only when the stored "Bold" preference
        // equals ELEGANT, ignoring case. This code never sets it back to false.
        String enable_bold_font_style = FeelHelper.getFeelPreference(context,"Bold");
        if(Utils.checkStringValue(enable_bold_font_style)){
            if(enable_bold_font_style.equalsIgnoreCase("ELEGANT")){
                Constants.IS_ELEGANT = true;
            }
        }

        // Writes the default "0" only when the stored value is an empty string. This covers a
        // first run where the key is missing and the "" fallback comes back. Any value already
        // stored is left as it is.
        String splitModeEnable = preference.getString("split_mode_enable_app", "");
        if (splitModeEnable != null) {
            if (splitModeEnable.isEmpty()) {
                preference.putString("split_mode_enable_app", "0");
            }
        }

        // Keeps both the database and its DAO. The DAO is passed to SplashManager and read from
        // again when the amount-entry screen opens.
        dao = (appDatabase = AppDatabase.getDatabase(this)).dao();

        // The whole check chain is started from the animation's end callback, so it only runs when
        // the logo view was found in the layout.
        if(imgDenovo != null) {
            animateImage();
        }
    }

    // animate Image
    private void animateImage() {
        // Tilts the logo between 0 and 30 degrees around the X axis. With 5 repeats in REVERSE
        // mode there are 6 passes of 800 ms each, so the animation ends after about 4800 ms.
        ValueAnimator fallingAnimator = ValueAnimator.ofFloat(0, 30);
        fallingAnimator.setRepeatCount(5);
        fallingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        fallingAnimator.setDuration(800);
        fallingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                imgDenovo.setRotationX(animatedValue);

            }
        });
        fallingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the check chain once all the tilt passes have finished.
                checkForStoragePermission();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fallingAnimator.start();
    }

    // Load Gif File
    private void loadBannerGifImage() {

        // Plays the banner GIF with both disk and memory caching off, so it is decoded from the
        // raw resource on every load. About 1700 ms after the first frame is ready, it starts the
        // same permission chain.
        Glide.with(context).asGif().load(R.raw.iposgo_banner)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its own failure handling. If the
                        // load fails, the chain is not started from here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        Utils.logPrint('E', "Image Ready");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkForStoragePermission();
                            }
                        }, 1700);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imgDenovo);
    }

    // check for Storage Permission
    private void checkForStoragePermission() {
        // Request code 1002 is matched in onRequestPermissionsResult. When the permission is not
        // yet granted, the chain goes on from there instead of from here.
        if(Utils.isPermissionGranted(UISplashScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE, 1002)){
            checkForPhoneStatePermission();
        }
    }

    // Check For Phone Permission
    private void checkForPhoneStatePermission() {
        // Request code 1003. The grant callback resumes the chain at the location check.
        if(Utils.isPermissionGranted(UISplashScreen.this, Manifest.permission.READ_PHONE_STATE, 1003)){
            checkForLocationPermission();
        }
    }

    // Check For Location Permission
    private void checkForLocationPermission() {
        // Request code 1004. The grant callback resumes the chain at checkIfDeviceWasRooted.
        if(Utils.isPermissionGranted(UISplashScreen.this,
                Manifest.permission.ACCESS_COARSE_LOCATION, 1004)){
            checkIfDeviceWasRooted();
        }
    }

    /**
     * Despite its name, it only runs the NFC check. If that check throws, it is called exactly
     * once more. An exception from the second call is not caught.
     */
    private void checkIfDeviceWasRooted() {
        try {
            isNfcEnabledDevice();
        } catch (Exception e) {
            isNfcEnabledDevice();
        }
    }

    // Check For Nfc Hardware
    private void isNfcEnabledDevice() {
        NFCHelper nfcHelper = new NFCHelper();
        if (nfcHelper.deviceHasNfc(context)) {
            // Both build modes continue to the USB debugging check.
            if (BuildMode.isPlayStoreApp()) {
                checkForUsbDebugging();
            }else{
                checkForUsbDebugging();
            }
        } else {
            // Devices without NFC stop here. The error card offers only an exit button.
            showProceedErrorLayout(getResources().getString(R.string.tap_no_nfc), getResources().getString(R.string.tap_no_nfc_desc));
        }
    }

    // validate CLib Check Sum
    private void validateCLibCheckSum(){
        // On a successful checksum the chain continues to the USB debugging check. On failure it
        // stops with the authentication error card.
        CheckSumValidator checkSumValidator = new CheckSumValidator(this);
        checkSumValidator.setValidatorInterface(new ValidatorInterface() {
            @Override
            public void onCheckSumValidated() {
                checkForUsbDebugging();
            }

            @Override
            public void onCheckSumFailed() {
                showProceedErrorLayout(getResources().getString(R.string.tap_auth_fail),getResources().getString(R.string.tap_auth_fail_desc));
            }
        });
        checkSumValidator.generateAndValidateCheckSum(); // Generate and validate the checksum
    }

    // Show error layout with message and description
    private void showProceedErrorLayout(String errorMessage, String errorDesc) {
        // The visibility is changed only from GONE. The texts are replaced on every call, so a
        // later error overwrites the one shown.
        if (proceedErrorCardView.getVisibility() == View.GONE) {
            proceedErrorCardView.setVisibility(View.VISIBLE);
        }
        errorMsgTxt.setText(errorMessage);
        errorDescTxt.setText(errorDesc);
        // The exit button simply finishes this activity and does not move to any other screen.
        exitCardView.setOnClickListener(v -> finish());
    }

    // Usb Debugging
    private void checkForUsbDebugging(){
        // There are three outcomes. Debugging on shows the developer-option card. Debugging off
        // moves on to the device details. A failed check stops the chain with the security error
        // card.
        USBDebugging usbDebugging = new USBDebugging(activity);
        usbDebugging.setDebuggingInterface(new DebuggingInterface() {
            @Override
            public void onDebuggingEnabled() {
                showUsbDebuggingErrorLayout(usbDebugging);
            }

            @Override
            public void onDebuggingDisabled() {
                getDeviceDetails();
            }

            @Override
            public void onFailed() {
                showProceedErrorLayout(getResources().getString(R.string.tap_security_threat),getResources().getString(R.string.tap_security_failed));
            }
        });
        usbDebugging.isUSBDebuggingEnabled();
    }

    // Inflating Usb debugging message
    private void showUsbDebuggingErrorLayout(USBDebugging usbDebugging) {
        if (developerOptionCardView.getVisibility() == View.GONE) { developerOptionCardView.setVisibility(View.VISIBLE); }

        // The button opens the developer settings and hides the card. The chain is not resumed
        // here, so progress depends on what happens when the user returns to this screen.
        turnOffCardView.setOnClickListener(v -> {
            usbDebugging.intentToDeveloperOptionSetting();
            if (developerOptionCardView.getVisibility() == View.VISIBLE) { developerOptionCardView.setVisibility(View.GONE);}
        });
    }

    // Get Device Details
    private void getDeviceDetails(){
        // The chain continues only when SplashManager returns details with a non-empty model name.
        // Both a null result and an empty name end on the same indefinite snackbar.
        SplashManager.getInstance().getDeviceInfo(context,dao,null,deviceDetails -> {
            if(deviceDetails!=null){
                deviceModelName = deviceDetails.getDeviceModelName();
                if(Utils.checkStringValue(deviceModelName)){
                    listenForInternet();
                }else{
                    showErrorSnackBar(activity.getResources().getString(R.string.UNABLE_TO_INIT_APP));
                }
            }else{
                showErrorSnackBar(activity.getResources().getString(R.string.UNABLE_TO_INIT_APP));
            }
        });
    }

    // no device details, show snackbar
    private void showErrorSnackBar(String message) {
        // LENGTH_INDEFINITE keeps the message on screen until it is dismissed. Raising the text
        // view's line limit to 5 lets longer messages show in full.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
    }

    // Listen for Internet
    private void listenForInternet(){
        // The receiver is registered whether or not a network is available. Without one, the
        // no-internet card is shown first and the receiver's callback decides when to continue.
        NetworkHelper networkHelper = new NetworkHelper(context);
        if(networkHelper.isNetworkEnabled()) {
            registerInterNetBroadCast();
        }else{
            showNoInterNetCardView(true);
            registerInterNetBroadCast();
        }
        disableAutomaticTimeZone(networkHelper);
    }

    // Disable Time Zone
    private void disableAutomaticTimeZone(NetworkHelper networkHelper) {
        // The automatic time zone is turned off only when mobile data is reported as on.
        if(networkHelper.getMobileDataStatus()){
            Utils.logPrint('I',"getMobileDataStatus:::"+networkHelper.getMobileDataStatus());
            Utils.disableAutomaticTimeZone(context);
        }
    }

    // Register Internet Broadcast
    public void registerInterNetBroadCast() {
        // Any earlier receiver is removed first, so there is at most one receiver registered at a
        // time.
        unRegisterInterNetBroadcast();
        Utils.logPrint('E', "splash_screen-internet--instance--created");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        internetEventReceiver = new InternetEventReceiver();
        internetEventReceiver.setInternetEventListener(new InternetEventListener() {
            @Override
            public void onNetworkConnected(String mode) {
                setDeviceNetworkMode(mode);
                checkDateAndTime();
                Utils.logPrint('E', "--network--CONNECTED");
            }

            @Override
            public void onNetworkNotConnected() {
                // Clears the stored network mode and shows the no-internet card again, so a
                // dropped connection during the splash is visible to the user.
                setDeviceNetworkMode("");
                showNoInterNetCardView(true);
                Utils.logPrint('E', "--network--NOT-CONNECTED");
            }
        });
        registerReceiver(internetEventReceiver, intentFilter);
    }

    // unregister InternetBroadcast
    public void unRegisterInterNetBroadcast() {
        // The field is set to null on both paths, even if unregistering throws. This makes
        // repeated calls, such as from onDestroy after navigation, harmless.
        try {
            if(internetEventReceiver!=null) {
                Utils.logPrint('E', "splash_screen-internet--instance--destroyed");
                unregisterReceiver(internetEventReceiver);
                internetEventReceiver = null;
            }
        } catch (Exception ex) {
            internetEventReceiver = null;
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
    }

    // checkParamAndMovePage
    private void checkParamAndMovePage() {
        // Hides the no-internet card before the page decision, since this point is only reached
        // from the connected callback.
        showNoInterNetCardView(false);
        showNoInterNetCardViewSl(false);
        SplashManager.getInstance().checkParamAndMovePage(activity,dao,context, new SplashManager.onPageListener() {
            @Override
            public void onChange(String activityName) {
                movePageBasedOnName(activityName);
            }
        });
    }
    /**
     * Navigates only while screenStatus is false. An activityName of "Param", ignoring case, opens
     * the parameter download. Any other value, including null or empty, opens the amount-entry
     * flow.
     */
    private void movePageBasedOnName(String activityName) {
        Utils.logPrint('E', "screenStatus= " + screenStatus);
        if (!screenStatus) {
            // The receiver is removed before leaving so that a later connectivity change cannot
            // start a second navigation.
            unRegisterInterNetBroadcast();
            if(Utils.checkStringValue(activityName) && activityName.equalsIgnoreCase("Param")){
                openParamDownloadScreen();
            }else{
                openAmountEntryScreen();
            }
        }
    }
    private void showNoInterNetCardViewSl(boolean show){

    }
    // openParamDownloadScreen
    private void openParamDownloadScreen() {
        setReversal(1);
        clearTransactionbuffer();

        Intent intent = new Intent(UISplashScreen.this, UIUpdateAppScreen.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    // openAmountEntryScreen
    public void openAmountEntryScreen() {
        setReversal(1);
        clearTransactionbuffer();
        // The next screen is chosen on a new thread started from the sleep-timeout callback, so
        // the DAO read does not run on the callback's thread.
        ChargeStatusDetector.getInstance().setSleepTimeOut(context, status -> new Thread(()->{
            MyPreference myPreference = dao.getMyPreference();
            String password = new CommonAppPreference(context).getString("mPassWord","");
            // The amount-entry screen opens only when both the menu password in the database and
            // the stored "mPassWord" preference are non-empty. Otherwise the password setup screen
            // opens.
            if (!myPreference.getMenuPassword().isEmpty() && Utils.checkStringValue(password)) {
                Object intentObject = Utils.getAmountEntryInstance(activity);
                // Nothing is started if Utils returns something other than an Intent.
                if (intentObject instanceof Intent) {
                    Intent intent = (Intent) intentObject;
                    // NEW_TASK together with CLEAR_TASK starts the amount-entry screen as the root
                    // of a fresh task, so the user cannot go back to the splash screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                Intent intent = new Intent(context, SetPasswordActivity.class);
                // Request code 30 falls into the default branch of onActivityResult. When the
                // password screen returns, the whole check chain runs again from the storage
                // permission.
                activity.startActivityForResult(intent, 30);
            }
        }).start());
    }

    // Check Beep txt exist
    private boolean isBeepTextFileExist() {
        // Builds the path under the app-specific external files directory and only tests whether
        // the file exists, without reading it.
        File file = new File(context.getExternalFilesDir(null)
                + "/IPosGo/BackUp/BeepBackUp/BeepBackUp.txt");
        return file.exists();
    }

    // onActivity Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('E', "screenStatus onActivityResult= " + screenStatus);
        Utils.logPrint('E', "requestCode= " + requestCode);
        Utils.logPrint('E', "resultCode= " + resultCode);
        switch (requestCode) {
            // Result code 12 goes back to the network step when the result is OK. A cancelled
            // result restarts the chain from the permissions.
            case 12:
                if(resultCode == RESULT_CANCELED) {
                    checkForStoragePermission();
                } else {
                    listenForInternet();
                }
                break;
            // Result code 16 handles two custom result codes. 17 only logs. 18 sets screenStatus
            // and closes this screen without opening another one.
            case 16:
                if (resultCode == 17) {
                    Utils.logPrint('E', "Password screen cancel");
                }else if (resultCode == 18){
                    screenStatus = true;
                    Utils.logPrint('E', "Password entered, screen closing");
                    unRegisterInterNetBroadcast();
                    finish();
                }else {
                    Utils.logPrint('E', "OnActivity ELSE");
                }
                break;
            // Every other request code restarts the full chain from the storage permission. This
            // includes 22 from the network settings screen and 30 from the password screen.
            default:
                checkForStoragePermission();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.logPrint('E', "onBackPressed");
    }
    // Permission Result Response
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // The same pattern is used for each permission. A grant moves on to the next
                // check. A denial for which Android still offers a rationale asks again. A
                // permanent denial stops the chain with a snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForPhoneStatePermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(UISplashScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    checkForStoragePermission();
                } else {
                    Utils.showPermissionSnackBar(UISplashScreen.this, getResources().getString(R.string.STORAGE_PERMISSION_CONTENT));
                }
                break;
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkForLocationPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(UISplashScreen.this, Manifest.permission.READ_PHONE_STATE)) {
                    checkForPhoneStatePermission();
                } else {
                    Utils.showPermissionSnackBar(UISplashScreen.this, getResources().getString(R.string.PHONE_STATE_PERMISSION_CONTENT));
                }
                break;
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkIfDeviceWasRooted();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(UISplashScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    checkForLocationPermission();
                } else {
                    Utils.showPermissionSnackBar(UISplashScreen.this, getResources().getString(R.string.LOCATION_PERMISSION_CONTENT));
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Show NoInternet ErrorMsg
    private void showNoInterNetCardView(boolean show) {
        // The visibility is changed only when the card is in the opposite state. For example,
        // show=true changes it only from GONE to VISIBLE. A card that is INVISIBLE is left
        // unchanged.
        if (noInternetCardView.getVisibility()==(show ? View.GONE : View.VISIBLE)) {
            noInternetCardView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The configure button's listener is set again on every call, replacing the previous one.
        configureBtn.setOnClickListener(v -> intentToConfigureNetwork());
    }

    public void intentToConfigureNetwork(){
        // The receiver is removed while the network screen is open. It is registered again only
        // after returning with request code 22, which restarts the chain.
        unRegisterInterNetBroadcast();
        Intent intent = new Intent(context, UINetworkActivity.class);
        intent.putExtra("NETWORK", "NO-INTERNET");
        startActivityForResult(intent, 22);
    }

    // checkDateAndTime
    public void checkDateAndTime() {
        // Only forwards to the page decision. No date or time check is made here.
        checkParamAndMovePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.logPrint('I',"onDestroy splash");
        // Makes sure a receiver still registered when the activity is destroyed is released.
        unRegisterInterNetBroadcast();
    }

    private Thread thread;
    private CountDownTimer countDownTimerForAutoDateAndTime;
}
