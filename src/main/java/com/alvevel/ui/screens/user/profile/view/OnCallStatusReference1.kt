/*
 * Wraps updateStatusCall as a four-argument function value bound to one fragment, usable wherever
 * a (String, Boolean, Boolean, Boolean) callback is expected; the arity and JVM signature given to
 * the base must match that method.
 */
package com.alvevel.ui.screens.user.profile.view

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to UserProfilePagerAlvevelFragment.updateStatusCall
@Suppress("ClassName")
internal final class OnCallStatusReference1(receiver: UserProfilePagerAlvevelFragment) : FunctionReferenceImpl(4, receiver, UserProfilePagerAlvevelFragment::class.java, "updateStatusCall", "updateStatusCall(Ljava/lang/String;ZZZ)V", 0), Function4<String, Boolean, Boolean, Boolean, Any?> {
    /**
     * The base class holds receiver untyped, hence the cast.
     */
    override fun invoke(p1: String, p2: Boolean, p3: Boolean, p4: Boolean) {
        (this.receiver as UserProfilePagerAlvevelFragment).updateStatusCall(p1, p2, p3, p4)
    }
}
