/*
 * Drives the hosted payment page WebView and turns payment outcomes into ResultData for the
 * launching screen. loadUrlInToWebView installs a WebClient whose callbacks post string states
 * (show or hide progress, load failure, fetch payment status) to one LiveData that the screen
 * observes. The result builders map a gateway response, an error, or a cancel into a status code
 * and message. The toolbar title text and colour are chosen from the request's transaction type
 * using the stored Context. setWebView must be called before any page load.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.viewmodels;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bellera.app.top.R;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output.ResultData;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.WebClient;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces.WebClientInterface;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;

public class HPPPageViewModel extends ViewModel {
    /**
     * State values posted to webViewStateLiveData; the observer switches on these exact strings.
     */
    public static final String PAGE_LOAD_FAILED = "PAGE_LOAD_FAILED";
    public static final String GET_PAYMENT_STATUS = "GET_PAYMENT_STATUS";
    public static final String SHOW_PROGRESS = "SHOW_PROGRESS";
    public static final String HIDE_PROGRESS = "HIDE_PROGRESS";
    public static final String GOOGLE_POLICES_PAGE = "https://www.google.com/intl/en/policies/";

    /**
     * Used only to read the string and colour resources for the toolbar title.
     */
    private Context context = null;
    private WebView webView = null;
    /**
     * Single channel for page states; postValue lets WebClient callbacks deliver on the main
     * thread, and values posted before delivery collapse to the last one.
     */
    private MutableLiveData<String> webViewStateLiveData = new MutableLiveData<>();

    /**
     * The constructor takes a Context, so the default ViewModelProvider factory cannot build it
     * and a custom factory must be used.
     */
    public HPPPageViewModel(Context context) {
        this.context = context;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Does nothing, and posts no state, unless HPPUtils.checkStringValue accepts the URL. The
     * stored WebView must already be set. Each call installs a fresh WebClient, so a reload after
     * reconnecting replaces the previous callbacks.
     */
    public void loadUrlInToWebView(String hppURL) {
        if (HPPUtils.checkStringValue(hppURL)) {
            WebClient webClient = new WebClient(new WebClientInterface() {
                @Override
                public void onPageStarted() {
                    webViewStateLiveData.postValue(SHOW_PROGRESS);
                }

                @Override
                public void onPageLoaded() {
                    webViewStateLiveData.postValue(HIDE_PROGRESS);
                }

                @Override
                public void onPageRedirect(String pageURL) {
                    // Only a redirect back to the exact starting URL triggers the payment status
                    // fetch; String.equals means any extra query or trailing slash counts as
                    // different, and every other navigation is ignored.
                    if (HPPUtils.checkStringValue(pageURL)) {
                        if (pageURL.equals(hppURL)) {
                            webViewStateLiveData.postValue(GET_PAYMENT_STATUS);
                        }
                    }
                }

                @Override
                public void onLoadFailed() {
                    webViewStateLiveData.postValue(PAGE_LOAD_FAILED);
                }
            });

            webView.setWebViewClient(webClient);
            // JavaScript is on for the hosted page, file and file-URL access are off, and content
            // provider access stays on.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccess(false);

            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            webView.loadUrl(hppURL);
            // Posted after loadUrl so the spinner shows at once; a later HIDE_PROGRESS from
            // onPageLoaded replaces it.
            webViewStateLiveData.postValue(SHOW_PROGRESS);
        }
    }

    /**
     * The true argument also clears disk cache files; after destroy the WebView must not be used
     * again.
     */
    public void clearWebView() {
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
    }

    public MutableLiveData<String> getWebViewStateLiveData() {
        return webViewStateLiveData;
    }

    /**
     * The status code is the gateway response code as given, and the message comes from
     * getResponseMessage; respData must be non-null.
     */
    public ResultData getTransactionResultData(RespData respData, boolean isSuccess) {
        ResultData resultData = new ResultData();
        resultData.setStatusCode(respData.getResponseCode());
        resultData.setStatusMessage(getResponseMessage(respData, isSuccess));
        resultData.setRespData(respData);
        return resultData;
    }

    /**
     * Picks the message by priority. Success: approval code, else a fixed success text. Failure:
     * error response message, then response message, then approval code, then a fixed failure
     * text. Example: a failure with no error message and response message "Declined" returns
     * "Declined".
     */
    private String getResponseMessage(RespData respData, boolean isSuccess) {
        if (isSuccess) {
            return getGatewayMessage(respData, isSuccess);
        } else {
            String errResponseMessage = respData.getErrResponseMessage();
            String responseMessage = respData.getResponseMessage();
            if (HPPUtils.checkStringValue(errResponseMessage)) {
                return errResponseMessage;
            } else if (HPPUtils.checkStringValue(responseMessage)) {
                return responseMessage;
            } else {
                return getGatewayMessage(respData, isSuccess);
            }
        }
    }

    /**
     * Returns the approval code when HPPUtils.checkStringValue accepts it; otherwise the fixed
     * text depends on isSuccess.
     */
    private String getGatewayMessage(RespData respData, boolean isSuccess) {
        String approvedCode = respData.getResponseApprovalCode();
        if (HPPUtils.checkStringValue(approvedCode)) {
            return approvedCode;
        } else {
            return isSuccess ? "Transaction Success" : "TransactionFailure";
        }
    }

    /**
     * Turns the error code into text through string concatenation, e.g. an error code 404 becomes
     * "404"; RespData is set to null because there is no gateway response.
     */
    public ResultData getTransactionErrorData(ErrorData errorData) {
        ResultData resultData = new ResultData();
        resultData.setStatusCode(errorData.getErrorCode() + "");
        resultData.setStatusMessage(errorData.getErrorMessage());
        resultData.setRespData(null);
        return resultData;
    }

    /**
     * Fixed result for user cancel, timeout and page load failure: code "11" with a cancel
     * message, and RespData left unset.
     */
    public ResultData getResultDataForCancelled() {
        ResultData resultData = new ResultData();
        resultData.setStatusCode("11");
        resultData.setStatusMessage("Transaction Cancelled");
        return resultData;
    }

    /**
     * Leaves the toolbar untouched when the request is absent; hppData itself must be non-null.
     */
    public void setTransactionTitleInToolBar(AppCompatTextView toolBarTitleTxt, HppData hppData) {
        if (hppData.getTransactionRequest() != null) {
            int txnType = hppData.getTransactionRequest().getTransactionType();
            String txnTitleName = getTxnTitleName(txnType);
            int txnTitleColor = getTxnTitleColor(txnType);

            toolBarTitleTxt.setTextColor(txnTitleColor);
            toolBarTitleTxt.setText(txnTitleName);
        }
    }

    /**
     * Type 3 maps to the pre-auth string, 4 to refund, and every other value, including 0 or
     * unknown types, to sale.
     */
    private String getTxnTitleName(int txnType) {
        String result = null;
        switch (txnType) {
            case 3:
                result = context.getResources().getString(R.string.PRE_AUTH);
                break;

            case 4:
                result = context.getResources().getString(R.string.REFUND);
                break;

            default:
                result = context.getResources().getString(R.string.sale);
                break;
        }
        return result;
    }

    /**
     * Uses the same cases as the title (3 dark blue, 4 red, anything else the primary colour), so
     * title and colour stay paired.
     */
    private int getTxnTitleColor(int txnType) {
        int result = 0;
        switch (txnType) {
            case 3:
                result = context.getResources().getColor(R.color.blue_dark1);
                break;

            case 4:
                result = context.getResources().getColor(R.color.red);
                break;

            default:
                result = context.getResources().getColor(R.color.primary);
                break;
        }
        return result;
    }
}
