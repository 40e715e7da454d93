/*
 * Fetches settlement batch reports from the network for the terminal whose TPN is stored in
 * preferences, and handles settlement response errors and local batch cleanup. The four fetch
 * methods share one pattern: NetworkCall runs the request, the body is read as a string, parsed as
 * a JSON object and mapped by Gson to a report model, and BatchCallBack.getData receives that
 * model, null, or the failure object unchanged. handleResponse reports a settlement error through
 * AsosManager and BaseActivity state, using a static JSON object shared across calls, and
 * clearBatchInfo wipes stored transaction records before the batch number advances.
 */
package com.bellera.app.top.uilayer.uibatch;

import android.content.Context;

import com.bellera.app.top.R;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.models.batch_report.RPBatchProfiles;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BatchManager {


    /**
     * Reports the open batch: getData gets a BatchProfiles on a readable body, null when there is
     * no response, no body, an empty body or any parse error, and the raw failure object from
     * onFailure.
     */
    public static void getBatchData(Context context, DAO dao, BatchCallBack batchCallBack) {

        // An unset TPN is sent as an empty string rather than stopping the call.
        String stTPN = new CommonAppPreference(context).getString("tpn", "");
        new NetworkCall();
        NetworkCall.getInstance(context).getBatchJSON(context, dao, stTPN, new RetrofitCallBack() {
            @Override
            public void onSuccess(int aPIType, Object result) {

                Response<ResponseBody> response = (Response<ResponseBody>) result;
                if (response != null && response.body() != null) {
                    try {
                        // body().string() consumes the stream, so the body is read once and the
                        // same string serves logging and parsing.
                        final String responseData = response.body().string();
                        Utils.logPrint('I', "batch_response:::" + responseData);

                        if (Utils.checkStringValue(responseData)) {
                            // Parsing through JSONObject first makes any text that is not a JSON
                            // object, such as an array, throw into the catch and yield null; Gson
                            // then maps the object's string form.
                            JSONObject jsonObject = new JSONObject(responseData);
                            Gson gson = new Gson();
                            BatchProfiles batchData = gson.fromJson(jsonObject.toString(), BatchProfiles.class);
                            batchCallBack.getData(batchData);
                        } else {
                            batchCallBack.getData(null);
                        }

                    } catch (Exception e) {
                        batchCallBack.getData(null);
                        Utils.logPrint('E', Utils.stackTraceToString(e));

                    }

                } else {
                    batchCallBack.getData(null);
                }
               }

            @Override
            public void onFailure(int aPIType, Object result) {
                // Failure results are passed on without change, so callers must handle a model,
                // null or this object in the same getData.
                batchCallBack.getData(result);
            }
        });
    }
    /**
     * Same flow as getBatchData for tipped transactions, filtered by tip type, tag label and
     * closed or open batch, mapped to RPBatchProfiles.
     */
    public static void getTippedBatchData(Context context,DAO dao,String tipType,boolean isClosedBatch,String tagLabel,BatchCallBack batchCallBack) {

        String stTPN = new CommonAppPreference(context).getString("tpn", "");
        new NetworkCall();
        NetworkCall.getInstance(context).getTippedBatchJSON(context,dao, stTPN,tipType,isClosedBatch,tagLabel,new RetrofitCallBack() {
            @Override
            public void onSuccess(int aPIType, Object result) {

                Response<ResponseBody> response = (Response<ResponseBody>) result;
                if (response != null && response.body() != null) {
                    try {
                        final String responseData = response.body().string();
                        Utils.logPrint('I', "tipped_response:::" + responseData);

                        if (Utils.checkStringValue(responseData)) {
                            JSONObject jsonObject = new JSONObject(responseData);
                            Gson gson = new Gson();
                            RPBatchProfiles batchData = gson.fromJson(jsonObject.toString(), RPBatchProfiles.class);
                            batchCallBack.getData(batchData);
                        } else {
                            batchCallBack.getData(null);
                        }

                    } catch (Exception e) {
                        batchCallBack.getData(null);
                        Utils.logPrint('E', Utils.stackTraceToString(e));

                    }

                } else {
                    batchCallBack.getData(null);
                }
               }

            @Override
            public void onFailure(int aPIType, Object result) {
                batchCallBack.getData(result);
            }
        });
    }

    /**
     * Same flow for grouped summaries, with summary and daily report type, sort field, sort order
     * and batch state sent on, mapped to BatchProfiles.
     */
    public static void getBatchGroupData(Context context, DAO dao,String summaryType,String dailyReportType,String orderByField,String order,boolean isClosedBatch,BatchCallBack batchCallBack) {

        String stTPN = new CommonAppPreference(context).getString("tpn", "");
        new NetworkCall();
        NetworkCall.getInstance(context).getBatchGroupJSON(context,dao, stTPN,summaryType, dailyReportType, orderByField, order, isClosedBatch, new RetrofitCallBack() {
            @Override
            public void onSuccess(int aPIType, Object result) {

                Response<ResponseBody> response = (Response<ResponseBody>) result;
                if (response != null && response.body() != null) {
                    try {
                        final String responseData = response.body().string();
                        Utils.logPrint('I', "group_response:::" + responseData);

                        if (Utils.checkStringValue(responseData)) {
                            JSONObject jsonObject = new JSONObject(responseData);
                            Gson gson = new Gson();
                            BatchProfiles batchData = gson.fromJson(jsonObject.toString(), BatchProfiles.class);
                            batchCallBack.getData(batchData);
                        } else {
                            batchCallBack.getData(null);
                        }

                    } catch (Exception e) {
                        batchCallBack.getData(null);
                        Utils.logPrint('E', Utils.stackTraceToString(e));

                    }

                } else {
                    batchCallBack.getData(null);
                }
               }

            @Override
            public void onFailure(int aPIType, Object result) {
                batchCallBack.getData(result);
            }
        });
    }

    /**
     * Same flow for a filtered detail list by card types, transaction types, tag value and profile
     * id, mapped to BatchData.
     */
    public static void getBatchDetailsFilter(Context context, DAO dao,String filterType,String cardTypes,String txnTypes,String tagvalue,
                                              String profileId,boolean isClosedBatch,BatchCallBack batchCallBack) {

        String stTPN = new CommonAppPreference(context).getString("tpn", "");
        new NetworkCall();
        NetworkCall.getInstance(context).getBatchDetailsFilter(context,dao, stTPN, filterType, cardTypes, txnTypes, tagvalue, profileId, isClosedBatch, new RetrofitCallBack() {
            @Override
            public void onSuccess(int aPIType, Object result) {

                Response<ResponseBody> response = (Response<ResponseBody>) result;
                if (response != null && response.body() != null) {
                    try {
                        final String responseData = response.body().string();
                        Utils.logPrint('I', "group_response:::" + responseData);

                        if (Utils.checkStringValue(responseData)) {
                            JSONObject jsonObject = new JSONObject(responseData);
                            Gson gson = new Gson();
                            BatchData batchData = gson.fromJson(jsonObject.toString(), BatchData.class);
                            batchCallBack.getData(batchData);
                        } else {
                            batchCallBack.getData(null);
                        }

                    } catch (Exception e) {
                        batchCallBack.getData(null);
                        Utils.logPrint('E', Utils.stackTraceToString(e));

                    }

                } else {
                    batchCallBack.getData(null);
                }
               }

            @Override
            public void onFailure(int aPIType, Object result) {
                batchCallBack.getData(result);
            }
        });
    }

    public static String getIp(String host) {
        // A one-element array lets the lambda store its result, since a captured local must be
        // effectively final.
        final String[] ipAddress = {""};

        final String domainName = host;
        Thread t = new Thread(() ->
        {

            String ipadd = "";

            try {
                // getByName() will give IP address of the domain
                InetAddress address = InetAddress.getByName(new URL("https://" + domainName + "/").getHost());
                ipadd = address.getHostAddress();
                ipAddress[0] = ipadd;
            } catch (UnknownHostException e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
            } catch (MalformedURLException e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

        return ipAddress[0];
    }

    /**
     * Shared by every handleResponse call: put replaces existing keys, so it holds the last call's
     * trigger, request and message.
     */
    private static JSONObject jsonObject = new JSONObject();


    /**
     * Records a settlement response error. Both branches clear the response and reference codes
     * and finish by passing "Success" to the callback; a non-null receive also sets the display
     * message, and the SOS error goes out only when logging is required.
     */
    public static void handleResponse(Context context,byte[] receive, DAO dao, JSONObject batchRequestJson, BatchCallBack batchCallBack,boolean batchAdd) {

            if (receive != null) {
                Utils.logPrint('I',"message:::" + Arrays.toString(receive));

                Utils.logPrint('I',"unPackedData:::null");

                BaseActivity.setRSPCode("");
                BaseActivity.setRRNCode("");
                BaseActivity.setDisplayMsg(context.getString(R.string.respformaterror));
                Utils.logPrint('I',"Settlement response 1 NULL");
                if (Utils.isLogRequired()) {


                    // In this branch AsosManager builds the error from the request plus the
                    // context class name and message.
                    final JSONObject error = AsosManager.getInstance().getFormedError(batchRequestJson, context.getClass().getSimpleName() + " " + context.getString(R.string.respformaterror));
                    AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", error);

                }
                batchCallBack.getData("Success");
            } else {

                BaseActivity.setRSPCode("");
                BaseActivity.setRRNCode("");
                Utils.logPrint('I',"txn mode" + BaseActivity.getTransactionMode());

                Utils.logPrint('I',"Settlement response 2 NULL");


                // In this branch the error is assembled in the static jsonObject key by key before
                // sending.
                getFormedError("TriggeredFrom", context.getClass().getSimpleName());
                getFormedError("Request", batchRequestJson.toString());
                getFormedError("ErrorMsg", "Response format error");

                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", jsonObject);
                }
                batchCallBack.getData("Success");


            }
    }

    /**
     * Plain double subtraction with no rounding: 10.5 and 2.25 give 8.25, but 0.3 and 0.1 give
     * 0.19999999999999998.
     */
    public static double getTotalDifferenceAmount(double amount, double amount1) {
        return (amount)-(amount1);
    }

    /**
     * Plain double addition with no rounding: 10.5 and 2.25 give 12.75.
     */
    public static double getTotalSumAmount(double amount, double amount1) {
        return (amount)+(amount1);
    }

    /**
     * A JSONException from put is logged and that key is left out.
     */
    private static void getFormedError(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException exp) {
            Utils.logPrint('E',Utils.stackTraceToString(exp));
        }
    }


    /**
     * Deletes the settlement, invoice, latest, wallet, reversal and send-SOS transaction records,
     * then reads the current batch number, formats it through Utils.getBatchNumber and has
     * CheckBatchNumber increment it.
     */
    public static void clearBatchInfo(Context context, DAO dao)
    {
        dao.deleteSettlementTxn();
        dao.deleteInvoice();
        dao.deleteLatestTxn();
        dao.deleteWalletTxns();
        dao.deleteReversalTxn();
        dao.deleteTxnSendSosAll();


        String batchNum = Utils.getBatchNumber(dao.getBatchNumber());
        CheckBatchNumber check = new CheckBatchNumber(context,dao,batchNum);
        check.incrementBatchNumber();
    }


}
