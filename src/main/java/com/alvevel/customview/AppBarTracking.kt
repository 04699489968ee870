/*
 * Contract for reporting whether an app bar is idle and whether it is expanded.
 */
package com.alvevel.customview

interface AppBarTracking {
    fun isAppBarIdle(): Boolean
    fun isAppBarExpanded(): Boolean
}
