/*
 * Stores app settings and per-user purchase records in a preferences object opened by
 * PreferenceHelper.newPrefs under FILE_NAME, and reads and writes them through the helper's
 * get/set operator extensions. One AppPrefs instance is kept in the companion and reached through
 * get(). Most keys have a setter, which turns null into a fallback such as 0, "", false, true or a
 * new MeetPeopleSetting, and a getter, which sometimes supplies its own default. savePointSetting
 * and saveTimeSetting copy groups of fields from AuthenticationData in one call. The properties at
 * the end forward to those getter/setter pairs.
 */
package com.alvevel.prefers

import com.base.prefers.PreferenceHelper
import com.base.prefers.get
import com.base.prefers.set
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeopleSetting
import com.alvevel.ui.screens.register.model.AuthenticationData

class AppPrefs {

    companion object {
        /**
         * The shared instance is created when the companion is first used. Creating it opens prefs
         * and reads isTracked and isInstall once.
         */
        private var appPrefs: AppPrefs = AppPrefs()

        fun get(): AppPrefs {
            return appPrefs
        }
    }

    private val FILE_NAME = "andG_preferences"
    /**
     * This initializer runs when the instance is created, so MyApplication.get() must already
     * return the application object before the first AppPrefs.get() call.
     */
    private var prefs = PreferenceHelper.newPrefs(MyApplication.get(), FILE_NAME)

    // Define key
    private val KEY_BACKSTAGE_PRICE = "backstage_price"
    private val KEY_BACKSTAGE_BONUS = "backstage_bonus"
    private val KEY_BACKSTAGE_TIME = "time_backstage"

    private val KEY_PUSH_NOTIFICATION = "key.gcm.notification"
    private val KEY_PUSH_NOTIFICATION_VERSION = "key.gcm.notification.version"
    private val KEY_GPS_AD_ID = "key.gps.ad.id"
    private val KEY_ANDROID_UPGRADLE_LINK = "key.android.upgrade.link"
    private val KEY_IS_TRACKED = "is_tracked_apptizer"
    private val KEY_IS_INSTALLED = "is_installed"
    private val KEY_DATA_MEET_PEOPLE_SETTING = "key_data_meet_people_setting"
    private val KEY_IS_GRID_VIEW = "key_is_grid_view"
    private val KEY_TURN_OFF_VERSION = "key.turn.off.version"
    private val KEY_ENABLE_GET_FREE_POINT = "key.enable.get.free.point"
    private val KEY_IS_TURN_OFF_USER_INFO = "key.is.turn.off.user.info"
    private val KEY_TIME_CHECK_OUT = "time_check_out"
    private val KEY_TIME_FAVOURITE = "time_favourite"
    private val KEY_TIME_LOOK_AT_ME = "key_time_look_at_me"
    private val KEY_SAVE_IMAGE_POINTS = "key_save_image_points"
    private val KEY_ONLINE_ALERT_POINTS = "key_online_alert_points"
    private val KEY_CHAT_POINT = "key_chat_point"
    private val KEY_CHAT_NOTIFICATION = "key_chat_notification"
    private val KEY_HEIGHT_KEYBOARD = "key.height.keyboard"
    private val KEY_MAINTAIN_LINK = "key_maintain_link"
    private val KEY_USE_REDIRECT_LINK = "key_use_redirect_link"
    private val KEY_DISTANCE_UNIT = "key_distance_unit"
    private val KEY_ADID = "key.adid"
    private val KEY_FIRST_OPEN_APP = "KEY_FIRST_OPEN_APP"
    private val KEY_IS_TURN_OFF_SHOW_RANKING = "key.is.turn.off.show.ranking"
    private val KEY_MAINTAIN_CONTENT = "key_maintain_content"
    private val KEY_MAIN_ACTIVITY_ACTIVE = "key_main_activity_active"
    private val KEY_SHOW_TIMELINE_NOTICE = "key_show_timeline_notice"
    @Suppress("MemberVisibilityCanBePrivate")
    val KEY_SYSTEM_ID_LIST = "key.system.id.list"

    /**
     * These two fields are read only once, at construction. Calling setIsTracked or setIsInstall
     * later writes the store but does not change them, so isTracked() and isInstall() keep
     * returning the value read when the instance was built.
     */
    private val isTracked: Boolean = prefs[KEY_IS_TRACKED, false] ?: false
    private val isInstall: Boolean = prefs[KEY_IS_INSTALLED, false] ?: false

    /**
     * getSetSystemIdList falls back to this when nothing is stored under KEY_SYSTEM_ID_LIST. While
     * it is null, that getter returns null.
     */
    private var defaultSystemIdList: Set<String>? = null

