/*
 * Runs the profile register and edit screen as a presenter: it holds the UserProfileInfo being
 * edited, writes its fields into an IEditProfileView, and takes results from the pickers and the
 * text input back into that object. onCreate initializes listApiCalling and, given a bundle,
 * userProfileInfo. Both are lateinit, so onCreate must run before the view callbacks.
 * onViewCreated and fillDataForUI fill the view, and onActivityCreated fetches user info when no
 * name is present. saveData validates the fields and sends an update; on success it chains an
 * appeal-comment update and an avatar upload before navigating. listApiCalling holds the keys of
 * requests in flight and blocks a second save while any key remains.
 */
package com.alvevel.ui.screens.editprofile.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.uploader.ImageUploader
import com.base.utils.AppLog
import com.base.utils.DateUtil
import com.base.utils.DirtyWords
import com.base.utils.PermissionGrantUtils
import com.base.utils.RegionUtil
import com.base.utils.Utilities
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.CircleImageRequest
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.adjust.AdjustSdk
import com.alvevel.extensions.AppContext
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.editprofile.model.UpdateAppealCommentRequest
import com.alvevel.ui.screens.editprofile.model.UpdateAppealCommentResponse
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.editprofile.model.UserProfileInfo
import com.alvevel.ui.screens.editprofile.view.IEditProfileView
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.user.profile.model.UserInfoV2Request
import io.reactivex.disposables.CompositeDisposable
import java.nio.charset.Charset
import java.util.Calendar

class RegisterProfilePresenter(var api: Api?) : IRegisterProfilePresenter {

    /**
     * The passive view. onDestroyView sets it to null, and every call on it is null-safe, so view
     * calls made after that do nothing.
     */
    private var iEditProfileView: IEditProfileView? = null
    /**
     * The image picked in the media picker or restored from the bundle. When set, it takes
     * priority over the stored avatarId in fillDataForUI and is uploaded after a successful save.
     */
    var mImageUri: Uri? = null
    /**
     * Kept so that onDestroyView can cancel an upload that is still running.
     */
    private var imageUploader: ImageUploader? = null
    /**
     * The region code returned by the picker, where -1 means none. fillDataForUI overwrites it
     * with userProfileInfo.region, and chooseRegion passes it as the picker's start value.
     */
    var regionSelected: Int = -1
    var mRegionUtils: RegionUtil? = null
    /**
     * True only when onCreate got a bundle with neither key, which is a fresh registration. It
     * changes how setTextLoveAffair labels an unset value.
     */
    private var isRegistering: Boolean = false
    /**
     * Set after a successful user-info update and passed to MyPageAlvevelFragment as
     * load_data_again in comeBackPreviousScreen.
     */
    private var isSavedDataToServer: Boolean = false

    /**
     * Limits the fill-profile dialog to one showing per presenter instance, on top of the flag
     * persisted in UserPrefs.
     */
    private var isShowedFillProfileDialog = false

    private val disposable = CompositeDisposable()
    /**
     * Keys of requests in flight: UPDATE_USER_INFO, UPDATE_APPEAL_COMMENT and UPDATE_AVATAR. Each
     * key is added before its request and removed in both its success and failure callbacks.
     */
    private lateinit var listApiCalling: ArrayList<String>
    private var isTracking = true

    override fun initPassiveView(view: IEditProfileView) {
        this.iEditProfileView = view
    }

