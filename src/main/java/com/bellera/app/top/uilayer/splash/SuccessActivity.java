/*
 * Shows a success screen, then decides where the app goes next after a tap on OK or close, or
 * after an idle timer. onCreate loads a stored MyPreference from the DAO in a background task. It
 * reads the password-set flag on a separate thread and keeps both buttons disabled until that flag
 * is in. The idle timer is a MyThread run on a single-thread executor that calls back into
 * callBack. All exits pass through checkForIntent. That method finishes for an SDK download,
 * restarts the app, opens password setup, or continues to the amount entry screen.
 */
package com.bellera.app.top.uilayer.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.device.battery_manager.charger.ChargeStatusDetector;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.SuccessBaseActivity;
import com.bellera.app.top.uilayer.settings.SetPasswordActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SuccessActivity extends SuccessBaseActivity implements MyCallback {
    Activity activity;
    private AppCompatButton buttonOk;
    private Context context;
    DAO dao;
    AppDatabase database;
    private AppCompatImageView imageViewClose;
    private String intentFlag = "";
    int uicount = 0;

    /**
     * Set in onResume and cleared in onPause; callBack uses it to decide whether an idle timeout
     * may move the app on.
     */
    private boolean isActivtyForeGround;
    MyThread th;

    Executor ex;
    private String menuPassword = "";
    /**
     * Written by the loader thread in initView and read from other threads, hence volatile; stays
     * 0 until that read completes.
     */
    private volatile int mPassSet = 0;
    private String isFromSDK = "";
    /**
     * Null until getPasswordData's task finishes, and stays null if the DAO returns nothing;
     * openAmountEntryScreen treats null as no menu password.
     */
    private MyPreference myPreference = null;
    Runnable my_runnable = () -> validateForAutoRKL();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        context = this;
        activity = this;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        getPasswordData();
        initView();
    }



    private void getPasswordData() {
        new BackgroundDBTask(this) {

            @Override
            public Object doInBackground() {
                return dao.getMyPreference();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    myPreference = (MyPreference) result;
                }
            }
        }.execute();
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

    @Override
    protected void onDestroy() {
        // Clears the idle thread's running flag, then shuts the executor down; shutdown accepts no
        // new tasks but does not interrupt the one already running.
        stopScreenTimeOutThread();
        if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        super.onDestroy();
    }

    /**
     * A new executor is made on each call. MyThread gets this activity as both its context and its
     * MyCallback, plus uicount, and is set to the dialog timeout.
     */
    private void startScreenTimeOutThread() {
        th = new MyThread(this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        th.setCardScreenTimer(ScreenTimeOut.SCREEN_TIME_OUT_DIALOG);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: SuccessActivity ");
    }

    /**
     * Only clears the running flag; how soon the loop stops depends on MyThread.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) th.setRunning(false);
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: SuccessActivity ");
    }

    @Override
    public void callBack(int returnValue) {
        try {
            Utils.logPrint('I', "callback return success activity " + returnValue);
            WeakReference<Context> currentContext = BaseActivity.getmContext();
            // The timeout acts only if this screen is in the foreground. Otherwise it acts only if
            // BaseActivity last recorded this activity and the device is in its sleep state; in
            // every other case it is ignored.
            if (isActivtyForeGround || (context != null && currentContext != null && currentContext.get() instanceof SuccessActivity && Utils.isSleepState(context))) {
                validateForAutoRKL();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));

        }
    }

    private void initView() {
        buttonOk = findViewById(R.id.btnOk);
        imageViewClose = findViewById(R.id.closeIcon);
        CommonAppPreference commonAppPreference = new CommonAppPreference(context);
        menuPassword = commonAppPreference.getString("mPassWord", "");
        // Both exits stay disabled until mPassSet has been read, so a tap cannot reach
        // openAmountEntryScreen with the default 0.
        buttonOk.setEnabled(false);
        imageViewClose.setEnabled(false);
        new Thread(() -> {
            mPassSet = dao.getScreenTimer().getM_PASS_SET();
            runOnUiThread(() -> {
                buttonOk.setEnabled(true);
                imageViewClose.setEnabled(true);

            });
        }).start();


        Utils.setBackgroundDrawableColor(buttonOk, getResources().getColor(R.color.primary));

        // These extras choose the exit path in checkForIntent; when absent both stay empty and the
        // amount entry path is taken.
        if (getIntent().hasExtra("IntentRestart")) {
            intentFlag = getIntent().getExtras().getString("IntentRestart");
        }

        if (getIntent().hasExtra("paramDownloadForSDK")) {
            isFromSDK = getIntent().getExtras().getString("paramDownloadForSDK");
        }

        buttonOk.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            validateForAutoRKL();
        });

        imageViewClose.setOnClickListener(v -> {
            stopScreenTimeOutThread();
            validateForAutoRKL();
        });

        startScreenTimeOutThread();
    }

    private void validateForAutoRKL() {
        checkForIntent();
    }

    private void checkForIntent() {

        // The SDK download case wins over a restart request and returns 10002 to the caller
        // instead of navigating.
        if (Utils.checkStringValue(isFromSDK) && isFromSDK.equalsIgnoreCase("paramDownloadForSDK")) {
            setResult(10002);
            finish();
        } else {
            if (Utils.checkStringValue(intentFlag) && intentFlag.equalsIgnoreCase("restart"))
                Utils.reStartApp(context);
            else {
                openAmountEntryScreen();
            }
        }
    }

    private void openAmountEntryScreen() {


        Log.d("mPassSets", "sjfjadsjf" + mPassSet);
        // Password setup opens only when the flag is 1 and a menu password is missing, either from
        // the shared preference or from the stored MyPreference, including when that is not loaded
        // yet. It is posted to the UI thread because this path is reached from callBack as well as
        // from a click.
        if (mPassSet == 1 && (!Utils.checkStringValue(menuPassword) || myPreference == null || !Utils.checkStringValue(myPreference.getMenuPassword()))) {
            runOnUiThread(this::openSetPasswordScreen);
        } else {
            Log.d("mPassSetsas", "dsvmksnkv");
            // Otherwise the sleep timeout is set first. Once ChargeStatusDetector calls back, a
            // new thread fetches the amount entry Intent. If one is returned, the app is restarted
            // rather than that Intent being started.
            ChargeStatusDetector.getInstance().setSleepTimeOut(context, isSleepTimeOut -> {
                new Thread(() -> {
                    Object intent = Utils.getAmountEntryInstance(context);
                    if (intent instanceof Intent) {
                        Utils.reStartApp(context);
                    }
                }).start();
            });
        }
    }



    /**
     * Runs after password setup returns. It starts the amount entry Intent itself, with flags that
     * clear the current task so this screen and those beneath it are removed, then finishes.
     */
    private void openAmountEntryScreens() {
        ChargeStatusDetector.getInstance().setSleepTimeOut(context, isSleepTimeOut -> {
            new Thread(() -> {
                Object intent = Utils.getAmountEntryInstance(context);
                if (intent instanceof Intent) {
                    Intent homeIntent = (Intent) intent;
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    finish();
                }
            }).start();
        });


    }
    private void openSetPasswordScreen() {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        startActivityForResult(intent, 30);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.logPrint('E', "Idle_Screen_Timer onActivityResult" + requestCode + " " + resultCode + " " + data);
        // Any result from request 30, whatever its result code, continues to the amount entry
        // screen.
        if (requestCode == 30) {
            openAmountEntryScreens();
        }
    }
}