    /**
     * Copies the five point values from the login data. Each setter stores 0 for a null field, so
     * a field missing from the server cannot be told apart from a real zero afterwards.
     */
    fun savePointSetting(authenData: AuthenticationData) {
        setBackstagePrice(authenData.backstagePrice)
        setBackstageBonus(authenData.backstageBonus)
        setChatPoint(authenData.chatPoint)
        // saveImagePoints goes to KEY_SAVE_IMAGE_POINTS. setSaveImagePoints writes the same key,
        // so the two setters overwrite each other's value.
        setImagePoints(authenData.saveImagePoints)
        setOnlineAlertPoints(authenData.onlineAlertPoints)
    }

    fun setChatPoint(value: Int?) {
        prefs[KEY_CHAT_POINT] = value ?: 0
    }

    fun getChatPoint(): Int? {
        return prefs[KEY_CHAT_POINT]
    }

    fun setImagePoints(value: Int?) {
        prefs[KEY_SAVE_IMAGE_POINTS] = value ?: 0
    }

    fun getImagePoints(): Int? {
        return prefs[KEY_SAVE_IMAGE_POINTS]
    }

    fun setOnlineAlertPoints(value: Int?) {
        prefs[KEY_ONLINE_ALERT_POINTS] = value ?: 0
    }

    fun getOnlineAlertPoints(): Int? {
        return prefs[KEY_ONLINE_ALERT_POINTS]
    }

    /**
     * Copies the four time values. lookAtMeTime is a String and is stored with an "" fallback,
     * while the other three are Ints with a 0 fallback.
     */
    fun saveTimeSetting(authenData: AuthenticationData) {
        setTimeCheckout(authenData.checkoutTime)
        setTimeFavourite(authenData.favouriteTime)
        setBackstagetime(authenData.backstageTime)
        setTimeLookAtMe(authenData.lookAtMeTime)
    }

    fun setTimeCheckout(value: Int?) {
        prefs[KEY_TIME_CHECK_OUT] = value ?: 0
    }

    fun getTimeCheckout(): Int? {
        return prefs[KEY_TIME_CHECK_OUT]
    }

    fun setTimeFavourite(value: Int?) {
        prefs[KEY_TIME_FAVOURITE] = value ?: 0
    }

    fun getTimeFavourite(): Int? {
        return prefs[KEY_TIME_FAVOURITE]
    }

    fun setTimeLookAtMe(value: String?) {
        prefs[KEY_TIME_LOOK_AT_ME] = value ?: ""
    }

    fun getTimeLookAtMe(): String? {
        return prefs[KEY_TIME_LOOK_AT_ME]
    }

    fun setBackstagePrice(value: Int?) {
        prefs[KEY_BACKSTAGE_PRICE] = value ?: 0
    }

    fun getBackstagePrice(): Int? {
        return prefs[KEY_BACKSTAGE_PRICE]
    }

    fun setBackstageBonus(value: Int?) {
        prefs[KEY_BACKSTAGE_BONUS] = value ?: 0
    }

    fun getBackstageBonus(): Int? {
        return prefs[KEY_BACKSTAGE_BONUS]
    }

    fun setBackstagetime(value: Int?) {
        prefs[KEY_BACKSTAGE_TIME] = value ?: 0
    }

    fun getBackstagetime(): Int? {
        return prefs[KEY_BACKSTAGE_TIME]
    }

    fun setPushFCMKey(value: String?) {
        prefs[KEY_PUSH_NOTIFICATION] = value ?: ""
    }

    fun getPushFCMKey(): String? {
        return prefs[KEY_PUSH_NOTIFICATION]
    }

    fun setPushFCMVersion(value: Int?) {
        prefs[KEY_PUSH_NOTIFICATION_VERSION] = value ?: ""
    }

    fun getPushFCMVersion(): Int? {
        return prefs[KEY_PUSH_NOTIFICATION_VERSION]
    }

    fun setGpsAdId(value: String?) {
        prefs[KEY_GPS_AD_ID] = value ?: ""
    }

    fun getGpsAdId(): String? {
        return prefs[KEY_GPS_AD_ID]
    }

    fun setAdId(value: String?) {
        prefs[KEY_ADID] = value ?: ""
    }

    fun getAdId(): String? {
        return prefs[KEY_ADID]
    }

    fun setAndroidUpgradleLink(value: String?) {
        prefs[KEY_ANDROID_UPGRADLE_LINK] = value ?: ""
    }

