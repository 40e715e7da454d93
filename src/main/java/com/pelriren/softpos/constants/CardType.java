package com.pelriren.softpos.constants;

import android.os.Parcel;
import android.os.Parcelable;

/* Card schemes, identified by the id of the EMV kernel that reads them. */
public enum CardType implements Parcelable {
    None(0),
    MasterCard(2),
    Visa(3),
    Amex(4),
    Discover(6),
    Rupay(0x0D),
    Pure(0x11),
    GiroCard(0x2A),
    Pagobancomat(0x2B);

    public static final Parcelable.Creator<CardType> CREATOR = new CardType$1();

    private final int id;

    CardType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static CardType fromId(int id) {
        for (CardType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return None;
    }

    public static CardType fromHexStr(String hex) {
        try {
            return fromId(Integer.parseInt(hex.trim(), 16));
        } catch (NumberFormatException e) {
            return None;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }
}
