package com.alvevel.chat.message

import java.io.Serializable

/**
 * The played time of a voice clip as shown on its row, and the player position in milliseconds
 * that playback resumes from.
 */
data class TimeAudioHold(val display: String, val currentPosition: Int) : Serializable
