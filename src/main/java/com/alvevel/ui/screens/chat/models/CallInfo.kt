/*
 * Carries a call's type, duration and end-call reason as three ints that can be written to a
 * Parcel and rebuilt from one.
 */
package com.alvevel.ui.screens.chat.models

import android.os.Parcel
import android.os.Parcelable

data class CallInfo(
    val voipType: Int,
    val duration: Int,
    val reasonEndCall: Int
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Parcels store no field names, so this write order must match the read order in the Parcel
     * constructor exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(voipType)
        parcel.writeInt(duration)
        parcel.writeInt(reasonEndCall)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallInfo> {
        override fun createFromParcel(parcel: Parcel): CallInfo {
            return CallInfo(parcel)
        }

        override fun newArray(size: Int): Array<CallInfo?> {
            return arrayOfNulls(size)
        }
    }
}
