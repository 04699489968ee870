/*
 * Keeps the signed-in user's session, counters, settings and one-time flags in one
 * SharedPreferences file. Each getter reads straight from the file, and each setter goes through
 * put, which picks the typed write from the value's class and removes the key when the value is
 * null. The Integer and Boolean getters return null, or a chosen default, when a key was never
 * stored, so a stored 0 or false can be told apart from no value. saveSuccessLoginData writes a
 * whole log-in reply with a single editor, while clear empties the file. Listeners registered
 * through setOnPreferencessChange hear every change, whichever instance made it.
 */
package com.alvevel.prefers;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.alvevel.MyApplication;
import com.alvevel.ui.screens.backstage.models.UserInfoResponse;
import com.alvevel.ui.screens.register.model.AuthenticationData;
import com.base.prefers.PreferenceHelper;

/**
 * The signed-in user's session and settings. Written in Java so that callers can use both the
 * property form (token, isFemale) and the getX()/setX() form. Java callers reach the singleton
 * through UserPrefs.Companion.get().
 */
public class UserPrefs {

    /**
     * Built when the class is first loaded; the constructor asks MyApplication for its context, so
     * the application must already exist by the time any caller touches UserPrefs.
     */
    private static final UserPrefs userPrefs = new UserPrefs();

    /**
     * Gives Java callers the UserPrefs.Companion.get() form; it returns the same instance as the
     * static get().
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public UserPrefs get() {
            return userPrefs;
        }
    }

    public static UserPrefs get() {
        return userPrefs;
    }

    /**
     * Every instance opens this same file, so changes made through one are seen by all the others.
     */
    private static final String FILE_NAME = "user.preference";

    /** A re-login within this time is not repeated (RetrofitCallback.login). */
    private static final long RELOGIN_INTERVAL = 30 * DateUtils.SECOND_IN_MILLIS;

    // Public: BaseAppFragment's change listener compares the changed key with these.
    public final String KEY_NUMBER_NOTIFICATION = "key_number_notification";
    /**
     * Unlike the private keys these are instance fields, so callers read them through an instance
     * such as get().
     */
    public final String KEY_NUMBER_UNREAD_MESSAGE = "key_number_unread_message";

