/*
 * Contract for content set up with an AppActionBarLayout that also accepts a title.
 */
package com.alvevel.interfaces

interface ActionBarContent {
    fun init(actionBarContent: AppActionBarLayout)
    fun setTitle(title: String)
}
