/*
 * Lower and upper age limits, 18 and 120 years.
 */
package com.alvevel

object ConstAge {
    const val MIN_AGE = 18
    const val MAX_AGE = 120
}
