/*
 * A full-screen pager of pictures whose every decision is delegated to a presenter: the fragment
 * forwards taps, page changes, lifecycle events, permission results and activity results to it,
 * and the presenter calls back through the view interface to toggle buttons, open dialogs and
 * navigate. The presenter is built in onCreate from the fragment arguments, so the companion
 * factories decide what it sees. Buttons and dialog confirmations both end in handleViewClick with
 * a VIEW_TYPE, so a multi-step flow (delete, set avatar, save, report) is a chain of calls from
 * the presenter to this view, and from the view back to the presenter. The bottom bar and action
 * bar slide in and out together, and each animation is bracketed by start and finish calls to the
 * presenter.
 */
package com.alvevel.ui.screens.detailpicture.view

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.PermissionGrantUtils
import com.gui.mediapicker.MediaOptions
import com.alvevel.CircleImageRequest
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.customview.CustomViewPager
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.mediapicker.MediaPickerAppActivity
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarTextRightController
import com.alvevel.ui.models.ProfilePictureData
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.detailpicture.model.DetailImage
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.presenter.IDetailPicturePresenter
import com.alvevel.ui.screens.gallery.passiveView.GalleryAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Acts as the passive view, the action-bar host and the click listener at once. The presenter
 * field must be set before any callback reaches presenter, which holds because onCreate runs
 * before onViewCreated and every later lifecycle call.
 */
