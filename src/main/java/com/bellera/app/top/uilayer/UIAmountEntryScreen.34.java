package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener,
        CalculatorFragmentListener {

    private AppCompatImageView split_icon;
    Activity activity;
    Context context;
    private AppDatabase database = null;
    ReprintReceipt reprintReceipt;
    DAO dao = null;
    AsyncTask objectTask;

    /**
     * Warns about an invalid split amount. The dialog cannot be cancelled by the user, but it
     * closes itself after the medium screen timeout, and either button closes it.
     */
    private void showAlertDialogInfonew() {
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        Integer colorCode_colorPrimary = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white), colorCode_colorPrimary);
        popUpDialog.setContent(getResources().getString(R.string.valid_split_amount), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.done), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(colorCode_colorPrimary);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_MEDIUM, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean timeout) {
                popUpDialog.dissmissDialog();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNegativeButtonClicked() {
                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }

    public void setSplitOption(ValueAdd addValue) {
        // The view is changed on the UI thread, since this may be called from another thread.
        runOnUiThread(() -> {
            Utils.logPrint('I', "getSPLIT_OPTION---" + addValue.getSPLIT_OPTION());
            if (addValue.getSPLIT_OPTION().equals("1")) {
                // On a pin pad slave the icon is left as it was, even when splitting is enabled.
                if (!Utils.isPinPadSlave(context))
                    split_icon.setVisibility(View.VISIBLE);
            } else {
                split_icon.setVisibility(View.GONE);
            }
        });
    }

    private void getKeyStatus() {

    }

    @Override
    public void onAddClicked() {

    }


    /**
     * Background check for a pending receipt; if one exists, the last transaction is reprinted or
     * a reversal check runs, all on the main thread once the lookup finishes.
     */
    public class ObjectTask extends AsyncTask<Void, Void, Object> {

        public Receipt receipt;
        String print_mode;
        DeviceDetails deviceDetails;

        public ObjectTask(String print_mode) {
            this.print_mode = print_mode;
        }

        Tip tipData;

        @Override
        protected Object doInBackground(Void... voids) {
            // The receipt, device details and tip are loaded only when a pending receipt exists,
            // so they stay null whenever null is returned.
            reprintReceipt = dao.findPendingReceiptStatus(false);
            if (reprintReceipt != null) {
                receipt = dao.getReceipt();
                deviceDetails = dao.getDeviceDetails();
                tipData = dao.getTip();
                return dao.fetchLastTxn();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            if (o != null) {
                try {
                    // Releases the shared objectTask reference before printing or the reversal
                    // check starts.
                    if (objectTask != null) {
                        objectTask.cancel(true);
                        objectTask = null;
                    }

                    // Only a merchant copy flag of "1" allows a reprint; any other value goes
                    // straight to the reversal check.
                    if (receipt.getMERCHANT_COPY().equalsIgnoreCase("1")) {
                        Transaction transaction = (Transaction) o;
                        // Only response code "00" is printed; every other code goes to the
                        // reversal check instead.
                        if (transaction.getResponseCode().equalsIgnoreCase("00")) {
                            Utils.logPrint('I', "model name" + deviceDetails.getDeviceModelName());
                            setTransactionData(transaction, tipData);
                            // The model must be stored before the next line, which reads it back
                            // for the print setup.
                            BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());
                            setUpAndStartPrint(receipt, BaseActivity.getDeviceModelInfo(), tipData, false);
                        } else {
                            reversalCheck(database, dao, false);
                        }

                    } else {
                        reversalCheck(database, dao, false);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            } else {
                Utils.logPrint('I', "receipt print");
                reversalCheck(database, dao, false);

            }

        }
    }


    /**
     * Same lookup as ObjectTask, but it has no merchant copy check and falls back to
     * recheckReversalSpin rather than reversalCheck.
     */
    public class ObjectTaskSpin extends AsyncTask<Void, Void, Object> {

        public Receipt receipt;
        String print_mode;
        DeviceDetails deviceDetails;

        public ObjectTaskSpin(String print_mode) {
            this.print_mode = print_mode;
        }

        Tip tipData;

        @Override
        protected Object doInBackground(Void... voids) {
            reprintReceipt = dao.findPendingReceiptStatus(false);
            if (reprintReceipt != null) {
                receipt = dao.getReceipt();
                deviceDetails = dao.getDeviceDetails();
                tipData = dao.getTip();
                return dao.fetchLastTxn();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            if (o != null) {
                try {
                    if (objectTask != null) {
                        objectTask.cancel(true);
                        objectTask = null;
                    }
                    Transaction transaction = (Transaction) o;
                    if (transaction.getResponseCode().equalsIgnoreCase("00")) {
                        Utils.logPrint('I', "model name" + deviceDetails.getDeviceModelName());
                        setTransactionData(transaction, tipData);
                        BaseActivity.setDeviceModelInfo(deviceDetails.getDeviceModelName());
                        setUpAndStartPrint(receipt, BaseActivity.getDeviceModelInfo(), tipData, false);
                    } else {
                        recheckReversalSpin(database, dao);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            } else {
                Utils.logPrint('I', "receipt print");
                recheckReversalSpin(database, dao);

            }

        }
    }



}
