package com.bellera.app.invokekozen.secondarydisplay.listeners;

/**
 * Callback reporting the result of initialization.
 */
public interface InitCallback {
    /**
     * @param code    result code.
     * @param message result description.
     */
    void onResult(int code, String message);
}