class DetailPictureAlvevelFragment : BaseAppFragment(), View.OnClickListener, IDetailPictureView,
        AppActionBarLayout, ActionBarActionHandle {
    /**
     * Passes this fragment to the controller so that action-bar actions come back through
     * doAction.
     */
    private val controller = ActionBarTextRightController(this)
    override fun getActionBarController(): AppActionBarController {
        return this.controller
    }

    /**
     * Navigates back itself and then returns false. Unlike back(), it sends no result to the
     * target fragment.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    /**
     * Only action code 3 is handled; it becomes a SHOW_ALL click. Any other code is ignored.
     */
    override fun doAction(actionCode: Int) {
        if (actionCode == 3) {
            handleShowAll()
        }
    }

    /**
     * Argument keys shared with the presenter, which reads the same Bundle in its constructor.
     */
    companion object {
        const val REQUEST_CHANGE_AVATAR: Int = 1
        const val IMAGE_LIST: String = "image_list"
        const val IMAGE_POSITION: String = "image_position"
        const val IMAGE_TYPE: String = "picture_type"
        const val IS_FROM_PROFILE: String = "is_from_profile"
        const val USER_GENDER: String = "user_gender"
        const val USER_ID: String = "user_id"
        const val IS_ENABLE_VIEW_FROM_RANKING = "is.enable.view.from.ranking"
        const val IMG_ID: String = "img_id"
        const val KEY_CACHE = "KEY_CACHE"

        /**
         * Packs every screen parameter into the arguments Bundle. It writes no KEY_CACHE entry, so
         * keyCache stays 0 for fragments built here.
         */
        fun newInstance(imageType: DetailPicturePresenter.Companion.PICTURE_TYPE,
                        position: Int = 0,
                        list: ArrayList<Image> = ArrayList(),
                        userId: String,
                        isEnableView: Boolean = true,
                        isFromProfile: Boolean = false,
                        userGender: Int = -1,
                        imgId: String = ""
        ): DetailPictureAlvevelFragment {
            return DetailPictureAlvevelFragment()
                    .apply {
                        arguments = Bundle().apply {
                            putSerializable(IMAGE_TYPE, imageType)
                            putInt(IMAGE_POSITION, position)
                            putParcelableArrayList(IMAGE_LIST, list)
                            putString(USER_ID, userId)
                            putBoolean(IS_FROM_PROFILE, isFromProfile)
                            putInt(USER_GENDER, userGender)
                            putBoolean(IS_ENABLE_VIEW_FROM_RANKING, isEnableView)
                            putString(IMG_ID, imgId)
                        }
                    }
        }

        /**
         * Single-picture form: wraps the image in a one-element list and pins the position to 0,
         * then delegates to the list overload.
         */
        fun newInstance(imageType: DetailPicturePresenter.Companion.PICTURE_TYPE,
                        image: Image,
                        userId: String,
                        isEnableView: Boolean = true,
                        isFromProfile: Boolean = false,
                        userGender: Int = -1,
                        imgId: String = ""
        ): DetailPictureAlvevelFragment {
            return newInstance(imageType,
                    0,
                    arrayListOf(image),
                    userId,
                    isEnableView,
                    isFromProfile,
                    userGender,
                    imgId)
        }

        /**
         * Same as the list overload but also stores cache under KEY_CACHE, which onCreate reads
         * into keyCache and onViewCreated passes to the page adapter.
         */
        fun newInstance(cache : Int,imageType: DetailPicturePresenter.Companion.PICTURE_TYPE,
                        position: Int = 0,
                        list: ArrayList<Image> = ArrayList(),
                        userId: String,
                        isEnableView: Boolean = true,
                        isFromProfile: Boolean = false,
                        userGender: Int = -1,
                        imgId: String = ""
        ): DetailPictureAlvevelFragment {
            return DetailPictureAlvevelFragment()
                    .apply {
                        arguments = Bundle().apply {
                            putInt(KEY_CACHE,cache)
                            putSerializable(IMAGE_TYPE, imageType)
                            putInt(IMAGE_POSITION, position)
                            putParcelableArrayList(IMAGE_LIST, list)
                            putString(USER_ID, userId)
                            putBoolean(IS_FROM_PROFILE, isFromProfile)
                            putInt(USER_GENDER, userGender)
                            putBoolean(IS_ENABLE_VIEW_FROM_RANKING, isEnableView)
                            putString(IMG_ID, imgId)
                        }
                    }
        }

        /**
         * Events sent to the presenter's handleViewClick. Some come from button taps; the
         * confirm-style values (AVATAR_SET_CONFIRM, SAVE_CONFIRMED, SAVE_PERFORM, DELETE_CONFIRM,
         * NOT_ENOUGH_POINT) come from dialog buttons in this class. SHOW_ALL comes from the action
         * bar.
         */
        enum class VIEW_TYPE {
            COMMENT,
            LIKE,
            AVATAR,
            AVATAR_CHANGE,
            AVATAR_SET,
            AVATAR_SET_CONFIRM,
            SAVE,
            SAVE_CONFIRMED,
            REPORT,
            DELETE,
            DELETE_CONFIRM,
            SHOW_ALL,
            NOT_ENOUGH_POINT,
            SAVE_PERFORM,
            SAVE_PERFORM_FOR_NO_POINT
        }
    }

    /**
     * lateinit: reading it before onCreate throws, so presenter must not be touched earlier in the
     * lifecycle.
     */
    private lateinit var mDetailPicturePresenter: IDetailPicturePresenter
    /**
     * Created in onViewCreated. updateImageList and updateImage must not be called before the view
     * exists.
     */
    private lateinit var mAdapter: DetailPicturePageAdapter
    /**
     * Defaults to 0. It is overwritten only when the arguments exist; Bundle.getInt also returns 0
     * when KEY_CACHE is absent.
     */
    var keyCache: Int = 0

    override fun getPresenter(): IDetailPicturePresenter {
        return mDetailPicturePresenter
    }

    /**
     * Builds the presenter and reads keyCache here, before onViewCreated needs both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets the raw arguments Bundle, including a null one, and pulls its own
        // keys from it.
        mDetailPicturePresenter = DetailPicturePresenter(api, arguments)
        arguments?.let { keyCache = it.getInt(KEY_CACHE) }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_detail_picture
    }

    /**
     * Wires every button to onClick, then builds the adapter and pager. The pager's page-change
     * listener feeds the presenter, and review-mode visibility is applied last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.button_delete).setOnClickListener(this)

        requireView().findViewById<FrameLayout>(R.id.button_comment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.button_like).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.layout_user).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.button_change_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.button_set_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.button_report).setOnClickListener(this)
        // Each tap on a photo inside the adapter is forwarded to the presenter, which decides
        // whether the overlays should show or hide.
        mAdapter = DetailPicturePageAdapter(activity,keyCache) {
            presenter.handleViewWhenTapPhoto()
        }
        requireView().findViewById<CustomViewPager>(R.id.list_detail_picture).adapter = mAdapter
        requireView().findViewById<CustomViewPager>(R.id.list_detail_picture).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                        // nothing
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        // nothing
                    }

                    // Fires for swipes and also for setCurrentItem calls that change the page, so
                    // updateSelectedImage also reaches presenter.onPageChanged.
                    override fun onPageSelected(position: Int) {
                        presenter.onPageChanged(position)
                    }
                }
        )
        // Runs after the listeners are set. A later showCommentButton from the presenter sets the
        // button to VISIBLE again regardless of this flag.
        setupReviewModes()
    }

    /**
     * When the review preference is true, the comment button starts out GONE; otherwise it starts
     * VISIBLE.
     */
    private fun setupReviewModes() {
        val alvevelPassReview = ReviewPrefs.get().isAlvevelPassReview
        requireView().findViewById<FrameLayout>(R.id.button_comment)
                .setVisibility(if (alvevelPassReview) View.GONE else View.VISIBLE)
    }

    /**
     * Hands the saved state to the presenter, which restores its own state there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onActivityCreated(savedInstanceState)
    }

    /**
     * Slides the bottom bar up and shows the action bar at once; only the bottom bar is animated.
     */
    override fun showBottomAndTopViewWhenTap() {
        requireView().findViewById<LinearLayout>(R.id.lnBottomView).apply {
            showViewWhenTap(this)
        }

        actionBar?.show()
    }

    override fun hideBottomAndTopViewWhenTap() {
        requireView().findViewById<LinearLayout>(R.id.lnBottomView).apply {
            hideViewWhenTap(this)
        }
        actionBar?.hide()
    }

    /**
     * Moves the view from its place down by its own height over 200 ms. For example, a 120 px bar
     * slides from 0 to 120 px below its resting spot. It becomes INVISIBLE only at the end, so the
     * space stays laid out.
     */
    private fun hideViewWhenTap(view: View) {
        AnimationSet(true).apply {
            val animate = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
            animate.duration = 200
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                    //nothing
                }

                // The finish call matches the start call below, so the presenter can track whether
                // a slide is in progress.
                override fun onAnimationEnd(animation: Animation) {
                    view.visibility = View.INVISIBLE
                    presenter.finishAnimatorWhenTap()
                }

                override fun onAnimationStart(animation: Animation) {
                    presenter.startAnimatorWhenTap()
                }

            })
            addAnimation(animate)
            view.startAnimation(animate)
        }
    }

    /**
     * Mirror of hideViewWhenTap: starts one height below and slides back to offset 0 in 200 ms,
     * and sets VISIBLE at the end.
     */
    private fun showViewWhenTap(view: View) {
        AnimationSet(true).apply {
            val animate = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
            animate.duration = 200
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                    //nothing
                }

                override fun onAnimationEnd(animation: Animation) {
                    view.visibility = View.VISIBLE
                    presenter.finishAnimatorWhenTap()
                }

                override fun onAnimationStart(animation: Animation) {
                    presenter.startAnimatorWhenTap()
                }

            })
            addAnimation(animate)
            view.startAnimation(animate)
        }
    }

    /**
     * initPassiveView(this) is called again on every resume, before presenter.onResume, so the
     * presenter holds the current view whenever it refreshes.
     */
    override fun onResume() {
        super.onResume()
        presenter.initPassiveView(this)
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * Maps each wired view id to its VIEW_TYPE. An id with no branch does nothing, as does a null
     * view.
     */
    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                com.alvevel.alvevel.R.id.button_delete -> {
                    presenter.handleViewClick(VIEW_TYPE.DELETE)
                }
                com.alvevel.alvevel.R.id.button_comment -> {
                    presenter.handleViewClick(VIEW_TYPE.COMMENT)
                }
                com.alvevel.alvevel.R.id.button_like -> {
                    presenter.handleViewClick(VIEW_TYPE.LIKE)
                }
                com.alvevel.alvevel.R.id.layout_user -> {
                    presenter.handleViewClick(VIEW_TYPE.AVATAR)
                }
                com.alvevel.alvevel.R.id.button_set_avatar -> {
                    presenter.handleViewClick(VIEW_TYPE.AVATAR_SET)
                }
                com.alvevel.alvevel.R.id.button_change_avatar -> {
                    presenter.handleViewClick(VIEW_TYPE.AVATAR_CHANGE)
                }
                com.alvevel.alvevel.R.id.button_report -> {
                    presenter.handleViewClick(VIEW_TYPE.REPORT)
                }
            }
        }
    }

    /**
     * Reached only from doAction with code 3.
     */
    private fun handleShowAll() {
        presenter.handleViewClick(VIEW_TYPE.SHOW_ALL)
    }

    /**
     * Replaces the adapter's whole list. updateImage below changes one page in place.
     */
    override fun updateImageList(list: ArrayList<DetailImage>) {
        mAdapter.updateImageList(list)
    }

    override fun updateImage(position: Int, detailImage: DetailImage) {
        mAdapter.updateImage(position, detailImage)
    }

    /**
     * Jumps the pager to the given index. If the index differs from the current page,
     * onPageSelected runs and notifies the presenter.
     */
    override fun updateSelectedImage(position: Int) {
        requireView().findViewById<CustomViewPager>(R.id.list_detail_picture).setCurrentItem(position)
    }

    override fun hideCommentButton() {
        requireView().findViewById<FrameLayout>(R.id.button_comment).visibility = View.GONE
    }

    override fun hideLikeButton() {
        requireView().findViewById<TextView>(R.id.button_like).visibility = View.GONE
    }

    /**
     * Hides both the avatar image and its clickable container.
     */
    override fun hideUserAvatar() {
        requireView().findViewById<CircleImageView>(R.id.image_user_avatar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.layout_user).visibility = View.GONE
    }

    override fun updateTitle(title: String) {
        this.controller.setTitle(title)
    }

    /**
     * Delivers the reload flag straight to the target fragment's onActivityResult with RESULT_OK,
     * then leaves. Without a target fragment, it only navigates back.
     */
    override fun back(needRefreshData: Boolean) {
        val intent = Intent().apply {
            putExtra(BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE, needRefreshData)
        }
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        navigationManager?.goBack()
    }

    override fun showDataLoading() {
        showProgressDialog()
    }

    override fun hideDataLoading() {
        hideProgressDialog()
    }

    /**
     * Turns the error code into a message through DialogUtil. The single button leaves without
     * asking for a reload.
     */
    override fun showLoadImageError(errorCode: Int) {
        DialogUtil.showAlertDialog(activity,
                null,
                getString(DialogUtil.getMesageFromCode(errorCode)),
                getString(R.string.common_yes),
                { _, _ -> back(false) })
    }

    /**
     * Returns quietly when detached. The message shows price as given, but unlock gets its
     * absolute value, so a price of -30 is shown as -30 and unlocked as 30.
     */
    override fun showUnlockDialog(price: Int, image: Image, position: Int) {
        val activityContext = context ?: return

        DialogUtil.showAlertDialog(activityContext,
                null,
                String.format(getString(R.string.dialog_unlock_view_image), price.toString()),
                getString(R.string.common_ok),
                { _, _ -> presenter.unlock(image, position, Math.abs(price)) },
                getString(R.string.common_cancel)
        )
    }

    /**
     * Opens the gallery and passes on the presenter's ranking-view flag from the arguments.
     */
    override fun showGalleryScreen(data: ProfilePictureData) {
        navigationManager?.showPage(GalleryAlvevelFragment.newInstance(data, presenter.getMIsEnableViewFromRanking()))
    }

    override fun showCommentButton(count: Int) {
        requireView().findViewById<FrameLayout>(R.id.button_comment).visibility = View.VISIBLE
    }

    /**
     * Shows the count text and sets it together; hideCommentCount below removes it from layout.
     */
    override fun showCommentCount(count: String) {
        requireView().findViewById<TextView>(R.id.txt_picture_comment_count).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txt_picture_comment_count).text = count
    }

    override fun hideCommentCount() {
        requireView().findViewById<TextView>(R.id.txt_picture_comment_count).visibility = View.GONE
    }

    override fun setTitle(): String {
        return ""
    }

    override fun showBuzzDetailScreen(buzzId: String) {
        navigationManager?.showPage(NavigationHelper.getBuzzDetailFragment(buzzId))
    }

    /**
     * textId is a string resource id, so the presenter chooses the label, for example liked versus
     * not liked.
     */
    override fun showLikeText(textId: Int) {
        requireView().findViewById<TextView>(R.id.button_like).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.button_like).setText(textId)
    }

    /**
     * Loads the avatar through a URL built from the stored session token and the avatar id. The
     * gender value is passed to the loader. Of the three avatar controls, it leaves only the user
     * layout visible.
     */
    override fun showUserAvatar(avatarId: String, gender: Int) {
        val requestURL: String = CircleImageRequest(UserPrefs.get().token, avatarId).toURL()
        ImageUtil.loadCircleAvatarImage(activity,
                requestURL,
                gender,
                requireView().findViewById<CircleImageView>(R.id.image_user_avatar))
        requireView().findViewById<RelativeLayout>(R.id.layout_user).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.button_change_avatar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.button_set_avatar).visibility = View.GONE
    }

    override fun showUserProfile(userId: String) {
        navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    /**
     * Shows only the change button. showUserAvatar, this method and showSetAvatarButton each leave
     * exactly one of the three avatar controls visible.
     */
    override fun showChangeAvatarButton() {
        requireView().findViewById<RelativeLayout>(R.id.layout_user).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.button_change_avatar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.button_set_avatar).visibility = View.GONE
    }

    /**
     * Asks for one cropped photo with a fixed aspect ratio. The result returns under
     * REQUEST_CHANGE_AVATAR through onActivityResult.
     */
    override fun showMediaPicker() {
        val opt = MediaOptions.Builder()
                .setIsCropped(true)
                .setFixAspectRatio(true)
                .selectPhoto()
                .build()
        MediaPickerAppActivity.open(this, REQUEST_CHANGE_AVATAR, opt)
    }

    /**
     * All activity results, including the media picker's, are passed unchanged to the presenter,
     * which checks the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Confirming leaves this screen without asking for a reload.
     */
    override fun showWaitForApprovedDialog() {
        DialogUtil.showAlertDialog(
                activity,
                getString(R.string.unapproved_image_dialog_title),
                getString(R.string.unapproved_image_dialog_content),
                getString(R.string.common_ok),
                { _, _ ->
                    back(false)
                })
    }

    override fun showUploadFailedMessage() {
        Toast.makeText(activity, R.string.upload_fail, Toast.LENGTH_LONG)
                .show()
    }

    /**
     * Leaves only the set-avatar button visible. Its tap sends AVATAR_SET, and the confirm dialog
     * below sends AVATAR_SET_CONFIRM.
     */
    override fun showSetAvatarButton() {
        requireView().findViewById<RelativeLayout>(R.id.layout_user).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.button_change_avatar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.button_set_avatar).visibility = View.VISIBLE
    }

    override fun hideSaveButton() {
    }

    /**
     * Second step of setting an avatar: OK sends AVATAR_SET_CONFIRM, and cancel does nothing.
     */
    override fun showSetAvatarConfirmDialog() {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.change_avata_dialog_title),
                getString(R.string.change_avata_dialog_content),
                getString(R.string.common_ok),
                { _, _ -> presenter.handleViewClick(VIEW_TYPE.AVATAR_SET_CONFIRM) },
                getString(R.string.common_cancel),
                null,
                true
        )
    }

    override fun showLockSave() {

    }

    override fun showUnlockSave() {

    }

    override fun showExternalStorageNotExistDialog() {
        DialogUtil.showConfirmDialog(activity
                , getString(R.string.save_dialog_confirm_title)
                , getString(R.string.save_dialog_external_storage_not_exist_content))
    }

    override fun showSaveInvalidDialog() {
        DialogUtil.showConfirmDialog(activity
                , getString(R.string.save_dialog_confirm_title)
                , getString(R.string.save_dialog_invalid_content))
    }

    /**
     * Variant for a save with no point cost. The first listener slot is null, and SAVE_PERFORM is
     * attached to the listener that follows the negative label.
     */
    override fun showSaveConfirmDialog() {
        DialogUtil.showAlertDialog(activity
                , getString(R.string.save_dialog_confirm_title)
                , getString(R.string.save_dialog_confirm_content_0_points),
                getString(R.string.save_dialog_confirm_positive),
                null,
                getString(R.string.save_dialog_confirm_negative),
                DialogInterface.OnClickListener { _, _ -> presenter.handleViewClick(VIEW_TYPE.SAVE_PERFORM) },
                true
        )
    }

    /**
     * Variant with a point cost: the point count is formatted into the message. The listener that
     * follows the negative label sends SAVE_CONFIRMED.
     */
    override fun showSaveConfirmDialog(point: Int) {
        DialogUtil.showAlertDialog(activity
                , getString(R.string.save_dialog_confirm_title)
                , getString(R.string.save_dialog_confirm_content, point.toString())
                , getString(R.string.save_dialog_confirm_positive)
                , null
                , getString(R.string.save_dialog_confirm_negative)
                , DialogInterface.OnClickListener { _, _ -> presenter.handleViewClick(VIEW_TYPE.SAVE_CONFIRMED) }
                , true
        )
    }

    /**
     * Shows no dialog: it sends SAVE_PERFORM_FOR_NO_POINT to the presenter at once.
     */
    override fun showSaveConfirmDialogForNoPoint(point: Int) {
        presenter.handleViewClick(VIEW_TYPE.SAVE_PERFORM_FOR_NO_POINT)
    }

    /**
     * Variant without amounts: the positive button sends NOT_ENOUGH_POINT, so the presenter
     * chooses what follows.
     */
    override fun showNotEnoughPointDialog() {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.not_enough_point_title),
                getString(R.string.not_enough_point_msg_not_pay_point),
                getString(R.string.not_enough_point_positive),
                DialogInterface.OnClickListener { _, _ -> presenter.handleViewClick(VIEW_TYPE.NOT_ENOUGH_POINT) },
                getString(R.string.not_enough_point_negative),
                null,
                true
        )
    }

    /**
     * Variant for unlocking: price and the user's points fill the message. Its positive button
     * opens the same web page as gotoBuyPoint directly, without going through the presenter. It
     * returns quietly when detached.
     */
    override fun showNotEnoughPointDialog(price: Int, point: Int) {
        val activityContext = context ?: return
        DialogUtil.showAlertDialog(activityContext,
                getString(R.string.not_enough_point_title),
                String.format(getString(R.string.not_enough_point_msg_unlock_image), price.toString(), point.toString()),
                getString(R.string.not_enough_point_positive),
                { _, _ ->
                    navigationManager?.showPage(WebViewAlvevelFragment.newInstance(13))
                },
                getString(R.string.not_enough_point_negative)
        )
    }

    override fun gotoBuyPoint() {
        navigationManager?.showPage(WebViewAlvevelFragment.newInstance(13))
    }

    /**
     * Uses request code 4, which is the code onRequestPermissionsResult matches, so a permission
     * prompt here leads back into the save flow.
     */
    override fun hasPermissionToSaveImage(): Boolean {
        return PermissionGrantUtils.verify(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4)
    }

    /**
     * Results for request code 4 go to presenter.savePicture; other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            4,
            -> presenter.savePicture()
        }
    }

    override fun showSaveDoneDialog(message: String) {
        DialogUtil.showConfirmDialog(activity,
                getString(R.string.save_dialog_title), message)
    }

    override fun showReportButton() {
        requireView().findViewById<TextView>(R.id.button_report).visibility = View.VISIBLE
    }

    /**
     * First step of reporting: the chosen index from report_content_type goes to the presenter
     * with true. The confirm dialog below sends the same index again with false.
     */
    override fun showReportDialog() {
        DialogUtil.showSelectDialog(activity,
                getString(R.string.dialog_confirm_report_pictuer_title),
                resources.getStringArray(R.array.report_content_type),
                DialogInterface.OnClickListener { _, which ->
                    presenter.handleReportSelected(which, true)
                },
                true)
    }

    /**
     * OK repeats the earlier selection index with false; cancel drops the report.
     */
    override fun showReportConfirmDialog(which: Int) {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.dialog_confirm_report_pictuer_title),
                getString(R.string.dialog_confirm_report_picture_content),
                getString(R.string.common_ok),
                { _, _ ->
                    presenter.handleReportSelected(which, false)
                },
                getString(R.string.common_cancel),null,true)
    }

    override fun showDeleteButton() {
        requireView().findViewById<TextView>(R.id.button_delete).visibility = View.VISIBLE
    }

    /**
     * Second step after a DELETE tap: OK sends DELETE_CONFIRM. The dialog's own arguments are
     * ignored.
     */
    override fun showDeleteConfirmDialog() {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.dialog_confirm_delete_pictuer_title),
                getString(R.string.dialog_confirm_delete_picture_content),
                getString(R.string.common_ok),
                { dialog, which ->
                    presenter.handleViewClick(VIEW_TYPE.DELETE_CONFIRM)
                },
                getString(R.string.common_cancel),null,true)
    }

    /**
     * Hosts the buy-point dialog on whichever page is active in the navigation manager, not
     * necessarily this fragment.
     */
    override fun openDialogBuyPoint(packagSaveImage: Int) {
        val fragment = navigationManager?.activePage as BaseAppFragment
        BuyPointUtils.showDialog(fragment, packagSaveImage)
    }

    /**
     * A disabled layout does not deliver clicks, so false stops the AVATAR click from reaching the
     * presenter.
     */
    override fun updateUserProfileInteraction(canInteraction: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.layout_user).isEnabled = canInteraction
    }

    /**
     * The presenter is told after the view is torn down, so it must not touch view widgets from
     * that call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    /**
     * Delegates to the action-bar controller, which owns the gallery entry.
     */
    override fun hideGotoGallery() {
        controller.hideGoToGallery()
    }

}