    /**
     * lateinit, so reading it before onCreate or handleUserInfo assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userProfileInfo: UserProfileInfo

    /**
     * Chooses the profile source from the bundle keys. With USER_PROFILE_IMAGE it restores both
     * the profile and the picked image. With only USER_PROFILE_INFO it restores the profile and
     * replaces its gender with the one stored in UserPrefs. With neither key it starts an empty
     * profile in registration mode. A null bundle leaves userProfileInfo unassigned.
     */
    override fun onCreate(bundle: Bundle?) {
        listApiCalling = arrayListOf()
        bundle?.let {
            if (it.containsKey(USER_PROFILE_IMAGE)) {
                it.getParcelable<UserProfileInfo>(USER_PROFILE_INFO)?.let {
                    this.userProfileInfo = it
                }
                it.getParcelable<Uri>(USER_PROFILE_IMAGE)?.let {
                    this.mImageUri = it
                }
            } else if (it.containsKey(USER_PROFILE_INFO)) {
                it.getParcelable<UserProfileInfo>(USER_PROFILE_INFO)?.let {
                    this.userProfileInfo = it
                }
                this.userProfileInfo.gender = UserPrefs.get().gender
            } else {
                this.userProfileInfo = UserProfileInfo()
                isRegistering = true
            }
        }
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        //Do nothing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTextForRegion(regionSelected)
        setTextForAbout(userProfileInfo.message)
        setTextForAppealComment(userProfileInfo.appealComment)
        setTextJob(userProfileInfo.job)
        // A stored name longer than 14 chars shows the warning and is cut to its first 13 chars in
        // UserPrefs. For example, a 16-char name keeps indices 0 to 12.
        UserPrefs.get().userName?.let { userName ->
            if (userName.length > 14) {
                iEditProfileView?.showDialogNameTooLong()
                UserPrefs.get().userName = userName.substring(0, 13)
            }
            setTextName(UserPrefs.get().userName!!)
        }
        // Runs before fillDataForUI, which sets the name, region and text fields again from
        // userProfileInfo, so those later values replace the ones set above.
        showFillProfileDialog()
        filterFieldsByFinishRegister()

        fillDataForUI(UserPrefs.get().gender)
    }

    /**
     * A non-empty name means the profile already arrived in the bundle, so no fetch is made.
     * Otherwise userInfoV2 is requested for the stored userId. The failure callback ignores
     * errors, and only a response with code 0 and non-null data is applied.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (userProfileInfo.name.isNotEmpty()) {
            return
        }
        val userInfoV2Request = UserInfoV2Request(userId = UserPrefs.get().userId)
        api?.userInfoV2(
                LOADER_ID_USER_INFO, userInfoV2Request,
                { response, t -> }
        ) { _, result ->
            result.data?.let {
                if (result.code == 0) {
                    handleUserInfo(it)
                }
            }
        }
    }

    override fun getTitle(): String = AppContext.getString(R.string.title_register)

    /**
     * Replaces the whole profile object, so edits made before the response arrived are lost, and
     * then repaints the view.
     */
    private fun handleUserInfo(response: UserInfoResponse) {
        userProfileInfo = UserProfileInfo.newInstance(response)
        fillDataForUI(userProfileInfo.gender)
    }

    /**
     * The birthday view stays hidden unless finishRegister is exactly 1; null or any other value
     * hides it.
     */
    private fun filterFieldsByFinishRegister() {
        val finishRegister = UserPrefs.get().finishRegister
        if (finishRegister == null || finishRegister != 1) {
            iEditProfileView?.hiddenBirthdayView()
        }
    }

    private fun showFillProfileDialog() {
        if (!isShowedFillProfileDialog) {
            showPleaseFillProfileDialog()
        }
    }

    /**
     * Shows the dialog only when finishRegister is 0 and the persisted flag is true. It then
     * clears the persisted flag so later screens skip the dialog, and sets the instance flag so
     * this presenter skips it too.
     */
    private fun showPleaseFillProfileDialog() {
        UserPrefs.get().let { userPrefs ->
            val finishRegister = userPrefs.finishRegister
            // This local val shadows the field of the same name and holds the UserPrefs flag, not
            // the instance flag.
            val isShowedFillProfileDialog = userPrefs.isShowedFillProfileDialog
            if (finishRegister != null && finishRegister == 0 && isShowedFillProfileDialog) {
                iEditProfileView?.showErrorDialog()
                this.isShowedFillProfileDialog = true
                userPrefs.isShowedFillProfileDialog = false
            }
        }
    }

