/*
 * Mutable holder for a chat partner's gender, name and avatar id.
 */
package com.alvevel.ui.screens.chat.models

import com.alvevel.UserConst

class UserDataHolder {
    var genderUserChat = UserConst.NO_GENDER
    var userName = ""
    var avatarId = ""
}
