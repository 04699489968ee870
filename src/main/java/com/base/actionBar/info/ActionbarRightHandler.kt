/*
 * Supplies a right action-bar resource id and Boolean-returning handler.
 */
package com.base.actionBar.info

interface ActionbarRightHandler {
    fun getRightResource():Int
    fun onRightHandled() : Boolean
}
