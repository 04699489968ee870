/*
 * Shows the last registration step, where the user accepts the terms and submits the profile
 * collected in earlier steps. In onCreate the fragment builds a RegisterFinalStepPresenter,
 * unpacks the values that newInstance packed into its arguments, and hands them to the presenter.
 * It then binds the view in onViewCreated. The Register button sends the save request to the
 * presenter. The presenter reports back through the IRegisterFinalStepView callbacks, which show
 * progress and error dialogs, ask for review or avatar confirmation, and finally open the main
 * activity.
 */
package com.alvevel.ui.screens.register.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.views.SquareImageView
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.presenter.IRegisterFinalStepPresenter
import com.alvevel.ui.screens.register.presenter.RegisterFinalStepPresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity

/**
 * Implements the view contract that the presenter drives, and provides the back-only action bar
 * for this screen.
 */
class RegisterStepFinalFragment : BaseAppFragment(), IRegisterFinalStepView, AppActionBarLayout,
    ActionBarActionHandle {
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun getLayoutRes() = R.layout.layout_register_final_step

    lateinit var registerProfilePresenter: IRegisterFinalStepPresenter
    private val controller = ActionBarOnlyBackController(this)
    var regionSelected: Int = -1
    var positionJob: Int = -1
    private var userName: String = ""
    var mImageUri: Uri? = null
    var mAboutMe: String = ""
    /**
     * Returns false both when there is no navigation manager and after navigating back.
     */
    override fun doBack(): Boolean {
        (navigationManager ?: return false).goBack()
        return false
    }

    override fun actionBack(): Boolean {
        (navigationManager ?: return false).goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.edit_my_profile_title)
    }

    override fun doAction(actionCode: Int) {
    }

    /**
     * The presenter is assigned before anything reads getPresenter(), because reading the lateinit
     * property before assignment would throw. Saved state is preferred over the arguments, so a
     * recreated fragment restores the presenter from its last saved bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        registerProfilePresenter = RegisterFinalStepPresenter(getApi())
        registerProfilePresenter.onCreate(if (savedInstanceState != null) savedInstanceState else arguments)

        DataFetcherService.serviceGetDirtyWord(activity)
        super.onCreate(savedInstanceState)
        getPresenter().setTracking(true)
        positionJob = arguments?.getInt("extra_job_selected") ?: -1
        val listSelectedRegion = arguments?.getIntArray("extra_region_selected")
        userName = arguments?.getString("user_name.key") ?: ""
        // Only the first region is used, so [7, 3] gives 7, while a missing or empty array gives
        // -1.
        regionSelected =
            if (listSelectedRegion != null && listSelectedRegion.isNotEmpty()) listSelectedRegion[0] else -1
        mImageUri = arguments?.getParcelable("extra_image_uri_selected")
        mAboutMe = arguments?.getString("user_about.key") ?: ""
        // Defaults reach the presenter unchanged when arguments are absent: -1 for the region and
        // job, an empty name and about text, and a null image.
        presenter.setUserProfileInfo(regionSelected, userName, positionJob, mImageUri, mAboutMe)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        registerProfilePresenter.initPassiveView(this)
        initViews()
    }

    /**
     * Makes two spans in the tvText3 text clickable, each opening a different web page. It also
     * wires the Register button and the terms checkbox, and shows the chosen image.
     */
    private fun initViews() {
        val link1 = Link(getString(R.string.text_link_step_final1))
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            .setUnderlined(true)
            .setHighlightAlpha(.4f)
            .setUnderlined(true)
            .setBold(false)
            .setOnClickListener(object : Link.OnClickListener {
                override fun onClick(clickedText: String) {
                    // Page type 3 is passed through to WebViewAlvevelActivity unchanged.
                    startWebView(3)
                }
            })
        val link3 = Link(getString(R.string.text_link_step_final2))
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            .setUnderlined(true)
            .setHighlightAlpha(.4f)
            .setUnderlined(true)
            .setBold(false)
            .setOnClickListener(object : Link.OnClickListener {
                override fun onClick(clickedText: String) {
                    startWebView(4)
                }
            })
        var tvText1 = requireView().findViewById<TextView>(R.id.tvText3)
        tvText1.applyLinks(
            link1,
            link3
        )
        requireView().findViewById<SquareImageView>(R.id.imgCover).clipToOutline = true
        // Only the user name and activity are passed here; the other profile fields went to the
        // presenter earlier in onCreate.
        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener {
            presenter.saveData(
                userName, activity
            )

        }
        // The register button is only usable once the terms are accepted
        requireView().findViewById<AppCompatCheckBox>(R.id.rbTOS)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Full opacity and enabled once checked; when unchecked, the button is dimmed
                    // to half opacity and disabled, so the visual state always matches whether it
                    // can be used.
                    requireView().findViewById<Button>(R.id.btnRegister).alpha = 1f
                    requireView().findViewById<Button>(R.id.btnRegister).isEnabled = true
                } else {
                    requireView().findViewById<Button>(R.id.btnRegister).alpha = 0.5f
                    requireView().findViewById<Button>(R.id.btnRegister).isEnabled = false
                }
            }
        val abc = requireView().findViewById<SquareImageView>(R.id.imgCover)
        if (abc != null) {
            // A null Uri from the arguments is passed straight to setImageURI.
            abc.setImageURI(mImageUri)
        }
    }


    private fun startWebView(typePage: Int) {
        WebViewAlvevelActivity.startWebView(
            requireContext(),
            typePage,
            true
        )
    }

    companion object {
        /**
         * The bundle keys here must match the ones read in onCreate, or the values silently fall
         * back to their defaults.
         */
        fun newInstance(
            selectedRegionCode: IntArray?,
            userName: String,
            positionJob: Int,
            imageUri: Uri?,
            about: String
        ): RegisterStepFinalFragment {
            val bundle = Bundle()
            bundle.putIntArray("extra_region_selected", selectedRegionCode)
            bundle.putString("user_name.key", userName)
            bundle.putInt("extra_job_selected", positionJob)
            bundle.putParcelable("extra_image_uri_selected", imageUri)
            bundle.putString("user_about.key", about)
            val fragment = RegisterStepFinalFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getPresenter(): IRegisterFinalStepPresenter {
        return registerProfilePresenter
    }

    override fun showUploadingDialog() {
        showProgressDialog()
    }

    override fun hideUploadingDialog() {
        hideProgressDialog()
    }

    /**
     * The no-argument version shows the fill-profile alert, while the overload below shows an API
     * error dialog for a numeric code.
     */
    override fun showErrorDialog() {
        context?.let {
            DialogUtil.showAlertDialog(
                it, getString(R.string.flow_reg_dialog_fill_profile_title),
                getString(R.string.flow_reg_dialog_fill_profile_message)
            )
        }
    }

    override fun showErrorDialog(code: Int) {
        context?.let {
            DialogUtil.showApiErrorDialog(
                it,
                getString(R.string.common_error),
                code,
                getString(R.string.common_yes)
            )
        }
    }

    /**
     * Confirming sends the same update response back to the presenter for validation, so the
     * presenter continues the flow only after the user agrees.
     */
    override fun showDialogReviewProfileInfo(updateRespone: UserInfoUpdateRespone) {
        activity?.let {
            DialogUtil.showAlertDialog(
                it,
                message = getString(R.string.profile_update_dialog_review),
                positiveTitle = getString(R.string.common_yes),
                positiveAction = { _, _ -> registerProfilePresenter.validateDataUserInfoUpdate(updateRespone) })
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK removes the registration screens from the task, so Back from the
     * main screen cannot return here. Finishing the current activity ends it explicitly as well.
     */
    override fun goToMainActivity() {
        activity?.let {
            val navigationIntent = Intent(it, MainAlvevelActivity::class.java)
            navigationIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(navigationIntent)
            activity?.finish()
        }

    }

    /**
     * The presenter's follow-up runs only when the user confirms the dialog.
     */
    override fun showPreviewAvatarDialog() {
        DialogUtil.showConfirmDialog(
            activity,
            getString(R.string.unapproved_image_dialog_title),
            getString(R.string.unapproved_image_dialog_content)
        ) {
            presenter.onConfirmedPreviewAvatar()
        }
    }

}
