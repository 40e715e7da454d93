/*
 * Hosts a bottom-navigation screen that swaps fragments into one frame, opening on the invoices
 * list with the pre-sale item hidden. Hardware key-ups are passed to the invoices fragment when it
 * is the one shown. Each exit goes through closePage(1): the back control, the back key, matching
 * activity results and the idle callback. closePage stops the timeout thread, sets result 1 and
 * finishes. The foreground flag kept by onResume and onPause decides whether an idle callback
 * closes the screen at once or only while the device sleeps.
 */
package com.bellera.app.top.uilayer.pre_sale_ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.send_link.fragments.InvoicesListFragment;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class UITxnStatusActivity extends BaseActivity implements MyCallback {
    private LinearLayoutCompat backLinear;
    /**
     * True from onResume until onPause; callBack reads it to pick its closing rule.
     */
    private boolean isActivtyForeGround;
    BottomNavigationView navigationView;
    private DAO dao;
    MyThread th;
    Executor ex;
    /**
     * Holds the count last passed to callBack, stored just before the page closes.
     */
    int uicount = 0;

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txn_status);
        initView();
        setData();

        // Returning true marks the tapped item as selected; each tap builds a new fragment that
        // replaces the current one.
        navigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.itemPreSale) {
                setCurrentFragment(UIPreSaleTxnListFragment.newInstance());
            } else if (item.getItemId() == R.id.itemSendLink) {
                setCurrentFragment(InvoicesListFragment.newInstance());
            }
            return true;
        });
    }

    private void setData() {
        navigationView.setSelectedItemId(R.id.itemSendLink);
        navigationView.getMenu().findItem(R.id.itemPreSale).setVisible(false);
        navigationView.getMenu().findItem(R.id.itemSendLink).setVisible(true);

        setCurrentFragment(InvoicesListFragment.newInstance());
    }

    private void initView() {
        context = this;
        navigationView = findViewById(R.id.bottomNavigationView);
        backLinear = findViewById(R.id.tl_backLinear);


        dao = AppDatabase.getDatabase(this).dao();

        // findViewById returns null when the layout has no view with this id, so the click handler
        // is only attached when the view exists.
        if (backLinear != null) {
            backLinear.setOnClickListener(view -> {
                closePage(1);
            });
        }
    }

    private void setCurrentFragment(Fragment currentFragment) {
        Utils.logPrint('E', "currentFragment: " + currentFragment);
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // of that change being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, currentFragment)
                .commitAllowingStateLoss();
    }

    // Come into the front
    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
    }

    // Out of the front
    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode:::PST" + keyCode);
        // The shown fragment is looked up once; every branch except back acts only when it is an
        // InvoicesListFragment.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage(1);
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            //Delete Key
            if (current instanceof InvoicesListFragment) ((InvoicesListFragment) current).onKeyUpP3KeyBack();
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            //Enter Key
            Utils.logPrint('I', "keyCode:::PST");
            if (current instanceof InvoicesListFragment) ((InvoicesListFragment) current).onKeyUpP3KeyCode();
        } else if (keyCode == KeyEvent.KEYCODE_POUND
                || keyCode == KeyEvent.KEYCODE_PERIOD
                || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU) {
            // These keys are only logged and never reach the fragment.
            Utils.logPrint('I', "keyCode:::PST else");
        } else {
            //Typing keys
            if (current instanceof InvoicesListFragment) ((InvoicesListFragment) current).onKeyUpNumberTyping();
        }
        // The default handling still runs after the custom handling above.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "onActivityResult= " + requestCode + " =resultCode= " + resultCode);

        // Request 2 closes on result 1, and any other request closes only on 1007. For example,
        // request 5 with result 1 leaves the page open.
        if (requestCode == 2) {
            if (resultCode == 1) {
                closePage(1);
            }
        } else {
            if (resultCode == 1007) {
                closePage(1);
            }
        }
    }

    public void closePage(int code) {
        stopScreenTimeOutThread();
        setResult(code, new Intent());
        finish();
    }

    /**
     * Stops the thread and clears the reference, so a second call does nothing.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            th = null;
            Utils.logPrint('D', "Idle_Screen_Timer stopScreenTimeOutThread:UIPreSaleTransactionList ");
        }
    }

    @Override
    public void callBack(int count) {
        try {
            WeakReference<Context> wrContext = getmContext();
            if (isActivtyForeGround) {
                uicount = count;
                closePage(1);
            } else {
                // When in the background, the page closes only if the held context is this
                // activity type and the device reports a sleep state.
                if (context != null && wrContext != null && wrContext.get() instanceof UITxnStatusActivity) {
                    if (Utils.isSleepState(this)) {
                        uicount = count;
                        closePage(1);
                    }
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
