/*
 * Two-argument error callback that ignores both its key and its BaseError, so failures get no
 * reaction.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

import kotlin.jvm.internal.Lambda

internal object BasicInfoErrorNoOp : Lambda<Unit>(2), (String, BaseError) -> Unit {
    override fun invoke(key: String, error: BaseError) {
        // Intentionally left blank.
    }
}
