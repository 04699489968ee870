/*
 * Shows the signed-in user's own page: avatar, name, point balance, an editable appeal comment,
 * buzz and backstage counters, and a three-column grid of menu shortcuts. Which entries appear
 * depends on ReviewPrefs flags, the account type and the user's gender. The fragment is the
 * passive view of an IMyPagePresenter built in onCreate and attached on every onResume. It
 * forwards lifecycle events, text changes and activity results to the presenter, which calls back
 * into the update, show and goto methods. Taps either open a page directly through
 * navigationManager or ask the presenter to act first. Editing the appeal comment shows a
 * transparent overlay and an update button; the Done key, the back key, a tap on the overlay or
 * the update button hides them again.
 */
package com.alvevel.ui.screens.mypage.presenter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.GridLayoutManager

import com.base.custom.view.DispatchTouchLayout
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.alvevel.CircleImageRequest
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.customview.BottomBarTop
import com.alvevel.customview.EditTextMultiLineImeOptions
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.calllog.view.CallLogAlvevelFragment
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment
import com.alvevel.ui.screens.connection.view.ConnectionAlvevelFragment
import com.alvevel.ui.screens.editprofile.model.UserProfileInfo
import com.alvevel.ui.screens.editprofile.view.EditProfileAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.mypage.IMyPagePresenter
import com.alvevel.ui.screens.mypage.model.ItemMyPage
import com.alvevel.ui.screens.mypage.model.MyPageInfoResponse
import com.alvevel.ui.screens.mypage.view.MyPageAdapter
import com.alvevel.ui.screens.mypage.view.MyPagePresenter
import com.alvevel.ui.screens.onlinealertlist.view.OnlineAlertListAlvevelFragment
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import com.alvevel.ui.screens.template.TemplateAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

import kotlinx.android.synthetic.main.fragment_mypage.*

import java.text.NumberFormat
import java.util.Locale

/**
 * Registers itself as the click listener for every tappable view, as the IME key callback of the
 * multi-line edit text, and as the touch-dispatch listener of the root layout.
 */
