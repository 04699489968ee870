/*
 * Binds a received video message into its chat row: the time label, the sender's avatar with a tap
 * callback, a thumbnail with the video duration, and a tap action on the video frame. fillData
 * picks one of three states in order: a deleted file, server status -1, or the normal state. In
 * the normal state the thumbnail comes from a local file path first, then from a server file id,
 * and otherwise the row shows the delete icon. The only state the holder keeps is the thumbnail
 * size. Taps are routed to the callbacks passed into the constructor.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.receive

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.base.utils.DateUtil
import com.base.utils.ImageUtil
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.extensions.setOnDebounceClickListenner
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequestWithSize
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UserDataHolder
import com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.extensions.LayoutContainer

class VideoReceiverViewHolder(
    val userData: UserDataHolder,
    override val containerView: View,
    var onAvatarClick: () -> Unit,
    var onClickDeletedFile: () -> Unit,
    var onDenied: () -> Unit,
    var onPlayVideo: (chatMessage: ChatMessage) -> Unit
) : com.alvevel.ui.screens.chat.passiveViews.viewHolders.ChatViewHolder(containerView),
    LayoutContainer {

    /**
     * Thumbnail side in pixels, read once per holder. It is used as both width and height for
     * every thumbnail load and as the size in the server image request.
     */
    private val videoPhotoSize = appContext.resources
        .getDimensionPixelSize(R.dimen.chat_thumb_size)

    override fun fillData(chatMessage: ChatMessage) {
        // A null timestamp is passed on as an empty string, so it never reaches the formatter as
        // null.
        val dateTime: String = DateUtil.convertFormatDateTime(
            chatMessage.timeStamp ?: "",
            DateUtil.DATE_FORMAT,
            DateUtil.TIME_FORMAT
        )
        containerView.findViewById<TextView>(R.id.videoReceiveTime).text = dateTime
        // The avatar comes from the holder's user data, not from the message, so every message
        // bound here shows the same sender avatar.
        val url = CircleImageRequest(UserPrefs.get().token, userData.avatarId).toURL()
        ImageUtil.loadAvatarChat(
            containerView.context,
            url,
            containerView.findViewById<CircleImageView>(R.id.avatar)
        )
        containerView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener {
            onAvatarClick()
        }
        // A deleted file takes priority over any server status. The spinner and duration are
        // hidden, the thumbnail is cleared to transparent, the play icon becomes the delete icon,
        // and taps call onClickDeletedFile.
        if (chatMessage.deletedFile) {
            containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.image).setImageResource(android.R.color.transparent)
            containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_file_delete)
            containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            containerView.findViewById<FrameLayout>(R.id.videoReceiveLayout).setOnDebounceClickListenner {
                onClickDeletedFile()
            }
        } else {
            // Server status -1: the file is shown as unavailable and taps report the denial
            if (chatMessage.serverStatusFile == -1) {
                containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                containerView.findViewById<ImageView>(R.id.image).setImageResource(android.R.color.transparent)
                containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_file_delete)
                containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
                // This state looks the same as a deleted file, but taps call onDenied instead.
                containerView.findViewById<FrameLayout>(R.id.videoReceiveLayout).setOnDebounceClickListenner {
                    onDenied()
                }
            } else {
                // The play icon and duration visibility are set back explicitly because the other
                // branches change these same views to the delete icon and GONE.
                containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_play_audio_send)
                containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
                val fileMessage = chatMessage.fileMessage
                // With no fileMessage, only the icon, duration visibility and tap listener are
                // set; the thumbnail, spinner and duration text keep whatever they held before.
                if (fileMessage != null) {
                    var filePath: String = fileMessage.filePath ?: ""
                    var fileId: String = fileMessage.fileId ?: ""
                    // The local path is preferred over the file id. For example, path "" and id
                    // "abc" fall through to the server thumbnail, while a non-empty path is used
                    // even if an id exists.
                    if (filePath.isNotEmpty()) {
                        containerView.findViewById<TextView>(R.id.tvDuration).text =
                            ChatUtils.timeConversion(chatMessage.videoDuration)
                        containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                        ImageUtil.loadImageNoPlaceHolder(
                            appContext,
                            filePath,
                            containerView.findViewById<ImageView>(R.id.image),
                            videoPhotoSize,
                            videoPhotoSize
                        )
                    } else if (fileId.isNotEmpty()) {
                        containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                        // The token becomes an empty string if it is null, and the request's
                        // toString() is passed as the image source.
                        val imageRequestWithSize = ImageRequestWithSize(
                            UserPrefs.get().token ?: "",
                            fileId,
                            videoPhotoSize
                        )
                        containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
                        containerView.findViewById<TextView>(R.id.tvDuration).text =
                            ChatUtils.timeConversion(chatMessage.videoDuration)
                        ImageUtil.loadImageNoPlaceHolder(
                            appContext,
                            imageRequestWithSize.toString(),
                            containerView.findViewById<ImageView>(R.id.image),
                            videoPhotoSize,
                            videoPhotoSize
                        )
                    } else {
                        // With neither a path nor an id, the row looks like a deleted file, but
                        // the tap listener below is still attached.
                        containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                        containerView.findViewById<ImageView>(R.id.image).setImageResource(android.R.color.transparent)
                        containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_file_delete)
                        containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
                    }
                }
                // This listener is attached for every message that is neither deleted nor status
                // -1, whichever thumbnail branch ran. Any status other than 1, such as 0, leads to
                // onDenied.
                containerView.findViewById<FrameLayout>(R.id.videoReceiveLayout).setOnDebounceClickListenner {
                    // Only server status 1 allows playback
                    if (chatMessage.serverStatusFile == 1) {
                        onPlayVideo(chatMessage)
                    } else {
                        onDenied()
                    }
                }
            }
        }
    }
}
