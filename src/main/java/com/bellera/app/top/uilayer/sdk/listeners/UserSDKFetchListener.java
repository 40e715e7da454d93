/*
 * Callback for a user fetch: id, handle and token, or failure.
 */
package com.bellera.app.top.uilayer.sdk.listeners;

public interface UserSDKFetchListener {
    void onUserSDKFetched(String id,String handle,String token);
    void onUserSDKFetchedFailed();
}
