/*
 * Declares what a display driver offers. initialize and showView report their outcome through the
 * two callback interfaces. The other operations return int codes directly to the caller.
 */
package com.bellera.app.invokekozen.secondarydisplay.internal;

import android.content.Context;
import android.view.View;

/** Hardware adapter for the secondary display. */
public interface SecondaryDisplayDriver {
    interface DriverInitCallback {
        void onResult(int code, String message);
    }

    interface DriverResultCallback {
        void onSuccess();
        void onFailure(int code, String message);
    }

    void initialize(Context context, DriverInitCallback callback);
    boolean isReady();

    int[] getScreenResolution();

    /** @return the driver's result code, or -1 on failure */
    int showPic(String picPath);

    void showView(View view, DriverResultCallback callback);
    int setBrightness(int level);
    int setPower(boolean on);
    void release();
}
