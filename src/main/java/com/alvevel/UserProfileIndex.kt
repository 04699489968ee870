package com.alvevel

object UserProfileIndex {
    const val FIRST = 0 //for someone first content
    const val NORMAL = 1
    const val LAST = 2 // for someone last content
    /**
     * ONLY_USER has its own value, so checks for FIRST or LAST never match it.
     */
    const val ONLY_USER = 3
}
