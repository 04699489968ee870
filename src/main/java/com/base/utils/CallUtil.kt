/*
 * Helpers for calls: a camera check, a call-request dialog, duration formatting and proximity
 * readings. The path is showDialogRequestCall, then a yes tap, then sendRequestCall, which hands a
 * voice or video request to the host activity's ChatService. After the request is sent, the
 * optional tutorial callback runs.
 */
package com.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.SensorEvent
import android.util.Log
import com.alvevel.R
import com.alvevel.fragment.AppChatServiceHost
import com.alvevel.services.ChatService
import com.alvevel.ui.models.GetBasicInfoResponse
import java.util.Locale

@SuppressLint("MissingPermission")
object CallUtil {

    /**
     * Check to see if the device has camera
     */
    fun checkCameraHardware(context: Context): Boolean {
        return if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            true
        } else {
            false
        }
    }

    fun showDialogRequestCall(
        activity: Activity, callType: Int,
        callRequest: Int,
        currentUserId: String?,
        currentUserName: String,
        userIdToSend: String,
        response: GetBasicInfoResponse,
        onCancel: (() -> Boolean)? = null,
        onForwardTutorial: (() -> Unit)? = null
    ) {
        // When either id is null or empty, no dialog appears and neither callback ever fires.
        if (!currentUserId.isNullOrEmpty() && userIdToSend.isNotEmpty()) {
            var sMsg = ""
            // A callRequest of 1 picks the voice text and 2 picks the video text. Any other value
            // gets the combined voice/video text, and each message is formatted with
            // currentUserName.
            when (callRequest) {
                1 -> {
                    sMsg =
                        activity.getString(R.string.message_voice_call_off, currentUserName)
                }

                2 -> {
                    sMsg =
                        activity.getString(R.string.message_video_call_off, currentUserName)
                }

                else -> {
                    sMsg =
                        activity.getString(R.string.message_voice_video_off, currentUserName)
                }
            }
            val msgID: String? = null
            val negativeLabel: String = activity.getString(R.string.common_no)
            val positiveLabel: String = activity.getString(R.string.common_yes)
            // The request is sent before onForwardTutorial runs, and callType passes through
            // unchanged.
            val positiveClick = DialogInterface.OnClickListener { _, _ ->
                sendRequestCall(
                    activity,
                    currentUserId, userIdToSend, callType
                )
                onForwardTutorial?.invoke()
            }
            // The Boolean that onCancel returns is discarded, and dismissing the dialog does
            // nothing else.
            val negativeClick = DialogInterface.OnClickListener { _, which ->
                onCancel?.invoke()
            }
            DialogUtil.showAlertDialog(
                activity, msgID, sMsg, positiveLabel,
                positiveClick, negativeLabel, negativeClick, null, null, false
            ).show()
        }
    }

    fun sendRequestCall(
        activity: Activity,
        fromId: String?,
        toId: String?,
        callType: Int
    ) {
        if (fromId.isNullOrEmpty() || toId.isNullOrEmpty()) {
            return
        }
        // Only 0 maps to voice. Every other callType, including 1, is sent as "voip_video".
        val type =
            if (callType == 0) "voip_voice" else "voip_video"
        // When the activity does not implement AppChatServiceHost, or its chat service is null,
        // the request is dropped with no feedback.
        if (activity is AppChatServiceHost) {
            val chatService: ChatService? = (activity as AppChatServiceHost).getChatService()
            chatService?.sendRequestCallMessage(fromId ?: "", toId ?: "", type)
        }
    }

    /**
     * The input is in seconds. For example, 125 gives "02:05", 3725 gives hour 1, min 2, sec 5, so
     * "01:02:05", and 360000 gives "100:00:00".
     */
    fun getCallingDuration(duration: Int): String {
        val hour = duration / 3600
        val min = duration / 60 % 60
        val sec = duration % 60
        return if (hour <= 0) {
            String.format(Locale.US, "%02d:%02d", min, sec)
        } else if (hour <= 99) {
            String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec)
        } else {
            String.format(Locale.US, "%d:%02d:%02d", hour, min, sec)
        }
    }

    fun isProximitySensorNearby(event: SensorEvent): Boolean {
        // Near when the reading is below the smaller of the threshold and the sensor's max range
        val threshold = 4.001f
        // For a proximity sensor, the first value is the reported distance in centimetres.
        val distanceInCm = event.values[0]
        val maxDistance: Float = event.sensor.maximumRange
        Log.d(
            "CallUtil",
            ("Proximity sensor report ["
                    + distanceInCm) + "] , for max range [" + maxDistance + "]"
        )
        // For a binary sensor with a max range of 1.0, a reading of 0 counts as near and 1.0
        // counts as far. For a sensor with a max of 5.0, a reading of 3.0 is below 4.001, so it
        // counts as near.
        if (maxDistance <= threshold) {
            // Case binary 0/1 and short sensors
            return distanceInCm < maxDistance
        }
        return distanceInCm < threshold
    }

}
