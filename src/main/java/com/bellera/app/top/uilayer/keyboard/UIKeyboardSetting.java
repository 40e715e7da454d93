/*
 * Keyboard-tone and transaction-beep settings screen with two switches. On creation it reads the
 * system keypad-tone state and the stored preference on a worker thread, sets the switches on the
 * UI thread, and writes the keyboard state back. Each switch change goes through updateToDB, which
 * edits the stored preference row under a class-wide lock, passes both values to the tone-state
 * setters and writes a JSON backup file. Touching a switch restarts an idle timer run by MyThread,
 * whose callBack closes the screen with result 1; the back area stops the timer and closes with
 * result 0.
 */
package com.bellera.app.top.uilayer.keyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.device.TouchPadTone;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UIKeyboardSetting extends BaseActivity implements MyCallback {

    private LinearLayout backLinear;
    private Context context;
    private SwitchCompat keyboardSwitch;
    private SwitchCompat transSwitch;
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * isTransTouched gates transaction writes: it turns true only after a real touch, so the
     * setChecked made while loading does not write the stored value back.
     */
    Boolean isKeyboardTouched = false, isTransTouched = false;
    private TouchPadTone touchPadTone = null;

    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether to close the
     * screen without further checks.
     */
    private boolean isActivtyForeGround;
    MyThread th;
    Executor ex;
    /**
     * Passed to every MyThread; it stays 0 in this class.
     */
    int uicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_i_keyboard_setting);
        context = this;
        // Views are looked up before listeners are attached, and the database is opened last, so
        // the switch states set during loading already reach the listeners.
        initialization();
        setClickEvents();
        initRoomDB();
        this.startScreenTimeOutThread();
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
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void startScreenTimeOutThread() {

        // Each start builds a new MyThread and a new single-thread executor, shut down so that its
        // thread ends with the MyThread. Stopping only clears the running flag on the current
        // MyThread.
        th = new MyThread(this, UIKeyboardSetting.this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        ((ExecutorService) ex).shutdown();

        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: UIKeyboardSetting ");
    }

    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }

        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: UIKeyboardSetting ");
    }

    private void initialization() {
        backLinear = findViewById(R.id.uiks_backLinear);
        keyboardSwitch = findViewById(R.id.uiks_KeyboardSwitch);
        transSwitch = findViewById(R.id.uiks_transactionSwitch);

        initTouchPadTone();
    }

    private void initTouchPadTone() {
        touchPadTone = new TouchPadTone();
    }

    private void setClickEvents() {

        keyboardSwitch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Restarting on every touch pushes the idle timeout back; returning false lets the
                // switch still handle the touch and toggle.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                isKeyboardTouched = true;
                return false;
            }
        });

        transSwitch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                isTransTouched = true;
                return false;
            }
        });

        keyboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for user toggles and also when setChecked in setCheckedSwitch changes the
                // state, so the loaded system value is applied and stored as well.
                enableTouchPadSoundForKeyBoard(isChecked);
                updateToDB(isChecked, "keyboardSwitch");
            }
        });

        transSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without the touch flag, loading the stored value would write it straight back.
                if (isTransTouched) updateToDB(isChecked, "transSwitch");
            }
        });

        backLinear.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            // Result 0 marks a user exit, while the idle callback closes with 1.
            closePage(0);
        });
    }

    private void closePage(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
    }

    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();

        setCheckedSwitch();
    }

    private void setCheckedSwitch() {
        // The one-element holder lets the UI-thread lambdas read the preference that is loaded
        // inside run.
        final MyPreference[] myPreference = new MyPreference[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database and system-setting reads run here, off the UI thread.
                myPreference[0] = dao.getMyPreference();
                final boolean isKbTone = touchPadTone.isTouchPadToneEnabledOnSystem(context);
                // the switches animate, so they are set on the UI thread
                runOnUiThread(() -> keyboardSwitch.setChecked(isKbTone));
                // With no stored row, the transaction switch shows off.
                if (myPreference[0] != null) {
                    runOnUiThread(() -> transSwitch.setChecked(myPreference[0].getTransactionBeep()));
                } else {
                    runOnUiThread(() -> transSwitch.setChecked(false));
                }
                // Stores the system keypad-tone state, so the saved preference follows the device
                // setting.
                updateToDB(isKbTone, "keyboardSwitch");
            }
        }).start();

    }

    /**
     * isTouched is the new switch value. selected picks the field: "keyboardSwitch" sets the
     * keyboard beep, and any other string sets the transaction beep.
     */
    private void updateToDB(Boolean isTouched, String selected) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class-wide lock keeps each read-modify-write of the preference row from
                // interleaving with the others, for example the load thread and a user toggle that
                // both start threads here.
                synchronized (UIKeyboardSetting.class) {
                MyPreference myPreference = dao.getMyPreference();
                // A null preference or a row count of 0 means nothing is written, no tone state is
                // set and no backup is made.
                if (myPreference != null) {
                    if (selected.equals("keyboardSwitch")) {
                        myPreference.setKeyboardBeep(isTouched);
                    } else {
                        myPreference.setTransactionBeep(isTouched);
                    }
                    if (dao.getMyPreferenceRowCount() != 0) {
                        dao.updateMyPreference(myPreference);

                        // Both values go to the tone-state setters, not only the one that changed.
                        setKeyboardToneState(myPreference.getKeyboardBeep());

                        setTransToneState(myPreference.getTransactionBeep());

                        storeBeepBackUp(myPreference);
                    }
                }
                }
            }
        }).start();

    }

    /**
     * Writes, for example, {"Keyboard":true,"Transaction":false} to BeepBackUp.txt; on a JSON
     * error the error is logged and no file is written.
     */
    private void storeBeepBackUp(MyPreference myPreference) {
        JSONObject object = new JSONObject();
        try {
            object.put("Keyboard", myPreference.getKeyboardBeep());
            object.put("Transaction", myPreference.getTransactionBeep());

            InternalStorageManager.getInstance().createMenuDirectory(context,
                    "BeepBackUp.txt", object.toString());
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    private void enableTouchPadSoundForKeyBoard(boolean isOn) {

        // The system tone setting is changed only when this check returns true; otherwise only the
        // stored preference changes.
        if (Utils.isSystemSettingPermissionRequired(context)) {
            if (touchPadTone != null) {
                touchPadTone.enableTouchPadToneOnSystem(context, isOn);
            }
        }
    }

    @Override
    public void callBack(int i) {
        try {
            Utils.logPrint('I', "callback return keyboard setting" + i);
            WeakReference<Context> reference = getmContext();

            // In the foreground the screen always closes with result 1. In the background it
            // closes only when context is set, the weak reference holds a UIKeyboardSetting and
            // the device is in sleep state; in every other case it returns without closing.
            if (!isActivtyForeGround) {
                if ((context == null) || (reference == null) || !(reference.get() instanceof UIKeyboardSetting)
                        || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePage(1);
        } catch (Exception e) {
            // Failures from the checks or from closing are logged rather than thrown.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
