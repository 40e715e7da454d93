/*
 * Holds tip-screen settings: two visibility flags and four preset tip percentages. Moshi fills
 * them from JSON under the annotated keys, and Android passes them between components as a Parcel.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them: two
 * bytes, then four ints. Changing one order without the other shifts every later value.
 */
package com.pelriren.softpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class TipOptions implements Parcelable {



    @Json(name = "percentageTipIsVisible")
    private boolean percentageTipIsVisible;

    @Json(name =  "amountTipIsVisible")
    private boolean amountTipIsVisible;

    @Json(name =  "tipPercentage1")
    private int tipPercentage1;

    @Json(name =  "tipPercentage2")
    private int tipPercentage2;

    @Json(name =  "tipPercentage3")
    private int tipPercentage3;

    @Json(name =  "tipPercentage4")
    private int tipPercentage4;

    /**
     * Each flag is stored as one byte, and any nonzero byte reads back as true.
     */
    protected TipOptions(Parcel in) {
        percentageTipIsVisible = in.readByte() != 0;
        amountTipIsVisible = in.readByte() != 0;
        tipPercentage1 = in.readInt();
        tipPercentage2 = in.readInt();
        tipPercentage3 = in.readInt();
        tipPercentage4 = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel hands the
     * parcel to the protected constructor.
     */
    public static final Creator<TipOptions> CREATOR = new Creator<TipOptions>() {
        @Override
        public TipOptions createFromParcel(Parcel in) {
            return new TipOptions(in);
        }

        @Override
        public TipOptions[] newArray(int size) {
            return new TipOptions[size];
        }
    };

    public boolean getPercentageTipIsVisible() {
        return percentageTipIsVisible;
    }

    public boolean getAmountTipIsVisible() {
        return amountTipIsVisible;
    }

    /**
     * Both visibility setters are private, so code outside the class can only read the flags.
     */
    private void setPercentageTipIsVisible(boolean percentageTipIsVisible) {
        this.percentageTipIsVisible = percentageTipIsVisible;
    }

    private void setAmountTipIsVisible(boolean amountTipIsVisible) {
        this.amountTipIsVisible = amountTipIsVisible;
    }

    /**
     * Presets are kept as given, with no range check, so zero or negative values pass through
     * unchanged.
     */
    public int getTipPercentage1() {
        return tipPercentage1;
    }

    public void setTipPercentage1(int tipPercentage1) {
        this.tipPercentage1 = tipPercentage1;
    }

    public int getTipPercentage2() {
        return tipPercentage2;
    }

    public void setTipPercentage2(int tipPercentage2) {
        this.tipPercentage2 = tipPercentage2;
    }

    public int getTipPercentage3() {
        return tipPercentage3;
    }

    public void setTipPercentage3(int tipPercentage3) {
        this.tipPercentage3 = tipPercentage3;
    }

    public int getTipPercentage4() {
        return tipPercentage4;
    }

    public void setTipPercentage4(int tipPercentage4) {
        this.tipPercentage4 = tipPercentage4;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // True is written as 1 and false as 0, which the constructor maps back.
        dest.writeByte((byte) (percentageTipIsVisible ? 1 : 0));
        dest.writeByte((byte) (amountTipIsVisible ? 1 : 0));
        dest.writeInt(tipPercentage1);
        dest.writeInt(tipPercentage2);
        dest.writeInt(tipPercentage3);
        dest.writeInt(tipPercentage4);
    }
}
