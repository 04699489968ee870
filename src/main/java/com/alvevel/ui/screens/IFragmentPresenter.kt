/*
 * Presenter contract for fragment screens: the view is held through getView/setView,
 * initPassiveView stores it, onDestroyView clears it to null, and the other lifecycle callbacks do
 * nothing by default.
 */
package com.alvevel.ui.screens

import android.os.Bundle

interface IFragmentPresenter<V> : IPresenter<V> {

    /**
     * get passive view
     */
    fun getView(): V?

    /**
     * set view
     *
     * @param view
     */
    fun setView(view: V?)

    override fun onCreate(savedInstanceState: Bundle?) {
        // empty
    }

    override fun onDestroy() {
        // empty
    }

    fun onDestroyView() {
        setView(null)
    }

    override fun initPassiveView(view: V) {
        setView(view)
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        // empty
    }
}
