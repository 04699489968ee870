/*
 * Error callback that drops its key and BaseError, so a failed block request has no visible
 * effect.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

import kotlin.jvm.internal.Lambda

internal object BlockErrorNoOp : Lambda<Unit>(2), (String, BaseError) -> Unit {
    override fun invoke(key: String, error: BaseError) {
        // Intentionally left blank.
    }
}
