package com.alvevel.ui.screens.chat.downloadmanager

import android.app.DownloadManager

/**
 * States of a download as IDownloadManager.getState reports them: the system DownloadManager's
 * status values, and UNKNOW for an id the system no longer knows.
 */
object DownloadState {
    const val PENDING = DownloadManager.STATUS_PENDING
    const val RUNNING = DownloadManager.STATUS_RUNNING
    const val PAUSED = DownloadManager.STATUS_PAUSED
    const val SUCCESSFUL = DownloadManager.STATUS_SUCCESSFUL
    const val FAILED = DownloadManager.STATUS_FAILED
    const val UNKNOW = -1
}
