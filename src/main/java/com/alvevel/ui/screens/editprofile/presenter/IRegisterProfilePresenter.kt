/*
 * Presenter contract for the profile edit or registration screen, bound to IEditProfileView. The
 * fragment forwards its lifecycle calls and activity results here. The choose and click methods
 * ask the view to open a picker, dialog or input screen, and the matching update methods take back
 * the picked value. saveData gathers all the free-text fields in one call.
 */
package com.alvevel.ui.screens.editprofile.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.editprofile.view.IEditProfileView

interface IRegisterProfilePresenter : IPresenter<IEditProfileView> {

    fun onViewCreated(view: View, savedInstanceState: Bundle?)

    fun onDestroyView()

    fun onClickAvatar(targetFragment: Fragment)

    fun setTracking(tracking: Boolean)

    fun comeBackPreviousScreen()

    fun onConfirmedPreviewAvatar()

    /**
     * ProfileInputFragment returns its text by calling onActivityResult on its target fragment,
     * with KEY_DATA and KEY_FRAGMENT_TYPE extras.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, fragment: Fragment)

    fun onActivityCreated(savedInstanceState: Bundle?)

    fun chooseRegion()

    fun chooseBirthday()

    fun updateBirthday(year: Int, monthOfYear: Int, dayOfMonth: Int)

    fun clickAbout()

    fun chooseJob()

    fun updateJob(code: Int)

    fun chooseLoveAffair()

    fun updateLoveAffair(indexTargetSelected: Int)

    fun isRegionValid(): Boolean

    fun clickWorries()

    fun clickExpertise()

    fun saveData(
        appealComment: String,
        name: String,
        about: String,
        context: Context,
        worries: String,
        expertise: String,
        introduction: String
    )

    fun validateDataUserInfoUpdate(update: UserInfoUpdateRespone?)

    fun setName(name: String, cursorIndex: Int)

    fun clickIntroductionSelf()

    fun getTitle(): String

    fun clickAppealComment()
}