    /**
     * Picks the avatar source in this order: a picked mImageUri, then a CircleImageRequest built
     * from the token and the stored avatarId, then the add-avatar placeholder. After that it
     * writes every profile field into the view and chooses which sections are visible.
     */
    private fun fillDataForUI(gender: Int) {

        val avatarId: String? = UserPrefs.get().avatarId
        val imageUri = mImageUri
        when (imageUri) {
            null -> {
                if (!TextUtils.isEmpty(avatarId)) {
                    val request = CircleImageRequest(UserPrefs.get().token, avatarId!!)
                    iEditProfileView?.showAvatarWhenUpdated(request, userProfileInfo.gender)
                } else {
                    iEditProfileView?.setResourceAvatar(R.drawable.ic_register_profile_add_avatar)
                }
            }
            else ->
                iEditProfileView?.setImageAvatar(imageUri)
        }

        userProfileInfo.let {
            setTextName(it.name)
            // The birthday is written only in edit mode; during registration its view is left as
            // it is.
            if (iEditProfileView?.isEditProfile() == true) {
                setTextBirthDay(it.birthday)
            }
            setTextForAbout(it.message)
            setTextForAppealComment(it.appealComment)
            setTextJob(it.job)
            setTextForRegion(it.region)
            // Keeps the picker's start value in step with the region now shown.
            regionSelected = userProfileInfo.region
            setTextWorries(it.worries)
            setTextExpertise(it.expertise)
            setTextIntroduction(it.introduction)
            setTextLoveAffair(it.loveAffair, isRegistering)
        }
        // A null flag counts as false. When true, the view shows the reduced set (avatar, name,
        // review mode, self introduction). Otherwise it shows region, birthday, job, appeal
        // comment and about. Love affair, worries and expertise are hidden in both cases.
        if (ReviewPrefs.get().isTurnOffUserInfo == true) {
            iEditProfileView?.showAvatarSection(isShow = true)
            iEditProfileView?.showUsernameSection(isShow = true)
            iEditProfileView?.showRegionSection(isShow = false)
            iEditProfileView?.showBirthdaySection(isShow = false)
            iEditProfileView?.showJobSection(isShow = false)
            iEditProfileView?.showReviewModeSection(isShow = true)
            iEditProfileView?.showLoveAffairSection(isShow = false)
            iEditProfileView?.showWorriesSection(false)
            iEditProfileView?.showExpertiseSection(false)
            iEditProfileView?.showIntroductionSelfSection(isShow = true)
            iEditProfileView?.showAppealCommentSection(false)
            iEditProfileView?.showAboutMeSection(false)
        } else {
            iEditProfileView?.showAvatarSection(isShow = true)
            iEditProfileView?.showUsernameSection(isShow = true)
            iEditProfileView?.showRegionSection(isShow = true)
            iEditProfileView?.showBirthdaySection(isShow = true)
            iEditProfileView?.showJobSection(isShow = true)
            iEditProfileView?.showReviewModeSection(isShow = false)
            iEditProfileView?.showLoveAffairSection(isShow = false)
            iEditProfileView?.showWorriesSection(false)
            iEditProfileView?.showExpertiseSection(false)
            iEditProfileView?.showIntroductionSelfSection(isShow = false)
            iEditProfileView?.showAppealCommentSection(true)
            iEditProfileView?.showAboutMeSection(true)
        }
    }

    override fun onDestroy() {
       disposable.dispose()
    }

    override fun chooseRegion() {
        iEditProfileView?.goToChooseRegionFragment(regionSelected)
    }

    /**
     * Dispatches on the request code. Each branch acts only on RESULT_OK, and any other code or
     * result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, fragment: Fragment) {
        // Region picker result
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val regionSelectedArray = data.getIntArrayExtra("extra_region_selected")
                // Takes the first element of the returned array. A missing or empty array gives
                // -1, which leaves userProfileInfo.region unchanged.
                regionSelected = if (regionSelectedArray != null && regionSelectedArray.isNotEmpty()) regionSelectedArray[0] else -1

                if (regionSelected != -1) {
                    userProfileInfo.region = regionSelected
                }
            }

        // Profile text input result
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A missing text becomes the empty string. Only userProfileInfo changes in this
                // branch; nothing is written to the view.
                val text = it.getStringExtra("key_data") ?: ""
                // The target codes match those sent by the click methods: 0 about, 3 worries, 4
                // expertise, 5 introduction and 6 appeal comment. Codes 1 and 2 fill typeMan and
                // fetish. Any other code is ignored.
                when (it.getIntExtra("key_target_type", 0)) {
                    0 -> {
                        userProfileInfo.message = text
                    }
                    1 -> {
                        userProfileInfo.typeMan = text
                    }
                    2 -> {
                        userProfileInfo.fetish = text
                    }
                    3 -> {
                        userProfileInfo.worries = text
                    }
                    4 -> {
                        userProfileInfo.expertise = text
                    }
                    5 -> {
                        userProfileInfo.introduction = text
                    }
                    6 -> {
                        userProfileInfo.appealComment = text
                    }
                }
            }
        } else if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {
            // Checks the storage permission again with request code 4 and opens the picker only if
            // it is granted.
            if (PermissionGrantUtils.verify(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4)) {
                iEditProfileView?.openMediaPicker()
            }
        // Media picker result
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            // Each selected item overwrites mImageUri, so when several items are returned the last
            // one wins. The cropped URI is preferred and the original is the fallback. A null list
            // is only logged.
            val selectedItems = MediaPickerActivity.getMediaItemSelected(data)
            if (selectedItems != null) {
                for (item in selectedItems) {
                    mImageUri = item.uriCropped
                    if (mImageUri == null) {
                        mImageUri = item.uriOrigin
                    }
                    mImageUri?.let {
                        iEditProfileView?.setResourceAvatar(it)
                    }
                }
            } else {
                AppLog.e("Error to get media, NULL")
            }
        }
    }

    /**
     * Limits the name to 14 bytes in Shift_JIS, where ASCII takes 1 byte and full-width characters
     * take 2. For example, a 16-letter ASCII name is cut to its first 14 letters. A cursor at 16
     * then moves back by the 2 dropped chars to 14.
     */
    override fun setName(name: String, cursorIndex: Int) {

        val sjis = Charset.forName("Shift_JIS")
        val bytes = name.toByteArray(sjis)

        val newName = if (bytes.size <= 14) {
            name
        } else {
            iEditProfileView?.showDialogNameTooLong()

            var end = name.length
            // Drops one char from the end at a time and re-encodes the prefix each time until it
            // fits in 14 bytes.
            while (end > 0 && name.substring(0, end).toByteArray(sjis).size > 14) end--
            val modifiedName = name.substring(0, end)
            iEditProfileView?.setTextName(modifiedName)
            // Moves the cursor left by the number of dropped chars and then clamps it into range.
            var cursorPos = cursorIndex - (name.length - modifiedName.length)
            if (cursorPos < 0) {
                cursorPos = 0
            }
            if (cursorPos > modifiedName.length) {
                cursorPos = modifiedName.length - 1
            }
            iEditProfileView?.setCursorName(cursorPos)
            modifiedName
        }

        // The model always receives the name after cutting; the view text was replaced above only
        // when a cut happened.
        userProfileInfo.name = newName
    }

