/*
 * A menu screen that opens the demo screen or the transaction list, returns result 1 on back, and
 * closes itself after an idle timeout. onCreate binds the views, sets the click handlers and then
 * starts a MyThread on a single-thread executor. The thread reports through callBack, which closes
 * the page when the screen is in the foreground, or when the device is asleep while this activity
 * is the one held by getmContext.
 */
package com.bellera.app.top.uilayer.demo_mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DemoModeActivity extends BaseActivity implements MyCallback {

    private RelativeLayout demoActivityRelative, allTransactionRelative;
    int uicount = 0;

    MyThread th;
    Executor ex;
    private LinearLayout backLinear;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether to close.
     */
    private boolean isActivtyForeGround;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_mode);

        context = this;

        initialization();
        setClickEvents();
        startScreenTimeOutThread();
    }

    private void initialization() {
        backLinear = (LinearLayout) findViewById(R.id.adm_backLinear);
        demoActivityRelative = (RelativeLayout) findViewById(R.id.adm_demoActivityRelative);
        allTransactionRelative = (RelativeLayout) findViewById(R.id.adm_allTransactionRelative);

    }

    @Override
    protected void onResume() {
        isActivtyForeGround = true;
        super.onResume();


    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopScreenTimeOutThread();
        // The running flag is cleared first; shutdown accepts no new tasks but does not interrupt
        // the running one.
        if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        super.onDestroy();
    }

    private void startScreenTimeOutThread() {
        th = new MyThread(DemoModeActivity.this, this, uicount);
        ex = Executors.newSingleThreadExecutor();
        // The running flag is set before the task is submitted, so it starts in the active state.
        th.setRunning(true);
        ex.execute(th);

        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: DemoModeActivity 60000");
    }

    public void stopScreenTimeOutThread() {
        if (th != null) th.setRunning(false);
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: DemoModeActivity ");

    }


    private void setClickEvents() {

        // Both screens are started without a request code, so this menu stays underneath and gets
        // no result from them.
        demoActivityRelative.setOnClickListener(view -> startActivity(new Intent(context, DemoActivity.class)));

        allTransactionRelative.setOnClickListener(view -> startActivity(new Intent(context, AllTransactionsActivity.class)));

        backLinear.setOnClickListener(view -> closePage(1));
    }

    private void closePage(int statusCode) {
        // The timer is stopped before finishing, so it does not call back into a closing screen.
        stopScreenTimeOutThread();
        setResult(statusCode, new Intent());
        finish();
    }

    // Idle timeout: close when in the foreground, or when in the background and the device sleeps
    @Override
    public void callBack(int retval) {
        try {
            Utils.logPrint('I', "callback return DEMO mode activity" + retval);
            WeakReference<Context> mcontext1 = getmContext();
            // Because && binds tighter than ||, being in the foreground is enough on its own; the
            // sleep branch needs all three other checks.
            if (isActivtyForeGround || (context != null) && (mcontext1 != null && mcontext1.get() instanceof DemoModeActivity) && Utils.isSleepState(context)) {
                closePage(1);
            }
        } catch (Exception e) {
            // Any failure in the timeout check is logged and not rethrown to the timer's caller.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
