/*
 * Fetches a tipped batch report through BatchManager while a loader is shown. A report with
 * transactions opens UIBatchReportActivity for a result. Every failure notifies the optional
 * ResponseListener and shows a toast. The Activity given to the constructor supplies resources,
 * shows the loader and toasts, and launches the report screen.
 */
package com.bellera.app.top.uilayer.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.batch_report.RPBatchProfiles;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONObject;

import retrofit2.Response;

public class ReportManager {
    private Activity activity;


    /**
     * Stays null with the one-argument constructor, so every call on it is guarded.
     */
    private ResponseListener responseListener = null;

    public ReportManager(Activity activity) {
        this.activity = activity;
    }

    public ReportManager(Activity activity, ResponseListener responseListener) {
        this.activity = activity;
        this.responseListener = responseListener;
    }

    public void getTippedBatchReport(String tipType, DAO dao, boolean isClosedBatch, String loaderDescription, String tagLabel) {

        // The loader is shown before the asynchronous request, and the callback dismisses it
        // first.
        final AlertDialog alertDialog = Utils.showLoader(activity, loaderDescription, activity.getResources().getString(R.string.please_wait_msg));

        BatchManager.getTippedBatchData(activity, dao, tipType, isClosedBatch, tagLabel, new BatchCallBack() {
            @Override
            public void getData(Object result) {
                // Dismiss failures are only logged, so the result is still handled even if the
                // loader cannot be closed.
                try {
                    alertDialog.dismiss();
                } catch (IllegalArgumentException e1) {
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                } catch (NullPointerException e3) {
                    Utils.logPrint('E', Utils.stackTraceToString(e3));
                } catch (Exception e1) {
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                }

                try {
                    if (result instanceof RPBatchProfiles) {
                        RPBatchProfiles profiles = (RPBatchProfiles) result;
                        // Zero transactions counts as a failure: the listener is notified and a
                        // "no transactions" toast is shown instead of the report page.
                        if (profiles.getTotal_transactions() > 0) {

                            intentToReportPageTipped(activity, profiles, tipType, isClosedBatch);
                        } else {
                            if (responseListener != null) responseListener.onFetchFail();
                            Toast.makeText(activity, activity.getResources().getString(R.string.no_trans_report), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (responseListener != null) responseListener.onFetchFail();
                        // Any result that is not a profiles object is treated as a Retrofit
                        // Response; if it is some other type, the cast throws and the catch below
                        // shows the unable-to-parse toast.
                        Response response = (Response) result;
                        if (response != null && response.errorBody() != null) {
                            // The error body is parsed as JSON, and its "message" is shown as-is.
                            // For example, {"message":"Batch not found"} becomes that toast.
                            String errorBody = response.errorBody().string();
                            JSONObject jsonObject = new JSONObject(errorBody);
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, activity.getResources().getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e1) {
                    // Also reached by JSON or body-read errors and by a failed cast, so the
                    // listener hears about these too.
                    if (responseListener != null) responseListener.onFetchFail();
                    Toast.makeText(activity, activity.getResources().getString(R.string.unabletoparseresponse), Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                }
            }
        });

    }

    private void intentToReportPageTipped(Context context, RPBatchProfiles rpBatchProfiles, String tipType, boolean isClosedBatch) {


        Intent intent = new Intent(context, UIBatchReportActivity.class);
        intent.putExtra("intentBatchTipped", rpBatchProfiles);
        intent.putExtra("tipType", tipType);
        if (isClosedBatch) {
            intent.putExtra("intentBatchType", "closedBatch");
        } else {
            intent.putExtra("intentBatchType", "openBatch");
        }
        // The result comes back to the calling activity's onActivityResult with request code 2.
        activity.startActivityForResult(intent, 2);


    }


}
