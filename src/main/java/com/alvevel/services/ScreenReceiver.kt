/*
 * Forwards screen broadcasts to an optional listener, mapping screen-on, screen-off and
 * user-present intents to one callback each; a null listener ignores them all.
 */
package com.alvevel.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenReceiver(private val screenListener: ScreenListener?) : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    if (Intent.ACTION_SCREEN_ON == intent.action) {
      screenListener?.onScreenOn()
    }
    if (Intent.ACTION_SCREEN_OFF == intent.action) {
      screenListener?.onScreenOff()
    }
    // Each action is tested separately, so an unmatched action does nothing.
    if (Intent.ACTION_USER_PRESENT == intent.action) {
      screenListener?.onScreenPresent()
    }
  }

  interface ScreenListener {
    fun onScreenOn()
    fun onScreenOff()
    fun onScreenPresent()
  }
}
