/*
 * Declares the final registration step presenter for an IRegisterFinalStepView; in
 * RegisterFinalStepPresenter, setUserProfileInfo fills the values that saveData then sends, and
 * teardown goes through onDestroyView.
 */
package com.alvevel.ui.screens.register.presenter

import android.content.Context
import android.net.Uri

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.register.view.IRegisterFinalStepView

interface IRegisterFinalStepPresenter : IPresenter<IRegisterFinalStepView> {
    fun saveData(name: String,context: Context)

    fun setUserProfileInfo(selectedRegionCode: Int, userName: String, positionJob: Int, imageUri: Uri?,aboutMe:String)

    fun validateDataUserInfoUpdate(updateRespone: UserInfoUpdateRespone?)

    fun setTracking(isTracking: Boolean)

    fun onDestroyView()

    fun onConfirmedPreviewAvatar()
}
