/*
 * Interprets command messages by the text in their value. A ping is dropped, the terminate-call
 * string is rebroadcast on its own local action, and block or unblock prefixes update the stored
 * block list and broadcast the sender with a true or false flag. Block, unblock and video on/off
 * commands are then also rebroadcast on action.chat.cmd, while any other command text is only
 * logged.
 */
package com.alvevel.chat.listeners.impl

import com.base.utils.AppLog
import com.alvevel.R
import com.alvevel.chat.listeners.ICMDListener
import com.alvevel.chat.message.CMDMessage
import com.alvevel.chat.message.Message
import com.alvevel.chat.notify.ChatNotify
import com.alvevel.extensions.appContext
import com.alvevel.prefers.BlockPref

import java.util.regex.Pattern

class CMDListener : ICMDListener {
    override fun handle(message: Message) {
        AppLog.i("Value when CMDListener =" + message.value + ",type" + message.msgType)
        // Checked before anything else, so a ping never reaches any broadcast below.
        if ("ping" == message.value) {
            return
        }
        var isAction = false
        val chatNotify = ChatNotify.get()

        // The command text comes from a string resource, and the early return keeps this command
        // off action.chat.cmd.
        if (appContext.getString(R.string.cmd_terminate_call) == message.value) {
            chatNotify.sendBroadcastMessage("action.local.chat.terminate.call", CMDMessage(message))
            return
        }
        val blockPref = BlockPref.get()

        // \A anchors at the start of the input, so find() acts as a prefix test; for example
        // "unblock&x" does not match this pattern.
        val m_BlockMsgg = Pattern.compile("\\Ablock&", Pattern.DOTALL)
        val m_BlockMsgm = m_BlockMsgg.matcher(message.value)
        val m_UnBlockMsgg = Pattern.compile("\\Aunblock&", Pattern.DOTALL)
        val m_UnBlockMsgm = m_UnBlockMsgg.matcher(message.value)
        val m_QueueVoipVideoMsgg =
            Pattern.compile("\\Avoip_video_on", Pattern.DOTALL)
        val m_QueueVoipVideoMsgM = m_QueueVoipVideoMsgg.matcher(message.value)
        val m_DequeueVoipVideoMsgg =
            Pattern.compile("\\Avoip_video_off", Pattern.DOTALL)
        val m_DequeueVoipVideoMsgm = m_DequeueVoipVideoMsgg.matcher(message.value)
        // The branches are exclusive; for example value "block&abc" inserts message.from into
        // BlockPref and broadcasts it with true.
        if (m_BlockMsgm.find()) {
            blockPref.insertBlockedUser(message.from)
            isAction = true
            chatNotify.sendBroadcastMessageBlockOrUnblockUser(
                "action_message_cmd_block_or_unblock",
                message.from,
                true
            )
        } else if (m_UnBlockMsgm.find()) {
            //UnBlock
            blockPref.removeBlockedUser(message.from)
            isAction = true
            chatNotify.sendBroadcastMessageBlockOrUnblockUser(
                "action_message_cmd_block_or_unblock",
                message.from,
                false
            )

        } else if (m_QueueVoipVideoMsgM.find() || m_DequeueVoipVideoMsgm.find()) {
            isAction = true
        }
        if (isAction)
            chatNotify.sendBroadcastMessage("action.chat.cmd", CMDMessage(message))
    }

}
