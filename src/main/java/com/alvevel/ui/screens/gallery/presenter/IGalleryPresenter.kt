/*
 * Declares the gallery presenter's duties: initial and refreshed loading, paging from scroll
 * positions, handling taps and unlock purchases, receiving activity results, tracking whether the
 * view was opened from ranking, and cleanup when the view is destroyed.
 */
package com.alvevel.ui.screens.gallery.presenter

import android.content.Intent

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.gallery.passiveView.IGalleryView

interface IGalleryPresenter : IPresenter<IGalleryView> {
    fun refreshData()
    fun initData()
    fun calculatorScroll(lastVisibleItemPosition: Int, totalItemCount: Int)
    fun handleSelectedItem(image: Image, position: Int)
    fun unlock(image: Image, position: Int, price: Int)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun setEnabledViewFromRanking(isEnabled: Boolean)
    fun isEnabledViewFromRanking(): Boolean
    fun onDestroyView()
}
