/*
 * Implements the driver contract with no hardware behind it: initialize sets the ready flag and
 * reports code 0, each display, brightness and power call returns or reports -1, and release
 * clears the flag again.
 */
package com.bellera.app.invokekozen.secondarydisplay.internal;

import android.content.Context;
import android.view.View;

public final class NoOpSecondaryDisplayDriver implements SecondaryDisplayDriver {

    /**
     * Only initialize sets this flag and only release clears it.
     */
    private boolean ready;

    @Override
    public void initialize(Context context, DriverInitCallback callback) {
        ready = true;
        if (callback != null) {
            callback.onResult(0, "NoOp secondary display driver ready");
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int[] getScreenResolution() {
        // Same fallback size as the Tordedex driver.
        return new int[]{378, 172};
    }

    @Override
    public int showPic(String picPath) {
        return -1;
    }

    @Override
    public void showView(View view, DriverResultCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "NoOp driver cannot show views");
        }
    }

    @Override
    public int setBrightness(int level) {
        return -1;
    }

    @Override
    public int setPower(boolean on) {
        return -1;
    }

    @Override
    public void release() {
        ready = false;
    }
}
