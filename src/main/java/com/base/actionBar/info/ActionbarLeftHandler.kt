/*
 * Supplies left action-bar resource ids and a Boolean-returning left handler.
 */
package com.base.actionBar.info

interface ActionbarLeftHandler {
    fun getLeftResource(): Int

    fun getLeftEmptyResource(): Int

    fun onLeftHandled(): Boolean
}
