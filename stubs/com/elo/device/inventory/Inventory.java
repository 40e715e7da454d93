package com.elo.device.inventory;

import com.elo.device.enums.BcrEnableControl;

/** Stand-in for the Elo device SDK's peripheral list (no registry serves the SDK): an Elo with a barcode reader and a customer display. */
public class Inventory {
    public boolean isEloSdkSupported() {
        return true;
    }

    public boolean hasBarCodeReader() {
        return true;
    }

    public BcrEnableControl barCodeReaderEnableControl() {
        return BcrEnableControl.FULL;
    }
}
