/*
 * Declares an empty class that has no members or behaviour.
 */
package com.alvevel.ui.screens.notification.adapter

class NotificationAdapterKt {
}
