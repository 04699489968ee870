/*
 * Holds the editable profile between screens. newInstance builds it from a user-info reply, the
 * screens change its fields, and UserInfoUpdateRequest.newInstance turns it into the save call. It
 * moves between components as a Parcelable, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order and with the same types.
 */
package com.alvevel.ui.screens.editprofile.model

import android.os.Parcel
import android.os.Parcelable
import com.alvevel.ui.screens.backstage.models.UserInfoResponse

/**
 * The profile as the edit screens hold it. Choices (job, region, loveAffair ...) are indexes, -1
 * when not chosen; birthday is yyyyMMdd.
 */
class UserProfileInfo() : Parcelable {
    /**
     * The four non-null strings default to empty. A null from a parcel or a reply is also turned
     * into empty.
     */
    var name: String = ""
    var message: String = ""
    var appealComment: String = ""
    var birthday: String = ""
    var region: Int = 0
    var gender: Int = 0
    var job: Int = -1
    var fetish: String? = null
    var typeMan: String? = null
    var hobby: String? = null
    var cuteType: Int = -1
    var marriedHistory: Int = -1
    var aboutYourHusband: Int = -1
    var aboutYourStyle: Int = -1
    var joinHours: Int = -1
    var loveAffair: Int = -1
    var worries: String? = null
    var expertise: String? = null
    var introduction: String? = null

    /**
     * Reads back in exactly the order writeToParcel wrote. A field added to one side but not the
     * other moves every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        message = parcel.readString() ?: ""
        appealComment = parcel.readString() ?: ""
        birthday = parcel.readString() ?: ""
        region = parcel.readInt()
        gender = parcel.readInt()
        job = parcel.readInt()
        fetish = parcel.readString()
        typeMan = parcel.readString()
        hobby = parcel.readString()
        cuteType = parcel.readInt()
        marriedHistory = parcel.readInt()
        aboutYourHusband = parcel.readInt()
        aboutYourStyle = parcel.readInt()
        joinHours = parcel.readInt()
        loveAffair = parcel.readInt()
        worries = parcel.readString()
        expertise = parcel.readString()
        introduction = parcel.readString()
    }

    /**
     * Nullable strings are written as null and read back as null. The ints keep -1 for an unset
     * choice.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(message)
        parcel.writeString(appealComment)
        parcel.writeString(birthday)
        parcel.writeInt(region)
        parcel.writeInt(gender)
        parcel.writeInt(job)
        parcel.writeString(fetish)
        parcel.writeString(typeMan)
        parcel.writeString(hobby)
        parcel.writeInt(cuteType)
        parcel.writeInt(marriedHistory)
        parcel.writeInt(aboutYourHusband)
        parcel.writeInt(aboutYourStyle)
        parcel.writeInt(joinHours)
        parcel.writeInt(loveAffair)
        parcel.writeString(worries)
        parcel.writeString(expertise)
        parcel.writeString(introduction)
    }

    override fun describeContents(): Int = 0

    /**
     * It is named CREATOR so the class gets the static CREATOR field that Parcel looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<UserProfileInfo> {
        override fun createFromParcel(parcel: Parcel): UserProfileInfo = UserProfileInfo(parcel)

        override fun newArray(size: Int): Array<UserProfileInfo?> = arrayOfNulls(size)

        /** The editable part of a user-info reply. */
        fun newInstance(info: UserInfoResponse): UserProfileInfo {
            return UserProfileInfo().apply {
                // Null strings from the reply become empty for the four non-null fields. fetish,
                // typeMan, hobby, worries, expertise and introduction stay null. Numbers are
                // copied as received, so a -1 in the reply stays unset here.
                name = info.userName ?: ""
                message = info.about ?: ""
                appealComment = info.appealComment ?: ""
                birthday = info.birthday ?: ""
                region = info.region
                gender = info.gender
                job = info.job
                fetish = info.fetish
                typeMan = info.typeMan
                hobby = info.hobby
                cuteType = info.cuteType
                marriedHistory = info.marriedHistory
                aboutYourHusband = info.aboutYourHusband
                aboutYourStyle = info.aboutYourStyle
                joinHours = info.joinHours
                loveAffair = info.loveAffair
                worries = info.myWorries
                expertise = info.expertise
                introduction = info.introduction
            }
        }
    }
}
