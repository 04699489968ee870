/*
 * Holds the bonus image id and tells the dialog when to show it. The first attempt passes true,
 * and sendEmptyMessage queues a retry on the main thread that passes false. The id is restored
 * from and saved to the instance state under ARGS_URL_IMG. onDestroy drops any queued retry and
 * lets go of the view.
 */
package com.alvevel.ui.screens.loginbonus.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.loginbonus.view.ILoginBonusView
import com.alvevel.ui.screens.loginbonus.view.LoginBonusDialog

class LoginBonusPresenter : ILoginBonusPresenter {
    private var loginBonusView: ILoginBonusView? = null
    private var imageBonusId: String? = null

    /**
     * A retry shows the image again, this time without a further retry, if the dialog is still
     * resumed.
     */
    private val retryHandler = Handler(Looper.getMainLooper()) {
        loginBonusView?.let { view ->
            if (view.isResumed()) view.displayImageLoginBonus(false)
        }
        true
    }

    override fun initPassiveView(view: ILoginBonusView) {
        loginBonusView = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A saved id replaces the current one; with no saved id, nothing changes.
        savedInstanceState?.getString(LoginBonusDialog.ARGS_URL_IMG)?.let { imageBonusId = it }
    }

    override fun setImageBonusId(imageId: String?) {
        imageBonusId = imageId
    }

    override fun updateImageBonusId(imageId: String?) {
        imageBonusId = imageId
        loginBonusView?.displayImageLoginBonus(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        loginBonusView?.displayImageLoginBonus(true)
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.putString(LoginBonusDialog.ARGS_URL_IMG, imageBonusId)
    }

    override fun createImageRequest(): ImageRequest =
        ImageRequest(UserPrefs.get().token ?: "", ImageRequest.ORIGINAL, imageBonusId ?: "")

    override fun sendEmptyMessage() {
        retryHandler.sendEmptyMessage(0)
    }

    override fun onDestroy() {
        // Drops any queued retry so that none runs after the dialog is gone.
        retryHandler.removeCallbacksAndMessages(null)
        loginBonusView = null
    }
}
