/*
 * Holds the data block of a NotificationMessage. Gson fills it from JSON through the serialized
 * names, and Android passes it between components as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them. Adding, removing or reordering a
 * property therefore needs the same change in both places.
 */
package com.alvevel.ui.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("noti_type") val notiType: Int? = null,
    @SerializedName("userid") val userId: String? = null,
    @SerializedName("ownerid") val ownerId: String? = null,
    @SerializedName("buzzid") val buzzId: String? = null,
    @SerializedName("imageid") var imageId: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("push_id") val pushId: String? = null,
    @SerializedName("badge") val badge: Int = 0,
    @SerializedName("attachment-url") val imageUrl: String? = null,
    @SerializedName("is_sys_acc") var isSystemAccount: Int = 0,
    @SerializedName("image_url") var senderAvatarUrl: String? = null,
    @SerializedName("avatarId") var avatarId: String? = null,
    @SerializedName("notify_message") var notifyMessageCall: String? = null
) : Parcelable {
    /**
     * notiType is read with readValue because it was written with writeValue, which keeps a null.
     * badge and isSystemAccount use readInt because they are non-null and default to 0. Any change
     * to the order here shifts every later field into the wrong property.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * with(dest) runs each write on the destination parcel, and the expression's value is the Unit
     * from the last write.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(notiType)
        writeString(userId)
        writeString(ownerId)
        writeString(buzzId)
        writeString(imageId)
        writeString(content)
        writeString(url)
        writeString(pushId)
        writeInt(badge)
        writeString(imageUrl)
        writeInt(isSystemAccount)
        writeString(senderAvatarUrl)
        writeString(avatarId)
        writeString(notifyMessageCall)
    }

    /**
     * Android looks up the creator through a static CREATOR field, which naming the companion
     * object CREATOR provides.
     */
    companion object CREATOR : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data = Data(parcel)
        /**
         * The framework fills the array of nulls after it is created.
         */
        override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
    }
}
