/*
 * Holds one buzz for display.
 */
package com.alvevel.ui.screens.buzz.model

data class BuzzItem(
        val likeNumber: Int,
        val isApprove: Int,
        val commentNumber: Int,
        val buzzType: Int,
        val likeType: Int,
        val userId: String,
        val buzzId: String,
        val buzzValue: String
){
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isShowLikeAnimation: Boolean = false
}
