/*
 * Holds the app's shared fixed values: intent extra and broadcast action keys, permission request
 * codes, and type codes for buzz, call, ranking and notification. It also holds input length
 * limits, date formats and a precompiled email pattern. Nearly every member is a const val inlined
 * into callers at compile time, so Kotlin and Java code read fixed values. The exceptions are the
 * Pattern, ACTION_END_CALL, RELOGIN and CLEAR_SOCKET, which are real object fields initialized
 * when Const is first touched.
 */
package com.alvevel

import java.util.regex.Pattern

object Const {
    const val OTHER_UPDATE_UNREAD = "other_update_unread"

    const val GOOGLE_PURCHASE = 1
    const val AMAZON_PURCHASE = 2

    const val PRICE_PACKET_NO1 = 5000
    const val CHAT_LIST_TYPE_ALL_USER = "all"
    const val CHAT_LIST_TYPE_UNREAD = "unread"

    /**
     * Text form paired with MAX_NUMBER; if the cap changes, the digits in both constants have to
     * change together, since nothing ties them.
     */
    const val MAX_NUMBER_STRING = "20+"
    const val MAX_NUMBER = 20
    const val MIN_NUMBER = 1

    const val CALL_TYPE_VOICE = 0
    const val CALL_TYPE_VIDEO = 1
    const val CALL_TIME_SURVEY_THRESHOLD = 59

    const val SYSTEM_ACCOUNT = 1

    /**
     * These flags read inverted: the "not showed" state is true and the "showed" state is false,
     * so a stored true means the item has not been shown yet.
     */
    const val IS_NOT_SHOWED_FLAG = true
    const val IS_SHOWED_FLAG = false
    const val IS_NOT_APPROVED = 0
    const val IS_APPROVED = 1
    const val SENDER_AVATAR_WIDTH = 100
    const val BUZZ_LIST_SHOW_NUMBER_OF_PREVIEW_COMMENTS = 4
    const val BUZZ_LIKE_TYPE_LIKE = 1
    const val BUZZ_LIKE_TYPE_UNLIKE = 0
    /**
     * A third like state next to 1 and 0; using -1 keeps it outside the 0/1 pair so it can never
     * be mistaken for either answer.
     */
    const val BUZZ_LIKE_TYPE_UNKNOW = -1
    const val BUZZ_TYPE_STATUS = 0
    const val BUZZ_TYPE_IMAGE = 1
    const val BUZZ_TYPE_GIFT = 2
    const val BUZZ_LIKE = 1
    const val BUZZ_UNLIKE = 0
    const val BUZZ_TYPE_IS_FAVORITE = 1
    const val BUZZ_TYPE_IS_NOT_FAVORITE = 0
    const val BUZZ_TYPE_NONE = -1
    const val BUZZ_COMMENT_CAN_DELETE = 1
    const val BUZZ_COMMENT_CANNOT_DELETE = 0

    const val NOTIFY_CHAT_ONLY_FRIEND_FAV = 1
    const val NOTIFY_CHAT_ALL = 0
    /**
     * Three chat notification levels where "all" is 0 and "none" is negative, so the numbers do
     * not run from least to most and cannot be compared with < or >.
     */
    const val NOTIFY_CHAT_NONE = -1


    const val ALERT_NO = 0
    const val ALERT_YES = 1

    const val STYLE_TEMPLATE_CHAT = 0
    const val STYLE_TEMPLATE_MY_PAGE = 1

    private const val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    /**
     * Compiled once when Const is initialized, so every check reuses the same Pattern; callers
     * build a Matcher from it for each string tested.
     */
    val mEmailPatten: Pattern = Pattern.compile(EMAIL_PATTERN)

    const val MAX_LENGTH_INPUT = 100
    const val MAX_LENGTH_NAME_IN_HALF_SIZE = 14
    const val MAX_LENGTH_ABOUT_ME = 200
    const val NUMBER_OF_IMG_THUMB = 4
    const val MAX_EMAIL_lENGTH = 150
    /**
     * Typed as Long explicitly because a bare -1 would be an Int constant, and Kotlin would then
     * not compare it directly with Long fields.
     */
    const val NOT_SET: Long = -1

