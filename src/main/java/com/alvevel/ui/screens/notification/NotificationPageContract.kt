/*
 * Declares the contract between the notification page and its presenter. The presenter stores the
 * current tab index and receives lifecycle calls; the view moves the pager and restyles the tabs.
 */
package com.alvevel.ui.screens.notification

import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface NotificationPageContract {
    interface Presenter : IPresenter<View> {

        fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)

        fun onDestroyView()

        fun setCurrentTab(currentIndex: Int)

        fun passData(index: Int?)
    }

    interface View : IView<Presenter> {
        fun selectTabAt(currentIndex: Int)

        fun selectedTab(currentIndex: Int)
    }
}
