/*
 * No-op error callback that VideoPresenter.requestUrlVideo passes to getUrlVideo.
 */
package com.alvevel.ui.screens.chat.presenter

import com.base.api.errors.BaseError

internal object VideoUrlErrorHandler : (String, BaseError) -> Unit {
    override fun invoke(p1: String, p2: BaseError) {

    }

}
