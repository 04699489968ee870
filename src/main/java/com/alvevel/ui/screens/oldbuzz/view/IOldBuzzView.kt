/*
 * Declares what the buzz screen presenter can tell its view: the only-me mode panel and switch,
 * tab and page changes, and list reload. It also covers the media chooser, upload progress and
 * thumbnail, the dimmed create-buzz view, the share-status view and the bottom bar.
 */
package com.alvevel.ui.screens.oldbuzz.view

import android.net.Uri

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.oldbuzz.presenter.IOldBuzzPresenter

interface IOldBuzzView : IView<IOldBuzzPresenter> {
    fun showOnlyMeModePanel(isShown: Boolean)
    fun enableSwitchOnlyMeMode(isEnable: Boolean)
    fun changePageReload(index: Int)
    fun reloadBuzzList()
    fun openChooserMediaFile()
    fun showErrorDialog(code: Int)
    fun hiddenLoadingUploadImage()
    fun showLoadingUploadImage()
    fun setThumbUploadImage(imageUri: Uri)
    fun showDimCreateBuzzView()
    fun hideDimCreateBuzzView()
    fun enableButtonSendBuzz()
    fun openShareMyStatusView()
    fun closeShareMyStatusView()
    fun hideBottomBar()
    /**
     * Pairs with hideBottomBar above.
     */
    fun restoreBottomBarVisibility()

    fun updateOnlyMeMode(isOnlyMeMode: Boolean)
    fun selectTab(index: Int)
    fun syncShareButton()
    fun showTimelineNotice()
    fun changePage(index: Int)
}
