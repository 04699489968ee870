/*
 * Media format extensions and the user agent string used by the player.
 */
package com.alvevel.ui.screens.chat.passiveViews

/**
 * Constantes del Player
 */
object PlayerConstants {
    const val FORMAT_MP4 = "mp4"
    const val FORMAT_MP3 = "mp3"
    const val FORMAT_M3U8 = "m3u8"
    const val USER_AGENT = "Navi-Android-Play"
}
