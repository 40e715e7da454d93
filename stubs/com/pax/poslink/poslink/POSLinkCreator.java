package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.PosLink;

/** Stand-in for the PAX POSLink SDK's link factory (no registry serves the SDK). */
public class POSLinkCreator {
    public static PosLink createPoslink(Context context) {
        return new PosLink(context);
    }
}
