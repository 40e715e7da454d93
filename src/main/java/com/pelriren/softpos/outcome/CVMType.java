package com.pelriren.softpos.outcome;

import android.os.Parcel;
import android.os.Parcelable;

/* EMV contactless outcome parameter "CVM", by its value. */
public enum CVMType implements Parcelable {
    CVM_type_NoCVM(0),
    CVM_type_Signature(1),
    CVM_type_OnlinePin(2),
    CVM_type_ConfirmationCodeVerified(3),
    CVM_type_NA(0x0F);

    public static final Parcelable.Creator<CVMType> CREATOR = new CVMType$1();

    private final int value;

    CVMType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CVMType fromValue(int value) {
        for (CVMType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return CVM_type_NA;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
