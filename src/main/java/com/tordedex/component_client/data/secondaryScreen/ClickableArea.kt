/*
 * Carries a screen rectangle and an integer hash code through a Parcel. The Parcel constructor
 * must read fields in the order writeToParcel writes them: the Rect first, then the int.
 */
package com.tordedex.component_client.data.secondaryScreen

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

class ClickableArea(val rect: Rect, val hashCode: Int) : Parcelable {
    /**
     * The !! throws if the parcel holds a null Rect. Writers always supply one because rect is a
     * non-null property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Rect>(Rect::class.java.classLoader)!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(rect, flags)
        parcel.writeInt(hashCode)
    }

    override fun toString(): String {
        return "ClickableArea(rect=$rect, hashCode=$hashCode)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Android framework can find it when unparcelling.
     * newArray returns a null-filled array for typed-array reads.
     */
    companion object CREATOR : Parcelable.Creator<ClickableArea> {
        override fun createFromParcel(parcel: Parcel): ClickableArea {
            return ClickableArea(parcel)
        }

        override fun newArray(size: Int): Array<ClickableArea?> {
            return arrayOfNulls(size)
        }
    }
}
