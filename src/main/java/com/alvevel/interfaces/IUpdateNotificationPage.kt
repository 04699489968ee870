/*
 * Declares the same callback as IUpdateNotification but as a separate type, so implementing one
 * doesn't satisfy the other.
 */
package com.alvevel.interfaces

interface IUpdateNotificationPage {
    fun updateUnreadNotification()
}
