package com.base.actionBar

import android.view.View
import androidx.fragment.app.Fragment
import com.base.activities.NActivity
import com.base.navigation.NavigationManager

interface CustomActionBar {
	/**
	 * Nullable, so callers must handle an action bar with no controller.
	 */
	fun getActionbarController() : AppActionBarController?
	/**
	 * Syncs the action bar with the active page
	 */
	fun syncActionBar(activePage: Fragment)
	/**
	 * Initialized view that used for actionbar
	 */
	fun initialize(
		activity: NActivity,
		res: Int
	)

	/**
	 * Initialized view that used for actionbar
	 */
	fun initialize(
		activity: NActivity
	)

	/**
	 * Overload taking a NavigationManager instead of an activity.
	 */
	fun initialize(
		navigationManager: NavigationManager
	)
	/**
	 * get view for actionbar
	 */
	fun getView(): View

	fun show()
	fun hide()
	/**
	 * use to change title in action bar
	 */
	fun setTitle(title: String)
	fun destroy()
}
