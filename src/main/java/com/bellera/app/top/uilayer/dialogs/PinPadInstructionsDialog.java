/*
 * Shows a non-cancelable pin pad instruction dialog with a loader, optional IP address fields, an
 * optional close icon and an optional countdown. Callers set the timer, IP address, third
 * instruction text and wait-more flag first, because showProgressDialog builds the view and reads
 * those values at that point. When the countdown ends, the dialog either dismisses and reports
 * true to the CommunicationListener, or asks whether to keep waiting. It gives 10 seconds to
 * answer and another 30 seconds on yes. The close icon and closeProgressDialog dismiss the dialog
 * and cancel the current CountDownTimer.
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
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.utility.Utils;

public class PinPadInstructionsDialog {
    private final Activity context;
    public AlertDialog alertDialog;
    private AppCompatTextView titleTxt, contentTxt;
    /**
     * Length in milliseconds of each extra wait after the user chooses to keep waiting.
     */
    private final int DIALOG_WAIT_TIMEOUT = 30 * 1000;

    String IPAddress, pinpad_3_inst;
    AppCompatTextView ipAddress, ipAddress2, ipAddress3, ipAddress4,
            pp_ipAddress, pp_ipAddress2, pinpad_3_instruction;
    LinearLayout ipAddressLayout, layoutTimer;
    AppCompatImageView closeImg;
    AppCompatTextView textViewTime;
    /**
     * isShowTimer, alertTime and listener are set together by setTimer; an alertTime of 0 means no
     * countdown.
     */
    boolean isShowTimer;
    int alertTime;
    CommunicationListener listener;
    /**
     * Only the most recently started timer is kept here, so cancel() reaches only that one.
     */
    CountDownTimer countDownTimer;
    StatusCallBack closeListener;
    /**
     * Only logged in initDialog; it does not decide whether the IP fields show.
     */
    boolean showIPAddress = false;
    private boolean showWaitingDialog = false;

    public PinPadInstructionsDialog(Activity context) {
        this.context = context;
    }

    public void setPinpad_3_inst(String pinpad_3_inst) {
        this.pinpad_3_inst = pinpad_3_inst;
    }

    public void initDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View alertCustomDialog = context.getLayoutInflater().inflate(R.layout.dialog_pinpad_instructions, null);
        titleTxt = alertCustomDialog.findViewById(R.id.dp_titleTxt);
        contentTxt = alertCustomDialog.findViewById(R.id.dp_descriptionTxt);

        layoutTimer = alertCustomDialog.findViewById(R.id.dp_layoutTimer);
        ipAddressLayout = alertCustomDialog.findViewById(R.id.pi_m_ipaddr);
        textViewTime = alertCustomDialog.findViewById(R.id.textViewTime);
        ipAddress = alertCustomDialog.findViewById(R.id.pi_m_ipaddr_edt);
        ipAddress2 = alertCustomDialog.findViewById(R.id.pi_m_ipaddr_edt2);
        ipAddress3 = alertCustomDialog.findViewById(R.id.pi_m_ipaddr_edt3);
        ipAddress4 = alertCustomDialog.findViewById(R.id.pi_m_ipaddr_edt4);
        pp_ipAddress = alertCustomDialog.findViewById(R.id.pi_pp_ipaddr_edt);
        pp_ipAddress2 = alertCustomDialog.findViewById(R.id.pi_pp_ipaddr_edt2);
        pinpad_3_instruction = alertCustomDialog.findViewById(R.id.pinpad_3_point);

        // The IP section is hidden on models where Utils.isPrinterHardwareEnabled is false, and it
        // is also hidden further down when no IP address was set.
        if (!Utils.isPrinterHardwareEnabled(Utils.getModel())) {
            ipAddressLayout.setVisibility(View.GONE);
        }
        closeImg = alertCustomDialog.findViewById(R.id.imageViewClose);
        AppCompatImageView loaderGifImg = alertCustomDialog.findViewById(R.id.dp_loaderGifImg);

        dialogBuilder.setView(alertCustomDialog);
        // contentTxt already exists at this point, so this default text is applied; before
        // initDialog, setProgressDescription only writes a log line.
        setProgressDescription(context.getResources().getString(R.string.SENDING_TRANSACTION));
        Utils.setGlide(context, loaderGifImg, R.mipmap.umbrella_loader_large);
        // Back presses and outside taps do not close it; it closes through the close icon, the
        // timer path or closeProgressDialog.
        dialogBuilder.setCancelable(false);

        alertDialog = dialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With an alertTime of 0 no timer starts and the timer row keeps its layout default;
        // otherwise the row follows isShowTimer.
        if (alertTime != 0) {

            if (isShowTimer)
                layoutTimer.setVisibility(View.VISIBLE);
            else
                layoutTimer.setVisibility(View.GONE);

            startTimer(alertTime, alertDialog, alertCustomDialog, textViewTime, showWaitingDialog);
        }

        Utils.logPrint('E',"master_ip-1"+ showIPAddress );
        Utils.logPrint('E',"master_ip-2"+ IPAddress );

        try {
            // A set address fills the fields; a malformed one is caught inside setIPAddressMaster,
            // which then hides the section.
            if (Utils.checkStringValue(IPAddress)) {
                setIPAddressMaster(IPAddress);
            } else {
                ipAddressLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        closeImg.setOnClickListener(v -> {
            // The tap acts only while the dialog is showing: it dismisses, cancels the current
            // countdown and reports true to closeListener, not to the timer listener.
            if (alertDialog != null && alertDialog.isShowing()) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                if (countDownTimer != null)
                    countDownTimer.cancel();

                if (closeListener != null)
                    closeListener.getStatus(true);
            }
        });

        if(Utils.checkStringValue(pinpad_3_inst)){
            pinpad_3_instruction.setText(pinpad_3_inst);
        }

        // The dialog is shown only if the activity is neither finishing nor destroyed and the
        // dialog is not already up.
        if (alertDialog != null && context != null && !context.isFinishing() && !context.isDestroyed() && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    public void setIPAddressMaster(String ipAdrs) {
        try {
            if (Utils.checkStringValue(ipAdrs)) {
                // A section hidden earlier is shown again, but only on models with printer
                // hardware.
                if (ipAddressLayout.getVisibility() == View.GONE) {
                    if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                        ipAddressLayout.setVisibility(View.VISIBLE);
                    }
                }
                int[] ip_parts = new int[4];
                // Splits on literal dots and parses exactly the first four parts. With only three
                // parts, parts[3] throws, and a non-numeric part throws NumberFormatException;
                // both end in the catch, which hides the section. Any extra parts are ignored.
                String[] parts = ipAdrs.split("\\.");
                for (int i = 0; i < 4; i++) {
                    ip_parts[i] = Integer.parseInt(parts[i]);
                }
                // The first two octets go to both the ipAddress and pp_ipAddress fields; the last
                // two appear only once.
                ipAddress.setText(String.valueOf(ip_parts[0]));
                pp_ipAddress.setText(String.valueOf(ip_parts[0]));
                ipAddress2.setText(String.valueOf(ip_parts[1]));
                pp_ipAddress2.setText(String.valueOf(ip_parts[1]));
                ipAddress3.setText(String.valueOf(ip_parts[2]));
                ipAddress4.setText(String.valueOf(ip_parts[3]));
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            ipAddressLayout.setVisibility(View.GONE);
        }
    }

    public void setShowWaitingDialog(boolean showWaitingDialog) {
        this.showWaitingDialog = showWaitingDialog;
    }

    private void startTimer(long AlertTimer, AlertDialog alertDialog, View alertCustomDialog, AppCompatTextView textViewTime, boolean showWaitMoreDialog) {
        if (alertDialog != null) {
            if (isShowTimer && layoutTimer.getVisibility() == View.GONE) {
                layoutTimer.setVisibility(View.VISIBLE);
            }
            // Ticks every second and shows the remaining whole seconds by integer division, so
            // 29500 ms shows as 29 S.
            countDownTimer = new CountDownTimer(AlertTimer, 1000) {
                public void onTick(long millisUntilFinished) {
                    textViewTime.setText(" " + millisUntilFinished / 1000 + " " + "S");

                }

                public void onFinish() {
                    // The flag picks how the countdown ends: with the wait-more prompt, or with
                    // dismissal and a true status to the listener.
                    if (showWaitMoreDialog) {
                        showWaitMoreLayout(alertDialog, alertCustomDialog, textViewTime);
                    } else {
                        dismissDialogAfterTimer(alertDialog);
                    }
                }
            }.start();


        }
    }

    private void showWaitMoreLayout(AlertDialog alertDialog, View alertCustomDialog, AppCompatTextView textViewTime) {
        LinearLayout linearLayout = alertCustomDialog.findViewById(R.id.dp_dialogWaitLinear);
        AppCompatTextView timerTxt = alertCustomDialog.findViewById(R.id.dp_dialogWaitAbortTxt);
        AppCompatTextView okTxt = alertCustomDialog.findViewById(R.id.dp_dialogWaitYesTxt);
        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        // The prompt gets its own 10-second timer with wait-more off, so no answer ends in
        // dismissal and a true status.
        startTimer(10000, alertDialog, alertCustomDialog, textViewTime, false);

        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes cancels the 10-second prompt timer, starts a 30-second countdown that asks
                // again when it ends, and hides the prompt.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                startTimer(DIALOG_WAIT_TIMEOUT, alertDialog, alertCustomDialog,
                        textViewTime, true);
                if (linearLayout.getVisibility() == View.VISIBLE)
                    linearLayout.setVisibility(View.GONE);
            }
        });

        timerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abort dismisses at once and reports true to the listener.
                dismissDialogAfterTimer(alertDialog);
            }
        });
    }

    private void dismissDialogAfterTimer(AlertDialog alertDialog) {
        if (alertDialog != null && context != null && !context.isFinishing()) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
        // The listener is told true even when the activity is finishing and no dismissal happened.
        // It comes from setTimer, which is also the only setter of alertTime, so a running timer
        // means setTimer was called.
        listener.communicationStatus(true);
    }

    public void setProgressDescription(String descriptionStr) {
        // Before initDialog contentTxt is null and only a log line is written; afterwards the text
        // is updated in place.
        if (contentTxt != null) {
            Utils.logPrint('I', "Alex" + " " + "onInterimResp received View Changing");
            contentTxt.setText(descriptionStr);
        } else {
            Utils.logPrint('I', "Alex" + " " + "onInterimResp received View NULL.");
        }

    }

    public void setProgressTitle(String instruction) {
        // Does nothing until initDialog has found the title view.
        if (titleTxt != null) {
            titleTxt.setText("");
            titleTxt.setText(instruction);
        }
    }

    /**
     * Only stores the values; initDialog reads them, so this has effect only when called before
     * showProgressDialog.
     */
    public void setTimer(boolean show, int timer, CommunicationListener listener) {

        isShowTimer = show;
        alertTime = timer;
        this.listener = listener;


    }

    public void showIPAddress(boolean isShowAddress) {
        showIPAddress = isShowAddress;
    }

    public void setIpAddress(String address) {
        IPAddress = address;

    }

    public void showProgressDialog() {
        // Each call inflates a new dialog, replaces alertDialog and, when a timer is set, replaces
        // countDownTimer.
        initDialog();
    }

    public boolean isDialogShowing() {
        return alertDialog != null &&  alertDialog.isShowing();
    }

    public void showClose(StatusCallBack statusCallBack) {
        // closeImg is assigned in initDialog, so this call must follow showProgressDialog; a click
        // on the icon reports through this callback.
        closeListener = statusCallBack;
        closeImg.setVisibility(View.VISIBLE);
    }


    public void closeProgressDialog() {
        // Dismisses the dialog if it is showing and cancels the countdown; neither listener nor
        // closeListener is notified on this path.
        try {
            if (alertDialog != null) {
                try {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (final Exception e) {
            Utils.logPrint('E', "alert_exception--" + e.getMessage());
        }
    }
}
