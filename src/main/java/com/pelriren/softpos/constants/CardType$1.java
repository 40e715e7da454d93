/*
 * Rebuilds CardType values from a Parcel and allocates CardType arrays for the Parcelable
 * machinery. Each public method passes a fixed opcode to one switch, which picks reading, array
 * creation or a delegating call from the opcode modulo a value from PcgRandom.nextInt(). It
 * returns null when no case matches.
 */
package com.pelriren.softpos.constants;

import android.os.Parcel;
import android.os.Parcelable;

import orion.acquila.libra.support.PcgRandom;

class CardType$1 implements Parcelable.Creator {
    private Object dispatchCreator(final int opcode, final Object... varArgs) {
        switch (opcode % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 1:
                // Reads a single int id, so the parcel must hold that id at its current position.
                return CardType.fromId(((Parcel)varArgs[0]).readInt());
            case 2:
                // Expects the size boxed as an Integer; a negative size throws
                // NegativeArraySizeException.
                return new CardType[((Integer)varArgs[0]).intValue()];
            case 230:
                return readCardType((Parcel)varArgs[0]);
            case 675:
                return newCardTypeArray((Integer)varArgs[0]);
            default:
                return null;
        }
    }

    @Override
    public Object createFromParcel(final Parcel parcel) {
        return this.dispatchCreator(0x18f1, parcel);
    }

    public CardType readCardType(final Parcel parcel) {
        return (CardType)this.dispatchCreator(0x16d75, parcel);
    }

    @Override
    public Object[] newArray(final int size) {
        return (Object[])this.dispatchCreator(0x8e16, size);
    }

    public Object dispatch(int opcode, Object... varArgs) {
        return dispatchCreator(opcode, varArgs);
    }

    public CardType[] newCardTypeArray(final int size) {
        return (CardType[])this.dispatchCreator(0x9044, size);
    }


}
