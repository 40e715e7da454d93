package com.bellera.app.invokekozen.swipereader.common;

import android.content.Context;

import com.bellera.app.invokekozen.swipereader.helpers.Constants;
import com.bellera.app.invokekozen.swipereader.listeners.CardReader;
import com.bellera.app.invokekozen.swipereader.listeners.SwipeResult;

import vendor.kozen.hardware.msr.V1_0.IMsr;
import vendor.kozen.hardware.msr.V1_0.IMsrCallback;

/**
 * Reads one swipe from the device's magnetic stripe reader within the timeout (in seconds) and
 * reports the track data, a timeout or a failure.
 */
public class MsrReader implements CardReader {

    private final Context context;
    private final int timeout;
    private SwipeResult swipeResult;
    private IMsr msrService;

    public MsrReader(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;
    }

    public void read(SwipeResult result) {
        this.swipeResult = result;
        read();
    }

    @Override
    public void read() {
        try {
            msrService = IMsr.getService();
            msrService.setTimeout(timeout * 1000);
            msrService.setCallback(new IMsrCallback() {
                @Override
                public void onSwipe(String trackData) {
                    if (swipeResult != null) {
                        swipeResult.onSuccess(trackData);
                    }
                }

                @Override
                public void onTimeOut() {
                    if (swipeResult != null) {
                        swipeResult.onTimeOut(Constants.TIMEOUT);
                    }
                }
            });
            msrService.startRead();
        } catch (Exception e) {
            if (swipeResult != null) {
                swipeResult.onFailure(e.getMessage() != null ? e.getMessage() : Constants.FAILURE);
            }
        }
    }

    /**
     * Stops a read in progress; the same as close.
     */
    public void stop() {
        close();
    }

    @Override
    public void close() {
        try {
            if (msrService != null) {
                msrService.stopRead();
                msrService.setCallback(null);
            }
        } catch (Exception ignored) {
            // The reader is closing, nothing is left to report.
        }
        swipeResult = null;
    }
}
