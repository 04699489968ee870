/*
 * Parcelable user profile with a name, avatar, another system id, birthday and gender. Only the
 * name, avatar, other id and gender are written and read, in the same order.
 */
package com.alvevel.ui.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class User() : Parcelable {
    var userName = ""
    var avatar: String? = null
    var anotherSystemId: String? = null
    /**
     * Not parcelled, so a copy rebuilt from a parcel has a null birthday.
     */
    var birthday: Date? = null
    var gender: Int = 0

    /**
     * A null name read from the parcel becomes "", keeping userName non-null.
     */
    constructor(parcel: Parcel) : this() {
        userName = parcel.readString() ?: ""
        avatar = parcel.readString()
        anotherSystemId = parcel.readString()
        gender = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(avatar)
        parcel.writeString(anotherSystemId)
        parcel.writeInt(gender)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Java the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
