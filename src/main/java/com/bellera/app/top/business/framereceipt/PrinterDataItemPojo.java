/*
 * Holds one layout line from the parsed receipt: its text or path, its FontPojo, and a promotion
 * URL that is set only for entries carrying "pro_url".
 */
package com.bellera.app.top.business.framereceipt;

public class PrinterDataItemPojo {

    private String data;

    private FontPojo fontPojo;

    private String promotionUrl;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public FontPojo getFontPojo() {
        return fontPojo;
    }

    public void setFontPojo(FontPojo fontPojo) {
        this.fontPojo = fontPojo;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }
}
