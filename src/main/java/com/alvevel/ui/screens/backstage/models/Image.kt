/*
 * Holds one image entry with its ownership and unlock flags, and packs it into a Parcel so it can
 * pass between Android components.
 */
package com.alvevel.ui.screens.backstage.models

import android.os.Parcel
import android.os.Parcelable
import com.base.api.BaseRequest
import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("img_id")
        var imgId: String? = "",
        @SerializedName("buzz_id")
        var buzzId: String? = "",
        @SerializedName("is_own")
        var isOwn: Boolean = false,
        @SerializedName("is_unlock")
        var isUnlock: Boolean = true
) : BaseRequest(), Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; each boolean comes back true only
     * when its stored int is 1.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            1 == source.readInt(),
            1 == source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(imgId)
        writeString(buzzId)
        writeInt((if (isOwn) 1 else 0))
        writeInt((if (isUnlock) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image = Image(source)
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