    const val AUDIO = 4
    const val VIDEO = 3
    const val GIFT = 4
    const val BANNER = 6
    const val KEY_FILE_ID = "key_file_id"
    const val KEY_FILE_PATH = "key_file_path"
    const val KEY_FILE_URL = "key_file_url"
    const val KEY_IS_FILE_PATH = "key_is_file_path"


    const val KEY_TYPE_GIFT = "key_type_gift"
    const val KEY_USER_ID = "key_user_id"

    const val KEY_GRANT_LOCATION_PERMISSION = 1
    const val KEY_GRANT_AUDIO_PERMISSION = 2
    const val KEY_GRANT_CAMERA_PERMISSION = 3
    const val KEY_GRANT_STORAGE_PERMISSION = 4
    const val KEY_GRANT_PHONE_STATE_PERMISSION = 5
    const val KEY_REQUEST_GRANT_STORAGE_PERMISSION = 6
    const val APPLICATION_NAME = "alvevel"
    const val USER_KEY = "user.key"
    const val USER_NAME_REGISTER_KEY = "user_name.key"
    const val ABOUT_REGISTER_KEY = "user_about.key"
    const val HEIGHT_ASKME = -1
    const val MAX_CHARACTER_APPEAL_COMMENT = 40
    const val KEY_INTENT_EMAIL = "key_intent_email"
    const val KEY_IS_ONLY_LIKE = "is.only.like"
    const val APPLICATION_TYPE_INT_VALUE = 3
    const val EXTRA_MESSAGE = "extra_message"
    const val EXTRA_USER_DATA = "extra_user_data"
    const val EXTRA_TYPE_CONVERSATION = "extra_type_conversation"
    const val DELETE_ALL = "extra_type_conversation"
    const val EXTRA_IS_DELETED_CONVERSATION = "extra_is_deleted_conversation"
    const val EXTRA_NOTIFICATION_MESSAGE = "com_application_gcm_message"
    const val ACTION_LOGOUT = "action_logout"
    const val ACTION_ACCOUNT_DISABLED = "action_account_disabled"
    const val ACTION_GCM_RECEIVE_MESSAGE = "action_gcm_receive_message"
    const val ACTION_STREAMING_ERROR = "action.streaming.error"
    const val ACTION_CLIENT_ERROR_NO_CONNECTION = "action_client_error_no_connection"
    const val ACTION_INCREMENT_NOTIFICATION_MEETPEOPLE = "action_increment_notification_meetpeople"
    const val ACTION_UPDATE_NOTIFICATION_MEETPEOPLE = "action_update_notification_meetpeople"
    const val ACTION_BLOCK_DEACTIVE = "action_block_deactive"
    const val ACTION_HIDE_KEY_BOARD = "action.hide.key.board"
    /**
     * The two store prefixes differ only in scheme, one for https and one for http; each ends
     * right before the package id.
     */
    const val KEY_LINK_GOOGLE_PLAY_REGEX = "https://play.google.com/store/apps/details?id="
    const val KEY_LINK_GOOGLE_PLAY_REGEX_2 = "http://play.google.com/store/apps/details?id="
    const val SERVER_BLOCKED_USER = "server_blocked_user"
    const val UPDATE_UNREAD_FROM_ID = "update.unread.from.id"
    const val USERID_UPDATE = "update.user.id"
    const val ACTION_INVALID_PASSWORD = "action_invalid_password"
    const val ACTION_INVALID_EMAIl = "action_invalid_email"
    const val ACTION_SERVER_MAINTAIN = "action_server_maintain"
    const val ACTION_INVALID_API = "invalid_api"
    const val ACTION_UNLOCK_IMAGE = "ACTION_UNLOCK_IMAGE"
    const val ACTION_INVALID_VERSION = "invalid_version"
    const val ACTION_SERVER_CHANGED = "action_server_changed"

    const val LIST_DEFAULT_BACKSTAGE = 100

    const val KEY_IS_FROM_SPLASH = "key_is_from_splash"

    /**
     * Password length is bounded to the range 6 to 12 characters by these two values.
     */
    const val MAX_PASSWORD_LENGTH = 12
    const val MIN_PASSWORD_LENGTH = 6
    const val BACKSTAGE = 1
    const val LIST_DEFAULT_SIZE = 24
    const val LEFT_THRESHOLD = 15
    const val REMAIN_TO_LOAD = 10

    const val REQUEST_TEXT = 2
    const val IMAGE = 2

    const val THUMBNAIL = 1
    const val ORIGINAL = 2

