/*
 * Error callback that ignores the key and only prints the BaseError's stack trace.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

import kotlin.jvm.internal.Lambda

internal object MutualFavoriteErrorPrinter : Lambda<Unit>(2), (String, BaseError) -> Unit {
    override fun invoke(key: String, e: BaseError) {
        e.printStackTrace()
    }
}
