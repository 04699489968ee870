/*
 * Declares what a presenter bound to an IConnectionView must offer: loading a count and a list,
 * switching between two tabs, reacting to scroll and lifecycle events, and checking or starting
 * voice and video calls to a user.
 */
package com.alvevel.ui.screens.connection.presenter

import android.app.Activity
import com.base.navigation.NavigationManager
import com.alvevel.ui.screens.IPresenter
import com.alvevel.ui.screens.connection.view.IConnectionView

interface IConnectionPresenter : IPresenter<IConnectionView> {
    fun loadNumberAttention()
    fun changeTab(isLeft: Boolean)
    fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int)
    fun onPause()
    fun onResume()
    fun onDestroyView()
    fun loadList(isRefresh: Boolean)
    fun checkMutualFavoriteToVideoCall(userId: String)
    fun checkMutualFavoriteToVoiceCall(userId: String)
    /**
     * navigationManager is nullable, so a call can be requested without one.
     */
    fun makeVideoCall(
        userId: String,
        activity: Activity,
        navigationManager: NavigationManager?
    )

    fun makeVoiceCall(
        userId: String,
        activity: Activity,
        navigationManager: NavigationManager?
    )
}
