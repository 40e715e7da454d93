/*
 * Background thread that counts seconds and reports the count on the activity's UI thread once it
 * reaches the screen timer. setRunning(true) must come before start(); otherwise run exits at once
 * without a callback. The thread stops silently when Constants.CARD_ENTRY_SCREEN is set or
 * setRunning(false) is called.
 */
package com.bellera.app.top.device.screenTimeOut;

import androidx.appcompat.app.AppCompatActivity;

import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

public class MyThread extends Thread implements Runnable {
    int count;
    MyCallback cb;
    AppCompatActivity context;
    private volatile boolean running = false;
    long screenTimer = ScreenTimeOut.SCREEN_TIME_OUT;

    public MyThread(AppCompatActivity paramActivity, MyCallback ontimeout, int sec) {
        context = paramActivity;
        cb = ontimeout;
        count = sec;
    }

    public void setCardScreenTimer(long time) {
        screenTimer = time;
    }

    public void setRunning(boolean shallRun) {
        running = shallRun;
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            // The count starts at the constructor's sec value and must equal screenTimer/1000
            // exactly. For example, sec 0 with 30000 ms fires after 30 ticks, while a start value
            // already above the target never matches.
            count++;
            if (count == (screenTimer / 1000))
                break;
            if (Constants.CARD_ENTRY_SCREEN) {
                running = false;
                Utils.logPrint('I', "CARD_ENTRY_SCREEN timer stop");
                break;
            }
        }
        // Running is still true here only after the count matched. If there is no activity, the
        // flag is cleared and no callback is made.
        if (running) {
            if (context != null) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        running = false;
                        cb.callBack(count);
                    }
                });
            } else {
                running = false;
            }
        }
    }


}
