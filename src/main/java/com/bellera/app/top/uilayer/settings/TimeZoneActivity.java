/*
 * Lets the user pick a time zone from a spinner filled from TimeZoneList, with the current system
 * zone preselected. The done icon becomes usable only when the chosen zone differs from the zone
 * at launch. Done applies the zone through TimeZoneChange and finishes with result 1; the back
 * control finishes with 0. A static receiver for ACTION_TIMEZONE_CHANGED reselects the system zone
 * when it changes elsewhere. An idle timer runs a MyThread on a new single-thread executor each
 * time it restarts, and MyThread's callBack closes the page.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.TimeZoneModel;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.time_zone.TimeZoneChange;
import com.bellera.app.top.device.time_zone.TimeZoneEventReceiver;
import com.bellera.app.top.device.time_zone.TimeZoneList;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.TimeZoneSpinnerAdapter;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeZoneActivity extends BaseActivity implements MyCallback {

    private LinearLayout backLinear, doneLinear;
    private AppCompatImageView doneBtn;
    private AppCompatSpinner timeZoneSpinner;
    private Context context;
    private final ArrayList<TimeZoneModel> timeZoneModelArrayList = new ArrayList<>();
    private TimeZoneChange timeZoneChange = null;
    private String defaultTimeZone;
    private String changedTimeZone;
    /**
     * Static, so one receiver instance is shared by all instances of this activity; onStart
     * registers it only while this field is null, and onDestroy clears it.
     */
    private static TimeZoneEventReceiver timeZoneEventReceiver = null;

    /**
     * True between onResume and onPause; callBack uses it to decide whether to close.
     */
    private boolean isActivtyForeGround;
    MyThread screenTimeOutThread;
    Executor executor;
    /**
     * Passed to every MyThread; no code here changes it from 0.
     */
    int uicount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        this.context = this;

        initialization();
        setClickEvents();
        initTimeZone();
    }

    @Override
    protected void onResume() {
        startScreenTimeOutThread();
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        return super.onTouchEvent(event);
    }

    private void startScreenTimeOutThread() {
        // Every restart creates a new MyThread and a new executor, replacing the previous
        // references; onTouchEvent and item selection do this on each interaction.
        screenTimeOutThread = new MyThread(this,this,uicount);
        executor = Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: TimeZoneActivity ");
    }

    public void stopScreenTimeOutThread() {
        if (screenTimeOutThread != null)
            screenTimeOutThread.setRunning(false);
        // shutdown() stops the executor from accepting tasks but does not interrupt the task
        // already running; the running flag cleared above is the other signal handed to MyThread.
        if (executor instanceof ExecutorService)
            ((ExecutorService) executor).shutdown();
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: TimeZoneActivity ");
    }

    private void initialization() {
        backLinear = findViewById(R.id.atz_backLinear);
        doneLinear = findViewById(R.id.atz_doneLinear);
        doneBtn = findViewById(R.id.atz_done_icon);
        timeZoneSpinner = findViewById(R.id.atz_timeZoneSpinner);

        TimeZone timeZone = TimeZone.getDefault();
        // The zone at launch is captured once; later spinner choices are compared with this value,
        // not with the live system zone.
        defaultTimeZone = timeZone.getID();
        changedTimeZone = defaultTimeZone;

        //initial state of done button
        doneButtonEnable(false);

        populateTimeZoneArrayList();
    }

    private void populateTimeZoneArrayList() {
        // Clearing first keeps the list from doubling if it is filled again.
        timeZoneModelArrayList.clear();
        timeZoneModelArrayList.addAll(new TimeZoneList().getZonalArrayList());
        adaptTimeZoneArrayList();
    }

    private void initTimeZone() {
        // Created after the spinner is filled in onCreate; applyChanges checks it for null.
        timeZoneChange = new TimeZoneChange(context);
    }

    private void adaptTimeZoneArrayList() {
        TimeZoneSpinnerAdapter timeZoneSpinnerAdapter = new TimeZoneSpinnerAdapter(context, timeZoneModelArrayList);
        timeZoneSpinner.setAdapter(timeZoneSpinnerAdapter);
        timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                try {
                    // Any spinner selection, including the one made by checkForSystemTimeZone,
                    // overwrites changedTimeZone. Choosing the entry whose id matches
                    // defaultTimeZone, compared ignoring case, leaves done disabled; any other
                    // entry enables it.
                    changedTimeZone = timeZoneModelArrayList.get(i).getTimeZone();

                    //enable only if both are differ
                    doneButtonEnable(!changedTimeZone.equalsIgnoreCase(defaultTimeZone));
                } catch (Exception e) {
                    Utils.logPrint('E',"Exp--"+e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        checkForSystemTimeZone();
    }

    private void checkForSystemTimeZone() {
        int position = getSystemTimeZone();
        timeZoneSpinner.setSelection(position);
    }

    /**
     * Returns the index of the first entry whose id matches the system default, ignoring case.
     * With no match, or on an exception, it returns 0, so the first list entry gets selected and
     * done becomes enabled if that entry differs from the launch zone.
     */
    private int getSystemTimeZone() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            String systemTimeZone = timeZone.getID();
            Utils.logPrint('E',"systemTimeZone--" + systemTimeZone);
            //get position of time zone
            for (int i = 0; i < timeZoneModelArrayList.size(); i++) {
                if (systemTimeZone.equalsIgnoreCase(timeZoneModelArrayList.get(i).getTimeZone()))
                    return i;
            }
        } catch (Exception e) {
            Utils.logPrint('E',"systemTimeZone--" + e.getMessage());
        }
        return 0;
    }

    private void setClickEvents() {
        backLinear.setOnClickListener(view -> {
            closePage(0);
        });

        doneLinear.setOnClickListener(view -> {
            // The click listener sits on the container, and disabling the icon does not stop
            // container clicks, so the icon's enabled state is checked here.
            if (!doneBtn.isEnabled()) return;
            applyChanges();
            closePage(1);
        });
    }

    private void applyChanges() {
        //apply time zone changes
        if (Utils.checkStringValue(changedTimeZone)){
            if(timeZoneChange!=null) {
                timeZoneChange.changeTimeZone(changedTimeZone);
            }
        }
    }

    private void doneButtonEnable(boolean val) {
        // The disabled state is shown by dimming the icon to 40% opacity.
        doneBtn.setAlpha(val ? 1.0f : 0.4f);
        doneBtn.setEnabled(val);
    }

    private void closePage(int result) {
        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens only when no receiver exists. After onStop without onDestroy, a
        // later onStart registers nothing new, and the existing receiver keeps its listener.
        if (timeZoneEventReceiver == null) {
            registerReceiver(getTimeZoneEventReceiverInstance(), new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
            initTimeZoneEventListener();
        }
    }

    private void initTimeZoneEventListener() {
        if (timeZoneEventReceiver != null) {
            // The listener is a method reference bound to this activity, so external zone changes
            // move the spinner back to the system zone through checkForSystemTimeZone.
            timeZoneEventReceiver.setTimeZoneEventListener(this::checkForSystemTimeZone);
        }
    }

    private static TimeZoneEventReceiver getTimeZoneEventReceiverInstance() {
        if (timeZoneEventReceiver == null) {
            timeZoneEventReceiver = new TimeZoneEventReceiver();
        }
        return timeZoneEventReceiver;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterTimeZoneReceiver();
    }

    public void unRegisterTimeZoneReceiver() {
        if (timeZoneEventReceiver != null) {
            // Nulling the static field after unregistering lets the next instance's onStart
            // register a fresh receiver.
            unregisterReceiver(getTimeZoneEventReceiverInstance());
            timeZoneEventReceiver = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The hardware back key finishes with result 1, the same code as done, while the
                // back control uses 0.
                closePage(1);
                break;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void callBack(int value) {
        try {
            Utils.logPrint('I',"callback return time zone"+value);
            WeakReference<Context> context = getmContext();
            // The page closes when the activity is in the foreground. It also closes when
            // getmContext() refers to a TimeZoneActivity and Utils.isSleepState reports true for
            // this activity's context. The local context shadows the field, so this.context is
            // used for the sleep check.
            if(isActivtyForeGround || (this.context != null && context != null && context.get() instanceof TimeZoneActivity && Utils.isSleepState(this.context))) {
                closePage(1);
            }
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
