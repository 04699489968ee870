/*
 * Handles avatar selection for a registration step. onClickAvatar opens the media picker only
 * after the storage permission check passes. onActivityResult reads the picked items for request
 * 202, prefers the cropped URI over the original, and hands it to the view.
 * onConfirmedPreviewAvatar then moves on to the final step. mImageUri holds the most recent
 * choice.
 */
package com.alvevel.ui.screens.register.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.base.utils.AppLog
import com.base.utils.PermissionGrantUtils
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.register.view.IRegisterStepSixView

class RegisterStepSixPresenter : IRegisterStepSixPresenter {
    private var iRegisterProfileView: IRegisterStepSixView? = null
    /**
     * Null until a media pick succeeds; after that it holds the URI last pushed to the view.
     */
    var mImageUri: Uri? = null

    companion object {
        const val UPDATE_AVATAR = "update.avatar"
        const val LOADER_ID_USER_INFO = "load.user.info"
        const val UPDATE_APPEAL_COMMENT = "update.appeal.comment"
        const val UPDATE_USER_INFO = "update.user.info"
        const val USER_PROFILE_IMAGE = "user_profile_image"
        const val USER_PROFILE_INFO = "user_profile_info"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

    }

    override fun initPassiveView(view: IRegisterStepSixView) {
        iRegisterProfileView = view
    }

    override fun onCreate(bundle: Bundle?) {

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, fragment: Fragment) {
        // 202: media picker request
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            // When this returns null, the error is only logged and mImageUri keeps its earlier
            // value.
            val items = MediaPickerActivity.getMediaItemSelected(data)
            if (items != null) {
                // Each item overwrites mImageUri and refreshes the view, so when several items are
                // returned the last one wins.
                for (item in items) {
                    mImageUri = item.uriCropped
                    // When an item has no cropped URI, its original is used; if both are null, the
                    // view receives null.
                    if (mImageUri == null)
                        mImageUri = item.uriOrigin
                    iRegisterProfileView?.setAvatar(mImageUri)
                    iRegisterProfileView?.setImageUri(mImageUri)
                }
            } else {
                AppLog.e("Error to get media, NULL")
            }
        }
    }

    override fun onClickAvatar(fragment: Fragment) {
        // 4: permission request code for opening the media picker
        if (PermissionGrantUtils.verify(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        4)) {
            iRegisterProfileView?.openMediaPicker()
        }
    }

    private fun goToOtherScreen(userId : String) {
        iRegisterProfileView?.goToFinalStep()
    }

    /**
     * Confirming the preview goes straight to the final step; this presenter itself uploads
     * nothing.
     */
    override fun onConfirmedPreviewAvatar() {
        goToOtherScreen(UserPrefs.get().userId)
    }

    override fun onDestroy() {

    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }
}
