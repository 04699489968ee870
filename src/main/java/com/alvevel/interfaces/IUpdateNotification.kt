/*
 * Single callback, updateUnreadNotification, with no arguments and no return value.
 */
package com.alvevel.interfaces

interface IUpdateNotification {
    fun updateUnreadNotification()
}