    private fun setTextForRegion(region: Int) {
        if (mRegionUtils == null) {
            mRegionUtils = RegionUtil()
        }

        // An empty name from RegionUtil shows the empty-region state instead of a label.
        val regionText = mRegionUtils!!.getRegionName(region)
        if (TextUtils.isEmpty(regionText)) {
            iEditProfileView?.setEmptyRegion()
        } else {
            iEditProfileView?.setRegion(regionText)
        }
    }

    private fun setTextName(text: String) {
        iEditProfileView?.setTextName(text)
    }

    private fun setTextForAppealComment(message: String) {
        iEditProfileView?.setAppealComment(message)
    }

    private fun setTextForAbout(message: String) {
        iEditProfileView?.setAbout(message)
    }

    /**
     * There are three cases. During registration a negative index shows the ask-me text with
     * false. A valid index shows its entry. Any other index, including a negative one in edit
     * mode, falls back to the first entry of the array.
     */
    private fun setTextLoveAffair(index: Int, isRegister: Boolean) {
        val loveAffairs = MyApplication.get().resources.getStringArray(R.array.love_affair);

        if (isRegister && index < 0) {
            val text = AppContext.getString(R.string.profile_title_ask_me)
            iEditProfileView?.setLoveAffair(text, false)
        } else if (index >= 0 && index < loveAffairs.size) {
            iEditProfileView?.setLoveAffair(loveAffairs[index], isRegister = true)
        } else {
            iEditProfileView?.setLoveAffair(loveAffairs[0], isRegister = true)
        }
    }

    private fun setTextWorries(message: String?) {
        iEditProfileView?.setWorries(message)
    }

    private fun setTextExpertise(message: String?) {
        iEditProfileView?.setExpertise(message)
    }

    private fun setTextIntroduction(message: String?) {
        iEditProfileView?.setIntroduction(message)
    }

    /**
     * A blank or unparsable birthday leaves the view unchanged. Otherwise the YYYYMMDD value is
     * shown in display format together with the age computed from it.
     */
    private fun setTextBirthDay(birthDay: String) {
        if (birthDay.isBlank()) {
            return
        }
        val dateInitial = DateUtil.getDateByFormat(birthDay, DateUtil.YYYYMMDD)
        dateInitial?.let {
            iEditProfileView?.setTextBirthDay(DateUtil.getDateByFormat(dateInitial, DateUtil.YYYYMMDD_DISPLAY),
                DateUtil.getAge(dateInitial))
        }

    }

