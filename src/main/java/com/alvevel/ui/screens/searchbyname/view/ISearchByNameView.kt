/*
 * The passive view contract a search-by-name presenter drives: it toggles the clear button, the
 * not-found text and the loading state, clears or appends to the user list, reports the list size,
 * and shows wrong-input or API error dialogs.
 */
package com.alvevel.ui.screens.searchbyname.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.searchbyname.presenter.ISearchByNamePresenter

import java.util.ArrayList

interface ISearchByNameView : IView<ISearchByNamePresenter> {
    fun showClearButton()
    fun hideClearButton()
    fun showNotFoundText()
    fun hideNotFoundText()
    fun clearUserList()
    fun updateUserList(users: ArrayList<MeetPeople>): Boolean
    fun clearSearchText()
    fun showWrongInputDialog()
    fun showErrorDialog(code: Int)
    fun getListCount(): Int
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun hideKeyboard()
}
