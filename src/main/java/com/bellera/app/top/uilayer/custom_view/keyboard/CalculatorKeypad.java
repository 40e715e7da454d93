package com.bellera.app.top.uilayer.custom_view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Number pad of the calculator: the same keys plus an add key, reported to a
 * CalculatorKeyListener.
 */
public class CalculatorKeypad extends KeyboardView {

    private CalculatorKeyListener calculatorKeyListener;

    public CalculatorKeypad(@NonNull Context context) {
        super(context);
        setAddKeyVisible(true);
    }

    public CalculatorKeypad(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAddKeyVisible(true);
    }

    public void setCalculatorKeyListener(CalculatorKeyListener listener) {
        calculatorKeyListener = listener;
    }

    @Override
    protected void onTyping(String number) {
        if (calculatorKeyListener != null) {
            calculatorKeyListener.onTyping(number);
        }
    }

    @Override
    protected void onDone() {
        if (calculatorKeyListener != null) {
            calculatorKeyListener.onDone();
        }
    }

    @Override
    protected void onClearAll() {
        if (calculatorKeyListener != null) {
            calculatorKeyListener.onClearAll();
        }
    }

    @Override
    protected void onDeleteText() {
        if (calculatorKeyListener != null) {
            calculatorKeyListener.onDeleteText();
        }
    }

    @Override
    protected void onAdd() {
        if (calculatorKeyListener != null) {
            calculatorKeyListener.onAdd();
        }
    }
}
