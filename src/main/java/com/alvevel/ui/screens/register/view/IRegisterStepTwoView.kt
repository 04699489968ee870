/*
 * Declares the view that RegisterStepTwoPresenter drives: loading indicator, API and
 * invalid-birthday dialogs, the birthday text, and the date picker.
 */
package com.alvevel.ui.screens.register.view

import android.app.DatePickerDialog
import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.register.presenter.IRegisterStepTwoPresenter

interface IRegisterStepTwoView : IView<IRegisterStepTwoPresenter> {

    fun showLoadingView()
    fun hiddenLoadingView()
    fun showDialogCallApiError(code:Int)
    fun showDialogWrongDataFormat()
    fun showBirthdayInvalidDialog()
    fun displayBirthDay(d: String?)
    /**
     * Month is zero-based, because the presenter passes Calendar.MONTH values straight through.
     */
    fun createAndShowDatePickerDialog(onDateSetListener: DatePickerDialog.OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int)
    fun showShowDatePickerDialog()
    fun showInvalidDialog(error: Int)
}
