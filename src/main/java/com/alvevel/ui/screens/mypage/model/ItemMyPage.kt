/*
 * One my-page row: a type, a name, and optional value and image.
 */
package com.alvevel.ui.screens.mypage.model

data class ItemMyPage (
    var type: Int,
    var name: String,
    var value: String? = null,
    var image: Int? = null
)
