/*
 * Stores the first returned video duration on the chat message, or null if the call fails, and
 * then always passes the message to the view through addDuration.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.ApiResponse
import com.alvevel.ui.models.DurationVideoResponse
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlin.jvm.internal.Lambda

internal class DurationResponseHandler(
    private val item: ChatMessage,
    private val presenter: ChatPresenter
) : Lambda<Unit>(2), (String, ApiResponse<DurationVideoResponse>) -> Unit {

    override fun invoke(
        key: String,
        response: ApiResponse<DurationVideoResponse>
    ) {
        val data = response.data

        if (response.code == 0 && data != null) {

            // A null or empty durationVideos list also leaves the duration null.
            item.videoDuration =
                data.durationVideos?.firstOrNull()?.duration

        } else {

            item.videoDuration = null
        }

        presenter.chatView?.addDuration(item)
    }
}
