/*
 * Contract for tracking a set of download ids, reading each id's progress and state, and notifying
 * registered IDownloadProgress listeners.
 */
package com.alvevel.ui.screens.chat.downloadmanager

interface IDownloadManager {
    fun appendDownloadId(downloadId: Long)
    fun removeDownloadId(downloadId: Long)
    fun clearDownloadIds()
    fun getProgress(downloadId: Long): Int
    fun getState(downloadId: Long): Int
    fun registerDownloadProgressChange(progress: IDownloadProgress)
    fun unregisterDownloadProgressChange(progress: IDownloadProgress)
    fun terminate()
}
