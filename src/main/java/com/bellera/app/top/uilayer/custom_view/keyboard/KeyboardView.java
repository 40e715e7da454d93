package com.bellera.app.top.uilayer.custom_view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellera.app.top.R;

/**
 * Number pad: digit keys report their label through onTyping; backspace deletes one character and,
 * held down, clears everything; OK reports done. The listener may stay null.
 */
public class KeyboardView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final int[] DIGIT_KEYS = {R.id.keypad_key_0, R.id.keypad_key_1, R.id.keypad_key_2,
            R.id.keypad_key_3, R.id.keypad_key_4, R.id.keypad_key_5, R.id.keypad_key_6, R.id.keypad_key_7,
            R.id.keypad_key_8, R.id.keypad_key_9, R.id.keypad_key_dot};

    private KeyBoardListener keyBoardListener;

    public KeyboardView(@NonNull Context context) {
        super(context);
        init();
    }

    public KeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        keyBoardListener = listener;
    }

    private void init() {
        inflate(getContext(), R.layout.custom_keyboard_number, this);
        for (int id : DIGIT_KEYS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.keypad_key_add).setOnClickListener(this);
        findViewById(R.id.keypad_key_backspace).setOnClickListener(this);
        findViewById(R.id.keypad_key_backspace).setOnLongClickListener(this);
        findViewById(R.id.keypad_key_ok).setOnClickListener(this);
    }

    /**
     * Shows or hides the decimal point key (hidden on the plain number pad).
     */
    protected void setDotKeyVisible(boolean visible) {
        findViewById(R.id.keypad_key_dot).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the add key (shown only by the calculator keypad).
     */
    protected void setAddKeyVisible(boolean visible) {
        findViewById(R.id.keypad_key_add).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.keypad_key_ok) {
            onDone();
        } else if (id == R.id.keypad_key_backspace) {
            onDeleteText();
        } else if (id == R.id.keypad_key_add) {
            onAdd();
        } else {
            onTyping(((TextView) v).getText().toString());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        onClearAll();
        return true;
    }

    protected void onTyping(String number) {
        if (keyBoardListener != null) {
            keyBoardListener.onTyping(number);
        }
    }

    protected void onDone() {
        if (keyBoardListener != null) {
            keyBoardListener.onDone();
        }
    }

    protected void onClearAll() {
        if (keyBoardListener != null) {
            keyBoardListener.onClearAll();
        }
    }

    protected void onDeleteText() {
        if (keyBoardListener != null) {
            keyBoardListener.onDeleteText();
        }
    }

    protected void onAdd() {
    }
}
