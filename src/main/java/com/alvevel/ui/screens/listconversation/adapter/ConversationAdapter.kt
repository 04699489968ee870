/*
 * Keeps one ArrayList of ConversationItem, which the fragment reads and changes through
 * appendList, removeConversation, markRead, markAllRead and clear. These changes end in
 * notifyDataSetChanged, so all visible rows are rebound; removeConversation notifies only when a
 * row was actually removed. When a row is bound, lastMessageText picks a label by messageType or
 * falls back to the message text, and the time is converted from GMT to local time and
 * reformatted. Taps are passed back as the bound item through the two callbacks.
 */
package com.alvevel.ui.screens.listconversation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.extensions.inflate
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.emoticon.util.EmoticonUtils
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem
import com.base.views.EmojiTextView

/**
 * Rows of the conversation list: the partner's avatar and name, the last message (a label for
 * messages that are not text), its time and the partner's unread count. A tap opens the chat, a
 * long press asks to delete the conversation.
 */
class ConversationAdapter(
    private val mContext: Context,
    private val defaultName: String,
    private val onItemClick: (ConversationItem) -> Unit,
    private val onItemLongClick: (ConversationItem) -> Unit
) : RecyclerView.Adapter<ConversationAdapter.ViewHolder>() {

    /**
     * Rows keep the order in which they were first appended. appendList keeps at most one row per
     * friendId.
     */
    private val listConversation = ArrayList<ConversationItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_list_conversation))
    }

    override fun getItemCount(): Int = listConversation.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fillData(listConversation[position])
    }

    /** Adds a page; a conversation already listed keeps its row and takes the newer values. */
    fun appendList(list: List<ConversationItem>) {
        for (item in list) {
            // Example: with [A, B] and a page [B', C], B' replaces B in place and C is added,
            // giving [A, B', C]. The lookup scans the whole list for each incoming item.
            val index = listConversation.indexOfFirst { it.friendId == item.friendId }
            if (index >= 0) listConversation[index] = item else listConversation.add(item)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy, so callers that change it change the adapter's rows.
     */
    fun getList(): ArrayList<ConversationItem> = listConversation

    /** The server time of the last row, where the next page starts; empty for an empty list. */
    fun getLastTime(): String = listConversation.lastOrNull()?.sentTime ?: ""

    fun removeConversation(friendId: String) {
        if (listConversation.removeAll { it.friendId == friendId }) {
            notifyDataSetChanged()
        }
    }

    fun markRead(friendId: String) {
        // Rows already at 0 are left alone, and the adapter is notified either way.
        listConversation.filter { it.friendId == friendId && it.unreadNum > 0 }.forEach { it.unreadNum = 0 }
        notifyDataSetChanged()
    }

    fun markAllRead() {
        listConversation.forEach { it.unreadNum = 0 }
        notifyDataSetChanged()
    }

    fun clear() {
        listConversation.clear()
        notifyDataSetChanged()
    }

    private fun lastMessageText(item: ConversationItem): String {
        // A label of 0 means no label: any type not listed here shows the message text.
        val label = when (item.messageType) {
            // A file message's value is its type ("p", "v", "a"), or "startId|type|fileId|name".
            MessageType.FILE.name -> when (item.lastMessage.split("|").let { if (it.size > 1) it[1] else it[0] }) {
                "p" -> R.string.list_conversation_photo
                "v" -> R.string.list_conversation_video
                "a" -> R.string.list_conversation_voice
                else -> R.string.list_conversation_file
            }
            MessageType.GIFT.name -> R.string.list_conversation_gift
            MessageType.STK.name -> R.string.list_conversation_sticker
            MessageType.WINK.name -> R.string.list_conversation_wink
            MessageType.SVOICE.name, MessageType.EVOICE.name, MessageType.SVIDEO.name, MessageType.EVIDEO.name -> R.string.list_conversation_call
            MessageType.CALLREQ.name -> R.string.list_conversation_call_request
            else -> 0
        }
        // Only the message text goes through EmoticonUtils.convertTag; labels are shown as they
        // are.
        return if (label != 0) mContext.getString(label) else EmoticonUtils.convertTag(item.lastMessage)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun fillData(item: ConversationItem) {
            // The avatar URL is rebuilt with the current token on every bind.
            ImageUtil.loadCircleAvatarImage(mContext, CircleImageRequest(UserPrefs.get().token, item.avatarId).toURL(),
                item.gender, itemView.findViewById<ImageView>(R.id.ivAvatarConversation))
            itemView.findViewById<TextView>(R.id.tvNameConversation).text = item.friendName.ifEmpty { defaultName }
            itemView.findViewById<EmojiTextView>(R.id.tvLastMessage).setEmojiText(lastMessageText(item))
            // A time that cannot be converted shows as blank. Otherwise it is reformatted from
            // DateUtil.DATE_FORMAT to TIME_FORMAT, which is month/day and 24-hour time.
            val localTime = DateUtil.convertGMTtoLocale(item.sentTime) ?: ""
            itemView.findViewById<TextView>(R.id.tvTimeConversation).text =
                if (localTime.isEmpty()) "" else DateUtil.convertFormatDateTime(localTime, DateUtil.DATE_FORMAT, TIME_FORMAT)
            val unread = itemView.findViewById<TextView>(R.id.tvUnreadConversation)
            unread.text = item.unreadNum.toString()
            // The count is hidden at 0, so a read conversation shows no badge.
            unread.visibility = if (item.unreadNum > 0) View.VISIBLE else View.GONE
            // The listeners are set again on each bind, so a recycled row calls back with the item
            // it now shows.
            itemView.setOnClickListener { onItemClick(item) }
            itemView.setOnLongClickListener {
                onItemLongClick(item)
                // Returning true consumes the long press, so it does not also fire as a tap.
                true
            }
        }
    }

    companion object {
        private const val TIME_FORMAT = "MM/dd HH:mm"
    }
}
