/*
 * Holds the profile data of one user, from avatar, status and call flags to images and counts, as
 * mutable properties; like BasicInformation, it extends UserProfile so both share one base type.
 */
package com.alvevel.ui.screens.user.profile.model

import com.alvevel.ui.screens.backstage.models.Image

import java.util.ArrayList

/**
 * isOnline and isLikeAvatar have defaults, but buzzAvatarId follows them without one, so a call
 * that skips those defaults must pass buzzAvatarId by name; listImg may be null.
 */
class UserProfileInformation(var avatar: String,
                             var appealComment: String,

                             var lastTimeLogin: String,

                             var status: String,

                             var userName: String,

                             var gender: Int,

                             var isVoiceCallWaiting: Boolean,

                             var isVideoCallWaiting: Boolean,

                             var isCalling: Boolean,

                             var userId: String,

                             var listImg: ArrayList<Image>?,

                             var numBackStage: Int,

                             var numBuzz: Int,

                             var isFavorite: Boolean,

                             var isOnlineAlert: Int,

                             var age: Int,

                             var region: Int,
                             var job: Int,

                             var typeMan: String,

                             var lastLoginTime: String,

                             var isOnline: Boolean = false,

                         var isLikeAvatar : Int = 0,

                         var buzzAvatarId  : String

) : UserProfile() {


}
