/*
 * Binds a received sticker message into a chat row: it loads the sender's round avatar and makes
 * it clickable, then shows the send time as hours and minutes. It resolves the sticker content to
 * a local file path and shows that file when it can be read, otherwise it builds a server request
 * from the sticker id. Any exception during sticker loading hides the image view.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import kotlinx.android.extensions.LayoutContainer

class StickerReceiverViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit
) : ChatViewHolder(containerView), LayoutContainer {

    override fun fillData(chatMessage: ChatMessage) {
        val avatarId = userData.avatarId
         // The avatar URL is built from the saved login token and this holder's avatar id.
         ImageUtil.loadAvatarChat(
            containerView.context, CircleImageRequest(
                UserPrefs.get().token, avatarId
            ).toURL(), containerView.findViewById(R.id.avatar)
        )
        // The lambda reads onAvatarClick at tap time, so reassigning the var after binding still
        // takes effect.
        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener { onAvatarClick() }

        val timeStamp = if (chatMessage.timeStamp == null) "" else chatMessage.timeStamp!!

        // For example, a stored timestamp in DATE_FORMAT becomes something like "14:05"; an empty
        // timestamp skips conversion and leaves the time label blank.
        var sendTime = if (timeStamp.isNotEmpty()) {
            DateUtil.convertFormatDateTime(timeStamp, DateUtil.DATE_FORMAT, "HH:mm")
        } else {
            timeStamp
        }

        containerView.findViewById<TextView>(R.id.time).text = sendTime


        // Sticker ids without an extension are stored as .png files
        var stickerView = if (chatMessage.content?.contains(".png") == false) {
            ChatUtils.getPathStickerByPackageAndId(
                appContext,
                "${chatMessage.content}.png"
            )

        } else {
            // A null content makes contains return null rather than false, so it lands here and
            // looks up an empty id.
            ChatUtils.getPathStickerByPackageAndId(
                appContext,
                chatMessage.content ?: ""
            )
        }

        try {
            // Reset to visible first, because an earlier bind of this holder may have left the
            // image hidden by the catch below.
            containerView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            val f = File(stickerView)
            // canRead is false when the file is missing or unreadable, which sends the load to the
            // server branch.
            if (f.canRead()) {
              ImageUtil.loadImage(
                    appContext, f, imageView = containerView
                        .findViewById(R.id.image)
                )
            } else {
                // Not available locally: load it from the server
                val stickerUrl =
                    ImageRequest(
                        UserPrefs.get().token ?: "",
                        3,
                        ChatUtils.getStickerId(stickerView)
                    )
                 // The sticker id is extracted from the resolved local path, and the request's
                 // string form is used as the image URL.
                 ImageUtil.loadImage(
                    appContext, stickerUrl.toString(), containerView
                        .findViewById(R.id.image)
                )
            }
        } catch (e: Exception) {
            containerView.findViewById<ImageView>(R.id.image).visibility = View.GONE
        }
    }
}
