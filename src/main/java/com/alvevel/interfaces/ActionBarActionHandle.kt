/*
 * Contract for handling action codes, supplying a setTitle string, and back handling.
 */
package com.alvevel.interfaces

interface ActionBarActionHandle {
    fun doAction(actionCode: Int)
    fun setTitle(): String
    fun doBack(): Boolean
}
