/*
 * Shows a non-cancellable low-battery dialog with the raw low_battery image loaded into it through
 * Utils.setGlide. Each showPopUpDialog call builds a new dialog and keeps only the latest one in
 * alertDialog. isDialogShowing and dismissDialog act on that reference. After setDialogNull,
 * isDialogShowing returns false and dismissDialog does nothing, even if a dialog is still on
 * screen.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.utility.Utils;

public class BatteryAlertDialog {
    private final Activity activity;
    private AlertDialog alertDialog;
    private AppCompatTextView titleTxt = null;
    private AppCompatTextView contentTxt = null;

    public BatteryAlertDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is shown only while the activity is neither destroyed nor finishing. An exception
     * from show() is logged rather than thrown.
     */
    public void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_battery_alert, null);

        alertDialog = builder.create();
        alertDialog.setView(dialogView);
        alertDialog.setCanceledOnTouchOutside(false);

        titleTxt = dialogView.findViewById(R.id.dba_titleTxt);
        contentTxt = dialogView.findViewById(R.id.dba_content1Txt);
        AppCompatImageView batteryGifImg = dialogView.findViewById(R.id.dba_batteryGifImg);
        Utils.setGlide(activity, batteryGifImg, R.raw.low_battery);

        builder.setCancelable(false);
        // The animation style is set before show() so the opening of the dialog uses it.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !alertDialog.isShowing()) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }
        }

        // This listener is attached after show() and handles key events from then on. Returning
        // false leaves each event, Back included, to default handling.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                alertDialog.setCancelable(false);
            }
            return false;
        });
    }

    public void showPopUpDialog() {
        initDialog();
    }

    public void setDialogNull() {
        alertDialog = null;
    }


    public boolean isDialogShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * Any exception from dismiss() is logged rather than passed to the caller.
     */
    public void dismissDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

}
