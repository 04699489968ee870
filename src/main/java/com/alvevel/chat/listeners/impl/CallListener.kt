/*
 * Reacts to call-related messages. SVIDEO and SVOICE messages may record their id in UserPrefs as
 * the call's starting message. Every type except EVOICE and EVIDEO is rebroadcast on
 * action.chat.call after a two-second delay, and a CALLREQ may also trigger a user notification.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.chat.listeners.ICallListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.chat.notify.ChatNotify
import com.alvevel.prefers.UserPrefs

import java.util.Timer
import kotlin.concurrent.timerTask

class CallListener : ICallListener {
    override fun handle(message: Message) {
        AppLog.i("Value when CallListener =" + message.value + ",type" + message.msgType)

        if (message.msgType == MessageType.SVIDEO || message.msgType == MessageType.SVOICE) {
            val userPrefs = UserPrefs.get()
            //Remember the id of the message that started the call
            if (userPrefs.inCallingProcess == false) {
                userPrefs.setStartedCallMessageId(message.id)
            } else {
                // During an active call, only a message from the user already being called
                // replaces the stored id, so another caller cannot overwrite it.
                val currentCallId = userPrefs.callingUserId
                if (message.from == currentCallId) {
                    userPrefs.setStartedCallMessageId(message.id)
                }
            }
        }
        if (message.msgType != MessageType.EVOICE && message.msgType != MessageType.EVIDEO) {
            // A new Timer runs the broadcast on its own background thread 2000 ms later, while the
            // notification below runs at once on the calling thread.
            Timer().schedule(
                timerTask {
                    ChatNotify.get().sendBroadcastMessage("action.chat.call", message)
                },
                2000L
            )

            //Notify about the call request when enabled in user preferences
            if (message.msgType == MessageType.CALLREQ && UserPrefs.get().notifyFromAlvevel ?: 0 == 1) {
                // The condition reads (notifyFromAlvevel ?: 0) == 1, so a null preference suppresses
                // this notification.
                ChatNotify.get().checkUserInfoBeforeNotify(
                    message.from,
                    "notification_call_request"
                )
            }
        }
    }
}
