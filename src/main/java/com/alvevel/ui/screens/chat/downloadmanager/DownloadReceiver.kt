/*
 * Handles the system broadcast sent when a DownloadManager download completes. It looks the
 * download up by id and, if it succeeded, stores its local file path under that id through
 * DownloadFileTempPrefers. Errors while reading the result are printed and otherwise ignored.
 */
package com.alvevel.ui.screens.chat.downloadmanager

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri

import com.alvevel.ui.screens.chat.models.DownloadFileTempPrefers

class DownloadReceiver :BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent?.action)){
            val referenceId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1

            // A broadcast without the id extra yields the -1 default, so no lookup is made.
            if (referenceId.toInt() == -1) {
                return
            }

            val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val query = DownloadManager.Query()
            query.setFilterById(referenceId)
            val cursor:Cursor? = downloadManager.query(query)

            // A cursor with no rows means no download matches the id, so nothing is stored.
            if(cursor != null && cursor.count > 0){
                try {
                    cursor.moveToFirst()

                    var status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                    if(status == DownloadManager.STATUS_SUCCESSFUL) {
                        var uriString: String? =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                        val filePath = Uri.parse(uriString).path

                        val downloadFileTempPrefers = DownloadFileTempPrefers()
                        downloadFileTempPrefers.mapMessageIdAndFilePath(referenceId, filePath!!)
                    }
                } catch (e:java.lang.Exception){
                    e.printStackTrace()
                }
            }

            // Closing here covers the success, non-success and caught-exception paths alike.
            cursor?.close()
        }

    }

}
