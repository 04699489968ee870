/*
 * Checks Android runtime permissions and asks for the ones still denied. Both verify overloads
 * return true when every permission is already granted or the device is below API 23. They return
 * false when the host is missing, and also right after they start a request, so the outcome
 * arrives later through the host's permission callback with permissionRequestCode.
 * checkSelfPermission only checks and never requests.
 */
package com.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment

object PermissionGrantUtils {
    fun verify(
        fragment: Fragment,
        PERMISSIONS: Array<String>,
        permissionRequestCode: Int
    ): Boolean {
        if (underAPI23()) {
            return true
        }
        // A detached fragment has no context; it returns false without requesting anything.
        fragment.context ?: return false
        val deniedPermissions = ArrayList<String>()
        var shouldShowRequestPermissionRationale = false
        for (i in PERMISSIONS.indices) {
            // A null context here counts as denied
            val permission = fragment.context?.let { PermissionChecker.checkSelfPermission(it, PERMISSIONS[i]) }
            // The logged value is true when the permission is not granted.
            AppLog.i(PERMISSIONS[i] + ": " + (permission != PackageManager.PERMISSION_GRANTED))

            // A null permission, from a context that went away mid-loop, is not equal to
            // PERMISSION_GRANTED and so is added to the denied list.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(PERMISSIONS[i])
                if (!shouldShowRequestPermissionRationale) {
                    shouldShowRequestPermissionRationale =
                            fragment.shouldShowRequestPermissionRationale(PERMISSIONS[i])
                }
            }
        }
        // Only the denied subset is requested. For example, with CAMERA granted and RECORD_AUDIO
        // denied, only RECORD_AUDIO is requested and the method returns false.
        if (deniedPermissions.size > 0)
            fragment.requestPermissions(
                deniedPermissions.toTypedArray(),
                permissionRequestCode
            )
        else
            return true

        return false
    }

    fun verify(
        activity: Activity?,
        PERMISSIONS: Array<String>,
        permissionRequestCode: Int
    ): Boolean {
        if (underAPI23()) {
            return true
        }
        // A null activity returns false without requesting anything.
        activity ?: return false
        val deniedPermissions = ArrayList<String>()
        var shouldShowRequestPermissionRationale = false
        for (i in PERMISSIONS.indices) {
            val permission = ContextCompat.checkSelfPermission(activity, PERMISSIONS[i])
            if (permission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(PERMISSIONS[i])
                if (!shouldShowRequestPermissionRationale) {
                    shouldShowRequestPermissionRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            PERMISSIONS[i]
                        )
                }
            }
        }
        // Same flow as the fragment overload, but the result is delivered to the activity's
        // permission callback.
        if (deniedPermissions.size > 0)
            ActivityCompat.requestPermissions(
                activity,
                deniedPermissions.toTypedArray(),
                permissionRequestCode
            )
        else
            return true

        return false
    }

    /**
     * Below API 23, permissions are granted at install time, so every check here short-circuits to
     * true.
     */
    fun underAPI23() = Build.VERSION.SDK_INT < 23

    fun checkSelfPermission(context: Context?, PERMISSIONS: Array<String>): Boolean {
        if (underAPI23()) {
            return true
        }
        context ?: return false
        // Returns false at the first denied permission. An empty array falls through to true.
        PERMISSIONS.forEach { permission ->
            if (ContextCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }
}
