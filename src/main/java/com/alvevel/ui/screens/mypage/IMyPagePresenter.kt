/*
 * Declares the presenter contract for the my-page screen over an IMyPageView: loading page info,
 * editing the appeal comment, forwarding text changes, navigation actions, and the view's resume,
 * pause, destroy-view and result callbacks.
 */
package com.alvevel.ui.screens.mypage

import android.content.Intent
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.mypage.presenter.IMyPageView

interface IMyPagePresenter: IPresenter<IMyPageView> {
    fun loadMyPageInfo()
    fun editProfile()
    fun updateAppealComment
                (appealComment: String)

    fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    )

    fun requestGetAppealComment()

    fun resetUserInfo()

    fun backstage()

    fun goToCallSetting()

    fun onResume()

    fun onPause()

    fun onDestroyView()

    fun handleResultBack(requestCode: Int, resultCode: Int, data: Intent?)
}
