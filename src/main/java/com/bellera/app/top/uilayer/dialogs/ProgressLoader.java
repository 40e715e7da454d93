/*
 * Builds and shows a non-cancelable progress dialog from dialog_progress, with an optional
 * countdown, an optional four-part IP address display and a wait / abort / inquire panel. Settings
 * from setTimer, showIPAddress, setIpAddress and setShowWaitingDialog are read only inside
 * initDialog, so they must be set before showProgressDialog. The countdown fields countDownTimer
 * and waitTime are shared: the main timer saves its remaining time so the panel's Yes option can
 * resume it. When the dialog ends through a timeout, abort or inquire, dismissDialogAfterTimer
 * reports to the PinpadStatusListener if one is set, otherwise to the CommunicationListener.
 * Methods touch views directly, so Android requires them on the UI thread.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.PinpadStatusListener;
import com.bellera.app.top.utility.Utils;

/**
 * ProgressLoader display
 */
public class ProgressLoader  {
    /**
     * When true, initDialog and startTimer make the countdown row visible.
     */
    boolean isShowTimer;
    LinearLayout layoutTimer;
    AppCompatTextView textViewTime;
    CountDownTimer countDownTimer;
    public AlertDialog alertDialog;
    /**
     * Main countdown length in milliseconds; 0 means initDialog starts no timer.
     */
    int alertTime;
    CommunicationListener listener;
    private View layoutView;
    private final Activity context;
    private AppCompatTextView contentTxt, titleTxt;
    /**
     * Length in milliseconds of the extension granted by Yes, and the remaining-time threshold for
     * resuming instead.
     */
    private final int DIALOG_WAIT_TIMEOUT = 30000;
    boolean showIPAddress = false;
    String IPAddress;
    LinearLayout ipAddressLayout;
    AppCompatTextView ipAddress,ipAddress2,ipAddress3,ipAddress4;
    AppCompatImageView closeImg;
    private boolean showWaitingDialog = false;
    /**
     * Milliseconds left on the main countdown at its last tick; 0 after any timer finishes.
     */
    private long waitTime = 0l;
    PinpadStatusListener pinpadStatusListener;


    /**
     * @param activity - activity
     */
    public ProgressLoader(Activity activity) {
        this.context = activity;
    }

