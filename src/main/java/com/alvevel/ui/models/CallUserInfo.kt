/*
 * Carries a call participant's profile and notification text between Android components as a
 * Parcelable. Objects are built empty, from profile fields, from notification fields, or rebuilt
 * from a Parcel through CREATOR. writeToParcel and the Parcel constructor must handle all nine
 * fields in the same order, or fields will be read into the wrong properties.
 */
package com.alvevel.ui.models

import android.os.Parcel
import android.os.Parcelable

class CallUserInfo : Parcelable {
    var userName: String? = ""
    var userId: String? = ""
    var avatarId: String? = ""
    var region: String = ""
    var job: String? = ""
    var callerName: String? = ""
    var notifyMessage: String? = ""
    var gender: Int = 0
    var age: Int = 0

    constructor() {}
    /**
     * callerName and notifyMessage keep their empty-string defaults here.
     */
    constructor(userName: String, userId: String, avatarId: String?, gender: Int, age: Int, region: String, job: String?) {
        this.userName = userName
        this.userId = userId
        this.avatarId = avatarId
        this.gender = gender
        this.age = age
        this.region = region
        this.job = job
    }

    /**
     * Fills only the notification fields, so gender and age stay 0 and region stays empty.
     */
    constructor(userId: String?, avatarId: String?, userName: String?, notifyMessage: String?) {
        this.userName = userName
        this.userId = userId
        this.avatarId = avatarId
        this.notifyMessage = notifyMessage
    }

    /**
     * Reads in exactly the order writeToParcel writes. A null userName, userId or region comes
     * back as an empty string, while the other strings may stay null.
     */
    constructor(parcel: Parcel) {
        userName = parcel.readString() ?: ""
        userId = parcel.readString() ?: ""
        avatarId = parcel.readString()
        gender = parcel.readInt()
        age = parcel.readInt()
        region = parcel.readString() ?: ""
        job = parcel.readString()
        callerName = parcel.readString()
        notifyMessage = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(userId)
        parcel.writeString(avatarId)
        parcel.writeInt(gender)
        parcel.writeInt(age)
        parcel.writeString(region)
        parcel.writeString(job)
        parcel.writeString(callerName)
        parcel.writeString(notifyMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallUserInfo> {
        override fun createFromParcel(parcel: Parcel): CallUserInfo {
            return CallUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<CallUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
