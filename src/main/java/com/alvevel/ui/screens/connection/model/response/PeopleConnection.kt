/*
 * Gson-mapped record for one user in a connection list, with identity resting on userId alone.
 */
package com.alvevel.ui.screens.connection.model.response

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so missing JSON keys leave empty strings, zeros or false.
 */
class PeopleConnection(
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("user_name")
    var userName: String = "",
    @SerializedName("gender")
    var gender: Int = 0,
    @SerializedName("age")
    var age: Int = 0,
    @SerializedName("ava_id")
    var avatarId: String = "",
    @SerializedName("is_frd")
    var isFriend: Int = 0,
    @SerializedName("is_online")
    var isOnline: Boolean = false,
    @SerializedName("long")
    var longitude: Double = 0.0,
    @SerializedName("lat")
    var latitude: Double = 0.0,
    @SerializedName("dist")
    var distance: Double = 0.0,
    @SerializedName("chk_time")
    var checkTime: Long = 0,
    @SerializedName("status")
    var status: String = "",
    @SerializedName("unread_num")
    var unreadNum: Int = 0,
    @SerializedName("voice_call_waiting")
    var voiceCallWaiting: Boolean = false,
    @SerializedName("video_call_waiting")
    var videoCallWaiting: Boolean = false,
    @SerializedName("last_login")
    var lastLogin: String = "",
    @SerializedName("check_out_time")
    var checkOutTime: String = "",
    @SerializedName("application_name")
    var applicationName: String = "",
    @SerializedName("in_call")
    var inCall: Boolean = false,
    @SerializedName("is_favorist_together")
    var isFavoriteTogether: Boolean = false
) {
    /**
     * Compares only userId, so the same id with a different online status still matches, and
     * collections that search or deduplicate by equals treat refreshed copies as one person.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PeopleConnection) {
            this.userId == other.userId
        } else false
    }

    /**
     * Hashes userId only, which keeps this consistent with equals; changing userId while the
     * object sits in a hash set would strand it.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }
}