    fun getAndroidUpgradleLink(): String? {
        return prefs[KEY_ANDROID_UPGRADLE_LINK]
    }

    fun setMeetPeopleSetting(value: MeetPeopleSetting?) {
        prefs[KEY_DATA_MEET_PEOPLE_SETTING] = value ?: MeetPeopleSetting()
    }

    fun getMeetPeopleSetting(): MeetPeopleSetting? {
        // The elvis operator gives a fresh default MeetPeopleSetting when nothing is stored, so
        // callers get a non-null object even though the return type is nullable.
        return prefs[KEY_DATA_MEET_PEOPLE_SETTING, null as MeetPeopleSetting?] ?: MeetPeopleSetting()
    }

    fun setGridView(value: Boolean?) {
        prefs[KEY_IS_GRID_VIEW] = value ?: true
    }

    fun isGridView(): Boolean? {
        // When the key has never been written, this returns true, so grid view is the default
        // layout.
        return prefs[KEY_IS_GRID_VIEW, true] ?: true
    }

    fun setIsTracked() {
        prefs[KEY_IS_TRACKED] = true
    }

    /**
     * This returns the value captured at construction, not a fresh read, so it does not reflect a
     * setIsTracked() made by the same instance.
     */
    fun isTracked(): Boolean {
        return isTracked
    }

    fun setIsInstall() {
        prefs[KEY_IS_INSTALLED] = true
    }

    fun isInstall(): Boolean {
        return isInstall
    }

    fun setTurnOffVersion(value: String?) {
        prefs[KEY_TURN_OFF_VERSION] = value ?: ""
    }

    fun getTurnOffVersion(): String? {
        return prefs[KEY_TURN_OFF_VERSION]
    }

    fun setEnableGetFreePoint(value: Boolean?) {
        prefs[KEY_ENABLE_GET_FREE_POINT] = value ?: false
    }

    fun getEnableGetFreePoint(): Boolean? {
        return prefs[KEY_ENABLE_GET_FREE_POINT]
    }

    fun setTurnOffUserInfo(value: Boolean?) {
        prefs[KEY_IS_TURN_OFF_USER_INFO] = value ?: false
    }

    fun isTurnOffUserInfo(): Boolean? {
        return prefs[KEY_IS_TURN_OFF_USER_INFO]
    }

    fun setHeightKeyboard(value: Int?) {
        prefs[KEY_HEIGHT_KEYBOARD] = value ?: 0
    }

    fun getHeightKeyboard(): Int? {
        return prefs[KEY_HEIGHT_KEYBOARD]
    }

    fun setUseRedirectLink(value: Boolean?) {
        prefs[KEY_USE_REDIRECT_LINK] = value ?: false
    }

    fun getUseRedirectLink(): Boolean? {
        return prefs[KEY_USE_REDIRECT_LINK]
    }

    fun setMaintainLink(value: String?) {
        prefs[KEY_MAINTAIN_LINK] = value ?: ""
    }

    fun getMaintainLink(): String {
        // Returns "" when no link is stored, so the result is never null.
        return prefs[KEY_MAINTAIN_LINK, null as String?] ?: ""
    }

    fun setSaveImagePoints(value: Int?) {
        prefs[KEY_SAVE_IMAGE_POINTS] = value ?: 0
    }

    fun getSaveImagePoints(): Int? {
        // Unlike getImagePoints, which reads the same key without a default, this returns 0 when
        // the key is missing.
        return prefs[KEY_SAVE_IMAGE_POINTS, null as Int?] ?: 0
    }

    fun setDistanceUnit(value: Int?) {
        prefs[KEY_DISTANCE_UNIT] = value ?: 0
    }

    /**
     * 1: Kilometer
     * 2: Mile
     */
    fun getDistanceUnit(): Int? {
        // When nothing is stored, this defaults to 1 (kilometre). setDistanceUnit(null), however,
        // stores 0, and 0 is neither listed unit.
        return prefs[KEY_DISTANCE_UNIT, null as Int?] ?: 1
    }

    fun getDistanceUnitInString(): String {
        // Any value other than 1 gives the mile label. For example, stored 2 gives mile, nothing
        // stored reads as 1 and gives kilometre, and a stored 0 from a null setter gives mile.
        // This call goes through the singleton, which is the same instance as this.
        return if (get().getDistanceUnit() != 1) {
            AppContext.getString(R.string.common_mile_abbreviation)
        } else {
            AppContext.getString(R.string.common_kilometer_abbreviation)
        }
    }

    fun setMainActive(value: Boolean) {
        prefs[KEY_MAIN_ACTIVITY_ACTIVE] = value
    }

