/*
 * Delivers chat events inside the app through LocalBroadcastManager and decides how an incoming
 * chat or call should notify the user. checkUserInfoBeforeNotify applies the user's notification
 * setting. handleNotification then builds a NotificationMessage from a JSON string and broadcasts
 * it, plays a sound and vibration, or, when the app is in the background, fetches the sender's
 * basic info before showing a system notification. One shared instance is reached through get(),
 * and every broadcast goes through a single manager bound to MyApplication.
 */
package com.alvevel.chat.notify

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.utils.SoundUtils
import com.base.utils.Utilities
import com.base.utils.VibrationUtils
import com.alvevel.MyApplication
import com.alvevel.chat.message.Message
import com.alvevel.extensions.appContext
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.FriendPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.models.GetBasicInfoRequest
import com.alvevel.ui.models.GetBasicInfoResponse
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.R

class ChatNotify {

    private val localBroadcastManager: LocalBroadcastManager =
        LocalBroadcastManager.getInstance(MyApplication.get())

    companion object {
        // This instance is created eagerly with the companion, so MyApplication.get() must already
        // return the application when ChatNotify is first used.
        private val chatNotify = ChatNotify()

        fun get(): ChatNotify {
            return chatNotify
        }
    }

    /**
     * Returns false for a null message or when the sender is blocked; "action.chat.cmd" broadcasts
     * skip the block check. The return inside run exits the whole function.
     */
    fun sendBroadcastMessage(action: String, message: Message?): Boolean {
        return message?.run {
            val intent = Intent(action)
            intent.putExtra("extra.message", message)
            if (action != "action.chat.cmd") {
                if (!Utilities.isBlockedWithUser(message.from)) {
                    localBroadcastManager.sendBroadcast(intent)
                } else {
                    return false
                }
            } else {
                localBroadcastManager.sendBroadcast(intent)
            }
            return true
        } ?: return false
    }

    /**
     * Returns false and sends nothing when the friend id is null.
     */
    fun sendBroadcastMessageBlockOrUnblockUser(action: String, idFriendID: String?, isBlock: Boolean): Boolean {
        return idFriendID?.run {
            val intent = Intent(action)
            intent.putExtra("extra_is_bl_or_unbl", isBlock)
            intent.putExtra("extra_friend_id_bl_or_unbl", idFriendID)
            localBroadcastManager.sendBroadcast(intent)
            return true
        } ?: return false
    }

    //region Handle Notification
    fun checkUserInfoBeforeNotify(userId: String, loc_key: String) {
        // A notification type of -1 suppresses all chat notifications, and a type of 1 limits them
        // to senders found in favorites or friends.
        if (UserPrefs.get().chatNotificationType != -1) {

            if (UserPrefs.get().chatNotificationType == 1) {
                if (FavoritePrefs.get().hasContainFav(userId) == false
                    && FriendPrefs.get().hasContainFriend(userId) == false) {
                    return
                }
            }

            val currentFragmentId = UserPrefs.get().currentFriendChat
            if (MyApplication.isAppInBackground
                || !currentFragmentId.isNullOrEmpty() || userId != currentFragmentId) {

                val userNameDefault = appContext.getString(R.string.notification_username_default)
                // Call requests use notification type 23 and everything else uses 11. Both start
                // with the default user name, which a background lookup may later replace with the
                // sender's name.
                if (loc_key == "notification_call_request") {
                    handleNotification(userNameDefault, userId, loc_key, 23)
                } else {
                    handleNotification(userNameDefault, userId, loc_key, 11)
                }
            }
        }
    }

    private fun handleNotification(userName: String, userId: String, lockey: String, notiType: Int) {
        val userPrefs = UserPrefs.get()
        // The JSON is built by plain concatenation, with the name placed in loc-args and the user
        // id and type under data, and it is then handed to
        // NotificationMessage.CREATOR.newInstance.
        val notice = "{\"alert\":{\"loc-args\":[\"" + userName +
            "\"],\"loc-key\":\"" + lockey +
            "\"},\"data\":{\"userid\":\"" + userId + "\",\"noti_type\":" + notiType +
            "}}"

        val message = NotificationMessage.CREATOR.newInstance(notice)

        // In the background, nothing happens while a call is in progress; otherwise the sender is
        // looked up. In the foreground, with no chat open the message is broadcast to the UI, with
        // another user's chat open only a sound and vibration play, and with the sender's chat
        // open nothing happens.
        if (MyApplication.isAppInBackground) {  // check background app
            //Check User in Call process
            if (userPrefs.inCallingProcess == true) {
                return
            }
            requestSenderInfo(message)
        } else {
            if (TextUtils.isEmpty(userPrefs.currentFriendChat)) {
                sendBroadcastReceiveMessage(message)
            } else if (userId != userPrefs.currentFriendChat) {
                SoundUtils.playNoticeSound(appContext)
                VibrationUtils.vibrate(appContext)
            }
        }
    }

    private fun requestSenderInfo(mNotificationMessage: NotificationMessage) {
        val userId = mNotificationMessage.data?.userId
        if (userId != null) {
            val param = GetBasicInfoRequest(userId)

            // The first callback shows the notification with the default name. The second fills in
            // the sender's details first, but only when the response succeeds and carries data.
            MyApplication.get().api.getBasicUserInfo("request_get_sender_info", param,
                { _, _ -> showNotification(mNotificationMessage) },
                { _, apiResponse ->
                    if (apiResponse.isSuccess) {
                        apiResponse.data?.let {
                            handleSenderInfo(it, mNotificationMessage)
                        }
                    }
                }
            )
        }
    }

    private fun handleSenderInfo(basicInfoResponse: GetBasicInfoResponse, mNotificationMessage: NotificationMessage) {
        val userName: String = basicInfoResponse.userName
        // Creates the argument array or overwrites its first entry with the fetched name.
        if (mNotificationMessage.alert?.logArgs == null
            || mNotificationMessage.alert?.logArgs?.isEmpty() == true
        ) {
            mNotificationMessage.alert?.logArgs = arrayOf(userName)
        } else {
            // Any existing arguments after the first are kept as they are.
            mNotificationMessage.alert?.logArgs?.set(0, userName)
        }

        val token = UserPrefs.get().token
        val avatarId = basicInfoResponse.avataId
        if (avatarId != null) {
            // A missing token is passed as an empty string, and the avatar URL is the request's
            // string form. Without an avatar id, the notification has no avatar URL set.
            val imageRequest = ImageRequest(token ?: "", 1, avatarId)
            val url: String = imageRequest.toString()

            mNotificationMessage.data?.senderAvatarUrl = url
        }

        showNotification(mNotificationMessage)
    }

    private fun showNotification(mNotificationMessage: NotificationMessage) {
        val applicationNotificationManager: ApplicationNotificationManager =
            ApplicationNotificationManager(appContext)

        applicationNotificationManager.showNotification(mNotificationMessage, false)
    }

    private fun sendBroadcastReceiveMessage(message: NotificationMessage) {
        val intent = Intent("action_gcm_receive_message")
        intent.putExtra("com_application_gcm_message", message)
        localBroadcastManager.sendBroadcast(intent)
    }

    //endregion

    fun sendBroadcastSendFile(intent: Intent) {
        localBroadcastManager.sendBroadcast(intent)
    }

    fun sendBroadcastReadMessage(messageId: String) {
        // Null or blank ids send no broadcast.
        if (!messageId.isNullOrBlank()) {
            val intent = Intent("action.chat.read")
            intent.putExtra("extra_message_id", messageId)
            localBroadcastManager.sendBroadcast(intent)
        }
    }
}
