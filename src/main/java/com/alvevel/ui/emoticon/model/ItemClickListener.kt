/*
 * Single callback that receives a string code when an item is clicked.
 */
package com.alvevel.ui.emoticon.model

interface ItemClickListener {
    fun doOnItemClick(code: String)
}
