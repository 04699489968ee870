/*
 * Holds one online-alert entry, read by Gson from the user_id, user_name, ava_id and is_online
 * keys, and passes between Android components as a Parcelable. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them; changing one without the other scrambles the
 * values.
 */
package com.alvevel.ui.screens.onlinealertlist.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OnlineAlertListItem() : Parcelable {
    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("user_name")
    var userName: String = ""

    @SerializedName("ava_id")
    var avatarId: String = ""

    @SerializedName("is_online")
    var isOnline: Boolean = false

    constructor(parcel: Parcel) : this() {
        userId = parcel.readString() ?: ""
        userName = parcel.readString() ?: ""
        avatarId = parcel.readString() ?: ""
        // isOnline travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true; null strings read back as empty.
        isOnline = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(avatarId)
        parcel.writeByte(if (isOnline) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnlineAlertListItem> {
        override fun createFromParcel(parcel: Parcel): OnlineAlertListItem {
            return OnlineAlertListItem(parcel)
        }

        override fun newArray(size: Int): Array<OnlineAlertListItem?> {
            return arrayOfNulls(size)
        }
    }

}
