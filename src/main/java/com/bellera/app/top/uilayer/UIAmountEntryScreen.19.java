package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.network.UINetworkActivity;
import com.bellera.app.top.uilayer.settings.MenuPasswordActivity;
import com.bellera.app.top.uilayer.settings.UISupportScreen;
import com.bellera.app.top.uilayer.ticket.UITicketScreen;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import retrofit2.Response;

/**
 * Amount entry screen. It routes the entered amount to the card, tip, ticket, void, batch and
 * settings flows, and receives screen timeout and final status callbacks.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    Context context;
    DAO dao = null;
    CommonAppPreference preference;
    Receipt receipt;
    private AppCompatImageView wifiIcon;
    private PopUpDialog popUpDialog = null;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    private FeeManager feeManager;
    private TransactionInfo transactionInfo;
    private String cashTotalAmount;
    private String cardTotalAmount;
    public static boolean onDestroy_status;

    /**
     * Caller must pass formattedAmnt with or without a leading dollar sign. It is stripped and
     * re-added, so actual and summed amounts both start with exactly one sign.
     */
    private void moveToNextScreen(String formattedAmnt) {
        onDestroy_status = false;
        setActualAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmnt));
        setSummedAmount(Constants.DOLLAR_SIGN + Utils.getAmountWithoutDollarSign(formattedAmnt));
        // Fee is enabled only when a FeeManager exists and reports a fee; a null manager means no
        // fee.
        setFeeEnabled(feeManager != null && feeManager.feeIsAvailable());
        // With true cash discount, the cash total is the discounted price and the card total is
        // the full amount.
        if (feeManager != null && feeManager.isTrueCashDiscountEnabled()) {
            double amount = Utils.getDoubleValue(formattedAmnt);
            double simpleDiscountAmount = feeManager.calculateSimpleDiscount(amount);
            cashTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(simpleDiscountAmount);
            cardTotalAmount = BreakUpManager.getInstance().prepareDisplayAmount(amount);
            if (feeManager.isCalculatorEnabled()) {
                String itemPrintData = preference.getString("itemsPrintData", "");
                // A one-line item list is stored only when no item print data is saved yet, and
                // never for REFUND or PRE-AUTH. Existing items are left untouched.
                if (!Utils.checkStringValue(itemPrintData) && !getTransactionTitle().equalsIgnoreCase("REFUND") && !getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                    double salePlusTip = amount;
                    double balanceAmt = simpleDiscountAmount;
                    // Discount is the gap between card and cash price. For example, 10.00 with a
                    // simple discount result of 9.60 gives 0.40.
                    double discount = salePlusTip - balanceAmt;
                    String discountAmountStr = BreakUpManager.getInstance().prepareDisplayAmount(discount);
                    ItemsListItem itemsListItem = new ItemsListItem("1", BreakUpManager.getInstance().prepareDisplayAmount(simpleDiscountAmount), BreakUpManager.getInstance().prepareDisplayAmount(amount));
                    ArrayList<ItemsListItem> data = new ArrayList<>();
                    data.add(itemsListItem);
                    JSONObject jsonObject = ItemListManager.getInstance().getItemListPrintFormat(receipt, data, itemsListItem, discountAmountStr);
                    ItemListManager.getInstance().storeDataInPreference(itemsListItem, jsonObject, context, data, discountAmountStr);
                }
            }
        }
        // Titles are matched ignoring case, then written back in upper case. Later screens
        // therefore see one spelling.
        if (getTransactionTitle().equalsIgnoreCase("REFUND")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //1. Redirect to credit card details after click refund
            setTransactionTitle("REFUND");
            // Refund-type branches each set txn code 3. EBT and debit refunds also set a
            // transaction type, 3 and 2 respectively.
            setTxnCode(3);
            // Request code 2 is shared by the card present, support, reprint and customer copy
            // screens.
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //preauth
            setTransactionTitle("PRE-AUTH");
            setTxnCode(4);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("TICKET")) {
            setTransactionTitle("TICKET");
            setTxnCode(5);
            checkTipDataforSpin("");
        } else if (getTransactionTitle().equalsIgnoreCase("EBT REFUND")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //EBT Refund
            setTransactionTitle("EBT REFUND");
            setTransactionType(3);
            setTxnCode(3);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("DEBIT REFUND")) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            //Debit Refund
            setTransactionTitle("DEBIT REFUND");
            setTransactionType(2);
            setTxnCode(3);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (getTransactionTitle().equalsIgnoreCase("DEBIT SALE")) {
            //debit sale
            setTransactionTitle("DEBIT SALE");
            setTransactionType(2);
            setTxnCode(1);
            checkTipDataforSpin("");
            closeFavBottomSheet();
        } else if (GiftManger.isActivation(getTransactionTitle())
                || GiftManger.isIssue(getTransactionTitle())
                || GiftManger.isInquiry(getTransactionTitle())
                || GiftManger.isCredit(getTransactionTitle())
                || GiftManger.isClose(getTransactionTitle())) {
            if (Utils.isLogRequired())
                new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
            startActivityForResult(new Intent(context, UICardPresentScreen.class), 2);
            closeFavBottomSheet();
        } else if (GiftManger.isRedeem(getTransactionTitle())) {
            checkTipDataforSpin("");
            closeFavBottomSheet();
        } else {
            // Any title not matched above is turned into SALE. The txn code is not set in this
            // branch.
            setTransactionTitle("SALE");
            checkTipDataforSpin("");
        }
    }

    /**
     * Requires feeManager to be set, since its PDC text is read without a null check.
     */
    private void displayPDCPrompt(String formattedAmnt) {
        // Any open popup is dismissed first, so only one prompt is on screen at a time.
        if (popUpDialog != null && popUpDialog.isShowing())
            popUpDialog.dissmissDialog();
        popUpDialog = new PopUpDialog(this);
        String message = feeManager.getPDCTxt();
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.primary));
        popUpDialog.setPosButtonTxt(getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        // The dialog cannot be cancelled. Only OK or the timeout closes it, and both continue to
        // moveToNextScreen.
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                //Moving to next screen
                if (Utils.isLogRequired())
                    logCatList.append("PDC alert timeout. Moving to next screen.").append(", ");
                // A timeout proceeds exactly like OK, so this prompt delays the transaction but
                // never stops it.
                moveToNextScreen(formattedAmnt);
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                //Moving to next screen
                if (Utils.isLogRequired())
                    logCatList.append("PDC alert- action ok. Moving to next screen.").append(", ");
                moveToNextScreen(formattedAmnt);
            }

            // Negative and neutral buttons do nothing; the positive button is the only one used.
            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }


    /**
     * onDestroy_status is cleared before every navigation in this class.
     */
    private void intentsToCustomerSupport(final Context context) {
        onDestroy_status = false;
        startActivityForResult(new Intent(context, UISupportScreen.class), 2);
        closeFavBottomSheet();
    }

    private void intentsToRePrintReceipt(final Context context) {
        onDestroy_status = false;
        closeFavBottomSheet();
        TransactionManager transactionManager = new TransactionManager(context);
        // If REPRINT is password protected, the password screen opens with request code 4 instead
        // of the reprint screen.
        boolean passwordProtectionAvailable = transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "REPRINT");
        if (passwordProtectionAvailable)
            intentsToPasswordWithConstant(context, "REPRINT", "");
        else
            startActivityForResult(new Intent(context, UIReprintReceiptActivity.class), 2);
    }


    private void intentsToCustomerCopy() {
        onDestroy_status = false;
        startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
    }

    private void intentsToNetworkPage(Context context) {
        try {
            onDestroy_status = false;
            // The wifi icon tag is cast to String and passed on as the NETWORK extra. A non-String
            // tag throws and lands in the catch.
            String network = (String) wifiIcon.getTag();
            Intent networkIntent = new Intent(context, UINetworkActivity.class);
            networkIntent.putExtra("NETWORK", network);
            startActivityForResult(networkIntent, 22);
            closeFavBottomSheet();
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }

    }

    private void intentsToVoidPage() {
        onDestroy_status = false;
        // Void is only offered while a network connection exists.
        if (Utils.isNetWorkConnected()) {
            TransactionManager transactionManager = new TransactionManager(context);
            boolean passwordProtectionAvailable = transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "VOID");
            if (passwordProtectionAvailable)
                intentsToPasswordWithConstant(context, "VOID", "");
            else
                startActivityForResult(new Intent(context, UIVoidScreen.class), 24);
        } else {
            // In spin mode an offline attempt sets spinAcceptFlag back to true, alongside the
            // toast.
            if (getSpinMode())
                preference.putBoolean("spinAcceptFlag", true);
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
        // The bottom sheet closes whether or not the void screen opened.
        closeFavBottomSheet();
    }

    /**
     * Extras depend on the runtime type of object. An empty string, as passed by the menu callers,
     * adds only the "Tittle" option.
     */
    private void intentsToPasswordWithConstant(Context context, String option, Object object) {
        onDestroy_status = false;
        closeFavBottomSheet();
        // In spin mode spinAcceptFlag is cleared before leaving for the password screen.
        if (getSpinMode())
            preference.putBoolean("spinAcceptFlag", false);
        Bundle bundle = new Bundle();
        if (object instanceof TransactionFetchModel) {
            TransactionFetchModel selectedTransactionData = (TransactionFetchModel) object;
            bundle.putSerializable("intentAdjustTip", selectedTransactionData);
            bundle.putBoolean("isFromBatchPage", false);
        }
        if (object instanceof BatchProfiles)
            bundle.putSerializable("intentBatchData", (BatchProfiles) object);
        // A List argument must be an ArrayList, because it is cast before being stored.
        if (object instanceof List)
            bundle.putSerializable("intentPreSaleData", (ArrayList) object);
        // Key strings, including the "Tittle" spelling, must match what MenuPasswordActivity
        // reads.
        bundle.putString("Tittle", option);
        Intent intent = new Intent(context, MenuPasswordActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }


    private void intentsToTicketsScreen(Context context) {
        TransactionManager transactionManager = new TransactionManager(context);
        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
                    @Override
                    public void onDataReceive(TransactionInfo info) {
                        // The credit check uses the info delivered to this callback. The password
                        // check uses the transactionInfo field.
                        if (transactionManager.getInstance(context).isCreditEnabled(info)) {
                            boolean passwordProtectionAvailable = transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "TICKET");
                            if (passwordProtectionAvailable)
                                intentsToPasswordWithConstant(context, "TICKET", "");
                            else {
                                onDestroy_status = false;
                                Intent ticketIntent = new Intent(context, UITicketScreen.class);
                                startActivityForResult(ticketIntent, 7);
                            }
                        } else {
                            // The disabled-credit toast is posted with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Utils.isLogRequired())
                                        logCatList.append("isCreditEnabled:").append(transactionManager.getInstance(context).isCreditEnabled(info)).append(", ");
                                    Toast.makeText(context, getString(R.string.plsenablecreditinsteamtocontinue), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // The sheet closes after either branch, including the disabled-credit
                        // case.
                        closeFavBottomSheet();
                    }
                }
        );


    }

    // Opens the batch page when the batch holds transactions, otherwise tells the user there are none.
    private void checkForTransaction() {
        // context is cast to Activity for the loader, so it must be an Activity.
        final AlertDialog alertDialog = Utils.showLoader((Activity) context, getResources().getString(R.string.fetching_batch), getResources().getString(R.string.please_wait_msg));
        BatchManager.getBatchData(context, dao, new BatchCallBack() {
            @Override
            public void getData(Object object) {
                // Dismiss failures are logged and ignored so the batch result is still handled.
                try {
                    alertDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (NullPointerException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                // Every failure path below, including this catch, sets spinAcceptFlag to true in
                // spin mode.
                try {
                    if (object instanceof BatchProfiles) {
                        BatchProfiles batchdata = (BatchProfiles) object;
                        if (batchdata != null) {
                            int ica_txn_count = batchdata.getTotal_transactions();
                            // Null cash or alternate payment sections throw here and end in the
                            // parse-error toast.
                            int cp_txn_count = batchdata.getCash_payment().getCash_txn_count();
                            int ap_txn_count = batchdata.getAlter_payments().getAlter_txn_count();
                            // The batch page opens if any of card, cash or alternate counts is
                            // positive. Zero or negative counts in all three mean no transactions.
                            if ((ica_txn_count <= 0) && (cp_txn_count <= 0) && (ap_txn_count <= 0)) {
                                if (getSpinMode())
                                    preference.putBoolean("spinAcceptFlag", true);
                                Toast.makeText(context, getResources().getString(R.string.no_trans), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            intentToNewBatchPage(context, batchdata);
                        } else {
                            if (getSpinMode())
                                preference.putBoolean("spinAcceptFlag", true);
                            Toast.makeText(context, getResources().getString(R.string.no_trans), Toast.LENGTH_SHORT).show();
                        }
                    } else if (object instanceof Response) {
                        if (getSpinMode())
                            preference.putBoolean("spinAcceptFlag", true);
                        Response response = (Response) object;
                        if (response != null && response.errorBody() != null) {
                            // errorBody().string() consumes the body, so it can be read only once.
                            // Non-JSON content throws into the outer catch.
                            String errorBody = response.errorBody().string();
                            JSONObject reader = new JSONObject(errorBody);
                            // The server message is shown when present; otherwise a generic error
                            // is shown.
                            if (reader.has("message")) {
                                String message = reader.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(context, getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                    } else if (object instanceof String) {
                        if (getSpinMode())
                            preference.putBoolean("spinAcceptFlag", true);
                        String error = (String) object;
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (getSpinMode())
                            preference.putBoolean("spinAcceptFlag", true);
                        Toast.makeText(context, getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    if (getSpinMode())
                        preference.putBoolean("spinAcceptFlag", true);
                    Toast.makeText(context, getResources().getString(R.string.unabletoparseresponse), Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(exception));
                }
            }
        });
    }

}
