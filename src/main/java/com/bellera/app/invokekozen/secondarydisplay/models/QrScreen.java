package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * QR code screen: the QR as an image.
 */
public class QrScreen {
    private MediaAsset qrImage;

    public MediaAsset getQrImage() { return qrImage; }
    public void setQrImage(MediaAsset qrImage) { this.qrImage = qrImage; }
}
