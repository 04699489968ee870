package com.alvevel

import com.alvevel.ui.models.ImageRequest

/**
 * The round avatar of a user: the avatar's thumbnail on the image server, the same address an
 * ImageRequest of kind THUMBNAIL gives. A missing token or avatar id gives an address that loads
 * nothing, so the view shows its default avatar.
 */
class CircleImageRequest(private val token: String?, private val avatarId: String?) {

    fun toURL(): String = ImageRequest(token ?: "", ImageRequest.THUMBNAIL, avatarId ?: "").toString()
}
