/*
 * Fetches pre-sale tickets and feature flags for the UI, reading settings and tickets through the
 * DAO inside BackgroundDBTask jobs and calling the network through NetworkCall, then handing each
 * result to a StatusCallBack. The flag methods each run one DAO query and report a Boolean or
 * String. The list methods show a loader, load tickets from the server or the local database, and
 * pass an ArrayList of PreSaleTicket back. The filtered offline path chains calls one ticket at a
 * time: it asks the server for the status of each pending ticket, writes settled results into the
 * local row, and then reloads the tag's list from the database. The chain keeps its position in
 * the shared index field, so an instance should run one filtered refresh at a time.
 */
package com.bellera.app.top.uilayer.pre_sale_ticket;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.business.models.PreSaleTxnFetchModel;
import com.bellera.app.top.business.models.PreSaleTxnListModel;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PreSaleManager {

    /**
     * Reads the stored TransactionInfo in doInBackground and lets TransactionManager decide;
     * onPostExecute reports false whenever the result is not a Boolean. Every method here casts
     * context to Activity, so it must be an Activity or the cast throws ClassCastException.
     */
    public void isPreSaleEnabled(Context context, DAO dao, StatusCallBack callBack) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                TransactionInfo mTransactionInfo = dao.getTransactionInfo();
                return new TransactionManager(context).isPreSaleEnabled(mTransactionInfo);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Boolean) {
                    callBack.getStatus((Boolean) result);
                } else {
                    callBack.getStatus(false);
                }
            }
        }.execute();
    }

    /**
     * Reports true only when the stored Integration's QR_CODE passes Utils.checkStringValue and
     * equals "1" ignoring case; a missing Integration or any other code gives false.
     */
    public void isQREnabled(Context context, DAO dao, StatusCallBack callBack) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.getIntegData();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Integration) {
                    Integration mIntegration = (Integration) result;
                    if (Utils.checkStringValue(mIntegration.getQR_CODE()))
                        callBack.getStatus(mIntegration.getQR_CODE().equalsIgnoreCase("1"));
                    else
                        callBack.getStatus(false);
                } else {
                    callBack.getStatus(false);
                }
            }
        }.execute();
    }

    /**
     * Folds two flags into one label: both enabled gives "BOTH", only pre-sale gives "PRE-SALE",
     * only payment links gives "SEND PAYMENT LINK", neither gives "". The callback receives one of
     * these strings, or false if the result is not a String.
     */
    public void isPreSaleAndSendPaymentLinkIsEnabled(Context context, DAO dao, StatusCallBack callBack) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                TransactionInfo mTransactionInfo = dao.getTransactionInfo();
                TransactionManager transactionManager = new TransactionManager(context);
                // Each flag is asked for again in later branches, so TransactionManager may be
                // called up to four times for one result.
                return transactionManager.isPreSaleEnabled(mTransactionInfo) && transactionManager.isSentPaymentLinkEnabled(mTransactionInfo) ?
                        "BOTH" : transactionManager.isPreSaleEnabled(mTransactionInfo) ? "PRE-SALE"
                        : transactionManager.isSentPaymentLinkEnabled(mTransactionInfo) ? "SEND PAYMENT LINK" : "";
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    callBack.getStatus((String) result);
                } else {
                    callBack.getStatus(false);
                }
            }
        }.execute();
    }

    /**
     * Unlike the other methods, this one tolerates a null dao, which yields a null result and so
     * an empty token.
     */
    public void getAuthToken(Context context, DAO dao, StatusCallBack callBack) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao != null ? dao.getIntegData() : null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof Integration) {
                    Integration mIntegration = (Integration) result;
                    // The token is returned only while QR is enabled; "1".equalsIgnoreCase keeps a
                    // null QR_CODE from throwing and treats it as disabled.
                    if ("1".equalsIgnoreCase(mIntegration.getQR_CODE()))
                        callBack.getStatus(mIntegration.getAUTH_TOKEN());
                    else
                        callBack.getStatus("");
                } else {
                    callBack.getStatus("");
                }
            }
        }.execute();
    }

    /**
     * Online mode needs a connection and fetches the list for this device's TPN; offline mode
     * reads every stored ticket. While online the callback gets a list on every success and
     * failure branch, but with no connection only an alert is shown and the callback is not
     * called.
     */
    public void getPreSaleList(Context context, boolean isOffLine, DAO dao, StatusCallBack callBack) {
        if (!isOffLine) {
            if (Utils.isNetWorkConnected()) {
                final AlertDialog alertDialog = Utils.showLoader((Activity) context, "", context.getResources().getString(R.string.please_wait_msg));
                ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
                // The loader is dismissed first in both onSuccess and onFailure, so it closes
                // before the callback runs.
                new NetworkCall().getPreSaleTxnList(context, BaseActivity.getDeviceTPNNumber(), dao, new RetrofitCallBack() {
                    @Override
                    public void onSuccess(int resultCode, Object resultObj) {
                        alertDialog.dismiss();
                        if (resultObj instanceof Response) {
                            Response response = (Response) resultObj;
                            if (response.body() != null) {
                                try {
                                    PreSaleTxnListModel responseObj = null;
                                    // Parses the raw body into PreSaleTxnListModel. A parse error,
                                    // or a null model from Gson, is caught below and the caller
                                    // gets the list as it stands, usually empty.
                                    responseObj = new Gson().fromJson(((ResponseBody) response.body()).string(), PreSaleTxnListModel.class);
                                    transactionList.clear();
                                    if (responseObj.getData() != null)
                                        transactionList.addAll(responseObj.getData());
                                    callBack.getStatus(transactionList);
                                    Utils.logPrint('I', "transactionList.size " + transactionList.size());
                                } catch (Exception e) {
                                    callBack.getStatus(transactionList);
                                    Utils.logPrint('E', Utils.stackTraceToString(e));
                                }
                            } else
                                callBack.getStatus(transactionList);
                        } else
                            callBack.getStatus(transactionList);
                    }

                    @Override
                    public void onFailure(int resultCode, Object errorObj) {
                        alertDialog.dismiss();
                        callBack.getStatus(transactionList);
                        // On failure the caller still gets an empty list, and a toast reports the
                        // error.
                        Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } else {
            final AlertDialog alertDialog = Utils.showLoader((Activity) context, "",
                    context.getResources().getString(R.string.please_wait_msg));
            ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    return dao.getAllPreSaleTickets();
                }

                @Override
                public void onPostExecute(Object result) {
                    // Anything other than a List from the DAO leaves the list empty, so the caller
                    // never receives null.
                    if (result instanceof List) {
                        transactionList.addAll((List<PreSaleTicket>) result);
                    }
                    alertDialog.dismiss();
                    callBack.getStatus(transactionList);
                }
            }.execute();
        }
    }

    /**
     * Acts only when isOffLine is true; otherwise nothing happens, and neither a loader nor a
     * callback appears. Loads the tag's tickets, keeps those still pending, and starts the
     * per-ticket status chain.
     */
    public void getPreSaleListFilter(Context
                                             context, DAO dao, boolean isOffLine, String tag, StatusCallBack callBack) {
        if (isOffLine) {
            final AlertDialog alertDialog = Utils.showLoader((Activity) context, "",
                    context.getResources().getString(R.string.please_wait_msg));
            ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    return dao.fetchSpecifiedTagList(tag);
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof List) {
                        transactionList.addAll((List<PreSaleTicket>) result);
                    }

                    ArrayList<PreSaleTicket> onlyPendingItems = new ArrayList<>();
                    for (int i = 0; i < transactionList.size(); i++) {
                        PreSaleTicket obj = transactionList.get(i);
                        String msg = obj.getResponseMessage();
                        Utils.logPrint('E', "Status msg = " + msg);
                        // Only rows whose response message equals "Pending", ignoring case, are
                        // rechecked; for example messages "Pending", "Approved" and null keep only
                        // the first.
                        if (Utils.checkStringValue(msg) && msg.equalsIgnoreCase("Pending")) {
                            onlyPendingItems.add(obj);
                        }
                    }

                    // The chain reads and advances this shared field, so it must be reset before
                    // the first call or a previous run's position would skip tickets.
                    index = 0;
                    getPreSaleListFilterStatus(context, dao, onlyPendingItems, alertDialog, callBack,tag);
                }
            }.execute();
        }
    }

    /**
     * Ends the chain by reloading the tag's tickets from the database, so rows updated during the
     * chain reach the caller with their new data. It also closes the loader that was opened in
     * getPreSaleListFilter.
     */
    public void getPreSaleListFilterFinal(Context context, String
            tag, StatusCallBack callBack, AlertDialog alertDialog, DAO dao) {
        ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                return dao.fetchSpecifiedTagList(tag);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof List) {
                    transactionList.addAll((List<PreSaleTicket>) result);
                }
                alertDialog.dismiss();
                callBack.getStatus(transactionList);
            }
        }.execute();
    }

    // Position of the pending ticket whose status is being fetched
    int index = 0;

    /**
     * Handles one ticket at position index, and each answer starts the next step through
     * updateLocalDb. With three pending tickets the calls go index 0, 1, 2, then index 3 equals
     * the size and getPreSaleListFilterFinal reloads the list. A failed request, an empty body, a
     * null status or an exception stops the chain early and returns the pending list without
     * reloading it.
     */
    private void getPreSaleListFilterStatus(Context context, DAO dao, ArrayList<PreSaleTicket> transactionList,
                                            AlertDialog alertDialog, StatusCallBack callBack, String tag) {
        Utils.logPrint('E', "pre-sale-txn-" + transactionList.size());
        Utils.logPrint('E', "pre-sale-txn-i " + index);

        if (transactionList.size() > 0) {
            if (index < transactionList.size()) {
                PreSaleTicket preSaleTicket = transactionList.get(index);
                // Copies index into a local so the callbacks below report the position they were
                // started for, since index is a mutable field.
                int position = index;
                String invoice = transactionList.get(position).getRefCode();
                // getCall is left empty because this chain never needs the Call handle.
                new NetworkCall().getPreSaleTxnStatus(context, BaseActivity.getDeviceTPNNumber(), transactionList.get(index).getRefCode(), dao, new RetrofitUpdateCallBack() {
                    @Override
                    public void getCall(Call<ResponseBody> call) {
                    }

                    @Override
                    public void onSuccess(int resultCode, Object resultObj) {
                        Utils.logPrint('E', "pre-sale-txn-" + invoice);
                        Response response = (Response) resultObj;
                        PreSaleTxnFetchModel responseObj;
                        try {
                            if (response.body() != null) {
                                // An exception here, including one thrown inside updateLocalDb,
                                // for example when getData() is null, falls to the catch block,
                                // which ends the chain.
                                responseObj = new Gson().fromJson(((ResponseBody) response.body()).string(), PreSaleTxnFetchModel.class);
                                if (responseObj != null && responseObj.getStatus() != null) {
                                    updateLocalDb(context, dao, preSaleTicket, responseObj, alertDialog, callBack, position, tag, transactionList);
                                } else {
                                    alertDialog.dismiss();
                                    callBack.getStatus(transactionList);
                                }
                            } else {
                                alertDialog.dismiss();
                                callBack.getStatus(transactionList);
                            }

                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                            alertDialog.dismiss();
                            callBack.getStatus(transactionList);
                        }
                    }

                    @Override
                    public void onFailure(int resultCode, Object errorObj) {
                        alertDialog.dismiss();
                        callBack.getStatus(transactionList);
                    }
                });
            } else {
                getPreSaleListFilterFinal(context, tag, callBack, alertDialog, dao);
            }
        } else {
            getPreSaleListFilterFinal(context, tag, callBack, alertDialog, dao);
        }
    }

    /**
     * Stores a settled result locally and then moves the chain on by one. For example, status
     * "Approved" causes a database write and then the next ticket; "Pending" or an empty status
     * skips the write.
     */
    private void updateLocalDb(Context context, DAO dao, PreSaleTicket preSale, PreSaleTxnFetchModel
            fetchModel,
                               AlertDialog alertDialog, StatusCallBack callBack, int position, String tag, ArrayList<PreSaleTicket> transactionList) {
        String statusMsg;
        // The status string is used only when the data's response message passes checkStringValue;
        // otherwise it becomes "" and the ticket counts as still pending.
        if (Utils.checkStringValue(fetchModel.getData().getResponseMessage()))
            statusMsg = fetchModel.getStatus();
        else
            statusMsg = "";

        if (Utils.checkStringValue(statusMsg) && !statusMsg.equalsIgnoreCase("Pending")) {
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    Utils.logPrint('E', "pre-sale-txn-doinbg");
                    // Looks the row up again by ref code rather than writing the in-memory object,
                    // and a row that is no longer stored is skipped without error.
                    PreSaleTicket preSaleTicketObj = dao.findPreSaleTicket(preSale.getRefCode());
                    if (preSaleTicketObj != null) {
                        setDataIntoObject(preSaleTicketObj, fetchModel);
                        dao.updatePreSaleTicket(preSaleTicketObj);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                    Utils.logPrint('E', "pre-sale-txn-doinPostExecute" + position + transactionList.size());

                    // Advancing only after the write finishes keeps the database updates in order,
                    // one at a time.
                    index++;
                    getPreSaleListFilterStatus(context, dao, transactionList, alertDialog, callBack, tag);
                }
            }.execute();
        } else {
            Utils.logPrint('E', "pre-sale-txn-else" + position + transactionList.size());
            index++;
            getPreSaleListFilterStatus(context, dao, transactionList, alertDialog, callBack, tag);
        }
    }

    /**
     * Copies fifteen result fields from the response data onto the stored ticket; the ref code
     * used to find the row is left unchanged.
     */
    private void setDataIntoObject(PreSaleTicket preSaleTicket, PreSaleTxnFetchModel
            responseObj) {
        preSaleTicket.setResponseMessage(responseObj.getData().getResponseMessage());
        preSaleTicket.setTotalAmount(responseObj.getData().getTotalAmount());
        preSaleTicket.setAmount(responseObj.getData().getAmount());
        preSaleTicket.setTips(responseObj.getData().getTips());
        preSaleTicket.setCustomFee(responseObj.getData().getCustomFee());
        preSaleTicket.setLocalTax(responseObj.getData().getLocalTax());
        preSaleTicket.setStateTax(responseObj.getData().getStateTax());
        preSaleTicket.setCardType(responseObj.getData().getCardType());
        preSaleTicket.setCardLast4Digit(responseObj.getData().getCardLast4Digit());
        preSaleTicket.setTransactionNumber(responseObj.getData().getTransactionNumber());
        preSaleTicket.setTransactionId(responseObj.getData().getTransactionId());
        preSaleTicket.setBatchNumber(responseObj.getData().getBatchNumber());
        preSaleTicket.setRrn(responseObj.getData().getRrn());
        preSaleTicket.setResponseApprovalCode(responseObj.getData().getResponseApprovalCode());
        preSaleTicket.setResponseCode(responseObj.getData().getResponseCode());
    }
}
