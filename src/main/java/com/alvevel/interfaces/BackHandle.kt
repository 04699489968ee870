/*
 * Single-method contract: actionBack handles back and returns a Boolean result.
 */
package com.alvevel.interfaces

interface BackHandle {
    fun actionBack(): Boolean
}
