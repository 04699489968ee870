/*
 * Shows one user's profile page inside a parent UserProfileAlvevelFragment, which can page between
 * several such pages. newInstance packs the user, the user index and the page index into
 * arguments; onCreate reads them and builds the presenter, and onViewCreated binds this view to it
 * and asks it for data. The presenter calls back into fillData, which copies the response into a
 * UserProfileInformation and wires the avatar, picture strip, like star and call/video/chat
 * buttons. A collapsing app bar offset listener switches between the large header and a compact
 * user bar, scales the interactive buttons and enables pull-to-refresh only when fully expanded.
 * The options button toggles a popup top panel whose gift, alert, block and report actions run
 * only for another user of a different gender.
 */
package com.alvevel.ui.screens.user.profile.view

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.PermissionGrantUtils
import com.base.utils.RegionUtil
import com.google.android.material.appbar.AppBarLayout
import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.customview.AppBarTracking
import com.alvevel.customview.TopUserProfilePanel
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.backstage.passiveView.adapter.PublicPictureAdapter
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.buzzdetail.view.BuzzDetailFragment
import com.alvevel.ui.screens.cargo.view.CargoGiftAlvevelFragment
import com.alvevel.ui.screens.chat.listener.OnMemoClickListener
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter.Companion.PICTURE_TYPE
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.memo.MemoAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.details.OldBuzzDetailAlvevelFragment
import com.alvevel.ui.screens.onlinealertsetting.view.OnlineAlertSettingAlvevelFragment
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment
import com.alvevel.ui.screens.tutorial.TutorialHandle
import com.alvevel.ui.screens.user.profile.UserProfileListener
import com.alvevel.ui.screens.user.profile.model.UserProfileInformation
import com.alvevel.ui.screens.user.profile.presenter.IUserProfilePagerPresenter
import com.alvevel.ui.screens.user.profile.presenter.UserProfilePagerPresenter
import kotlinx.android.synthetic.main.fragment_user_profile_pager.*
import java.util.ArrayList
import kotlin.math.abs

/**
 * Acts as the passive view for UserProfilePagerPresenter and also serves as tutorial handle, click
 * listener, memo listener, popup dismiss listener and app bar tracker, so most overrides are
 * callbacks the presenter or hosts invoke.
 */
