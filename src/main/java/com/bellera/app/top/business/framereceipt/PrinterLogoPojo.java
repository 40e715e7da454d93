package com.bellera.app.top.business.framereceipt;

/**
 * The logo of a receipt: image path and its position.
 */
public class PrinterLogoPojo {

    private String path;
    private FontPojo fontPojo;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FontPojo getFontPojo() {
        return fontPojo;
    }

    public void setFontPojo(FontPojo fontPojo) {
        this.fontPojo = fontPojo;
    }
}
