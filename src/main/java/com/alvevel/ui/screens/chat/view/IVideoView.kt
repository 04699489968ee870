/*
 * Declares the video screen's view callbacks for IVideoPresenter, with playVideo taking either a
 * file path or a Uri.
 */
package com.alvevel.ui.screens.chat.view

import android.net.Uri

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.chat.presenter.IVideoPresenter

interface IVideoView : IView<IVideoPresenter> {

    fun playVideo(videoPath: String)
    fun playVideo(uri: Uri)
    fun onErrorWithoutRetriable()
    fun showDialogFileDeleted()
    fun onErrorWithRetriable()
}
