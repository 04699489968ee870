/*
 * Edits the user's profile, or fills it in at first registration, as the passive view of
 * RegisterProfilePresenter. The presenter is created and restored in onCreate and bound to this
 * view in onViewCreated. Row clicks, name typing, dialog choices and the Done action go to the
 * presenter, which calls back the show*, set* and goTo* methods to update the screen or navigate.
 * Results from the media picker and from child screens opened with setTargetFragment come back
 * through onActivityResult and are handed to the presenter.
 */
package com.alvevel.ui.screens.editprofile.view

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.TextUtil
import com.base.utils.Utilities
import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.CircleImageRequest
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.editprofile.model.UserProfileInfo
import com.alvevel.ui.screens.editprofile.presenter.IRegisterProfilePresenter
import com.alvevel.ui.screens.editprofile.presenter.RegisterProfilePresenter
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.region.view.ChooseRegionAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import kotlinx.android.synthetic.main.fragment_edit_profile.*

class EditProfileAlvevelFragment : BaseAppFragment(),
        IEditProfileView,
        AppActionBarLayout,
        ActionBarActionHandle {

    // REQUEST_TEXT is the request code given to ProfileInputFragment and REQUEST_IMAGE is the one
    // given to the media picker, so their results can be told apart when onActivityResult forwards
    // them to the presenter.
    companion object {
        const val REQUEST_TEXT = 2
        const val REQUEST_IMAGE = 202
        const val LANDING_PAGE_REQUEST_CODE = 1212
        /**
         * Stores the profile under the key "user_profile_info". onCreate hands this arguments
         * Bundle to the presenter when there is no saved state.
         */
        fun newInstance(userProfileInfo: UserProfileInfo): Fragment {
            val params = Bundle()
            params.putParcelable("user_profile_info", userProfileInfo)
            val fragment = EditProfileAlvevelFragment()
            fragment.arguments = params
            return fragment
        }

        /**
         * Leaves arguments null, so on first creation presenter.onCreate receives null.
         */
        fun newInstance(): Fragment {
            return EditProfileAlvevelFragment()
        }
    }

    // Its right button is labelled Done in initViews, and doAction treats action code 2 as the
    // save request.
    private val controller: ActionBarRightButtonController = ActionBarRightButtonController(this)

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_edit_profile
    }

    // Kept in a field so setTextName can detach and reattach the very same watcher instance.
    private var textNameWatcher: NameWatcher? = null

    lateinit var registerProfilePresenter: IRegisterProfilePresenter

    // Navigates back itself and then returns false.
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String = getString(R.string.title_register)

    // Code 2 hides the keyboard and passes the current text of seven views to saveData, and the
    // argument order must match the presenter's parameters. Any other code is ignored.
    override fun doAction(actionCode: Int) {
        when (actionCode) {
            2 -> {
                Utilities.hideSoftKeyboard(activity)
                registerProfilePresenter.saveData(tvAppealComment.text.toString(),
                    edName.text.toString(),
                        tvAbout.text.toString(),
                    activity,
                    tvWorries.text.toString(),
                    tvExpertise.text.toString(),
                    tvIntroductionSelf.text.toString())
            }
        }
    }

    override fun getPresenter(): IRegisterProfilePresenter {
        return registerProfilePresenter
    }

    // The presenter must exist before super.onCreate and the line after it, since reading an unset
    // lateinit throws. Saved state is preferred over arguments, so after recreation the restored
    // values win over the ones the screen was opened with.
    override fun onCreate(savedInstanceState: Bundle?) {
        registerProfilePresenter = RegisterProfilePresenter(api)
        registerProfilePresenter.onCreate(savedInstanceState ?: arguments)
        DataFetcherService.serviceGetDirtyWord(activity)
        super.onCreate(savedInstanceState)
        presenter.setTracking(true)
    }

    // The view is attached to the presenter first, so the presenter callbacks triggered further
    // down find a view to update.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        registerProfilePresenter.initPassiveView(this)
        super.onViewCreated(view, savedInstanceState)
        Utilities.hideSoftKeyboard(activity)
        initViews()
        llRegion.setOnClickListener {
            registerProfilePresenter.chooseRegion()
        }
        llJob.setOnClickListener {
            registerProfilePresenter.chooseJob()
        }
        llBirthday.setOnClickListener {
            registerProfilePresenter.chooseBirthday()
        }
        llAbout.setOnClickListener  { registerProfilePresenter.clickAbout() }

        llAppealComment.setOnClickListener {
            registerProfilePresenter.clickAppealComment()
        }

        ivAvatar.setOnClickListener {
            handleClickAvatar()
        }

        ivCircleAvatar.setOnClickListener {
            handleClickAvatar()
        }

        llLoveAffair.setOnClickListener {
            registerProfilePresenter.chooseLoveAffair()
        }

        llWorries.setOnClickListener { registerProfilePresenter.clickWorries() }

        llExpertise.setOnClickListener { registerProfilePresenter.clickExpertise() }

        llIntroductionSelf.setOnClickListener { registerProfilePresenter.clickIntroductionSelf() }

        // The watcher is attached before the stored user name is set. So the setText below goes
        // through onTextChanged and reaches presenter.setName with the name and cursor position,
        // unlike setTextName, which detaches the watcher.
        textNameWatcher = NameWatcher()
        edName.addTextChangedListener(textNameWatcher)

        edName.setText(UserPrefs.get().userName)
        // Runs after the stored name is set, so anything the presenter fills in here overrides
        // that value.
        registerProfilePresenter.onViewCreated(view, savedInstanceState)
        appendRequire()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onActivityCreated(savedInstanceState)
        DataFetcherService.serviceGetDirtyWord(activity)
    }

    private fun initViews() {
        controller.rightButtonText = getString(R.string.common_done)
    }

    override fun hiddenBirthdayView() {
        llBirthday.visibility = View.GONE
    }

    override fun setCursorName(cursorIndex: Int) {
        edName.setSelection(cursorIndex)
    }

    override fun showAvatarSection(isShown: Boolean) {
        llAvatar.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showUsernameSection(isShown: Boolean) {
        tbr_name.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showAboutMeSection(isShown: Boolean) {
        llAboutMe.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showRegionSection(isShown: Boolean) {
        llRegion.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showBirthdaySection(isShown: Boolean) {
        llBirthday.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showJobSection(isShown: Boolean) {
        llJob.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showReviewModeSection(isShown: Boolean) {
        llReviewMode.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showLoveAffairSection(isShown: Boolean) {
        llLoveAffair.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showWorriesSection(isShown: Boolean) {
        llWorries.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showExpertiseSection(isShown: Boolean) {
        llExpertise.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showIntroductionSelfSection(isShown: Boolean) {
        llIntroductionSelf.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showAppealCommentSection(isShown: Boolean) {
        llAppealComment.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    // checkedJob is the preselected index into job_male. The tapped index both picks the label
    // shown through setJob and is the value sent to updateJob, so label and stored value always
    // refer to the same array entry.
    override fun showMaleJobDialog(checkedJob: Int) {
        val jobNames = resources.getStringArray(R.array.job_male)
        context?.let {
            DialogUtil.showSingleChoiceDialog(it, getString(R.string.profile_reg_job), jobNames, checkedJob,
                DialogInterface.OnClickListener { di, i ->
                    di.dismiss()
                    val jobName = jobNames[i]
                    setJob(jobName)
                    registerProfilePresenter.updateJob(i)
                })
        }
    }

    // Passes color = true so the chosen text switches to the primary text colour. The index sent
    // to updateLoveAffair is the position in love_affair.
    override fun showLoveAffairDialog(checked: Int) {
        val affairNames = resources.getStringArray(R.array.love_affair)
        context?.let {
            DialogUtil.showSingleChoiceDialog(it, getString(R.string.my_profile_love_affair), affairNames, checked,
                DialogInterface.OnClickListener { di, i ->
                    val affairName = affairNames[i]
                    setLoveAffair(affairName, true)
                    registerProfilePresenter.updateLoveAffair(i)
                    di.dismiss()
                })
        }
    }

    // Same flow as the male dialog but over job_female, so an index only has meaning together with
    // the array it came from.
    override fun showFemaleJobDialog(checkedJob: Int) {
        val jobNames = resources.getStringArray(R.array.job_female)
        context?.let {
            DialogUtil.showSingleChoiceDialog(it, getString(R.string.profile_reg_job), jobNames, checkedJob,
                DialogInterface.OnClickListener { di, i ->
                    di.dismiss()
                    val jobName = jobNames[i]
                    setJob(jobName)
                    registerProfilePresenter.updateJob(i)
                })
        }
    }

    // The month given to and returned by Android's DatePickerDialog is zero-based (0 is January).
    // It is passed to updateBirthday unchanged.
    override fun showDatePickerDialog(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        context?.let {
            DialogUtil.showDatePickerDialog(it, year, monthOfYear, dayOfMonth, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                registerProfilePresenter.updateBirthday(year, month, day)
            })
        }
    }

    private fun handleClickAvatar() {
        registerProfilePresenter.onClickAvatar(this)
    }

    // Two image views take turns: ivAvatar shows a resource or placeholder and ivCircleAvatar
    // shows a loaded picture. This switches to the circle view. The gender value is passed to the
    // loader, and the views stay unchanged if there is no context.
    override fun showAvatarWhenUpdated(imageRequest: CircleImageRequest?, gender: Int) {
        context?.let {
            ivAvatar.visibility = View.GONE
            ivCircleAvatar.visibility = View.VISIBLE
            ImageUtil.loadCircleAvatarImageForRegisterProfile(it, imageRequest?.toURL(), gender, ivCircleAvatar)

        }
    }

    override fun hideChoiceImageText() {
        tvChooseImage.visibility = View.GONE
    }

    override fun openMediaPicker() {
        pickImageCapture()
    }

    // Loads the Uri into ivAvatar with gender 0 and hides the circle view. setImageAvatar below
    // does the opposite.
    override fun setResourceAvatar(imageUri: Uri?) {
        ImageUtil.loadCircleAvatarImage(requireContext(), imageUri, 0, ivAvatar)
        ivAvatar.visibility = View.VISIBLE
        ivCircleAvatar.visibility = View.GONE
    }

    override fun setImageAvatar(image: Uri?) {
        ivAvatar.visibility = View.GONE
        ivCircleAvatar.visibility = View.VISIBLE
        ImageUtil.loadCircleAvatarImage(requireContext(), image, 0, ivCircleAvatar)
    }

    // Asks for a single photo with cropping at a fixed aspect ratio. The result comes back through
    // onActivityResult with REQUEST_IMAGE.
    private fun pickImageCapture() {
        val options = MediaOptions.Builder()
                .setIsCropped(true)
                .setFixAspectRatio(true)
                .selectPhoto().build()
        MediaPickerActivity.open(this, REQUEST_IMAGE, options)
    }

    // Only request code 4 is handled here. Results for any other code go only to the superclass.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            4 -> onGrantStorage(grantResults)
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.setTracking(true)
    }

    // Opens the picker with the same options as pickImageCapture whenever a granted entry is
    // found. A denied or empty result array, as on a cancelled request, opens nothing.
    private fun onGrantStorage(grantResults: IntArray) {
        for (i in grantResults) {
            if (i == PackageManager.PERMISSION_GRANTED) {
                val options = MediaOptions.Builder()
                        .setIsCropped(true)
                        .setFixAspectRatio(true)
                        .selectPhoto().build()
                MediaPickerActivity.open(this, REQUEST_IMAGE, options)
            }
        }
    }

    override fun setResourceAvatar(resId: Int) {
        ivAvatar.setImageResource(resId)
        ivAvatar.visibility = View.VISIBLE
        ivCircleAvatar.visibility = View.GONE
    }

    override fun hiddenCircleAvatar() {
        ivCircleAvatar.visibility = View.GONE
    }

    // Puts a star in the warning_error colour on the region and name indicators, marking those two
    // fields as required.
    private fun appendRequire() {
        context?.let {
            tvIndicatorRegion.text = TextUtil.showSpecialColor(tvIndicatorRegion,
                    getString(R.string.star),
                    ContextCompat.getColor(it, R.color.warning_error))

            tvIndicatorName.text = TextUtil.showSpecialColor(tvIndicatorName,
                    getString(R.string.star),
                    ContextCompat.getColor(it, R.color.warning_error))
        }
    }

    // ChooseRegionAlvevelFragment takes an array of selected ids, so the single current code is
    // wrapped in a one-element array, e.g. 13 becomes [13], and SINGLE_CHOICE is requested.
    // Setting this fragment as target routes the pick back here.
    override fun goToChooseRegionFragment(regionSelectedCode: Int) {
        val regionSelectedId = IntArray(1) {
            regionSelectedCode
        }
        val chooseRegionAlvevelFragment = ChooseRegionAlvevelFragment
                .newInstance(regionSelectedId, ChooseRegionAlvevelFragment.SCREEN_NAME.SINGLE_CHOICE)
        chooseRegionAlvevelFragment.setTargetFragment(this, 0)
        navigationManager?.showPage(chooseRegionAlvevelFragment)
    }

    // Every result, whether from the media picker or from target child screens, is forwarded
    // together with this view, and the presenter decides by request code what to do.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        registerProfilePresenter.onActivityResult(requestCode, resultCode, data, this)
    }

    // Shows the placeholder text without changing the colour. setRegion switches to the primary
    // text colour once a region is set.
    override fun setEmptyRegion() {
        tvRegion.setText(R.string.profile_title_ask_me)
    }

    override fun setRegion(regionName: String?) {
        tvRegion.text = regionName
        tvRegion.setTextColor(resources.getColor(R.color.primary_text))
    }

    override fun setJob(job: String?) {
        tvJob.text = job
        tvJob.setTextColor(resources.getColor(R.color.primary_text))
    }

    override fun setJobDefault() {
        tvJob.text = getString(R.string.profile_title_ask_me)
    }

    override fun setTextName(name: String?) {
        // Detach the watcher so setting the text does not report back to the presenter
        edName.removeTextChangedListener(textNameWatcher)
        edName.setText(name)
        edName.addTextChangedListener(textNameWatcher)
    }

    // When color is false only the text changes and the current text colour is kept.
    override fun setLoveAffair(name: String?, color: Boolean) {
        tvLoveAffair.text = name
        if (color) {
            tvLoveAffair.setTextColor(resources.getColor(R.color.primary_text))
        }
    }

    override fun setWorries(message: String?) {
        tvWorries.text = message
    }

    override fun setExpertise(message: String?) {
        tvExpertise.text = message
    }

    override fun setIntroduction(message: String?) {
        tvIntroductionSelf.text = message
    }

    override fun setAppealComment(message: String?) {
        tvAppealComment.text = message
    }

    // The format resource must take the date string first and the age integer second, e.g. date
    // "1990/05/01" with age 34.
    override fun setTextBirthDay(date: String?, age: Int) {
        tvBirthday.text = String.format(getString(R.string.profile_reg_years_old_), date, age)
        tvBirthday.setTextColor(resources.getColor(R.color.primary_text))
    }

    // fragmentType tells ProfileInputFragment which field it edits. REQUEST_TEXT as the request
    // code lets the returned text be matched back in onActivityResult.
    override fun goToProfileInputFragment(data: String?, fragmentType: Int) {
        val profileInputFragment = ProfileInputFragment.newInstance(data, fragmentType)
        profileInputFragment.setTargetFragment(this, REQUEST_TEXT)
        navigationManager?.showPage(profileInputFragment)
    }

    override fun setAbout(message: String?) {
        tvAbout.text = message
    }

    override fun showInvalidRegion() {
        DialogUtil.showAlertDialog(activity, getString(R.string.edit_my_profile_title),
                getString(R.string.region_is_invalid))
    }

    override fun setBirthDay(birthDay: String?) {
        tvBirthday.text = birthDay
        tvBirthday.setTextColor(resources.getColor(R.color.primary_text))
    }

    // Pressing Yes passes the same update response to validateDataUserInfoUpdate, so the dialog
    // only holds the response until the user confirms.
    override fun showDialogReviewProfileInfo(updateRespone: UserInfoUpdateRespone?) {
        DialogUtil.showAlertDialog(activity, null, getString(R.string.profile_update_dialog_review),
                getString(R.string.common_yes),
                DialogInterface.OnClickListener { di, i-> registerProfilePresenter.validateDataUserInfoUpdate(updateRespone) })
    }

    override fun showDialogReviewAppealComment() {
        DialogUtil.showConfirmDialog(activity, null,
            getString(R.string.appeal_comment_update_dialog_review))
    }

    // Clearing the field runs through the attached watcher, so the presenter also receives an
    // empty name.
    override fun showInvalidNameDialog() {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.edit_my_profile_title), getString(R.string.name_is_empty))
        edName.setText("")
    }

    // Clears tracking, hides the keyboard and lets the presenter drop its view-related work after
    // the base class has torn down the view.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.setTracking(false)
        Utilities.hideSoftKeyboard(activity)
        registerProfilePresenter.onDestroyView()
    }

    // Only the confirm action calls onConfirmedPreviewAvatar. Dismissing the dialog sends nothing
    // to the presenter.
    override fun showPreviewAvatarDialog() {
        DialogUtil.showConfirmDialog(activity,
            getString(R.string.unapproved_image_dialog_title),
            getString(R.string.unapproved_image_dialog_content)) {
            presenter.onConfirmedPreviewAvatar()
        }
    }

    override fun showErrorDialog() {
        context?.let {
            DialogUtil.showAlertDialog(it, getString(R.string.flow_reg_dialog_fill_profile_title),
                getString(R.string.flow_reg_dialog_fill_profile_message))
        }
    }

    // The numeric API error code is passed on so the dialog can show it.
    override fun showErrorDialog(code: Int) {
        context?.let {
            DialogUtil.showApiErrorDialog(it, getString(R.string.common_error), code, getString(R.string.common_yes))
        }
    }

    override fun showUploadingDialog() {
        showProgressDialog()
    }

    override fun hideUploadingDialog() {
        hideProgressDialog()
    }

    // NEW_TASK together with CLEAR_TASK replaces the whole task with the main activity, and finish
    // closes the current activity, so Back cannot return to this screen.
    override fun goToMainActivity() {
        val mainActivity = Intent(activity, MainAlvevelActivity::class.java)
        mainActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(mainActivity)
        activity?.finish()
    }

    // Yes opens the user's profile page and No asks the presenter to return to the previous
    // screen. Nothing happens if there is no context.
    override fun goToMyPageScreen(userId: String) {
        context?.let {
            DialogUtil.showAlertDialog(it, getString(R.string.edit_my_profile_title),
                    getString(R.string.profile_reg_ask_jumpto_profile),getString(R.string.profile_reg_ask_jumpto_profile_yes),
                    DialogInterface.OnClickListener{ _, _ ->
                        val userProfileAlvevelFragment = UserProfileAlvevelFragment.newInstance(userId)
                        navigationManager?.showPage(userProfileAlvevelFragment, true, true, true)
                    }, getString(R.string.profile_reg_ask_jumpto_profile_no),
                    DialogInterface.OnClickListener { _, _ ->
                        registerProfilePresenter.comeBackPreviousScreen()
                    })
        }
    }

    // The fragment that opened this screen through setTargetFragment, or null if none did.
    override fun getTargetScreen(): Fragment? = targetFragment

    override fun goBack() {
        navigationManager?.goBack()
    }

    // True while the name-too-long alert is on screen. It keeps repeated keystrokes from stacking
    // more alerts.
    private var isShowDialogNameTooLong = false

    // The alert cannot be cancelled, so OK is the only way to close it, and OK is also the only
    // place the flag is reset. That keeps the flag in step with what is on screen.
    override fun showDialogNameTooLong() {
        if (!isShowDialogNameTooLong) {
            DialogUtil.showAlertDialog(activity, getString(R.string.edit_my_profile_title), getString(R.string.profile_name_too_long),
                    getString(R.string.common_ok), DialogInterface.OnClickListener { _, _ -> isShowDialogNameTooLong = false },
                    isCancel = false)
            isShowDialogNameTooLong = true
        }
    }

    // Edit mode and first registration are told apart only by the host activity. This screen
    // counts as editing only when hosted by MainAlvevelActivity.
    override fun isEditProfile(): Boolean {
        // Edit mode and first registration are told apart only by the host activity. This screen
        // counts as editing only when hosted by MainAlvevelActivity.
        return activity is MainAlvevelActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        registerProfilePresenter.onDestroy()
    }

    // On every edit it sends the whole text and the cursor position to the presenter, which may
    // answer through setCursorName or setTextName. setTextName detaches this watcher so its own
    // write does not come back here.
    private inner class NameWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            registerProfilePresenter.setName(s.toString(), edName.selectionStart)
        }
    }
}
