/*
 * Lets the user pick a call-me-back reason and hands off to the SMS receipt screen, while an idle
 * timer can close the page. onCreate finds the views, wires the back button, fills the list and
 * starts the timer. Picking an item stores its name in Constants.SUPPORT_MODE, stops the timer and
 * opens UISMSReceiptActivity with request code 10. A result of 0 from that screen restarts the
 * timer, and a result of 1 closes this page with result 1 as well. The timer runs MyThread on a
 * single-thread executor and reports back through callBack, which closes the page with result 1
 * when conditions allow.
 */
package com.bellera.app.top.uilayer.call_me_back;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.ui_noreceipt.UISMSReceiptActivity;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UICallMeBackScreen extends BaseActivity implements MyCallback {

    private LinearLayout backLinear, nextLinear;
    private AppCompatTextView textViewTitle;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to tell foreground from
     * background.
     */
    private boolean isActivtyForeGround;
    MyThread th;
    Executor ex;
    int uicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uicall_me_back_screen);
        context = this;
        initView();
        setClickListener();
        setData();
        startScreenTimeOutThread();
    }

    private void setData() {
        nextLinear.setVisibility(View.GONE);
        textViewTitle.setText(getResources().getString(R.string.callmeback));
        setAdapter();
    }

    private void setAdapter() {

        // The item arrives as an Object and is cast to String; it is the raw menu name passed by
        // CallMeListAdapter.
        CallMeListAdapter adapter = new CallMeListAdapter(getMenuList(), context, (position, item) -> {
            Constants.SUPPORT_MODE = (String) item;
            openSMSScreen();
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    private void openSMSScreen() {
        // The timer is stopped before leaving; onActivityResult starts a fresh one when the user
        // comes back with result 0.
        stopScreenTimeOutThread();
        startActivityForResult(new Intent(this, UISMSReceiptActivity.class), 10);
    }

    private void setClickListener() {
        backLinear.setOnClickListener(view -> {
            closePage(0);
        });

    }

    private void initView() {
        recyclerView = findViewById(R.id.cmbs_recyclerView);
        backLinear = findViewById(R.id.tl_backLinear);
        nextLinear = findViewById(R.id.tl_nextLinear);
        textViewTitle = findViewById(R.id.toolBarTitle);
    }

    /**
     * Stops the timer first, then returns the code to the caller with an empty Intent and
     * finishes. Back uses 0; completion from the SMS screen and the idle timeout use 1.
     */
    private void closePage(int code) {
        stopScreenTimeOutThread();
        Intent i = new Intent();
        setResult(code, i);
        finish();
    }


    /**
     * Builds the menu in display order. "Paper Roll" comes first and appears only when Utils
     * reports printer hardware for this model, so every later position shifts by one between
     * devices.
     */
    private ArrayList<CallMeBackMenuList> getMenuList() {
        ArrayList<CallMeBackMenuList> objectsList = new ArrayList<>();

        if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
            objectsList.add(new CallMeBackMenuList("Paper Roll", getResources().getColor(R.color.green_dark)));
        }
        objectsList.add(new CallMeBackMenuList("Help/Support", getResources().getColor(R.color.blue_dark1)));
        objectsList.add(new CallMeBackMenuList("Demo Required", getResources().getColor(R.color.red)));
        objectsList.add(new CallMeBackMenuList("Network / Sim Issue", getResources().getColor(R.color.red)));
        objectsList.add(new CallMeBackMenuList("Card Issue", getResources().getColor(R.color.yellow)));
        objectsList.add(new CallMeBackMenuList("Settlement Issue", getResources().getColor(R.color.green_dark)));
        return objectsList;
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
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    private void startScreenTimeOutThread() {

        // Each start makes a new MyThread and a new executor; restarts happen only after
        // openSMSScreen has stopped the previous pair.
        th = new MyThread(this, UICallMeBackScreen.this, uicount);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: call me back ");
    }

    /**
     * The null and type checks let this run more than once, for example from closePage and again
     * from onDestroy after finish. shutdown() does not interrupt; the running MyThread is asked to
     * end through setRunning(false).
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: call me back");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used by openSMSScreen. Any other result code leaves this screen
        // open with the timer still stopped.
        if (requestCode == 10) {

            if (resultCode == 0) {
                Utils.logPrint('I', "back");
                startScreenTimeOutThread();


            } else if (resultCode == 1) {
                closePage(1);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the timer and clears the shared support fields so the next visit starts without a
        // leftover mode, extra info or message.
        super.onDestroy();
        stopScreenTimeOutThread();
        //reset all the value
        Constants.SUPPORT_MODE = "";
        Constants.EXTRA_INFO_OF_ISSUE = "";
        Constants.TICKET_MESSAGE = "";

    }

    @Override
    public void callBack(int count) {
        try {
            Utils.logPrint('I', "callback return call me back" + count);
            WeakReference<Context> mContext = getmContext();
            // In the foreground the page closes right away; in the background only in sleep state
            if (!isActivtyForeGround) {
                // In the background, all of these must hold: context is set, the weak reference
                // from getmContext still points to an instance of this screen, and
                // Utils.isSleepState is true. Otherwise the tick is ignored.
                if (context == null || mContext == null || !(mContext.get() instanceof UICallMeBackScreen)
                        || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePage(1);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
