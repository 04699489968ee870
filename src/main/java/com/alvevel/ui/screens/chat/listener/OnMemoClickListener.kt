/*
 * Callback that hands the entered memo text back for saving.
 */
package com.alvevel.ui.screens.chat.listener

interface OnMemoClickListener {
    fun memoSave(memo: String)
}
