package com.alvevel.ui.screens.chat.passiveViews

import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

/**
 * Accion del popup de verificar edad: muestra la vista web
 */
internal class ChatAlvevelFragmentShowVerifyAgePopupAction(private val fragment: ChatAlvevelFragment)
    : () -> Unit {

    override fun invoke() {
        // When navigationManager is null the call is skipped and nothing opens.
        fragment.navigationManager?.showPage(
            WebViewAlvevelFragment.newInstance(6))
    }
}
