/*
 * Binds a sent photo message. After the shared status binding, it shows upload progress, then
 * picks one of three image sources in order (a deleted marker, a local file path or a server file
 * id) and sets the tap action to match. Both branches of the deleted check set the deleted marker,
 * the loading spinner and the image, so a rebound holder does not keep the previous message's
 * state there. Taps go to onClickDeletedFile, onImageClick or onDeniedClick, depending on which
 * branch bound the row.
 */
package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.base.utils.ImageUtil
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequestWithSize
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlinx.android.extensions.LayoutContainer

class PhotoSentViewHolder(
    containerView: View,
    onResend: (ChatMessage) -> Unit,
    var onClickDeletedFile: () -> Unit,
    var onDeniedClick: () -> Unit,
    var onImageClick: (chatMessage: ChatMessage) -> Unit
) : BaseSentChat(containerView, onResend), LayoutContainer {
    /**
     * Thumbnail edge in pixels, read once per holder and used as both width and height for local
     * loads and as the size in server requests.
     */
    private val photoSize = appContext.resources.getDimensionPixelSize(R.dimen.chat_thumb_size)

    override fun fillData(chatMessage: ChatMessage) {
        super.fillData(chatMessage)

        // Same rule as the audio row: progress hides once upload reaches 100 or the status is 3 to
        // 6, so status 2 at 70 percent shows the bar at 70.
        if (chatMessage.percentUpload == 100
            || chatMessage.statusMessage == 3
            || chatMessage.statusMessage == 4
            || chatMessage.statusMessage == 6
            || chatMessage.statusMessage == 5
        ) {
            containerView.findViewById<ProgressBar>(R.id.progressUpload).visibility = View.GONE
        } else {
            containerView.findViewById<ProgressBar>(R.id.progressUpload).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progressUpload).progress =
                chatMessage.percentUpload
            // The time label is forced visible while uploading; this branch never runs for
            // statuses 5 and 6, where the base class hides it.
            containerView.findViewById<TextView>(R.id.timeSent).visibility = View.VISIBLE
        }

        if (chatMessage.deletedImage) {
            containerView.findViewById<ImageView>(R.id.imageFileDeleted).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.image).setImageResource(android.R.color.transparent)
            containerView.findViewById<CardView>(R.id.photoSentLayout).setOnClickListener {
                onClickDeletedFile()
            }
        } else {
            containerView.findViewById<ImageView>(R.id.imageFileDeleted).visibility = View.GONE
            containerView.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
            containerView.findViewById<ImageView>(R.id.image).setImageResource(android.R.color.transparent)
            chatMessage.fileMessage?.let { fileMessage ->
                val imageFilePath = fileMessage.filePath ?: ""
                val idImageFile = fileMessage.fileId ?: ""
                // A local path wins over a server id, so a photo still on the device is shown from
                // disk without a server request.
                if (imageFilePath.isNotEmpty()) {
                    ImageUtil.loadImageNoPlaceHolder(
                        appContext,
                        imageFilePath,
                        containerView.findViewById(R.id.image),
                        photoSize, photoSize
                    )
                    containerView.findViewById<CardView>(R.id.photoSentLayout).setOnClickListener {
                        onImageClick(chatMessage)
                    }
                } else if (idImageFile.isNotEmpty() && fileMessage.fileId != "null") {

                    val serverStatus = chatMessage.serverStatusFile
                    // Any serverStatusFile other than 1, including null, counts as unavailable:
                    // the deleted marker shows and the image stays blank.
                    if (serverStatus == null || serverStatus != 1)
                        containerView.findViewById<ImageView>(R.id.imageFileDeleted).visibility =
                            View.VISIBLE
                    if (serverStatus == null || serverStatus != 1)
                        containerView.findViewById<ImageView>(R.id.image)
                            .setImageResource(android.R.color.transparent)
                    else {
                        val imageRequest =
                            ImageRequestWithSize(
                                UserPrefs.get().token ?: "",
                                idImageFile,
                                photoSize
                            )
                        ImageUtil.loadImageNoPlaceHolder(
                            appContext,
                            imageRequest.toString(),
                            containerView.findViewById(R.id.image)
                        )

                    }
                    containerView.findViewById<CardView>(R.id.photoSentLayout)
                        .setOnClickListener {
                            // Status 1 opens the image and -1 reports a denial; every other value,
                            // including null, makes the tap do nothing.
                            when (chatMessage.serverStatusFile) {
                                1 -> {
                                    onImageClick(chatMessage)
                                }
                                -1 -> {
                                    onDeniedClick()
                                }
                            }
                        }
                } else {
                    containerView.findViewById<ProgressBar>(R.id.progressView).visibility =
                        View.GONE
                    containerView.findViewById<ImageView>(R.id.image)
                        .setImageResource(android.R.color.transparent)
                }
            }
        }
        // Clips the picture to its view's outline, so a shaped background also shapes the
        // thumbnail.
        containerView.findViewById<ImageView>(R.id.image).clipToOutline = true
    }
}
