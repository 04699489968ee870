/*
 * One-argument callback that accepts a Boolean result and ignores it.
 */
package com.alvevel.ui.screens.chat.presenter

import kotlin.jvm.internal.Lambda

internal object MutualFavoriteResultNoOp : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Intentionally left blank.
    }
}