    const val VIDEO_THUMBNAIL = 4

    /**
     * Corners are numbered clockwise starting at the top left, so the next corner is (corner % 4)
     * + 1; for example, BOTTOM_LEFT 4 gives 1, TOP_LEFT.
     */
    const val TOP_LEFT = 1
    const val TOP_RIGHT = 2
    const val BOTTOM_RIGHT = 3
    const val BOTTOM_LEFT = 4

    const val UNKNOW = 0
    const val UNLOCKED = 1

    const val REQUEST_MEET_PEOPLE = 3

    const val REPORT_TYPE_USER = 2
    const val REPORT_TYPE_IMAGE = 1
    const val FIELD_MESSAGE = 0
    const val FIELD_TYPE_OF_MEN = 1
    const val FIELD_CHARM_POINT = 2
    const val FIELD_WORRIES = 3
    const val FIELD_EXPERTISE = 4
    const val FIELD_INTRODUCTION = 5
    const val FIELD_APPEAL_COMMENT = 6
    const val REQUEST_REGION = 0
    const val EXTRA_REGION_SELECTED = "extra_region_selected"
    const val REQUEST_GET_IMAGE = 6
    const val REQUEST_SHOW_IMAGE = 7
    const val NUM_COMMENT_PICTURE_MIN = 0
    const val NUM_COMMENT_PICTURE_MAX = 9
    const val EXTRA_IMAGE_URI_SELECTED = "extra_image_uri_selected"
    const val STICKER = 3
    const val STICKER_CATEGORY = 5

    /**
     * Distance units and alert settings both use 0 and 1, so a stored value only has meaning
     * together with the field it came from.
     */
    const val DISTANCE_UNIT_MILE = 0
    const val DISTANCE_UNIT_KILOMETER = 1
    const val ALERT_SETTING_OFF = 0
    const val ALERT_SETTING_ON = 1

    @JvmField
    var ACTION_END_CALL = "ACTION_END_CALL"
    const val EXTRA_MESSAGE_LIST_CONVERSATION = "extra_message_list_conversation"
    const val EXTRA_CODE = "extra_code"

    const val EXTRA_FINISH_REGISTER = "extra_finish_register"
    const val EXTRA_JOB_SELECTED = "extra_job_selected"
    const val REQUEST_VOICE_CALL_OFF = 1
    const val REQUEST_VIDEO_CALL_OFF = 2
    const val REQUEST_VOICE_VIDEO_OFF = 3

    //chat loc
    const val CALLREQUEST_VIDEO = "voip_video"
    const val CALLREQUEST_VOICE = "voip_voice"

    /**
     * Notification type codes are neither contiguous nor sorted and continue further down the
     * object, so a new code needs a number that no other NOTI_ constant already uses.
     */
    const val NOTI_CHAT_TEXT = 11
    const val NOTI_CHECK_OUT_UNLOCK = 2
    const val NOTI_DAYLY_BONUS = 13
    const val NOTI_FROM_FREE_PAGE = 18
    const val NOTI_FRIEND = 10
    const val NOTI_ONLINE_ALERT = 12
    const val NOTI_COMMENT_BUZZ = 7
    const val NOTI_COMMENT_OTHER_BUZZ = 8
    const val NOTI_LIKE_OTHER_BUZZ = 6
    const val NOTI_LIKE_BUZZ = 5
    /**
     * The L suffix makes these Long constants, usable where a Long duration is expected without
     * conversion.
     */
    const val NOTIFICATION_VIBRATOR_TIME = 400L
    const val NOTIFICATION_MAX_LENGTH_NAME = 12
    const val NOTI_BUZZ_APPROVED =  15
    const val NOTI_BACKSTAGE_APPROVED = 16
    const val NOTI_DENIED_BUZZ_IMAGE = 21
    const val NOTI_DENIED_BACKSTAGE = 22
    const val NOTI_UNLOCK_BACKSTAGE = 9
    const val NOTI_FAVORITED_CREATE_BUZZ = 19
    const val NOTI_APPROVE_BUZZ_TEXT= 24
    const val NOTI_DENIED_BUZZ_TEXT= 25
    const val NOTI_REQUEST_CALL = 23
    const val NOTI_FAVORITED_UNLOCK = 4
    const val NOTI_APPROVE_USERINFO = 30
    const val NOTI_APPROVE_COMMENT = 26
    const val NOTI_DENIED_COMMENT = 27
    const val NOTI_DENIED_USERINFO = 32
    const val NOTI_APPROVE_SUB_COMMENT = 28
    const val NOTI_DENI_SUB_COMMENT = 29

