/*
 * Wraps a notification as an alert, a Data block, a badge and an attachment URL. newInstance
 * parses it from JSON, and Android moves it between components as a Parcelable. The nested alert
 * and data are written and read as parcelables, each with its own class loader. Writing and
 * reading use the same field order.
 */
package com.alvevel.ui.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class NotificationMessage(
    @SerializedName("alert") val alert: Alert? = null,
    @SerializedName("data") val data: Data? = null,
    @SerializedName("badge") val badge: Int? = null,
    @SerializedName("attachment-url") val imageUrl: String? = null
) : Parcelable {
    /**
     * readValue with a safe cast keeps a null badge null; the read order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Alert::class.java.classLoader),
        parcel.readParcelable(Data::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(alert, flags)
        parcel.writeParcelable(data, flags)
        parcel.writeValue(badge)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationMessage> {
        override fun createFromParcel(parcel: Parcel): NotificationMessage {
            return NotificationMessage(parcel)
        }

        override fun newArray(size: Int): Array<NotificationMessage?> {
            return arrayOfNulls(size)
        }

        /**
         * A new Gson instance parses the message on each call, and malformed JSON throws
         * JsonSyntaxException.
         */
        fun newInstance(message: String): NotificationMessage {
            return Gson().fromJson(message, NotificationMessage::class.java)
        }
    }
}
