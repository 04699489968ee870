/*
 * Error callback that discards its key and BaseError, so a failed unlock check does nothing.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

import kotlin.jvm.internal.Lambda

internal object CheckUnlockErrorNoOp : Lambda<Unit>(2), (String, BaseError) -> Unit {
    override fun invoke(key: String, error: BaseError) {
        // Intentionally left blank.
    }
}
