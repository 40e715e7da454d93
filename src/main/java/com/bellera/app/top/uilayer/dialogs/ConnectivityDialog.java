/*
 * Runs a three-step connectivity test inside a modal dialog and reports the combined result to a
 * listener. showPopUpDialog inflates and shows the dialog, then chains the checks: a
 * NetworkChecker run, then two echo tests through NetworkCall. Each result handler updates its row
 * on the UI thread and then starts the next check. Every successful step adds one to
 * networkStatusCount, and about one second after the last result the dialog closes and calls
 * onInternetConnected only if all three passed. The public setters fill in the link-status rows
 * and need the views that are looked up when the dialog is built.
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.network_manager.NetworkChecker;
import com.bellera.app.top.business.network_manager.NetworkCheckerInterFace;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ConnectivityDialog {
    private final Activity activity;
    /**
     * Number of checks that passed in the current run; reset to 0 in initDialog, and at most 3
     * because each of the three result handlers adds one only on success.
     */
    private int networkStatusCount = 0;
    private AppCompatImageView closeImage;
    private AppCompatTextView wifiStatusTxt;
    private AppCompatTextView dataStatusTxt,ethernetStatusTxt;
    private RelativeLayout ethernetLayout;
    private AppCompatTextView preferredSimTxt;
    private AppCompatTextView networkDesTxt;

    private ProgressBar googleProgress;
    private AppCompatImageView googleStatusImage;
    private ProgressBar server1Progress;
    private AppCompatImageView server1StatusImage;
    private ProgressBar server2Progress;
    private AppCompatImageView server2StatusImage;
    private AlertDialog alertDialog;
    /**
     * Optional receiver of the final verdict; when it is left null the checks still run and the
     * dialog still closes, but nothing is reported.
     */
    private NetworkCheckerInterFace networkCheckerInterFace = null;
    /**
     * Filled in by the getUrlConnection and getCall callbacks of the corresponding checks.
     */
    private HttpURLConnection httpConnection = null;
    private Call<ResponseBody> echoText1call = null;
    private Call<ResponseBody> echoText2call = null;
    public ConnectivityDialog(Activity activity) {
        this.activity = activity;
    }

    public void setNetworkCheckerInterFace(NetworkCheckerInterFace networkCheckerInterFace) {
        this.networkCheckerInterFace = networkCheckerInterFace;
    }


    /**
     * Builds a fresh dialog from dialog_connectivity on every call, so the view fields are
     * replaced each time and the setters act on the newest dialog. Show is attempted only while
     * the activity is alive and not finishing, and any exception from show is logged; the checks
     * start even if show was skipped.
     */
    private void initDialog(DAO dao) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_connectivity, null);
        alertDialog = dialogBuilder.create();
        alertDialog.setView(view);
        alertDialog.setCanceledOnTouchOutside(false);
        closeImage=(AppCompatImageView)view.findViewById(R.id.dcc_closeImage);
        wifiStatusTxt=(AppCompatTextView)view.findViewById(R.id.dcc_wifiStatusTxt);
        dataStatusTxt=(AppCompatTextView)view.findViewById(R.id.dcc_dataStatusTxt);
        preferredSimTxt=(AppCompatTextView)view.findViewById(R.id.dcc_preferredSimTxt);
        networkDesTxt=(AppCompatTextView)view.findViewById(R.id.dcc_networkDesTxt);

        ethernetLayout=(RelativeLayout)view.findViewById(R.id.dcc_ethernetLayout);
        ethernetStatusTxt=(AppCompatTextView)view.findViewById(R.id.ethernet_StatusTxt);



        googleProgress=(ProgressBar)view.findViewById(R.id.dcc_googleProgress);
        googleStatusImage=(AppCompatImageView)view.findViewById(R.id.dcc_googleStatusImage);

        server1Progress=(ProgressBar)view.findViewById(R.id.dcc_server1Progress);
        server1StatusImage=(AppCompatImageView)view.findViewById(R.id.dcc_server1StatusImage);

        server2Progress=(ProgressBar)view.findViewById(R.id.dcc_server2Progress);
        server2StatusImage=(AppCompatImageView)view.findViewById(R.id.dcc_server2StatusImage);

        dialogBuilder.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On a released back key the dialog is marked non-cancelable again; returning false passes
        // the event on to the dialog's own handling, which then sees it as non-cancelable.
        alertDialog.setOnKeyListener((arg0, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                alertDialog.setCancelable(false);
            }
            return false;
        });

        if(activity!=null && !activity.isDestroyed() && !activity.isFinishing() && !alertDialog.isShowing()){
            try{
                alertDialog.show();
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            }
        }

        // Closing early only dismisses; the check chain keeps running and still reports to the
        // listener when the last check finishes.
        closeImage.setOnClickListener(v -> {
            dismissDialog();
        });
        // Reset before the chain starts so that a reused instance counts only this run's results.
        networkStatusCount=0;
        startNetworkChecker(dao);
    }

    /**
     * First check of the chain: shows the googleProgress spinner and runs a NetworkChecker whose
     * two outcome callbacks both lead to showGoogleServerStatus, so the chain moves on whether
     * this check passes or fails.
     */
    private void startNetworkChecker(DAO dao) {
        googleProgress.setVisibility(View.VISIBLE);
        new NetworkChecker(true, new NetworkCheckerInterFace() {
            @Override
            public void onInternetConnected() {
                showGoogleServerStatus(true,dao);

            }
            @Override
            public void onInternetNotConnected() {
                showGoogleServerStatus(false,dao);
            }

            @Override
            public void getUrlConnection(HttpURLConnection httpURLConnection) {
                httpConnection=httpURLConnection;
            }

        }).execute();
    }

    /**
     * Posts the row update to the UI thread because the caller may be a background callback. It
     * then starts server one's echo test at once from the calling thread, without waiting for the
     * posted update. A success adds 1 to networkStatusCount inside that posted runnable.
     */
    private void showGoogleServerStatus(final boolean state,DAO dao) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                googleProgress.setVisibility(View.GONE);
                if(state){
                    networkStatusCount=networkStatusCount + 1;
                    showSuccessImage(googleStatusImage);

                }
                else {
                    showFailureImage(googleStatusImage);
                }

            }
        });
        checkServerOneEchoTest(dao);
    }

    /**
     * Shows the spinner only while the result image is still GONE, that is, before this row has
     * displayed a result. Runs echoTest with true as the third argument; both success and failure
     * lead to showServer1Status, so the chain always moves on to server two.
     */
    private void checkServerOneEchoTest(DAO dao) {
        if(server1StatusImage.getVisibility()==View.GONE){
            server1Progress.setVisibility(View.VISIBLE);
        }
        new NetworkCall();
        NetworkCall.getInstance(activity).echoTest(activity, dao, true,new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int successCode, Object jsonObject) {
                showServer1Status(true,dao);
            }

            @Override
            public void onFailure(int failureCode, Object jsonObject) {
                showServer1Status(false,dao);
            }
            @Override
            public void getCall(Call<ResponseBody> call) {
                echoText1call=call;
            }
        });

    }

    /**
     * Same pattern as the first row: a UI-thread update with a count increment on success,
     * followed by the second echo test.
     */
    private void showServer1Status(final boolean state,DAO dao){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                server1Progress.setVisibility(View.GONE);
                if(state){
                    networkStatusCount=networkStatusCount + 1;
                    showSuccessImage(server1StatusImage);
                }
                else {
                    showFailureImage(server1StatusImage);
                }
            }
        });
        checkServerTwoEchoTest(activity,dao);
    }

    /**
     * Mirrors checkServerOneEchoTest for the second row, passing false instead of true to echoTest
     * and storing the call in echoText2call.
     */
    private void checkServerTwoEchoTest(Activity activity, DAO dao) {
        if(server2StatusImage.getVisibility()==View.GONE){
            server2Progress.setVisibility(View.VISIBLE);
        }
        new NetworkCall();
        NetworkCall.getInstance(activity).echoTest(activity, dao, false,new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int successCode, Object jsonObject) {
                showServer2Status(true);
            }

            @Override
            public void onFailure(int failureCode, Object jsonObject) {
                showServer2Status(false);
            }
            @Override
            public void getCall(Call<ResponseBody> call) {
                echoText2call=call;
            }
        });

    }
    /**
     * Last step: updates the second server row and starts the one-second close timer whatever the
     * result.
     */
    private void showServer2Status(final boolean state){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                server2Progress.setVisibility(View.GONE);
                if(state){
                    networkStatusCount=networkStatusCount + 1;
                    showSuccessImage(server2StatusImage);
                }
                else {
                    showFailureImage(server2StatusImage);
                }

            }
        });
        closeDialogWithDelay();
    }
    private void closeDialogWithDelay() {

        // Total time and interval are both 1000 ms, so onTick has nothing to do and onFinish fires
        // after about one second, leaving the last result visible briefly.
        new CountDownTimer(1 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Passes only when the count is 3, meaning all three checks succeeded. For
                // example, passes on the first row and server one but a failure on server two
                // gives 2, which reports not connected.
                final boolean isSucess = networkStatusCount > 2;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dismissDialogAndUpdateStatus(isSucess);
                    }
                });


            }
        }.start();


    }
    /**
     * Dismisses first, then reports. The listener is called even if the user already closed the
     * dialog, because dismissDialog does nothing when the dialog is not showing.
     */
    private void dismissDialogAndUpdateStatus(boolean isSuccess){
        dismissDialog();
        if(networkCheckerInterFace!=null){
            if(isSuccess){
                networkCheckerInterFace.onInternetConnected();
            }
            else {
                networkCheckerInterFace.onInternetNotConnected();
            }
        }
    }







    /**
     * Shows on/off text in green or red; does nothing before showPopUpDialog has looked up the
     * view.
     */
    public void setWIFIStatus(boolean state){
        if(wifiStatusTxt!=null) {
            wifiStatusTxt.setText(activity.getResources().getString((state) ? R.string.switch_on : R.string.switch_off));
            wifiStatusTxt.setTextColor((state) ? activity.getResources().getColor(R.color.green) : activity.getResources().getColor(R.color.red));
        }
    }
    /**
     * Hides the whole ethernet row when off, so the off text is never shown for it. ethernetLayout
     * has no null check, so this must be called after showPopUpDialog.
     */
    public void setEthernetStatus(boolean state){
        if(state) {
            ethernetLayout.setVisibility(View.VISIBLE);
            if (ethernetStatusTxt != null) {
                ethernetStatusTxt.setText(activity.getResources().getString((state) ? R.string.switch_on : R.string.switch_off));
                ethernetStatusTxt.setTextColor((state) ? activity.getResources().getColor(R.color.green) : activity.getResources().getColor(R.color.red));
            }
        }
        else{
            ethernetLayout.setVisibility(View.GONE);
        }
    }
    public void setCellularDataStatus(boolean state){
        if(dataStatusTxt!=null) {
            dataStatusTxt.setText(activity.getResources().getString((state) ? R.string.switch_on : R.string.switch_off));
            dataStatusTxt.setTextColor((state) ? activity.getResources().getColor(R.color.green) : activity.getResources().getColor(R.color.red));
        }
    }
    /**
     * Hides the SIM row when Utils.checkStringValue rejects the value, instead of showing it.
     */
    public void setPreferredSIM(String preferredSim){
        if(preferredSimTxt!=null) {
            if(Utils.checkStringValue(preferredSim)){
                preferredSimTxt.setVisibility(View.VISIBLE);
                preferredSimTxt.setText(preferredSim);
            }
            else {
                preferredSimTxt.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Logs the value, then replaces the text only when Utils.checkStringValue accepts it;
     * otherwise the previous description stays. networkDesTxt has no null check, so this must be
     * called after showPopUpDialog.
     */
    public void setNetworkDescription(String description){
        Utils.logPrint('I',"description"+description);
            if(Utils.checkStringValue(description)){
                networkDesTxt.setText(description);
            }
    }
    public void showPopUpDialog(DAO dao){
        initDialog(dao);
    }
    /**
     * Clears Utils.isWificonnectenabled only when a dismiss actually happens; exceptions from
     * dismiss are logged rather than thrown.
     */
    public void dismissDialog(){
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                Utils.isWificonnectenabled = false;
                alertDialog.dismiss();
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
    }

    /**
     * Returns false before showPopUpDialog has created the dialog.
     */
    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }
    /**
     * Reveals the image if hidden, then draws a white check on a green circle; showFailureImage
     * does the same with a white cross on red.
     */
    private void showSuccessImage(AppCompatImageView imageView){
        if(imageView.getVisibility()== View.GONE){
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setBackground(activity.getResources().getDrawable(R.drawable.circle_green));
        imageView.setImageResource(R.drawable.ic_check_white);
    }
    private void showFailureImage(AppCompatImageView imageView){
        if(imageView.getVisibility()== View.GONE){
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setBackground(activity.getResources().getDrawable(R.drawable.circle_red));
        imageView.setImageResource(R.drawable.ic_close_white);
    }
}
