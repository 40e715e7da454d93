package com.zebra.scannercontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Zebra scanner SDK's pairing-barcode view (no registry serves the SDK). */
public class BarCodeView extends View {
    public BarCodeView(Context context) {
        super(context);
    }

    public void setSize(int width, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }
}
