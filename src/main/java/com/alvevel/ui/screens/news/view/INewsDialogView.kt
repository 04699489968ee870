/*
 * View contract for the news dialog, tied through IView to INewsDialogPresenter.
 */
package com.alvevel.ui.screens.news.view

import com.alvevel.ui.screens.IView
import com.alvevel.ui.screens.news.presenter.INewsDialogPresenter

interface INewsDialogView : IView<INewsDialogPresenter>
