/*
 * Plays one video in a full-screen player view and shows dialogs when the file cannot be played or
 * was deleted. onCreate creates the VideoPresenter, registers this activity as its view, passes it
 * either the saved state or the launch intent, and then builds the player. The presenter then
 * calls back into playVideo or one of the dialog methods. The player is built at the end of
 * onCreate and released in onDestroy. The position field carries the playback offset from onPause
 * to onResume.
 */
package com.alvevel.ui.screens.chat.passiveViews

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import com.base.activities.BaseAppActivity
import com.base.utils.DialogUtil
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource as ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.alvevel.R
import com.alvevel.ui.screens.chat.presenter.IVideoPresenter
import com.alvevel.ui.screens.chat.presenter.VideoPresenter
import com.alvevel.ui.screens.chat.view.IVideoView

class VideoViewActivity : BaseAppActivity(), IVideoView {
    private lateinit var videoPresenter: IVideoPresenter

    override fun getPresenter(): IVideoPresenter = videoPresenter

    private lateinit var player: SimpleExoPlayer
    /**
     * Playback offset in milliseconds, taken from currentPosition in onPause. It starts at 0, so
     * the first onResume seeks to the beginning.
     */
    private var position: Long = 0
    /**
     * Assigned only by the String overload of playVideo and not read anywhere else here.
     */
    private lateinit var mediaDataSourceFactory: DataSource.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_video_view)
        videoPresenter = VideoPresenter()
        presenter.initPassiveView(this)

        // A saved bundle takes precedence over the intent, so a recreated activity gives the
        // presenter its saved state instead of the launch extras.
        if (savedInstanceState != null) {
            presenter.onCreate(savedInstanceState)
        } else if (intent != null) {
            presenter.onCreate(intent)
        }

        initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        // The offset is stored only while playback is set to run. Otherwise position keeps its
        // last stored value, which onResume seeks to.
        if (player.playWhenReady) {
            position = player.currentPosition
            player.setPlayWhenReady(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // This only seeks. It does not restart playback, because onPause has already cleared
        // playWhenReady.
        player.seekTo(position)
        presenter.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * The positive "retry" button hands control back to presenter.onRetry. The OK button dismisses
     * the dialog and closes the activity.
     */
    override fun onErrorWithRetriable() {
        val message = getString(R.string.can_not_play_file_not_found)
        val cancel = getString(R.string.common_ok)
        val positive = getString(R.string.retry)
        DialogUtil.showAlertDialog(this, null, message, positive,
        { dialog, which ->
            presenter.onRetry()
        }, cancel, { dialog, which ->
            dialog.dismiss()
            finish()
        })
    }

    /**
     * Shows the same message as the retriable case, but with only an OK button, which closes the
     * activity.
     */
    override fun onErrorWithoutRetriable() {
        val message = getString(R.string.can_not_play_file_not_found)
        val cancel = getString(R.string.common_ok)
        DialogUtil.showAlertDialog(this, null, message, null, null, cancel, { dialog, which ->
            dialog.dismiss()
            finish()
        })
    }

    /**
     * Source construction is left to MediaSourceBuilder. Both overloads call prepare with
     * resetPosition and resetState false, then set playWhenReady so playback starts once the
     * player is ready.
     */
    override fun playVideo(uri: Uri) {
        val mediaSource = MediaSourceBuilder().build(uri)
        player.prepare(mediaSource, false, false)
        player.setPlayWhenReady(true)
    }

    /**
     * Parses the path into a Uri and wraps it in a progressive media source.
     * DefaultDataSourceFactory serves both local and network Uris.
     */
    override fun playVideo(videoPath: String) {
        val videoUri = Uri.parse(videoPath)

        // Produces DataSource instances through which media data is loaded.
        mediaDataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "mediaPlayerSample"))

        val videoSource = ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(videoUri)

        // Prepare the player with the source.
        player.prepare(videoSource, false, false)
        player.setPlayWhenReady(true)
    }

    override fun showDialogFileDeleted() {
        val message = getString(R.string.an_error_file_delete)
        val cancel = getString(R.string.common_ok)
        DialogUtil.showAlertDialog(this, null, message, null, null, cancel, {
            dialog, _ ->
            dialog.dismiss()
            finish()
        })
    }

    /**
     * The back key closes the activity directly and reports the event as handled. All other keys
     * get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds the player with adaptive track selection and a default bandwidth meter, then attaches
     * it to the player view. The transparent shutter leaves no opaque cover before the first
     * frame. The state listener drives the progress bar.
     */
    private fun initializePlayer() {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
        findViewById<SimpleExoPlayerView>(R.id.playerView).setShutterBackgroundColor(Color.TRANSPARENT)
        findViewById<SimpleExoPlayerView>(R.id.playerView).player = player
        findViewById<SimpleExoPlayerView>(R.id.playerView).requestFocus()

        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // View updates are skipped once the activity is finishing, because state changes
                // can still arrive while it closes. The progress bar is shown only in
                // STATE_BUFFERING; idle, ready and ended all hide it.
                if (!isFinishing) {
                    if (playbackState == Player.STATE_BUFFERING)
                        findViewById<ProgressBar>(R.id.progressVideoView).visibility = View.VISIBLE
                    else
                        findViewById<ProgressBar>(R.id.progressVideoView).visibility = View.GONE
                }
            }
        })
    }

    private fun releasePlayer() {
        player.release()
    }

    /**
     * Reports true unconditionally to the base activity.
     */
    override val isBlockScreenRecord: Boolean get() {
        return true
    }

    companion object {

        /**
         * filePath is stored under both key_file_path and key_file_id. key_file_url is added only
         * for a non-empty fileUrl, so an empty string leaves the extra absent.
         */
        fun start(context: Context, fileUrl: String, filePath: String, isFilePath: Boolean) {
            val starter = Intent(context, VideoViewActivity::class.java)
            starter.putExtra("key_file_path", filePath)
            starter.putExtra("key_file_id", filePath)
            starter.putExtra("key_is_file_path", isFilePath)
            if (fileUrl.isNotEmpty()) {
                starter.putExtra("key_file_url", fileUrl)
            }
            context.startActivity(starter)
        }
    }
}
