/*
 * Shows a non-cancelable loader dialog during a card tap. It starts with a read-success title, a
 * move-card message and hidden dots, then lets callers change the title, message and dots while it
 * is up, and dismiss it. initDialog must run first: it inflates the layout, stores the title,
 * message and dots views in the fields the setters read, and shows the dialog. Until then those
 * fields are null, so the setters do nothing. A failure while building is logged and reported
 * through AsosManager as LOADER_FAIL instead of being thrown.
 */
package com.bellera.app.top.uilayer.tap_on_phone.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.custom_view.LoadingDots;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.Objects;

public class TxnProgressDialog {

    private final Context context;
    private final DAO dao;
    private final Activity activity;
    private AlertDialog alertDialog = null;
    private AppCompatTextView textViewTitle, textViewMessage;
    private LoadingDots loadingDots;

    private AppCompatTextView getTextViewTitle() {
        return textViewTitle;
    }

    private void setTextViewTitle(AppCompatTextView textViewTitle) {
        this.textViewTitle = textViewTitle;
    }

    private AppCompatTextView getTextViewMessage() {
        return textViewMessage;
    }

    private void setTextViewMessage(AppCompatTextView textViewMessage) {
        this.textViewMessage = textViewMessage;
    }

    public void setLoadingDots(LoadingDots loadingDots) { this.loadingDots = loadingDots; }

    public LoadingDots getLoadingDots() { return loadingDots; }

    public TxnProgressDialog(Context context, DAO dao) {
        this.context = context;
        this.dao = dao;
        // The cast throws ClassCastException unless the context is an Activity;
        // closeProgressDialog uses this reference to check whether the activity is finishing.
        this.activity = (Activity) context;
    }

    public void initDialog() {
        try {
            // A second call while a dialog is showing builds nothing; after a dismiss, a call
            // builds a fresh dialog and rebinds the view fields.
            if (!isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                // The parent is null because AlertDialog supplies the container, so the lint
                // warning is suppressed.
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_loader, null);
                AppCompatTextView textViewTitleCheck = dialogView.findViewById(R.id.textViewTitle);
                AppCompatTextView textViewMessageCheck = dialogView.findViewById(R.id.textViewMessage);
                LoadingDots loadingDots = dialogView.findViewById(R.id.dl_loadingDots);
                setTextViewTitle(textViewTitleCheck);
                setTextViewMessage(textViewMessageCheck);
                setLoadingDots(loadingDots);
                textViewTitleCheck.setText(activity.getResources().getString(R.string.tap_card_read_success));
                textViewMessageCheck.setText(activity.getResources().getString(R.string.tap_move_card));
                // INVISIBLE rather than GONE keeps the dots' space in the layout, so nothing
                // shifts when setDescription later shows them.
                loadingDots.setVisibility(View.INVISIBLE);
                builder.setView(dialogView);
                // Back press and outside touches cannot close it, so only closeProgressDialog
                // dismisses it.
                builder.setCancelable(false);
                this.alertDialog = builder.create();
                // A missing window becomes an exception handled by the catch below.
                Objects.requireNonNull(this.alertDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
            }
        } catch (Exception en) {
            // Fields set before the failure stay bound even though the dialog may never have been
            // shown.
            Utils.logPrint('E', Utils.stackTraceToString(en));
            AsosManager.getInstance().sendSos(context, dao, "LOADER_FAIL", Utils.stackTraceToString(en));
        }
    }

    public void setDialogMessage(String message) {
        if (getTextViewMessage() != null) {
            getTextViewMessage().setText(message);
        }
    }

    public void setDescription(String title, String message, boolean showDots) {
        // The title changes only while the dialog is showing, but the message changes whenever it
        // is bound. The dots are only ever made visible here, so passing false leaves them as they
        // are.
        if(getTextViewTitle() != null && isShowing()) {
            getTextViewTitle().setText(title);
        }
        if(getTextViewMessage() != null) {
            getTextViewMessage().setText(message);
        }
        if(getLoadingDots() != null && showDots) {
            getLoadingDots().setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        // Returns false before initDialog and after a dismiss.
        return alertDialog != null && alertDialog.isShowing();
    }

    public void closeProgressDialog() {
        if (alertDialog != null) {
            // No dismiss happens while the activity is finishing, and the alertDialog field is
            // kept either way.
            if (activity != null && !activity.isFinishing()) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
    }

}
