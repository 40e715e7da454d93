/*
 * Handles the settlement alarm: when the broadcast carries settlement code 1001, it marks the
 * stored AutoSettlementInfo with id 1001 as ready to fire on a background thread. It then signals
 * a visible screen through a local broadcast, wakes a sleeping screen, or relaunches the app at
 * the splash screen. A missing record also leads to the splash screen.
 */
package com.bellera.app.top.uilayer.taskScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bellera.app.top.business.models.AutoSettlementInfo;
import com.bellera.app.top.uilayer.splash.UISplashScreen;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

public class ScheduledTaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logPrint('I', "Alarm just fired.. ");

        if (intent.hasExtra("settlement")) {
            // The default 1 applies only when the extra exists but is not an int; any code other
            // than 1001 is ignored.
            int notificationCode = intent.getIntExtra("settlement", 1);
            if (notificationCode == 1001) {
                Utils.logPrint('I', "App Foregrounded -- " + Utils.appInForeground(context));
                runTask(context);
            }
        }
    }

    private void runTask(Context context) {
        // Database work runs on a new thread so onReceive returns without blocking the main
        // thread.
        Thread thread = new Thread(() -> {
            DAO dao = AppDatabase.getDatabase(context).dao();
            AutoSettlementInfo autoSettlementInfo = dao.findAutoSettlementInfo(1001);
            if (autoSettlementInfo != null){
                autoSettlementInfo.setReadyToFire(true);
                dao.updateAutoSettlementInfo(autoSettlementInfo);
                Utils.logPrint('I', "AmountEntryScreen. visible -- " + MyApplication.isActivityVisible());
                Utils.logPrint('I', "isSleepState -- " + Utils.isSleepState(context));
                // In the foreground with no visible activity, only the stored flag changes and no
                // screen is touched.
                if (Utils.appInForeground(context)) {
                    if (MyApplication.isActivityVisible()){
                        refreshScreen(context);
                    }
                } else {
                    if (Utils.isSleepState(context)) {
                        Utils.turnOnScreen(context);
                    } else {
                        Utils.logPrint('I', "Open App.. Destroyed -> ");
                        openSplashScreen(context);
                    }
                }
            } else {
                openSplashScreen(context);
            }
        });
        thread.start();
    }

    private void openSplashScreen(Context context) {
        Intent intent = new Intent(context, UISplashScreen.class);
        intent.putExtra("Wake up", true);
        // A receiver context needs NEW_TASK to start an activity; CLEAR_TASK removes existing
        // activities so the splash screen starts alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Utils.logPrint('E', "SCHTask:::Splash Screen Launched");
    }

    private void openAmountEntryScreen (Context context) {
        Object object = Utils.getAmountEntryInstance(context);
        if (object instanceof Intent) {
            Intent intent = (Intent) object;
            intent.putExtra("Wake up", true);
            context.startActivity(intent);
        }
    }

    private void refreshScreen(Context context) {
        // Reaches only receivers registered in this process for the autoSettlementReceiver action.
        Intent intent = new Intent("autoSettlementReceiver");
        intent.putExtra("localAutoSettlement", "localAutoSettlement");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Utils.logPrint('I',"receiver message sent");
    }
}
