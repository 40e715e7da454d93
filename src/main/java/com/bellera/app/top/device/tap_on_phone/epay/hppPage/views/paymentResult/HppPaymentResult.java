/*
 * Fetches a payment's result through a shared view model and turns it into UI. A pending, failed
 * or unreachable-status outcome is passed straight to a PaymentResultInterface. A response whose
 * data carries a success code, or an error code with a message, is first drawn into the activity's
 * status screen and then reported. getPaymentResult must run first, because it stores the
 * activity, listener and view model that the drawing methods use. The status screen's views are
 * looked up by id in the activity's layout, and the success and failure branches toggle the same
 * sections in opposite directions.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.paymentResult;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bellera.app.top.R;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.HppResultRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.viewmodels.HPPDataViewModel;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.viewmodels.HPPViewModelFactory;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces.PaymentResultInterface;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;
import com.google.gson.Gson;

public class HppPaymentResult {
    /**
     * These fields are set by getPaymentResult and read by the drawing methods; before that call
     * they are null.
     */
    private AppCompatActivity activity             = null;
    private HPPDataViewModel  hppResultViewModel   = null;
    private PaymentResultInterface paymentResultInterface = null;
    /**
     * Saved when the first result is drawn so that isStatusLinearVisible can answer without a
     * lookup; it is null until then.
     */
    private RelativeLayout statusRelative = null;

    public HppPaymentResult(){}

    public void getPaymentResult(AppCompatActivity activity, HppData hppData,
                                 PaymentResultInterface paymentResultInterface){
        this.activity = activity;
        this.paymentResultInterface = paymentResultInterface;

        // The provider is keyed on the activity's ViewModelStore, so repeat calls on one activity
        // get the same HPPDataViewModel instance. init then hands that instance the new HppData.
        HPPViewModelFactory hppViewModelFactory = new HPPViewModelFactory(activity);
        hppResultViewModel =  new ViewModelProvider(activity.getViewModelStore(),
                hppViewModelFactory).get(HPPDataViewModel.class);
        hppResultViewModel.init(hppData);

        // The observer is tied to the activity's lifecycle, so it receives updates only while the
        // activity is started. It is removed when the activity is destroyed.
        hppResultViewModel.getHppResultRespLiveData().observe(activity, new Observer<HppResultRespData>() {
            @Override
            public void onChanged(HppResultRespData hppRespData) {

                HPPUtils.logPrint("-HppResultRespData--"+new Gson().toJson(hppRespData));

                // Status is checked before data, so a Pending or Failure status, matched ignoring
                // case, wins even when data is present. Otherwise data decides, and
                // connectionError is consulted only when data is null.
                if(HPPUtils.checkStringValue(hppRespData.getStatus()) &&
                        hppRespData.getStatus().equalsIgnoreCase("Pending")) {
                    HPPUtils.logPrint("-HppResultRespData--Pending");
                    if(paymentResultInterface != null)
                        paymentResultInterface.onTransactionPending();
                } else if(HPPUtils.checkStringValue(hppRespData.getStatus()) &&
                        hppRespData.getStatus().equalsIgnoreCase("Failure")){
                    HPPUtils.logPrint("-HppResultRespData--Failure");
                    if(paymentResultInterface != null)
                        paymentResultInterface.onTransactionFailed(hppRespData.getData());
                }
                else if(hppRespData.getData() != null){
                    String responseCode = hppRespData.getData().getResponseCode();
                    // Response code "200" draws the success screen. Any other code draws the
                    // failure screen only when an error message exists, so a non-200 response
                    // without a message changes nothing and reports nothing.
                    if(HPPUtils.checkStringValue(responseCode)
                            && responseCode.equalsIgnoreCase("200")){
                        showPaymentStatusLayout(hppRespData.getData(), true);
                    } else {
                        if(HPPUtils.checkStringValue(hppRespData.getData().getErrResponseMessage())){
                            showPaymentStatusLayout(hppRespData.getData(), false);
                        }
                    }
                } else if(hppRespData.getConnectionError() != null){
                    // Copies the code and message into a new ErrorData before reporting.
                    ErrorData connectionError = new ErrorData(hppRespData.getConnectionError().getCode(),
                            hppRespData.getConnectionError().getMessage());
                    if(paymentResultInterface != null)
                        paymentResultInterface.onStatusCheckFailed(connectionError);
                }
            }
        });

        // Triggers the fetch whose result reaches the observer registered above.
        hppResultViewModel.getHppResultData();
    }

    // ------------------------------------------------------------------------------------
    // --------------------------SUCCESS / FAILURE TRANSACTION-----------------------------
    // ------------------------------------------------------------------------------------
    private void showPaymentStatusLayout(RespData respData, boolean isSuccess){

        // Draws a success or failure screen for one response. It shows the status container, hands
        // the amount to the view model, then switches between the success and decline sections.
        // The listener is called partway through, after the top section is filled.
        statusRelative                 = activity.findViewById(R.id.ahpp_statusRelative);
        // TOP SECTION
        AppCompatImageView confettiImgView   = activity.findViewById(R.id.ahpp_confettiImageView);
        AppCompatTextView amountText         = activity.findViewById(R.id.ahpp_amountTxt);
        AppCompatImageView failureStatusImg  = activity.findViewById(R.id.ahpp_statusImageView);
        LinearLayout cardInfoLinear          = activity.findViewById(R.id.ad_cardInfoLinear);
        AppCompatImageView cardTypeImg       = activity.findViewById(R.id.ahpp_cardTypeImg);
        AppCompatTextView invoiceText        = activity.findViewById(R.id.ahpp_invoiceTxt);
        AppCompatTextView cardeNumText       = activity.findViewById(R.id.ahpp_cardNumTxt);

        // BOTTOM SECTION
        LinearLayout successBottomLinear     = activity.findViewById(R.id.ahpp_successBottomLinear);
        CardView SMSCardView                 = activity.findViewById(R.id.ahpp_SMSCardView);
        CardView emailCardView               = activity.findViewById(R.id.ahpp_EmailCardView);
        CardView printCardView               = activity.findViewById(R.id.ahpp_printCardView);
        CardView noReceiptCardView           = activity.findViewById(R.id.ahpp_noReceiptCardView);
        AppCompatImageView treeImageView     = activity.findViewById(R.id.ahpp_treeImageView);
        AppCompatTextView bottomTxtView      = activity.findViewById(R.id.ahpp_bottomTxtView);

        LinearLayout declineBottomLinear     = activity.findViewById(R.id.ahpp_declineBottomLinear);
        AppCompatTextView approvalMsgTxt     = activity.findViewById(R.id.ahpp_approvalMessageTxt);
        AppCompatTextView sucMsgTxt          = activity.findViewById(R.id.ahpp_successMessageTxt);
        AppCompatButton doneButton           = activity.findViewById(R.id.ahpp_doneButton);

        // SHOW TOP SECTION VIEWS
        if(statusRelative.getVisibility() == View.GONE){
            statusRelative.setVisibility(View.VISIBLE);
        }

        // SET THE AMOUNT
        hppResultViewModel.setRespData(respData);
        hppResultViewModel.setAmountToTxtView(amountText);

        if(isSuccess){
            // SHOW TOP SECTION VIEWS
            if(cardInfoLinear.getVisibility() == View.GONE){
                cardInfoLinear.setVisibility(View.VISIBLE);
            }
            
            // RIGHT/SUCCESS TRANSACTION
            // SHOW CONFETTI ANIM VIEW
            showStatusAnimView(confettiImgView, R.raw.poper);

            hppResultViewModel.setCardTypeToImageView(cardTypeImg);
            hppResultViewModel.setCardNumberAndInvoiceNumber(cardeNumText, invoiceText);
            // The success callback runs after the card and invoice views are filled but before the
            // bottom section is switched.
            if(paymentResultInterface != null)
                paymentResultInterface.onTransactionSuccess(respData);

            // SHOW BOTTOM SECTION VIEWS
            if(successBottomLinear.getVisibility() == View.GONE){
                successBottomLinear.setVisibility(View.VISIBLE);
            }

            if(declineBottomLinear.getVisibility() == View.VISIBLE){
                declineBottomLinear.setVisibility(View.GONE);
            }

            // SHOW TREE ANIM VIEW
            showStatusAnimView(treeImageView, R.raw.tree_anim);
            setBottomLineTxt(bottomTxtView, R.string.save_earth_txt);

        } else {
            // WRONG/FAILURE TRANSACTION
            amountText.setTextColor(activity.getResources().getColor(R.color.red));

            // SHOW FAILURE ANIM VIEW
            showStatusAnimView(failureStatusImg, R.raw.failure);

            if(cardInfoLinear.getVisibility() == View.VISIBLE){
                cardInfoLinear.setVisibility(View.GONE);
            }

            hppResultViewModel.setApprovalMessageAndSuccessMsgTxt(approvalMsgTxt, sucMsgTxt);

            if(paymentResultInterface != null)
                paymentResultInterface.onTransactionFailed(respData);

            // SHOW DECLINE BOTTOM SECTION VIEWS
            if(successBottomLinear.getVisibility() == View.VISIBLE){
                successBottomLinear.setVisibility(View.GONE);
            }

            if(declineBottomLinear.getVisibility() == View.GONE){
                declineBottomLinear.setVisibility(View.VISIBLE);
            }

            // SHOW Sad ANIM VIEW
            showStatusAnimView(treeImageView, R.raw.sad_smiley);
            setBottomLineTxt(bottomTxtView, R.string.txn_declined_message);

            doneButton.setOnClickListener(v -> {

            });
        }
    }
    // SHOW ANIM VIEW AFTER GETTING A RESPONSE
    private synchronized void showStatusAnimView(AppCompatImageView successImageView, int fileName){

        // Makes the target visible, then loads the raw GIF resource with memory and disk caching
        // off, so each call decodes it afresh.
        if(successImageView.getVisibility() == View.GONE){
            successImageView.setVisibility(View.VISIBLE);
        }

        Glide.with(activity)
                .asGif()
                .load(fileName)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model,
                                                   Target<GifDrawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Sets the GIF to play once instead of looping. Returning false lets Glide
                        // put it into the view as usual.
                        resource.setLoopCount(1);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<GifDrawable> target, boolean isFirstResource) {
                        // A failed load is left to Glide's default handling, and the view stays
                        // visible.
                        return false;
                    }
                })
                .into(successImageView);
    }

    public boolean isStatusLinearVisible(){
        // Returns false until a result has been drawn, because statusRelative is set only by
        // showPaymentStatusLayout.
        return statusRelative != null && statusRelative.getVisibility() == View.VISIBLE;
    }

    private void setBottomLineTxt(AppCompatTextView bottomTxtView, int string) {
        // Takes a string resource id, not text, and resolves it through the activity's resources.
        bottomTxtView.setText(activity.getResources().getString(string));
    }
}
