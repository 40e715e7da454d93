package com.bellera.app.invokewizor.restrictedmode;

import android.content.Context;

import com.bellera.app.invokewizor.restrictedmode.models.RestrictedModeResult;

/**
 * Main entry point for WizarPOS restricted-mode platform features.
 */
public interface RestrictedModeSdk {

    /**
     * Initializes the SDK, starts binding to WizarView agent assistant, and registers a
     * status-bar unlock hook on activity resume.
     *
     * @param context any context; best to use Application context
     * @return initialization result
     */
    RestrictedModeResult initialize(Context context);

    /**
     * Releases the pull-down restriction and repeats the unlock on the next activity resume
     * (requires CLOUDPOS_LOCK_STATUS_BAR and WizarView assistant support).
     *
     * @param context context used to bind when not already initialized
     * @return operation result
     */
    RestrictedModeResult releaseStatusBarPullDownRestriction(Context context);

    /**
     * Restricts or allows dragging down the status bar.
     *
     * @param allowPullDown true to let users pull down the status bar, false to block it
     * @param context       context used to bind when not already initialized
     * @return operation result
     */
    RestrictedModeResult setStatusBarPullDownAllowed(boolean allowPullDown, Context context);

    /**
     * Releases the system-ext service connection.
     */
    void release();
}
