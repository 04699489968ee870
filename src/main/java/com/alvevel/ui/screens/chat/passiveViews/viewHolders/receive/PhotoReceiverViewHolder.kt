/*
 * Binds one received photo row. fillData loads the sender's avatar, formats the time, then chooses
 * how to show the picture from the message's deletedImage, serverStatusFile and isUnlock values. A
 * local file path takes priority over a server file id. Server images load only when
 * serverStatusFile is 1. Locked photos are drawn blurred, whether local or remote. Taps follow the
 * same server status: -1 calls onDeniedClick and 1 calls onImageClick. Deleted photos instead call
 * onClickDeletedFile.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequestWithSize
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.extensions.LayoutContainer

class PhotoReceiverViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit,
    var onClickDeletedFile: () -> Unit,
    var onDeniedClick: () -> Unit,
    var onImageClick: (message: ChatMessage) -> Unit
) : ChatViewHolder(containerView), LayoutContainer {
    /**
     * Edge of the square thumbnail in pixels, read once per holder. It is used as both width and
     * height for sharp loads and as the size in server requests.
     */
    private val photoSize = AppContext.resources.getDimensionPixelSize(R.dimen.chat_thumb_size)


    override fun fillData(chatMessage: ChatMessage) {

        ImageUtil.loadAvatarChat(
            containerView.context,
            CircleImageRequest(
                UserPrefs.get().token,
                userData.avatarId
            ).toURL(), containerView.findViewById<CircleImageView>(R.id.avatar)
        )

        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener { onAvatarClick() }

        val timeStamp = chatMessage.timeStamp ?: ""
        // Unlike the audio and gift holders, this one passes an empty timestamp to the converter
        // as well. The target pattern is DateUtil.TIME_FORMAT rather than a literal.
        val time = DateUtil.convertFormatDateTime(
            timeStamp,
            DateUtil.DATE_FORMAT, DateUtil.TIME_FORMAT
        )
        containerView.findViewById<TextView>(R.id.photoReceiveTime).text = time

        val imgView = containerView.findViewById<ImageView>(R.id.imageReceiver)
        // A deleted photo shows the deleted marker over a blank image, and taps go only to
        // onClickDeletedFile.
        if (chatMessage.deletedImage) {
            containerView.findViewById<ImageView>(R.id.imageFileDeleted).visibility = View.VISIBLE
            imgView.setImageResource(android.R.color.transparent)
            imgView.setOnClickListener {
                onClickDeletedFile()
            }

        } else {
            // The marker is hidden and the image cleared first, because a reused holder may still
            // show a previous row's marker or picture until the new load finishes.
            containerView.findViewById<ImageView>(R.id.imageFileDeleted).visibility = View.GONE
            imgView.setImageResource(android.R.color.transparent)
            chatMessage.fileMessage?.let { fileMessage ->
                val localFilePath = fileMessage.filePath ?: ""
                val fileUrl = fileMessage.fileId ?: ""
                // A non-empty local path is used even when a server id also exists. No server
                // status check applies to it.
                if (localFilePath.isNotEmpty()) {
                    if (chatMessage.isUnlock) {
                        ImageUtil.loadImageNotBlur(
                            AppContext,
                            localFilePath, imgView, photoSize, photoSize
                        )
                    } else {
                        ImageUtil.loadBlurImage(AppContext, localFilePath, imgView)
                    }
                } else if (fileUrl.isNotEmpty() && fileMessage.fileId != "null") {
                    // This branch runs only when fileId is non-empty and is not the literal text
                    // "null". Otherwise the image stays blank.
                    val imageRequest = ImageRequestWithSize(UserPrefs.get().token ?: "", fileUrl, photoSize)
                    val serverStatusFile = chatMessage.serverStatusFile
                    //Check file has permission from server or not.
                    if (serverStatusFile == null || serverStatusFile != 1) {
                        // Any status other than 1, including null, shows the deleted marker
                        // instead of loading. For example, both -1 and 0 end up here.
                        imgView.setImageResource(android.R.color.transparent)
                        containerView.findViewById<ImageView>(R.id.imageFileDeleted).visibility = View.VISIBLE
                    } else {
                        // With status 1, isUnlock decides between a sharp image sized to photoSize
                        // and a blurred one.
                        if (chatMessage.isUnlock) {
                            ImageUtil.loadImageNotBlur(
                                AppContext,
                                imageRequest.toString(), imgView, photoSize, photoSize
                            )
                        } else {
                            ImageUtil.loadBlurImage(AppContext, imageRequest.toString(), imgView)
                        }
                    }
                } else {
                    imgView.setImageResource(android.R.color.transparent)
                }
            }
            // This listener replaces the one from any earlier bind. A null status, or any value
            // other than -1 and 1, makes the tap do nothing.
            imgView.setOnClickListener {
                val serverStatusFile = chatMessage.serverStatusFile
                if (serverStatusFile != null) {
                    when (serverStatusFile) {
                        -1 -> {
                            onDeniedClick()
                        }

                        1 -> {
                            onImageClick(chatMessage)
                        }
                    }

                }
            }

        }
        // Applied on every bind in both branches, so the drawn picture is clipped to the view's
        // outline.
        imgView.clipToOutline = true

    }
}
