/*
 * Shared user constants: gender and interest codes, registration flags, limits for age, password,
 * email, height and three sizes, image source types, and login account types.
 */
package com.alvevel

object UserConst {
    const val GENDER_TYPE_MAN = 0
    const val GENDER_TYPE_WOMAN = 1

    const val FINISH_REGISTER_NO = 0
    const val FINISH_REGISTER_YES = 1

    /**
     * These are declared with val rather than const, so Java callers reach them through getters
     * and they can't be used in annotations.
     */
    val INTERESTED_IN_MEN = 0
    val INTERESTED_IN_WOMEN = 1
    val INTERESTED_IN_MEN_AND_WOMEN = 2

    val REQUEST_CODE_GET_IMAGE = 0

    val MIN_USER_AGE = 18
    val MIN_PASSWORD_LENGTH = 6
    val MAX_PASSWORD_LENGTH = 12
    val MAX_EMAIL_lENGTH = 150
    val AGE_VERIFICATION_VERIFIED = 1
    val MIN_HEIGHT_IN_CM = 100
    val MAX_HEIGHT_IN_CM = 230
    val NUMBER_JOBS_FEMALE = 17

    val MIN_THREE_SIZES = 50
    val MAX_THREE_SIZES = 120

    const val SYSTEM_ACCOUNT = "System_Account"

    val PROFILE_PICTURE_DATA = "profile_picture_data"
    val IMAGE_CACHE_DIR = "thumbs"

    val LOADER_UPDATE_AVATAR = 1

    val TYPE_BUZZ = 1
    val TYPE_PROFILE = 2
    val TYPE_PROFILE_AVATA = 3
    val TYPE_GALLERY = 4
    val TYPE_SAVE_CHAT = 5
    val TYPE_BACKSTAGE = 6
    val TYPE_BACKSTAGE_APPROVE = 7
    val TYPE_PREVIOUS_PHOTO = 8
    val NO_GENDER = -1

    val KEY_FLOW_SUB_COMMENT = "DETAIL_SCREEN"
    val KEY_CACHE_IMAGES_DETAIL = 1

    /**
     * GENDER_MALE and GENDER_FEMALE carry the same values as GENDER_TYPE_MAN and GENDER_TYPE_WOMAN
     * above.
     */
    const val GENDER_MALE = 0
    const val GENDER_FEMALE = 1
    val GENDER_BOTH = 2

    val TYPE_UNKNOW = 0

    const val USER_TYPE_EMAIL = 0
    const val USER_TYPE_FACEBOOK = 1
    const val USER_TYPE_MOCOM = 2
    const val USER_TYPE_FAMU = 3
}
