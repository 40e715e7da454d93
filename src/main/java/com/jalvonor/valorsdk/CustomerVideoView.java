package com.jalvonor.valorsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video shown to the customer while a card is presented.
 */
public class CustomerVideoView extends VideoView {

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
