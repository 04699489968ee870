/*
 * The same existence check as the parent, for images; its init runs after the parent's and
 * replaces api.
 */
package com.alvevel.ui.screens.chat.model

import com.alvevel.prefers.UserPrefs

class CheckImageUploadRequest(sizeImage: Long, timeImage: Long) :
    CheckFileUploadRequest(sizeImage, timeImage) {
    init {
        api = "check_image_existed"
        token = UserPrefs.get().token
    }
}
