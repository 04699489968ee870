/*
 * Resolves and plays a single video for IVideoView. onCreate, given a Bundle or an Intent, picks
 * one of three sources: a direct URL under key_file_url, a local path when key_is_file_path is
 * true, or otherwise a file id. onResume either plays the path or URL at once or asks ImageApi to
 * turn the id into a URL. startVideo then hands the result to the view. onPlayError logs the
 * MediaPlayer codes, then either offers a retry or requests a fresh URL.
 */
package com.alvevel.ui.screens.chat.presenter

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.base.api.ImageApi
import com.base.utils.AppLog
import com.alvevel.api.errors.RetrofitImageApi
import com.alvevel.ui.screens.chat.model.GetVideoUrlRequest
import com.alvevel.ui.screens.chat.view.IVideoView

class VideoPresenter:IVideoPresenter {
    var urlVideo: String = ""
    private var fileId: String? = ""
    /**
     * Key passed with each URL request; the response callback ignores it.
     */
    private val REQUEST_VIDEO_URL = "request.video.url"
    /**
     * A single onCreate call sets at most one of mIsFilePath and mIsFileUrl. With neither set,
     * fileId is a server id that has to be resolved.
     */
    private var mIsFilePath = false
    private var mIsFileUrl = false
    private var api: ImageApi? = RetrofitImageApi()
    private var mView: IVideoView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("key_file_url")) {
            // fileId then holds a full URL, which onResume copies into urlVideo.
            fileId = savedInstanceState!!.getString("key_file_url")
            mIsFileUrl = true
        } else {
            mIsFilePath = savedInstanceState?.getBoolean("key_is_file_path") ?: false
            fileId = savedInstanceState?.getString("key_file_id")

        }
    }

    override fun onResume() {
        if (!mIsFilePath && !mIsFileUrl) {
            requestUrlVideo(fileId ?: "")
        } else {
            // For a path this also copies it into urlVideo, but startVideo plays fileId directly
            // when mIsFilePath is set.
            urlVideo = fileId ?: ""
            startVideo()
        }
    }

    /**
     * Mirrors the Bundle overload with the same keys. A null intent sets fileId to null and
     * mIsFilePath to false.
     */
    override fun onCreate(intent: Intent?) {
        if (intent != null && intent.hasExtra("key_file_url")) {
            fileId = intent.getStringExtra("key_file_url")
            mIsFileUrl = true
        } else {
            mIsFilePath = intent?.getBooleanExtra("key_is_file_path", false) ?: false
            fileId = intent?.getStringExtra("key_file_id")
        }
    }

    override fun onSavedInstanceState(outState: Bundle?) {}
    /**
     * Every view call below is null-safe, so until this runs, playback and error calls reach no
     * view.
     */
    override fun initPassiveView(view: IVideoView) {
        mView = view
    }

    override fun onDestroy() {
        TODO("not implemented")
    }

    /**
     * Replays the current urlVideo or path without requesting a new URL.
     */
    override fun onRetry() {
        startVideo()
    }

    override fun startVideo() {
        // Local paths go to the String overload of playVideo, while URLs are parsed into a Uri
        // first.
        if (mIsFilePath) {
            mView?.playVideo(fileId!!)
        } else {
            val videoUri = Uri.parse(urlVideo)
            mView?.playVideo(videoUri)
        }

    }

    override fun onPlayError(mp: MediaPlayer, what: Int, extra: Int) {
        // The what code and the extra detail code are matched separately, and only the listed
        // codes are logged.
        when (what) {
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                AppLog.e("Problem: MEDIA_ERROR_UNKNOWN")
            }
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> {
                AppLog.e("Problem: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ")
            }
        }
        when (extra) {
            MediaPlayer.MEDIA_ERROR_MALFORMED -> {
                AppLog.e("Extra: MEDIA_ERROR_MALFORMED")
            }
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                AppLog.e("Extra: MEDIA_ERROR_MALFORMED")
            }
            MediaPlayer.MEDIA_ERROR_IO -> {
                AppLog.e("Extra: MEDIA_ERROR_IO")
            }
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                AppLog.e("Extra: MEDIA_ERROR_IO")
            }
        }
        // With no id, or with a path or direct URL, there is nothing to resolve again, so the view
        // offers a retry. Otherwise a fresh URL is requested.
        if (TextUtils.isEmpty(fileId) || mIsFilePath || mIsFileUrl) {
            mView?.onErrorWithRetriable()
        } else {
            requestUrlVideo(fileId ?: "")
        }
    }

    /**
     * The outcome depends on the response code. Code 0 stores the returned URL, or an empty one
     * when data is null, and starts playback. Code 46 shows the file-deleted dialog, and any other
     * code shows a non-retriable error. Transport errors go to VideoUrlErrorHandler instead.
     */
    fun requestUrlVideo(id: String) {
        val request = GetVideoUrlRequest(id)
        api?.getUrlVideo(REQUEST_VIDEO_URL, request,  VideoUrlErrorHandler)
        {_, res ->
            when (res.code) {
                0 -> {
                    urlVideo = res.data?.url ?: ""
                    startVideo()
                }
                46 -> {
                    mView?.showDialogFileDeleted()
                }
                else -> {
                    mView?.onErrorWithoutRetriable()
                }
            }
        }
    }
}
