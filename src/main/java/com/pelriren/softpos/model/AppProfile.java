/*
 * Groups the app's receipt, tip, menu and app-to-app settings with two integer settings, loaded
 * from JSON by Moshi through the @Json keys and passed between components as a Parcelable.
 * writeToParcel writes the four nested objects and then the two ints, and the Parcel constructor
 * reads them back in that same order, so the two methods must change together. Fields left unset
 * keep their initial values: null for the nested objects and -1 for the two ints.
 */
package com.pelriren.softpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

@Json(name = "appProfile")
public class AppProfile implements Parcelable {

    @Json(name = "receiptOptions")
    private ReceiptOptions receiptOptions;
    @Json(name = "tipOptions")
    private TipOptions tipOptions;
    @Json(name = "menuOptions")
    private MenuOptions menuOptions;
    @Json(name = "app2AppConfigurations")
    private App2AppConfigurations app2AppConfigurations;
    /**
     * Starts at -1, so a profile built with the no-arg constructor, or parsed from JSON without
     * this key, reports -1 rather than 0.
     */
    @Json(name = "paymentOptionsFlag")
    private int paymentOptionsFlag = -1;

    /**
     * Same -1 starting value as paymentOptionsFlag, kept until JSON, a parcel or the setter
     * replaces it.
     */
    @Json(name = "receiptButtonsPermission")
    private int receiptButtonsPermission = -1;

    public AppProfile() {
    }

    /**
     * Each nested read passes that type's own class loader so the parcel can rebuild the object; a
     * null stored by writeParcelable is read back as null.
     */
    protected AppProfile(Parcel in) {
        receiptOptions = in.readParcelable(ReceiptOptions.class.getClassLoader());
        tipOptions = in.readParcelable(TipOptions.class.getClassLoader());
        menuOptions = in.readParcelable(MenuOptions.class.getClassLoader());
        app2AppConfigurations = in.readParcelable(App2AppConfigurations.class.getClassLoader());
        paymentOptionsFlag = in.readInt();
        receiptButtonsPermission = in.readInt();
    }

    /**
     * createFromParcel hands the parcel to the protected constructor, which performs the actual
     * field-by-field read.
     */
    public static final Creator<AppProfile> CREATOR = new Creator<AppProfile>() {
        @Override
        public AppProfile createFromParcel(Parcel in) {
            return new AppProfile(in);
        }

        @Override
        public AppProfile[] newArray(int size) {
            return new AppProfile[size];
        }
    };

    public ReceiptOptions getReceiptOptions() {
        return this.receiptOptions;
    }

    public TipOptions getTipOptions() {
        return this.tipOptions;
    }

    public MenuOptions getMenuOptions() {
        return this.menuOptions;
    }

    public App2AppConfigurations getApp2AppConfigurations() {
        return this.app2AppConfigurations;
    }

    public int getPaymentOptionsFlag() {
        return this.paymentOptionsFlag;
    }

    public int getReceiptButtonsPermission() {
        return this.receiptButtonsPermission;
    }

    public void setReceiptOptions(ReceiptOptions receiptOptions) {
        this.receiptOptions = receiptOptions;
    }

    public void setTipOptions(TipOptions tipOptions) {
        this.tipOptions = tipOptions;
    }

    public void setMenuOptions(MenuOptions menuOptions) {
        this.menuOptions = menuOptions;
    }

    public void setApp2AppConfigurations(App2AppConfigurations app2AppConfigurations) {
        this.app2AppConfigurations = app2AppConfigurations;
    }

    public void setPaymentOptionsFlag(int paymentOptionsFlag) {
        this.paymentOptionsFlag = paymentOptionsFlag;
    }

    public void setReceiptButtonsPermission(int receiptButtonsPermission) {
        this.receiptButtonsPermission = receiptButtonsPermission;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects go first and the ints last; the Parcel constructor relies on this exact
        // order, so inserting a field in one method alone shifts every later read.
        dest.writeParcelable(receiptOptions, flags);
        dest.writeParcelable(tipOptions, flags);
        dest.writeParcelable(menuOptions, flags);
        dest.writeParcelable(app2AppConfigurations, flags);
        dest.writeInt(paymentOptionsFlag);
        dest.writeInt(receiptButtonsPermission);
    }
}
