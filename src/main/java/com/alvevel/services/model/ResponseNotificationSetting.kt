/*
 * Parses notification settings: a nested Setting of integer flags and a favorite list.
 */
package com.alvevel.services.model

import com.google.gson.annotations.SerializedName

class ResponseNotificationSetting {
  @SerializedName("setting") var setting: Setting? = null
  /**
   * Starts as an empty list, but a JSON null can replace it.
   */
  @SerializedName("fav_lst") var listFavorite: ArrayList<String>? = ArrayList()

  class Setting {
    @SerializedName("chat") var chatSetting = 0
    @SerializedName("noti_buzz") var buzzSetting = 0
    @SerializedName("noti_chk_out") var checkoutSetting = 0
    @SerializedName("andg_alt") var onlineAlertSetting = 0
  }
}
