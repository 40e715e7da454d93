package com.printer.poslibrary.setting;

import com.printer.poslibrary.enumerate.BarcodeStringPosition;
import com.printer.poslibrary.enumerate.ESCBarcodeFontTypeEnum;

/** How a barcode prints: module width, height in dots, QR cell size, and where its text goes. */
public class BarcodeSetting {
    private int barcodeWidth = 3;
    private int heightInDot = 72;
    private int qrcodeDotSize = 3;
    private BarcodeStringPosition barcodeStringPosition = BarcodeStringPosition.BELOW_BARCODE;
    private ESCBarcodeFontTypeEnum escBarcodFont = ESCBarcodeFontTypeEnum.BARFONT_A_12x24;

    public int getBarcodeWidth() { return barcodeWidth; }

    public void setBarcodeWidth(int barcodeWidth) { this.barcodeWidth = barcodeWidth; }

    public int getHeightInDot() { return heightInDot; }

    public void setHeightInDot(int heightInDot) { this.heightInDot = heightInDot; }

    public int getQrcodeDotSize() { return qrcodeDotSize; }

    public void setQrcodeDotSize(int qrcodeDotSize) { this.qrcodeDotSize = qrcodeDotSize; }

    public BarcodeStringPosition getBarcodeStringPosition() { return barcodeStringPosition; }

    public void setBarcodeStringPosition(BarcodeStringPosition barcodeStringPosition) { this.barcodeStringPosition = barcodeStringPosition; }

    public ESCBarcodeFontTypeEnum getEscBarcodFont() { return escBarcodFont; }

    public void setEscBarcodFont(ESCBarcodeFontTypeEnum escBarcodFont) { this.escBarcodFont = escBarcodFont; }
}
