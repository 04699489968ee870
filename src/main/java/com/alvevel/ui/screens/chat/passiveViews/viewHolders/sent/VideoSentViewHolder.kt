/*
 * Binds a sent video message after the base sent-chat binding has run, choosing one of four cases:
 * a deleted file, a local file path, a server file id, or none of these. Each case sets the
 * thumbnail, play icon, duration and tap action. A local path gives a thumbnail and a duration
 * read from the file's own metadata. A file id gives a server thumbnail requested with the user's
 * token and a duration stored on the message. Last, the upload progress bar reflects percentUpload
 * unless the upload is at 100 or the status is 3 through 6.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.base.utils.ImageUtil
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.extensions.setOnDebounceClickListenner
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequestWithSize
import com.alvevel.ui.screens.chat.ChatUtils
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlinx.android.extensions.LayoutContainer

class VideoSentViewHolder(containerView: View,
                          onResend: (ChatMessage) -> Unit,
                          var onClickDeletedFile: () -> Unit,
                          var onDenied: () -> Unit,
                          var onPlayVideo: (ChatMessage) -> Unit
) : BaseSentChat(containerView, onResend), LayoutContainer {

    /**
     * Side length in pixels of a thumbnail, used both in the server thumbnail request and as the
     * width and height the loaded image is fitted to.
     */
    private val videoPhotoSize =
        AppContext.resources.getDimensionPixelSize(R.dimen.chat_thumb_size)

    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)
        // A deleted file takes precedence over any path or id, and its tap action only reports the
        // deletion and never plays.
        if (chatMessage.deletedFile) {
            // hide progress bar
            containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.sendVideoImage).setImageResource(android.R.color.transparent)
            containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_file_delete)
            containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
            containerView.findViewById<FrameLayout>(R.id.videoSendLayout).setOnDebounceClickListenner {
                onClickDeletedFile()
            }
        } else {
            // The play icon and duration view are set back here because the deleted and
            // not-loadable branches replace or hide them on this same view.
            containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_play_audio_send)
            containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE

            val fileMessage = chatMessage.fileMessage
            // With no fileMessage, only the icon and duration visibility above change for the
            // media views.
            if (fileMessage != null) {
                val pathVideo: String = fileMessage.filePath ?: ""
                val fileId: String = fileMessage.fileId ?: ""
                // A local path wins over a file id, so a video still on the device is played from
                // that file.
                if (pathVideo.isNotEmpty()) {
                    // hide progress bar
                    containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE

                    ImageUtil.loadThumbVideo(AppContext, Uri.parse(pathVideo),
                            containerView.findViewById<ImageView>(R.id.sendVideoImage))
                    // The retriever is released in finally on both success and failure. A
                    // RuntimeException from setDataSource, or from toLong on a non-numeric value,
                    // turns into a null duration that is passed to getDuration.
                    val retriever = MediaMetadataRetriever()
                    val timeVideo = try {
                        retriever.setDataSource(AppContext, Uri.parse(pathVideo))
                        // The duration metadata is a string of milliseconds, and a missing key
                        // yields null without throwing.
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                    } catch (e: RuntimeException) {
                        null
                    } finally {
                        retriever.release()
                    }
                    containerView.findViewById<TextView>(R.id.tvDuration).text = ChatUtils.getDuration(timeVideo)
                    containerView.findViewById<FrameLayout>(R.id.videoSendLayout).setOnDebounceClickListenner {
                        onPlayVideo(chatMessage)
                    }
                } else if (fileId.isNotEmpty()) {
                    // server status 1 means the file can be loaded
                    if (chatMessage.serverStatusFile != 1) {
                        // icon x
                        containerView.findViewById<ImageView>(R.id.playVideo).setImageResource(R.drawable.ic_chat_file_delete)
                        containerView.findViewById<TextView>(R.id.tvDuration).visibility = View.GONE
                        // hide progress bar
                        containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                        // show default background
                        containerView.findViewById<ImageView>(R.id.sendVideoImage).setImageResource(android.R.color.transparent)
                    } else {
                        // hide progress bar
                        containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                        // A missing token becomes an empty string, and the request's toString() is
                        // the URL given to the loader. For example, with videoPhotoSize 200 the
                        // thumbnail is requested and drawn at 200 by 200 pixels.
                        val urlThumb = ImageRequestWithSize(token = UserPrefs.get().token ?: "",
                                imgId = fileId, size = videoPhotoSize).toString()
                        // show image thumb
                        ImageUtil.loadImageNoPlaceHolder(AppContext, urlThumb,
                                containerView.findViewById<ImageView>(R.id.sendVideoImage),
                                videoPhotoSize, videoPhotoSize)
                        // In this branch the duration comes from the stored videoDuration, not
                        // from file metadata.
                        containerView.findViewById<TextView>(R.id.tvDuration).text =
                                ChatUtils.timeConversion(chatMessage.videoDuration)
                    }
                    // The status is read again on each tap from the same message, so a file that
                    // cannot be loaded calls onDenied instead of onPlayVideo.
                    containerView.findViewById<FrameLayout>(R.id.videoSendLayout).setOnDebounceClickListenner {
                        if (chatMessage.serverStatusFile != 1) {
                            onDenied()
                        } else {
                            onPlayVideo(chatMessage)
                        }
                    }
                } else {
                    // hide progress bar
                    containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                    // show default background
                    containerView.findViewById<ImageView>(R.id.sendVideoImage).setImageResource(android.R.color.transparent)
                }
            }
        }

        // update status uploads
        if (chatMessage.percentUpload != 100
                && chatMessage.statusMessage != 3
                && chatMessage.statusMessage != 4
                && chatMessage.statusMessage != 5
                && chatMessage.statusMessage != 6) {
            // While an upload is still running, for example percentUpload 40 with status 1,
            // timeSent is shown and the bar is shown at 40. A value of 100, or any status from 3
            // to 6, hides the bar instead.
            containerView.findViewById<TextView>(R.id.timeSent).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progressUpload).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progressUpload).progress = chatMessage.percentUpload
        } else {
            // This branch leaves timeSent visibility unchanged.
            containerView.findViewById<ProgressBar>(R.id.progressUpload).visibility = View.GONE
        }
    }
}
