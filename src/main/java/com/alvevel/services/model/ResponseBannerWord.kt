/*
 * Holds banned-word lists for chat, profile, timeline and appeal comments as parsed from JSON,
 * plus a hash set per section that stays empty until prepareData copies the lists in.
 */
package com.alvevel.services.model

import com.google.gson.annotations.SerializedName

class ResponseBannerWord {
  @SerializedName("version") var version = 0
  @SerializedName("chat") var listBannerChat: ArrayList<String>? = null
  @SerializedName("profile") var listBannerProfile: ArrayList<String>? = null
  @SerializedName("timeline") var listBannerTimeline: ArrayList<String>? = null
  @SerializedName("appeal_comment") var listBannerAppealComment: ArrayList<String>? = null

  var listChatBanner: HashSet<String> = HashSet()
  var listProfileBanner: HashSet<String> = HashSet()
  var listTimelineBanner: HashSet<String> = HashSet()
  var listAppealCommentBanner: HashSet<String> = HashSet()

  /**
   * Adds without clearing, so duplicates collapse and repeated calls merge; a null list leaves its
   * set unchanged.
   */
  fun prepareData() {
    if (listBannerChat != null) listChatBanner.addAll(listBannerChat!!)
    if (listBannerProfile != null) listProfileBanner.addAll(listBannerProfile!!)
    if (listBannerTimeline != null) listTimelineBanner.addAll(listBannerTimeline!!)
    if (listBannerAppealComment != null) listAppealCommentBanner.addAll(listBannerAppealComment!!)
  }
}
