/*
 * Shows a non-cancellable app-update dialog that can show a progress bar and a countdown with a
 * close button. initDialog builds the dialog, binds its views into fields and shows it, and
 * showPopUpDialog runs it on the UI thread. setDescription, showProgressLayout and updateProgress
 * do nothing until initDialog has created the dialog. showProgressLayout and dismissDialog share
 * the countDownTimer field. When a countdown runs to its end, it dismisses the dialog and reports
 * true to the CommunicationListener.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.UploadAppCancelListener;
import com.bellera.app.top.utility.Utils;

public class AppUpdateDialog {

    private final Activity activity;
    private AlertDialog alertDialog;
    private String title;
    private AppCompatTextView titleTxt = null;
    private AppCompatTextView contentTxt = null;
    private LinearLayout progressLinear = null;
    private ProgressBar progressBar = null;
    private AppCompatTextView progressTxt = null;
    private final String description = null;
    private AppCompatImageView closeImage;
    private LinearLayout timerLayout;
    private AppCompatTextView timerTextView;
    private CountDownTimer countDownTimer;
    private AppCompatTextView textViewTime;


    public AppUpdateDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * Each call inflates dialog_app_update into a new AlertDialog and replaces all view fields.
     * The dialog is shown only when the activity is neither destroyed nor finishing and the dialog
     * is not already showing. An exception from show() is logged, not thrown.
     */
    public void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_app_update, null);
        alertDialog = builder.create();
        alertDialog.setView(dialogView);
        alertDialog.setCanceledOnTouchOutside(false);
        titleTxt = dialogView.findViewById(R.id.dau_titleTxt);
        contentTxt = dialogView.findViewById(R.id.dau_contentTxt);
        progressLinear = dialogView.findViewById(R.id.dau_progressLinear);
        progressBar = dialogView.findViewById(R.id.dau_progress);
        progressTxt = dialogView.findViewById(R.id.dau_progressTxt);
        closeImage = dialogView.findViewById(R.id.dau_close_image);
        timerLayout = dialogView.findViewById(R.id.dp_layoutTimer);
        timerTextView = dialogView.findViewById(R.id.dav_timer_tv);
        /* ui initialized */
        if (Utils.checkStringValue(title)) {
            titleTxt.setText(title);
        }

        builder.setCancelable(false);
        // A transparent window background leaves only the inflated layout's drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Returning false leaves every key event, Back included, to the dialog's default handling
        // after this check.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                alertDialog.setCancelable(false);
            }
            return false;
        });

        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !alertDialog.isShowing()) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * The context must be an Activity because it is cast. Posting initDialog with runOnUiThread
     * lets callers on other threads open the dialog.
     */
    public void showPopUpDialog( Context context) {
        ((Activity) context).runOnUiThread(this::initDialog);
    }

    public void setDescription(String description) {
        // Before initDialog both checks fail, so the text is dropped. A null or rejected
        // description clears the content view to an empty string.
        if (alertDialog != null && contentTxt != null ) {
            String desc = Utils.checkStringValue(description) ? description : "";
            contentTxt.setText(desc);
        }
    }

    /**
     * appDownloadTime is in milliseconds: 120000 ticks once a second for two minutes. Each call
     * cancels any running timer, and a call with state true then starts a new one.
     */
    public void showProgressLayout(boolean state, int appDownloadTime, UploadAppCancelListener uploadAppCancelListener,
                                   CommunicationListener communicationListener) {
        if (alertDialog != null && progressLinear != null ) {

            progressLinear.setVisibility(state ? View.VISIBLE : View.GONE);
            // Cancelling first keeps at most one timer per dialog, so an older timer can't go on
            // ticking or later fire onFinish.
            if (countDownTimer != null)
                countDownTimer.cancel();
            if (state) {
                closeImage.setVisibility(View.VISIBLE);
                closeImage.setOnClickListener(view -> {
                    uploadAppCancelListener.onCloseClick();
                });

                timerLayout.setVisibility(View.VISIBLE);
                // onTick runs about once every 1000 ms and writes the remaining milliseconds,
                // formatted by Utils.getFormattedTimerValue, into the timer view.
                countDownTimer = new CountDownTimer(appDownloadTime, 1000) {
                    public void onTick(long millisUntilFinished) {

                        timerTextView.setText(Utils.getFormattedTimerValue(millisUntilFinished));

                    }

                    // This runs only when the full time passes without a cancel. The dialog is
                    // dismissed unless the activity is finishing, and communicationStatus(true) is
                    // called either way.
                    public void onFinish() {
                        if (alertDialog != null && activity != null) {
                            if (!activity.isFinishing()) {
                                alertDialog.dismiss();
                            }
                        }
                        communicationListener.communicationStatus(true);
                    }
                }.start();
            } else {
                // A false state hides the timer and the close image, and the timer has already
                // been cancelled above.
                hideTimerCloseViews();
            }
        }
    }

    /**
     * Nothing is written unless the progress layout is VISIBLE, that is, after
     * showProgressLayout(true, ...). For example, 45 sets the bar to 45 and the text to "45% "
     * followed by the completed string. A null context falls back to the English literal.
     */
    public void updateProgress(Context context, int progress) {
        if (alertDialog != null && progressLinear.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(progress);
            if (context != null) {
                progressTxt.setText(progress + "% " + context.getResources().getString(R.string.completed));
            } else {
                progressTxt.setText(progress + "% completed");
            }

        }


    }

    /**
     * The timer is cancelled before dismissing so its onFinish can't call communicationStatus
     * after a manual dismiss.
     */
    public void dismissDialog() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    /**
     * Dismisses the dialog 10000 ms after the call, and onTick does nothing. initDialog must have
     * created alertDialog before the time runs out.
     */
    public void alertLifeTime() {
        new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                alertDialog.dismiss();
            }

        }.start();
    }

    /**
     * Needs the views bound by initDialog. Hides only the timer and the close image and leaves the
     * progress layout as it is.
     */
    public void hideTimerCloseViews() {
        timerLayout.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);
    }
}
