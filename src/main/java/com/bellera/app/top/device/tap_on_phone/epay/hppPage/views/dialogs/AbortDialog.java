/*
 * Builds and shows a confirmation dialog whose title and message depend on a type string: an abort
 * prompt or a timeout prompt. The caller creates one instance with an activity and an optional
 * listener, then calls showDialog for each prompt. Both buttons close the dialog first and then
 * report which one was pressed through the listener.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.dialogs.interfaces.AbortDialogListeners;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;

public class AbortDialog {

    /**
     * Type keys accepted by showDialog. Matching ignores case, and any other value leaves the
     * layout's default texts and button labels in place.
     */
    public static final String TYPE_ABORT   = "TYPE_ABORT";
    public static final String TYPE_TIMEOUT = "TYPE_TIMEOUT";

    private final String ABORT_TRANSACTION_TITLE   = "Abort the transaction?";
    private final String ABORT_TRANSACTION_MESSAGE = "Are you sure you want to Abort the Transaction?";

    private final String SCREEN_TIMEOUT_TITLE   = "Transaction Time Out!";
    private final String SCREEN_TIMEOUT_MESSAGE = "Are you sure you are still performing the transaction?";

    private Activity             activity              = null;
    private AbortDialogListeners abortDialogListeners  = null;

    public AbortDialog(Activity activity, AbortDialogListeners abortDialogListeners){
        this.activity = activity;
        this.abortDialogListeners = abortDialogListeners;
    }

    public void showDialog(String type){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_abort, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);

        // Returning false leaves the key event unconsumed, so the dialog's normal key handling
        // still runs after this listener.
        dialog.setOnKeyListener((di, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                dialog.setCancelable(false);
            }
            return false;
        });

        AppCompatTextView titleText      = view.findViewById(R.id.cad_titleTxt);
        AppCompatTextView contentText    = view.findViewById(R.id.cad_contentTxt);
        AppCompatTextView negativeButton = view.findViewById(R.id.cad_negativeBtn);
        AppCompatTextView positiveButton = view.findViewById(R.id.cad_positiveBtn);

        if(type.equalsIgnoreCase(TYPE_ABORT)) {
            titleText.setText(ABORT_TRANSACTION_TITLE);
            contentText.setText(ABORT_TRANSACTION_MESSAGE);
        } else if (type.equalsIgnoreCase(TYPE_TIMEOUT)) {
            titleText.setText(SCREEN_TIMEOUT_TITLE);
            contentText.setText(SCREEN_TIMEOUT_MESSAGE);
            // Only the timeout prompt relabels the negative button; the abort prompt keeps the
            // label from the layout.
            negativeButton.setText("NO");
        }

        // Dismissing first means the dialog is already closed when the listener runs. With no
        // listener, the button only closes the dialog.
        negativeButton.setOnClickListener(v -> {
            dialog.dismiss();
            if(abortDialogListeners != null)
                abortDialogListeners.onNegativeButtonClicked();
        });

        positiveButton.setOnClickListener(v -> {
            dialog.dismiss();
            if(abortDialogListeners != null)
                abortDialogListeners.onPositiveButtonClicked();
        });

        builder.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not shown on a finishing or destroyed activity, or if it is already
        // showing. Any exception from show is logged and swallowed, which leaves no dialog on
        // screen.
        if(activity != null && !activity.isDestroyed() && !activity.isFinishing() && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                HPPUtils.logPrint("-Exception-"+e.getMessage());
            }
        }
    }

}
