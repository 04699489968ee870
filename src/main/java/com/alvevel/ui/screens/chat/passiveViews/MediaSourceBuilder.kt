package com.alvevel.ui.screens.chat.passiveViews

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/**
 * Builds the player's source for a chat video given by its URL on the file server: the file is
 * streamed progressively over HTTP.
 */
class MediaSourceBuilder {
    fun build(uri: Uri): MediaSource {
        return ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory())
            .createMediaSource(MediaItem.fromUri(uri))
    }
}
