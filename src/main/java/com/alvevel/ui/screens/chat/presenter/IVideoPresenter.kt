/*
 * Playback presenter bound to IVideoView. onCreate reads the launching Intent, startVideo and
 * onRetry drive playback, and onPlayError receives MediaPlayer failures.
 */
package com.alvevel.ui.screens.chat.presenter

import android.content.Intent
import android.media.MediaPlayer

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.chat.view.IVideoView

interface IVideoPresenter : IPresenter<IVideoView> {
    fun startVideo()

    fun onResume()

    fun onRetry()

    fun onPlayError(mp: MediaPlayer, what: Int, extra: Int)

    fun onCreate(intent: Intent?)
}