class MyPageAlvevelFragment : BaseAppFragment(), IMyPageView, View.OnClickListener,
    EditTextMultiLineImeOptions.OnClickIme, DispatchTouchLayout.OnDispatchListener {
    /**
     * Assigned in onCreate and returned by getPresenter, so any use of presenter before onCreate
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var myPagePresenter: IMyPagePresenter
    private lateinit var myPageAdapter: MyPageAdapter
    /**
     * Backing list handed to MyPageAdapter. setUpRecyclerView clears it before refilling, so a
     * recreated view does not duplicate the entries.
     */
    private val listItemMyPage = arrayListOf<ItemMyPage>()
    override fun getLayoutRes(): Int = R.layout.fragment_mypage
    override var hasBottomBar: Boolean = true
    override fun getPresenter(): IMyPagePresenter
        = myPagePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPagePresenter = MyPagePresenter(api)
        hasActionbar = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainAlvevelActivity)?.checkActivePage()
        setUpRecyclerView()
        registerEvents()
        setupReviewModes()
    }

    private fun setupReviewModes() {
        val isShowInModeReview = ReviewPrefs.get().isAlvevelPassReview
        // takeIf yields GONE only when the pass-review flag is set; otherwise the elvis falls back
        // to VISIBLE.
        appealCommentMyPage.visibility = View.GONE.takeIf { isShowInModeReview } ?: View.VISIBLE
        lnlBuzz.visibility = View.GONE.takeIf { isShowInModeReview } ?: View.VISIBLE
    }

    private fun setAppealCommentHint() {
        val isTurnOffReview = ReviewPrefs.get().isTurnOffReviewMode
        // Uses the my-page hint when review mode is turned off, and the account hint otherwise.
        val resourceString = if (isTurnOffReview) {
            R.string.appeal_comment_hint_my_page
        } else {
            R.string.appeal_comment_hint_account_google
        }
        edtAppealCommentMyPage.setHint(resourceString)
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches this view before onResume on every resume, so the presenter always has a
        // view when it starts its work.
        presenter.initPassiveView(this)
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { Utilities.hideSoftKeyboard(it) }
        presenter.onDestroyView()
    }

    private fun setUpRecyclerView() {
        val context = context ?: return
        listItemMyPage.clear()
        // Account types 2 and 3 hide the backstage entry here and also skip the help and
        // information items further down.
        if (ReviewPrefs.get().accountType == 2 || ReviewPrefs.get().accountType == 3) {
            lnlBackStage.visibility = View.GONE
        } else {
            lnlBackStage.visibility = View.VISIBLE
        }
        // Each type code is matched by a branch in onClickItemMyPage. For example, account type 2,
        // pass-review off and gender 1 give five items: point, online alert, call waiting, call
        // like and call setting.
        listItemMyPage.add(ItemMyPage(0, context.getString(R.string.mypage_point), null, R.drawable.ic_point))
        // The free-point entry needs all three conditions: review mode off, gender 0, and the
        // free-point flag explicitly false.
        if (ReviewPrefs.get().isTurnOffReviewMode && UserPrefs.get().gender == 0 && ReviewPrefs.get().isEnableGetFreePoint == false) {
            listItemMyPage.add(ItemMyPage(9, context.getString(R.string.mypage_free_point), null, R.drawable.ic_free_point))
        }
        listItemMyPage.add(ItemMyPage(4, context.getString(R.string.mypage_online_alert), null, R.drawable.ic_notification_mypage))
        listItemMyPage.add(ItemMyPage(6, context.getString(R.string.mypage_call_waiting), null, R.drawable.ic_call_mypage))
        listItemMyPage.add(ItemMyPage(1, context.getString(R.string.mypage_call_like), null, R.drawable.ic_like_new))
        listItemMyPage.add(ItemMyPage(3, context.getString(R.string.mypage_call_setting), null, R.drawable.ic_call_setting))
        if (ReviewPrefs.get().accountType != 2 && ReviewPrefs.get().accountType != 3) {
            listItemMyPage.add(ItemMyPage(2, context.getString(R.string.mypage_help), null, R.drawable.ic_person_mypage))
            listItemMyPage.add(ItemMyPage(8, context.getString(R.string.mypage_info), null, R.drawable.ic_infomation))
        }
        // Review filtering runs after the list is fully built, so it can remove entries added by
        // any of the branches above.
        setupReviewModeListItem()
        myPageAdapter = MyPageAdapter(requireContext(), listItemMyPage) {
            onClickItemMyPage(it)
        }
        rcvMyPage.hasFixedSize()
        rcvMyPage.isNestedScrollingEnabled = false
        // Three columns, so the five-item example above lays out as one full row and a row of two.
        rcvMyPage.layoutManager = GridLayoutManager(context, 3)
        rcvMyPage.adapter = myPageAdapter
    }

    private fun setupReviewModeListItem() {
        val isShowInModeReview = ReviewPrefs.get().isAlvevelPassReview
        if (isShowInModeReview) {
            // In pass-review mode only types 0, 1 and 9 can survive; with type 9 absent, the grid
            // shows just point and call like.
            listItemMyPage.removeAll {
                it.type == 2 || it.type == 3 || it.type == 4 || it.type == 6 || it.type == 8
            }
        }
    }

    private fun onClickItemMyPage(item: ItemMyPage?) {
        // A null item matches no branch, so the tap is ignored.
        when (item?.type) {
            // call setting
            3 -> {
                presenter.goToCallSetting()
            }
            // information
            8 -> {
                navigationManager?.showPage(WebViewAlvevelFragment.newInstance(11))
            }
            // online alert
            4 -> {
                navigationManager?.showPage(OnlineAlertListAlvevelFragment())
            }
            5 -> {
                navigationManager?.showPage(TemplateAlvevelFragment.newInstance(TemplateAlvevelFragment.STYLE_MY_PAGE))
            }
            6 -> {
                navigationManager?.showPage(CallLogAlvevelFragment())
            }
            // call like
            1 -> {
                if (ReviewPrefs.get().isAlvevelPassReview) {
                    // In pass-review mode the connection page replaces the root page instead of
                    // being pushed on top of this one.
                    navigationManager?.changeRootPage(ConnectionAlvevelFragment.newInstance(1, true), false)
                } else {
                    navigationManager?.showPage(ConnectionAlvevelFragment.newInstance(1, true))
                }
            }
            // help
            2 -> {
                navigationManager?.showPage(WebViewAlvevelFragment.newInstance(10))
            }
            // point purchase
            0 -> {
                navigationManager?.showPage(WebViewAlvevelFragment.newInstance(13))
                // The presenter resets user info as soon as the point page opens, so the balance
                // can be reloaded on return.
                presenter.resetUserInfo()
            }
            // free point
            9 -> {
                navigationManager?.showPage(WebViewAlvevelFragment.newInstance(12))
            }
        }
    }

    /**
     * registerEvent listener to view
     */
    private fun registerEvents() {
        // The textWatcher property is initialised when the fragment is constructed, so it is ready
        // by the time onViewCreated calls this method.
        edtAppealCommentMyPage.addTextChangedListener(textWatcher)
        edtAppealCommentMyPage.onClickIme = this
        btnUpdateAppealComment.setOnClickListener(this)
        tvMyProfile.setOnClickListener(this)
        btnPoint.setOnClickListener(this)
        imvSetting.setOnClickListener(this)
        imgAvatarMyPage.setOnClickListener(this)
        imgAvatarMyPageBlank.setOnClickListener(this)
        imvPen.setOnClickListener(this)
        lnlBuzz.setOnClickListener(this)
        lnlBackStage.setOnClickListener(this)
        myPageRoot.setDispatchListener(this)
        viewTransparent.setOnClickListener(this)
        setAppealCommentHint()
        onListenerEdtAppealComment()
    }

    private fun onListenerEdtAppealComment() {
        // The Done action consumes the event and closes the overlay; any other action returns
        // false and falls through to the default handling.
        edtAppealCommentMyPage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideViewTransparent()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Returning false lets the EditText still take focus and place the cursor after the
        // overlay is shown.
        edtAppealCommentMyPage.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                showViewTransparent()
            }
            return@setOnTouchListener false
        }
    }

    private fun showViewTransparent() {
        // The guard stops the fade from restarting on every touch while the overlay is already
        // visible.
        if (viewTransparent.visibility == View.GONE) {
            viewTransparent.visibility = View.VISIBLE
            btnUpdateAppealComment.visibility = View.VISIBLE
            fadeInAnimation()
        }
    }

    private fun hideViewTransparent() {
        if (viewTransparent.visibility == View.VISIBLE) {
            viewTransparent.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the button's layout space, so the layout does not
            // shift when editing ends.
            btnUpdateAppealComment.visibility = View.INVISIBLE
            edtAppealCommentMyPage.clearFocus()
        }
        // The keyboard is hidden even when the overlay was already gone.
        Utilities.hideSoftKeyboard(activity)
    }

    private fun fadeInAnimation() {
        val set = AnimatorSet()
        // Fades the overlay's alpha from 0 to 1 over 1000 ms.
        set.duration = 1000
        set.playTogether(
                ObjectAnimator.ofFloat(viewTransparent, "alpha", 0f, 1f)
        )
        set.start()
    }

    override fun updateAppealComment() {
        // Trims surrounding whitespace from the stored comment; a null comment clears the field.
        edtAppealCommentMyPage.setText(UserPrefs.get().appealComment?.trim())
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            presenter.onTextChanged(s, start, before, count)
        }
    }

    /**
     * Updates the user avatar, user name and point count.
     */
    override fun updateUserView() {
        val avatarId = UserPrefs.get().avatarId
        if (avatarId != null) {
            // A non-null but empty avatarId keeps the blank placeholder visible, yet the image
            // load is still attempted.
            if (!TextUtils.isEmpty(avatarId)) {
                imgAvatarMyPageBlank.visibility = View.GONE
            }
            val imageRequestValues = CircleImageRequest(UserPrefs.get().token, avatarId)
            ImageUtil.loadCircleAvatarImage(activity, imageRequestValues.toURL(), UserPrefs.get().gender, imgAvatarMyPage)
        }
        userNameMyPage.text = UserPrefs.get().userName
        // A missing balance shows as 0. Locale.US grouping turns 12345 into "12,345", and values
        // of 0 or 1 take the zero/singular suffix. activity!! throws if the fragment is detached.
        val point = UserPrefs.get().numberPoint ?: 0
        val formatPoint = NumberFormat.getNumberInstance(Locale.US).format(point)
        tvPoint.text = formatPoint + activity!!.getString(if (point <= 1) R.string.mypage_point_text_zero else R.string.mypage_point_text)
    }

    override fun updateUi(myPageInfo: MyPageInfoResponse) {
        tvBuzz.text = myPageInfo.buzzNumber.toString()
        // The backstage count is shown in its abbreviated form from backstageNumberMini.
        tvBackStage.text = myPageInfo.backstageNumberMini()
    }

    override fun onClick(v: View?) {
        when (v) {
            btnUpdateAppealComment -> {
                // Sends the current text to the presenter first, then closes the keyboard and the
                // overlay.
                presenter.updateAppealComment(edtAppealCommentMyPage.text.toString())
                Utilities.hideSoftKeyboard(activity)
                hideViewTransparent()
            }
            imvSetting -> {
                navigationManager?.showPage(SettingsAlvevelFragment())
            }
            btnPoint -> {
                navigationManager?.showPage(WebViewAlvevelFragment.newInstance(13))
            }
            // When userId is null, the three profile targets do nothing.
            tvMyProfile -> UserPrefs.get().userId?.let { navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(it)) }
            imgAvatarMyPage -> UserPrefs.get().userId?.let { navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(it)) }
            imgAvatarMyPageBlank -> UserPrefs.get().userId?.let { navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(it)) }
            imvPen -> {
                presenter.editProfile()
            }
            lnlBuzz -> {
                val targetFragment = NavigationHelper.getBuzzFragment(3)
                // Sets this fragment as the target with request code 0 before the buzz page is
                // shown.
                targetFragment.setTargetFragment(this, 0)
                navigationManager?.showPage(targetFragment)
                presenter.resetUserInfo()
            }
            lnlBackStage -> {
                // The presenter resolves the backstage data and answers through gotoBackstage;
                // user info is reset straight after.
                presenter.backstage()
                presenter.resetUserInfo()
            }
            viewTransparent -> {
                hideViewTransparent()
            }
        }
    }

    override fun showUploadingDialog() {
        // Swaps the main content for the loading text; hideUploadingDialog restores it.
        rlMypageMainView.visibility = View.GONE
        tvLoadingData.visibility = View.VISIBLE
    }

    override fun hideUploadingDialog() {
        tvLoadingData.visibility = View.GONE
        rlMypageMainView.visibility = View.VISIBLE
    }

    override fun showErrorDialog(code: Int) {
        context?.let {
            DialogUtil.showApiErrorDialog(it, getString(R.string.common_error), code, getString(R.string.common_yes))
        }
    }

    override fun showDirtyWordErrorDialog(dirtyWord: String) {
        // Formats the offending word into the alert text.
        DialogUtil.showAlertDialog(activity, null, getString(R.string.dirty_word_alert_content, dirtyWord))
    }

    override fun updateUiAppealComment(appealComment: String) {
        edtAppealCommentMyPage.setText(appealComment)
        edtAppealCommentMyPage.clearFocus()
    }

    override fun updateNumberFootPrint(numberFootPrint: Int) {
        // Skipped when there is no bottom bar controller.
        bottomBarController?.setBadges(BottomBarTop.ItemBottomBar.FOOT_PRINT, numberFootPrint)
    }

    /**
     * Empty on purpose: this view does not restyle the update button.
     */
    override fun changeStateButtonAppealComment(background: Int,) {}

    override fun gotoEditProfileScreen(userProfileInfo: UserProfileInfo) {
        val editProfileFragment = EditProfileAlvevelFragment.newInstance(userProfileInfo)
        // The edit result comes back through onActivityResult with this request code and is
        // handled by the presenter's handleResultBack.
        editProfileFragment.setTargetFragment(this, EDIT_PROFILE_REQUEST_CODE)
        navigationManager?.showPage(editProfileFragment, false, true, false)
    }

    override fun gotoCallSettingScreen() {
        val callSettingFragment = CallSettingAlvevelFragment()
        navigationManager?.showPage(callSettingFragment)
    }

    override fun gotoBackstage(userId: String, userName: String, avataId: String, backstageNumber: Int) {
        val backstageFragment = BackstageManagementAlvevelFragment.newInstance(this, userId, userName, avataId, backstageNumber)
        navigationManager?.showPage(backstageFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All result handling, including EDIT_PROFILE_REQUEST_CODE, is left to the presenter.
        presenter.handleResultBack(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun showLoadingDialog() {
        showProgressDialog()
    }

    override fun hiddenLoadingDialog() {
        hideProgressDialog()
    }

    override fun showReviewAppealCommentDialog(appealComment: String) {
        // Shows the review notice as an alert that cannot be dismissed by touching outside it.
        DialogUtil.showAlertDialog(activity, null,
                getString(R.string.appeal_comment_update_dialog_review),
                getString(R.string.common_yes),
                isCanTouchOutside = false
        )
    }

    companion object {
        const val LOAD_USER_INFO_AGAIN = "load_data_again"
        const val EDIT_PROFILE_REQUEST_CODE = 1
    }

    fun requestGetAppealComment() {
        // Goes through myPagePresenter directly, so callers must wait until onCreate has run.
        myPagePresenter.requestGetAppealComment()
    }

    override fun onTouchDown(x: Float, y: Float) {
        // Coordinates are truncated to ints. The keyboard is hidden only when the touch-down falls
        // inside the main content view.
        if (Utilities.isViewContains(myPageRoot, rlMypageMainView, x.toInt(), y.toInt())) {
            context?.let { Utilities.hideSoftKeyboard(it) }
        }
    }

    override fun onClickKey(keyCode: Int, event: KeyEvent) {
        // The back key from the multi-line edit text ends editing, the same way as tapping the
        // overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideViewTransparent()
        }
    }

    override fun countNumberTextChanged(numb: String) {
        // Shows the character count string exactly as the presenter formats it.
        countCharacter.text = numb
    }
}
