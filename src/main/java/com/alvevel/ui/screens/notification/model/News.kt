/*
 * Gson-mapped news item that can be passed through a Parcel and formats its own display text.
 * Fields are filled by name from the JSON keys and written to a Parcel in one fixed order. The
 * Parcel constructor reads them back in that same order, so both lists must stay aligned.
 */
package com.alvevel.ui.screens.notification.model

import android.os.Parcel
import android.os.Parcelable
import com.base.utils.DateUtil
import com.google.gson.annotations.SerializedName

// MARK: For NotificationTab
class News() : Parcelable {
    @SerializedName("news_id")
    var id : String? = null
    @SerializedName("banner_id")
    var banner : String? = null
    @SerializedName("title")
    var title : String? = null
    @SerializedName("from")
    var fromDate : String? = null
    @SerializedName("to")
    var toDate : String? = null
    @SerializedName("content")
    var htmlContent : String? = null
        get() = field?.replace("\n", "<br/>")
    

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        banner = parcel.readString()
        title = parcel.readString()
        fromDate = parcel.readString()
        toDate = parcel.readString()
        htmlContent = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(banner)
        parcel.writeString(title)
        parcel.writeString(fromDate)
        parcel.writeString(toDate)
        parcel.writeString(htmlContent)
    }

    override fun describeContents(): Int {
        return 0
    }

    
    /**
     * Joins the start and end as a range in which the end format drops the month, and a null date
     * is passed on as an empty string.
     */
    val deadline: String
        get() {
            val dateFormat = "MM月dd日(EEE) HH時mm分"
            return DateUtil.convertDateToJapanDate(dateFormat, fromDate ?: "")  + " ~ " +
                    DateUtil.convertDateToJapanDate("dd日(EEE) HH時mm分", toDate ?: "")
        }
    companion object CREATOR : Parcelable.Creator<News> {
        override fun createFromParcel(parcel: Parcel): News {
            return News(parcel)
        }

        override fun newArray(size: Int): Array<News?> {
            return arrayOfNulls(size)
        }
    }

}
