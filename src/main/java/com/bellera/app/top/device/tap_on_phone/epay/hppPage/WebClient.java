package com.bellera.app.top.device.tap_on_phone.epay.hppPage;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces.WebClientInterface;

/**
 * Reports the hosted payment page's loading, redirects and load failures.
 */
public class WebClient extends WebViewClient {

    private final WebClientInterface webClientInterface;

    public WebClient(WebClientInterface webClientInterface) {
        this.webClientInterface = webClientInterface;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webClientInterface.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webClientInterface.onPageLoaded();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        webClientInterface.onPageRedirect(request.getUrl().toString());
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            webClientInterface.onLoadFailed();
        }
    }
}
