/*
 * A mutable left menu entry. Equality compares only actionName and is case-sensitive.
 */
package com.alvevel.ui.screens.main.adapter

class ItemListActionMenuLeft(actionName: String, actionAvatar: Int, type: Int) {

    var id: String? = null

    var url: String? = null
    var actionName: String? = null
    var actionAvatar = 0
    var type: Int

    override fun equals(other: Any?): Boolean {
        if (other !is ItemListActionMenuLeft) {
            return false
        }
        // Two entries whose names are both null count as equal, and "Home" does not equal "home".
        return if (other.actionName.equals(actionName, ignoreCase = false)) {
            true
        } else false
    }

    override fun toString(): String {
        // A null name prints as an empty string.
        return if (actionName == null) "" else actionName!!
    }

    init {
        this.actionName = actionName
        this.actionAvatar = actionAvatar
        this.type = type
    }
}
