/*
 * When the duration request fails, this clears the message's videoDuration and still hands the
 * message to the view, so it is shown without a duration.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError
import com.alvevel.ui.screens.chat.models.ChatMessage

import kotlin.jvm.internal.Lambda

internal class DurationErrorHandler(
    private val item: ChatMessage,
    private val presenter: ChatPresenter
) : Lambda<Unit>(2), (String, BaseError) -> Unit {

    override fun invoke(key: String, e: BaseError) {
        item.videoDuration = null
        presenter.chatView?.addDuration(item)
    }
}
