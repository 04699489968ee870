/*
 * Int codes for MyPage items; 7 is unused, and INFO (8) is listed after FREE_POINT (9).
 */
package com.alvevel

object MyPage {
    const val POINT = 0
    const val LIKE = 1
    const val HELP = 2
    const val CALL_SETTING = 3
    const val ONLINE_ARLERT = 4
    const val TEMPLATE = 5
    const val CALL_WAITING = 6
    const val FREE_POINT = 9
    const val INFO = 8
}
