/*
 * Shows a hosted payment page in a WebView and returns the payment outcome to the launching screen
 * as a ResultData extra. onCreate reads the URL and HppData from the intent, has HPPPageViewModel
 * load the page, and reacts to its LiveData states: progress toggling, an idle timer started when
 * a page finishes loading, cancel on load failure, and a polling status fetch when the page
 * redirects back to its own URL. The close button, the abort and timeout dialogs and terminal
 * payment callbacks all finish through closePage, which stops the timer first. A connectivity
 * receiver is registered from onResume to onPause and reloads the page when the network returns.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bellera.app.top.R;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output.ResultData;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces.HPPInternetEventListener;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces.PaymentResultInterface;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.viewmodels.HPPPageModelFactory;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.viewmodels.HPPPageViewModel;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.dialogs.AbortDialog;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.dialogs.interfaces.AbortDialogListeners;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.idealTimer.IdealTimer;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.idealTimer.interfaces.IdealTimerInterface;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.noInternet.NoInternetLayout;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.paymentResult.HppPaymentResult;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPInternetEventReceiver;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;
import com.bellera.app.top.uilayer.BaseActivity;

/**
 * Implements IdealTimerInterface itself so that the idle timer reports back to
 * onIdealTimerFinished.
 */
public class HppWebViewActivity extends BaseActivity implements IdealTimerInterface {
    private Activity activity = null;
    private Context context = null;

