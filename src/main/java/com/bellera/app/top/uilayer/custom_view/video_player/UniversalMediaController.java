package com.bellera.app.top.uilayer.custom_view.video_player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Bar above the video that shows its title.
 */
public class UniversalMediaController extends AppCompatTextView {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
