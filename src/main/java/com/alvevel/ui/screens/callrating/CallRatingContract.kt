/*
 * Pairs the view and presenter of the call rating dialog. The presenter receives content changes,
 * rating changes and submit or close requests, and answers through the view's remaining-text,
 * submit-button and close calls.
 */
package com.alvevel.ui.screens.callrating

import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.IView

interface CallRatingContract {

    interface View : IView<Presenter> {

        fun updateRemainText(remainCount: Int)

        fun enableSubmitButton()

        fun disableSubmitButton()

        fun closeRatingDialog()
    }

    interface Presenter : IPresenter<View> {

        fun onContentChanged(content: String, maxLength: Int)

        fun onRatingChanged(rating: Int)

        fun submit(content: String, rating: Int, femaleId: String)

        fun closeDialog()
    }
}
