package com.bellera.app.top.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the result tone of a transaction: an acknowledge tone on success, an error tone otherwise.
 */
public class AudioPlay {

    private static final int TONE_MS = 300;

    protected final Context context;
    protected final boolean isSuccess;

    public AudioPlay(Context context, boolean isSuccess) {
        this.context = context;
        this.isSuccess = isSuccess;
    }

    public void playTone() {
        try {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(isSuccess ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, TONE_MS);
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(toneGenerator::release, TONE_MS * 2L);
        } catch (RuntimeException e) {
            Utils.logPrint('E', "tone not played: " + e.getMessage());
        }
    }
}
