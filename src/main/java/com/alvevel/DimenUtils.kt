package com.alvevel

import android.content.res.Resources

/**
 * This uses system density and truncates. At density 2.625, 10.toPx() is 26 and 26.toDp() is 9, so
 * a round trip can lose 1.
 */
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

// The same conversion for the callers that pass the number: toPx(100).
@JvmName("toPxOf")
fun toPx(dp: Int): Int = dp.toPx()
