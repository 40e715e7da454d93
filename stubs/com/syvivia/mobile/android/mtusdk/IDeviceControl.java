package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's reader control (no registry serves the SDK). */
public interface IDeviceControl {
    boolean open();

    boolean close();

    boolean startBarCodeReader(byte timeoutSeconds, byte options);

    boolean stopBarCodeReader();

    boolean showUIPageWithTextLines(byte page, String line1, String line2, String line3, String line4, String line5, String line6);
}