    private AppCompatTextView toolBarTitleTxt = null;
    private AppCompatImageView closeImageView = null;
    private WebView webView = null;
    private String hppURL = null;
    private ProgressBar webViewProgress = null;
    private HppData hppData = null;
    private HPPPageViewModel hppPageViewModel = null;
    /**
     * Created only when the page redirects back for a status check; while null, the close button
     * always asks for abort confirmation and back navigates web history.
     */
    private HppPaymentResult hppPaymentResult = null;
    /**
     * Last result built from a payment callback; the close button returns it, falling back to the
     * cancel result while it is still null.
     */
    private ResultData resultData = null;
    /**
     * Non-null only between onResume and onPause; onPause nulls it so the next resume builds a new
     * receiver.
     */
    private HPPInternetEventReceiver hppInternetEventReceiver = null;
    private HPPPageModelFactory hppPageModelFactory;
    private IdealTimerInterface idealTimerInterface = null;
    private IdealTimer idealTimer = null;

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hpp_webview);

        context = this;
        activity = this;
        idealTimerInterface = HppWebViewActivity.this;

        // hppData must be present because the title and timer setup read it; a missing URL only
        // leaves the page unloaded.
        if (getIntent().hasExtra("hpp_url")) {
            hppURL = getIntent().getExtras().getString("hpp_url");
        }
        if (getIntent().hasExtra("hppData")) {
            hppData = (HppData) getIntent().getSerializableExtra("hppData");
        }


        // Deferred via post so it runs after this onCreate pass; the listener pads the content
        // view left and right by the system bar insets, sets top and bottom to zero, and passes
        // the insets on unchanged.
        getWindow().getDecorView().post(() -> {
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, 0, systemBars.right, 0);
                return insets;
            });
        }        });

        toolBarTitleTxt = findViewById(R.id.ahpp_toolBarTitleTxt);
        closeImageView = findViewById(R.id.ahpp_closeImageView);
        webView = findViewById(R.id.ahpp_webView);
        webViewProgress = findViewById(R.id.ahpp_webViewProgress);

        //To Prevent in AppRecent Screen Shot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //Initialize HPPPageModelFactory and HPPPageViewModel
        hppPageModelFactory = new HPPPageModelFactory(context);
        // Scoped to this activity's ViewModelStore; the factory supplies the Context the view
        // model's constructor needs.
        hppPageViewModel = new ViewModelProvider(getViewModelStore(), hppPageModelFactory).get(HPPPageViewModel.class);

        //WebView settings & Load the HPPURL
        hppPageViewModel.setWebView(webView);
        // setWebView must come first, because this call configures and loads the stored WebView.
        hppPageViewModel.loadUrlInToWebView(hppURL);
        //menu title
        hppPageViewModel.setTransactionTitleInToolBar(toolBarTitleTxt, hppData);

        //live Observer
        hppPageViewModel.getWebViewStateLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String state) {
                // Each case matches a constant posted by the view model; any other value is
                // ignored.
                switch (state) {
                    case HPPPageViewModel.SHOW_PROGRESS:
                        showWebProgress();
                        break;

                    case HPPPageViewModel.HIDE_PROGRESS:
                        //start timer here
                       startIdealTimer("IDEAL_HPP_PAGE");
                        hideWebProgress();
                        break;

                    case HPPPageViewModel.PAGE_LOAD_FAILED:
                        stopIdealTimer(false);
                        // A load failure closes the screen with the cancel result, code "11".
                        closePage(1, hppPageViewModel.getResultDataForCancelled());
                        break;

                    case HPPPageViewModel.GET_PAYMENT_STATUS:
                        // Creating this object marks that the status check has begun, which
                        // changes how close and back behave.
                        hppPaymentResult = new HppPaymentResult();
                        //stop timer here
                        stopIdealTimer(false);
                        getPaymentResult();
                        break;
                }
            }
        });

        //Close Menu
        closeImageView.setOnClickListener(v -> {
            // Once the payment status view is shown, closing returns the stored result or the
            // cancel result; before that, the user must confirm the abort.
            if (hppPaymentResult != null && hppPaymentResult.isStatusLinearVisible()) {
                closePage(1, resultData != null ? resultData : hppPageViewModel.getResultDataForCancelled());
            } else {
                showAbortDialog();
            }
        });

        initIdealTimer();
         hideSystemNavigationBar();
    }




    private void hideSystemNavigationBar() {
        // Only on API 35 and above: draws edge to edge and hides the status and navigation bars,
        // which reappear briefly when swiped in.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
       }
    }
    //Fetches the payment result, polling again while it is pending
    private void getPaymentResult() {
        // Each terminal callback stores resultData and finishes with result code 1; the pending
        // callback starts another request, so polling continues until a terminal callback arrives.
        hppPaymentResult.getPaymentResult(this, hppData, new PaymentResultInterface() {
            @Override
            public void onTransactionSuccess(@NonNull RespData respData) {
                // Passing true selects the success message priority in the view model.
                resultData = hppPageViewModel.getTransactionResultData(respData, true);
                HPPUtils.logPrint("-onTransactionSuccess-" + resultData.getStatusCode());
                closePage(1, resultData);
            }

            @Override
            public void onTransactionFailed(RespData respData) {
                resultData = hppPageViewModel.getTransactionResultData(respData, false);
                HPPUtils.logPrint("-onTransactionFailed-" + resultData.getStatusCode());
                closePage(1, resultData);
            }

            @Override
            public void onStatusCheckFailed(ErrorData errorData) {
                resultData = hppPageViewModel.getTransactionErrorData(errorData);
                closePage(1, resultData);
            }

            @Override
            public void onTransactionPending() {
                getPaymentResult();
            }
        });
    }

    private void showWebProgress() {
        // Only switches between GONE and VISIBLE, so a repeated state makes no change.
        if (webViewProgress.getVisibility() == View.GONE) {
            webViewProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebProgress() {
        if (webViewProgress.getVisibility() == View.VISIBLE) {
            webViewProgress.setVisibility(View.GONE);
        }
    }

    //To handle Key event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        HPPUtils.logPrint("-KeyEvent-" + keyCode);
        // The back key is consumed and never reaches the default handling, so it cannot close the
        // screen from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //To handle Back button event
    private void handleBackEvent() {
        // Web history navigation happens only before the status view appears and when history
        // exists; otherwise back does nothing.
        if (hppPaymentResult == null || !hppPaymentResult.isStatusLinearVisible()) {
            if (webView != null && webView.canGoBack()) {
                showWebProgress();
                webView.goBack();
            }
        }
    }

    //To handle showAbortDialog
    private void showAbortDialog() {
        // Confirming returns the cancel result; declining does nothing here.
        new AbortDialog(this, new AbortDialogListeners() {

            @Override
            public void onPositiveButtonClicked() {
              closePage(1, hppPageViewModel.getResultDataForCancelled());
            }

            @Override
            public void onNegativeButtonClicked() {

            }

        }).showDialog("TYPE_ABORT");
    }

    //To handle WebView clearViewCache after theActivity destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model clears and destroys the WebView it was given, so the view is unusable
        // afterwards.
        hppPageViewModel.clearWebView();
    }

    /**
     * Every caller passes 1, which equals Activity.RESULT_FIRST_USER, so the launching screen
     * tells outcomes apart by the resultData extra rather than by the code. The timer is stopped
     * first so it stops counting while the screen finishes.
     */
    private void closePage(int resultCode, ResultData resultData) {
        stopIdealTimer(false);
        Intent intent = new Intent();
        intent.putExtra("resultData", resultData);
        setResult(resultCode, intent);
        finish();
    }

    //To handle InternetEvent
    @Override
    protected void onResume() {
        super.onResume();
        // The getter builds a new receiver after each pause, so onPause always unregisters the
        // same instance that was registered here.
        registerInternetReceiver(getInternetEventListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fetches the receiver registered in onResume, unregisters it, then drops it so the next
        // resume builds another.
        unRegisterInternetReceiver(getInternetEventListener());
        hppInternetEventReceiver = null;
    }

    private HPPInternetEventReceiver getInternetEventListener() {
        if (hppInternetEventReceiver == null) {
            // One no-internet layout per receiver, shared by both callbacks so that the connected
            // callback can hide what the disconnected one showed.
            NoInternetLayout noInternetLayout = new NoInternetLayout(activity);

            hppInternetEventReceiver = new HPPInternetEventReceiver();
            hppInternetEventReceiver.setInternetEventListener(new HPPInternetEventListener() {
                @Override
                public void onNetworkConnected(String connectionType) {
                    HPPUtils.logPrint("Internet-Connected");
                    // Reconnecting reloads the original payment URL from the start through a fresh
                    // WebClient.
                    hppPageViewModel.loadUrlInToWebView(hppURL);
                    noInternetLayout.showNoInternetLayout(false);
                }

                @Override
                public void onNetworkNotConnected() {
                    HPPUtils.logPrint("Internet-NOT-Connected");
                    //Show pop screen
                    noInternetLayout.showNoInternetLayout(true);
                }
            });
        }
        return hppInternetEventReceiver;
    }

    private void registerInternetReceiver(HPPInternetEventReceiver hppInternetEventReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the platform connectivity change broadcast.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(hppInternetEventReceiver, intentFilter);
    }

    private void unRegisterInternetReceiver(HPPInternetEventReceiver internetEventReceiverAmount) {
        if (internetEventReceiverAmount != null) {
            unregisterReceiver(internetEventReceiverAmount);
        }
    }

    //To handle IdealTimer
    private void initIdealTimer() {
        // The timer length comes from hppData, and this activity receives the finish callback.
        idealTimer = new IdealTimer(hppData.getScreenIdealTimer());
        idealTimer.setIdealTimerInterface(idealTimerInterface);
    }

    private void startIdealTimer(String timerName) {
        if (idealTimer != null) {
            idealTimer.startIdealTimer(timerName);
        }
    }

    private void stopIdealTimer(boolean isContinue) {
        if (idealTimer != null) {
            idealTimer.stopIdealTimer(isContinue);
        }
    }

    private void showTimeOutAlertDialog() {
        new AbortDialog(this, new AbortDialogListeners() {

            @Override
            public void onPositiveButtonClicked() {
                // Continuing passes true, the only stop call that does; every other stop passes
                // false.
                stopIdealTimer(true);
            }

            @Override
            public void onNegativeButtonClicked() {
                // Declining on timeout ends the payment with the cancel result.
                closePage(1, hppPageViewModel.getResultDataForCancelled());
            }

        }).showDialog("TYPE_TIMEOUT");
    }

    @Override
    public void onIdealTimerFinished(String timerName) {
        // Only the page timer started on HIDE_PROGRESS raises the timeout dialog; the name is
        // matched case-insensitively and other timer names are ignored.
        if (timerName.equalsIgnoreCase("IDEAL_HPP_PAGE")) {
            showTimeOutAlertDialog();
        }
    }
}
