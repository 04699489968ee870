/*
 * Callback the deactivation fragment's host activity must implement for logout work.
 */
package com.alvevel.ui.screens.deactiveaccount.model

interface OnLogoutTask {
    fun executeLogoutTask()
}
