/*
 * Media picker screen that runs the AddFlagsSecureRecord login check before the base picker is
 * created. It overrides video capture so the camera app receives a duration limit and can show a
 * warning dialog first. The companion open overloads start the picker for a result from an
 * activity or a fragment, passing MediaOptions under the key extra_media_options. The shorter
 * overloads use MediaOptions.createDefault(). When WRITE_EXTERNAL_STORAGE isn't granted, every
 * overload returns without launching anything, so the caller gets no result.
 */
package com.alvevel.mediapicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.MediaPickerActivity
import com.gui.mediapicker.activities.MediaPickerErrorDialog
import com.gui.mediapicker.utils.MessageUtils
import com.alvevel.AddFlagsSecureRecord

class MediaPickerAppActivity : MediaPickerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the check applies before the base picker does its own
        // setup.
        AddFlagsSecureRecord.checkAccountGeneralIsLogin(this)
        super.onCreate(savedInstanceState)
    }

    override fun takeVideo() {
        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // If no app can capture video, the method does nothing and no result ever arrives.
        if (videoIntent.resolveActivity(packageManager) != null) {
            val duration = mMediaOptions.maxVideoDuration
            // Int.MAX_VALUE means no limit, so no extra is set and capture starts at once.
            // Otherwise the value is treated as milliseconds and the extra takes seconds: 15000
            // becomes 15, and integer division turns 1500 into 1.
            if (duration != Int.MAX_VALUE) {
                videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration / 1000)
                if (mMediaOptions.isShowWarningVideoDuration) {
                    val errorDialog = MediaPickerErrorDialog.newInstance(
                            MessageUtils.getWarningMessageVideoDuration(applicationContext,
                                    duration / 1000))
                    AddFlagsSecureRecord.checkAccountGeneralIsLogin(errorDialog)
                    // Capture starts only after the user presses OK. Every path uses request code
                    // 200.
                    errorDialog.setOnOKClickListener { _, _ -> startActivityForResult(videoIntent, 200) }
                    val ft = supportFragmentManager.beginTransaction()
                    ft.add(errorDialog, null)
                    // Allowing state loss lets the dialog be added even after the activity state
                    // is saved; in that case the dialog may not be restored.
                    ft.commitAllowingStateLoss()
                } else {
                    startActivityForResult(videoIntent, 200)
                }
            } else {
                startActivityForResult(videoIntent, 200)
            }
        }
    }

    companion object {
        fun open(activity: Activity, requestCode: Int, mediaOptions: MediaOptions) {

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                return
            }
            val intent = Intent(activity, MediaPickerAppActivity::class.java)
            intent.putExtra("extra_media_options", mediaOptions)
            activity.startActivityForResult(intent, requestCode)
        }

        fun open(activity: Activity, requestCode: Int) {
            open(activity, requestCode, MediaOptions.createDefault())
        }

        fun open(fragment: Fragment, requestCode: Int, mediaOptions: MediaOptions) {
            // The !! throws if activity is null.
            if (ActivityCompat.checkSelfPermission(fragment.activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            val intent = Intent(fragment.activity, MediaPickerAppActivity::class.java)
            intent.putExtra("extra_media_options", mediaOptions)
            // Starting from the fragment sends the result to the fragment's onActivityResult
            // rather than only to its activity.
            fragment.startActivityForResult(intent, requestCode)
        }

        fun open(fragment: Fragment, requestCode: Int) {
            open(fragment, requestCode, MediaOptions.createDefault())
        }
    }
}
