/*
 * Holds the stored longitude, latitude and location name in their own preferences file, reached
 * through one shared instance.
 */
package com.alvevel.prefers

import android.content.SharedPreferences
import com.base.prefers.PreferenceHelper
import com.base.prefers.get
import com.base.prefers.set
import com.alvevel.MyApplication

class LocationPrefs {
    companion object {
        private val locationPref = LocationPrefs()
        fun get(): LocationPrefs {
            return locationPref
        }
    }

    private val FILE_NAME = "alvevel.location.preference"

    private var prefs: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)

    private val KEY_LONGITUDE = "key.longitude"
    /**
     * An unset coordinate reads as 0.0, which cannot be told apart from a stored 0.0. The same
     * holds for latitude.
     */
    var longitude: Double
        get() = prefs.get<Double>(KEY_LONGITUDE) ?: 0.0
        set(value) {
            prefs[KEY_LONGITUDE] = value
        }

    private val KEY_LATITUDE = "key.latitude"
    var latitude: Double
        get() = prefs.get<Double>(KEY_LATITUDE) ?: 0.0
        set(value) {
            prefs[KEY_LATITUDE] = value
        }

    private val KEY_LOCATION_NAME = "key.location.name"
    /**
     * Declared nullable, but it never yields null. The getter returns an empty string when unset,
     * and the setter stores null as an empty string.
     */
    var locationName: String?
        get() = prefs.get<String>(KEY_LOCATION_NAME) ?: ""
        set(value) {
            prefs[KEY_LOCATION_NAME] = value ?: ""
        }


}
