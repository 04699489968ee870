/*
 * Holds one template as Gson reads it from the server, and passes it between Android components as
 * a Parcelable. The Parcel constructor and writeToParcel must keep the same field order, because
 * values are read back by position, and booleans travel as single bytes. isExpanable has no
 * SerializedName, so Gson maps it under its own field name.
 */
package com.alvevel.ui.screens.template.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Template() : Parcelable {

    @SerializedName("template_id")
    var tempId : String? = null

    @SerializedName("template_title")
    var tempTitle : String? = null

    @SerializedName("template_content")
    var tempContent : String? = null

    @SerializedName("default_template")
    var defaultTemplate : Boolean = false

    @SerializedName("sent_number")
    var sendNumber : String?=null

    @SerializedName("reply_number")
    var replyNumber : String?= null

    @SerializedName("percentage")
    var percent : String ?=null

    var isExpanable :Boolean = false

    constructor(parcel: Parcel) : this() {
        tempId = parcel.readString()
        tempTitle = parcel.readString()
        tempContent = parcel.readString()
        // Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        defaultTemplate = parcel.readByte() != 0.toByte()
        sendNumber = parcel.readString()
        replyNumber = parcel.readString()
        percent = parcel.readString()
        isExpanable = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tempId)
        parcel.writeString(tempTitle)
        parcel.writeString(tempContent)
        parcel.writeByte(if (defaultTemplate) 1 else 0)
        parcel.writeString(sendNumber)
        parcel.writeString(replyNumber)
        parcel.writeString(percent)
        parcel.writeByte(if (isExpanable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding a Template from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Template> {
        override fun createFromParcel(parcel: Parcel): Template {
            return Template(parcel)
        }

        override fun newArray(size: Int): Array<Template?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Sets only tempId and tempContent, with the second argument becoming the content text; every
     * other field keeps its default.
     */
    constructor(idTemplate : String, defaultTemplate : String) : this() {
        this.tempContent = defaultTemplate
        this.tempId = idTemplate
    }

}
