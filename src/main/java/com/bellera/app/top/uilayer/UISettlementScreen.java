/*
 * Shows the outcome of a settlement from intent extras: the amount, batch number and response code
 * decide the texts, colours and Lottie animations. Response code "00" counts as success and
 * anything else as failure. The screen closes with result code 27 on success or 28 on failure,
 * whether the user taps OK, presses back, or 15 seconds pass.
 */
package com.bellera.app.top.uilayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bellera.app.top.R;
import com.bellera.app.top.utility.Utils;

public class UISettlementScreen extends BaseActivity {


    private AppCompatTextView displayMsg;
    private AppCompatTextView descriptionTxt;
    private AppCompatTextView textViewAmount;
    private AppCompatTextView textViewBatch;
    private AppCompatButton btnOk;

    private LottieAnimationView showerAnimView;
    private LottieAnimationView statusAnimView;
    private LottieAnimationView simelyAnimView;

    private Context context;

    private String formattedAmount;
    private String batchNumber;
    private String respCode;

    /**
     * Held so onDestroy can cancel the pending auto-close.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        context = this;


        showerAnimView = findViewById(R.id.ast_showerAnimView);
        textViewAmount = findViewById(R.id.ast_amountTxt);
        textViewBatch = findViewById(R.id.ast_batchNumberTxt);
        btnOk = findViewById(R.id.ast_OkButton);
        statusAnimView = findViewById(R.id.ast_statusAnimView);
        displayMsg = findViewById(R.id.ast_respMsgTxt);
        simelyAnimView = findViewById(R.id.ast_simelyAnimView);
        descriptionTxt = findViewById(R.id.ast_descriptionTxt);

        getAndSetValues();
        clickListner();
        closeScreen();
    }

    private void closeScreen() {
        // Created in onCreate, so it posts to the main thread; after 15 * 1000 = 15000 ms the
        // screen closes as if OK were tapped.
        handler =  new Handler();
        handler.postDelayed(() -> {
            intentStatusCode();
        }, 15*1000);
    }

    private void getAndSetValues() {

        // getExtras() is used without a null check, so the activity must be started with extras; a
        // missing key yields null.
        formattedAmount = getIntent().getExtras().getString("formatted_amount");
        batchNumber  = getIntent().getExtras().getString("batch_number");
        respCode = getIntent().getExtras().getString("Resp");

        textViewAmount.setText(formattedAmount);
        // A batch of "12" shows "Batch 12"; when checkStringValue rejects the value the label is
        // blank.
        textViewBatch.setText(Utils.checkStringValue(batchNumber) ? "Batch "+batchNumber : "");


        // Only "00" selects the success branch; any other code, or one checkStringValue rejects,
        // shows the failure layout.
        if(Utils.checkStringValue(respCode) && respCode.equalsIgnoreCase("00")){

            textViewAmount.setTextColor(getResources().getColor(R.color.green_light));

            // A display message that passes checkStringValue replaces the default success text.
            displayMsg.setText(Utils.checkStringValue(getDisplayMsg()) ? getDisplayMsg() : getResources().getString(R.string.settle_success));
            displayMsg.setTextColor(getResources().getColor(R.color.black_light));


            showerAnimView.setAnimation("shower.json");
            statusAnimView.setAnimation("success1.json");
            simelyAnimView.setAnimation("happy.json");

            descriptionTxt.setText(getResources().getString(R.string.settle_success_msg));

        } else {

            textViewAmount.setTextColor(getResources().getColor(R.color.red));

            displayMsg.setText(Utils.checkStringValue(getDisplayMsg()) ? getDisplayMsg() : getResources().getString(R.string.settle_failed));
            displayMsg.setTextColor(getResources().getColor(R.color.red));

            // No shower animation is set on failure, so showerAnimView keeps what the layout gives
            // it.
            statusAnimView.setAnimation("failure.json");
            simelyAnimView.setAnimation("sad.json");

            descriptionTxt.setText(getResources().getString(R.string.settle_failed_msg));

        }
    }

    private void clickListner() {
        btnOk.setOnClickListener(view -> {
            intentStatusCode();
        });
    }

    private void closePage(int code) {
        setResult(code,new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes the pending auto-close so it cannot call setResult and finish after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    intentStatusCode();

    }

    /**
     * OK, back and the timer all end here, so every exit returns 27 for "00" and 28 otherwise.
     */
    private void intentStatusCode(){
        if(Utils.checkStringValue(respCode) && respCode.equalsIgnoreCase("00")){
            closePage(27);
        }else {
            closePage(28);
        }
    }
}
