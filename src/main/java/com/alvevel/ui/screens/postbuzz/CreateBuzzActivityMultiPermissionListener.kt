/*
 * Handles the result of the camera tile's request for storage and camera access. With both
 * granted, it rebuilds the activity's strip with gallery photos and starts the activity's
 * takePhoto with non-cropped photo options. If only storage was granted, the strip is still
 * refreshed but the camera does not open. Any permanent denial also brings up the settings dialog.
 */
package com.alvevel.ui.screens.postbuzz

import com.gui.mediapicker.MediaOptions
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class CreateBuzzActivityMultiPermissionListener(private val activity: CreateBuzzActivity) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        if (report != null && report.areAllPermissionsGranted()) {
            activity.listImage.clear()
            activity.setUpListImageQuickPost()
            // Uses the same clear, show-empty, refill, show sequence as the activity, with the
            // camera tile first and the select tile last.
            activity.listImage = activity.getImagesPath(activity)
            activity.listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
            activity.listImage.add(activity.listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
            activity.setUpListImageQuickPost()

            val mediaOption= MediaOptions.Builder()
                .setIsCropped(false)
                .setFixAspectRatio(false)
                .selectPhoto()
                .build()
            activity.takePhoto(mediaOption)

        } else {
            // Runs the refresh only when storage access alone was granted. Camera access without
            // storage leaves the strip as it was.
            report?.grantedPermissionResponses?.forEach {
                if (it?.permissionName == "android.permission.WRITE_EXTERNAL_STORAGE") {
                    activity.listImage.clear()
                    activity.setUpListImageQuickPost()
                    activity.listImage = activity.getImagesPath(activity)
                    activity.listImage.add(0, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_CAMERA))
                    activity.listImage.add(activity.listImage.size, ObjectPostBuzz(typeImgItem = ObjectPostBuzz.IMG_SELECT))
                    activity.setUpListImageQuickPost()
                }
            }
        }

        // Checked after either branch, so it can follow a partial grant.
        if (report?.isAnyPermissionPermanentlyDenied == true) {
            activity.showSettingsDialog()
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?,
        token: PermissionToken?
    ) {
        // Goes straight to the system prompt without an explanation.
        token?.continuePermissionRequest()
    }

}
