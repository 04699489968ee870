package com.alvevel.services

import android.app.Activity
import android.os.AsyncTask
import com.adjust.sdk.Adjust
import com.alvevel.prefers.AppPrefs

/**
 * Reads the advertising ids that the log-in and sign-up requests send (adid, gps_adid) off the
 * main thread and keeps them in AppPrefs. An id that cannot be read leaves the stored one.
 */
class GetAdvertAsync(activity: Activity) : AsyncTask<Void, Void, String?>() {
    private val context = activity.applicationContext

    override fun doInBackground(vararg params: Void?): String? {
        return Adjust.getAdid()
    }

    override fun onPostExecute(adid: String?) {
        if (!adid.isNullOrEmpty()) {
            AppPrefs.get().adId = adid
        }
        Adjust.getGoogleAdId(context) { googleAdId ->
            if (!googleAdId.isNullOrEmpty()) {
                AppPrefs.get().gpsAdId = googleAdId
            }
        }
    }
}
