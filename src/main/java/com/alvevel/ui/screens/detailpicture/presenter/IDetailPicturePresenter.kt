/*
 * Declares the presenter contract paired with IDetailPictureView through IPresenter. The view
 * forwards its lifecycle callbacks, pager page changes, taps, report choices and activity results
 * here, and the presenter answers with unlock and save actions and the left and right resources.
 */
package com.alvevel.ui.screens.detailpicture.presenter

import android.content.Intent
import android.os.Bundle
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.detailpicture.view.IDetailPictureView

interface IDetailPicturePresenter : IPresenter<IDetailPictureView> {

    /**
     * Exposed as an explicit getter and setter pair rather than a property, so implementers keep
     * the flag in their own field.
     */
    fun getMIsEnableViewFromRanking(): Boolean
    fun setMIsEnableViewFromRanking(flag: Boolean)

    fun getLeftResource(): Int

    fun getRightResource(): Int

    fun handleViewClick(viewType: DetailPictureAlvevelFragment.Companion.VIEW_TYPE)

    fun handleReportSelected(which: Int, isNeedConfirm: Boolean)

    fun onPageChanged(position: Int)

    fun onActivityCreated(savedInstanceState: Bundle?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun handleViewWhenTapPhoto()

    fun startAnimatorWhenTap()

    fun finishAnimatorWhenTap()

    /**
     * Carries the pager position together with the image so the unlocked result can be written
     * back into the same page.
     */
    fun unlock(image: Image, position: Int, price: Int)

    fun savePicture()

    fun onPause()

    fun onResume()

    fun onDestroyView()
}
