/*
 * Wraps the Adjust attribution SDK in companion-object functions. When the companion is first
 * loaded, its init blocks pick the production or staging app token and each event token by
 * comparing BuildConfig.FLAVOR with BuildConfig.PRODUCTION. initializeSDK builds an AdjustConfig,
 * registers callbacks for event and session results, and passes the config to Adjust.onCreate.
 * trackEvent and trackGooglePurchase then send events through the Adjust SDK. The adid preference
 * in AppPrefs is updated from the event-success callback.
 */
package com.alvevel.adjust

import android.content.Context
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.alvevel.BuildConfig
import com.alvevel.prefers.AppPrefs

class AdjustSdk {

    companion object {
        private const val TAG = "AdjustSdk"

        //sdk
        private var ADJUST_ENVIRONMENT = AdjustConfig.ENVIRONMENT_PRODUCTION
        private val APP_TOKEN_STAGING = "YOUR_STAGING_APP_TOKEN"
        private val APP_TOKEN_HONBAN = "YOUR_PRODUCTION_APP_TOKEN"

        private val APP_TOKEN: String
        /**
         * Companion init blocks and initializers run in declaration order, so every token val is
         * assigned before any companion function can read it.
         */
        init {
            if (BuildConfig.FLAVOR == BuildConfig.PRODUCTION) {
                APP_TOKEN = APP_TOKEN_HONBAN
            } else {
                APP_TOKEN = APP_TOKEN_STAGING
            }
        }


        //sdk-event
        private val TRACK_INSTALL_STAGING = "nmp0n8"
        private val TRACK_INSTALL_HONBAN = "pmeqjx"
        /**
         * Public tokens like this one are meant to be passed by callers into trackEvent; in the
         * production flavor it equals TRACK_INSTALL_HONBAN, otherwise TRACK_INSTALL_STAGING.
         */
        val TRACK_INSTALL: String
        init {
            if (BuildConfig.FLAVOR == BuildConfig.PRODUCTION) {
                TRACK_INSTALL = TRACK_INSTALL_HONBAN
            } else {
                TRACK_INSTALL = TRACK_INSTALL_STAGING
            }
        }

        private val TRACK_GOOGLE_PURCHASE_STAGING = "vnzwuv"
        private val TRACK_GOOGLE_PURCHASE_HONBAN = "mxqpta"
        /**
         * Kept private and used only by trackGooglePurchase, so purchase events always carry
         * revenue.
         */
        private val TRACK_GOOGLE_PURCHASE: String
        init {
            if (BuildConfig.FLAVOR == BuildConfig.PRODUCTION) {
                TRACK_GOOGLE_PURCHASE = TRACK_GOOGLE_PURCHASE_HONBAN
            } else {
                TRACK_GOOGLE_PURCHASE = TRACK_GOOGLE_PURCHASE_STAGING
            }
        }

        private val TRACK_REGISTER_GLASS_STAGING = "rwx4ur"
        private val TRACK_REGISTER_GLASS_HONBAN = "o3wnpy"
        val TRACK_REGISTER_GLASS: String
        init {
            if (BuildConfig.FLAVOR == BuildConfig.PRODUCTION) {
                TRACK_REGISTER_GLASS = TRACK_REGISTER_GLASS_HONBAN
            } else {
                TRACK_REGISTER_GLASS = TRACK_REGISTER_GLASS_STAGING
            }
        }


        private val TRACK_FINISH_REGISTER_STAGING = "gufw7j"
        private val TRACK_FINISH_REGISTER_HONBAN = "cyynxk"
        val TRACK_FINISH_REGISTER: String
        init {
            if (BuildConfig.FLAVOR == BuildConfig.PRODUCTION) {
                TRACK_FINISH_REGISTER = TRACK_FINISH_REGISTER_HONBAN
            } else {
                TRACK_FINISH_REGISTER = TRACK_FINISH_REGISTER_STAGING
            }
        }

        private val TRACK_USER_DEACTIVATE_STAGING = "j21c7e"
        private val TRACK_USER_DEACTIVATE_HONBAN = "2hnwc2"
        val TRACK_USER_DEACTIVATE: String
        init {
            if (BuildConfig.FLAVOR == BuildConfig.PRODUCTION) {
                TRACK_USER_DEACTIVATE = TRACK_USER_DEACTIVATE_HONBAN
            } else {
                TRACK_USER_DEACTIVATE = TRACK_USER_DEACTIVATE_STAGING
            }
        }

        /**
         * Builds the config from the flavor-selected APP_TOKEN, attaches the result listeners, and
         * starts the SDK with Adjust.onCreate as the final step.
         */
        fun initializeSDK(context: Context) {
            Log.d(TAG, ADJUST_ENVIRONMENT)
            val config = AdjustConfig(context, APP_TOKEN, ADJUST_ENVIRONMENT)

            // Non-production flavors log at VERBOSE, while production logs only at WARN.
            if (BuildConfig.FLAVOR != BuildConfig.PRODUCTION) {
                config.setLogLevel(LogLevel.VERBOSE) //trong giai doan phat trien
                config.setAppSecret(1, 0, 0, 0, 0)
            } else {
                config.setLogLevel(LogLevel.WARN) //khi phat hanh ban chinh thuc
                config.setAppSecret(1, 0, 0, 0, 0)
            }

            // Set up the success event tracking callback.
            config.setOnEventTrackingSucceededListener { eventSuccessResponseData ->
                AppPrefs.get().adId = eventSuccessResponseData?.adid.orEmpty()
                Log.d(TAG, "Adjust-Event-prefernces-ADID: " + AppPrefs.get().adId)
                Log.d(TAG, "Adjust-Event-ADID: " + eventSuccessResponseData?.adid)
                Log.d(TAG, "Adjust-jsonResponse: " + eventSuccessResponseData?.jsonResponse)
            }
            // Set up the failure event tracking callback.
            config.setOnEventTrackingFailedListener { eventFailureResponseData ->
                Log.d(TAG, "Adjust-Event-Failed-message: " + eventFailureResponseData?.message)
            }
            // Session results are only logged; unlike event success, nothing is saved to AppPrefs.
            config.setOnSessionTrackingSucceededListener { sessionSuccessResponseData ->
                Log.d(TAG, "Adjust-Session-adid: " + sessionSuccessResponseData?.adid)
            }
            // Set up the failure session tracking callback.
            config.setOnSessionTrackingFailedListener { sessionFailureResponseData ->
                Log.d(
                    TAG,
                    "Adjust-Session-Failed-message: " + sessionFailureResponseData?.message
                )
            }
            // Initialize the Adjust SDK.
            Adjust.onCreate(config)
        }

        /**
         * Sends a bare event with no revenue or parameters for whichever token the caller passes,
         * for example TRACK_FINISH_REGISTER.
         */
        fun trackEvent(eventToken: String) {
            val adjustEvent = AdjustEvent(eventToken)
            Adjust.trackEvent(adjustEvent)
        }


        /**
         * The amount and currency go unchanged to setRevenue, so trackGooglePurchase(1.99, "USD")
         * records 1.99 USD under the flavor's purchase token.
         */
        fun trackGooglePurchase(point:Double, currency:String){
            Log.i(TAG, "Google purchase: " + point)
            val adjustEvent = AdjustEvent(AdjustSdk.TRACK_GOOGLE_PURCHASE)
            adjustEvent.setRevenue(point, currency)
            Adjust.trackEvent(adjustEvent)
        }
    }

}
