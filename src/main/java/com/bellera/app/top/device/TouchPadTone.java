/*
 * Reads and writes the system-wide sound-effects setting behind touch feedback tones.
 */
package com.bellera.app.top.device;

import android.content.Context;
import android.provider.Settings;

import com.bellera.app.top.utility.Utils;

public class TouchPadTone {
    //Enable Touch Pad Sound on System...From app...
    public void enableTouchPadToneOnSystem(Context context, boolean isToEnableSound) {
        try {
            // Writing Settings.System needs the WRITE_SETTINGS grant; without it the
            // SecurityException is caught and only logged, leaving the setting unchanged.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, isToEnableSound ? 1 : 0);
        } catch (Exception e) {
            Utils.logPrint('E', "touch_pad-exp:--" + e.getMessage());
        }
    }

    //Check Touch Pad Sound Enable on System...
    public boolean isTouchPadToneEnabledOnSystem(Context context) {
        // Defaults to 1 when the setting is absent, so an unset value counts as enabled.
        boolean isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0;
        Utils.logPrint('E', "touch_pad-exp:--" + isEnabled);
        return isEnabled;
    }
}
