/*
 * Integer codes for the four tutorial kinds, starting at 1 rather than 0.
 */
package com.alvevel

object TutorialType {
    const val TOP = 1
    const val PROFILE = 2
    const val CALL_SETTING = 3
    const val TEMPLATE = 4
}