    fun isMainActive(): Boolean {
        // Returns false until setMainActive has been called.
        return prefs[KEY_MAIN_ACTIVITY_ACTIVE, null as Boolean?] ?: false
    }

    fun setFirtsTimeOpenApp(value: Boolean) {
        prefs[KEY_FIRST_OPEN_APP] = value
    }

    fun isFirtsTimeOpenApp(): Boolean {
        // A fresh install with nothing stored reads as false, not true.
        return prefs[KEY_FIRST_OPEN_APP, null as Boolean?] ?: false
    }

    fun setTurnOffShowRanking(value: Boolean?) {
        prefs[KEY_IS_TURN_OFF_SHOW_RANKING] = value ?: false
    }

    fun isTurnOffShowRanking(): Boolean? {
        // Reads the boolean directly from the store with a false default. The result is never null
        // despite the nullable return type.
        return prefs.getBoolean(KEY_IS_TURN_OFF_SHOW_RANKING, false)
    }

    fun setShowTimelineNotice(value: Boolean) {
        prefs[KEY_SHOW_TIMELINE_NOTICE] = value
    }

    fun isShowTimelineNotice(): Boolean {
        // Defaults to true, so the timeline notice counts as shown until it is explicitly set to
        // false.
        return prefs[KEY_SHOW_TIMELINE_NOTICE, true] ?: true
    }

    fun setSetSystemIdList(value: Set<String>?) {
        prefs[KEY_SYSTEM_ID_LIST] = value ?: ""
    }

    fun getSetSystemIdList(): Set<String>? {
        // A stored set wins. Otherwise the result is defaultSystemIdList, which may be null.
        return prefs[KEY_SYSTEM_ID_LIST, null as Set<String>?] ?: defaultSystemIdList
    }

    fun isSystemId(userId: String): Boolean? {
        // Returns null, not false, when no id list is available. For example, with nothing stored,
        // isSystemId("5") gives null, so callers must decide how to treat that case.
        return getSetSystemIdList()?.contains(userId)
    }

    fun setContentPageMaintain(value: String?) {
        prefs[KEY_MAINTAIN_CONTENT] = value ?: ""
    }

    fun getContentPageMaintain(): String {
        return prefs[KEY_MAINTAIN_CONTENT, null as String?] ?: ""
    }

    fun savePurchaseInfo(userId: String, productId: String, packageId: String, transactionId: String?) {
        // Purchase entries are keyed by concatenating a prefix, the user id and the product id.
        // For example, user "u1" and product "p9" give the keys "infou1p9" and
        // "transactionIdu1p9".
        prefs["info$userId$productId"] = packageId

        // A null transaction id leaves any transaction stored earlier for the same user and
        // product untouched, so that old id can still be read back.
        if (transactionId != null) {
            prefs["transactionId$userId$productId"] = transactionId
        }
    }

    fun getPurchasePointPacket(userId: String, productId: String): String {
        // Returns "" when no package was saved for this user and product.
        return prefs["info$userId$productId", null as String?] ?: ""
    }


    fun getPurchaseTransaction(userId: String, productId: String): String {
        return prefs["transactionId$userId$productId", null as String?] ?: ""
    }

    /**
     * Clears the entry by writing "" rather than removing the keys. Both getters then return "",
     * the same result as a pair that was never saved.
     */
    fun cleaPurchaseInfo(userId: String, productId: String) {
        prefs["info$userId$productId"] = ""
        prefs["transactionId$userId$productId"] = ""
    }

