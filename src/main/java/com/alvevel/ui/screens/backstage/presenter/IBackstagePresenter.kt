/*
 * Declares what a presenter bound to an IBackstageView must provide: first load and refresh of
 * data, loading of the backstage image list, scroll-driven loading, text measuring for a TextView,
 * unlocking, opening a picture by its adapter position, back handling and activity results.
 */
package com.alvevel.ui.screens.backstage.presenter

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.backstage.passiveView.IBackstageView

interface IBackstagePresenter : IPresenter<IBackstageView> {
    fun onHandleBack(): Boolean
    fun initData()
    fun loadListBackstageImage()
    fun calculatorScroll(lastVisibleItemPosition: Int, totalItemCount: Int)
    fun refreshData()
    fun calculatorMeasureDescription(tvManageBackstageInfo: TextView, txtInfo: String, screenWidth: Float)
    fun unlockBackstage()
    fun detailPicture(adapterPosition: Int)
    /**
     * data is nullable because an activity result may arrive without an Intent.
     */
    fun handleActivityResultData(context: Context, requestCode: Int, resultCode: Int, data: Intent?)
}
