/*
 * Adapts a list of chat rows (real messages plus synthetic date headers) to a RecyclerView.
 * getItemViewType maps each row's msgType, file type and isOwn flag to a view type code, and
 * onCreateViewHolder builds the matching holder wired to the OnClickChatItemListener. New messages
 * are appended through addNewMessage, older history is prepended through addMessageFromHistory,
 * and both insert a header row when consecutive messages are more than a day apart. The other
 * methods find a row by msgId or image id, mutate fields on it such as status, upload percent,
 * unlock or audio play state, and notify the adapter for just that row or for the whole list.
 */
package com.alvevel.ui.screens.chat.passiveViews.adapter

import android.text.TextUtils
import android.view.ViewGroup
import com.base.adapters.AppRecycleAdapter
import com.base.utils.DateUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.chat.message.Message
import com.alvevel.chat.message.messagetype.MessageType
import com.alvevel.extensions.inflate
import com.alvevel.ui.screens.chat.listener.OnClickChatItemListener
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.CallRequestReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.CallRequestSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.EmptyViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.HeaderViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.AudioReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.GiftReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.PhotoReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.StickerReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.TextReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.TypingViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.VideoReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive.VoipReceiverViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.AudioSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.GiftSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.PhotoSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.StickerSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.TextSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.VideoSentViewHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent.VoiceSentViewHolder

/**
 * Holds rows in the inherited mItems and items lists; view holders receive rows through fillData
 * and report clicks back through the listener and itemClick.
 */
