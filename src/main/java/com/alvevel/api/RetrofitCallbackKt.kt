/*
 * Holds helpers for RetrofitCallback: saveBackendInfo copies a BackendSetting reply into
 * ReviewPrefs and AppPrefs, and onPerformErrorCodeFromServer broadcasts an action locally.
 */
@file:JvmName("RetrofitCallbackKt")

package com.alvevel.api

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alvevel.MyApplication
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs

internal fun saveBackendInfo(apiResponse: BackendSetting) {
    ReviewPrefs.get().apply {
        turnOffVersion = apiResponse.switchBrowserVersion
        // Two flags are stored inverted: an isEnableGetFreePoint of true saves enableGetFreePoint
        // as false, and the same holds for turnOffUserInfo.
        enableGetFreePoint = !apiResponse.isEnableGetFreePoint
        turnOffUserInfo = !apiResponse.isTurnOffUserInfo
        turnOffShowGift = apiResponse.turnOffShowGift
    }
    AppPrefs.get().apply {
        saveImagePoints = apiResponse.saveImagePoints
        onlineAlertPoints = apiResponse.onlineAlertPoints
        backstagetime = apiResponse.backstageTime
        backstagePrice = apiResponse.backstagePrice
        turnOffShowRanking = apiResponse.turnOffShowRankingAndroid
    }
}

/**
 * The intent carries only the action, with no extras.
 */
internal fun onPerformErrorCodeFromServer(action: String) {
    val intent = Intent(action)
    LocalBroadcastManager.getInstance(MyApplication.get()).sendBroadcast(intent)
}
