/*
 * Binds a sent gift message. After the shared status binding, it loads the gift image through an
 * ImageRequest built from the stored token and the first content field. It then writes a sentence
 * naming the sender from UserPrefs, the receiver from userData and the formatted price.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.base.utils.ImageUtil
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder

import java.text.MessageFormat

import kotlinx.android.extensions.LayoutContainer

class GiftSentViewHolder(
    val userData: UserDataHolder,
    containerView: View
) : BaseSentChat(containerView), LayoutContainer {
    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)
        chatMessage.content?.let { content ->
            // Content is "|"-separated: image id first, price in the fourth field
            val messageContent = content.split("|")
            val imageId = if (messageContent.size > 0) messageContent[0] else ""
            var price = 0
            if (messageContent.size >= 4) {
                val priceString = messageContent[3]
                // The price falls back to 0 when the fourth field is missing, has a non-digit, or
                // is too large for an Int, so "12a" and "99999999999" both give 0.
                price = if (TextUtils.isDigitsOnly(priceString)) priceString.toIntOrNull() ?: 0 else 0
            }
            val imageUrl = ImageRequest(UserPrefs.get().token ?: "", 4, imageId).toString()
            ImageUtil.loadImage(appContext, imageUrl, containerView.findViewById(R.id.image))
            val priceString = appContext.getString(R.string.send_gift_price_not_free)
            // MessageFormat inserts the price into the placeholder of the string resource.
            val priceFormat = MessageFormat.format(priceString, price)
            val message = appContext.getString(R.string.gift_message_display_format, UserPrefs.get().userName, userData.userName, priceFormat)
            containerView.findViewById<TextView>(R.id.message).text = message
        }
    }
}