    /**
     * These names are what is kept on the device; renaming one leaves the value saved under the
     * old name unread.
     */
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_EMAIL = "key_email";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_GENDER = "key_gender";
    private static final String KEY_AVATAR_ID = "key_avatar_id";
    private static final String KEY_USER_TYPE = "key_user_type";
    private static final String KEY_FINISH_REGISTER = "key_finish_register";
    private static final String KEY_AGE_VERIFICATION = "key_age_verification";
    private static final String KEY_VERIFIED_AGE = "key_verified_age";
    private static final String KEY_LOGOUT = "key_logout";
    private static final String KEY_CURRENT_SERVER = "key_current_server";
    private static final String KEY_LAST_RELOGIN_TIME = "key_last_relogin_time";
    private static final String KEY_NUMBER_POINT = "key_number_point";
    private static final String KEY_NUMBER_FRIEND = "key_number_friend";
    private static final String KEY_NUMBER_FAVORITE = "key_number_favorite";
    private static final String KEY_NUMBER_FAVORITED_ME = "key_number_favorited_me";
    private static final String KEY_NUMBER_NEW_FAVORITE = "key_number_new_favorite";
    private static final String KEY_NUMBER_FOOTPRINT = "key_number_footprint";
    private static final String KEY_NUMBER_CHECK_OUT = "key_number_check_out";
    private static final String KEY_NUMBER_NEW_FOOTPRINT = "key_number_new_footprint";
    private static final String KEY_APPEAL_COMMENT = "key_appeal_comment";
    private static final String KEY_CHAT_NOTIFICATION_TYPE = "key_chat_notification_type";
    private static final String KEY_NOTIFY_FROM_ALVEVEL = "key_notify_from_alvevel";
    private static final String KEY_CURRENT_FRIEND_CHAT = "key_current_friend_chat";
    private static final String KEY_DEFAULT_TEMPLATE = "key_default_template";
    private static final String KEY_DEFAULT_TEMPLATE_ID = "key_default_template_id";
    private static final String KEY_ENABLE_VIDEO_CALL = "key_enable_video_call";
    private static final String KEY_ENABLE_VOICE_CALL = "key_enable_voice_call";
    private static final String KEY_IN_CALLING_PROCESS = "key_in_calling_process";
    private static final String KEY_CALLING_USER_ID = "key_calling_user_id";
    private static final String KEY_STARTED_CALL_MESSAGE_ID = "key_started_call_message_id";
    private static final String KEY_RECORDING_PROCESS = "key_recording_process";
    private static final String KEY_SOUND_ON = "key_sound_on";
    private static final String KEY_VIBRATION = "key_vibration";
    private static final String KEY_VALID_NEWS = "key_valid_news";
    private static final String KEY_SETTING_SHOW_NEWS = "key_setting_show_news";
    private static final String KEY_SHOW_NEWS_NOTIFICATION = "key_show_news_notification";
    private static final String KEY_TIME_UPDATE_NEWS_SETTING = "key_time_update_news_setting";
    private static final String KEY_LIST_PENDING_AVATA = "key_list_pending_avata";
    private static final String KEY_LOGIN_BONUS_IMAGE_ID = "key_login_bonus_image_id";
    private static final String KEY_TIME_UPDATE_LOGIN_BOUNUS = "key_time_update_login_bounus";
    private static final String KEY_NEED_TO_SHOW_CALL_NOTI = "key_need_to_show_call_noti";
    private static final String KEY_TIME_TO_SHOW_NOTI = "key_time_to_show_noti";
    private static final String KEY_NEWLY_ACCOUNT = "key_newly_account";
    private static final String KEY_PARTICIPATION_RANKING = "key_participation_ranking";
    private static final String KEY_SHOW_MISSION_POPUP = "key_show_mission_popup";
    private static final String KEY_FIRST_DAY_REG = "key_first_day_reg";
    private static final String KEY_SHOULD_SHOW_TOOLTIPS_TEMPLATE = "key_should_show_tooltips_template";
    private static final String KEY_SHOULD_SHOW_TOOLTIPS_USER_PROFILE = "key_should_show_tooltips_user_profile";
    private static final String KEY_SHOW_TOOLTIPS_INCOMING_SETTING = "key_show_tooltips_incoming_setting";
    private static final String KEY_SHOW_TOOLTIPS_MEET_PEOPLE = "key_show_tooltips_meet_people";
    private static final String KEY_TUTORIAL_TEMPLATE_SHOWED = "key_tutorial_template_showed";
    private static final String KEY_SHOWED_FILL_PROFILE_DIALOG = "key_showed_fill_profile_dialog";
    private static final String KEY_UPDATE_EMAIL = "key_update_email";
    private static final String KEY_ONLINE_ALERT_POINTS = "key_online_alert_points";
    private static final String KEY_VIDEO_LOCATION = "key_video_location";

    /**
     * Set once in the constructor and used by every read and write.
     */
    private final SharedPreferences prefs;

    /** A new instance reads and writes the same file as the singleton. */
    public UserPrefs() {
        // The file is opened through PreferenceHelper with the application context, so an instance
        // does not hold on to any activity.
        prefs = PreferenceHelper.INSTANCE.newPrefs(MyApplication.Companion.get(), FILE_NAME);
    }

    private String getString(String key) {
        // Returns null when the key was never stored or was removed by put(key, null).
        return prefs.getString(key, null);
    }

