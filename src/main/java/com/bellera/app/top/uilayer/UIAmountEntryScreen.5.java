package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.framereceipt.BLBatchPrinter;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.device.printer.PrintReceipt;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.UpdateClickListener;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener,
        CalculatorFragmentListener {
    public static boolean onDestroy_status;
    Activity activity;
    Context context;
    CommonAppPreference preference;
    ProgressDialog progressDialog;
    Receipt receipt;
    private Settlement settlement;
    DAO dao = null;
    private DeviceDetails deviceDetails = null;
    private DeviceProfile deviceProfile = null;
    boolean spinSettle = false;
    BatchProfiles batchProfiles = null;
    private int traceNum = 0;
    Boolean autoSettleFlag = false;
    WeakReference<LocalSpinConnector> localSpinConnector;
    /**
     * Despite the request being framed, this path only handles a failed settlement: the request is
     * kept for logging and the failure report, and the auto-settlement state is cleared.
     */
    private void setDataToServer() {
        setTxnCode(7);
        // This is a shared static, so the new timeout stays in force for every later request, not
        // just this one.
        Constants.SOCKET_TIMEOUT = 70;
        JSONObject finalSettelmentObject = BLTransaction.BLFrameSettlementTxn(context, traceNum, batchProfiles.getBatch_number(), deviceDetails, deviceProfile);
        Utils.logPrint('I', "auto settlement request ::::" + finalSettelmentObject);
        if (preference != null) {
            // Cleared so the pending auto-settlement is not started again from this flag.
            preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
        }
        autoSettleFlag = false;
        Utils.showToastMsgInThread(context, getResources().getString(R.string.req_settlement_error));
        // If a put fails, the report still goes out with whichever fields were added before the
        // exception.
        JSONObject json = new JSONObject();
        try {
            json.put("Request", finalSettelmentObject.toString());
            json.put("message", getResources().getString(R.string.req_settlement_error));
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        // Failures not started from spin are reported, marked "Failure" and rescheduled;
        // spin-started ones are reported back through throwErrorMsg instead.
        if (!spinSettle) {
            if (Utils.isLogRequired()) {
                AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", json);
            }
            SettlementParamManager.updateStatus(this, dao, "Failure");
            SettlementParamManager.reScheduleSettlement(this, dao);
        }
        if (getSpinMode() && spinSettle) {
            throwErrorMsg(getString(R.string.req_settlement_error), Utils.getEnStringResource(context, R.string.req_settlement_error), true);
            // Transaction details are cleared only when getReversal() returns 0, so they survive
            // while that value is non-zero.
            if (getReversal() == 0) {
                clearTransactionDetails();
            }
        }

        // Closed last so the dialog stays up through every step above.
        closeProgressDialog(progressDialog);
    }

    /**
     * Heartbeat tagged "SETTLEMENT" that ends every successful path through the print chain; only
     * the update prompts are acted on, and the parameter download results are ignored.
     */
    final void sendHBAfterSettlement() {
        AsosManager.getInstance().webserviceCallForHB(context, dao, "SETTLEMENT", activity, new UpdateClickListener() {
            @Override
            public void onUpdateClicked() {
                AsosManager.getInstance().openUIUpdateScreen(context);

            }

            @Override
            public void onDismissClicked() {
                keepAppUpdateFlag();
            }

            @Override

            public void onParamDownloadSuccess() {

            }

            @Override
            public void onParamDownloadFailed(String message, String screenDisplay) {

            }

            @Override
            public void onNothingRequired() {
                //Do nothing
            }
        });

    }

    final void moveToSettlementScreen() {
        // Reset before leaving this screen for the settlement screen.
        onDestroy_status = false;
        String amountStatus = Utils.getFormattedDoubleNumber(batchProfiles.getBatch_total());
        // Falls back to Constants.DEFAULT_AMOUNT when formatting the batch total gives no usable
        // string.
        String formatted_amount = Utils.checkStringValue(amountStatus) ? Utils.checkAmountIsNegativeSign(amountStatus) : Constants.DEFAULT_AMOUNT;
        Bundle bundle = new Bundle();
        // The sign is stripped and then prefixed, so the amount carries exactly one dollar sign.
        bundle.putString("formatted_amount", Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formatted_amount));
        bundle.putString("batch_number", "" + batchProfiles.getBatch_number());
        bundle.putString("Resp", getRSPCode());
        Intent iIntentToConfirmationScreen = new Intent(context, UISettlementScreen.class);
        iIntentToConfirmationScreen.putExtras(bundle);
        autoSettleFlag = false;
        // The result comes back under request code 26, so the result handler must check for that
        // code.
        startActivityForResult(iIntentToConfirmationScreen, 26);
    }

    /**
     * Prints the auto-settlement status slip, then either continues to the batch printouts or ends
     * the settlement.
     */
    final void printCommonMessage(final String status) {
        final String model = getDeviceModelInfo();
        if (Utils.checkStringValue(model) && Utils.isPrinterHardwareEnabled(model)) {
            Utils.getDeviceNameToPrint(model);
            BLFrameJsonTxnPrint.getAutoSettlementPrintJson(status);
            Utils.logPrint('I', "printFormatResult:::null");
            PrintReceipt printReceipt = new PrintReceipt(context, null, model);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    Utils.logPrint('I', "PRINTER:::---STARTED----");
                }

                @Override
                public void onPrintProcessing() {
                    Utils.logPrint('I', "PRINTER:::---PROCESSING----");
                }

                @Override
                public void onPrintDone() {
                    Utils.logPrint('I', "PRINTER:::---DONE----");
                    // On success the chain continues with the summary, which also clears the
                    // batch; otherwise the settlement ends here.
                    if (status.equalsIgnoreCase("Success") && settlement != null && SettlementParamManager.canPrintSummery(settlement)) {
                        printBatchOut(true);
                    } else {
                        sendHBAfterSettlement();
                        autoSettleFlag = false;
                        spinSettle = false;
                        clearTransactionDetails();
                        closeProgressDialog(progressDialog);
                        Utils.logPrint('I', "autoSettleFlag3:::" + autoSettleFlag);
                    }
                }

                @Override
                public void onPrintFailed(int errorCode) {
                    Utils.logPrint('I', "PRINTER:::---FAILED----" + errorCode);
                    if (status.equalsIgnoreCase("Success")) {
                        try {
                            String printReceipt = "";
                            // spinBuffer is static and may be missing or lack the key; an empty
                            // value means spin asked for no merchant copy.
                            if (LocalSpinConnector.spinBuffer != null && LocalSpinConnector.spinBuffer.has(SpinConstants.printReceipt)) {
                                printReceipt = LocalSpinConnector.spinBuffer.getString(SpinConstants.printReceipt);
                            }
                            // Even when the status slip fails, the summary is still printed if the
                            // parameters allow it or spin asked for a "Both" or "Merchant"
                            // receipt.
                            if (settlement != null && (SettlementParamManager.canPrintSummery(settlement) || (getSpinMode() && Utils.checkStringValue(printReceipt) && (printReceipt.equalsIgnoreCase("Both") || printReceipt.equalsIgnoreCase("Merchant"))))) {
                                printBatchOut(true);
                            } else {
                                spinSettle = false;
                                autoSettleFlag = false;
                                clearTransactionDetails();
                                closeProgressDialog(progressDialog);
                            }
                        } catch (Exception e) {

                            // On any error, state is reset without the heartbeat, so the next
                            // settlement starts clean.
                            spinSettle = false;
                            autoSettleFlag = false;
                            closeProgressDialog(progressDialog);
                            clearTransactionDetails();
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    } else {
                        sendHBAfterSettlement();
                        autoSettleFlag = false;
                        spinSettle = false;
                        clearTransactionDetails();
                        closeProgressDialog(progressDialog);
                        Utils.logPrint('I', "autoSettleFlag4:::" + autoSettleFlag);
                    }
                }
            });

            printReceipt.triggerPrinter(context);
        } else {
            // With no printer, a successful settlement clears the batch here, because
            // printBatchOut, which would otherwise clear it, is never reached.
            if (status.equalsIgnoreCase("Success")) {
                BatchManager.clearBatchInfo(context, dao);
            }
            sendHBAfterSettlement();
            autoSettleFlag = false;
            spinSettle = false;

            closeProgressDialog(progressDialog);
            clearTransactionDetails();
            Utils.logPrint('I', "autoSettleFlag5:::" + autoSettleFlag);
        }
    }

    /**
     * Print chain: summary (true) then details (false). Every end of the chain resets
     * autoSettleFlag and spinSettle, clears the transaction and closes the dialog.
     */
    final void printBatchOut(final boolean isBatchSummary) {
        JSONObject print_json = null;
        final String model = getDeviceModelInfo();
        if (isBatchSummary) {
            // The clear runs on a background thread while the summary is framed from the
            // batchProfiles already held in memory.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BatchManager.clearBatchInfo(context, dao);
                }
            }).start();
            if (batchProfiles != null && Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                print_json = BLBatchPrinter.frameBatchSummaryForProfiles(batchProfiles.getBatch_number(), batchProfiles.getBatch_profiles(), receipt, context);
                Utils.logPrint('E', "--summaryDataObj--" + print_json);
                if (print_json != null) {
                    triggerPrinter(isBatchSummary, print_json, model);
                } else {
                    // With no summary to print, the details are printed with false, so the chain
                    // stops after them.
                    printCardTransactions(false, model);
                }
            } else {
                sendHBAfterSettlement();
                autoSettleFlag = false;
                spinSettle = false;
                clearTransactionDetails();
                closeProgressDialog(progressDialog);
            }
        } else {
            printCardTransactions(isBatchSummary, model);
        }
    }

    private void printCardTransactions(boolean isBatchSummary, String model) {
        JSONObject print_json;
        if (batchProfiles != null) {
            // The batch details are framed from the profiles held in memory, not from the stored
            // batch being cleared.
            print_json = BLBatchPrinter.frameBatchDetailsForProfiles(batchProfiles.getBatch_number(), batchProfiles, "DETAILS_CASH_ALTER_PRINT", receipt, context);
            Utils.logPrint('E', "--detailsDataObj--" + print_json);
            triggerPrinter(isBatchSummary, print_json, model);
        } else {
            sendHBAfterSettlement();
            autoSettleFlag = false;
            spinSettle = false;
            clearTransactionDetails();
            closeProgressDialog(progressDialog);
        }
    }

    /**
     * A null body ends the chain after clearing and closing, with no heartbeat and no flag reset.
     */
    private void triggerPrinter(boolean isBatchSummary, JSONObject printJsonArr, String model) {
        if (printJsonArr != null) {
            Utils.getDeviceNameToPrint(model);
            Utils.logPrint('I', "printFormatResult:::null");
            PrintReceipt printReceipt = new PrintReceipt(context, null, model);
            printReceipt.setPrinterInterface(new PrinterInterface() {
                @Override
                public void onPrintingStarted() {
                    Utils.logPrint('I', "PRINTER:::---STARTED----");
                }

                @Override
                public void onPrintProcessing() {
                    Utils.logPrint('I', "PRINTER:::---PROCESSING----");
                }

                @Override
                public void onPrintDone() {
                    try {
                        // A spin-started settlement on a non-pinpad device always goes on to the
                        // details after the summary.
                        if (isBatchSummary && getSpinMode() && !getPinPadMode() && spinSettle) {
                            Utils.logPrint('I', "getSpinMode");
                            printBatchOut(false);

                        } else if (isBatchSummary && (SettlementParamManager.canPrintDetails(settlement) || printCopy())) {
                            Utils.logPrint('I', "onPrintDone if");
                            printBatchOut(false);
                        } else {
                            Utils.logPrint('I', "onPrintDone else");
                            // Final step: the settlement result goes to the spin connector before
                            // the heartbeat. get() returns null once the weak reference is
                            // cleared, and that exception is handled by the catch below.
                            localSpinConnector.get().sendSettlementResponse(activity, batchProfiles);
                            sendHBAfterSettlement();
                            autoSettleFlag = false;
                            spinSettle = false;
                            clearTransactionDetails();
                            closeProgressDialog(progressDialog);
                            Utils.logPrint('I', "autoSettleFlag6:::" + autoSettleFlag);
                        }
                    } catch (Exception e) {
                        // An exception resets state but skips the heartbeat and the spin response.
                        Utils.logPrint('I', "onPrintDone exception");
                        spinSettle = false;
                        autoSettleFlag = false;
                        clearTransactionDetails();
                        closeProgressDialog(progressDialog);
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                    Utils.logPrint('I', "PRINTER:::---DONE----");
                }

                @Override
                public void onPrintFailed(final int errorCode) {
                    Utils.logPrint('I', "PRINTER:::---FAILED----" + errorCode);
                    // Posted to the UI thread because the Toast and the dialog must be touched
                    // from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                clearTransactionDetails();
                                progressDialog.closeProgressDialog();
                            }
                            String message = printReceipt.getErrorMessageBasedOnCode(context, errorCode);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            sendHBAfterSettlement();
                            autoSettleFlag = false;
                            spinSettle = false;
                            Utils.logPrint('I', "autoSettleFlag7:::" + autoSettleFlag);
                        }
                    });

                }
            });

            printReceipt.triggerPrinter(context);
        } else {
            clearTransactionDetails();
            closeProgressDialog(progressDialog);
        }
    }
}
