package com.pelriren.softpos.constants;

import android.os.Parcel;
import android.os.Parcelable;

/* Terminal currencies, by ISO 4217 numeric code. */
public enum CurrencyCode implements Parcelable {
    EUR("978");

    public static final Parcelable.Creator<CurrencyCode> CREATOR = new CurrencyCode$1();

    private final String code;

    CurrencyCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static CurrencyCode fromCode(String code) {
        for (CurrencyCode currency : values()) {
            if (currency.code.equals(code) || currency.name().equalsIgnoreCase(code)) {
                return currency;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }
}
