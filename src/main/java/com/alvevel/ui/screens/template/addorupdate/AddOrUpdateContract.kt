/*
 * Pairs a view and presenter: the presenter checks title and content, sends add or update
 * requests, and reports back through the view's dialogs and completion callback.
 */
package com.alvevel.ui.screens.template.addorupdate

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface AddOrUpdateContract {
    interface View : IView<Presenter> {
        fun showDialogError(title: String, message: String)
        fun showDialogNotifyInput(stringMessage: String)
        fun showDialogLoading(isShowProgress: Boolean = true)
        fun handleAddOrUpdateDone()
    }

    interface Presenter : IPresenter<View> {
        fun updateAccessPages()
        fun requestAddTemplate(title: String, content: String)
        fun requestUpdateTemplate(id: String, title: String, content: String)
        /**
         * Returns whether both fields may be submitted; when it returns false, the view has
         * already been shown a prompt.
         */
        fun checkValid(titleText: String, contentText: String): Boolean
    }
}
