/*
 * Named integer codes for UI actions. Value 7 is unassigned, so the codes jump from 6 to 8.
 */
package com.base.utils

object Action {
    const val ACTION_CHAT_MORE = 0
    const val OPEN_MEMO = 1
    const val ACTION_SAVE = 2
    const val ACTION_SHOW_ALL = 3
    const val ACTION_PROFILE = 4
    const val ACTION_OPEN_NOTI = 5
    const val ACTION_OPEN_SETTING = 6
    const val DELETE_BUZZ = 8
}
