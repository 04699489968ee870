/*
 * Pairs a presenter that starts the splash screen's four API requests with a view offering four
 * next-screen navigations; each side is typed against the other's nullable interface.
 */
package com.alvevel.ui.screens.splash

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface SplashContract {
    interface Presenter : IPresenter<View?> {
        fun apiGetUserStatusRequest(type: Int, data: String)
        fun apiInstallCountRequest()
        fun apiGetUpdateInfoFlagRequest(token: String?)
        fun apiGetApplicationInfoRequest()
    }

    interface View : IView<Presenter?> {
        fun startMainActivity()
        fun startSupportLogoutActivity()
        fun startFirstActivity()
        fun startRegisterProfileScreen()
    }
}
