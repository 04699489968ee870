/*
 * Keeps a set of server-sent switches in one SharedPreferences file and reads them back, sharing
 * one instance through the companion's get(). The two saveSettingReviewMode overloads copy fields
 * from a login or sign-up response into the setters, and the readers return fixed defaults when a
 * key is missing. isBelowApplyVersion compares the app's version name with the stored turn-off
 * version part by part, and the browser and other-system login checks OR that result with their
 * stored flags. Registered listeners see each write to the file, and the properties at the end
 * forward to the same getters and setters.
 */
package com.alvevel.prefers

import android.content.SharedPreferences
import android.text.TextUtils
import com.base.prefers.PreferenceHelper
import com.base.prefers.set
import com.base.utils.Utilities
import com.alvevel.MyApplication
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.register.model.SignUpResponse

class ReviewPrefs {
    /**
     * All keys below live in this one preferences file, so every ReviewPrefs instance reads and
     * writes the same values.
     */
    private val FILE_NAME = "google_review"
    private val TURN_OFF_VERSION = "turn.off.version"
    private val IS_ENABLE_GET_FREE_POINT = "is.enable.get.free.point"
    private val IS_ENABLE_LOGIN_BY_OTHER_SYSTEM = "is.enable.login.by.another.system"
    private val IS_ENABLE_BROWSER = "is.enable.browser"
    private val IS_TURN_OFF_USER_INFO = "is.turn.off.user.info"
    private val IS_TURN_OFF_REVIEW_MODE = "is.turn.off.review.mode"
    private val ACCOUNT_TYPE = "account.type"

    /**
     * Exposes the raw key, so a change listener, which is handed the changed key, can match it
     * against this flag.
     */
    fun getIS_ENABLE_GET_FREE_POINT(): String {
        return IS_ENABLE_GET_FREE_POINT
    }

    private val IS_TURN_OFF_SHOW_GIFT = "is.turn.off.show.gift"
    private val IS_ALVEVEL_PASS_REVIEW = "is_alvevel_pass_review"

