/*
 * Hole shapes; NO_HOLE matches no drawing branch, so nothing is erased.
 */
package com.alvevel.ui.tutorial

enum class Style {
    CIRCLE, RECTANGLE, ROUNDED_RECTANGLE, NO_HOLE
}
