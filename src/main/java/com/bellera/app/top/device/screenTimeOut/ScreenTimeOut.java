/*
 * Lazily created singleton that schedules one delayed timeout on the main looper and builds
 * countdown timers for dialogs. startScreenTimeOutThread posts timerRunnable after the given
 * interval. When it fires, or when stopScreenTimeOutThread cancels it, the runnable and the
 * singleton are cleared, so the next getInstance call returns a fresh object. A reference held
 * past that point has no runnable left to post.
 */
package com.bellera.app.top.device.screenTimeOut;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.utility.Utils;

public class ScreenTimeOut {
    private static ScreenTimeOut screenTimeOut;
    /**
     * Sleep time in milliseconds, 300000 by default; SleepTimer writes it as the system screen-off
     * timeout.
     */
    public static int SLEEP_TIME = 5 * 60 * 1000;
    public static int CARD_SCREEN_TIMER = 60;
    /**
     * Computed once at class load from 60 seconds, giving 60000; assigning CARD_SCREEN_TIMER later
     * does not change it.
     */
    public static int CARD_SCREEN_TIMER_IN_MS = (CARD_SCREEN_TIMER * 1000);
    public static long SCREEN_TIME_OUT_POPUP = 10 * 1000;
    public static int SCREEN_TIME_OUT_POPUP_LONG = 10 * 60 * 1000;
    public static long SCREEN_TIME_OUT = 30 * 1000;
    public static long SCREEN_TIME_OUT_MAXIMUM = 120 * 1000;
    public static long SCREEN_TIME_OUT_MEDIUM = 30 * 1000;
    public static long SCREEN_TIME_OUT_MINIMUM = 10 * 1000;
    /**
     * Integer.MAX_VALUE milliseconds for WizarPOS, while Tordedex gets 5 × 60 × 60 × 1000 =
     * 18000000 ms, or 5 hours.
     */
    public final static int NEVER_TIMEOUT_FOR_WIZAR = Integer.MAX_VALUE;
    public final static int NEVER_TIMEOUT_FOR_TORDEDEX = 5 * 60 * 60 * 1000;
    public static int FW_CONFIG_WAIT_TIME = 10 * 1000;
    public static int FW_CONFIG_TIME_WIFI = 10 * 1000;
    /**
     * No initializer, so this is 0 until it is assigned.
     */
    public static int APP_DOWNLOAD_TIME;
    public static int FW_DOWNLOAD_TIME = 10 * 60000;
    public static long SCREEN_TIME_OUT_CC = 6 * 1000;
    public static long SCREEN_TIME_OUT_DIALOG = 5 * 1000;
    private ScreenTimeOutCallback callback;
    private final Handler timer_handler = new Handler(Looper.getMainLooper());

    public static ScreenTimeOut getInstance() {
        if (screenTimeOut == null) {
            screenTimeOut = new ScreenTimeOut();
        }
        return screenTimeOut;
    }


    /**
     * Runs on the main thread; the listener is called before the runnable and the shared instance
     * are cleared.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) callback.timeOut();
            timerRunnable = null;
            screenTimeOut = null;
        }

    };

    public void startScreenTimeOutThread(long timerInterval, ScreenTimeOutCallback callback) {
        this.callback = callback;
        try {
            timer_handler.postDelayed(timerRunnable, timerInterval);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    public void stopScreenTimeOutThread() {
        try {
            Utils.logPrint('I', "callback" + callback);
            // The stop acts only when a callback is set. If start was given a null callback, the
            // posted runnable is not removed and still runs.
            if (callback != null) {
                Utils.logPrint('I', "callback inside" + callback);
                timer_handler.removeCallbacks(timerRunnable);
                callback = null;
                timerRunnable = null;
                screenTimeOut = null;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }


    public CountDownTimer setLifeTimeDialog(AppCompatTextView tvTime, CommunicationListener communicationListener) {
        // Counts down SCREEN_TIME_OUT in one-second ticks and returns the started timer so the
        // caller can cancel it. When it finishes, true is passed to the listener.
        return new CountDownTimer(SCREEN_TIME_OUT, 1000) {
            public void onTick(long millisUntilFinished) {

                if (tvTime != null) {
                    String valueTime = String.valueOf(millisUntilFinished / 1000);
                    // Integer division truncates the seconds, and one digit gets a leading zero,
                    // so 7 seconds shows as "07 S".
                    if (valueTime.length() == 1) valueTime = 0 + valueTime;
                    tvTime.setText(String.format("%s S", valueTime));
                }

            }

            public void onFinish() {
                Utils.logPrint('I', "time done");
                if (communicationListener != null) communicationListener.communicationStatus(true);

            }

        }.start();

    }


    public CountDownTimer setAlertTime(AppCompatTextView tvTime, CommunicationListener communicationListener) {
        Utils.logPrint('I', "ScreenTimeOut.FW_CONFIG_WAIT_TIME:::" + ScreenTimeOut.FW_CONFIG_WAIT_TIME);
        // Same display and finish behaviour as setLifeTimeDialog, but the length comes from
        // FW_CONFIG_WAIT_TIME, read when the timer is created.
        return new CountDownTimer(FW_CONFIG_WAIT_TIME, 1000) {
            public void onTick(long millisUntilFinished) {

                if (tvTime != null) {
                    String valueTime = String.valueOf(millisUntilFinished / 1000);
                    if (valueTime.length() == 1) valueTime = 0 + valueTime;
                    tvTime.setText(String.format("%s S", valueTime));
                }

            }

            public void onFinish() {
                Utils.logPrint('I', "time done");
                if (communicationListener != null) communicationListener.communicationStatus(true);

            }

        }.start();

    }

}
