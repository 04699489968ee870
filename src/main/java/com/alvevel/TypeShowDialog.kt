package com.alvevel

object TypeShowDialog {
    //1: Hiển thị dialog mua point
    //2: Hiện thị dialog lack of point
    const val BUY_POINT = 1
    /**
     * The values start at 1, so 0 matches neither dialog.
     */
    const val LACK_OF_POINT = 2
}
