/*
 * A successful add-favorite reply saves userId as a favorite, raises the stored favorite count,
 * and refreshes the view's favorite state and call status. It may also show a confirmation dialog.
 * A failed reply changes nothing.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.ApiResponse
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.AddFavoriteResponse

import kotlin.jvm.internal.Lambda

internal class FavoriteResponseHandler(
    private val userId: String,
    private val presenter: ChatPresenter
) : Lambda<Unit>(2), (String, ApiResponse<AddFavoriteResponse>) -> Unit {

    override fun invoke(
        key: String,
        apiResponse: ApiResponse<AddFavoriteResponse>
    ) {
        if (apiResponse.isSuccess) {
            FavoritePrefs.get().saveFavorite(userId)
            UserPrefs.get().increaseFavorite()
            presenter.chatView?.updateFavorite()
            // The argument false is passed on unchanged to the view's call-status update.
            presenter.chatView?.updateStatusCallWhenFavoriteChange(false)
            // The confirmation shows only when isTurnOffReviewMode() is true and isTurnOffShowGift
            // is false.
            if (ReviewPrefs.get().isTurnOffReviewMode() &&
                !ReviewPrefs.get().isTurnOffShowGift) {
                presenter.chatView?.showConfirmAddedFavoriteDialog()
            }
        }
    }
}
