/*
 * Holds the switches that decide which menu entries and screens the app offers, filled from JSON
 * by Moshi and passed between components as a Parcelable. Almost every field is a boolean; the
 * exceptions are the support phone string and the integer orientation status. Most setters are
 * private, so those values come only from JSON or a parcel, while preAuthorization and lockScreen
 * also have public setters. writeToParcel and the Parcel constructor handle all 25 fields in one
 * fixed order that both must keep.
 */
package com.pelriren.softpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class MenuOptions implements Parcelable {

    @Json(name = "drawerMenu")
    private boolean drawerMenu;

    @Json(name = "settingsButton")
    private boolean settingsButton;

    @Json(name = "tipScreenButton")
    private boolean tipScreenButton;

    @Json(name = "appLanguage")
    private boolean appLanguage;

    @Json(name = "customPage")
    private boolean customPage;

    @Json(name = "setPassword")
    private boolean setPassword;

    @Json(name = "whereIsNfcAntennaButtonVisible")
    private boolean whereIsNfcAntennaButtonVisible;

    @Json(name = "nfcIndicatorSwitchVisible")
    private boolean nfcIndicatorSwitchVisible;

    @Json(name = "salesButton")
    private boolean salesButton;

    @Json(name = "voidButton")
    private boolean voidButton;

    @Json(name = "cardlessVoid")
    private boolean cardlessVoid;

    @Json(name = "refundButton")
    private boolean refundButton;

    @Json(name = "cardlessRefund")
    private boolean cardlessRefund;

    @Json(name = "historyButton")
    private boolean historyButton;

    @Json(name = "totalOperations")
    private boolean totalOperations;

    @Json(name = "settleButton")
    private boolean settleButton;

    @Json(name = "reportButton")
    private boolean reportButton;

    @Json(name = "userGuideButton")
    private boolean userGuideButton;

    @Json(name = "faqButton")
    private boolean faqButton;

    @Json(name = "contactUs")
    private boolean contactUs;

    @Json(name = "orientation")
    private boolean orientation;

    /**
     * May be null when the JSON lacks this key; the parcel methods use writeString and readString,
     * which carry a null across unchanged.
     */
    @Json(name = "supportPhone")
    private String supportPhone;

    /**
     * The JSON key is oriantetionStatus while the field is orientationStatus, so renaming either
     * side alone stops Moshi from filling this value; an absent key leaves it at 0.
     */
    @Json(name = "oriantetionStatus")
    private int orientationStatus;

    @Json(name = "preAuthorization")
    private boolean preAuthorization;

    @Json(name = "lockScreen")
    private boolean lockScreen;

    /**
     * Being private, these setters give outside code no way to change the fields they cover.
     */
    private void setDrawerMenu(boolean drawerMenu) {
        this.drawerMenu = drawerMenu;
    }

    private void setSettingsButton(boolean settingsButton) {
        this.settingsButton = settingsButton;
    }

    private void setTipScreenButton(boolean tipScreenButton) {
        this.tipScreenButton = tipScreenButton;
    }

    private void setAppLanguage(boolean appLanguage) {
        this.appLanguage = appLanguage;
    }

    private void setCustomPage(boolean customPage) {
        this.customPage = customPage;
    }

    private void setSetPassword(boolean setPassword) {
        this.setPassword = setPassword;
    }

    private void setWhereIsNfcAntennaButtonVisible(boolean whereIsNfcAntennaButtonVisible) {
        this.whereIsNfcAntennaButtonVisible = whereIsNfcAntennaButtonVisible;
    }

    private void setNfcIndicatorSwitchVisible(boolean nfcIndicatorSwitchVisible) {
        this.nfcIndicatorSwitchVisible = nfcIndicatorSwitchVisible;
    }

    private void setSalesButton(boolean salesButton) {
        this.salesButton = salesButton;
    }

    private void setVoidButton(boolean voidButton) {
        this.voidButton = voidButton;
    }

    private void setCardlessVoid(boolean cardlessVoid) {
        this.cardlessVoid = cardlessVoid;
    }

    private void setRefundButton(boolean refundButton) {
        this.refundButton = refundButton;
    }

    private void setCardlessRefund(boolean cardlessRefund) {
        this.cardlessRefund = cardlessRefund;
    }

    private void setHistoryButton(boolean historyButton) {
        this.historyButton = historyButton;
    }

    private void setTotalOperations(boolean totalOperations) {
        this.totalOperations = totalOperations;
    }

    private void setSettleButton(boolean settleButton) {
        this.settleButton = settleButton;
    }

    private void setReportButton(boolean reportButton) {
        this.reportButton = reportButton;
    }

    private void setUserGuideButton(boolean userGuideButton) {
        this.userGuideButton = userGuideButton;
    }

    private void setFaqButton(boolean faqButton) {
        this.faqButton = faqButton;
    }

    private void setContactUs(boolean contactUs) {
        this.contactUs = contactUs;
    }

    private void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    private void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    /**
     * Takes a boxed Integer and unboxes it into the int field, so passing null throws
     * NullPointerException.
     */
    private void setOrientationStatus(Integer orientationStatus) {
        this.orientationStatus = orientationStatus;
    }

    /**
     * Unlike the setters above, this one and setLockScreen are public, so these two switches can
     * be changed after loading.
     */
    public void setPreAuthorization(boolean preAuthorization) {
        this.preAuthorization = preAuthorization;
    }

    public void setLockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }

    public boolean isPreAuthorization() {
        return preAuthorization;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }

    /**
     * The boolean getters here use a get prefix rather than is, apart from isPreAuthorization and
     * isLockScreen, and callers must use these exact names.
     */
    public boolean getDrawerMenu() {
        return this.drawerMenu;
    }

    public boolean getSettingsButton() {
        return this.settingsButton;
    }

    public boolean getTipScreenButton() {
        return this.tipScreenButton;
    }

    public boolean getAppLanguage() { return this.appLanguage; }

    public boolean getCustomPage() {
        return this.customPage;
    }

    public boolean getSetPassword() {
        return this.setPassword;
    }

    public boolean getWhereIsNfcAntennaButtonVisible() {
        return this.whereIsNfcAntennaButtonVisible;
    }

    public boolean getNfcIndicatorSwitchVisible() {
        return this.nfcIndicatorSwitchVisible;
    }

    public boolean getSalesButton() {
        return this.salesButton;
    }

    public boolean getVoidButton() {
        return this.voidButton;
    }

    public boolean getCardlessVoid() {
        return this.cardlessVoid;
    }

    public boolean getRefundButton() {
        return this.refundButton;
    }

    public boolean getCardlessRefund() {
        return this.cardlessRefund;
    }

    public boolean getHistoryButton() {
        return this.historyButton;
    }

    public boolean getTotalOperations() { return this.totalOperations; }

    public boolean getSettleButton() {
        return this.settleButton;
    }

    public boolean getReportButton() {
        return this.reportButton;
    }

    public boolean getUserGuideButton() {
        return this.userGuideButton;
    }

    public boolean getFaqButton() {
        return this.faqButton;
    }

    public boolean getContactUs() {
        return this.contactUs;
    }

    public boolean getOrientation() {
        return this.orientation;
    }

    public String getSupportPhone() {
        return this.supportPhone;
    }

    public int getOrientationStatus() {
        return this.orientationStatus;
    }

    /**
     * Rebuilds the object in the exact order writeToParcel uses: 21 one-byte booleans, the support
     * phone, the orientation status int, then two more booleans. Any nonzero byte reads as true,
     * matching the 1 or 0 written for each flag.
     */
    protected MenuOptions(Parcel in) {
        drawerMenu = in.readByte() != 0;
        settingsButton = in.readByte() != 0;
        tipScreenButton = in.readByte() != 0;
        appLanguage = in.readByte() != 0;
        customPage = in.readByte() != 0;
        setPassword = in.readByte() != 0;
        whereIsNfcAntennaButtonVisible = in.readByte() != 0;
        nfcIndicatorSwitchVisible = in.readByte() != 0;
        salesButton = in.readByte() != 0;
        voidButton = in.readByte() != 0;
        cardlessVoid = in.readByte() != 0;
        refundButton = in.readByte() != 0;
        cardlessRefund = in.readByte() != 0;
        historyButton = in.readByte() != 0;
        totalOperations = in.readByte() != 0;
        settleButton = in.readByte() != 0;
        reportButton = in.readByte() != 0;
        userGuideButton = in.readByte() != 0;
        faqButton = in.readByte() != 0;
        contactUs = in.readByte() != 0;
        orientation = in.readByte() != 0;
        // Reading the string here depends on exactly 21 bytes having been consumed before it;
        // adding a boolean above without adding its write at the same position misaligns every
        // later field.
        supportPhone = in.readString();
        orientationStatus = in.readInt();
        // These two flags follow the int in the parcel, so a boolean added after lockScreen must
        // also be read and written after it, in step on both sides.
        preAuthorization = in.readByte() != 0;
        lockScreen = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero marks that no file descriptors are stored in the parcel.
        return 0;
    }

    /**
     * Writes each boolean as a single byte, 1 for true and 0 for false; for example drawerMenu
     * true and settingsButton false give the first two bytes 1 and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (drawerMenu ? 1 : 0));
        dest.writeByte((byte) (settingsButton ? 1 : 0));
        dest.writeByte((byte) (tipScreenButton ? 1 : 0));
        dest.writeByte((byte) (appLanguage ? 1 : 0));
        dest.writeByte((byte) (customPage ? 1 : 0));
        dest.writeByte((byte) (setPassword ? 1 : 0));
        dest.writeByte((byte) (whereIsNfcAntennaButtonVisible ? 1 : 0));
        dest.writeByte((byte) (nfcIndicatorSwitchVisible ? 1 : 0));
        dest.writeByte((byte) (salesButton ? 1 : 0));
        dest.writeByte((byte) (voidButton ? 1 : 0));
        dest.writeByte((byte) (cardlessVoid ? 1 : 0));
        dest.writeByte((byte) (refundButton ? 1 : 0));
        dest.writeByte((byte) (cardlessRefund ? 1 : 0));
        dest.writeByte((byte) (historyButton ? 1 : 0));
        dest.writeByte((byte) (totalOperations ? 1 : 0));
        dest.writeByte((byte) (settleButton ? 1 : 0));
        dest.writeByte((byte) (reportButton ? 1 : 0));
        dest.writeByte((byte) (userGuideButton ? 1 : 0));
        dest.writeByte((byte) (faqButton ? 1 : 0));
        dest.writeByte((byte) (contactUs ? 1 : 0));
        dest.writeByte((byte) (orientation ? 1 : 0));
        // A null supportPhone is written so that readString returns null on the receiving side.
        dest.writeString(supportPhone);
        dest.writeInt(orientationStatus);
        dest.writeByte((byte) (preAuthorization ? 1 : 0));
        dest.writeByte((byte) (lockScreen ? 1 : 0));
    }

    /**
     * The parcel framework finds this static field by the name CREATOR and calls createFromParcel,
     * which delegates to the Parcel constructor.
     */
    public static final Creator<MenuOptions> CREATOR = new Creator<MenuOptions>() {
        @Override
        public MenuOptions createFromParcel(Parcel in) {
            return new MenuOptions(in);
        }

        @Override
        public MenuOptions[] newArray(int size) {
            // Only allocates an array of the requested size with every slot null.
            return new MenuOptions[size];
        }
    };
}
