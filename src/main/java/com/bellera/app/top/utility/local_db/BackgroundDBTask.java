/*
 * Runs a subclass's doInBackground on a new plain thread, then passes its result to onPostExecute
 * on the main thread. It uses the given activity when there is one and the main looper otherwise.
 * Each execute call starts a fresh thread.
 */
package com.bellera.app.top.utility.local_db;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bellera.app.top.utility.Utils;

public abstract class BackgroundDBTask {
    private final Activity activity;
    private Object object;

    public BackgroundDBTask(Activity activity) {
        this.activity = activity;
    }

    public abstract Object doInBackground();

    public abstract void onPostExecute(Object object);

    public void execute() {
        startBackground();
    }

    private void startBackground() {

        // If doInBackground throws, this thread ends and onPostExecute is never posted.
        new Thread(() -> {
            final Object result = doInBackground();
            object = result;

            Utils.logPrint('I', "activity "+activity);

            Runnable runnable = () -> onPostExecute(result);

            // Deliver the result on the UI thread, falling back to the main looper without an activity
            if(activity != null) {
                activity.runOnUiThread(runnable);
            }else {
                new Handler(Looper.getMainLooper())
                        .post(runnable);
            }

        }).start();
    }
}
