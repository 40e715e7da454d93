/*
 * Page styling values: logo URL, theme and button colours, description, and pay-now and cancel
 * button captions. Unlike the HppData parts it is not Serializable, and it appears only inside
 * HPPPayload. It has setters only, and each value stays null until set.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

public class Personalization {
    private String logoUrl;
    private String themeColor;
    private String description;
    private String payNowButtonText;
    private String buttonColour;
    private String cancelButtonText;

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayNowButtonText(String payNowButtonText) {
        this.payNowButtonText = payNowButtonText;
    }

    public void setButtonColour(String buttonColour) {
        this.buttonColour = buttonColour;
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }
}