class ChatAdapter (
    var avatarId: String,
    private var clickItem: OnClickChatItemListener,
    genderUserChat: Int = UserConst.NO_GENDER,
    private val userName: String = "",
    private val itemClick: (viewHolder: ChatViewHolder,
    position: Int,
    item: ChatMessage
    ) -> Unit
) :
    AppRecycleAdapter<ChatMessage, ChatViewHolder>() {

    /**
     * Built once at construction from the constructor values and shared by most view holders;
     * genderUserChat reaches holders only through this object.
     */
    var userData = UserDataHolder().apply {
        this.avatarId = this@ChatAdapter.avatarId
        this.userName = this@ChatAdapter.userName
        this.genderUserChat = genderUserChat
    }
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder, so each
     * value must stay unique.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_PHOTO_SEND = 1
        private const val TYPE_PHOTO_RECEIVER = 2
        private const val TYPE_AUDIO_SEND = 3
        private const val TYPE_AUDIO_RECEIVER = 4
        private const val TYPE_GIFT_SEND = 5
        private const val TYPE_GIFT_RECEIVER = 6
        private const val TYPE_MESSAGE_SEND = 7
        private const val TYPE_MESSAGE_RECEIVER = 8
        private const val TYPE_STICKER_SEND = 9
        private const val TYPE_STICKER_RECEIVER = 10
        private const val TYPE_VIDEO_SEND = 11
        private const val TYPE_VIDEO_RECEIVER = 12
        private const val TYPE_VOIP_SEND = 13
        private const val TYPE_VOIP_RECEIVER = 14
        private const val TYPE_TYPING = 15
        private const val TYPE_CALL_REQUEST_SEND = 16
        private const val TYPE_CALL_REQUEST_RECEIVER = 17
        private const val TYPE_NO_DEFINED = 18
    }
    var scrollBottomAction: (() -> Unit)? = null
    override fun getItemViewType(position: Int): Int {
        // A position with no item falls through to TYPE_NO_DEFINED, which onCreateViewHolder turns
        // into an EmptyViewHolder.
        val chatMessage = getItem(position) ?: return TYPE_NO_DEFINED
        if (chatMessage.isHeader) return TYPE_HEADER

        val type = chatMessage.msgType ?: ""
        // FILE rows are classified by fileMessage.fileType rather than msgType; for example
        // fileType "p" with isOwn false gives TYPE_PHOTO_RECEIVER, and an unknown or null fileType
        // gives an empty row.
        if (type == MessageType.FILE.name) {
            return when (chatMessage.fileMessage?.fileType) {
                "v" -> if (chatMessage.isOwn) TYPE_VIDEO_SEND else TYPE_VIDEO_RECEIVER
                "p" -> if (chatMessage.isOwn) TYPE_PHOTO_SEND else TYPE_PHOTO_RECEIVER
                "a" -> if (chatMessage.isOwn) TYPE_AUDIO_SEND else TYPE_AUDIO_RECEIVER
                else -> TYPE_NO_DEFINED
            }
        }
        return when (type) {
            "PHOTO" -> {
                if (chatMessage.isOwn) TYPE_PHOTO_SEND else TYPE_PHOTO_RECEIVER
            }
            "AUDIO" -> {
                if (chatMessage.isOwn) TYPE_AUDIO_SEND else TYPE_AUDIO_RECEIVER
            }
            // "WINK" renders as a text row here, but isCanAdd rejects it, so addNewMessage never
            // appends one.
            MessageType.PP.name, MessageType.TEMPLATE.name, "WINK" -> {
                if (chatMessage.isOwn) TYPE_MESSAGE_SEND else TYPE_MESSAGE_RECEIVER
            }
            MessageType.STK.name -> {
                if (chatMessage.isOwn) TYPE_STICKER_SEND else TYPE_STICKER_RECEIVER
            }
            MessageType.GIFT.name -> {
                if (chatMessage.isOwn) TYPE_GIFT_SEND else TYPE_GIFT_RECEIVER
            }
            "VIDEO" -> {
                if (chatMessage.isOwn) TYPE_VIDEO_SEND else TYPE_VIDEO_RECEIVER
            }
            MessageType.SVIDEO.name, MessageType.SVOICE.name, MessageType.EVIDEO.name, MessageType.EVOICE.name ->
            {
                if (chatMessage.isOwn) TYPE_VOIP_SEND else TYPE_VOIP_RECEIVER
            }
            "TYPING" -> {
                // The typing indicator has one view type whatever isOwn says.
                TYPE_TYPING
            }
            MessageType.CALLREQ.name -> {
                if (chatMessage.isOwn) TYPE_CALL_REQUEST_SEND else TYPE_CALL_REQUEST_RECEIVER
            }
            else -> TYPE_NO_DEFINED
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        return when (viewType) {
            // Each view type pairs a holder class with its own layout, and anything unmatched
            // falls back to the empty layout.
            TYPE_HEADER -> HeaderViewHolder(parent.inflate(R.layout.item_chat_header))
            TYPE_PHOTO_SEND -> PhotoSentViewHolder(parent.inflate(R.layout.item_chat_photo_send), { item -> clickItem.onResend(item) }, { clickItem.onClickImageDeletedFile() }, { clickItem.onClickImageDenied() }, { item -> clickItem.onClickImage(item) })
            TYPE_PHOTO_RECEIVER -> PhotoReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_photo_receiver),
                { clickItem.goToUserProfile() },
                { clickItem.onClickImageDeletedFile() },
                { clickItem.onClickImageDenied() },
                { item -> clickItem.onClickImage(item) })
            TYPE_AUDIO_SEND -> AudioSentViewHolder(
                parent.inflate(R.layout.item_chat_audio_send), { item -> clickItem.onResend(item) },
                { item, position ->
                    clickItem.onPlayAudio(item, position)
                    // Setting isPlay before notifyItemChanged makes the rebind at that position
                    // draw the playing state; the stop callback below clears it the same way.
                    item.fileMessage?.isPlay = true
                    notifyItemChanged(position)
                },
                { item, position ->
                    clickItem.onStopAudio(item)
                    item.fileMessage?.isPlay = false
                    notifyItemChanged(position)
                })
            TYPE_AUDIO_RECEIVER -> AudioReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_audio_receiver),
                { clickItem.goToUserProfile() },
                { item, position ->
                    clickItem.onPlayAudio(item, position)
                    item.fileMessage?.isPlay = true
                    notifyItemChanged(position)
                },
                { item, position ->
                    clickItem.onStopAudio(item)
                    item.fileMessage?.isPlay = false
                    notifyItemChanged(position)
                })
            TYPE_GIFT_SEND -> GiftSentViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_gift_send)
            )
            // Unlike the other receiver holders, this one takes avatarId and userName directly,
            // reading the avatarId value current when the holder is created rather than the copy
            // in userData.
            TYPE_GIFT_RECEIVER -> GiftReceiverViewHolder(
                avatarId,
                userName,
                parent.inflate(R.layout.item_chat_gift_receiver),
                { clickItem.goToUserProfile() })
            TYPE_MESSAGE_SEND -> TextSentViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_text_send),
                { chatMessage -> clickItem.onResend(chatMessage) },
                { urlString -> clickItem.onHyperLinkClick(urlString) }
            )
            TYPE_MESSAGE_RECEIVER -> TextReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_text_receiver),
                { clickItem.goToUserProfile() },
                { urlString -> clickItem.onHyperLinkClick(urlString) }
            )
            TYPE_STICKER_SEND -> StickerSentViewHolder(parent.inflate(R.layout.item_chat_sticker_send)) { clickItem.onResend(it) }
            TYPE_STICKER_RECEIVER -> StickerReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_sticker_receiver),
                { clickItem.goToUserProfile() }
            )
            TYPE_VIDEO_SEND -> VideoSentViewHolder(
                parent.inflate(R.layout.item_chat_video_send),
                { item -> clickItem.onResend(item) },
                { clickItem.onClickVideoDeletedFile() },
                { clickItem.onClickVideoDenied() },
                { item -> clickItem.onPlayVideo(item) })
            TYPE_VIDEO_RECEIVER -> VideoReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_video_receiver),
                { clickItem.goToUserProfile() },
                { clickItem.onClickVideoDeletedFile() },
                { clickItem.onClickVideoDenied() },
                { item -> clickItem.onPlayVideo(item) })
            TYPE_VOIP_SEND -> VoiceSentViewHolder(parent.inflate(R.layout.item_chat_voip_send))
            TYPE_VOIP_RECEIVER -> VoipReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_voip_receiver),
                { clickItem.goToUserProfile() })
            TYPE_TYPING -> TypingViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_typing),
                { clickItem.goToUserProfile() })
            TYPE_CALL_REQUEST_SEND -> CallRequestSentViewHolder(userData,parent.inflate(R.layout.item_chat_request_call_send))
            TYPE_CALL_REQUEST_RECEIVER -> CallRequestReceiverViewHolder(
                userData,
                parent.inflate(R.layout.item_chat_request_call_receiver),
                { clickItem.goToUserProfile() })
            else -> EmptyViewHolder(parent.inflate(R.layout.item_chat_empty))
        }
    }
    /**
     * The click listener captures the bound position and item, so itemClick gets the position as
     * it was at bind time; a null item leaves the holder without new data.
     */
    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            holder.fillData(item)
            holder.itemView.setOnClickListener {
                itemClick(holder, position, item)
            }
        }
    }
    /**
     * Unknown ids are ignored; only the first row with that msgId gets the new percent.
     */
    fun updateProgress(percent: Int, msgId: String) {
        getMessageIndexById(msgId)?.let { pos ->
            mItems[pos].percentUpload = percent
            notifyItemChanged(pos)
        }
    }
    private fun checkMessageExist(item: ChatMessage): Boolean {
        // Compares using ChatMessage equality against every row.
        return mItems.map { it == item }.contains(true)
    }
    private fun isMessageConfirm(msg: ChatMessage): Boolean {
        // True when any row reports isMessageOne for the incoming message.
        return mItems.any { it.isMessageOne(msg) }
    }

    // Returns null when the message is not added, otherwise whether the list needs a full refresh.
    fun addNewMessage(item: ChatMessage): Boolean? {
        // Duplicates and types outside isCanAdd are rejected before anything is inserted.
        if (checkMessageExist(item) || isMessageConfirm(item) || !isCanAdd(item)) {
            return null
        }
        var isHeader = false
        // The first message of an empty list gets a header built from its own timestamp, except a
        // typing row, which is added bare.
        if (mItems.size == 0) {
            if (item.msgType != "TYPING") {
                val urlAvatar = item.timeStamp ?: ""
                isHeader = true
                add(makeHeaderMessage(urlAvatar))
            }
        } else {
            val lastMessage = mItems[mItems.size - 1]
            val be = lastMessage.timeInMillisecond
            val curr = item.timeInMillisecond
            val diff = curr - be
            // A header goes before the new row when it is more than 86,400,000 ms (24 h) after the
            // last row or DateUtil says the days differ; for example 23:50 followed by 00:10 is
            // only 20 minutes apart but can still start a new header.
            if (diff > 1000 * 60 * 60 * 24 || DateUtil.checkGreaterThenDay(curr, be)) {
                if (item.msgType != "TYPING") {
                    isHeader = true
                    val urlAvatar  = item.timeStamp ?: ""
                    add(makeHeaderMessage(urlAvatar))
                }
            }
        }
        add(item)
        // Only statuses 3 and 5 trigger the error re-sort; a positive count or a new header tells
        // the caller a partial notify is not enough.
        val handleSort = if (item.statusMessage == 3 ||
            item.statusMessage == 5) {
            sortMessageError(item.msgType == "TYPING")
        } else 0
        return handleSort > 0 || isHeader

    }
    /**
     * Each list entry is prepended above what is already present, so the last entry ends up
     * nearest the top.
     */
    fun addMessageFromHistory(list: ArrayList<ChatMessage>?) {
        list?.let { its ->
            val iterator = its.listIterator()
            while (iterator.hasNext()) {
                val item =  iterator.next()
                // The very first row goes in without a header; the check after the loop adds one
                // if needed.
                if (mItems.size == 0) {
                    mItems.add(item)
                    continue
                }
                if (mItems.contains(item)) {
                    continue
                }
                val messageCurr = mItems[0]
                val be = messageCurr.timeInMillisecond
                val curr = item.timeInMillisecond
                // The gap is measured from the incoming row to the current top row, because
                // history rows are older and go above it.
                val diff = be - curr
                if (diff > 1000 * 60 * 60 * 24 || DateUtil.checkGreaterThenDay(curr, be)) {
                    // When the top is already a header, the older row goes above it and gets its
                    // own header only when a later row or the final check adds one.
                    if (messageCurr.isHeader) {
                        mItems.add(0, item)
                    } else {
                        val urlHeader = messageCurr.timeStamp ?: ""
                        // The header labels the current top row's day, so it is placed directly
                        // above that row and the older item goes above the header.
                        val messageHeader = makeHeaderMessage(urlHeader)
                        mItems.add(0, messageHeader)
                        if (!checkMessageExist(item) && !isMessageConfirm(item)) {
                            mItems.add(0, item)
                        }
                    }
                } else {
                    if (messageCurr.isHeader) {
                        if (!checkMessageExist(item) && !isMessageConfirm(item)) {
                            // A same-day row goes just below the existing header, and the header
                            // takes the row's timestamp so it reflects the earliest row of that
                            // day.
                            mItems.add(1, item)
                            messageCurr.timeStamp = item.timeStamp
                            messageCurr.timeInMillisecond = item.timeInMillisecond
                        }
                    } else {
                        if (!checkMessageExist(item) && !isMessageConfirm(item)) {
                            mItems.add(0, item)
                        }
                    }
                }
            }
            // After the loop the top must be a header; if not, one is built from the last list
            // entry, which is the row now nearest the top.
            val startItem = list.lastOrNull() ?: return@let
            val isFirstHeader = mItems[0].isHeader
            if (!isFirstHeader) {
                val urlHeader = startItem.timeStamp ?: ""
                val messageHeader = makeHeaderMessage(urlHeader)
                mItems.add(0, messageHeader)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Rows are appended only when no row already has the same msgId, so repeats inside messages
     * are skipped as well.
     */
    fun addMessagesError(messages: MutableList<ChatMessage>) {
        if (messages.isNotEmpty()) {
            for (item in messages) {
                if (!isExistItem(item.msgId)) {
                    mItems.add(item)
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun isExistItem(messageId: String): Boolean {
        return mItems.any { it.msgId == messageId }
    }
    /**
     * Sets statusMessage exactly as updateStatus does; unknown ids are ignored.
     */
    fun updateProcessUpload(msgId: String, flag: Int) {
        getMessageIndexById(msgId)?.let {
            mItems[it].statusMessage = flag
            notifyItemChanged(it)
        }
    }
    fun updateStatus(msgId: String, status: Int) {
        getMessageIndexById(msgId)?.let {
            mItems[it].statusMessage = status
            notifyItemChanged(it)
        }
    }
    /**
     * Only the first photo file row with that fileId is changed; without isNotify the change shows
     * on the next rebind.
     */
    fun unlockImage(imageId: String, isNotify: Boolean = false) {
        getMessageIndexByImageId(imageId)?.let {
            mItems[it].isUnlock = true
            if (isNotify) notifyItemChanged(it)
        }
    }

    /**
     * Sets status 4 on every row, header rows included, and redraws the whole list.
     */
    fun updateReadAll() {
        for (item in mItems) {
            item.statusMessage = 4
        }
        notifyDataSetChanged()
    }

    /**
     * After iter.remove, nextIndex equals the removed row's former index, which is the position
     * notifyItemRemoved needs.
     */
    fun removeTypingMessage() {
        if (mItems.size == 0) {
            return
        }
        val iter = mItems.listIterator()
        while (iter.hasNext()) {
            if (iter.next().msgType == "TYPING") {
                iter.remove()
                notifyItemRemoved(iter.nextIndex())
            }
        }
    }
    /**
     * Returns the top row's timestamp, skipping a leading header when another row follows; a list
     * holding only a header returns the header's timestamp.
     */
    fun getLastTimeMessage(): String {
        if (mItems.size == 0) {
            return ""
        }
        val item = if (mItems[0].isHeader && mItems.size > 1) {
            mItems[1]
        } else {
            mItems[0]
        }
        return item.timeStamp ?: ""
    }
    /**
     * Reads the bottom row, which can be a typing or error row moved to the end.
     */
    fun getNewTimeMessage(): String {
        if (mItems.size == 0) {
            return ""
        }
        return mItems[mItems.size - 1].timeStamp ?: ""
    }
    /**
     * Turns the row into an own PP text row with status 3, so on rebind getItemViewType maps it to
     * TYPE_MESSAGE_SEND showing the review text.
     */
    fun updateMessagePending(msgId: String) {
        getMessageIndexById(msgId)?.let {
            mItems[it].isOwn = true
            mItems[it].msgType = MessageType.PP.name
            mItems[it].content = MyApplication.get().getString(R.string.file_in_review)
            mItems[it].statusMessage = 3
            notifyItemChanged(it)
        }
    }
    /**
     * A null message or an unknown msgId removes nothing.
     */
    fun deleteMessage(msg: ChatMessage?) {
        if (msg != null) {
            getMessageIndexById(msg.msgId)?.let {
                mItems.removeAt(it)
                notifyItemRemoved(it)
            }
        }
    }
    fun updateMessage(message: ChatMessage) {
        // Updates carrying status 1 are dropped before any lookup.
        if (message.statusMessage == 1) {
            return
        }
        var handleSort = 0
        getMessageIndexById(message.msgId)?.let {
            items[it].updateMessage(message)
            // A re-sort happens only when the stored timestamp, read after updateMessage, is
            // non-null and differs from the incoming one; sortBy puts rows with a null timeStamp
            // first.
            val checkSort = items[it].timeStamp != null && items[it].timeStamp != message.timeStamp
            if (checkSort) {
                if (items.size > 1) {
                    items.sortBy {
                        it.timeStamp
                    }
                }
            }
            if (message.statusMessage == 3 ||
                message.statusMessage == 5) {
                handleSort = sortMessageError(message.msgType == "TYPING")
            }
            // Any reordering needs a full refresh, because rows other than this one may have
            // moved.
            if (checkSort || handleSort > 0) {
                notifyDataSetChanged()
            } else {
                notifyItemChanged(it)
            }
        }
    }

    fun updateMessage(message: ChatMessage, messageID1: String) {
        val indexFindItem = items.indexOfFirst {
            it.msgId == messageID1
        }
        // The lookup is by the id passed in, not message.msgId. It re-sorts unconditionally and
        // refreshes the whole list.
        if (indexFindItem >= 0) {
            items[indexFindItem].updateMessage(message)
            if (items.size > 1) {
                items.sortBy {
                    it.timeStamp
                }
            }
            sortMessageError(message.msgType == "TYPING")
            notifyDataSetChanged()
        }
    }

    fun updateAudioState(chatMessage: ChatMessage) {
        // Every row marked playing is cleared and redrawn first, so at most the target row stays
        // playing afterwards.
        mItems.forEachIndexed { index, item ->
            item.fileMessage?.let {
                if (it.isPlay) {
                    it.isPlay = false
                    notifyItemChanged(index)
                }
            }
        }
        getMessageIndexById(chatMessage.msgId)?.let {
            mItems[it].fileMessage?.isPlay = true
            notifyItemChanged(it)
        }
    }

    /**
     * Rows without a fileMessage keep no path but are still redrawn.
     */
    fun updateFilePathAudio(msgId: String, filePath: String) {
        getMessageIndexById(msgId)?.let {
            mItems[it].fileMessage?.filePath = filePath
            notifyItemChanged(it)
        }
    }
    /**
     * Converts indexOfFirst's -1 into null so callers can chain with let.
     */
    fun getMessageIndexById(msgId: String): Int? {
        return mItems.indexOfFirst {
            it.msgId == msgId
        }.takeIf { it >= 0 }
    }

    /**
     * Matches only photo file rows, so another file type with the same fileId is never returned.
     */
    fun getMessageIndexByImageId(imageId: String): Int? {
        return mItems.indexOfFirst {
            it.fileMessage?.fileType == "p"
                && it.fileMessage?.fileId == imageId
        }.takeIf { it >= 0 }
    }

    /**
     * Redraws the whole list even when no row changed.
     */
    fun clearStatusAudio() {
        for (message in mItems) {
            // The "a" and "AUDIO" type strings, and FILE rows with fileType "a", count as audio.
            if (!TextUtils.isEmpty(message.msgType) &&
                (message.msgType == "a" || message.msgType == "AUDIO"
                        || (message.msgType == MessageType.FILE.name && message.fileMessage?.fileType == "a")
                        )) {
                message.fileMessage?.isPlay = false
            }
        }
        notifyDataSetChanged()
    }
    /**
     * Builds a synthetic row from an empty HEADER Message; its content is the day title from
     * DateUtil and its millisecond time is parsed from the same timestamp, so day-gap checks work
     * against it.
     */
    private fun makeHeaderMessage(timeStamp: String): ChatMessage {
        val item = Message("", "", MessageType.HEADER)
        val message = ChatMessage(item)
        message.isHeader = true
        val dat = DateUtil.getDateFromTimeStamp(timeStamp)
        message.content = DateUtil.getTitleForHeaderInListView(dat)
        message.timeStamp = timeStamp
        message.timeInMillisecond = DateUtil.convertTimeToMilisecond(message.timeStamp ?: "")
        return message
    }
    /**
     * Accepts only these msgType strings; HEADER, WINK and null types are refused.
     */
    private fun isCanAdd(message: ChatMessage): Boolean {
        return message.msgType == MessageType.PP.name
            || message.msgType == MessageType.FILE.name
            || message.msgType == "PHOTO"
            || message.msgType == "AUDIO"
            || message.msgType == "VIDEO"
            || message.msgType == MessageType.STK.name
            || message.msgType == MessageType.GIFT.name
            || message.msgType == MessageType.SVOICE.name
            || message.msgType == MessageType.EVOICE.name
            || message.msgType == MessageType.SVIDEO.name
            || message.msgType == MessageType.EVIDEO.name
            || message.msgType == MessageType.CALLREQ.name
            || message.msgType == "TYPING"
            || message.msgType == MessageType.TEMPLATE.name
    }

    // Moves messages with status 5 or 6 to the end of the list, sorted by time; returns how many were moved.
    private fun sortMessageError(isTyping: Boolean): Int {
        // A typing update leaves the order unchanged and reports nothing moved.
        if (isTyping) {
            return 0
        }
        var sizeSort = 0
        val messageList = ArrayList<ChatMessage>()
        // Rows are taken out with the iterator's remove so the list can shrink during the pass.
        val itemList = items.listIterator()
        while (itemList.hasNext()) {
            val item = itemList.next()
            if (item.statusMessage == 5 ||
                item.statusMessage == 6) {
                messageList.add(item)
                itemList.remove()
            }
        }
        if (messageList.size > 1) {
            messageList.sortBy {
                it.timeStamp
            }
        }
        // Moved rows go back at the end, after all other rows including any typing row; the count
        // returned lets callers choose a full refresh.
        items.addAll(messageList)
        sizeSort = messageList.size
        return sizeSort
    }
}