    /**
     * method to initialize the dialog
     */
    public void initDialog() {
        // Each call builds a new dialog and overwrites alertDialog and every view field.
        AlertDialog.Builder alertbbbb = new AlertDialog.Builder(context);
        View v = context.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        layoutView = v;
        titleTxt = v.findViewById(R.id.dp_titleTxt);
        contentTxt = v.findViewById(R.id.dp_descriptionTxt);
        layoutTimer = v.findViewById(R.id.dp_layoutTimer);
        ipAddressLayout = v.findViewById(R.id.pl_ipaddr);
        textViewTime = v.findViewById(R.id.textViewTime);
        ipAddress = v.findViewById(R.id.m_ipaddr_edt);
        ipAddress2 = v.findViewById(R.id.m_ipaddr_edt2);
        ipAddress3 = v.findViewById(R.id.m_ipaddr_edt3);
        ipAddress4 = v.findViewById(R.id.m_ipaddr_edt4);
        closeImg = v.findViewById(R.id.imageViewClose);
        AppCompatImageView loaderGifImg = v.findViewById(R.id.dp_loaderGifImg);
        alertbbbb.setView(v);
        // Sets the default description; a description set before this call is lost because
        // contentTxt was null then.
        setProgressDescription(context.getResources().getString(R.string.SENDING_TRANSACTION));
        Utils.setGlide(context, loaderGifImg, R.mipmap.umbrella_loader_large);
        alertbbbb.setCancelable(false);
        alertDialog = alertbbbb.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The timer row is shown or hidden only when a countdown exists. The timer is started with
        // isSaveWaitTime true, so its remaining time is recorded for the Yes option.
        if (alertTime != 0) {
            if (isShowTimer) {
                layoutTimer.setVisibility(View.VISIBLE);
            } else {
                layoutTimer.setVisibility(View.GONE);
            }
            startTimer(alertTime, alertDialog, v, textViewTime, showWaitingDialog, true);
        }
        Utils.logPrint('E', "master_ip-1" + showIPAddress);
        Utils.logPrint('E', "master_ip-2" + IPAddress);
        // If the address fails Utils.checkStringValue, the layout is hidden again right after
        // being shown.
        if (showIPAddress) {
            try {
                ipAddressLayout.setVisibility(View.VISIBLE);
                if (Utils.checkStringValue(IPAddress))
                    setMasterIPAddress(IPAddress);
                else
                    ipAddressLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
        // The close icon opens the panel with Yes offered. That replaces the main countdown with a
        // 20 s one, while waitTime keeps the main timer's last tick.
        closeImg.setOnClickListener(v1 -> {
            contentTxt.setVisibility(View.GONE);
            showWaitMoreLayout(alertDialog, v, textViewTime, true);
        });
        // The dialog is shown only while the activity is alive and the dialog is not already on
        // screen.
        if (alertDialog != null && context != null && !context.isFinishing() && !context.isDestroyed()) {
            if (!alertDialog.isShowing()) alertDialog.show();
        }
    }

    //split the IP address into its four parts
    private void setMasterIPAddress(String ipAdrs) {
        try {
            if (Utils.checkStringValue(ipAdrs)) {
                int[] iParts = new int[4]; // this is where we'll store the results
                String[] sParts = ipAdrs.split("\\.");
                for (int i = 0; i < 4; i++) {
                    iParts[i] = Integer.parseInt(sParts[i]);
                }
                ipAddress.setText(String.valueOf(iParts[0]));
                ipAddress2.setText(String.valueOf(iParts[1]));
                ipAddress3.setText(String.valueOf(iParts[2]));
                ipAddress4.setText(String.valueOf(iParts[3]));
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            ipAddressLayout.setVisibility(View.GONE);
        }
    }

    public void setShowWaitingDialog(boolean showWaitingDialog) {
        this.showWaitingDialog = showWaitingDialog;
    }

    /*
     **   start timer
     * */
    private void startTimer(long time, final AlertDialog alertDialog, final View v, final AppCompatTextView textViewTime,
                            boolean showWaitMoreDialog, boolean isSaveWaitTime) {
        Utils.logPrint('I', "alertTime:::" + time);
        // With a null dialog no timer is created and countDownTimer keeps its previous value.
        if (alertDialog != null) {
            // The timer row is made visible on start only when isShowTimer is set.
            if (isShowTimer && layoutTimer.getVisibility() == View.GONE)
                layoutTimer.setVisibility(View.VISIBLE);
            // Each tick shows whole seconds left; for example 19500 ms shows " 19 S".
            countDownTimer = new CountDownTimer(time, 1000) {
                public void onTick(long millisUntilFinished) {
                    long sec = millisUntilFinished / 1000;
                    textViewTime.setText(" " + sec + " S");
                    // Only timers started with isSaveWaitTime record their progress, so the 20 s
                    // panel timer and the 30 s extension never overwrite waitTime.
                    if (isSaveWaitTime)
                        waitTime = millisUntilFinished;
                }

                public void onFinish() {
                    // Cleared so that a later Yes cannot resume a countdown that has already run
                    // out.
                    waitTime = 0l;
                    // Main and resumed timers open the panel only if their flag is set. The 20 s
                    // panel timer passes false, so its expiry dismisses the dialog and reports a
                    // timeout.
                    if (showWaitMoreDialog) {
                        contentTxt.setVisibility(View.GONE);
                        showWaitMoreLayout(alertDialog, v, textViewTime, false);
                    } else {
                        dismissDialogAfterTimer(alertDialog, true);
                    }
                }
            }.start();

        }
    }

    /*
     **   show the wait / abort / inquire options with a 20 sec timer
     **   if yes is clicked:
     *  - if more than 30 sec of the saved wait time are left, wait for the rest of it
     *  - else wait 30 sec more
     * */

    private void showWaitMoreLayout(final AlertDialog alertDialog, final View v, final AppCompatTextView textViewTime, boolean showWaitOption) {
        LinearLayout waitLayout = v.findViewById(R.id.dp_dialogWaitLinear);
        final AppCompatTextView abortTxt = v.findViewById(R.id.dp_dialogWaitAbortTxt);
        final AppCompatTextView yesTxt = v.findViewById(R.id.dp_dialogWaitYesTxt);
        final AppCompatTextView inquireStatusTxt = v.findViewById(R.id.dp_dialogInquireStatusTxt);
        AppCompatTextView statusMsg = v.findViewById(R.id.dp_statusMsg);
        if (waitLayout.getVisibility() == View.GONE) waitLayout.setVisibility(View.VISIBLE);
        // Called from the close icon, Yes is offered with an info text. Called on expiry, the
        // pinpad socket is closed and Yes and the close icon are hidden, leaving only abort and
        // inquire.
        if (showWaitOption) {
            yesTxt.setVisibility(View.VISIBLE);
            if (context != null) {
                statusMsg.setText(context.getString(R.string.pinpad_info_txt));
            }
        } else {
            ClientPinPadSocketClass.closeSocket();
            yesTxt.setVisibility(View.GONE);
            closeImg.setVisibility(View.GONE);
        }

        // Only one timer drives the dialog, so the running one is stopped before the 20 s panel
        // timer starts.
        if (countDownTimer != null) countDownTimer.cancel();
        startTimer(20000L, alertDialog, v, textViewTime, false, false);

        yesTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimer != null) countDownTimer.cancel();

                Utils.logPrint('I', "waitTime:::" + waitTime);
                Utils.logPrint('I', "alertTime:::" + alertTime);
                // The test reduces to waitTime > 30000. For example, with alertTime 90000 and
                // waitTime 50000, 40000 < 60000 holds, so the remaining 50 s resume and keep
                // recording. With waitTime 20000, 70000 < 60000 fails, so a 30 s extension starts
                // that records nothing.
                if (waitTime != 0 &&
                        (alertTime - waitTime) < (alertTime - DIALOG_WAIT_TIMEOUT)) {
                    //more than 30 sec of the wait time are left, so continue with the remaining time
                    startTimer(waitTime, alertDialog, v, textViewTime, true, true);
                } else {
                    startTimer(DIALOG_WAIT_TIMEOUT, alertDialog, v, textViewTime, true, false);
                }
                // Hides the panel and restores the description that was hidden when the panel
                // opened.
                if (waitLayout.getVisibility() == View.VISIBLE)
                    waitLayout.setVisibility(View.GONE);
                contentTxt.setVisibility(View.VISIBLE);
            }
        });
        abortTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logPrint('I', "abort txn");
                // Clearing the pinpad listener sends the result to the CommunicationListener
                // instead.
                pinpadStatusListener=null;
                dismissDialogAfterTimer(alertDialog, false);
            }
        });
        inquireStatusTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inquire keeps the pinpad listener, so it receives onInquireBtnClick(false).
                dismissDialogAfterTimer(alertDialog, false);
            }
        });
    }

    /*
     **   dismiss the alert dialog
     **   listener for inquire click
     * */
    private void dismissDialogAfterTimer(AlertDialog alertDialog, boolean isTimeOut) {
        // A failing dismiss is only logged; the timer cancel and the callback still run.
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }

        // The pinpad listener takes precedence. Otherwise the CommunicationListener from setTimer
        // must be non-null.
        // The running timer is cancelled on both paths.
        if (countDownTimer != null) countDownTimer.cancel();
        if (pinpadStatusListener != null) {
            Utils.logPrint('I', "onInquireBtnClick1");
            pinpadStatusListener.onInquireBtnClick(isTimeOut);
        } else {
            listener.communicationStatus(true);
        }

    }

    /**
     * Method to update progress description data
     *
     * @param description - description to set
     */
    public void setProgressDescription(String description) {
        // Before initDialog the view is null and the description is only logged, not kept.
        if (contentTxt != null) {
            Utils.logPrint('I', "Jordan onInterimResp received View Changing");
            contentTxt.setText(description);
        } else {
            Utils.logPrint('I', "Jordan onInterimResp received View NULL.");
        }
    }


    public void setProgressTitle(String msg) {
        if (titleTxt != null) {
            // Has no effect before initDialog, because titleTxt is still null.
            titleTxt.setText("");
            titleTxt.setText(msg);
        }

    }

    /**
     * This is to set the timer,
     * @param bool if true show timer else hide it
     * @param alertTime time of the timer
     * @param listener listener for timer completion
     * @param pinpadStatusListener listener for inquire click
     */
    public void setTimer(boolean bool, int alertTime, CommunicationListener listener, PinpadStatusListener pinpadStatusListener) {
        // Nothing here starts a timer; the values take effect on the next initDialog.
        isShowTimer = bool;
        this.alertTime = alertTime;
        this.listener = listener;
        this.pinpadStatusListener=pinpadStatusListener;
    }

    /**
     * @param bool set ipaddress show to true if required // use this method before ip address set using setIpAddress
     */
    public void showIPAddress(boolean bool) {
        showIPAddress = bool;
    }

    /**
     * @param ipAddress set ip address
     */

    public void setIpAddress(String ipAddress) {
        // Read only by initDialog, so it must be set before the dialog is shown.
        this.IPAddress = ipAddress;
    }


    /*
    **
    **   Progress dialog
     **/

    public void showProgressDialog() {
        // Each call builds a fresh dialog and replaces the stored one, along with its timer
        // fields.
        initDialog();
    }

    public boolean isDialogShowing() {
        // False before the first initDialog, because alertDialog is still null.
        if(alertDialog!=null && alertDialog.isShowing())
            return true;
        else
            return false;
    }

    public void showInfo(boolean b) {
        if(b){
            // closeImg is assigned in initDialog, so this must follow it.
            closeImg.setVisibility(View.VISIBLE);
        }else{
            closeImg.setVisibility(View.GONE);
        }
    }

    /**
     * method to close progress dialog
     **/

    public void closeProgressDialog() {

        // Dismisses and stops the countdown without calling either listener, unlike the timeout,
        // abort and inquire paths.
        try {
            if (alertDialog != null) {
                try {
                    if (alertDialog.isShowing())
                        alertDialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

        } catch (Exception e) {
            Utils.logPrint('E', "alert_exception--" + e.getMessage());
        }
    }

}
