/*
 * Shows a registration step where the user can pick a cropped photo as avatar before moving on to
 * the final step. Values from earlier steps arrive as arguments built by newInstance and are read
 * in onCreate. goToFinalStep forwards them unchanged, together with the chosen image URI. Tapping
 * the avatar first checks storage permission under request code 4, then opens the media picker
 * under REQUEST_IMAGE. Picker results go to the presenter, which is bound to this fragment through
 * initPassiveView and can call back through the overridden view methods such as setImageUri,
 * setAvatar and the dialog calls.
 */
package com.alvevel.ui.screens.register.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.PermissionGrantUtils
import com.base.utils.Utilities
import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.register.presenter.IRegisterStepSixPresenter
import com.alvevel.ui.screens.register.presenter.RegisterStepSixPresenter

import kotlinx.android.synthetic.main.layout_register_step_six.*

class RegisterStepSixFragment : BaseAppFragment(), IRegisterStepSixView, AppActionBarLayout,
        ActionBarActionHandle {

    // Created and bound in onCreate. It is lateinit, so any access before onCreate runs throws.
    lateinit var registerProfilePresenter: IRegisterStepSixPresenter
    // Image chosen for the avatar, stored through setImageUri. When null, setAvatar shows the
    // default add-avatar drawable, and null is forwarded as is to the final step.
    var mImageUri: Uri? = null
    // Region codes from the previous step. Only the first is copied into regionSelected, but the
    // whole array, null included, goes on to the final step.
    var code: IntArray? = null
    var regionSelected: Int = -1
    var positionJob: Int = -1
    private var userName: String = ""
    var aboutMe: String = ""

    override fun getActionBarController() = controller
    private val controller = ActionBarOnlyBackController(this)

    override fun getPresenter() = registerProfilePresenter

    // Both back paths only delegate to navigationManager and return false.
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun actionBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String = getString(R.string.edit_my_profile_title)

    // The presenter is created, given this view and started with the saved state (or with the
    // arguments on first creation) before super.onCreate runs. The dirty-word fetch is also
    // started here.
    override fun onCreate(savedInstanceState: Bundle?) {
        registerProfilePresenter = RegisterStepSixPresenter()
        registerProfilePresenter.initPassiveView(this)
        registerProfilePresenter.onCreate(savedInstanceState ?: arguments)
        DataFetcherService.serviceGetDirtyWord(activity)
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to -1 or an empty string. Example: code [3, 7] gives
        // regionSelected 3, while a null or empty array gives -1.
        positionJob = arguments?.getInt("extra_job_selected")
                ?: -1
        code = arguments?.getIntArray("extra_region_selected")
        userName = arguments?.getString("user_name.key") ?: ""
        regionSelected = if (code != null && code!!.isNotEmpty()) code!![0] else -1
        aboutMe = arguments?.getString("user_about.key") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    override fun getLayoutRes(): Int = R.layout.layout_register_step_six

    private fun initViews() {
        ivAvatar.setOnClickListener {
            handleClickAvatar()
        }
        buttonRegister.setOnClickListener {
            Utilities.hideSoftKeyboard(activity)
            goToFinalStep()
        }
        // Shows mImageUri if one was already set on this fragment, otherwise the placeholder
        // drawable.
        setAvatar(mImageUri)
    }


    // The picker opens here only when verify returns true. Otherwise the flow continues in
    // onRequestPermissionsResult under the same request code 4.
    private fun handleClickAvatar() {
        // 4 is the request code of the storage permission
        if (!PermissionGrantUtils.verify(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        4)) {
            return
        }
        pickImageCapture()
    }

    // Photo only, cropped to a fixed aspect ratio. The result comes back to onActivityResult
    // tagged with REQUEST_IMAGE.
    private fun pickImageCapture() {
        val mediaOption = MediaOptions.Builder()
                .setIsCropped(true)
                .setFixAspectRatio(true)
                .selectPhoto().build()
        MediaPickerActivity.open(this, REQUEST_IMAGE, mediaOption)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            4 -> {
                onGrantStorage(grantResults)
            }
            else -> {
            }
        }
    }

    // Opens the picker once for each granted entry. handleClickAvatar asks for a single
    // permission, so a grant yields one picker and a denial yields none.
    private fun onGrantStorage(grantResults: IntArray) {
        for (i in grantResults) {
            if (i == PackageManager.PERMISSION_GRANTED) {
                val mediaOption = MediaOptions.Builder()
                        .setIsCropped(true)
                        .setFixAspectRatio(true)
                        .selectPhoto().build()
                MediaPickerActivity.open(this, REQUEST_IMAGE, mediaOption)
            }
        }
    }

    // Every activity result is handed to the presenter together with this fragment. The request
    // code is not filtered here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        registerProfilePresenter.onActivityResult(requestCode, resultCode, data, this)
    }


    override fun showUploadingDialog() {
        showProgressDialog()
    }

    override fun hideUploadingDialog() {
        hideProgressDialog()
    }

    override fun showErrorDialog() {
        context?.let {
            DialogUtil.showAlertDialog(it, getString(R.string.flow_reg_dialog_fill_profile_title),
                    getString(R.string.flow_reg_dialog_fill_profile_message))
        }
    }

    override fun showDialogNameTooLong() {
    }

    override fun showErrorDialog(code: Int) {
        context?.let {
            DialogUtil.showApiErrorDialog(it, getString(R.string.common_error), code,
                    getString(R.string.common_yes))
        }
    }

    override fun openMediaPicker() {
        pickImageCapture()
    }

    override fun setAvatar(uri: Uri?) {
        if (uri != null) {
            ivAvatar.setImageURI(uri)
        } else {
            ivAvatar.setImageResource(R.drawable.ic_register_profile_add_avatar_no_camera)
        }
    }

    // Only the confirm action is passed; it calls onConfirmedPreviewAvatar on the presenter
    // returned by getPresenter.
    override fun showPreviewAvatarDialog() {
        val title = getString(R.string.unapproved_image_dialog_title)
        val message = getString(R.string.unapproved_image_dialog_content)
        DialogUtil.showConfirmDialog(activity, title, message) { presenter.onConfirmedPreviewAvatar() }
    }

    override fun goToFinalStep() {
        // Forwards the earlier steps' values plus mImageUri. Nothing happens if navigationManager
        // is null.
        navigationManager?.let { it.showPage(RegisterStepFinalFragment.newInstance(code, userName, positionJob, mImageUri, aboutMe)) }
    }

    override fun getTargetScreen(): Fragment? {
        return targetFragment
    }

    override fun goBack() {
        navigationManager?.goBack()
    }

    override fun setImageUri(imageUri: Uri?) {
        mImageUri = imageUri
    }

    override fun doAction(actionCode: Int) {
    }

    companion object {
        /**
         * Request code for the media picker, kept apart from the permission request code 4.
         */
        const val REQUEST_IMAGE: Int = 202

        /**
         * The bundle keys must match the ones read in onCreate. A null region array is stored as
         * is and read back as null.
         */
        fun newInstance(selectedRegionCode: IntArray?, userName: String, positionJob: Int, aboutMe: String): RegisterStepSixFragment {
            val bundle = Bundle()
            bundle.putIntArray("extra_region_selected", selectedRegionCode)
            bundle.putString("user_name.key", userName)
            bundle.putInt("extra_job_selected", positionJob)
            bundle.putString("user_about.key", aboutMe)
            val registerStepFiveFragment = RegisterStepSixFragment()
            registerStepFiveFragment.arguments = bundle
            return registerStepFiveFragment
        }

    }
}
