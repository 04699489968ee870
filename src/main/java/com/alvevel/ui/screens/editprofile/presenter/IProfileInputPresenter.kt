/*
 * Contract for a presenter that fills a single text-input screen from a bundle, supplies its title
 * and hands back the text.
 */
package com.alvevel.ui.screens.editprofile.presenter

import android.content.Context
import android.os.Bundle

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.editprofile.view.IProfileInputView

interface IProfileInputPresenter : IPresenter<IProfileInputView> {

    fun fillData(bundle: Bundle?)

    fun getTitle(): String

    fun goBack(data: String, context: Context)
}
