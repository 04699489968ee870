/*
 * Declares the presenter and view pair for a news list screen. The presenter receives view
 * lifecycle calls and a request for the first load. The view exposes the loading dialog, swipe
 * refresh and error states, plus adapter calls that append, count and clear News items.
 */
package com.alvevel.ui.screens.notification

import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.notification.model.News
import java.util.ArrayList

interface NewsContract {

    interface Presenter : IPresenter<View> {

        fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?)

        fun onDestroyView()

        fun loadListNewFirst()
    }

    interface View : IView<Presenter> {

        fun setStateSwipeLayout(isSwipe: Boolean = false)

        fun showLoadingDialog()

        fun showDialogLoading(isShowProgress: Boolean)

        fun hideLoadingDialog()

        fun showDialogError()

        fun appendData(listData: ArrayList<News>)

        fun getCountFromAdapter(): Int

        fun clearAllDataAdapter()

    }
}
