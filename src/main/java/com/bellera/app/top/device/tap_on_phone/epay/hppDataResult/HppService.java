/*
 * Drives a hosted payment page flow from an AppCompatActivity. init gets an HPPDataViewModel
 * scoped to the activity and attaches LiveData observers for the server response, progress and
 * errors. It then passes the access token and invoice number to the view model. showHppPage stores
 * the listener and asks the view model to fetch the page, and a response with a usable link opens
 * HppWebViewActivity under request code 21. The caller must forward that activity's result Intent
 * to handleCallbackResult, which turns the status code into one listener call.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces.HPPTransactionListener;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.htpp_data.HPPRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output.ResultData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.viewmodels.HPPDataViewModel;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.viewmodels.HPPViewModelFactory;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.HppWebViewActivity;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;

public class HppService {
    private AppCompatActivity activity;
    private HPPDataViewModel viewModel = null;
    private HPPTransactionListener hppTransactionListener = null;

    public HppService(AppCompatActivity activity) {
        this.activity = activity;
    }


    public void init(HppData hppData) {
        Context context = activity;
        HPPViewModelFactory factory = new HPPViewModelFactory(context);
        // ViewModelProvider on the activity's store returns the same instance across configuration
        // changes. Calling init a second time runs init on that instance again and adds another
        // set of observers.
        viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(HPPDataViewModel.class);
        /*Initialize app payload to the view model*/
        viewModel.init(hppData);

        /*observing the data from the api*/
        viewModel.getHppLiveData().observe(activity, new Observer<HPPRespData>() {
            @Override
            public void onChanged(HPPRespData hppRespData) {
                getLinkFromTheRespData(context, hppData, hppRespData);
            }
        });

        /*progress observer*/
        viewModel.getProgressObservable().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                // LiveData observers run only while the activity is at least STARTED. Progress and
                // error updates that arrive before showHppPage sets a listener are dropped,
                // because the listener is still null.
                if (show) {
                    if (hppTransactionListener != null)
                        hppTransactionListener.onShowProgress(true);
                } else {
                    if (hppTransactionListener != null)
                        hppTransactionListener.onShowProgress(false);
                }
            }
        });

        /*Transaction error observer*/
        viewModel.getErrorDataObservable().observe(activity, new Observer<ErrorData>() {
            @Override
            public void onChanged(ErrorData errorData) {
                if (hppTransactionListener != null)
                    hppTransactionListener.onTransactionError(errorData);
            }
        });

        viewModel.setAccessToken(hppData.getAccessToken());

        viewModel.setInvoiceNumberToPayload();
    }

    /*To show HPP web view*/
    public void showHppPage(HPPTransactionListener hppTransactionListener) {
        this.hppTransactionListener = hppTransactionListener;
        // If init has not run, this only stores the listener and fetches nothing.
        if (viewModel != null) {
            /*Generating Request and hitting the sever to load the web view*/
            viewModel.getHppData();
        }
    }

    /*Extracting the link from the response data*/
    private void getLinkFromTheRespData(Context context, HppData hppData, HPPRespData hppRespData) {
        if (hppRespData != null) {
            // When message is non-null, information is used as the page link, and a link that
            // HPPUtils.checkStringValue rejects does nothing. When message is null, the response
            // goes to sendTransactionError instead. A null response is ignored.
            if (hppRespData.getMessage() != null) {
                hppRespData.getMessage();
                String link = hppRespData.getInformation();
                if (HPPUtils.checkStringValue(link)) {
                    Intent intent = new Intent(context, HppWebViewActivity.class);
                    intent.putExtra("hpp_url", link);
                    intent.putExtra("hppData", hppData);
                    // Request code 21 marks this launch, so the caller's onActivityResult can
                    // recognise it and pass the data Intent to handleCallbackResult.
                    activity.startActivityIfNeeded(intent, 21);
                }
            } else {
                viewModel.sendTransactionError(hppRespData);
            }
        }
    }

    /**
     * Maps the page's ResultData to at most one listener call, and only when a listener is set.
     * Status "200" calls onTransactionSuccess, and "11" becomes ErrorData(11, "Transaction
     * Cancelled"). Any other accepted status becomes ErrorData built from its code and message:
     * for example "404" with "Not found" gives ErrorData(404, "Not found"). A status rejected by
     * checkStringValue, or a missing result, calls onTransactionFailed. A non-numeric status such
     * as "E1" makes Integer.parseInt throw NumberFormatException. data must not be null.
     */
    public void handleCallbackResult(Intent data) {
        ResultData resultData = (ResultData) data.getSerializableExtra("resultData");
        if (resultData != null) {
            String statusCode = resultData.getStatusCode();
            if (HPPUtils.checkStringValue(statusCode)) {
                if (statusCode.equalsIgnoreCase("200")) {
                    if (hppTransactionListener != null) hppTransactionListener.onTransactionSuccess(resultData);
                } else if (statusCode.equalsIgnoreCase("11")) {
                    if (hppTransactionListener != null) {
                        ErrorData errorData = new ErrorData(Integer.parseInt("11"), "Transaction Cancelled");
                        hppTransactionListener.onTransactionError(errorData);
                    }
                } else {
                    if (hppTransactionListener != null) {
                        ErrorData errorData = new ErrorData(Integer.parseInt(resultData.getStatusCode()), resultData.getStatusMessage());
                        hppTransactionListener.onTransactionError(errorData);
                    }
                }
            } else {
                if (hppTransactionListener != null) hppTransactionListener.onTransactionFailed(resultData);
            }
        } else {
            if (hppTransactionListener != null) hppTransactionListener.onTransactionFailed(null);
        }
    }
}
