/*
 * Callbacks for download state changes, keyed by download id. Pending, running, paused and failed
 * pass a progress value, failure also passes a reason code, and success passes the finished file's
 * Uri.
 */
package com.alvevel.ui.screens.chat.downloadmanager

import android.net.Uri

interface IDownloadProgress {
    /**
     * download pending
     */
    fun onDownloadPending(downloadId: Long, progress: Int)
    /**
     * download running
     */
    fun onDownloadRunning(downloadId: Long, progress: Int)
    /**
     * download paused
     */
    fun onDownloadPaused(downloadId: Long, progress: Int)
    /**
     * download successful
     */
    fun onDownloadSuccessful(downloadId: Long, fileUri: Uri)
    /**
     * download failed
     */
    fun onDownloadFailed(downloadId: Long, progress: Int, reason: Int)
}
