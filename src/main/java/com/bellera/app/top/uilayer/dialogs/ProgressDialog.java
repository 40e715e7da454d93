/*
 * Shows a non-cancelable loader dialog, inflated from dialog_loader, and keeps references to its
 * views so that later calls can change its text and run a countdown. initDialog builds and shows
 * the dialog on the UI thread and stores the views in fields. setAlertLifeTime reads those fields,
 * so initDialog's runnable must run first. It starts a per-second countdown that updates the timer
 * text, shows the title and timer rows at 30 seconds, and at the end dismisses the dialog and
 * reports true to the CommunicationListener. The close icon calls the LogoCancelListener and then
 * closeProgressDialog.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.LogoCancelListener;
import com.bellera.app.top.utility.Utils;

public class ProgressDialog {
    /**
     * Same object as context, cast once; used to check that the host is not finishing before
     * dismissing.
     */
    private final Activity activity;
    private AppCompatTextView headTextView, timerTextView, textViewTitle,textViewMessage;
    private RelativeLayout titleLayout;
    private LinearLayout timerLayout;
    private AppCompatImageView closeImage;
    private AlertDialog alertDialog;
    private Context context;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the text setters and
     * closeProgressDialog cast it again to post work to the UI thread.
     */
    public ProgressDialog( Context context) {
        this.context = context ;
         activity = (Activity) context;

    }

    private LogoCancelListener logoCancelListener;
    private CommunicationListener communicationStatusListener;
    /**
     * Countdown length in milliseconds, read when setAlertLifeTime builds the timer; 0 until that
     * call.
     */
    private long alertLifeTime = 0L;
    private CountDownTimer countDownTimer;

    private AppCompatTextView getTextViewTitle() {
        return this.textViewTitle;
    }
    private void setTextViewTitle(AppCompatTextView textViewTitle) {

        this.textViewTitle = textViewTitle;
    }
    private AppCompatTextView getTextViewMessage() {
        return this.textViewMessage;
    }
    private void setTextViewMessage(AppCompatTextView textViewMessage) {

        this.textViewMessage = textViewMessage;
    }
    /**
     * Stores the listener before starting the countdown, because onFinish calls it; calling this
     * again restarts the countdown with the new length.
     */
    public void setAlertLifeTime(long alertLifeTime, CommunicationListener communicationListener) {
        this.alertLifeTime = alertLifeTime;
        this.communicationStatusListener = communicationListener;
        this.alertLifeTime(alertDialog, timerTextView);

    }

    public void setCloseListener(LogoCancelListener listener) {
        this.logoCancelListener = listener;

    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public void setHeadTextView(AppCompatTextView headTextView) {
        this.headTextView = headTextView;
    }


    public void setTimerTextView(AppCompatTextView timerTextView) {
        this.timerTextView = timerTextView;
    }

    public void setCloseImage(AppCompatImageView closeImage) {
        this.closeImage = closeImage;
    }

    public void setTimerLayout(LinearLayout timerLayout) {
        this.timerLayout = timerLayout;
    }

    public void setTitleLayout(RelativeLayout titleLayout) {
        this.titleLayout = titleLayout;

    }

    /**
     * synchronized covers only posting the runnable; the view fields are assigned later on the UI
     * thread, so readers on other threads may still see null.
     */
    public synchronized void initDialog(Activity activity, Context context) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.logPrint('I',"deleteReversalTxn ontext ----"+activity + "  " + context);
                    final AlertDialog.Builder      alertbbbb      = new AlertDialog.Builder(context);
                    View                    v       = activity.getLayoutInflater().inflate(R.layout.dialog_loader, null);
                    AppCompatTextView               titleTxt      = v.findViewById(R.id.textViewTitle);
                    AppCompatTextView               messageTxt     = v.findViewById(R.id.textViewMessage);
                    RelativeLayout          titleLayout     = v.findViewById(R.id.dialog_alert_head_relative);
                    LinearLayout            timerLayout     = v.findViewById(R.id.dialog_alert_layoutTimer);
                    AppCompatImageView         closeImage      = v.findViewById(R.id.dialog_alert_close_image);
                    AppCompatTextView               headTextView    = v.findViewById(R.id.dialog_alert_titleTxt);
                    AppCompatTextView               timerTxt        = v.findViewById(R.id.dialog_alert_timer_tv);

                    setTextViewTitle(titleTxt);
                    setTextViewMessage(messageTxt);
                    setTitleLayout(titleLayout);
                    setTimerLayout(timerLayout);
                    setCloseImage(closeImage);
                    setHeadTextView(headTextView);
                    setTimerTextView(timerTxt);

                    alertbbbb.setView(v);
                    // Back and outside taps cannot dismiss the dialog; only closeProgressDialog or
                    // the end of the countdown do.
                    alertbbbb.setCancelable(false);
                    alertDialog = alertbbbb.create();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // A failing show is logged and swallowed; the view fields and alertDialog stay
                    // set, so the setters and closeProgressDialog still work on them.
                    try {
                        alertDialog.show();
                        Utils.logPrint('I',"alertDialog.show() called.");
                    } catch (Exception e) {
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                }
            }
        });
    }

    private void alertLifeTime(AlertDialog alertDialog, AppCompatTextView timerTxt) {

        // Cancels an earlier countdown so two timers never tick and finish together.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = new CountDownTimer(alertLifeTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 30999 ms left gives 30, which also
                // triggers the check below.
                long sec = millisUntilFinished / 1000;
                timerTxt.setText(" " + sec + " S");
                if (sec == 30) {
                    titleLayout.setVisibility(View.VISIBLE);
                    timerLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onFinish() {
                try {
                    // The dialog is dismissed and the listener told only if it is still showing
                    // and the activity is alive; otherwise onFinish does nothing.
                    if (alertDialog != null && activity != null && !activity.isFinishing() && alertDialog.isShowing() ) {
                        alertDialog.dismiss();
                        communicationStatusListener.communicationStatus(true);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                }
            }
        }.start();
        // The click handler is attached here rather than in initDialog, so the icon does nothing
        // until a lifetime is set; without a LogoCancelListener the click is ignored and the
        // dialog stays open.
        if (closeImage != null) {
            closeImage.setOnClickListener(v -> {
                if (logoCancelListener != null) {
                    logoCancelListener.onCloseClick();
                    closeProgressDialog();
                }
            });
        }


    }
    /**
     * Posts to the UI thread and prefixes a space; before initDialog has run the message view is
     * null and the text is dropped.
     */
    public synchronized void setDialogMessage(String s) {
        ((Activity) this.context).runOnUiThread(() -> {
            if (getTextViewMessage() != null) {
                getTextViewMessage().setText(" " + s);
            }
        });
    }

    /**
     * Same as setDialogMessage, but posts through the given context and adds no leading space.
     */
    public  void setDialogMessageUICard(String s, Context context) {
        ((Activity) context).runOnUiThread(() -> {
            if (getTextViewMessage() != null) {
                getTextViewMessage().setText(s);
            }
        });
    }



    /**
     * Dropped silently if the title view has not been created yet.
     */
    public void setDialogTitle(String s) {
        ((Activity) this.context).runOnUiThread(() -> {
            if (getTextViewTitle() != null) {
                getTextViewTitle().setText(s);

            }
        });

    }
    /**
     * Dismisses and stops the countdown without notifying any listener; clearing countDownTimer
     * lets a later setAlertLifeTime start without a cancel.
     */
    public void closeProgressDialog() {
        ((Activity) this.context).runOnUiThread(() -> {
            try {
                if (alertDialog != null && activity != null && !activity.isFinishing() && alertDialog.isShowing() ) {
                    Log.e("TAG", "alertDialog" + alertDialog);
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("TAG", "alertDialog exception" + e.getLocalizedMessage());
            }

            if (this.countDownTimer != null) {
                this.countDownTimer.cancel();
                this.countDownTimer = null;

            }

        });
    }


}
