/*
 * Two-argument error callback that discards the key and BaseError, so unlock failures pass
 * silently.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

import kotlin.jvm.internal.Lambda

internal object UnlockErrorNoOp : Lambda<Unit>(2), (String, BaseError) -> Unit {
    override fun invoke(key: String, error: BaseError) {
        // Intentionally left blank.
    }
}
