/*
 * Turns push messages into Android system notifications, choosing the text, large icon, sound and
 * tap target from the message's notiType. showNotification loads the icon bitmap on an IO thread,
 * then on the main thread calls createNotificationBuilder, which gets its text from
 * getMessageNotification and its tap intent to MainAlvevelActivity. On Android O and later it also
 * creates the sound or silent channel before posting. Sound is read from UserPrefs in both places,
 * so the pre-O builder sound and the O+ channel stay in step. The companion functions need no
 * instance and can be called by other screens to reuse the text and icon rules.
 */
package com.alvevel.ui

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.base.utils.AppLog
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.base.utils.VibrationUtils
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File

@Keep
class ApplicationNotificationManager(
    private val context: Context) {

    /**
     * Used both to create channels and to post; it is fetched once per instance, so every call
     * shares it.
     */
    val mNotificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The app's own tone, played by the builder before O and by the sound channel from O. */
    private val notificationTone = Uri.parse("android.resource://" + context.packageName + File.separator + R.raw.notification_tone)

    /**
     * On O and later this channel is created as soon as the manager is built, before any
     * notification is shown.
     */
    init {
        val title = context.getString(R.string.app_name)
        if (Build.VERSION.SDK_INT >= 26) {
            // The id is the app name plus ".notification", for example "Alvevel.notification".
            val channel = NotificationChannel(title + ".notification", title, NotificationManager.IMPORTANCE_HIGH)
            mNotificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Posts nothing when data or notiType is null, because the id comes from notiType; the id is
     * also the type, so a new message of a type already on screen replaces it instead of adding
     * another.
     */
    fun showNotification(notificationMessage: NotificationMessage, isCircleImage: Boolean) {
        // Large icon: app logo, or the sender's avatar for chat messages shown to male users
        Single.fromCallable {
            // Any exception while loading the avatar or decoding a resource is swallowed here and
            // the launcher icon is used, so a failed download still yields a notification.
            runCatching {
                // System-account messages always get the launcher icon, even when they are chat
                // messages.
                if (notificationMessage.data?.isSystemAccount == 1) {
                    BitmapFactory.decodeResource(context.resources, R.drawable.ic_app_launcher)
                } else if (notificationMessage.data?.notiType == 11 && !UserPrefs.get().isFemale()) {
                    // The !! is reached only after data?.notiType matched 11, which data being
                    // null could not do.
                    notificationMessage.data!!.senderAvatarUrl?.let {
                        ImageUtil.loadAvatarImageForNotification(context, it, isCircleImage)
                    } ?: BitmapFactory.decodeResource(context.resources, R.drawable.ic_default_avatar_notification)
                } else {
                    BitmapFactory.decodeResource(context.resources, R.drawable.ic_app_launcher)
                }
            }.getOrElse {
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_app_launcher)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = { bitmap ->
                    val notificationId = notificationMessage.data?.notiType?.toInt()
                    notificationId?.let {
                        val builder = createNotificationBuilder(notificationMessage, bitmap)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On O and later the channel's sound plays, not the builder's, so the
                            // sound preference picks "channel_id" with the tone or a silent one;
                            // creating a channel that already exists leaves it unchanged, so
                            // repeating this on every call is harmless.
                            val soundOn = UserPrefs.get().isSoundOn() == true
                            // A null isSoundOn counts as off, so it selects the silent channel.
                            val channelId = if (soundOn) "channel_id" else "channel_id_silent"
                            builder.setChannelId(channelId)
                            val name = context.resources.getString(R.string.app_name)
                            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
                            channel.setSound(if (soundOn) notificationTone else null, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                            mNotificationManager.createNotificationChannel(channel)
                        }
                        // Vibration runs for every posted notification, whether or not sound is
                        // on.
                        VibrationUtils.vibrate(context)
                        mNotificationManager.notify(notificationId, builder.build())
                    }
                })
    }

    /**
     * Builds everything except the channel id, which showNotification sets afterwards on O and
     * later.
     */
    private fun createNotificationBuilder(notiMessage: NotificationMessage, bitmap: Bitmap): NotificationCompat.Builder {
        // Null for types getMessageNotification does not list, which leaves the ticker and content
        // text empty.
        val messageNotification = getMessageNotification((context), notiMessage)
        val title = context.getString(R.string.common_app_name)
        val intent = Intent(context, MainAlvevelActivity::class.java)
        // The whole message travels to MainAlvevelActivity so it can act on the tapped
        // notification.
        intent.putExtra("com_application_gcm_message", notiMessage)
        // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP brings an
        // existing MainAlvevelActivity forward instead of stacking another one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The request code is the notiType, so each type has its own PendingIntent, and
        // FLAG_CANCEL_CURRENT only replaces the one for the notification of the same type.
        val contentIntent = PendingIntent.getActivity(
            context,
            notiMessage.data?.notiType?.toInt() ?: 0,
            intent,
            Utilities.getPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
        )
        // Created without a channel id; the caller adds it, since a notification with no channel
        // is not shown on O and later.
        val builder = NotificationCompat.Builder(context)

        // Ticker and content text get the same string.
        builder.setTicker(messageNotification)
            .setOngoing(false)
            .setUsesChronometer(false)
            .setContentText(messageNotification)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentTitle(title)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)

            builder.setLargeIcon(bitmap)
        // Tints the small icon with the app's primary colour.
        builder.color = ContextCompat.getColor(context, R.color.colorPrimary)

        // Before O this is what plays the tone; from O on the channel sound decides and this call
        // has no effect.
        if (UserPrefs.get().isSoundOn() == true) {
            builder.setSound(notificationTone)
        }
        return builder

    }

    companion object {

        @SuppressLint("StringFormatInvalid")
        fun getMessageNotification(context: Context, notiMessage: NotificationMessage): String? {
            val type = notiMessage.alert?.logArgs
            // The first log argument is the name or value put into the templates; with no
            // arguments it is "", so the formatted types show their template with an empty slot.
            var message = if (!type.isNullOrEmpty()) {
                type[0]
            } else {
                ""
            }

            val key = notiMessage.alert?.logKey
            val messageType = notiMessage.data?.notiType
            var notiContent: String? = null

            // Each branch writes notiContent at most once; unlisted types leave it null.
            if (notiMessage.data != null && messageType != null) {
                // Notification type codes sent by the server
                when (messageType.toInt()) {
                    7 -> {
                        notiContent = context.getString(R.string.buzz_responded_to_notification)
                    }

                    11 -> {
                        // Only male users with a known sender name get the text naming the sender,
                        // matching the avatar rule in showNotification; females or an empty name
                        // get the generic text.
                        if (!UserPrefs.get().isFemale() && message.isNotEmpty()) {
                            // The log key picks the template: media messages, gifts, or plain
                            // text.
                            if (key != null && key.isNotEmpty()) {
                                notiContent = when (key) {
                                    "noti_new_chat_msg_audio",
                                    "noti_new_chat_msg_photo",
                                    "noti_new_chat_msg_video" -> {
                                        String.format(
                                            context.getString(R.string.noti_new_chat_msg_text_attachment_male),
                                            message
                                        )
                                    }

                                    "noti_gave_gift"-> {
                                        String.format(
                                            context.getString(R.string.noti_new_chat_msg_text_gift_male),
                                            message
                                        )
                                    }

                                    else -> {
                                        String.format(
                                            context.getString(R.string.noti_new_chat_msg_text_male),
                                            message
                                        )
                                    }
                                }
                            } else {
                                // With no key, plain text is assumed.
                                notiContent = String.format(
                                    context.getString(R.string.noti_new_chat_msg_text_male),
                                    message
                                )
                            }
                        } else {
                            notiContent = context.getString(R.string.noti_new_chat_msg_text)
                        }

                    }
                    12 -> {
                        // Long names are cut to twelve characters plus dots, for example
                        // "abcdefghijklmn" (14) becomes "abcdefghijkl...".
                        if (message.length > 12) message = message.substring(0, 12) + "..."

                        notiContent = String.format(
                            context.getString(R.string.came_online_notification),
                            message
                        )
                    }
                    13 -> {
                        notiContent = String.format(
                            context.getString(R.string.earned_point_notification),
                            message
                        )
                    }
                    15, 16 -> {
                        notiContent = context.getString(R.string.image_approved)
                    }
                    18 -> {
                        // Type 18 shows the server's content as sent, so it is null if content is
                        // missing.
                        notiContent = notiMessage.data?.content
                    }
                    19 -> {
                        // Same twelve-character cut as type 12.
                        if (message.length > 12) message = message.substring(0, 12) + "..."

                        notiContent = String.format(
                            context.getString(R.string.buzz_created_notification),
                            message
                        )
                    }
                    20 -> {
                        notiContent = context.getString(R.string.reply_comment_responded_to_notification)
                    }
                    21 -> {
                        notiContent = context.getString(R.string.denied_image_buzz)
                    }
                    22 -> {
                        notiContent = context.getString(R.string.denied_backstage)
                    }
                    23 -> {
                        // getString with an argument formats the same way as String.format above.
                        notiContent = context.getString(R.string.request_call, message)
                    }
                    24 -> {
                        notiContent = context.getString(R.string.approve_text_buzz)
                    }
                    25 -> {
                        notiContent = context.getString(R.string.denied_text_buzz)
                    }
                    26 -> {
                        notiContent = context.getString(R.string.approve_comment)
                    }
                    27 -> {
                        notiContent = context.getString(R.string.denied_comment)
                    }
                    28 -> {
                        notiContent = context.getString(R.string.approve_sub_comment)
                    }
                    29 -> {
                        notiContent = context.getString(R.string.denied_sub_comment)
                    }
                    30 -> {
                        notiContent = context.getString(R.string.approve_user_info)
                    }
                    31 -> {
                        notiContent = context.getString(R.string.apart_of_user_info)
                    }
                    32 -> {
                        notiContent = context.getString(R.string.denied_user_info)
                    }
                    33 -> {
                        notiContent = context.getString(R.string.denied_appeal_comment)
                    }
                    34 -> {
                        notiContent = context.getString(R.string.approve_appeal_comment)
                    }
                    53 -> {
                        // The text depends on whether the app is in the background when the
                        // message arrives.
                        notiContent = if (MyApplication.isAppInBackground) {
                            context.getString(R.string.push_file_denied)
                        } else {
                            context.getString(R.string.file_deleted)
                        }
                    }
                    54 -> {
                        // The same twelve-character cut is applied to gift notices.
                        if (message.length > 12) message = message.substring(0, 12) + "..."

                        notiContent = String.format(
                            context.getString(R.string.notify_received_real_gift),
                            message
                        )
                    }
                    55 -> {
                        // Same cut for the receipt confirmation.
                        if (message.length > 12) message = message.substring(0, 12) + "..."
                        notiContent = String.format(
                            context.getString(R.string.notify_confirm_receiving_real_gift),
                            message
                        )
                    }
                    56 -> {
                        notiContent = context.getString(R.string.notify_canceled_real_gift)
                    }
                    36 -> {
                        notiContent = context.getString(R.string.message_mission_completed)
                    }
                    37 -> {
                        notiContent = context.getString(R.string.warning_video)
                    }
                }
                // Logged even when notiContent stayed null, which shows unhandled types in the
                // log.
                AppLog.d("Push Message: $notiContent  ---- MessageType $messageType")
            }
            return notiContent
        }

        /**
         * Returns the chat icon for type 11, one shared icon for every other known type, and a
         * separate icon only when notiType or data is missing.
         */
        fun getIconNotification(notiMessage: NotificationMessage): Int {
            val messageType = notiMessage.data?.notiType
            if (messageType != null) {
                return when (messageType.toInt()) {
                    11 ->
                        R.drawable.ic_item_list_notification_comment_buzz
                    else ->
                        R.drawable.ic_bottom_notification_from_free_page
                }
            }
            return R.drawable.ic_notifi_others
        }

        /**
         * True only for type 12, the came-online alert, so callers can treat those apart from the
         * rest.
         */
        fun isOnlineAlertNotification(message: NotificationMessage): Boolean {
            val messageType = message.data?.notiType
            return (messageType != null && messageType.toInt() == 12)
        }
    }
}