    const val NOTI_DENIED_APPEAL_COMMENT = 33
    const val NOTI_APPROVE_APPEAL_COMMENT = 34

    const val NOTI_APART_OF_USERINFO = 31
    const val NOTI_REPLY_YOUR_COMMENT = 20
    const val NOTI_SHOW_TIME = 5000L
    const val NOTI_MISSION_COMPLETED = 36

    const val NOTI_DENIED_FILE = 53
    const val NOTI_RECEIVED_REAL_GIFT = 54
    const val NOTI_CONFIRM_RECEIVING_REAL_GIFT = 55
    const val NOTI_CANCELED_REAL_GIFT = 56



    const val GRID_COLUM = 3

    // Chat loc package point
    const val PACKAGE_POINT_CHAT = 1
    const val PACKAGE_POINT_VOICE_CALL = 2
    const val PACKAGE_POINT_VIDEO_CALL = 3
    const val PACKAGE_POINT_GIFT = 4
    const val PACKAGE_POINT_COMMENT = 5
    const val PACKAGE_POINT_SUB_COMMENT = 6
    const val PACKAGE_UNLOCK_BACKSTAGE = 7
    const val PACKAGE_SAVE_IMAGE = 8
    const val PACKAGE_DEFAULT = 9


    const val NOTI_MAKE_VOICE_CALL = 62
    const val NOTI_MAKE_VIDEO_CALL = 63

    // server response
    const val SERVER_USER_NOT_EXIST = "server_user_not_exist"

    // lock key
    const val LOCK_KEY_CALLREQUEST = "notification_call_request"
    const val LOCK_KEY_VOIP_CALLING = "noti_voip_calling"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_TEXT = "noti_new_chat_msg_text"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_PHOTO = "noti_new_chat_msg_photo"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_STICKER = "noti_new_chat_msg_sticker"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_VIDEO = "noti_new_chat_msg_video"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_AUDIO = "noti_new_chat_msg_audio"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_LOCATION = "noti_new_chat_msg_location"
    const val LOCK_KEY_CHAT_LOC_MESSAGE_GIFT = "noti_gave_gift"

    const val COMMA = ","

    /**
     * These are SimpleDateFormat-style patterns: the server form is eight digits with no
     * separators, while the display form puts slashes between year, month and day. Uppercase MM
     * means month here, whereas lowercase mm would mean minutes.
     */
    const val DATE_FORMAT_SEND_TO_SERVER = "yyyyMMdd"
    const val DATE_FORMAT_DISPLAY = "yyyy/MM/dd"
    /**
     * Months are counted from 1, while java.util.Calendar.MONTH starts at 0, so converting between
     * the two needs a shift of one.
     */
    const val MONTH_MIN = 1
    const val MONTH_MAX = 12

    const val EXTRA_UNLOCK_IMAGE_ID = "extra_unlock_image_id"
    const val LOCATION_HERE_LIMIT = 0.1


    //RANKING
    const val RANKING_NONE = -2
    const val RANKING_DISABLE = -1
    const val RANKING_NEW = 0
    const val RANKING_ACTIVE = 1
    const val RANKING_DEACITIVE = 0

    const val RANKING_INCREASE = 1
    const val RANKING_DECREASE = 2
    const val RANKING_NOT_CHANGE = 3


    // RANKING
    const val RANKING_DAILY = 1
    const val RANKING_WEEKLY = 2
    const val RANKING_MONTHLY = 3

    const val CHANNEL_ID = "channel_id"
    /**
     * Plain val rather than const, so Java reaches these through generated getters on the object
     * instance, and they cannot serve as annotation arguments or Java switch labels.
     */
    val RELOGIN = "relogin";
    val CLEAR_SOCKET = "clear_socket";

    const val NOTI_WANRNING_VIDEO = 37

    /**
     * Buzz list filters are numbered 1 to 3, with no 0 value.
     */
    const val BUZZ_FILTER_ALL = 1           //all
    const val BUZZ_FILTER_LIKED = 2         //liked
    const val BUZZ_FILTER_MY_BUZZ = 3       //my
}
