/*
 * Runs once on a Timer's thread when an app timeout fires. It clears AppTimer's shared timer
 * field, checks through AppTimer.IsAppRunningTask whether the app is still running, and only then
 * logs and notifies the listener. The listener is therefore called on the timer thread, not the
 * main thread.
 */
package com.jalvonor.valorvp500sdk;

import android.app.Activity;
import android.content.Context;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public final class TimeoutTask extends TimerTask {
    public final Activity activity;
    public final AppTimer.TimeoutListener callback;
    public TimeoutTask(Activity activity, AppTimer.TimeoutListener callback) {
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void run() {
        // Cancelling and clearing AppTimer.timer means this task runs at most once.
        cancel();
        AppTimer.timer = null;
        try {
            // ждём результат проверки, слушатель вызывается только при true
            boolean isRunning = (Boolean) new AppTimer.IsAppRunningTask().execute(new Context[]{activity}).get();
            if (isRunning) {
                new AppLogger().logDebug("", "Time Out Called------------>" + AppTimer.timeoutMs);
                callback.onTimeout();
            }
        } catch (InterruptedException | ExecutionException e) {
            // If the check is interrupted or fails, the error is only printed and the listener is
            // not called.
            e.printStackTrace();
        }
    }
}
