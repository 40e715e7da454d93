package com.pax.poslink;

import android.content.Context;

/** Stand-in for the PAX POSLink SDK's start-up (no registry serves the SDK): keeps the default settings. */
public class POSLinkAndroid {
    static CommSetting defaultSetting;

    public static void init(Context context, CommSetting setting) {
        defaultSetting = setting;
    }
}
