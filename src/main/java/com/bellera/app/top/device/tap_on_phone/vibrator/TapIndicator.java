/*
 * Gives haptic feedback through the system Vibrator, looked up once and cached. It does nothing on
 * devices without a vibrator, and any exception is only logged.
 */
package com.bellera.app.top.device.tap_on_phone.vibrator;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.bellera.app.top.utility.Utils;

public class TapIndicator {
    private Context context = null;
    private Vibrator vibrator = null;

    public TapIndicator(Context context) {
        this.context = context;
    }

    private boolean isDeviceSupportsVibrator(Vibrator vibrator) {
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * A single 500 ms pulse at the default strength.
     */
    public void vibrateDevice() {
        try {
            Vibrator vibrator = getVibratorService();
            if (isDeviceSupportsVibrator(vibrator))
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));


        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    public void tapVibrate() {
        try {
            Vibrator vibrator = getVibratorService();
            if (isDeviceSupportsVibrator(vibrator)) {
                // Starts at once, buzzes 50 ms, pauses 50 ms, then buzzes 50 ms again; repeat
                // index -1 plays it once, about 150 ms in all.
                long[] timings = {0, 50, 50, 50}; // off, on, off, on pattern
                vibrator.vibrate(timings, -1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * Looks up the service on first use and reuses it on later calls.
     */
    private Vibrator getVibratorService() {
        if (vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        return vibrator;
    }
}
