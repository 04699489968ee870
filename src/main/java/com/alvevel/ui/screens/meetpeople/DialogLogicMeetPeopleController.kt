/*
 * Decides which startup dialog the meet-people screen shows: a login bonus dialog first, then a
 * news dialog either after the bonus dialog is dismissed or at once when no bonus is due. Both
 * checks read and write UserPrefs, so showing either dialog changes stored state that the next
 * check reads. The news list is fetched through Api, and its dialog opens only when the activity
 * is a MainAlvevelActivity that is not finishing.
 */
package com.alvevel.ui.screens.meetpeople

import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import com.base.activities.BaseAppActivity
import com.base.api.Api
import com.base.utils.AppLog
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.loginbonus.view.LoginBonusDialog
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.news.view.NewsAlvevelDialog
import com.alvevel.ui.screens.notification.model.News
import com.alvevel.ui.screens.notification.model.request.ListNewsRequest

class DialogLogicMeetPeopleController(
      var api: Api? = null,
      var activity: BaseAppActivity,
      var fragmentManager: FragmentManager
) {
  private var dialogNews: NewsAlvevelDialog? = null
  private var dialogLoginBonus: LoginBonusDialog? = null

  val TAG_DIALOG_LOGIN_BONUS = "tag.dialog.login.bonus"

  private val LOAD_LIST_NEWS = "load.list.news"

  /**
   * Returns without showing either dialog while a tutorial is showing.
   */
  fun startCheckLogicDialog(isTutorialShowing: Boolean = false) {
    if (isTutorialShowing) {
      return
    }
    checkShowLoginBonus()
  }

  fun isShowLoginBounus(): Boolean {
    return dialogLoginBonus != null && dialogLoginBonus?.dialog != null && dialogLoginBonus?.dialog?.isShowing == true
  }

  fun checkShowLoginBonus() {
    if (isShowLoginBounus()) return
    if (!TextUtils.isEmpty(UserPrefs.get().loginBonusImageId) && UserPrefs.get().isOutOfDateLoginBounus()) {
      // The current time is stored before the dialog is shown, so isOutOfDateLoginBounus sees the
      // new time on later calls.
      UserPrefs.get().timeUpdateLoginBounus = System.currentTimeMillis()
      dialogLoginBonus = LoginBonusDialog.newInstance(UserPrefs.get().loginBonusImageId)
      dialogLoginBonus?.show(fragmentManager, TAG_DIALOG_LOGIN_BONUS)
      // Chaining the news check to the dismissal makes the news dialog follow the bonus dialog
      // instead of opening beside it.
      dialogLoginBonus?.clickDimiss = { checkShowNews() }
    }
    else {
      checkShowNews()
    }
  }

  fun isShowDialogNews() = dialogNews?.isShowing == true

  private fun checkShowNews() {
    if (isShowDialogNews()) return
    // newlyAccount is cleared whenever the check gets past the showing guard, even when the
    // conditions below fail and no news is fetched.
    UserPrefs.get().newlyAccount = false
    if (UserPrefs.get().isValidNews && UserPrefs.get().isOutOfDateSettingNews() && UserPrefs.get().isSettingShowNews() == true && !UserPrefs.get().isFirstDayReg()) {
      val request = ListNewsRequest(UserPrefs.get().gender)
      // The first callback is empty, so request failures are dropped, and only the second callback
      // inspects the response code.
      api?.getListNews(LOAD_LIST_NEWS, request, { _, _ -> }) { _, response ->
        if (response.code == 0) {
          val listNews: ArrayList<News>? = response.data
          // A null or empty list, a finishing activity or any other activity type leaves
          // dialogNews unchanged.
          if (listNews != null && !listNews.isEmpty() && !activity.isFinishing && activity is MainAlvevelActivity) {
            dialogNews = NewsAlvevelDialog(activity, listNews, activity.navigationManager)
            dialogNews?.let {
              // isValidNews is cleared before showing, so the first condition of the news check
              // fails on later calls.
              UserPrefs.get().isValidNews = false
              it.show()
              it.setOnDismissListener {
                dialogNews?.dismiss()
              }
            }
          }
        } else {
          AppLog.d("Load News error: " + response.code)
        }
      }
    }
  }
}
