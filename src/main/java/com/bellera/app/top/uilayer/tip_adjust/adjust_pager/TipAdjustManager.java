/*
 * Fetches the transactions available for tip adjustment from the server and passes the parsed
 * result to a caller's callback. getTipAdjustDataFromServer checks connectivity, shows a loader,
 * builds the request through getReprintRequest and sends it with NetworkCall, using the stored
 * "tpn" value. On success the response body is parsed into a TransactionFetchModel. Each error
 * branch in the network callbacks delivers null instead, and both callbacks first dismiss the
 * loader.
 */
package com.bellera.app.top.uilayer.tip_adjust.adjust_pager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class TipAdjustManager {

    /**
     * Created lazily by the first getInstance call and then shared by all callers.
     */
    private static TipAdjustManager tipAdjust;

    /**
     * Gets instance
     */
    public static TipAdjustManager getInstance() {
        if (null == tipAdjust) {
            tipAdjust = new TipAdjustManager();
        }
        return tipAdjust;
    }

    /**
     * Fetch the transaction(s) from the server to make tip adjust request
     * @param context the context
     * @param dao the db context
     * @param statusUpdateInterface the call back
     */
    public void getTipAdjustDataFromServer(Context context, DAO dao, StatusUpdateInterface statusUpdateInterface) {
        CommonAppPreference preference = new CommonAppPreference(context);
        if (Utils.isNetWorkConnected()) {
            // The context is cast to Activity, so callers must pass an Activity. The dialog is
            // captured so that either network callback can dismiss it.
            AlertDialog alertDialog = Utils.showLoader((Activity) context, context.getString(R.string.fetching_trans), context.getResources().getString(R.string.please_wait_msg));
            // getReprintRequest calls this lambda synchronously, so the network request starts
            // before this method returns.
            getReprintRequest(data -> {
                if (data instanceof JSONObject) {
                    JSONObject responseObject = (JSONObject) data;
                    new NetworkCall();
                    // The terminal value is read from the preference key "tpn" and falls back to
                    // an empty string if it is unset.
                    NetworkCall.getInstance(context).getTxnDetailsApi(context, dao, preference.getString("tpn", ""), responseObject.toString(), new RetrofitCallBack() {
                        @Override
                        public void onSuccess(int requestCode, Object object) {
                            // A failure while dismissing the dialog, for example when its window
                            // is already gone, is only logged, so the result still reaches the
                            // caller.
                            try {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            } catch (NullPointerException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                            // Any object that is not a Retrofit Response, or a response with a
                            // null body, is reported to the caller as null.
                            if (object instanceof Response) {
                                Response response = (Response) object;
                                if (response.body() != null) {
                                    try {
                                        Gson gson = new Gson();
                                        // The body is read as a string once; a read or parse
                                        // exception goes to the catch below and yields null.
                                        TransactionFetchModel alertModel = gson.fromJson(((ResponseBody) response.body()).string(), TransactionFetchModel.class);
                                        statusUpdateInterface.getData(alertModel);
                                    } catch (Exception e) {
                                        statusUpdateInterface.getData(null);
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                } else {
                                    statusUpdateInterface.getData(null);
                                }
                            } else {
                                statusUpdateInterface.getData(null);
                            }
                        }

                        @Override
                        public void onFailure(int requestCode, Object object) {
                            try {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            } catch (NullPointerException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                            // Failure carries no detail to the caller, so callers must treat a
                            // null result as "no transactions fetched".
                            statusUpdateInterface.getData(null);
                        }
                    });
                }
            });
        } else {
            // When offline, no loader is shown, no request is sent and the callback is never
            // invoked.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepare the download txns request
     */
    private void getReprintRequest(StatusUpdateInterface statusUpdateInterface) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only txnType carries a value; the other three keys are sent as empty strings.
            jsonObject.put("tpnBatchNumber", "");
            jsonObject.put("txnType", "tipadjust");
            jsonObject.put("invoiceNumber", "");
            jsonObject.put("maskedPan", "");

            Utils.logPrint('I', "Req " + jsonObject.toString());
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        // The callback runs on the calling thread before this method returns.
        statusUpdateInterface.getData(jsonObject);
    }
}
