package com.bellera.app.top.utility;

import android.content.Context;

/**
 * Plays the card read tone once the card has been read: the same tones as AudioPlay.
 */
public class AudioPlayComplete extends AudioPlay {

    public AudioPlayComplete(Context context, boolean isSuccess) {
        super(context, isSuccess);
    }
}