class UserProfilePagerAlvevelFragment : BaseAppChatFragment(), IUserProfilePagerView,
        UserProfileListener,
        TutorialHandle, View.OnClickListener, OnMemoClickListener, PopupWindow.OnDismissListener, AppBarTracking {

    /**
     * Assigned in onCreate only when the arguments carry a user; setUserVisibleHint checks
     * isInitialized before touching it because that callback can arrive before onCreate.
     */
    private lateinit var userProfilePagerPresenter: UserProfilePagerPresenter
    /**
     * Created again on every showTopPanel call and dismissed in onDestroyView so the popup does
     * not outlive the fragment's views.
     */
    private var popupTopPanel: PopupWindow? = null
    private var popupChatMemo: PopupWindow? = null

    private var topPanelLayout: TopUserProfilePanel? = null
    override fun isHasActionbar(): Boolean = false
    /**
     * Time of the last popup dismissal in milliseconds; onClick ignores the options button for 125
     * ms after it, so a tap on that button which dismisses the popup as an outside touch does not
     * reopen it at once.
     */
    private var timeShowMenuTop: Long = 0
    /**
     * Negative total scroll range of the app bar, set in a posted runnable; stays 0 until that
     * runnable has run.
     */
    private var mAppBarMaxOffset: Int = 0
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded, down to
     * mAppBarMaxOffset when fully collapsed.
     */
    private var mAppBarOffset: Int = 0

    override fun getLayoutRes(): Int = R.layout.fragment_user_profile_pager

    override fun getPresenter(): IUserProfilePagerPresenter {
        return userProfilePagerPresenter
    }

    private lateinit var publicPictureAdapter: PublicPictureAdapter

    /**
     * Copied from the parent in onCreate; when false, displayButtonNext hides both the next and
     * previous arrows.
     */
    private var isFromTop: Boolean = false
    var userInfo: UserInfoResponse? = null
    /**
     * Position of this user among the pages; getInt returns 0 when the key is absent, and it is
     * null only when there are no arguments at all.
     */
    var indexUser: Int? = 0
    var indexPage: Int? = 0
    var isShowPopup:Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent must be a UserProfileAlvevelFragment; any other parent throws
        // ClassCastException here.
        isFromTop = (parentFragment as UserProfileAlvevelFragment).isFromTop
        // The three arguments are the ones newInstance stores under the companion keys.
        userInfo = arguments?.getParcelable(USER_PROFILE)
        indexUser = arguments?.getInt(INDEX_USER)
        indexPage = arguments?.getInt(INDEX_PAGE)
        // The presenter is only built when a user was passed; it receives the user before
        // presenter.onCreate runs.
        userInfo?.let {
            userProfilePagerPresenter = UserProfilePagerPresenter(getApi())
            presenter.getArg(it, USER_PROFILE)
        }
        presenter.onCreate(savedInstanceState)

    }


    /**
     * The view is bound to the presenter before fillData and updateFavorite so presenter callbacks
     * find it; initView must run before registerListener and before any popup is shown, since it
     * creates topPanelLayout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userProfilePagerPresenter.initPassiveView(this)
        presenter.fillData()
        presenter.updateFavorite()

        (activity as AppCompatActivity).setSupportActionBar(toolbarUserProfile)
        userInfo?.let {
            updateStateFavorite(it.isFavorite)
        }
        initView()
        registerListener()

    }

    /**
     * The memo page targets the parent fragment with REQUEST_MEMO, so the memo result goes to the
     * parent rather than to this page.
     */
    override fun showMemo(memo: String, userId: String) {
        val memoFragment = MemoAlvevelFragment.newInstance(memo, userId)
        memoFragment.setTargetFragment(parentFragment, REQUEST_MEMO)
        navigationManager?.showPage(memoFragment)
    }

    /**
     * Restores the header after the popup closes: when the app bar is expanded the compact bar is
     * hidden again and the background turns transparent; when collapsed the compact bar stays and
     * keeps the header background.
     */
    override fun onDismiss() {
        timeShowMenuTop = System.currentTimeMillis()
        isShowPopup = false
        if(appBarExpanded){
            layoutUserBar.visibility = View.GONE
            appBarContent.setBackgroundResource(R.drawable.bg_transparent)
        }else{
            appBarContent.setBackgroundResource(R.drawable.bg_header_actionbar_home)
        }

    }

    /**
     * True whenever the app bar is short of full collapse, unlike isAppBarExpanded, which needs
     * offset exactly 0.
     */
    override val isAppBarExpanding get() = appBarExpanded

    /**
     * Flips only at the fully collapsed boundary, so the header swap and button scaling run once
     * per transition instead of on every offset change.
     */
    private var appBarExpanded: Boolean = true

    /**
     * True when the bar sits at either end of its range; before mAppBarMaxOffset is set it is 0,
     * so every offset counts as idle.
     */
    private var mAppBarIdle = false
    /**
     * Called from onActivityCreated, after the views exist; the scrim setup runs inside the
     * palette callback, and the offset listener is attached regardless of whether that setup
     * succeeds.
     */
    private fun setUpAppBarLayout() {
        // Any failure while loading the default avatar bitmap or generating its palette is
        // swallowed so the offset listener below still gets attached.
        try {
            ImageUtil.getBitmapFromVectorDrawable(
                    requireContext(), R.drawable.ic_default_avatar)?.let { bitmap ->
                Palette.from(bitmap).generate { palette ->

                    collapsing?.setContentScrimResource(R.color.white)
                    collapsing?.setStatusBarScrimColor(ContextCompat.getColor(
                            activity as Context, R.color.black_trans80))
                }
            }
        } catch (ignore: Exception) {
        }


        // Runs on every pixel of app bar movement and drives swipe-refresh enabling, idle
        // tracking, the compact bar, the button scaling and the presenter's interactive state.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            swipeLayoutProfilePager?.let {
                // Pull-to-refresh only works with the header fully expanded; at any other offset a
                // downward drag scrolls the app bar instead.
                it.isEnabled = offset == 0
                mAppBarOffset = offset
                // Example with a 600 px scroll range: offsets 0 and -600 are idle, -300 is not.
                mAppBarIdle = mAppBarOffset >= 0 || mAppBarOffset <= mAppBarMaxOffset
                // Full collapse is detected by comparing the absolute offset with the scroll
                // range; with range 600, offset -600 collapses and any other offset counts as
                // expanded.
                if (abs(offset) == appBarLayout.totalScrollRange) {
                    if (appBarExpanded) {
                        appBarExpanded = false
                        layoutUserBar?.visibility = View.VISIBLE
                        appBarContent?.setBackgroundResource(R.drawable.bg_header_actionbar_home)
                        scaleDownInteractive()
                    }

                } else {
                    if (!appBarExpanded) {
                        appBarExpanded = true
                        layoutUserBar?.visibility = View.GONE
                        appBarContent?.setBackgroundResource(R.drawable.bg_transparent)
                        scaleUpInteractive()
                    }
                }
                // Called on every offset change, not only at transitions, so the presenter always
                // receives the latest expanded state.
                presenter.showInterActive(appBarExpanded)

            }

        })
        // The scroll range is read in a posted runnable rather than immediately and stored
        // negated, matching the sign of the offsets.
        appBarLayout?.let {
            it.post { mAppBarMaxOffset = -it.totalScrollRange }
        }
    }

    /**
     * These two flags start in the full-size state, so the first scaleUpInteractive call does
     * nothing and only a collapse can start the first animation.
     */
    private var isScalingDownInteractive = false
    private var isScalingUpInteractive = true

    /**
     * Shrinks the interactive buttons to 80% when the bar collapses; a repeated call while already
     * shrunk returns early and does not restart the animation.
     */
    private fun scaleDownInteractive(){
        if(isScalingDownInteractive){return}
        isScalingUpInteractive = false
        isScalingDownInteractive = true
        // The pivot is the horizontal centre and bottom edge of the layout, so it shrinks toward
        // its bottom; fillAfter keeps the 0.8 scale once the 300 ms animation ends.
        val scaleAnimation = ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f).apply {
            fillAfter = true
            duration = 300
        }
        layoutInteractive.startAnimation(scaleAnimation)
    }

    /**
     * Reverses scaleDownInteractive from 0.8 back to full size with the same pivot and duration,
     * guarded the same way against restarts.
     */
    private fun scaleUpInteractive(){
        if(isScalingUpInteractive){return}
        isScalingUpInteractive = true
        isScalingDownInteractive = false
        val scaleAnimation =  ScaleAnimation(0.8f,1f,  0.8f,1f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f).apply {
            fillAfter = true
            duration = 300
        }
        layoutInteractive.startAnimation(scaleAnimation)
    }

    /**
     * Shows the options panel below the toolbar, sized to fill the content area under the action
     * bar.
     */
    private fun showTopPanel() {
        val styledAttributes = activity!!.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val mActionBarSize = styledAttributes.getDimension(0, 0f)
        styledAttributes.recycle()
        // Example: a 1800 px content layout and a 168 px action bar give a popup 1632 px tall; the
        // popup is created non-focusable.
        val height = activity!!.findViewById<FrameLayout>(R.id.contentLayout).height

        popupTopPanel = PopupWindow(topPanelLayout,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    height - mActionBarSize.toInt(), false)
        // Closes the popup window when touching outside of it

        popupTopPanel?.setOnDismissListener(this)
        // With outside touches enabled, a tap outside the popup dismisses it and triggers
        // onDismiss, which records the time used by the options-button guard.
        popupTopPanel?.isOutsideTouchable = true
        popupTopPanel?.showAsDropDown(toolbarUserProfile)
    }

    /**
     * Builds the options panel and its listener once per view; every panel action except close
     * repeats the same check that the profile is not the current user and that the genders differ.
     */
    private fun initView() {
        topPanelLayout = TopUserProfilePanel(activity)
        // The extra send-gift label is shown only when review mode is off and gifts are not turned
        // off; its tap opens the cargo gift page for this user.
        if (ReviewPrefs.get().isTurnOffReviewMode && !ReviewPrefs.get().isTurnOffShowGift) {
            tvFakeSendGiftUserProfile.visibility = View.VISIBLE
            tvFakeSendGiftUserProfile.setOnClickListener { userInfo?.userId?.let { clickBanerGift(it) } }
        } else {
            tvFakeSendGiftUserProfile.visibility = View.GONE
        }
        displayButtonNext()
        // The larger bottom padding is used when the current user is female and is not viewing her
        // own profile; updateViewUserInformation can later reset it for same-gender profiles.
        updatePaddingLayoutInteractive(UserPrefs.get().isFemale && !UserPrefs.get().isMe(userInfo?.userId))
        // Every action other than onClose compares against the presenter's gender, so it does
        // nothing until the presenter has one that differs from the current user's.
        topPanelLayout?.setListener(object : TopUserProfilePanel.OnTopPanelListener {
            override fun onGift() {
                if(userInfo?.userId != UserPrefs.get().userId &&
                        presenter.getGender() != UserPrefs.get().gender){
                    onClickGift()
                }
            }

            override fun onOnlineAlert() {
                if(userInfo?.userId != UserPrefs.get().userId &&
                        presenter.getGender() != UserPrefs.get().gender){
                    onOnlineAlertClick()
                }
            }

            override fun onBlock() {
                if(userInfo?.userId != UserPrefs.get().userId &&
                        presenter.getGender() != UserPrefs.get().gender){
                    DialogUtil.showAlertDialog(activity as Context,
                                               getString(R.string.chat_screen_block_dialog_title),
                                               String.format(getString(R.string.chat_screen_block_dialog_message),
                                                             userInfo?.userName),
                                               getString(R.string.common_yes),
                                               DialogInterface.OnClickListener { dialog, which ->
                                                   presenter.requestAddBlockUser(userInfo?.userId
                                                           ?: "")
                                               },
                                               getString(R.string.common_cancel), null, null, true
                    )
                }
            }

            override fun onReport() {
                if(userInfo?.userId != UserPrefs.get().userId &&
                        presenter.getGender() != UserPrefs.get().gender){
                    onReportUser(userInfo?.userId ?: "")
                }
            }

            override fun onClose() {
                popupTopPanel?.dismiss()
            }
        })
    }



    /**
     * Next/previous arrows are shown only for pages opened from the top list: index 0 shows only
     * next, 2 shows only previous, 3 hides both, and any other index, including null, shows both.
     */
    private fun displayButtonNext() {
        if (isFromTop) {
            when (indexUser) {
                0 -> {
                    imPreviousProfile.visibility = View.GONE
                    imNextProfile.visibility = View.VISIBLE
                }
                2 -> {
                    imNextProfile.visibility = View.GONE
                    imPreviousProfile.visibility = View.VISIBLE
                }
                3 -> {
                    imNextProfile.visibility = View.GONE
                    imPreviousProfile.visibility = View.GONE
                }
                else -> {
                    imNextProfile.visibility = View.VISIBLE
                    imPreviousProfile.visibility = View.VISIBLE
                }
            }
        } else {
            imNextProfile.visibility = View.GONE
            imPreviousProfile.visibility = View.GONE
        }
    }

    /**
     * The back, options, next and previous buttons all route through onClick, which tells them
     * apart by view identity.
     */
    private fun registerListener() {
        btnBack.setOnClickListener(this)
        btnOptions.setOnClickListener(this)
        imNextProfile.setOnClickListener(this)
        imPreviousProfile.setOnClickListener(this)

        //Add listener for swipe layout

        swipeLayoutProfilePager?.setOnRefreshListener {
            // A pull triggers presenter.loadData; setStateSwipeLayout is how the spinner is
            // switched on or off.
            presenter.loadData()
        }
    }

    /**
     * Unlike updateAccessPage, this override also turns on the main activity's notification
     * display.
     */
    override fun updateAccessPages() {
        presenter.updateAccessPages()
        setShowNotification(true)
    }

    fun updateAccessPage() {
        presenter.updateAccessPages()
    }

    override fun onResume() {
        super.onResume()
        presenter.updateUserName()
    }

    /**
     * Popups are dismissed after the presenter is told, so neither window stays attached to a
     * destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
        popupTopPanel?.dismiss()
        popupChatMemo?.dismiss()
    }


    override fun isSyncAction(): Boolean {
        return presenter.isShowActionBar()
    }


    /**
     * The app bar is set up here, after super and the presenter have handled the activity
     * creation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onActivityCreated(savedInstanceState)
        setUpAppBarLayout()
    }

    /**
     * Set in fillData; the detail-picture pages receive its negation, so before any data arrives
     * they receive true.
     */
    private var isSameGender = false
    /**
     * Entry point for presenter data: it records the gender match, fills the info layout, resets
     * the presenter's full-data field, then binds the header, the public pictures and the favorite
     * star from one UserProfileInformation.
     */
    override fun fillData(userInfoResponse: UserInfoResponse) {
        isSameGender = UserPrefs.get().gender == userInfoResponse.gender
        layoutInfoUser.fillData(userInfoResponse)
        presenter.resetFieldFullData()
        val status = userInfoResponse.getStatus() ?: ""
        // A null status becomes an empty string; getLastLoginTime is passed in two argument
        // positions.
        val userProfileInformation: UserProfileInformation = UserProfileInformation(
                userInfoResponse.getAvataId(),
                userInfoResponse.getAppealComment(),
                userInfoResponse.getLastLoginTime(),
                status,
                userInfoResponse.getUserName(),
                userInfoResponse.getGender(),
                userInfoResponse.isVoiceCallWaiting(),
                userInfoResponse.isVideoCallWaiting(),
                userInfoResponse.isCalling(),
                userInfoResponse.getUserId(),
                userInfoResponse.getListImg(),
                userInfoResponse.backstageNumber,
                userInfoResponse.buzzNumber,
                userInfoResponse.isFavorite,
                userInfoResponse.isAlt,
                userInfoResponse.getAge(),
                userInfoResponse.getRegion(),
                userInfoResponse.getJob(),
                userInfoResponse.typeMan,
                userInfoResponse.getLastLoginTime(),
                userInfoResponse.isOnline,userInfoResponse.isLikeAva(),userInfoResponse.getBuzzAvaId()
        )
        updateViewUserInformation(userProfileInformation)
        updateListPublicPicture(userProfileInformation)
        updateStateFavorite(userProfileInformation.isFavorite)
    }

    /**
     * The backstage label is wired on every call; the horizontal picture list is rebuilt with a
     * new adapter when there are images and hidden when the list is null or empty.
     */
    private fun updateListPublicPicture(userProfileInformation: UserProfileInformation) {
        tvBackstageProfile.setOnClickListener { onPrivateImageClick(userProfileInformation) }
        val listImg = userProfileInformation.listImg
        if (listImg != null && listImg.isNotEmpty()) {
            listPublicPicture.visibility = View.VISIBLE
            // Taps report the position, which onPublicImageClick uses as the starting image in the
            // detail page.
            publicPictureAdapter = PublicPictureAdapter(listImg,
                                                        context) { position, _ ->
                onPublicImageClick(position, listImg, userProfileInformation.gender, userProfileInformation.userId)
            }
            listPublicPicture.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            listPublicPicture.adapter = publicPictureAdapter

        } else {
            listPublicPicture.visibility = View.GONE
        }
    }

    /**
     * Nothing opens when buzzId is null; pass-review mode opens the older detail page with the id
     * only, otherwise the newer page also receives the images and their type.
     */
    override fun showBuzzDetail(buzzId: String?,
                                images: List<Image>,
                                imageType: PICTURE_TYPE) {
        if (buzzId != null) {
            val fragment: Fragment = if (ReviewPrefs.get().isAlvevelPassReview) {
                OldBuzzDetailAlvevelFragment.newInstance(buzzId)
            } else {
                  BuzzDetailFragment.newInstance(buzzId,images,imageType)
            }
            navigationManager?.showPage(fragment)
        }
    }
    internal fun showDetailPicture(userId: String,
                                   image: Image,
                                   imageType: PICTURE_TYPE) {
        navigationManager?.showPage(DetailPictureAlvevelFragment.newInstance(imageType, image, userId))
    }

    /**
     * Always uses the TIMELINE picture type and passes whether the viewer's gender differs from
     * this profile's.
     */
    override fun goToDetailPictureScreen(position: Int, list: ArrayList<Image>, userId: String) {
        val fragment = DetailPictureAlvevelFragment.newInstance(PICTURE_TYPE.TIMELINE, position, list, userId, !isSameGender)
        navigationManager?.showPage(fragment)
    }

    /**
     * Like goToDetailPictureScreen but with a caller-chosen type, the extra true flag and the
     * profile gender.
     */
    override fun goToDetailPicture(imageType: PICTURE_TYPE, position: Int, list: ArrayList<Image>, gender: Int, userId: String) {
        val fragment = DetailPictureAlvevelFragment.newInstance(imageType, position, list, userId, !isSameGender, true, gender)
        navigationManager?.showPage(fragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data, (activity as Context))
    }

    private fun onClickGift(){
        presenter.onClickGift()
    }

    /**
     * Nothing happens when userInfo or its id is null; a null name is sent as an empty string.
     */
    override fun onOnlineAlertClick(){
        userInfo?.let { userInfo ->
            userInfo.userId?.let { presenter.gotoOnlineAlert(it, this.userInfo?.userName ?:"") }
        }

    }


    override fun showNotEnoughPointDialog(currentTypeAction: Int) {
        BuyPointUtils.showDialog(this,currentTypeAction)
    }
    override fun gotoHomeScreen() {
        navigationManager?.changeRootPage(NavigationHelper.getTopFragment(),false)
    }

    override fun navigateBack() {
        navigationManager?.goBack()
    }

    /**
     * True only when hosted by UserProfileAlvevelFragment; several other members cast the parent
     * to that type without checking.
     */
    override val isUserProfile: Boolean
        get() = parentFragment is UserProfileAlvevelFragment

    override fun updateUserInfo(userInfoResponse: UserInfoResponse) {
        (parentFragment as UserProfileAlvevelFragment).updateUserInfo(userInfoResponse)
    }

    override fun setTextOnlineAlerted() {
        getTopPanelView()?.setTextAlerted()
    }

    override fun setTextOnlineAlert() {
        getTopPanelView()?.setTextAlert()
    }


    /**
     * Shows the user-facing report types as a single-choice list; the selected index goes to
     * onReportUserSelected.
     */
    override fun onReportUser(userId: String) {
        val adapterTitle = resources.getString(R.string.dialog_confirm_report_user_title)
        val reportTypeContent = resources.getStringArray(R.array.report_user_type)
        val reportTypeDialog = AlertDialog.Builder(requireContext())
        reportTypeDialog.setTitle(adapterTitle)
        val reportTypeAdapter = ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item, reportTypeContent)
        reportTypeDialog.setAdapter(reportTypeAdapter) { dialog, which ->
            onReportUserSelected(userId, dialog, which)
        }
        reportTypeDialog.show()
    }

    /**
     * Index 0 of the list is not treated as a report type: choosing it only dismisses the top
     * panel without reporting.
     */
    private fun onReportUserSelected(userId: String, dialog: DialogInterface, which: Int) {
        // For later entries the label is looked up in the report_type array and its index becomes
        // the type sent to the presenter.
        if (which > 0) {
            val reportType = getResources().getStringArray(R.array.report_type)
            val reportTypeContent = getResources().getStringArray(R.array.report_user_type)
            val keyValue = reportTypeContent[which]
            var typeReport = 0
            // The loop does not stop at the first match, so the last equal entry wins; with no
            // match typeReport stays 0. Example: if report_user_type[2] equals report_type[3], the
            // report is sent with type 3.
            for (i in reportType.indices) {
                if (keyValue == reportType[i]) {
                    typeReport = i
                }
            }
            presenter.reportUser(userId, typeReport)
        }
        popupTopPanel?.dismiss()
    }

    /**
     * Inside the profile parent the parent opens the gift page; otherwise a gift page is shown
     * directly with this fragment as target and request code 1000.
     */
    override fun gotoGiftFragment(userId: String, userName: String) {
        if (parentFragment is UserProfileAlvevelFragment) {
            (parentFragment as UserProfileAlvevelFragment).gotoGiftFragment(userId, userName)
        } else {
            val giftFragment = GiftAlvevelFragment.newInstance(userId, userName, true, "")
            giftFragment.setTargetFragment(this, 1000)
            navigationManager?.showPage(giftFragment)
        }
    }

    override fun gotoChat(userId: String, avatarId: String, userName: String, gender: Int, isVoiceCallWaiting: Boolean, isVideoCallWaiting: Boolean, isCalling: Boolean,isNavigationBack:Boolean) {
        navigationManager?.showPage(
                ChatAlvevelFragment.newInstance(userId, avatarId, userName, gender, isVoiceCallWaiting, isVideoCallWaiting, isCalling, true))

    }


    /**
     * The message format receives the user name twice; confirming calls presenter.onClickGift.
     */
    override fun showConfirmAddedFavoriteDialog(userName: String) {
        val title = getString(R.string.profile_add_to_favorites_title)
        val message = getString(R.string.profile_add_to_favorites_message)
        val formattedMessage = String.format(message, userName, userName)
        val negativeText = getString(R.string.common_cancel)
        val positiveText = getString(R.string.common_yes)
        DialogUtil.showAlertDialog(activity, title, formattedMessage, positiveText,
                                   DialogInterface.OnClickListener { dialog, which ->
                                       presenter.onClickGift()
                                   }, negativeText)


    }


    override fun showConfirmRemovedFavoriteDialog(userName: String) {
        val title = getString(R.string.profile_remove_from_favorites_title)
        val message = getString(R.string.profile_remove_from_favorites_message)
        val formattedMessage = String.format(message, userName)
        DialogUtil.showAlertDialog(activity,
                                   title,
                                   formattedMessage,
                                   getString(R.string.common_ok))

    }

    /**
     * Casts the parent without checking, tells it to update its meet-people state, then leaves
     * this page.
     */
    override fun setAddBlockUserStatus() {
        (parentFragment as UserProfileAlvevelFragment).setStateMeetPeopleFragment()
        navigationManager?.goBack()
    }

    /**
     * The gift prompt appears only when review mode is off and gifts are shown; the star is set to
     * favored either way.
     */
    override fun onAddFavoriteSuccess(userName: String, favoriteStatus: Int,userId:String) {
        if(ReviewPrefs.get().isTurnOffReviewMode && !ReviewPrefs.get().isTurnOffShowGift){
            showAddFavoriteDialog(userName,userId)
        }
        setFavored(userId)
    }

    private fun showAddFavoriteDialog(userName: String,userId:String) {
        val message = getString(R.string.profile_add_to_favorites_message)
        val formattedMessage = String.format(message, userName)
        val title = getString(R.string.profile_add_to_favorites_title)
        val positiveText = getString(R.string.common_yes)
        val negativeText = getString(R.string.common_no)
        DialogUtil.showAlertDialog(activity, title, formattedMessage, positiveText,
            DialogInterface.OnClickListener { dialog, which ->
                navigationManager?.showPage(
                GiftAlvevelFragment.newInstance(userId, userName, false, "")
                )
        }, negativeText)
    }

    /**
     * Always shows the removal notice, then clears the star.
     */
    override fun onRemoveFavoriteSuccess(userName: String, favoriteStatus: Int,userId:String) {
        showRemoveFavoriteDialog(userName)
        setUnFavorite(userId)
    }

    private fun showRemoveFavoriteDialog(userName: String) {
        val title = getString(R.string.profile_remove_from_favorites_title)
        val message = getString(R.string.profile_remove_from_favorites_message)
        val formattedMessage = String.format(message, userName)
        DialogUtil.showAlertDialog(activity, title, formattedMessage)
    }

    /**
     * Updates the cached user only when the id matches this profile; a call in progress clears
     * both waiting flags whatever values were passed. It is handed to MyCallManager.executeCall as
     * a callback in onCall.
     */
    internal fun updateStatusCall(userId: String?, isCalling: Boolean, isVoiceCallWaiting: Boolean, isVideoWaiting: Boolean) {
        if (userId == userInfo?.userId) {
            userInfo?.isVideoCallWaiting = isVideoWaiting
            userInfo?.isVoiceCallWaiting = isVoiceCallWaiting
            if (isCalling) {
                userInfo?.isVideoCallWaiting = false
                userInfo?.isVoiceCallWaiting = false
            }
        }
    }

    override fun onFavorite() {
        presenter.onClickFavorite()
    }



    /**
     * Only the star image changes; the userId argument is not used.
     */
    override fun setFavored(userId: String) {
        updateStateFavorite(true)
    }

    override fun setUnFavorite(userId: String) {
        updateStateFavorite(false)
    }

    /**
     * Calls to oneself are dropped, and nothing happens when there is no navigation manager.
     */
    override fun onCall(callType: Int,idUser:String) {
        if(idUser == UserPrefs.get().userId){
            return
        }
        navigationManager?.let {navigationManager ->
            if (callType == 1) {
                    MyCallManager.executeCall(1,activity,navigationManager,this::updateStatusCall,{ true },{},{},UserPrefs.get().userName
                            ?: "",idUser)
            } else {
                MyCallManager.executeCall(0,activity,navigationManager,this::updateStatusCall,{ true },{},{},UserPrefs.get().userName
                        ?: "",idUser)
            }
        }

    }



    /**
     * Stored for the page, but no shown code in this file reads it back.
     */
    override fun setIsMyProfile(isMyProfile: Boolean) {
        this.isMyProfile = isMyProfile
    }

    private var isMyProfile: Boolean = false

    override fun goToDetailPictureScreen(
            imageType: PICTURE_TYPE,
            position: Int,
            list: ArrayList<Image>,
            userId: String
    ) {

        val fragment =
                DetailPictureAlvevelFragment.newInstance(imageType, position, list, userId, !isSameGender)
        navigationManager?.showPage(fragment)
    }

    /**
     * Opens the backstage page only for another user and only when a parent fragment exists, which
     * becomes the page's target; a null picture list counts as 0 images.
     */
    override fun gotoBackStageWithParentTarget(userProfileInformation: UserProfileInformation) {
        if (!UserPrefs.get().isMe(userProfileInformation.userId)) {
            parentFragment?.let {
                val parentTarget = it
                navigationManager?.showPage(BackstageManagementAlvevelFragment.newInstance(parentTarget,
                                                                                         userProfileInformation.userId,
                                                                                         userProfileInformation.userName,
                                                                                         userProfileInformation.avatar,
                                                                                         userProfileInformation.listImg?.size
                                                                                                 ?: 0))
            }
        }
    }

    override fun gotoUserProfilePage(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    override fun hideProfilePage() {
    }

    fun setShowNotification(isShow: Boolean) {
        (activity as? MainAlvevelActivity)?.setShowNotification(isShow)

    }

    /**
     * Viewing one's own profile does nothing; otherwise the alert settings page targets the parent
     * with request code 0.
     */
    override fun gotoOnlineAlertFromPager(userId: String, userName: String) {
        if (!UserPrefs.get().isMe(userId)) {
            val fragment = OnlineAlertSettingAlvevelFragment.newInstance(userId, userName)
            fragment.setTargetFragment(parentFragment, 0)
            navigationManager?.showPage(fragment)
        }
    }

    override fun showReportSuccessfulDialog() {
        val title = resources.getString(R.string.dialog_confirm_report_user_title)
        val content = resources.getString(R.string.dialog_confirm_report_user_content)
        DialogUtil.showConfirmDialog(activity, title, content)
    }

    override fun showPreviewAvatarDialog() {
        val title = getString(R.string.unapproved_image_dialog_title)
        val content = getString(R.string.unapproved_image_dialog_content)
        DialogUtil.showConfirmDialog(activity, title, content)
    }

    private fun clickBanerGift(userId: String) {
        navigationManager?.showPage(CargoGiftAlvevelFragment.newInstance(userId), false, true, false)
    }

    override fun updateUserName(userName: String) {
    }

    /**
     * Binds header content and rebinds all avatar and interactive click listeners on each call, so
     * every listener sees the latest UserProfileInformation.
     */
    private fun updateViewUserInformation(userInfoResponse: UserProfileInformation) {
        // A same-gender profile on the visible page hides the parent's quick chat and drops the
        // extra bottom padding.
        if (presenter.getGender() == UserPrefs.get().gender && userVisibleHint) {
            (parentFragment as UserProfileAlvevelFragment).hideQuickChat()
            updatePaddingLayoutInteractive(false)
        }

        // Both avatar views load from the same URI built from the token, the number 2 and the
        // avatar id; an empty avatar id loads an empty source with the profile gender.
        if (!TextUtils.isEmpty(userInfoResponse.avatar)) {
            val imageRequest = ImageRequest(UserPrefs.get().token
                    ?: "", 2, userInfoResponse.avatar)
            val image = Uri.parse(imageRequest.toString())
            ImageUtil.loadAvatarImage(activity, image, userInfoResponse.gender, avtUserProfile)
            val imageSmall = Uri.parse(imageRequest.toString())
            ImageUtil.loadAvatarImageSmall(activity, imageSmall, userInfoResponse.gender, actionBarUserAvatar)
        } else {
            ImageUtil.loadAvatarImage(activity, "", userInfoResponse.gender, avtUserProfile)
            ImageUtil.loadAvatarImageSmall(activity, "", userInfoResponse.gender, actionBarUserAvatar)
        }
        // With no avatar, only the owner gets the avatar chooser; with an avatar, the matching
        // image is found in listImg by imgId, and if none matches the tap does nothing.
        avtUserProfile?.setOnClickListener {
            if (userInfoResponse.avatar.isEmpty()) {
                if (userInfoResponse.userId == UserPrefs.get().userId) {
                    onChooseAvatar()
                }
            } else {
                val image = userInfoResponse.listImg?.firstOrNull { it.imgId == userInfoResponse.avatar } ?: return@setOnClickListener
                val type = if (UserPrefs.get().isMe(userInfoResponse.userId)) PICTURE_TYPE.MY_OWN else PICTURE_TYPE.USER
                userInfoResponse.listImg?.let { listImage ->
                    if (ReviewPrefs.get().isAlvevelPassReview) {
                        showDetailPicture(userInfoResponse.userId, image, type)
                    } else {
                        showBuzzDetail(image.buzzId, listImage, type)
                    }

                }


            }
        }
        // The user-info switch hides both the appeal comment and the age/region line; otherwise
        // age/region always shows and the comment only when not empty.
        if(ReviewPrefs.get().isTurnOffUserInfo == true){
            appealComment.visibility = View.GONE
            ageAndAddress.visibility = View.GONE
        }else{
            ageAndAddress.visibility = View.VISIBLE
            if (userInfoResponse.appealComment.isEmpty()) {
                appealComment.visibility = View.GONE
            } else {
                appealComment.visibility = View.VISIBLE
                appealComment.text = userInfoResponse.appealComment

            }
        }


        updateStateAvatar(userInfoResponse.isLikeAvatar)
        // The star tap goes through onFavorite, so it changes favorite status, and it is ignored
        // on one's own profile.
        tvLikeAvatar?.setOnClickListener {
            if(userInfoResponse.userId != UserPrefs.get().userId){
                    onFavorite()
            }
        }
        if(userInfoResponse.userName.isEmpty()){
            userName.visibility = View.GONE
        }else{
            userName.visibility = View.VISIBLE
            userName.text = userInfoResponse.userName
        }
        val regionUtil = RegionUtil()
        val address = regionUtil.getRegionName(userInfoResponse.region)
        // Zero or negative ages are shown as "--"; example: age 0 and a region name give "--" in
        // the age slot of the age_region_profile format.
        val age = if (userInfoResponse.age > 0) {
            userInfoResponse.age.toString()
        } else {
            "--"
        }
        ageAndAddress.text = String.format(resources.getString(R.string.age_region_profile), age, address)
        actionBarUsername.text = userInfoResponse.userName
        presenter.showInterActive(true)
        // In pass-review mode the presenter decides through its mutual-favorite check; otherwise
        // the call starts directly only for another user of a different gender. The video and chat
        // buttons below follow the same pattern.
        imCallInteractive?.setOnClickListener {
            if (ReviewPrefs.get().isAlvevelPassReview) {
                presenter.checkMutualFavoriteToVoiceCall(userInfoResponse)
            } else {
                if(userInfoResponse.userId != UserPrefs.get().userId
                        && userInfoResponse.gender != UserPrefs.get().gender){
                    onCall(0,userInfoResponse.userId)
                }
            }
        }
        imVideoCallInteractive?.setOnClickListener {
            if (ReviewPrefs.get().isAlvevelPassReview) {
                presenter.checkMutualFavoriteToVideoCall(userInfoResponse)
            } else {
                if(userInfoResponse.userId != UserPrefs.get().userId
                        && userInfoResponse.gender != UserPrefs.get().gender){
                    onCall(1,userInfoResponse.userId)
                }
            }
        }
        imChatInteractive?.setOnClickListener {
            if (ReviewPrefs.get().isAlvevelPassReview) {
                presenter.checkMutualFavoriteToOpenChat(userInfoResponse)
            } else {
                if(userInfoResponse.userId != UserPrefs.get().userId
                        && userInfoResponse.gender != UserPrefs.get().gender ){
                    presenter.resetFieldFullData()
                    gotoChat(userInfoResponse.userId,
                             userInfoResponse.avatar,
                             userInfoResponse.userName,
                             userInfoResponse.gender,
                             userInfoResponse.isVoiceCallWaiting,
                             userInfoResponse.isVideoCallWaiting,
                             false,
                             true)
                }
            }
        }
    }

    fun updateAlert(isAlert: Boolean) {
    }



    /**
     * Left, top and right padding are the same in both branches; only the bottom grows to
     * height_bottom_interactive when the chat bar is shown.
     */
    private fun updatePaddingLayoutInteractive(hasChat:Boolean){
        if(hasChat){
            layoutInteractive.setPadding(resources.getDimension(R.dimen.screen_space_large).toInt(),
                                         resources.getDimension(R.dimen.space_normal).toInt(),
                                         resources.getDimension(R.dimen.screen_space_large).toInt(),
                                         resources.getDimension(R.dimen.height_bottom_interactive).toInt())
        }else{
            layoutInteractive.setPadding(resources.getDimension(R.dimen.screen_space_large).toInt(),
                                         resources.getDimension(R.dimen.space_normal).toInt(),
                                         resources.getDimension(R.dimen.screen_space_large).toInt(),
                                         resources.getDimension(R.dimen.screen_space_large).toInt())
        }
    }

    override fun onLikeAvatar() {
        presenter.onClickLikeAvatar()
    }

    override fun setLikeAvatar(buzzId: String) {
        updateStateAvatar(1)
    }

    override fun setUnLikeAvatar(buzzId: String) {
        updateStateAvatar(0)
    }

    /**
     * Values other than 0 and 1 leave the star unchanged; the star view is the same one
     * updateStateFavorite sets.
     */
    override fun updateStateAvatar(isLike: Int) {
        when(isLike){
            0 ->{
                tvLikeAvatar?.setImageResource(R.drawable.ic_star_deactive)}

            1 -> {
                tvLikeAvatar?.setImageResource(R.drawable.ic_star_active) }
        }
    }

    /**
     * Uses tvLikeAvatar without a null check, unlike updateStateAvatar, so it needs the view to be
     * present.
     */
    private fun updateStateFavorite(isFavorite: Boolean) {
        if (isFavorite) {
            tvLikeAvatar.setImageResource(R.drawable.ic_star_active)
        } else {
            tvLikeAvatar.setImageResource(R.drawable.ic_star_deactive)
        }
    }

    /**
     * In pass-review mode all three backgrounds follow canInteractive alone; otherwise voice and
     * video are active only when waiting and allowed, and the chat background is left unchanged.
     */
    override fun showInteractive(isVoiceCallWaiting: Boolean, isVideoCallWaiting: Boolean, canInteractive:Boolean,isExpanded: Boolean){
        if (ReviewPrefs.get().isAlvevelPassReview) {
            if (canInteractive) {
                imCallInteractive.setBackgroundResource(R.drawable.bg_circle_active)
                imVideoCallInteractive.setBackgroundResource(R.drawable.bg_circle_active_video_call)
                imChatInteractive.setBackgroundResource(R.drawable.bg_chat_circle)
            } else {
                imCallInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
                imVideoCallInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
                imChatInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
            }
        } else {
            if(isVoiceCallWaiting && canInteractive){
                imCallInteractive.setBackgroundResource(R.drawable.bg_circle_active)
            }else{
                imCallInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
            }
            if(isVideoCallWaiting && canInteractive){
                imVideoCallInteractive.setBackgroundResource(R.drawable.bg_circle_active_video_call)
            }else{
                imVideoCallInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
            }
        }
        // The enabled state of all three buttons follows canInteractive in both modes, whatever
        // the backgrounds show.
        imCallInteractive.isEnabled = canInteractive
        imVideoCallInteractive.isEnabled = canInteractive
        imChatInteractive.isEnabled = canInteractive

    }

    /**
     * Presenter callback for a voice call after its checks; a self profile is ignored here and
     * again in onCall.
     */
    override fun executeVoiceCall(userInfo: UserProfileInformation) {
        if (userInfo.userId == UserPrefs.get().userId) {
            return
        }
        onCall(0, userInfo.userId)
    }

    override fun executeVideoCall(userInfo: UserProfileInformation) {
        if (userInfo.userId == UserPrefs.get().userId) {
            return
        }
        onCall(1, userInfo.userId)
    }

    /**
     * Resets the presenter's full-data field before opening chat, matching the direct chat tap in
     * updateViewUserInformation.
     */
    override fun executeOpenChat(userInfo: UserProfileInformation) {
        if (userInfo.userId == UserPrefs.get().userId) {
            return
        }
        presenter.resetFieldFullData()
        gotoChat(userInfo.userId,
                 userInfo.avatar,
                 userInfo.userName,
                 userInfo.gender,
                 userInfo.isVoiceCallWaiting,
                 userInfo.isVideoCallWaiting,
                 false,
                 true)
    }

    /**
     * Besides the notice, greys out all three interactive buttons without changing their enabled
     * state.
     */
    override fun showDialogOneUserUnFavorite() {
        DialogUtil.showAlertDialog(activity, null,
                                   getString(R.string.one_use_unfavorite),
                                   getString(R.string.common_ok),
                                   DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        imCallInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
        imVideoCallInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
        imChatInteractive.setBackgroundResource(R.drawable.bg_circle_deactive)
    }

    override fun clickLastTutorial() {

    }

    /**
     * True only when hosted by MainAlvevelActivity and its tutorial is running.
     */
    override fun isShowingTutorial(): Boolean {
        if (activity is MainAlvevelActivity)
            return (activity as? MainAlvevelActivity)?.turorialRuning() == true
        return false
    }

    override fun hasActionbar(): Boolean {
        return false
    }

    /**
     * Nothing shows without a context; both dialogs end in goback, which requires
     * MainAlvevelActivity as the host.
     */
    override fun showErrorDialog(code: Int, positiveAction: DialogInterface.OnClickListener?) {
        context?.let {
            // Code 80 gets a confirm dialog with the user_deactive text; every other code goes to
            // the generic API error dialog.
            if(code == 80){
                DialogUtil.showConfirmDialog(it,
                                             getString(R.string.common_error),
                                             getString(R.string.user_deactive)) {
                    goback()
                }
            }else{
                DialogUtil.showApiErrorDialog(it,
                                              getString(R.string.common_error),
                                              code,
                                              getString(R.string.common_yes),
                                              DialogInterface.OnClickListener { _, _ -> goback() })
            }

        }

    }

    /**
     * Requires a MainAlvevelActivity host; any other activity throws ClassCastException.
     */
    private fun goback(){
        (activity as MainAlvevelActivity).removeTutorial()
        gotoHomeScreen()
    }

    // permission

    fun onGrantStorage(grantResults: IntArray) {
        // Each granted entry in the results opens the media picker with cropping and a fixed
        // aspect ratio, under REQUEST_CODE_GET_AVATAR.
        for (i in grantResults.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                //granted
                val options = MediaOptions.Builder()
                        .setIsCropped(true)
                        .setFixAspectRatio(true)
                        .selectPhoto()
                        .build()
                MediaPickerActivity.open(activity,
                                         REQUEST_CODE_GET_AVATAR,
                                         options)
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSavedInstanceState(outState)
    }

    override fun onPublicImageClick(index: Int,
                                    list: ArrayList<Image>,
                                    gender: Int,
                                    userId: String) {
        val fragment =
                DetailPictureAlvevelFragment.newInstance(if (userInfo?.userId == UserPrefs.get().userId) PICTURE_TYPE.MY_OWN else PICTURE_TYPE.USER,
                                                       index,
                                                       list,
                                                       userId,
                                                       !isSameGender,
                                                       true,
                                                       gender)
        fragment.setTargetFragment(parentFragment, RELOAD_LIST_IMAGE_AFTER_DELETE)
        navigationManager?.showPage(fragment)
    }

    override fun onPrivateImageClick(userInfo: UserProfileInformation) {
        presenter.onPrivateImageClick(userInfo)
    }

    /**
     * When verify returns true for storage write access, the picker opens right away with the same
     * options as onGrantStorage; otherwise nothing happens here. The 4 passed to verify is its
     * request code.
     */
    override fun onChooseAvatar() {
        if (PermissionGrantUtils.verify(activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    4)) {

            val options = MediaOptions.Builder()
                    .setIsCropped(true)
                    .setFixAspectRatio(true)
                    .selectPhoto()
                    .build()
            MediaPickerActivity.open(activity,
                                     REQUEST_CODE_GET_AVATAR,
                                     options)

        }
    }

    /**
     * The guard is needed because a pager can set the hint before onCreate has built the
     * presenter.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (::userProfilePagerPresenter.isInitialized) {
            presenter.setUserVisibleHint(isVisibleToUser)
        }
    }

    override fun getVisibleHintFragment(): Boolean {
        return userVisibleHint
    }

    override fun memoSave(memo: String) {
    }

    /**
     * Views are matched by identity against the synthetic view references, so only the four
     * buttons wired in registerListener act here.
     */
    override fun onClick(v: View) {
        when (v) {
            btnBack -> navigationManager?.goBack()

            btnOptions -> {
                // Example: a dismissal at 10 000 ms followed by a tap at 10 100 ms is ignored; a
                // tap at 10 200 ms opens the panel.
                if(System.currentTimeMillis() - timeShowMenuTop > 125){
                    isShowPopup = true
                    clickMoreOption(popupTopPanel)
                }

            }

            imNextProfile -> {
                changePage(true)
            }

            imPreviousProfile -> {
                changePage(false)

            }
        }
    }

    override fun setTextChatBox(text: String) {
    }

    /**
     * Paging is delegated to the parent, which must be UserProfileAlvevelFragment.
     */
    private fun changePage(isNext: Boolean) {
        (parentFragment as UserProfileAlvevelFragment).changePage(isNext)
    }



    /**
     * Toggles the panel; when opening, the compact user bar is shown so the header stays visible
     * under the popup until onDismiss restores it.
     */
    private fun clickMoreOption(topPanel: PopupWindow?) {
        if (topPanel?.isShowing == true) {
            hiddenTopPanel()

        } else {
            showTopPanel()
            showActionBar()
        }
    }

    private fun hiddenTopPanel() {
        if (popupTopPanel?.isShowing == true) {
            popupTopPanel?.dismiss()
        }
    }

    /**
     * Exactly offset 0; any partial scroll counts as not expanded here, unlike isAppBarExpanding.
     */
    override fun isAppBarExpanded(): Boolean {
        return mAppBarOffset == 0
    }

    override fun isAppBarIdle(): Boolean {
        return mAppBarIdle
    }

    private fun getTopPanelView(): TopUserProfilePanel? {
        return topPanelLayout
    }


    fun showActionBar() {
        layoutUserBar.visibility = View.VISIBLE
        appBarContent.setBackgroundResource(R.drawable.bg_header_actionbar_home)
    }

    fun hideActionBar() {
        layoutUserBar.visibility = View.GONE
        appBarContent.setBackgroundResource(R.drawable.bg_transparent)
    }

    /**
     * Lets the presenter start or stop the refresh spinner; it does nothing when the layout is
     * absent.
     */
    override fun setStateSwipeLayout(isSwipe: Boolean) {
        swipeLayoutProfilePager?.isRefreshing = isSwipe
    }

    override fun sendBlockUserMesssage(userId: String) {
        // Does nothing unless hosted by UserProfileAlvevelFragment.
        if (parentFragment !is UserProfileAlvevelFragment) {
            return
        }
        (parentFragment as UserProfileAlvevelFragment).sendMessageBlockUser(userId)
    }

    /**
     * Only a block notice is passed to the presenter; an unblock is ignored here.
     */
    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {
       if (isBlockUser) {
           presenter.handleBlockUserProfile(userId)
       }
    }



    /**
     * The three key strings link newInstance to onCreate; the request codes tag results sent to
     * this page or its parent.
     */
    companion object {

        const val USER_PROFILE = "user.profile"
        const val INDEX_USER = "index.user"
        const val INDEX_PAGE = "index.page"
        const val REQUEST_MEMO = 1001
        const val RELOAD_LIST_IMAGE_AFTER_DELETE = 1002
        const val REQUEST_CODE_GET_AVATAR = 101

        /**
         * The only shown way to pass the user and indexes; a fragment built without these
         * arguments never gets a presenter in onCreate.
         */
        fun newInstance(userInfoResponse: UserInfoResponse,
                        index: Int,indexPage:Int): UserProfilePagerAlvevelFragment {
            val args = Bundle()
            args.putParcelable(USER_PROFILE, userInfoResponse)
            args.putInt(INDEX_USER, index)
            args.putInt(INDEX_PAGE,indexPage)
            val fragment = UserProfilePagerAlvevelFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
