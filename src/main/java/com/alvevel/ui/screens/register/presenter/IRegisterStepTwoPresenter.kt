/*
 * Declares the step-two registration presenter for IRegisterStepTwoView, covering birthday and
 * gender input, registering with both as strings, receiving the host activity and argument bundle,
 * and view teardown.
 */
package com.alvevel.ui.screens.register.presenter

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.register.view.IRegisterStepTwoView

interface IRegisterStepTwoPresenter : IPresenter<IRegisterStepTwoView> {
    fun register(birthDay: String,gender:String)

    fun getActivity(activity: Activity?)

    fun chooseBirthday(beforeLenght: Int, text: String, mDatePickerDialog: DatePickerDialog?)

    fun setGenderUser(genderMale: Int)
    fun getArgument(bundle: Bundle?)
    fun onDestroyView()
}
