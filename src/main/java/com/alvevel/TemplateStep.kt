/*
 * Numbers the template steps in order, from FIRST at 0 to END at 3.
 */
package com.alvevel

object TemplateStep {
    const val FIRST = 0
    const val CREATE = 1
    const val ADD_UPDATE = 2
    const val END = 3
}
