/*
 * Handles the reply to blocking userId. A successful reply with a body records the block in
 * BlockPref, has the presenter send its block message, and broadcasts "action_blocked" with the
 * user id. It then saves the returned friend and favorite counts and asks the view to leave the
 * chat. A failed reply, or one with null data, is ignored.
 */
package com.alvevel.ui.screens.chat.presenter

import android.content.Intent

import com.base.api.ApiResponse
import com.base.utils.Utilities
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.BlockUserResponse

import kotlin.jvm.internal.Lambda

internal class BlockResponseHandler(
    private val userId: String,
    private val presenter: ChatPresenter
) : Lambda<Unit>(2), (String, ApiResponse<BlockUserResponse>) -> Unit {

    override fun invoke(
        key: String,
        apiResponse: ApiResponse<BlockUserResponse>
    ) {
        if (apiResponse.isSuccess) {
            val data = apiResponse.data
            // A success flag alone is not enough, because every step below needs the body's
            // counts.
            if (data != null) {
                BlockPref.get().insertBlockedUser(userId)
                presenter.sendBlockMessage()

                Utilities.sendLocalBroadcast(
                    Intent("action_blocked").apply {
                        putExtra("extra_data", userId)
                    }
                )

                val frdNum = data.frdNum
                val favNum = data.favNum
                UserPrefs.get().saveNumberConnection(
                    frdNum,
                    favNum
                )
                // chatView may be null once the screen is gone, and the safe call then skips
                // leaving the chat.
                presenter.chatView?.exitMeWhenBlock()
            }
        }
    }
}
