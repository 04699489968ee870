/*
 * Keeps a set of followed download ids and one self-rescheduling Runnable on the given handler.
 * Each run queries the system DownloadManager for every id and compares the answer with the last
 * status stored for it. It notifies the listeners only when the state or the progress changed.
 * Terminal states drop the id, and the Runnable stops rescheduling once the set is empty.
 * appendDownloadId starts it again, and terminate cancels it and clears all state.
 */
package com.alvevel.ui.screens.chat.downloadmanager

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import com.alvevel.MyApplication

/**
 * Follows the downloads whose ids were appended, by asking the system DownloadManager every
 * POLL_INTERVAL on the given handler, and reports each change of state or progress to the
 * registered listeners. Polling runs only while there are ids to follow.
 */
class AppDownloadManager private constructor(private val handler: Handler) : IDownloadManager {

    /**
     * One snapshot of a download's row. progress is a percentage from 0 to 100.
     */
    private class Status(val state: Int, val progress: Int, val reason: Int, val localUri: String?)

    /**
     * A set, so appending an id that is already followed changes nothing. The insertion order
     * fixes the order in which ids are queried.
     */
    private val downloadIds = LinkedHashSet<Long>()
    /**
     * The last status reported per id, kept so that unchanged polls send nothing.
     */
    private val lastStatus = HashMap<Long, Status>()
    private val listeners = LinkedHashSet<IDownloadProgress>()
    /**
     * True while the poll Runnable is posted or running. It makes sure only one copy is ever
     * queued.
     */
    private var polling = false

    private val downloadManager: DownloadManager
        get() = MyApplication.get().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private val poll = object : Runnable {
        override fun run() {
            // Iterates over a copy because notifyListeners removes finished ids from downloadIds
            // during the loop.
            for (id in downloadIds.toList()) {
                val status = query(id)
                val last = lastStatus[id]
                // Only state or progress count as a change. For example, two polls that both show
                // RUNNING at 40% notify once, while a change of reason or local URI alone notifies
                // no one.
                if (last == null || last.state != status.state || last.progress != status.progress) {
                    lastStatus[id] = status
                    notifyListeners(id, status)
                }
            }
            // Stops when nothing is left to follow. The next appendDownloadId posts the Runnable
            // again.
            if (downloadIds.isEmpty()) {
                polling = false
            } else {
                handler.postDelayed(this, POLL_INTERVAL)
            }
        }
    }

    override fun appendDownloadId(downloadId: Long) {
        downloadIds.add(downloadId)
        if (!polling) {
            polling = true
            handler.post(poll)
        }
    }

    /**
     * The poll keeps running and stops on its own on the first run that finds the set empty.
     */
    override fun removeDownloadId(downloadId: Long) {
        downloadIds.remove(downloadId)
        lastStatus.remove(downloadId)
    }

    override fun clearDownloadIds() {
        downloadIds.clear()
        lastStatus.clear()
    }

    /**
     * Both queries ask the system directly and do not read lastStatus.
     */
    override fun getProgress(downloadId: Long): Int = query(downloadId).progress

    override fun getState(downloadId: Long): Int = query(downloadId).state

    override fun registerDownloadProgressChange(progress: IDownloadProgress) {
        listeners.add(progress)
    }

    override fun unregisterDownloadProgressChange(progress: IDownloadProgress) {
        listeners.remove(progress)
    }

    /**
     * Removing the pending callback first keeps a queued run from rescheduling itself after the
     * state is cleared.
     */
    override fun terminate() {
        handler.removeCallbacks(poll)
        polling = false
        clearDownloadIds()
        listeners.clear()
    }

    private fun notifyListeners(downloadId: Long, status: Status) {
        for (listener in listeners.toList()) {
            when (status.state) {
                DownloadState.PENDING -> listener.onDownloadPending(downloadId, status.progress)
                DownloadState.RUNNING -> listener.onDownloadRunning(downloadId, status.progress)
                DownloadState.PAUSED -> listener.onDownloadPaused(downloadId, status.progress)
                DownloadState.SUCCESSFUL -> listener.onDownloadSuccessful(downloadId, Uri.parse(status.localUri ?: ""))
                // An id the system has no row for is reported as failed, with progress 0 and
                // reason 0.
                DownloadState.FAILED, DownloadState.UNKNOW -> listener.onDownloadFailed(downloadId, status.progress, status.reason)
            }
        }
        // A finished download is not followed any further.
        if (status.state == DownloadState.SUCCESSFUL || status.state == DownloadState.FAILED || status.state == DownloadState.UNKNOW) {
            // The id stops being polled, but its lastStatus entry stays until removeDownloadId or
            // clearDownloadIds.
            downloadIds.remove(downloadId)
        }
    }

    /** The system's view of one download; UNKNOW when it has no row for the id. */
    private fun query(downloadId: Long): Status {
        // Either an exception or a null cursor becomes an UNKNOW status instead of an error.
        val cursor = try {
            downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
        } catch (e: Exception) {
            null
        } ?: return Status(DownloadState.UNKNOW, 0, 0, null)
        cursor.use {
            if (!it.moveToFirst()) return Status(DownloadState.UNKNOW, 0, 0, null)
            val state = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val total = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            val done = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val reason = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
            val localUri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
            // The Long arithmetic avoids overflow before the result is cut to an Int. For example,
            // 500 of 2000 bytes gives 25. A total of zero or less, which the system reports while
            // the size is unknown, gives 0.
            val progress = if (total > 0) (done * 100 / total).toInt() else 0
            return Status(state, progress, reason, localUri)
        }
    }

    companion object {
        /** How often the system DownloadManager is asked, in milliseconds. */
        private const val POLL_INTERVAL = 300L

        /**
         * Each call makes a new manager with its own ids, listeners and polling.
         */
        fun newInstance(handler: Handler): IDownloadManager = AppDownloadManager(handler)
    }
}
