/*
 * Parcelable.Creator for CVMType that either rebuilds a value or allocates an array. To rebuild,
 * it reads one int from the Parcel and passes it to CVMType.fromValue. Its four public entry
 * points and dispatch all call the private accessField selector with fixed codes.
 */
package com.pelriren.softpos.outcome;

import android.os.Parcel;
import android.os.Parcelable;

import orion.acquila.libra.support.SeedProvider;

class CVMType$1 implements Parcelable.Creator {
    CVMType$1() {
    }

    public CVMType[] createArray(int size) {
        return (CVMType[]) accessField(116947, size);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return accessField(60549, source);
    }

    public CVMType fromParcel(Parcel source) {
        return (CVMType) accessField(93557, source);
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int size) {
        return (Object[]) accessField(89307, Integer.valueOf(size));
    }

    // Picks the creator action from the seed modulo a runtime-derived divisor.
    private Object accessField(int seed, Object... args) {
        // The nested ifs act as a switch over selectors 1, 2, 230 and 675; any other value returns
        // null.
        int selector = seed % (SeedProvider.nextInt() ^ 0xEAEA77F8);
        if (selector != 1) {
            if (selector != 2) {
                if (selector != 230) {
                    if (selector != 675) {
                        return null;
                    }
                    // Auto-unboxes the Integer for createArray, which calls accessField again with
                    // its own code.
                    return createArray((Integer) args[0]);
                }
                return fromParcel((Parcel) args[0]);
            }
            return new CVMType[((Integer) args[0]).intValue()];
        }
        // Consumes exactly one int from the parcel, so the writing side must store the value as a
        // single int.
        return CVMType.fromValue(((Parcel) args[0]).readInt());
    }

    public Object dispatch(int seed, Object... args) {
        return accessField(seed, args);
    }


}
