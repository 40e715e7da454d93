/*
 * Receives the outcome of one print through onSuccess or onFailed, chosen by the result's
 * isSuccess.
 */
package com.bellera.skin.printer.api;

public interface SkinPrintCallback {

    void onSuccess(SkinPrintResult result);

    void onFailed(SkinPrintResult result);
}
