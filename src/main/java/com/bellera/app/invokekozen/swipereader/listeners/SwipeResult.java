package com.bellera.app.invokekozen.swipereader.listeners;

/**
 * Interface for handling card swipe results that produce string data.
 * <p>
 * Success, timeout and error outcomes are reported through distinct callbacks.
 * </p>
 */
public interface SwipeResult {

    /**
     * Called when a swipe completes successfully.
     *
     * @param result the swipe data
     */
    void onSuccess(String result);

    /**
     * Called when the swipe session times out before completion.
     *
     * @param reason the timeout description
     */
    void onTimeOut(String reason);

    /**
     * Called when the swipe session fails with an error.
     *
     * @param reason the error description
     */
    void onFailure(String reason);
}