    /**
     * Gender 0 selects the male job list and any other value selects the female list. An
     * out-of-range index, such as -1, shows the default job text.
     */
    private fun setTextJob(jobIndex: Int) {
        val gender = UserPrefs.get().gender
        // Gender 0 is male
        val array: Array<String> =
                MyApplication.get().resources.getStringArray(if (gender == 0) R.array.job_male else R.array.job_female)

        if (jobIndex >= 0 && jobIndex < array.size) {
            iEditProfileView?.setJob(array[jobIndex])
        } else {
            iEditProfileView?.setJobDefault()
        }
    }

    /**
     * Only genders 0 and 1 open a dialog; any other value does nothing.
     */
    override fun chooseJob() {
        val gender = UserPrefs.get().gender
        if (gender == 0) {
            iEditProfileView?.showMaleJobDialog(userProfileInfo.job)
        } else if (gender == 1) {
            iEditProfileView?.showFemaleJobDialog(userProfileInfo.job)
        }
    }

    override fun chooseLoveAffair() {
        iEditProfileView?.showLoveAffairDialog(userProfileInfo.loveAffair)
    }

    override fun updateJob(position: Int) {
        userProfileInfo.job = position
    }

    override fun updateLoveAffair(position: Int) {
        userProfileInfo.loveAffair = position
    }

    /**
     * Starts the picker at the stored birthday if it parses, otherwise at today. Calendar.MONTH is
     * 0-based and is passed through unchanged.
     */
    override fun chooseBirthday() {
        val dateTmp = DateUtil.getDateByFormat(userProfileInfo.birthday, DateUtil.YYYYMMDD)
        val calendar = Calendar.getInstance()
        if (dateTmp != null) {
            calendar.time = dateTmp
        }

        val year = calendar.get(Calendar.YEAR)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH)

