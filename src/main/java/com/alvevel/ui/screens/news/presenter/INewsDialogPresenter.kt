/*
 * Presenter contract for the news dialog, tied through IPresenter to INewsDialogView.
 */
package com.alvevel.ui.screens.news.presenter

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.news.view.INewsDialogView

interface INewsDialogPresenter : IPresenter<INewsDialogView>
