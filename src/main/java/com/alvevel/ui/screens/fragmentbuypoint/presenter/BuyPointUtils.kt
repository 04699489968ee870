/*
 * Shows the buy-point dialog under one shared tag, through either a fragment's child fragment
 * manager or an activity's support fragment manager. It also offers an alert whose buy-points
 * button opens that dialog.
 */
package com.alvevel.ui.screens.fragmentbuypoint.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.alvevel.R
import com.alvevel.extensions.AppContext
import com.alvevel.ui.screens.buypoint.view.BuyPointAlvevelDialog

object BuyPointUtils {
  const val BUY_POINT_TAG = "buy_point_tag"

  fun showDialog(fragment: Fragment, currentAction: Int) {
    val oldDialog = fragment.childFragmentManager.findFragmentByTag(BUY_POINT_TAG)
    // Shows nothing when a dialog with this tag already exists in the child manager, so repeated
    // calls don't stack copies.
    if (oldDialog == null) {
      val dialog: BuyPointAlvevelDialog = BuyPointAlvevelDialog.newInstance(currentAction)
      dialog.show(fragment.childFragmentManager, BUY_POINT_TAG)
    }
  }

  fun showNotEnoughPointAlert(fragment: BaseAppFragment, activity: Activity, currentAction: Int) {
    val msg = AppContext.getString(DialogUtil.getMesageFromCode(70))
    DialogUtil.showAlertDialog(activity,
        msg,
        null,
        null,
        null,
        AppContext.getString(R.string.buy_points),
        { _, _ -> showDialog(fragment, currentAction) })
  }

  /**
   * Unlike the fragment overload, this shows a new dialog without checking for an existing tag.
   */
  fun showDialog(activity: AppCompatActivity, currentAction: Int) {
    val dialog: BuyPointAlvevelDialog = BuyPointAlvevelDialog.newInstance(currentAction)
    dialog.show(activity.supportFragmentManager, BUY_POINT_TAG)
  }
}
