/*
 * Drives account deactivation: the comment from the fragment's field is normalized and checked,
 * then sent with the stored token through the api. On success, local prefs and chat messages are
 * cleared and the bound view moves to the first screen; otherwise the view shows an error. The
 * view is held only between initPassiveView and onDestroyView, so later callbacks are dropped.
 */
package com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccount

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import com.base.api.Api
import com.alvevel.adjust.AdjustSdk
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ChatMessagePref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.deactiveaccount.model.DeactiveAccountRequest
import com.alvevel.ui.screens.deactiveaccount.view.deactiveaccount.DeactiveAccountView
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeopleSetting

class DeactiveAccountPresenter(val api: Api?) : IDeactiveAccountPresenter {
    private var deactiveAccountView: DeactiveAccountView? = null
    private val LOADER_ID_DEACTIVATE_ACCOUNT = "loader_id_deactive_account"
    override fun requestApiToDeactive(token: String?, comment: String) {
        val request = DeactiveAccountRequest(token, comment)
        // Both the error callback and a non-zero result code end in the same failure popup.
        api?.deactiveAccount(LOADER_ID_DEACTIVATE_ACCOUNT, request, { status, message ->
            deactiveAccountView?.showPopUpDeactiveFail()
        }, { status, result ->
            if (result.code == 0) {
                AdjustSdk.trackEvent(AdjustSdk.TRACK_USER_DEACTIVATE)
                // Local state is reset here even if the view is already unbound; in that case no
                // screen transition follows.
                AppPrefs.get().setMeetPeopleSetting(MeetPeopleSetting())
                UserPrefs.get().clear()
                ChatMessagePref.get().clearAll()
                deactiveAccountView?.transitionToFirstScreen()
            } else {
                deactiveAccountView?.showPopUpDeactiveFail()
            }
        })
    }

    override fun deactiveAccountPerform(tv: TextView, activity: Activity) {
        val token = UserPrefs.get().token
        val comment = formatCommentDeactiveAccount(tv.text.toString())
        // An empty comment sends nothing; the check has already alerted the view.
        if (!isCommentDeactiveAccountEmpty(comment)) {
            requestApiToDeactive(token, comment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {}
    override fun onSavedInstanceState(outState: Bundle?) {}
    override fun initPassiveView(view: DeactiveAccountView) {
        deactiveAccountView = view
    }

    override fun onDestroy() {}
    private fun isCommentDeactiveAccountEmpty(comment: String): Boolean {
        // Compared after formatting, so input of only spaces or ideographic spaces counts as
        // empty.
        return if (comment == "") {
            deactiveAccountView?.commentDeactiveAccountEmpty()
            true
        } else {
            false
        }
    }

    private fun formatCommentDeactiveAccount(comment: String): String {
        var comment = comment
        // Turns each U+3000 ideographic space into a plain space, then trims, so a, U+3000, b,
        // space becomes "a b".
        if (comment.contains("\u3000")) {
            comment = comment.replace("\u3000", " ")
        }
        return comment.trim()
    }

    override fun onDestroyView() {
        deactiveAccountView = null
    }
}
