/*
 * Receives Firebase Cloud Messaging token updates and messages for the app. onNewToken saves the
 * new push key and the app version code in AppPrefs, then sends the key to the server if a user
 * session token exists. onMessageReceived takes a JSON "aps" string from either the notification
 * body or the data map and passes it to showNotification. showNotification parses it into a
 * NotificationMessage and branches on its numeric type: incoming voice and video calls go to
 * MyCallManager, other types update counters in UserPrefs, and the rest are shown as a system
 * notification or sent as a local broadcast.
 */
package com.alvevel.fcm

import android.app.ForegroundServiceStartNotAllowedException
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.utils.Utilities
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alvevel.MyApplication
import com.alvevel.extensions.getAppContext
import com.alvevel.fcm.models.UpdateNotificationRequest
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.newcall.base.NewCallAction
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.models.CallUserInfo
import com.alvevel.ui.models.NotificationMessage
import org.json.JSONException
import org.json.JSONObject

class FCMMessageService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The key and the version code it was issued under are stored before any network call, so
        // they are kept even when no user is signed in.
        AppPrefs.get().pushFCMKey = token
        AppPrefs.get().pushFCMVersion = Utilities.getAppVersionCode(this)
        UserPrefs.get().token?.let { tokenUser ->
            if (tokenUser.isNotBlank()) {
                val request = UpdateNotificationRequest(tokenUser, token)
                MyApplication.get().api.updateFCMToken("", request, { _, _ -> }, { _, _ -> })
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A notification body must be JSON whose "aps" field holds the payload, while a data
        // message carries that payload directly under the "aps" key.
        if (remoteMessage.notification != null) {
            // Check if message contains a notification payload.
            val notificationBody = getPayload(remoteMessage.notification!!.body ?: "")
            showNotification(notificationBody)
        } else if (remoteMessage.data.isNotEmpty()) {
            // Check if message contains a data payload.
            if (remoteMessage.data["aps"] != null) {
                showNotification(remoteMessage.data["aps"])
            }
        }
    }

    private fun showNotification(notificationBody: String?) {
        // This check runs first, so while isCalling is true no call, counter or notification is
        // handled.
        if (UserPrefs.get().isCalling == true) {
            return
        }
        if (notificationBody.isNullOrEmpty()) return
        val message: NotificationMessage = NotificationMessage.newInstance(notificationBody)

        // Incoming call notifications
        val userId = message.data?.userId
        val avatarId = message.data?.avatarId
        // The first log argument is used as the caller's name, and is null when logArgs is empty.
        val userName = message.alert?.logArgs?.firstOrNull()
        val callUuid = message.data?.notifyMessageCall
        val notifyType = message.data?.notiType
        // Type 62 is a voice call and type 63 a video call; both run before the signed-in check
        // below and return without touching counters or showing anything.
        if (notifyType == 62) {
            safeReceiveCall(this, userId, avatarId, userName, callUuid, false)
            return
        } else if (notifyType == 63) {
            safeReceiveCall(this, userId, avatarId, userName, callUuid, true)
            return
        }

        // Everything below needs a stored user id, and an empty or null id stops here.
        if (TextUtils.isEmpty(UserPrefs.get().userId)) return
        if (notifyType == 15) {
            val imageId = message.data?.imageId
            // Type 15 adopts the image as the avatar only if it is in the pending list, which is
            // then cleared.
            if (imageId != null && UserPrefs.get().listPendingAvata?.contains(imageId) == true) {
                UserPrefs.get().setListPendingAvata("")
                UserPrefs.get().setAvatarId(imageId)
            }
        }

        when (notifyType) {
            23 -> UserPrefs.get().increaseUnreadMessage(1)
        }

        // Types 11 and 23 skip the general notification counter. For an online alert,
        // onlineAlertPoints is taken from numberPoint, so 50 points with a cost of 10 leaves 40,
        // and a null value counts as 0.
        if (notifyType == 11 || notifyType == 23) {
            if (ApplicationNotificationManager.isOnlineAlertNotification(message)) {
                val number = UserPrefs.get().numberPoint?: 0
                val online = UserPrefs.get().onlineAlertPoints?: 0
                UserPrefs.get().setNumberPoint(number- online)
            }
        } else {
            UserPrefs.get().increaseNotification()
            if (notifyType == 4) {
                UserPrefs.get().increaseFavoritedMe()
            }
        }


        val key = message.alert?.logKey
        // A present but empty logKey drops the message unless its type is 18, while a null key
        // passes. "noti_voip_calling" still updates the counters but is never shown.
        if (key != null && key.isEmpty() && notifyType != 18) return
        if (key != "noti_voip_calling" ) {
            handleShowNotification(message)
        }
    }

    private fun safeReceiveCall(service: FCMMessageService, userId: String?, avatarId: String?, userName: String?, notifyMessageCall: String?, isVideoCall: Boolean) {
        try {
            val userInfo = CallUserInfo(userId, avatarId, userName, notifyMessageCall)
            if (isVideoCall) {
                MyCallManager.receiveVideoCall(NewCallAction(), service, userInfo)
            } else {
                MyCallManager.receiveVoiceCall(NewCallAction(), service, userInfo)
            }
        } catch (e: Exception) {
            // Errors while starting the call flow are logged and not rethrown.
            Log.e(TAG, e.message ?: "", e)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (e is ForegroundServiceStartNotAllowedException) {
                    // App not in a valid state to start foreground service
                    // (e.g., started from bg)
                }
            }
        }
    }

    private fun handleShowNotification(message: NotificationMessage) {
        // In the background a system notification is posted; in the foreground the message goes as
        // a local broadcast with the action "action_gcm_receive_message" and the extra
        // "com_application_gcm_message".
        if (MyApplication.isAppInBackground) {
            ApplicationNotificationManager(getAppContext()).showNotification(message, false)
        } else {
            sendBroadcastReceiveMessage(message)
        }
    }

    private fun sendBroadcastReceiveMessage(message: NotificationMessage) {
        val intent = Intent("action_gcm_receive_message")
        intent.putExtra("com_application_gcm_message", message)
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "FCMMessageService"
    }

    /**
     * Returns null for empty input, invalid JSON or a missing "aps" key; getString returns a
     * nested object as its JSON text.
     */
    private fun getPayload(payload: String): String? {
        try {
            if (TextUtils.isEmpty(payload)) {
                return null
            }
            val jsonObject = JSONObject(payload)
            if (jsonObject.has("aps")) {
                val aps = jsonObject.getString("aps")
                return aps
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

}
