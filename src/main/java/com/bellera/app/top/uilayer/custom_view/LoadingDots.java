package com.bellera.app.top.uilayer.custom_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Three dots that fill one by one while something loads.
 */
public class LoadingDots extends AppCompatTextView {

    private static final long STEP_MS = 400;
    private int dots = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            dots = (dots + 1) % 4;
            setText(new String(new char[dots]).replace('\0', '.'));
            if (running) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (!running) {
            running = true;
            post(step);
        }
    }

    public void stopAnimation() {
        running = false;
        removeCallbacks(step);
        setText("");
    }
}