    /**
     * Opened when the instance is built, at first use of the companion, so MyApplication.get()
     * must already return the application by then.
     */
    private var prefs: SharedPreferences = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)

    /**
     * SharedPreferences holds these listeners weakly, so the caller must keep its own reference
     * while it wants callbacks and pass the same object to unRegisterBroadcastPrefreencess.
     */
    fun setOnPreferencessChange(onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
    }

    fun unRegisterBroadcastPrefreencess(onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(
            onSharedPreferenceChangeListener
        )
    }

    fun setTurnOffVersion(value: String?) {
        // A null from the server is stored as "0", which every numeric current version is at or
        // above, so the version fallback in isBelowApplyVersion stays off.
        prefs[TURN_OFF_VERSION] = value ?: "0"
    }

    fun getTurnOffVersion(): String {
        // With the default "", a key never written reads as an empty string rather than "0", and
        // isBelowApplyVersion returns true for that.
        return prefs.getString(TURN_OFF_VERSION, "") ?: "0"
    }

    fun setEnableGetFreePoint(value: Boolean?) {
        prefs[IS_ENABLE_GET_FREE_POINT] = value ?: false
    }

    fun isEnableGetFreePoint(): Boolean? {
        return prefs.getBoolean(IS_ENABLE_GET_FREE_POINT, false)
    }

    fun setEnableLoginByAnotherSystem(value: Boolean?) {
        prefs[IS_ENABLE_LOGIN_BY_OTHER_SYSTEM] = value ?: false
    }

    fun isEnableLoginByAnotherSystem(): Boolean? {
        // True if the stored flag is on or the running version is below the stored one, so writing
        // false does not guarantee a false read.
        return prefs.getBoolean(IS_ENABLE_LOGIN_BY_OTHER_SYSTEM, false) || isBelowApplyVersion()
    }

    fun setEnableBrowser(value: Boolean?) {
        prefs[IS_ENABLE_BROWSER] = value ?: false
    }

    fun isEnableBrowser(): Boolean? {
        // Same rule as isEnableLoginByAnotherSystem: the stored flag or the version check.
        return prefs.getBoolean(IS_ENABLE_BROWSER, false) || isBelowApplyVersion()
    }

    fun setTurnOffUserInfo(value: Boolean?) {
        prefs[IS_TURN_OFF_USER_INFO] = value ?: false
    }

    fun isTurnOffUserInfo(): Boolean? {
        return prefs.getBoolean(IS_TURN_OFF_USER_INFO, false)
    }

    fun setTurnOffReviewMode(value: Boolean) {
        prefs[IS_TURN_OFF_REVIEW_MODE] = value
    }

    fun isTurnOffReviewMode(): Boolean {
        return prefs.getBoolean(IS_TURN_OFF_REVIEW_MODE, false)
    }

    fun setAlvevelPassReview(value: Boolean) {
        prefs[IS_ALVEVEL_PASS_REVIEW] = value
    }

    fun isAlvevelPassReview(): Boolean {
        return prefs.getBoolean(IS_ALVEVEL_PASS_REVIEW, false)
    }

    fun setAccountType(value: Int) {
        prefs[ACCOUNT_TYPE] = value
    }

    fun getAccountType(): Int {
        // Reads -1 when no account type has been saved, since the save methods skip the write for
        // a null account type.
        return prefs.getInt(ACCOUNT_TYPE, -1)
    }

    fun setTurnOffShowGift(value: Boolean) {
        prefs[IS_TURN_OFF_SHOW_GIFT] = value
    }

    fun isTurnOffShowGift(): Boolean {
        return prefs.getBoolean(IS_TURN_OFF_SHOW_GIFT, false)
    }

    companion object {
        private var reviewPrefs = ReviewPrefs()

        /**
         * Both saveSettingReviewMode overloads and isBelowApplyVersion go through this single
         * instance.
         */
        fun get(): ReviewPrefs {
            return reviewPrefs
        }
    }


    /**
     * 判断版本回退，是否显示功能
     */
    fun isBelowApplyVersion(): Boolean {
        val applyVersion: String? = get().getTurnOffVersion()
        // An empty stored version counts as below, which turns on the browser and other-system
        // login checks.
        if (TextUtils.isEmpty(applyVersion)) {
            return true
        }
        val curVersion: String = Utilities.getAppVersionName(MyApplication.get())
        // An empty version name also counts as below.
        if (TextUtils.isEmpty(curVersion)) {
            return true
        }
        var belowVersion = true
        val applyVersions =
            (applyVersion ?: "").split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val curVersions =
            curVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // belowVersion is the answer when all compared parts are equal; it stays true only if the
        // current version has fewer parts. Stored 2.1.3 with current 2.1 returns true, while
        // stored 2.1 with current 2.1 or 2.1.0 returns false.
        var count = curVersions.size
        if (count >= applyVersions.size) {
            count = applyVersions.size
            belowVersion = false
        }
        try {
            // The first differing part decides: with stored 2.1, current 2.0.5 compares 2=2, then
            // 0<1, and returns true; current 3.0 returns false at the first part.
            for (i in 0 until count) {
                val apply = applyVersions[i].toInt()
                val current = curVersions[i].toInt()
                if (current < apply) {
                    return true
                }
                if (current > apply) {
                    return false
                }
            }
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
            // A non-numeric part, such as a suffix on the version name, ends the check as not
            // below.
            return false
        }
        return belowVersion
    }


    /**
     * A null response still writes: the version becomes "0", the flags false, and review mode is
     * stored as turned off because null is not 3. An account type of 3 is the only case that
     * stores review mode as not turned off.
     */
    fun saveSettingReviewMode(loginResponse: LoginResponse?) {
        get().setTurnOffVersion(loginResponse?.switchBrowserAndroidVersion)
        get().setEnableGetFreePoint(loginResponse?.getFreePointAndroid)
        get().setTurnOffUserInfo(loginResponse?.turnOffUserInfoAndroid)
        get().setTurnOffShowGift(loginResponse?.turnOffShowGift ?: false)

        get().setTurnOffReviewMode(loginResponse?.accountType != 3)
        get().setAlvevelPassReview(loginResponse?.isAlvevelPassReview ?: false)
        // Written only when present, so an earlier account type survives a response without one.
        loginResponse?.accountType?.let {
            get().setAccountType(it)
        }
    }

    /**
     * Same mapping as the login overload for a non-null sign-up response; turnOffShowGift is
     * passed straight through with no false fallback.
     */
    fun saveSettingReviewMode(signUpResponse: SignUpResponse) {
        get().setTurnOffVersion(signUpResponse.switchBrowserAndroidVersion)
        get().setEnableGetFreePoint(signUpResponse.getFreePointAndroid)
        get().setTurnOffUserInfo(signUpResponse.turnOffUserInfoAndroid)
        get().setTurnOffShowGift(signUpResponse.turnOffShowGift)
        get().setTurnOffReviewMode(signUpResponse.accountType != 3)
        get().setAlvevelPassReview(signUpResponse.isAlvevelPassReview ?: false)
        signUpResponse.accountType?.let {
            get().setAccountType(it)
        }
    }

    // The values above as properties, the form many callers use; the JVM names keep them apart
    // from the getX()/setX() functions.
    var turnOffVersion: String?
        @JvmName("turnOffVersionProperty") get() = getTurnOffVersion()
        @JvmName("turnOffVersionProperty") set(value) = setTurnOffVersion(value)
    var enableGetFreePoint: Boolean?
        @JvmName("enableGetFreePointProperty") get() = isEnableGetFreePoint()
        @JvmName("enableGetFreePointProperty") set(value) = setEnableGetFreePoint(value)
    /**
     * Reads and writes the same key as enableGetFreePoint, so the two names are aliases.
     */
    var isEnableGetFreePoint: Boolean?
        @JvmName("isEnableGetFreePointProperty") get() = isEnableGetFreePoint()
        @JvmName("isEnableGetFreePointProperty") set(value) = setEnableGetFreePoint(value)
    /**
     * Reads through the version check, so it can return true right after false is assigned.
     */
    var enableLoginByAnotherSystem: Boolean?
        @JvmName("enableLoginByAnotherSystemProperty") get() = isEnableLoginByAnotherSystem()
        @JvmName("enableLoginByAnotherSystemProperty") set(value) = setEnableLoginByAnotherSystem(value)
    var enableBrowser: Boolean?
        @JvmName("enableBrowserProperty") get() = isEnableBrowser()
        @JvmName("enableBrowserProperty") set(value) = setEnableBrowser(value)
    var turnOffUserInfo: Boolean?
        @JvmName("turnOffUserInfoProperty") get() = isTurnOffUserInfo()
        @JvmName("turnOffUserInfoProperty") set(value) = setTurnOffUserInfo(value)
    /**
     * Alias of turnOffUserInfo over the same key.
     */
    var isTurnOffUserInfo: Boolean?
        @JvmName("isTurnOffUserInfoProperty") get() = isTurnOffUserInfo()
        @JvmName("isTurnOffUserInfoProperty") set(value) = setTurnOffUserInfo(value)
    var isTurnOffReviewMode: Boolean
        @JvmName("isTurnOffReviewModeProperty") get() = isTurnOffReviewMode()
        @JvmName("isTurnOffReviewModeProperty") set(value) = setTurnOffReviewMode(value)
    var alvevelPassReview: Boolean
        @JvmName("alvevelPassReviewProperty") get() = isAlvevelPassReview()
        @JvmName("alvevelPassReviewProperty") set(value) = setAlvevelPassReview(value)
    /**
     * Alias of alvevelPassReview over the same key.
     */
    var isAlvevelPassReview: Boolean
        @JvmName("isAlvevelPassReviewProperty") get() = isAlvevelPassReview()
        @JvmName("isAlvevelPassReviewProperty") set(value) = setAlvevelPassReview(value)
    /**
     * Reads -1 when unset.
     */
    var accountType: Int
        @JvmName("accountTypeProperty") get() = getAccountType()
        @JvmName("accountTypeProperty") set(value) = setAccountType(value)
    var turnOffShowGift: Boolean
        @JvmName("turnOffShowGiftProperty") get() = isTurnOffShowGift()
        @JvmName("turnOffShowGiftProperty") set(value) = setTurnOffShowGift(value)
    /**
     * Alias of turnOffShowGift over the same key.
     */
    var isTurnOffShowGift: Boolean
        @JvmName("isTurnOffShowGiftProperty") get() = isTurnOffShowGift()
        @JvmName("isTurnOffShowGiftProperty") set(value) = setTurnOffShowGift(value)
}
