package com.printer.poslibrary.setting;

import com.printer.poslibrary.enumerate.BmpPrintMode;

/** How a bitmap prints: the mode and the widest it may be, in dots (0: its own width). */
public class BitmapSetting {
    private BmpPrintMode bmpPrintMode = BmpPrintMode.MODE_SINGLE_COLOR;
    private int bimtapLimitWidth;

    public BmpPrintMode getBmpPrintMode() { return bmpPrintMode; }

    public void setBmpPrintMode(BmpPrintMode bmpPrintMode) { this.bmpPrintMode = bmpPrintMode; }

    public int getBimtapLimitWidth() { return bimtapLimitWidth; }

    public void setBimtapLimitWidth(int bimtapLimitWidth) { this.bimtapLimitWidth = bimtapLimitWidth; }
}
