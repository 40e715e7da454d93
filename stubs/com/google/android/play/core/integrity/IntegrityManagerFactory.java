package com.google.android.play.core.integrity;

import android.content.Context;

// Stand-in for Play Integrity's IntegrityManagerFactory.
public class IntegrityManagerFactory {
    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
