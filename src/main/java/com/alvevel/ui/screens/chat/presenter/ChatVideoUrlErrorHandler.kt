/*
 * No-op (String, BaseError) error callback; its invoke ignores both arguments.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

internal object ChatVideoUrlErrorHandler : (String, BaseError) -> Unit {
    override fun invoke(p1: String, p2: BaseError) {

    }

}
