/*
 * Binds one received gift row. fillData formats the send time and loads the sender's avatar from
 * avatarId. It then parses the message content to load the gift picture and build a line naming
 * friendName, the current user's name and the price. avatarId and friendName are fixed when the
 * holder is built, while everything else comes from the ChatMessage on each bind. When content is
 * null, the gift image and message text keep whatever they showed before.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import java.text.MessageFormat

import kotlinx.android.extensions.LayoutContainer

class GiftReceiverViewHolder(
    private val avatarId: String,
    private val friendName: String = "",
    override val containerView: View,
    var onAvatarClick: () -> Unit
) : ChatViewHolder(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {

        val timeStamp = chatMessage.timeStamp ?: ""
        // An empty or missing timestamp leaves the label blank instead of being converted to
        // "HH:mm".
        val time = if (timeStamp.isNotEmpty()) DateUtil.convertFormatDateTime(
            timeStamp,
            DateUtil.DATE_FORMAT, "HH:mm"
        ) else timeStamp
        containerView.findViewById<TextView>(R.id.timeReceiveGift).text = time

        ImageUtil.loadAvatarChat(
            containerView.context,
            CircleImageRequest(
                UserPrefs.get().token,
                avatarId
            ).toURL(), containerView.findViewById<CircleImageView>(R.id.avatar)
        )

        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener { onAvatarClick() }
        // Content format: giftUrl|...|...|price
        chatMessage.content?.let {
            // With "a|b|c|25", the image path is "a" and the price is 25. "a|b|c|2x", or content
            // with fewer than four parts, gives a price of 0.
            val split = it.split("|")
            val giftUrl = if (split.isNotEmpty()) split[0] else ""
            var giftPrice = 0
            // The digits check and toIntOrNull both guard the price. A digit string too large for
            // Int still falls back to 0.
            if (split.size >= 4 && TextUtils.isDigitsOnly(split[3])) {
                giftPrice = split[3].toIntOrNull() ?: 0
            }
            ImageUtil.loadImage(
                AppContext,
                ImageRequest(UserPrefs.get().token ?: "", 4, giftUrl).toString(),
                containerView.findViewById<ImageView>(R.id.image)
            )

            // The price is put into the send_gift_price_not_free pattern with MessageFormat. That
            // text becomes the last argument of gift_message_display_format.
            val priceStr =
                MessageFormat.format(AppContext.getString(R.string.send_gift_price_not_free), giftPrice)

            containerView.findViewById<TextView>(R.id.message).text = AppContext.getString(
                R.string.gift_message_display_format,
                friendName, UserPrefs.get().userName,
                priceStr
            )
        }

    }
}
