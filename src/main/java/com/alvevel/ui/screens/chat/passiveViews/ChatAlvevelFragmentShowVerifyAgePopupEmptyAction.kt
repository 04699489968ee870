/*
 * Do-nothing counterpart of the age verification popup action.
 */
package com.alvevel.ui.screens.chat.passiveViews

internal object ChatAlvevelFragmentShowVerifyAgePopupEmptyAction
    : () -> Unit {

    override fun invoke() {
        // Sin accion
    }
}