        iEditProfileView?.showDatePickerDialog(year, month, day)
    }

    /**
     * monthOfYear is 0-based like Calendar.MONTH, so 0 is January. The time of day comes from now,
     * but only the date is formatted and stored.
     */
    override fun updateBirthday(year: Int, monthOfYear: Int, dayOfMonth: Int) {

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        userProfileInfo.birthday = DateUtil.getDateByFormat(calendar.time, DateUtil.YYYYMMDD)

        val dateInitial = DateUtil.getDateByFormat(calendar.time, DateUtil.YYYYMMDD_DISPLAY)
        iEditProfileView?.setTextBirthDay(dateInitial, DateUtil.getAge(calendar.time))
    }

    /**
     * The second argument is the target code that onActivityResult uses to decide which field
     * receives the returned text.
     */
    override fun clickAbout() {
        iEditProfileView?.goToProfileInputFragment(userProfileInfo.message, 0)
    }

    override fun clickAppealComment() {
        iEditProfileView?.goToProfileInputFragment(userProfileInfo.appealComment, 6)
    }

    override fun clickWorries() {
        iEditProfileView?.goToProfileInputFragment(userProfileInfo.worries, 3)
    }

    override fun clickExpertise() {
        iEditProfileView?.goToProfileInputFragment(userProfileInfo.expertise, 4)
    }

    override fun clickIntroductionSelf() {
        iEditProfileView?.goToProfileInputFragment(userProfileInfo.introduction, 5)
    }

    /**
     * The region must be positive unless isTurnOffUserInfo is true, and a null flag counts as
     * false. A region of 0 or -1 fails and shows the invalid-region message. The apply block
     * computes the failure flag and returns its negation.
     */
    override fun isRegionValid(): Boolean {
        (!(ReviewPrefs.get().isTurnOffUserInfo ?: false) && userProfileInfo.region <= 0).apply {
            if (this) {
                iEditProfileView?.showInvalidRegion()
            }

            return !this
        }
    }

    private fun isNameValid(name: String, context: Context): Boolean {
        val strWithOutFullSpace = name.replace("\u3000", " ")
        var subStringResult = strWithOutFullSpace
        var start = 0
        var end = strWithOutFullSpace.length -1
        var startFound = false

        // Trim control characters and spaces from both ends
        while (start <= end) {
            // Until the first non-space char is found, the front char is tested; after that, the
            // back char is tested.
            val c = if (!startFound) strWithOutFullSpace[start] else strWithOutFullSpace[end]
            val isSpace = c.toInt() <= 32
            if (!startFound) {
                if (!isSpace) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!isSpace) {
                    break
                }
                end--
            }
        }


        if (TextUtils.isEmpty(subStringResult.subSequence(start, end + 1).toString())) {
            iEditProfileView?.showInvalidNameDialog()
            return false
        }

        return !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, name, context)
    }

    /**
     * Unlike the worries, expertise and introduction checks below, empty text still goes through
     * the banned-word check here.
     */
    private fun isAboutValid(about: String, context: Context): Boolean {
        return !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, about, context)
    }

    private fun isAppealCommentValid(appealComment: String, context: Context): Boolean {
        return !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, appealComment, context)
    }

    /**
     * My worries
     */
    private fun isMyWorriesValid(myWorries: String, context: Context): Boolean {
        return myWorries.isEmpty() || !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, myWorries, context)
    }

    /**
     * expertise
     */
    private fun isExpertiseValid(expertise: String, context: Context): Boolean {
        return expertise.isEmpty() || !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, expertise, context)
    }

    /**
     * Introduction
     */
    private fun isIntroductionValid(introduction: String, context: Context): Boolean {
        return introduction.isEmpty() || !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, introduction, context)
    }

    /**
     * The checks stop at the first failure because of ||, so only that check's dialog can appear.
     * The about, worries, expertise and introduction arguments are only validated. The request
     * itself is built from userProfileInfo, while name and appealComment are passed on to the
     * success handling.
     */
    override fun saveData(appealComment: String, name: String, about: String, context: Context, worries: String, expertise: String, introduction: String) {

        if (!isNameValid(name, context) || !isRegionValid() || !isAboutValid(about, context) ||
            !isAppealCommentValid(appealComment, context) || !isMyWorriesValid(worries, context) || !isExpertiseValid(expertise, context) || !isIntroductionValid(introduction, context)) {
            return
        }

        // Returns while any update, appeal-comment or avatar request is still listed, so repeated
        // taps do not send a second update.
        if (listApiCalling.isNotEmpty()) {
            return
        }

        val userInfoUpdateRequest: UserInfoUpdateRequest?

        when (iEditProfileView?.isEditProfile()) {
            false -> {
                userInfoUpdateRequest = UserInfoUpdateRequest()
                userInfoUpdateRequest.token = UserPrefs.get().token
                userInfoUpdateRequest.about = userProfileInfo.message
                userInfoUpdateRequest.userName = userProfileInfo.name
                userInfoUpdateRequest.region = userProfileInfo.region
                userInfoUpdateRequest.gender = userProfileInfo.gender
                // -1 is the unset value here. job and joinHours are left out when they are -1 or
                // lower, the four choice fields are sent as null, and a negative loveAffair is
                // sent as 0.
                if (userProfileInfo.job > -1) userInfoUpdateRequest.job = userProfileInfo.job
                userInfoUpdateRequest.fetish = userProfileInfo.fetish
                userInfoUpdateRequest.typeMan = userProfileInfo.typeMan
                userInfoUpdateRequest.hobby = userProfileInfo.hobby
                userInfoUpdateRequest.typeMan = userProfileInfo.typeMan
                userInfoUpdateRequest.fetish = userProfileInfo.fetish
                userInfoUpdateRequest.cuteType = if (userProfileInfo.cuteType == -1) null else userProfileInfo.cuteType
                userInfoUpdateRequest.marriedHistory = if (userProfileInfo.marriedHistory == -1) null else userProfileInfo.marriedHistory
                userInfoUpdateRequest.aboutYourHusband = if (userProfileInfo.aboutYourHusband == -1) null else userProfileInfo.aboutYourHusband
                userInfoUpdateRequest.aboutYourStyle = if (userProfileInfo.aboutYourStyle == -1) null else userProfileInfo.aboutYourStyle
                if (userProfileInfo.joinHours > -1) userInfoUpdateRequest.joinHours = userProfileInfo.joinHours
                if (userProfileInfo.loveAffair > -1) userInfoUpdateRequest.loveAffair = userProfileInfo.loveAffair else userInfoUpdateRequest.loveAffair = 0
                userInfoUpdateRequest.myWorries = userProfileInfo.worries
                userInfoUpdateRequest.expertise = userProfileInfo.expertise
                userInfoUpdateRequest.introduction = userProfileInfo.introduction
            }
            true, null -> {
                userInfoUpdateRequest = UserInfoUpdateRequest.newInstance(UserPrefs.get().token, userProfileInfo)
            }
        }
        iEditProfileView?.showUploadingDialog()

        // The key is added before the call and removed in both callbacks, so the lock clears on
        // success and on failure.
        listApiCalling.add(UPDATE_USER_INFO)
        api?.updateUserInfo(UPDATE_USER_INFO, userInfoUpdateRequest,
                { _, _ ->
                    listApiCalling.remove(UPDATE_USER_INFO)
                    iEditProfileView?.hideUploadingDialog()
                },
                { loaderId, result ->
                    listApiCalling.remove(UPDATE_USER_INFO)
                    iEditProfileView?.hideUploadingDialog()
                    handleUpdateUserInfo(result.code, result.data, appealComment, name)

                    val dateTmp = DateUtil.getDateByFormat(userProfileInfo.birthday, DateUtil.YYYYMMDD)
                    val birthday = dateTmp?.let {
                        DateUtil.getDateByFormat(it, DateUtil.YYYYMMDD_DISPLAY)
                    }

                })
    }

    /**
     * On code 0 it stores the name, marks the data as saved, starts the appeal-comment update and
     * records the registration event if needed. A review response shows the review dialog;
     * otherwise validateDataUserInfoUpdate continues to the avatar upload. The flags are then
     * written from the response. A null response skips both. Any other code shows the error dialog
     * with that code.
     */
    private fun handleUpdateUserInfo(code: Int, updateRespone: UserInfoUpdateRespone?, appealComment: String, pName: String) {
        if (code == 0) {

            //Change name
            UserPrefs.get().userName = pName

            isSavedDataToServer = true

            //if success, call API update AppealComment
            requestUpdateAppealComment(appealComment)

            // Read before the lines below overwrite finishRegister, so the event fires on the save
            // that completes registration.
            val finishRegister = UserPrefs.get().finishRegister
            if (finishRegister == null || finishRegister != 1) {
                AdjustSdk.trackEvent(AdjustSdk.TRACK_FINISH_REGISTER)

            }
            updateRespone?.let {
                if (it.isReview) {
                    iEditProfileView?.showDialogReviewProfileInfo(it)
                } else {
                    //Check DataUserInfoUpdate
                    validateDataUserInfoUpdate(updateRespone)
                }
            }

            updateRespone?.let {
                val userPres = UserPrefs.get()
                userPres.let { preference ->

                    preference.finishRegister = it.finishRegisterFlag
                    preference.ageVerification = it.verificationFlag

                    //Update loginBonusId
                    preference.loginBonusImageId = it.loginBonusImgId
                }

                DateUtil.getDateByFormat(it.regDate, DateUtil.yyyyMMddHHmmss)
            }

        } else {
            iEditProfileView?.showErrorDialog(code)
        }
    }

    /**
     * Writes both flags from the response, or null if there is no response, then uploads the
     * picked avatar or navigates straight away.
     */
    override fun validateDataUserInfoUpdate(updateRespone: UserInfoUpdateRespone?) {
        val userPrefs = UserPrefs.get()
        //Update FinishRegisterFlag
        userPrefs.finishRegister = updateRespone?.finishRegisterFlag
        //updateAgeVerificationFlag
        userPrefs.ageVerification = updateRespone?.verificationFlag
        uploadAvatarToServer(mImageUri)
    }

    /**
     * The three ImageUploader callbacks are start, success and failure. Start adds UPDATE_AVATAR;
     * success and failure remove it and hide the dialog. An approved image (isApproved == 1)
     * becomes the avatarId and the screen navigates away. Otherwise the imgId is stored as pending
     * and the preview dialog is shown. onConfirmedPreviewAvatar later navigates away. A failure
     * stays on this screen.
     */
    private fun uploadAvatarToServer(mImageUri: Uri?) {
        if (mImageUri != null) {
            imageUploader = ImageUploader(
                    {
                        listApiCalling.add(UPDATE_AVATAR)
                    },
                    { result: ApiResponse<UploadImageResponse> ->
                        listApiCalling.remove(UPDATE_AVATAR)
                        iEditProfileView?.hideUploadingDialog()
                        val response = result.data
                        if (response?.isApproved == 1) {
                            val avatarId = response?.imgId
                            UserPrefs.get().avatarId = avatarId

                            goToOtherScreen(UserPrefs.get().userId)

                        } else {
                            //Set image avatar pending
                            UserPrefs.get().listPendingAvata = response?.imgId
                            iEditProfileView?.showPreviewAvatarDialog()
                        }
                    },
                    { _: Int ->
                        listApiCalling.remove(UPDATE_AVATAR)
                        iEditProfileView?.hideUploadingDialog()
                    }
            )

            // The hash is computed by Utilities from the image URI and sent with the upload
            // request.
            val hashString = Utilities.getMD5EncryptedString(mImageUri)

            val uploadImageRequest =
                    UserPrefs.get().token?.let { token -> UploadImageRequest(token, UploadImageRequest.AVATAR, mImageUri, hashString) }
            imageUploader?.execute(uploadImageRequest)

        } else {
            iEditProfileView?.hideUploadingDialog()
            goToOtherScreen(UserPrefs.get().userId)
        }
    }

    /**
     * Edit mode opens the user's page, and a null userId does nothing. In every other case,
     * including a detached view, goToMainActivity is called, which does nothing when the view is
     * null.
     */
    private fun goToOtherScreen(userId: String?) {
        if (iEditProfileView?.isEditProfile() == true) {
            userId?.let {
                iEditProfileView?.goToMyPageScreen(it)
            }
        } else {
            iEditProfileView?.goToMainActivity()
        }
    }

    /**
     * Runs under the UPDATE_APPEAL_COMMENT key. A success without data is ignored.
     */
    private fun requestUpdateAppealComment(appealComment: String) {
        val request = UpdateAppealCommentRequest(appealComment)
        listApiCalling.add(UPDATE_APPEAL_COMMENT)
        api?.updateAppealComment(UPDATE_APPEAL_COMMENT, request,
                { _, _ ->
                    listApiCalling.remove(UPDATE_APPEAL_COMMENT)
                },
                { _, result ->
                    listApiCalling.remove(UPDATE_APPEAL_COMMENT)
                    result.data?.let {
                        handleUpdateAppealComment(result.code, it)
                    }
                })
    }

    /**
     * With code 0 and no review pending, the returned comment is stored in UserPrefs. A comment
     * under review shows a dialog only if it is non-empty. Any non-zero code is ignored.
     */
    private fun handleUpdateAppealComment(code: Int, appealCommentResponse: UpdateAppealCommentResponse) {
        if (code == 0) {
            val isReview = appealCommentResponse.isReviewed
            if (!isReview) {
                UserPrefs.get().appealComment = appealCommentResponse.appealComment
            } else {
                if (!TextUtils.isEmpty(appealCommentResponse.appealComment)) {
                    iEditProfileView?.showDialogReviewAppealComment()
                }
            }
        }
    }

    override fun onClickAvatar(fragment: Fragment) {
        // Uses the same permission check and request code 4 as the 1212 result branch. When the
        // permission is not granted, nothing opens here.
        if (PermissionGrantUtils.verify(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4)) {
            iEditProfileView?.openMediaPicker()
        }
    }

    /**
     * Posted to a Handler on the current thread's Looper, so it runs after the work in progress.
     * The view is read inside the post, so a view destroyed before then is skipped.
     */
    override fun comeBackPreviousScreen() {
        val handler = Handler()
        handler.post {
            val targetFragment: Fragment? = iEditProfileView?.getTargetScreen()
            if (targetFragment is MyPageAlvevelFragment) {
                //Reload data
                val intent = Intent()
                intent.putExtra("load_data_again", isSavedDataToServer)
                // Hands request code 1 and the load_data_again flag straight to
                // MyPageAlvevelFragment so it can decide whether to reload.
                targetFragment.onActivityResult(1, Activity.RESULT_OK, intent)
            }
            iEditProfileView?.goBack()
        }
    }

    override fun onConfirmedPreviewAvatar() {
        goToOtherScreen(UserPrefs.get().userId)
    }

    /**
     * Cancels the pending user-info update and any image upload, then drops the view so that later
     * callbacks skip their view calls.
     */
    override fun onDestroyView() {
        api?.cancelRequest(UPDATE_USER_INFO)
        imageUploader?.cancel(true)
        iEditProfileView = null
    }

    override fun setTracking(isTracking: Boolean) {
        this.isTracking = isTracking
    }

    /**
     * The bundle keys are read in onCreate. The request keys are passed to Api as loader ids and
     * also serve as the entries of listApiCalling.
     */
    companion object {
        const val USER_PROFILE_IMAGE = "user_profile_image"
        const val USER_PROFILE_INFO = "user_profile_info"
        const val UPDATE_AVATAR = "update.avatar"
        const val LOADER_ID_USER_INFO = "load.user.info"
        const val UPDATE_USER_INFO = "update.user.info"
        const val UPDATE_APPEAL_COMMENT = "update.appeal.comment"
    }
}
