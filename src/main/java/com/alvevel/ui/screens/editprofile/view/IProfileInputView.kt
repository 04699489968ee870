/*
 * View contract for the text-input screen: it accepts a length limit and initial text, and returns
 * the edited text with its type.
 */
package com.alvevel.ui.screens.editprofile.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.editprofile.presenter.IProfileInputPresenter

interface IProfileInputView : IView<IProfileInputPresenter> {
    fun setMaxLengthText(length: Int)
    fun setDataText(text: String)
    fun goBack(data: String, fragmentType: Int)
}
