/*
 * Schedules, cancels and checks broadcast alarms for ScheduledTaskReceiver, each identified by its
 * request code. PendingIntent matching ignores extras, so cancel and check rebuild a bare intent
 * for the receiver and rely on the request code alone.
 */
package com.bellera.app.top.uilayer.taskScheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bellera.app.top.utility.Utils;

public class AlarmManagers {

    private static AlarmManagers manager;

    public static AlarmManagers getInstance() {
        if (manager == null) {
            manager = new AlarmManagers();
        }
        return manager;
    }

    public void setAlarm(Context context, PendingIntent pendingIntent, long timeInMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(timeInMs, pendingIntent);
        // setAlarmClock fires exactly at timeInMs, wall-clock milliseconds since the epoch, even
        // in idle modes; the same PendingIntent also serves as the intent shown for the alarm
        // clock.
        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        Utils.logPrint('E',"Alarm scheduled");
    }

    public void cancelScheduledAlarm(Context context, int code) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduledTaskReceiver.class);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 every PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, flag);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself, not just the alarm, makes scheduledAlarmIsActive
        // return false afterwards.
        pendingIntent.cancel();
        Utils.logPrint('E',"Canceled scheduled alarm");
    }

    public boolean scheduledAlarmIsActive(Context context, int notificationCode){
        Intent alarmIntent = new Intent(context, ScheduledTaskReceiver.class);
        int flag = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationCode, alarmIntent, flag);
        // FLAG_NO_CREATE returns null instead of creating an intent, so non-null means a matching
        // PendingIntent still exists.
        return pendingIntent != null;
    }
}
