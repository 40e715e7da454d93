/*
 * Rebuilds CurrencyCode values from a Parcel by reading one string code and resolving it through
 * CurrencyCode.fromCode, and allocates typed arrays.
 */
package com.pelriren.softpos.constants;

import android.os.Parcel;
import android.os.Parcelable;

class CurrencyCode$1 implements Parcelable.Creator<CurrencyCode> {
    @Override
    public CurrencyCode[] newArray(final int size) {
        return new CurrencyCode[size];
    }

    @Override
    public CurrencyCode createFromParcel(final Parcel parcel) {
        return CurrencyCode.fromCode(parcel.readString());
    }
}
