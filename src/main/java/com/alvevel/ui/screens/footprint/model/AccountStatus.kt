/*
 * Shared string keys for profile data and account-state actions.
 */
package com.alvevel.ui.screens.footprint.model

object AccountStatus {
    const val EXTRA_DATA = "profile.data"
    const val ACTION_DEACTIVATED = "action_deactivated"
    const val ACTION_BLOCKED = "action_blocked"
}
