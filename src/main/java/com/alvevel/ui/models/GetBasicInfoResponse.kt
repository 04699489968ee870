/*
 * Holds a user's basic profile as read by Gson from snake_case JSON keys, plus two display
 * strings, regionTemp and jobTemp, that postExecute fills afterwards. postExecute turns the region
 * and job codes into names from app resources through MyApplication, so the application must be
 * running when it is called. It also writes the default template and, for the current user's own
 * profile, the avatar id into UserPrefs.
 */
package com.alvevel.ui.models

import android.text.TextUtils
import com.base.utils.RegionUtil
import com.google.gson.annotations.SerializedName
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.prefers.UserPrefs

data class GetBasicInfoResponse(
  @field:SerializedName("user_id")
  var userId: String,
  @field:SerializedName("user_name")
  var userName: String,
  @field:SerializedName("ava_id")
  var avataId: String?,
  @field:SerializedName("is_online")
  var isOnline: Boolean,
  @field:SerializedName("long")
  var longitude: Double?,
  @field:SerializedName("lat")
  var latitude: Double?,
  @field:SerializedName("dist")
  var distance: Double?,
  @field:SerializedName("voice_call_waiting")
  var isVoiceWaiting: Boolean,
  @field:SerializedName("video_call_waiting")
  var isVideoWaiting: Boolean,
  @field:SerializedName("gender")
  var gender: Int,
  @field:SerializedName("age")
  var age: Int,
  @field:SerializedName("region")
  var region: Int?,
  var regionTemp: String,
  @field:SerializedName("job")
  var job: Int?,
  var jobTemp: String,
  @field:SerializedName("memo")
  var memo: String?,
  @field:SerializedName("in_call")
  var isCalling: Boolean,
  @field:SerializedName("is_contacted")
  var isContacted: Boolean?,
  @field:SerializedName("default_template")
  var defaultTemplate: String?,
  @field:SerializedName("application_name")
  var applicationName: String?,
  @field:SerializedName("is_fav")
  var isFav: Int?,
  @field:SerializedName("chat_point")
  var chat_point: Int?,
  @field:SerializedName("view_image_point")
  var view_image_point: Int?,
  @field:SerializedName("view_image_time")
  var view_image_time: Int?,
  @field:SerializedName("watch_video_point")
  var watch_video_point: Int?,
  @field:SerializedName("watch_video_time")
  var watch_video_time: Int?,
  @field:SerializedName("listen_audio_point")
  var listen_audio_point: Int?,
  @field:SerializedName("listen_audio_time")
  var listen_audio_time: Int?,
  @field:SerializedName("type")
  var type: String? = null,
  @field:SerializedName("appearance_time")
  var appearanceTime: String? = null
) {

  // Resolves region and job display names and stores template and own avatar in the prefs.
  fun postExecute() {
    region?.run {
      regionTemp = RegionUtil().getRegionName(this)
      // A blank region name falls back to the common_n_a string.
      regionTemp = if (!TextUtils.isEmpty(regionTemp)) regionTemp else MyApplication.get().getString(R.string.common_n_a)
    }
    job?.let { job_no ->
      val res: Array<String>
      // Gender 1 uses the female job list; every other gender value uses the male list.
      if (gender == 1) {
        res = MyApplication.get().resources.getStringArray(R.array.job_female)
      } else {
        res = MyApplication.get().resources.getStringArray(R.array.job_male)
        // Male job codes appear to follow the female ones, so with N = NUMBER_JOBS_FEMALE, a code
        // of N+2 is shifted to index 2. The job field itself is overwritten with the shifted
        // value.
        if (job_no >= UserConst.NUMBER_JOBS_FEMALE)
          job = job_no - UserConst.NUMBER_JOBS_FEMALE
      }
      // Inside this block job is non-null, so index is the shifted value when one was made.
      val index = job ?: job_no
      // Negative or too-large indices get common_n_a instead of throwing.
      if (-1 < index && index < res.size) {
        jobTemp = res[index]
      } else {
        jobTemp = MyApplication.get().resources.getString(R.string.common_n_a)
      }
    }

    // A null template leaves the stored preference unchanged.
    defaultTemplate?.run {
      val pref = UserPrefs.get()
      pref.setDefaultTemplate(this)
    }

    avataId?.run {
      val pref = UserPrefs.get()
      // The avatar is saved only when this profile belongs to the logged-in user.
      if (pref.userId == userId)
        pref.setAvatarId(this)
    }
  }
}
