/*
 * Names the allowed swipe directions: both, left only, right only, or none.
 */
package com.alvevel.customview

/*
left(左滑)right(右滑)all(左右都滑)none(不可滑动)
 */
enum class SwipeDirection {
    ALL,
    LEFT,
    RIGHT,
    NONE
}
