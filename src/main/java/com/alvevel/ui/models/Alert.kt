/*
 * Carries a localization key and its argument array, mapped by Gson from loc-key and loc-args, and
 * passes between Android components as a Parcelable.
 */
package com.alvevel.ui.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Alert(
        @SerializedName("loc-key") val logKey: String = "",
        @SerializedName("loc-args") var logArgs: Array<String>? = null
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null key becomes an empty
     * string, while a null array stays null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.createStringArray()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logKey)
        parcel.writeStringArray(logArgs)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the arrays by content, since data-class equality would only compare array
     * references; hashCode uses contentHashCode so equal alerts hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Alert) return false

        if (logKey != other.logKey) return false
        if (!java.util.Arrays.equals(logArgs, other.logArgs)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = logKey.hashCode()
        result = 31 * result + (logArgs?.contentHashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<Alert> {
        override fun createFromParcel(parcel: Parcel): Alert {
            return Alert(parcel)
        }

        override fun newArray(size: Int): Array<Alert?> {
            return arrayOfNulls(size)
        }
    }
}
