/*
 * Mutable QR-code content that can hold a payload string, an image asset or both, plus an expiry
 * and a subtitle; nothing here requires that a payload or an image is set.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * QR-code content: a payload string or an image, with optional expiry and subtitle.
 */
public class QrUpdate {
    private String qrPayload;
    private MediaAsset qrImage;
    /**
     * Boxed Long, so null marks that no expiry was set, which a primitive long could not tell
     * apart from zero.
     */
    private Long expiresInMs;
    private String subtitle;

    public String getQrPayload() { return qrPayload; }
    public void setQrPayload(String qrPayload) { this.qrPayload = qrPayload; }
    public MediaAsset getQrImage() { return qrImage; }
    public void setQrImage(MediaAsset qrImage) { this.qrImage = qrImage; }
    public Long getExpiresInMs() { return expiresInMs; }
    public void setExpiresInMs(Long expiresInMs) { this.expiresInMs = expiresInMs; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
}
