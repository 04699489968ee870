package com.alvevel.ui.screens

/**
 * Passive view
 *
 * */
interface IView<T> {
    /**
     * The nullable return allows a view whose presenter is not created yet.
     */
    fun getPresenter(): T?
}
