/*
 * Gives code a view's presenter, typed by T.
 */
package com.alvevel.ui.screens;

/**
 * Passive view
 *
 * */
public interface IView<T> {
    /**
     * Returns the presenter object this view works with.
     */
    T getPresenter();
}
