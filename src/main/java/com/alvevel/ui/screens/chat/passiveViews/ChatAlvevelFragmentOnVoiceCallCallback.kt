package com.alvevel.ui.screens.chat.passiveViews

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Referencia a la funcion ChatAlvevelFragment.updateStatusCall
 */
internal class ChatAlvevelFragmentOnVoiceCallCallback(v: Any)
    : FunctionReferenceImpl(4, v, ChatAlvevelFragment::class.java, "updateStatusCall", "updateStatusCall(Ljava/lang/String;ZZZ)V", 0),
    (String, Boolean, Boolean, Boolean) -> Any? {

    /**
     * Passes the four arguments unchanged; the receiver must be a ChatAlvevelFragment instance.
     */
    override fun invoke(p1: String, p2: Boolean, p3: Boolean, p4: Boolean) {
        (receiver as ChatAlvevelFragment).updateStatusCall(p1, p2, p3, p4)
    }
}
