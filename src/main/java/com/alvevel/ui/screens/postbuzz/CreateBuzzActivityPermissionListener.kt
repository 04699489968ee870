/*
 * Handles the select tile's request for storage access. A grant first refreshes the activity's
 * strip with gallery photos, then opens MediaPickerActivity for uncropped photos. The activity's
 * onActivityResult reads the choice under UserConst.REQUEST_CODE_GET_IMAGE. A denial does
 * something only when it is permanent, in which case it shows the settings dialog.
 */
package com.alvevel.ui.screens.postbuzz

import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.MediaPickerActivity
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.alvevel.UserConst

class CreateBuzzActivityPermissionListener (private val activity: CreateBuzzActivity) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        activity.listImage.clear()
        activity.setUpListImageQuickPost()
        // getImagesPath returns a new list, so the tiles are added to it after the assignment.
        activity.listImage = activity.getImagesPath(activity)

        activity.listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
        activity.listImage.add(activity.listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
        activity.setUpListImageQuickPost()

        val mediaOption= MediaOptions.Builder()
            .setIsCropped(false)
            .setFixAspectRatio(false)
            .selectPhoto()
            .build()
        // The request code here must match the one that CreateBuzzActivity.onActivityResult
        // checks, or the selection is dropped.
        MediaPickerActivity.open(activity, UserConst.REQUEST_CODE_GET_IMAGE, mediaOption)
    }

    override fun onPermissionRationaleShouldBeShown(
        permission: PermissionRequest?,
        token: PermissionToken?
    ) {
        token?.continuePermissionRequest()
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        // A plain denial changes nothing; the strip keeps whatever it showed before.
        if (response != null && response.isPermanentlyDenied) {
            activity.showSettingsDialog()
        }
    }

}
