/*
 * Rebroadcasts a gift message on action.chat.gift and, only if that call returns true, notifies
 * the user with the noti_gave_gift key.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.chat.listeners.IGiftMessageListener
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify

class GiftListener : IGiftMessageListener {
    override fun handle(message: Message) {
        AppLog.i("Value when GiftListener =" + message.value + ",type" + message.msgType)
        val isSendAction = ChatNotify.get().sendBroadcastMessage("action.chat.gift", message)
        if (isSendAction) {
            ChatNotify.get().checkUserInfoBeforeNotify(
                message.from,
                "noti_gave_gift"
            )
        }
    }
}
