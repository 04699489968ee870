package com.alvevel.ui.screens.loginbonus.presenter

import android.os.Bundle
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.loginbonus.view.ILoginBonusView

/**
 * Holds the image id of the login bonus and shows its image, retrying once when loading fails.
 */
interface ILoginBonusPresenter : IPresenter<ILoginBonusView> {
    fun setImageBonusId(imageId: String?)

    /**
     * Takes a new image id and shows its image.
     */
    fun updateImageBonusId(imageId: String?)

    fun onActivityCreated(savedInstanceState: Bundle?)

    /**
     * The request whose toString() is the URL of the bonus image.
     */
    fun createImageRequest(): ImageRequest

    /**
     * Asks for one more attempt at showing the image.
     */
    fun sendEmptyMessage()
}
