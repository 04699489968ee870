/*
 * Avatar like state stored as an int: 1 liked, 0 not.
 */
package com.alvevel

object ConstLikeAvatar {
    const val IS_LIKE_AVATAR = 1
    const val IS_UNLIKE_AVATAR = 0
}
