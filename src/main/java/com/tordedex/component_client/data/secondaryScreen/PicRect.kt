/*
 * Describes a picture by its path, its placement rectangle and a display delay, and moves it
 * through Parcels. The fields are mutable so the no-argument constructor can build an instance
 * that the caller fills in afterwards.
 */
package com.tordedex.component_client.data.secondaryScreen

import android.os.Parcel
import android.os.Parcelable

class PicRect : Parcelable {
    var path: String = ""
    var startX: Int = 0
    var startY: Int = 0
    var width: Int = 0
    var height: Int = 0
    /**
     * Defaults to 1000 ms, one second, when never set.
     */
    var delayMs: Long = 1000L

    constructor(parcel: Parcel) {
        // A null string read from the parcel falls back to empty, which keeps path non-null.
        path = parcel.readString() ?: ""
        startX = parcel.readInt()
        startY = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
        delayMs = parcel.readLong()
    }

    constructor()

    /**
     * This write order must exactly mirror the Parcel constructor's read order: string, four ints,
     * then a long. Reordering either side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(startX)
        parcel.writeInt(startY)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(delayMs)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "PicRect[path=$path, startX=$startX, startY=$startY, width=$width, height=$height, delayMs=$delayMs]"
    }

    companion object CREATOR : Parcelable.Creator<PicRect> {
        override fun createFromParcel(parcel: Parcel): PicRect = PicRect(parcel)
        override fun newArray(size: Int): Array<PicRect?> = arrayOfNulls(size)
    }
}
