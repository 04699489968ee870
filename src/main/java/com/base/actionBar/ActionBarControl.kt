package com.base.actionBar

interface ActionBarControl {
	/**
	 * @return Layout resource id of the action bar
	 */
	val actionBarLayoutRes: Int
	/**
	 * Non-null here, unlike CustomActionBar, so implementers must always return a controller.
	 */
	fun getActionBarController() : AppActionBarController
}
