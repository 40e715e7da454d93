package com.bellera.app.top.uilayer.custom_view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Number pad with a decimal point key, for IP addresses and decimal values.
 */
public class DecimalKeyboardView extends KeyboardView {

    public DecimalKeyboardView(@NonNull Context context) {
        super(context);
        setDotKeyVisible(true);
    }

    public DecimalKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDotKeyVisible(true);
    }
}
