/*
 * Callbacks a web client uses to report page start, load, redirect and failure.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces;

public interface WebClientInterface {
    void onPageStarted();

    void onPageLoaded();

    void onPageRedirect(String url);

    void onLoadFailed();
}