    // The values above as properties, the form most callers use; the JVM names keep them apart
    // from the getX()/setX() functions.
    var pushFCMKey: String?
        @JvmName("pushFCMKeyProperty") get() = getPushFCMKey()
        /**
         * The getter calls the non-property function. The JvmName on each accessor keeps its JVM
         * signature from clashing with the hand-written getPushFCMKey/setPushFCMKey.
         */
        @JvmName("pushFCMKeyProperty") set(value) = setPushFCMKey(value)
    var pushFCMVersion: Int?
        @JvmName("pushFCMVersionProperty") get() = getPushFCMVersion()
        /**
         * Reads and writes go through the same functions, so the property behaves exactly like the
         * function pair.
         */
        @JvmName("pushFCMVersionProperty") set(value) = setPushFCMVersion(value)
    var adId: String?
        @JvmName("adIdProperty") get() = getAdId()
        @JvmName("adIdProperty") set(value) = setAdId(value)
    var gpsAdId: String?
        @JvmName("gpsAdIdProperty") get() = getGpsAdId()
        @JvmName("gpsAdIdProperty") set(value) = setGpsAdId(value)
    var androidUpgradleLink: String?
        @JvmName("androidUpgradleLinkProperty") get() = getAndroidUpgradleLink()
        @JvmName("androidUpgradleLinkProperty") set(value) = setAndroidUpgradleLink(value)
    var meetPeopleSetting: MeetPeopleSetting?
        @JvmName("meetPeopleSettingProperty") get() = getMeetPeopleSetting()
        @JvmName("meetPeopleSettingProperty") set(value) = setMeetPeopleSetting(value)
    var gridView: Boolean?
        @JvmName("gridViewProperty") get() = isGridView()
        @JvmName("gridViewProperty") set(value) = setGridView(value)
    var turnOffShowRanking: Boolean?
        @JvmName("turnOffShowRankingProperty") get() = isTurnOffShowRanking()
        @JvmName("turnOffShowRankingProperty") set(value) = setTurnOffShowRanking(value)
    /**
     * This property and turnOffShowRanking above both forward to the same key, so either name
     * reads and writes the same value.
     */
    var isTurnOffShowRanking: Boolean?
        @JvmName("isTurnOffShowRankingProperty") get() = isTurnOffShowRanking()
        @JvmName("isTurnOffShowRankingProperty") set(value) = setTurnOffShowRanking(value)
    var turnOffUserInfo: Boolean?
        @JvmName("turnOffUserInfoProperty") get() = isTurnOffUserInfo()
        @JvmName("turnOffUserInfoProperty") set(value) = setTurnOffUserInfo(value)
    var heightKeyboard: Int?
        @JvmName("heightKeyboardProperty") get() = getHeightKeyboard()
        @JvmName("heightKeyboardProperty") set(value) = setHeightKeyboard(value)
    /**
     * Declared as nullable, yet reads always come back non-null because getMaintainLink falls back
     * to "". Assigning null stores "".
     */
    var maintainLink: String?
        @JvmName("maintainLinkProperty") get() = getMaintainLink()
        @JvmName("maintainLinkProperty") set(value) = setMaintainLink(value)
    var contentPageMaintain: String?
        @JvmName("contentPageMaintainProperty") get() = getContentPageMaintain()
        @JvmName("contentPageMaintainProperty") set(value) = setContentPageMaintain(value)
    /**
     * Reads fall back to 0 through getSaveImagePoints. Writes share KEY_SAVE_IMAGE_POINTS with
     * setImagePoints and savePointSetting.
     */
    var saveImagePoints: Int?
        @JvmName("saveImagePointsProperty") get() = getSaveImagePoints()
        @JvmName("saveImagePointsProperty") set(value) = setSaveImagePoints(value)
    var onlineAlertPoints: Int?
        @JvmName("onlineAlertPointsProperty") get() = getOnlineAlertPoints()
        @JvmName("onlineAlertPointsProperty") set(value) = setOnlineAlertPoints(value)
    var chatPoint: Int?
        @JvmName("chatPointProperty") get() = getChatPoint()
        @JvmName("chatPointProperty") set(value) = setChatPoint(value)
    var backstagePrice: Int?
        @JvmName("backstagePriceProperty") get() = getBackstagePrice()
        @JvmName("backstagePriceProperty") set(value) = setBackstagePrice(value)
    var backstageBonus: Int?
        @JvmName("backstageBonusProperty") get() = getBackstageBonus()
        @JvmName("backstageBonusProperty") set(value) = setBackstageBonus(value)
    var backstagetime: Int?
        @JvmName("backstagetimeProperty") get() = getBackstagetime()
        @JvmName("backstagetimeProperty") set(value) = setBackstagetime(value)
    var isFirtsTimeOpenApp: Boolean
        /**
         * Reads false when nothing is stored, matching isFirtsTimeOpenApp().
         */
        @JvmName("isFirtsTimeOpenAppProperty") get() = isFirtsTimeOpenApp()
        @JvmName("isFirtsTimeOpenAppProperty") set(value) = setFirtsTimeOpenApp(value)
    var showTimelineNotice: Boolean
        @JvmName("showTimelineNoticeProperty") get() = isShowTimelineNotice()
        @JvmName("showTimelineNoticeProperty") set(value) = setShowTimelineNotice(value)
    /**
     * This property duplicates showTimelineNotice: both forward to the same pair and key, and both
     * default to true.
     */
    var isShowTimelineNotice: Boolean
        @JvmName("isShowTimelineNoticeProperty") get() = isShowTimelineNotice()
        @JvmName("isShowTimelineNoticeProperty") set(value) = setShowTimelineNotice(value)
}