    private Integer getInteger(String key) {
        // The contains check keeps a missing key apart from a stored 0: absent gives null, stored
        // 0 gives 0.
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    private Boolean getBoolean(String key, Boolean defaultValue) {
        // defaultValue applies only when the key is missing; callers pass null to get three states
        // (true, false, never set) or false or true to get two.
        return prefs.contains(key) ? Boolean.valueOf(prefs.getBoolean(key, false)) : defaultValue;
    }

    /**
     * A null value removes the key, which is how the getters above get their null back.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            // Longs are used for the stored times, such as the re-login time and the daily update
            // times.
            editor.putLong(key, (Long) value);
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after a set sees the new value.
        editor.apply();
    }

    // Session

    public String getToken() {
        return getString(KEY_TOKEN);
    }

    public void setToken(String token) {
        put(KEY_TOKEN, token);
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public boolean isMe(String userId) {
        String myId = getUserId();
        // False when no id is stored, even when userId is null as well.
        return myId != null && myId.equals(userId);
    }

    public String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public void setUserName(String userName) {
        put(KEY_USER_NAME, userName);
    }

    public String getEmail() {
        return getString(KEY_EMAIL);
    }

    public void setEmail(String email) {
        put(KEY_EMAIL, email);
    }

    /** The password as it is sent to the server (Utilities.encryptPassword of the typed one). */
    public String getPassword() {
        return getString(KEY_PASSWORD);
    }

    public void setPassword(String password) {
        put(KEY_PASSWORD, password);
    }

    /** 0: man, 1: woman. */
    public int getGender() {
        // Read with a default of 0, so a gender that was never stored counts as man.
        return prefs.getInt(KEY_GENDER, 0);
    }

    public void setGender(int gender) {
        put(KEY_GENDER, gender);
    }

    public boolean isFemale() {
        // Only 1 counts as woman; any other stored number reads as not female.
        return getGender() == 1;
    }

    public String getAvatarId() {
        return getString(KEY_AVATAR_ID);
    }

    public void setAvatarId(String avatarId) {
        put(KEY_AVATAR_ID, avatarId);
    }

    /** 0 and 1: accounts that log in again with the stored e-mail and password. */
    public Integer getUserType() {
        // Null when no log-in has stored a type yet.
        return getInteger(KEY_USER_TYPE);
    }

    /** 1 once the first profile is filled in. */
    public Integer getFinishRegister() {
        return getInteger(KEY_FINISH_REGISTER);
    }

    public void setFinishRegister(Integer finishRegister) {
        put(KEY_FINISH_REGISTER, finishRegister);
    }

    public Integer getAgeVerification() {
        return getInteger(KEY_AGE_VERIFICATION);
    }

    public void setAgeVerification(Integer ageVerification) {
        put(KEY_AGE_VERIFICATION, ageVerification);
    }

    public Boolean isVerifiedAge() {
        // Null means no log-in has stored the flag yet, which callers can tell apart from false.
        return getBoolean(KEY_VERIFIED_AGE, null);
    }

    public Boolean getUpdateEmail() {
        return getBoolean(KEY_UPDATE_EMAIL, null);
    }

    public Boolean isUpdateEmail() {
        // Same value as getUpdateEmail; both forms exist for callers of either style.
        return getUpdateEmail();
    }

    public void setUpdateEmail(Boolean updateEmail) {
        put(KEY_UPDATE_EMAIL, updateEmail);
    }

    /** Null until the user logs out or in once; clear() brings it back to null. */
    public Boolean isLogout() {
        // Passing null as the default is what gives the three states the comment above describes.
        return getBoolean(KEY_LOGOUT, null);
    }

    public Boolean getLogout() {
        return isLogout();
    }

    public void setLogout(Boolean logout) {
        put(KEY_LOGOUT, logout);
    }

    public String getUpdateCurrentServer() {
        return getString(KEY_CURRENT_SERVER);
    }

    public void setUpdateCurrentServer(String server) {
        put(KEY_CURRENT_SERVER, server);
    }

    public void saveLastReloginTime() {
        // Stored as a Long through put, which getHasLoggedInEarly reads with getLong.
        put(KEY_LAST_RELOGIN_TIME, System.currentTimeMillis());
    }

    /** True when a re-login ran less than RELOGIN_INTERVAL ago. */
    public boolean getHasLoggedInEarly() {
        // With nothing stored the time is 0, so the difference is the whole current time and the
        // result is false.
        long last = prefs.getLong(KEY_LAST_RELOGIN_TIME, 0);
        // Example: saved at 1,000,000 ms and read at 1,020,000 ms gives 20,000, below 30,000, so
        // true; read at 1,040,000 gives 40,000, so false.
        return System.currentTimeMillis() - last < RELOGIN_INTERVAL;
    }

    /**
     * Stores the session of a log-in or sign-up. isFirstLogin is true when the user signed in
     * (not an automatic re-login): then the news may be shown again in this session.
     */
    public void saveSuccessLoginData(AuthenticationData data, boolean isFirstLogin) {
        // A single editor with a single apply at the end means the whole reply lands in the file
        // together rather than one key at a time.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOKEN, data.getToken());
        editor.putString(KEY_USER_ID, data.getUserId());
        editor.putString(KEY_USER_NAME, data.getUserName());
        // A missing avatar removes the stored one, so the old user's avatar is not left behind.
        if (data.getAvatarId() != null) {
            editor.putString(KEY_AVATAR_ID, data.getAvatarId());
        } else {
            editor.remove(KEY_AVATAR_ID);
        }
        // A missing e-mail keeps whatever was stored before, unlike the avatar.
        if (data.getEmail() != null) {
            editor.putString(KEY_EMAIL, data.getEmail());
        }
        editor.putInt(KEY_GENDER, data.getGender());
        editor.putInt(KEY_USER_TYPE, data.getUserType());
        editor.putInt(KEY_FINISH_REGISTER, data.getFinishRegister());
        editor.putInt(KEY_AGE_VERIFICATION, data.getVerificationFlag());
        editor.putBoolean(KEY_VERIFIED_AGE, data.isVerifiedAge());
        editor.putBoolean(KEY_UPDATE_EMAIL, data.isUpdateEmail());
        editor.putInt(KEY_NUMBER_POINT, data.getNumPoint());
        // Stores under the public keys, so a listener comparing against KEY_NUMBER_NOTIFICATION or
        // KEY_NUMBER_UNREAD_MESSAGE hears of these log-in values as well.
        editor.putInt(KEY_NUMBER_NOTIFICATION, data.getNumNotification());
        editor.putInt(KEY_NUMBER_UNREAD_MESSAGE, data.getNumMyChat());
        editor.putInt(KEY_NUMBER_FRIEND, data.getNumFriend());
        editor.putInt(KEY_NUMBER_FAVORITE, data.getNumFavourite());
        editor.putInt(KEY_NUMBER_FAVORITED_ME, data.getNumFavouriteMe());
        editor.putInt(KEY_ONLINE_ALERT_POINTS, data.getOnlineAlertPoints());
        editor.putBoolean(KEY_ENABLE_VIDEO_CALL, data.isEnableVideo());
        editor.putBoolean(KEY_ENABLE_VOICE_CALL, data.isEnableVoice());
        editor.putBoolean(KEY_SETTING_SHOW_NEWS, data.isSettingShowNews());
        // A missing template keeps the stored one.
        if (data.getDefaultTemplate() != null) {
            editor.putString(KEY_DEFAULT_TEMPLATE, data.getDefaultTemplate());
        }
        // Marks the session as logged in, so isLogout reads false rather than null from here on.
        editor.putBoolean(KEY_LOGOUT, false);
        // When isFirstLogin is false the news flag keeps its stored value, so an automatic
        // re-login does not bring the news back.
        if (isFirstLogin) {
            editor.putBoolean(KEY_VALID_NEWS, true);
        }
        // the pages whose tutorial the user has seen (1 top, 2 profile, 3 call settings, 4 templates)
        java.util.List<String> seen = data.getAccessedPages() != null ? data.getAccessedPages() : new java.util.ArrayList<String>();
        // A page that appears in the list only ever switches its tooltip off; a page that is
        // missing leaves its flag as stored, and the getters default to true when nothing is
        // stored.
        if (seen.contains("1")) editor.putBoolean(KEY_SHOW_TOOLTIPS_MEET_PEOPLE, false);
        if (seen.contains("2")) editor.putBoolean(KEY_SHOULD_SHOW_TOOLTIPS_USER_PROFILE, false);
        if (seen.contains("3")) editor.putBoolean(KEY_SHOW_TOOLTIPS_INCOMING_SETTING, false);
        if (seen.contains("4")) editor.putBoolean(KEY_SHOULD_SHOW_TOOLTIPS_TEMPLATE, false);
        // Nothing is written until this call; returning before it would drop every change above.
        editor.apply();
    }

    /** Takes the user's own name, avatar, gender and points from a profile reply. */
    public void updateUserProfile(UserInfoResponse info) {
        // Four separate writes, each applied alone; a null value in the reply removes that key
        // through put.
        setUserName(info.getUserName());
        setAvatarId(info.getAvataId());
        setGender(info.getGender());
        setNumberPoint(info.getPoint());
    }

    /** Removes every stored value (log-out, deactivation, another server). */
    public void clear() {
        // After this every getter reads as never set: the tooltips default back to showing, the
        // counters return null and isLogout returns null.
        prefs.edit().clear().apply();
    }

    public void setOnPreferencessChange(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds registered listeners only weakly, so the caller must keep its
        // own reference or the listener may stop being called.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unRegisterBroadcastPrefreencess(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Must get the same listener object that was registered.
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Counters

    public Integer getNumberPoint() {
        // Null until a log-in or profile reply has stored the points.
        return getInteger(KEY_NUMBER_POINT);
    }

    public void setNumberPoint(Integer numberPoint) {
        put(KEY_NUMBER_POINT, numberPoint);
    }

    public Integer getOnlineAlertPoints() {
        return getInteger(KEY_ONLINE_ALERT_POINTS);
    }

    public Integer getNumberNotification() {
        return getInteger(KEY_NUMBER_NOTIFICATION);
    }

    public void setNumberNotification(Integer number) {
        put(KEY_NUMBER_NOTIFICATION, number);
    }

    public void increaseNotification() {
        // A missing count reads as 0, so the first call stores 1.
        put(KEY_NUMBER_NOTIFICATION, prefs.getInt(KEY_NUMBER_NOTIFICATION, 0) + 1);
    }

    public void decreaseNumberNotification() {
        // Clamped at 0: at 0 a decrease stores 0 again instead of -1.
        put(KEY_NUMBER_NOTIFICATION, Math.max(0, prefs.getInt(KEY_NUMBER_NOTIFICATION, 0) - 1));
    }

    public Integer getNumberUnreadMessage() {
        return getInteger(KEY_NUMBER_UNREAD_MESSAGE);
    }

    public void increaseUnreadMessage(int number) {
        // Adds number to the stored count, starting from 0 when nothing is stored; no bound is
        // applied, so a negative number lowers the count.
        put(KEY_NUMBER_UNREAD_MESSAGE, prefs.getInt(KEY_NUMBER_UNREAD_MESSAGE, 0) + number);
    }

    public Integer getNumberFriend() {
        return getInteger(KEY_NUMBER_FRIEND);
    }

    public void setNumberFriend(Integer number) {
        put(KEY_NUMBER_FRIEND, number);
    }

    public Integer getNumberFavorite() {
        return getInteger(KEY_NUMBER_FAVORITE);
    }

    public void setNumberFavorite(Integer number) {
        put(KEY_NUMBER_FAVORITE, number);
    }

    public void increaseFavorite() {
        // A missing count reads as 0, so the first call stores 1.
        put(KEY_NUMBER_FAVORITE, prefs.getInt(KEY_NUMBER_FAVORITE, 0) + 1);
    }

    public void decreaseFavorite() {
        // Clamped at 0 like the notification count.
        put(KEY_NUMBER_FAVORITE, Math.max(0, prefs.getInt(KEY_NUMBER_FAVORITE, 0) - 1));
    }

    public void saveNumberConnection(int numberFriend, int numberFavorite) {
        // Two separate writes; a listener sees the friend count change before the favourite count.
        setNumberFriend(numberFriend);
        setNumberFavorite(numberFavorite);
    }

    public Integer getNumberFavoritedMe() {
        return getInteger(KEY_NUMBER_FAVORITED_ME);
    }

    public void setNumberFavoritedMe(Integer number) {
        put(KEY_NUMBER_FAVORITED_ME, number);
    }

    /** Someone added the user to their favourites: one more in the total and in the new ones. */
    public void increaseFavoritedMe() {
        // Both counters start from 0 when missing; each write is applied on its own, so a listener
        // hears two changes.
        put(KEY_NUMBER_FAVORITED_ME, prefs.getInt(KEY_NUMBER_FAVORITED_ME, 0) + 1);
        put(KEY_NUMBER_NEW_FAVORITE, prefs.getInt(KEY_NUMBER_NEW_FAVORITE, 0) + 1);
    }

    public Integer getNumberNewFavorite() {
        return getInteger(KEY_NUMBER_NEW_FAVORITE);
    }

    /** myFootprint: the users I visited; checkOut: the users who visited me. */
    public void saveNumberFootPrint(int myFootprint, int checkOut) {
        // Both counts are stored together, each through its own write.
        put(KEY_NUMBER_FOOTPRINT, myFootprint);
        put(KEY_NUMBER_CHECK_OUT, checkOut);
    }

    public Integer getNumberFootPrint() {
        return getInteger(KEY_NUMBER_FOOTPRINT);
    }

    public Integer getNumberCheckOut() {
        return getInteger(KEY_NUMBER_CHECK_OUT);
    }

    public Integer getNumberNewFootprint() {
        return getInteger(KEY_NUMBER_NEW_FOOTPRINT);
    }

    public void setNumberNewFootprint(Integer number) {
        put(KEY_NUMBER_NEW_FOOTPRINT, number);
    }

    // Profile and settings

    public String getAppealComment() {
        return getString(KEY_APPEAL_COMMENT);
    }

    public void setAppealComment(String appealComment) {
        put(KEY_APPEAL_COMMENT, appealComment);
    }

    /** -1: chat notifications off; 1: shown while the app is open too. */
    public Integer getChatNotificationType() {
        return getInteger(KEY_CHAT_NOTIFICATION_TYPE);
    }

    public void setChatNotificationType(Integer type) {
        put(KEY_CHAT_NOTIFICATION_TYPE, type);
    }

    public Integer getNotifyFromAlvevel() {
        return getInteger(KEY_NOTIFY_FROM_ALVEVEL);
    }

    public void setNotifyFromAlvevel(Integer notify) {
        put(KEY_NOTIFY_FROM_ALVEVEL, notify);
    }

    public String getCurrentFriendChat() {
        return getString(KEY_CURRENT_FRIEND_CHAT);
    }

    public void setCurrentFriendChat(String userId) {
        // Passing null removes the stored id, which getCurrentFriendChat then reports as null.
        put(KEY_CURRENT_FRIEND_CHAT, userId);
    }

    public String getDefaultTemplate() {
        return getString(KEY_DEFAULT_TEMPLATE);
    }

    public void setDefaultTemplate(String template) {
        put(KEY_DEFAULT_TEMPLATE, template);
    }

    public void setDefaultTemplateId(String templateId) {
        put(KEY_DEFAULT_TEMPLATE_ID, templateId);
    }

    public Boolean getEnableVideoCall() {
        // Null until a log-in or a setting change stores it.
        return getBoolean(KEY_ENABLE_VIDEO_CALL, null);
    }

    public void setEnableVideoCall(Boolean enable) {
        put(KEY_ENABLE_VIDEO_CALL, enable);
    }

    public Boolean getEnableVoiceCall() {
        return getBoolean(KEY_ENABLE_VOICE_CALL, null);
    }

    public void setEnableVoiceCall(Boolean enable) {
        put(KEY_ENABLE_VOICE_CALL, enable);
    }

    public Boolean isCalling() {
        // Same value as getInCallingProcess; its default of false means neither returns null.
        return getInCallingProcess();
    }

    public Boolean getInCallingProcess() {
        // No setter is shown in this class; the value comes only from what is already in the file,
        // and reads false when absent.
        return getBoolean(KEY_IN_CALLING_PROCESS, false);
    }

    public String getCallingUserId() {
        return getString(KEY_CALLING_USER_ID);
    }

    public void setStartedCallMessageId(String messageId) {
        put(KEY_STARTED_CALL_MESSAGE_ID, messageId);
    }

    public void setRecordingProcess(Boolean recording) {
        put(KEY_RECORDING_PROCESS, recording);
    }

    public Boolean isSoundOn() {
        return getBoolean(KEY_SOUND_ON, null);
    }

    public void setSoundOn(Boolean soundOn) {
        put(KEY_SOUND_ON, soundOn);
    }

    public Boolean isVibration() {
        return getBoolean(KEY_VIBRATION, null);
    }

    public void setVibration(Boolean vibration) {
        put(KEY_VIBRATION, vibration);
    }

    public int getVideoLocation() {
        // A location that was never stored reads as 0.
        return prefs.getInt(KEY_VIDEO_LOCATION, 0);
    }

    public Boolean getNeedToShowCallNoti() {
        // Defaults to false, so the call notification is only shown once the flag is set.
        return getBoolean(KEY_NEED_TO_SHOW_CALL_NOTI, false);
    }

    public void setNeedToShowCallNoti(Boolean need) {
        put(KEY_NEED_TO_SHOW_CALL_NOTI, need);
    }

    public Integer getTimeToShowNoti() {
        // The stored value is in seconds, going by the setter's parameter.
        return getInteger(KEY_TIME_TO_SHOW_NOTI);
    }

    public void setTimeToShowNoti(Integer seconds) {
        put(KEY_TIME_TO_SHOW_NOTI, seconds);
    }

    public String getListPendingAvata() {
        return getString(KEY_LIST_PENDING_AVATA);
    }

    public void setListPendingAvata(String imageIds) {
        put(KEY_LIST_PENDING_AVATA, imageIds);
    }

    /** The upgrade link is the one that log-in stores in AppPrefs. */
    public String getAndroidUpgradeLink() {
        // Not stored in this file; the value comes from AppPrefs.
        return AppPrefs.Companion.get().getAndroidUpgradleLink();
    }

    // News and login bonus: each is shown at most once a day

    public boolean isValidNews() {
        // False until saveSuccessLoginData with isFirstLogin true or setValidNews stores true.
        return prefs.getBoolean(KEY_VALID_NEWS, false);
    }

    public void setValidNews(boolean valid) {
        put(KEY_VALID_NEWS, valid);
    }

    public Boolean isSettingShowNews() {
        // Null until a log-in stores the server's setting.
        return getBoolean(KEY_SETTING_SHOW_NEWS, null);
    }

    public void setSettingShowNews(Boolean show) {
        put(KEY_SETTING_SHOW_NEWS, show);
    }

    public Boolean isShowNewsNotification() {
        return getBoolean(KEY_SHOW_NEWS_NOTIFICATION, false);
    }

    public void setShowNewsNotification(Boolean show) {
        put(KEY_SHOW_NEWS_NOTIFICATION, show);
    }

    public void setTimeUpdateNewsSetting(long time) {
        put(KEY_TIME_UPDATE_NEWS_SETTING, time);
    }

    public boolean isOutOfDateSettingNews() {
        // A time that was never stored reads as 0, which is not today, so the setting counts as
        // out of date; isToday compares in the device's time zone, so the day rolls over at local
        // midnight.
        return !DateUtils.isToday(prefs.getLong(KEY_TIME_UPDATE_NEWS_SETTING, 0));
    }

    public String getLoginBonusImageId() {
        return getString(KEY_LOGIN_BONUS_IMAGE_ID);
    }

    public void setLoginBonusImageId(String imageId) {
        put(KEY_LOGIN_BONUS_IMAGE_ID, imageId);
    }

    public long getTimeUpdateLoginBounus() {
        // 0 when never stored.
        return prefs.getLong(KEY_TIME_UPDATE_LOGIN_BOUNUS, 0);
    }

    public void setTimeUpdateLoginBounus(long time) {
        put(KEY_TIME_UPDATE_LOGIN_BOUNUS, time);
    }

    public boolean isOutOfDateLoginBounus() {
        // True when the bonus was last updated on an earlier day or never, so the bonus can show
        // at most once per calendar day.
        return !DateUtils.isToday(getTimeUpdateLoginBounus());
    }

    // Flags of the first days and of the tutorial

    public Boolean getNewlyAccount() {
        // False when never stored, so an account is only treated as new once the flag has been
        // set.
        return getBoolean(KEY_NEWLY_ACCOUNT, false);
    }

    public void setNewlyAccount(Boolean newlyAccount) {
        put(KEY_NEWLY_ACCOUNT, newlyAccount);
    }

    public Boolean isParticipationRanking() {
        // Null when never stored, which callers can tell apart from false.
        return getBoolean(KEY_PARTICIPATION_RANKING, null);
    }

    public Boolean getParticipationRanking() {
        return isParticipationRanking();
    }

    public void setParticipationRanking(Boolean participation) {
        put(KEY_PARTICIPATION_RANKING, participation);
    }

    public Boolean getShowMissionPopup() {
        return getBoolean(KEY_SHOW_MISSION_POPUP, false);
    }

    public void setShowMissionPopup(Boolean show) {
        put(KEY_SHOW_MISSION_POPUP, show);
    }

    public boolean isFirstDayReg() {
        // False when never stored.
        return prefs.getBoolean(KEY_FIRST_DAY_REG, false);
    }

    public void setFirstDayReg(boolean firstDayReg) {
        put(KEY_FIRST_DAY_REG, firstDayReg);
    }

    /** Tooltips show until the user has seen them. */
    public Boolean isShouldShowTooltipsTemplate() {
        // Defaults to true, so the tooltip shows until false is stored here or by
        // saveSuccessLoginData.
        return getBoolean(KEY_SHOULD_SHOW_TOOLTIPS_TEMPLATE, true);
    }

    public Boolean getShouldShowTooltipsTemplate() {
        return isShouldShowTooltipsTemplate();
    }

    public void setShouldShowTooltipsTemplate(Boolean show) {
        put(KEY_SHOULD_SHOW_TOOLTIPS_TEMPLATE, show);
    }

    public void setShouldShowTooltipsUserProfile(Boolean show) {
        put(KEY_SHOULD_SHOW_TOOLTIPS_USER_PROFILE, show);
    }

    public Boolean isShowTooltipsIncomingSetting() {
        // Defaults to true, like the other tooltip flags.
        return getBoolean(KEY_SHOW_TOOLTIPS_INCOMING_SETTING, true);
    }

    public Boolean getShowTooltipsIncomingSetting() {
        return isShowTooltipsIncomingSetting();
    }

    public void setShowTooltipsIncomingSetting(Boolean show) {
        put(KEY_SHOW_TOOLTIPS_INCOMING_SETTING, show);
    }

    public Boolean getShowTooltipsMeetPeople() {
        // Defaults to true until the user has seen the top page's tooltip.
        return getBoolean(KEY_SHOW_TOOLTIPS_MEET_PEOPLE, true);
    }

    public void setShowTooltipsMeetPeople(Boolean show) {
        put(KEY_SHOW_TOOLTIPS_MEET_PEOPLE, show);
    }

    public Boolean getTutorialTemplateShowed() {
        // False when never stored, so the tutorial counts as not yet shown.
        return getBoolean(KEY_TUTORIAL_TEMPLATE_SHOWED, false);
    }

    public void setTutorialTemplateShowed(Boolean showed) {
        put(KEY_TUTORIAL_TEMPLATE_SHOWED, showed);
    }

    public boolean isShowedFillProfileDialog() {
        // False when never stored, so the fill-profile dialog counts as not yet shown.
        return prefs.getBoolean(KEY_SHOWED_FILL_PROFILE_DIALOG, false);
    }

    public void setShowedFillProfileDialog(boolean showed) {
        put(KEY_SHOWED_FILL_PROFILE_DIALOG, showed);
    }
}
