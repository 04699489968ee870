/*
 * Hosts the registration pages and picks the first one from intent extras and review prefs: the
 * review-mode page, step three when registration is not to be finished, otherwise step two named
 * with the common_man string. The back key is routed to the active page when that page implements
 * BackHandle.
 */
package com.alvevel.ui.screens.register.view

import android.os.Bundle
import android.view.KeyEvent
import com.base.activities.BaseAppActivity
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.activities.IDataMediaPicker
import com.alvevel.R
import com.alvevel.interfaces.BackHandle
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.models.User

class RegisterAlvevelActivity : BaseAppActivity(), IDataMediaPicker {
    /**
     * Null when the intent carries no extra_user_data.
     */
    var mUser: User? = null
    /**
     * Stays true unless the intent explicitly passes false for extra_finish_register.
     */
    var isFinishRegister = true

    override fun returnBackData(mediaSelectedList: MutableList<MediaItem>?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        mIDataMediaPicker = this
        if (intent != null) {
            mUser = intent.getParcelableExtra("extra_user_data")
            isFinishRegister = intent.getBooleanExtra("extra_finish_register",true)
        }
        // A root page is set only when navigationManager has no active page.
        if (navigationManager.activePage == null) {
            // A null flag counts as off, and review mode takes priority over the finish-register
            // flag.
            if (ReviewPrefs.get().isTurnOffUserInfo == true) {
                navigationManager.changeRootPage(RegisterReviewModeFragment.newInstance(), false)
            } else {
                if(!isFinishRegister){
                    navigationManager.changeRootPage(RegisterStepThreeFragment(), false)
                }else{
                    val nameInitFragment = getString(R.string.common_man)
                    navigationManager.changeRootPage(RegisterStepTwoFragment.newInstance(nameInitFragment), false)
                }

            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activeFragment = navigationManager.activePage
            if (activeFragment is BackHandle) {
                activeFragment.actionBack()
                return true
            }
        }

        // Back is reported as handled only when the active page implements BackHandle; every
        // other key takes the default action.
        return super.onKeyDown(keyCode, event)
    }

}
