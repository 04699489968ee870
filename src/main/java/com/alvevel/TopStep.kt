/*
 * Numbers seven top-screen steps in order, from the first views at 0 through chat to END at 6.
 */
package com.alvevel

object TopStep {
    const val FIRST_VIEW_1 = 0
    const val FIRST_VIEW_2 = 1
    const val FIRST_VIEW_3 = 2
    const val MEET_PEOPLE = 3
    const val USER_PROFILE = 4
    const val CHAT = 5
    const val END = 6
}
