package com.bellera.app.top.device.tap_on_phone.epay.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The animated dots of the hosted payment page's no-internet screen.
 */
public class LoadingDots extends com.bellera.app.top.uilayer.custom_view.LoadingDots {

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
