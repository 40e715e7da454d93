/*
 * Screen for choosing how many parts a payment is split into and starting the split. The plus and
 * minus buttons step the count through BLSplitPay, and each step recomputes the per-split amount
 * from a SplitTxn and shows it. Confirm writes the split amount, balance, count and flags into
 * CommonAppPreference and returns result 0, while cancel turns split mode off and returns 1. When
 * split mode is already on, an abort dialog is shown, and its answer decides whether the stored
 * split data is cleared.
 */
package com.bellera.app.top.uilayer.splitpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

public class SplitTxnActivity extends AppCompatActivity {
    PopUpDialog popUpDialog;
    AppCompatImageView imageView_minus_icon, imageView_plus_icon;
    AppCompatButton imageView_confirm, imageView_cancel;
    CommonAppPreference preference;
    SplitTxn splitTxn;
    String total_amount = "";
    AppCompatImageView back_icon;
    private AppCompatTextView toolBarTitle, textview_novalue, textview_total_amt;
    AppCompatTextView split_label_value;
    AppCompatImageView next_icon;
    Context context;
    Activity activity;

    DAO dao;
    AppDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_split_txn);
        activity = this;
        context = this;
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
        View toolBar = findViewById(R.id.split_toolbar);
        toolBarTitle = toolBar.findViewById(R.id.toolBarTitle);
        next_icon = findViewById(R.id.next_icon);
        back_icon = findViewById(R.id.back_icon);
        imageView_confirm = findViewById(R.id.imageView_confirm);
        imageView_cancel = findViewById(R.id.imageView_cancel);
        imageView_minus_icon = findViewById(R.id.imageView_minus_icon);
        imageView_plus_icon = findViewById(R.id.imageView_plus_icon);
        textview_novalue = findViewById(R.id.textview_novalue);
        textview_total_amt = findViewById(R.id.textview_total_amt);
        split_label_value = findViewById(R.id.split_label_value);
        preference = new CommonAppPreference(context);
        next_icon.setVisibility(View.GONE);
        String tool_bar_title = context.getResources().getString(R.string.split_payment_title);
        setToolBarTitle(tool_bar_title);
        // Back returns 0 without writing any split state.
        back_icon.setOnClickListener(v -> closePage(0));
        // Confirm stores the split in preferences first and then closes with result 0.
        imageView_confirm.setOnClickListener(v -> {
            confirmSplitAmount();
            closePage(0);
        });
        // Cancel resets only the mode and screen flags, keeps the stored amounts, and returns 1.
        imageView_cancel.setOnClickListener(v -> {
            BLSplitPay.disableSplitMode(preference);
            closePage(1);
        });
        // The count text is rewritten first, because setFirstSplitAmt reads the count back from
        // that view.
        imageView_plus_icon.setOnClickListener(v -> {
            String string = BLSplitPay.getIncrement(textview_novalue.getText().toString());
            textview_novalue.setText(string);
            setFirstSplitAmt(textview_novalue);
        });
        imageView_minus_icon.setOnClickListener(v -> {
            String string = BLSplitPay.getDecrement(textview_novalue.getText().toString());
            textview_novalue.setText(string);
            setFirstSplitAmt(textview_novalue);
        });
        Utils.logPrint('I', "split mode----" + preference.getString("split_mode_enable_app", ""));
        // Only the value "0" takes the total from the launching intent. "1", and also an unset key
        // (default ""), read the total_amount key that confirmSplitAmount writes.
        if (preference.getString("split_mode_enable_app", "").equals("0")) {
            total_amount = getIntent().getStringExtra("total_amount");
        } else {
            total_amount = preference.getString("total_amount", "");
        }
        splitTxn = new SplitTxn();
        splitTxn.setTotal_amount(total_amount);
        textview_total_amt.setText(Constants.DOLLAR_SIGN + total_amount);
        // The abort dialog is posted to the UI thread, and the per-split amount below is still
        // computed, so the screen behind the dialog is filled in.
        if (preference.getString("split_mode_enable_app", "").equals("1"))
            showAbortDialog();
        setFirstSplitAmt(textview_novalue);
    }

    /**
     * The split amount has to be on splitTxn before getSplitBal runs, because the balance is the
     * total minus that amount. For example, 100 over 4 splits stores split_amount 25,
     * split_balance_amount 75 and current_split_no "1".
     */
    private void confirmSplitAmount() {
        splitTxn.setTotal_no_splits(textview_novalue.getText().toString());
        splitTxn.setCurrent_split_no("1");

        String split_amount_split_amount = getSplitAmt(splitTxn);
        Utils.logPrint('I', "splitamt txnt--------" + split_amount_split_amount);
        splitTxn.setSplit_amount(split_amount_split_amount);
        String split_amount = getSplitBal(splitTxn);

        if (preference != null) {
            preference.putString("total_amount", total_amount);
            preference.putString("split_mode_enable_app", "1");
            preference.putString("current_split_no", "1");
            preference.putString("split_screen_status", "0");
            preference.putString("split_amount", splitTxn.getSplit_amount());
            preference.putString("split_balance_amount", split_amount);
            preference.putString("total_split_no", splitTxn.getTotal_no_splits());
        }
    }

    /**
     * Runs on the UI thread and reads the count from the given view, not from the field of the
     * same name, then shows the first split amount. Later splits are worked out by BLSplitPay from
     * the stored balance.
     */
    public void setFirstSplitAmt(AppCompatTextView textview_novalue) {
        runOnUiThread(() -> {
            splitTxn.setTotal_no_splits(textview_novalue.getText().toString());
            splitTxn.setCurrent_split_no("1");

            String split_amount = getSplitAmt(splitTxn);

            split_label_value.setText(" $" + split_amount);
        });
    }

    /**
     * Needs both the total and the split amount set on splitTxn, and formats the result the same
     * way getSplitAmt does.
     */
    private String getSplitBal(SplitTxn splitTxn) {

        double split_bal_amount = Double.parseDouble(splitTxn.getTotal_amount()) - Double.parseDouble(splitTxn.getSplit_amount());
        String split_amount = String.valueOf(Utils.getDecimalFormatNumber(split_bal_amount));
        split_amount = Utils.convertData(split_amount);
        Utils.logPrint('I', "split bal getDecimalFormatNumber------" + split_amount);
        return split_amount;
    }

    /**
     * Divides the total by the count, so "100.00" over "3" gives 33.33… before
     * Utils.getDecimalFormatNumber. The count must be a non-zero integer.
     */
    public String getSplitAmt(SplitTxn splitTxn) {

        int tot_split_no = Integer.parseInt(splitTxn.getTotal_no_splits());
        String split_amount = String.valueOf(Utils.getDecimalFormatNumber(Double.parseDouble(splitTxn.getTotal_amount()) / tot_split_no));
        split_amount = Utils.convertData(split_amount);
        Utils.logPrint('I', "split amt getDecimalFormatNumber------" + split_amount);
        return split_amount;
    }

    /**
     * The title text and its color both come from Utils, keyed by the same title string.
     */
    private void setToolBarTitle(String toolBarTitleTxt) {

        String txnTitleName = Utils.getTxnTitleName(this, toolBarTitleTxt);
        int titleColor = Utils.getTxnTitleColor(this, toolBarTitleTxt);
        Utils.logPrint('I', "title----" + txnTitleName);
        toolBarTitle.setTextColor(titleColor);
        toolBarTitle.setText(txnTitleName);
    }

    /**
     * The result carries an empty Intent, so only the result code tells the caller which way the
     * page closed.
     */
    private void closePage(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    // Show the dialog asking to abort the running split transaction
    private void showAbortDialog() {

        runOnUiThread(() -> {
            // The dialog cannot be cancelled, so it ends only through a button or its timeout.
            popUpDialog = new PopUpDialog(SplitTxnActivity.this);

            int attr = com.google.android.material.R.attr.colorPrimary;
            int primaryColor = Utils.getColorCodeFromAttr(context, attr);

            popUpDialog.setTitle(getResources().getString(R.string.Abort_Transaction_tit), getResources().getColor(R.color.white), primaryColor);
            popUpDialog.setContent(getResources().getString(R.string.ABORT_SPLIT_TXN), getResources().getColor(R.color.black), getResources().getColor(R.color.white));

            popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
            popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
            popUpDialog.setButtonPosition(1001);
            popUpDialog.setAlertBackgroundColor(primaryColor);
            popUpDialog.setHighLightPositiveBtn(true);
            popUpDialog.setHighLightNegativeBtn(true);
            popUpDialog.setCancellable(false);
            // The timeout acts like "not now": the dialog is dismissed and the page closes with 1,
            // leaving split mode as it was.
            popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
                @Override
                public void communicationStatus(Boolean status) {
                    Utils.logPrint('I', "communicationStatus");
                    if (popUpDialog != null)
                        popUpDialog.dissmissDialog();
                    closePage(1);
                }
            });

            popUpDialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Yes turns both flags off and clears the split data before closing with 0.
                    popUpDialog.dissmissDialog();
                    preference.putString("split_mode_enable_app", "0");
                    preference.putString("split_screen_status", "0");
                    preference.clearSplitTxnPreferenceData();
                    closePage(0);
                }

                @Override
                public void onNegativeButtonClicked() {
                    // "Not now" leaves every split key unchanged and returns 1.
                    popUpDialog.dissmissDialog();
                    closePage(1);
                }

                @Override
                public void onNeutralButtonClicked() {
                }
            });
            popUpDialog.showPopUpDialog();
        });
    }

}
