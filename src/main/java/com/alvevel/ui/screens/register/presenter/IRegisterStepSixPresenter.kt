/*
 * Declares the step-six registration presenter for IRegisterStepSixView, which receives fragment
 * lifecycle calls and activity results, reacts to an avatar click with the calling fragment, and
 * confirms an avatar preview.
 */
package com.alvevel.ui.screens.register.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.register.view.IRegisterStepSixView

interface IRegisterStepSixPresenter : IPresenter<IRegisterStepSixView> {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, fragment: Fragment)

    fun onClickAvatar(fragment: Fragment)

    fun onConfirmedPreviewAvatar()

    fun onViewCreated(view: View?, savedInstanceState: Bundle?)

    fun onActivityCreated(savedInstanceState: Bundle?)
}
