/*
 * Acts as the fragment host for a BaseAppActivity. It builds a navigation manager over the
 * activity's content layout and exposes that manager, the application's Api and an action bar
 * through AppFragmentHost. Both the back key and the back press go to one handler. The navigation
 * manager is terminated when the activity is destroyed.
 */
package com.base.toolbox

import android.view.KeyEvent
import com.base.actionBar.CustomActionBar
import com.base.activities.BaseAppActivity
import com.base.activities.NActivity
import com.base.activities.host.AppFragmentHost
import com.base.api.Api
import com.base.navigation.NavigationManager
import com.alvevel.MyApplication
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity

class AppActivityController(var activity: BaseAppActivity) :
    AppFragmentHost {
    private val mApi: Api = MyApplication.get().api
    /**
     * The activity must also be an NActivity, or this cast throws when the controller is
     * constructed.
     */
    private val mNavigationManager: AppNavigationManager =
        AppNavigationManager(activity as NActivity, activity.getContentLayout())
    private var mActionBar: CustomActionBar? = null
    /**
     * Call this from the activity's destroy step, so the navigation manager is terminated along
     * with the activity.
     */
    fun doOnDestroy() {
        mNavigationManager.terminate()
    }

    /**
     * Only KEYCODE_BACK is handled here. Every other key returns false, so the caller can pass it
     * on.
     */
    fun doDuringOnKeyDown(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                return callBackHandlerOnActivePage()
            }
        }
        return false
    }

    fun doOnBackPress(): Boolean {
        return callBackHandlerOnActivePage()
    }

    /**
     * This always returns true, so back is always consumed. On MainAlvevelActivity, a showing
     * tutorial is removed first.
     */
    private fun callBackHandlerOnActivePage(): Boolean {
        if (activity is MainAlvevelActivity) {
            if ((activity as MainAlvevelActivity).isShowTutorial() == true) {
                (activity as MainAlvevelActivity).removeTutorial()
            }else{
                return true
            }
        }
        return true
    }


    override fun getNavigationManager(): NavigationManager {
        return mNavigationManager
    }

    override fun getApi(): Api {
        return mApi
    }

    override fun getActionBar_2(): CustomActionBar? {
        return mActionBar
    }

}
