package com.alvevel.ui.screens

import android.os.Bundle

/**
 * Presenter lifecycle hooks; T is the passive view type passed to initPassiveView.
 */
interface IPresenter<T> {
    /**
     * init passive view
     *
     * @param view
     */
    fun initPassiveView(view: T)

    /**
     * on create
     */
    fun onCreate(savedInstanceState: Bundle?)

    /**
     * on save instance state
     */
    fun onSavedInstanceState(outState: Bundle?)

    /**
     * on destroy
     */
    fun onDestroy()

}
