/*
 * Hosts a three-tab pager of buzz lists and a compose panel for posting a status with an optional
 * photo, acting as the passive view of an `OldBuzzPresenter`. The presenter is created in
 * `onCreate` and gets the starting tab from the arguments before any view exists. `onViewCreated`
 * then binds this view to it, builds the pager and tabs, and only after that calls
 * `presenter.onViewCreated`. User events such as sending, picking an image, page changes, activity
 * results and the only-me switch go to the presenter, which calls back the `IOldBuzzView` methods
 * to change panels, button alpha, tabs and pages. Most of those methods look views up through
 * `requireView()`, so they must run only while the view exists.
 */
package com.alvevel.ui.screens.oldbuzz.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.Utilities
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gui.mediapicker.MediaOptions
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.mediapicker.MediaPickerAppActivity
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.oldbuzz.OldBuzzPageAdapter
import com.alvevel.ui.screens.oldbuzz.OldBuzzViewPager
import com.alvevel.ui.screens.oldbuzz.presenter.IOldBuzzPresenter
import com.alvevel.ui.screens.oldbuzz.presenter.OldBuzzPresenter
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import kotlin.math.abs

class OldBuzzAlvevelFragment : BaseAppFragment(), IOldBuzzView, ViewPager.OnPageChangeListener, View.OnFocusChangeListener,
    TextWatcher, AppActionBarLayout, ActionBarActionHandle {

    /**
     * These are positions passed to `getTabAt` in `createTabView`, and they must follow the order
     * of the `tabs` array built there, because `selectTab` treats an array position as the tab
     * index.
     */
    private var ALL_INDEX = 0

    private val FAVORITE_INDEX = 1

    private val MY_INDEX = 2

    override val hasBottomViewFakeBottomBar: Boolean = false

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    private val controller = ActionBarOnlyBackController(this)

    /**
     * Goes back through the navigation manager when one is set, and returns false in either case.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()

        return false
    }

    override fun doAction(actionCode: Int) {}

    override fun getLayoutRes(): Int = R.layout.fragment_old_buzz

    override fun setTitle(): String {
        // The review-mode flag from `ReviewPrefs` picks which of the two title strings is shown.
        return if (ReviewPrefs.get().isAlvevelPassReview()) {
            getString(R.string.buzz_screen_title_review_mode)
        } else {
            getString(R.string.buzz_screen_title)
        }
    }

    lateinit var buzzPageAdapter: OldBuzzPageAdapter

    lateinit var buzzPresenter: IOldBuzzPresenter

    lateinit var mTab: View
    lateinit var allTabView: View
    lateinit var favoriteTabView: View
    lateinit var mineTabView: View
    lateinit var tabs: Array<View>

    private var mInputMethodManager: InputMethodManager? = null

    @Suppress("SameParameterValue")
    companion object {

        /**
         * Argument key written by `newInstance` and read in `onCreate`; a fragment created without
         * arguments never passes a tab to the presenter.
         */
        const val PAGE_SELECT = "page.select"

        fun newInstance(pageSelect: Int): OldBuzzAlvevelFragment {
            return OldBuzzAlvevelFragment().apply {
                arguments = Bundle().apply {
                    putInt(PAGE_SELECT, pageSelect)
                }
            }
        }
    }

    override fun getPresenter(): IOldBuzzPresenter {
        return buzzPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is created here, before the view, so `getPresenter` throws on the lateinit
        // field if called earlier than `onCreate`.
        buzzPresenter = OldBuzzPresenter(api)

        arguments?.let {
            // `getInt` returns 0 when the bundle lacks the key, so arguments without it select the
            // first tab.
            val selectedPage = it.getInt(PAGE_SELECT)
            buzzPresenter.setSelectedTab(selectedPage)
        }

        // Initial Dirty Words
        DataFetcherService.serviceGetDirtyWord(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainAlvevelActivity)?.checkActivePage()

        controller.hideButtonBack()

        // Binding the view must come before `presenter.onViewCreated` below, so that presenter
        // callbacks have a view to reach.
        presenter.initPassiveView(this as IOldBuzzView)

        // Pan mode shifts the window for the keyboard instead of resizing the layout under the
        // compose panel.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        buzzPageAdapter = OldBuzzPageAdapter(childFragmentManager)

        mTab = requireView().findViewById(R.id.tab)

        requireView().findViewById<OldBuzzViewPager>(R.id.vpListBuzz).adapter = buzzPageAdapter

        // The adapter is set first, so `setupWithViewPager` creates one tab per adapter page;
        // `createTabView` then replaces their contents.
        requireView().findViewById<TabLayout>(R.id.tabTypeBuzz).setupWithViewPager(requireView().findViewById(R.id.vpListBuzz))

        requireView().findViewById<OldBuzzViewPager>(R.id.vpListBuzz).addOnPageChangeListener(this)
        // A limit of 3 keeps the neighbouring pages alive, so switching between the three tabs
        // does not rebuild their fragments.
        requireView().findViewById<OldBuzzViewPager>(R.id.vpListBuzz).setOffscreenPageLimit(3)

        // This must follow `setupWithViewPager`, because `getTabAt` returns null for tabs that do
        // not exist yet and the custom view would be skipped.
        createTabView()

        presenter.onViewCreated()

        requireView().findViewById<EditText>(R.id.ed_input_my_status).onFocusChangeListener = this
        requireView().findViewById<EditText>(R.id.ed_input_my_status).addTextChangedListener(this)

        requireView().findViewById<TextView>(R.id.tv_buzz_input_a_status).setOnClickListener { openShareMyStatusView() }

        requireView().findViewById<View>(R.id.ib_buzz_freezed_layer).setOnClickListener { closeShareMyStatusView() }

        // The thumbnail and the camera button both start the same image flow, each passing the
        // text typed so far.
        requireView().findViewById<ImageView>(R.id.iv_buzz_take_photo).setOnClickListener {
            presenter.selectImageHandler(
                requireView().findViewById<EditText>(R.id.ed_input_my_status).text.toString(),
                activity
            )
        }
        requireView().findViewById<ImageView>(R.id.ib_buzz_take_a_photo).setOnClickListener {
            presenter.selectImageHandler(
                requireView().findViewById<EditText>(R.id.ed_input_my_status).text.toString(),
                activity
            )
        }

        // The text is trimmed before posting and the button is dimmed at once;
        // `enableButtonSendBuzz` or `syncShareButton` brings it back to full opacity.
        requireView().findViewById<ImageView>(R.id.btnBuzzSend).setOnClickListener {
            presenter.postNewBuzz(
                requireView().findViewById<EditText>(R.id.ed_input_my_status).text.toString().trim(), api, activity)
            requireView().findViewById<ImageView>(R.id.btnBuzzSend).alpha = 0.25f
        }

        // Moves the bottom bar down in step with the app bar collapse. Example: app bar height
        // 200, offset -100, gives 50 on the 0..100 scale; with a bottom bar 120 px high that is a
        // 60 px translation.
        requireView().findViewById<AppBarLayout>(R.id.tab).addOnOffsetChangedListener { appBarLayout, offset ->
            val absOffset: Float = abs(offset).toFloat()
            //Normalize offset in range 0..100
            val mappedOffset: Float = absOffset * 100 / appBarLayout.height

            // Without a bottom bar controller the height falls back to 0, and the translation call
            // below is skipped by the safe call.
            val offsetBottomBar = mappedOffset * (bottomBarController?.getHeight() ?: 0)  / 100

            bottomBarController?.translationY(offsetBottomBar)
        }

        requireView().findViewById<ImageView>(R.id.ivOnlyMeModeHint).setOnClickListener { onlyMeModeTooltip.showAsDropDown(it) }
        requireView().findViewById<SwitchCompat>(R.id.switchOnlyMeMode).setOnClickListener {
            presenter.updateOnlyMeMode((it as SwitchCompat).isChecked)
        }

        showActionBar()
    }

    /**
     * When false, `hideBottomBar` and `restoreBottomBarVisibility` do nothing.
     */
    override var hasBottomBar: Boolean = true

    override fun hideDimCreateBuzzView() {
        requireView().findViewById<View>(R.id.ib_buzz_freezed_create_buzz).visibility = View.GONE
    }

    override fun showDimCreateBuzzView() {
        requireView().findViewById<View>(R.id.ib_buzz_freezed_create_buzz).visibility = View.VISIBLE
    }

    override fun hideBottomBar() {
        if (hasBottomBar) {
            bottomBarController?.doVisibleBottomBar(View.INVISIBLE)
        }
    }

    override fun restoreBottomBarVisibility() {
        if (hasBottomBar) {
            bottomBarController?.doVisibleBottomBar(View.VISIBLE)
        }
    }

    /**
     * Inflates one custom tab view per page with the same layout, differing only in title, and
     * sets each one onto the matching `TabLayout` tab.
     */
    private fun createTabView() {
        allTabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null)
        allTabView.findViewById<TextView>(R.id.tvTabTitle).setText(R.string.timeline_all)

        favoriteTabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null)
        favoriteTabView.findViewById<TextView>(R.id.tvTabTitle).setText(R.string.timeline_favorites)

        mineTabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null)
        mineTabView.findViewById<TextView>(R.id.tvTabTitle).setText(R.string.timeline_my_post)


        requireView().findViewById<TabLayout>(R.id.tabTypeBuzz).getTabAt(ALL_INDEX)?.customView =
            allTabView

        requireView().findViewById<TabLayout>(R.id.tabTypeBuzz).getTabAt(FAVORITE_INDEX)?.customView =
            favoriteTabView

        requireView().findViewById<TabLayout>(R.id.tabTypeBuzz).getTabAt(MY_INDEX)?.customView =
            mineTabView

        setDividerTabLayout()

        // `selectTab` reads this array, so it must not run before this line.
        tabs = arrayOf(allTabView, favoriteTabView, mineTabView)
    }

    private fun setDividerTabLayout() {
    }

    /**
     * Marks the tab at `index` with the underline and primary colour, greys out the others, then
     * records the index in the presenter. An index outside 0..2 leaves every tab grey, but the
     * presenter is still told.
     */
    override fun selectTab(index: Int) {
        for (i in tabs.indices) {
            if (i == index) {
                tabs[i].findViewById<RelativeLayout>(R.id.tabLayout).findViewById<View>(R.id.lineTab).visibility = View.VISIBLE
                tabs[i].findViewById<TextView>(R.id.tvTabTitle).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                tabs[i].findViewById<TextView>(R.id.tvTabNumber).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            } else {
                tabs[i].findViewById<RelativeLayout>(R.id.tabLayout).findViewById<View>(R.id.lineTab).visibility = View.GONE
                tabs[i].findViewById<TextView>(R.id.tvTabTitle).setTextColor(ContextCompat.getColor(requireActivity(), R.color.outer_space))
                tabs[i].findViewById<TextView>(R.id.tvTabNumber).setTextColor(ContextCompat.getColor(requireActivity(), R.color.outer_space))
            }
        }
        presenter.setSelectedTab(index)
    }

    override fun changePage(index: Int) {
        // The 50 ms delay runs on a `Handler` bound to the calling thread's looper, and the
        // null-safe view lookup makes the call do nothing if the view is gone by then.
        Handler().postDelayed(
            {
                view?.findViewById<OldBuzzViewPager>(R.id.vpListBuzz)?.setCurrentItem(index)
            },
            50
        )
    }

    override fun changePageReload(index: Int) {
        Handler().postDelayed(
            {
                // The early return covers the view being destroyed during the delay, so no reload
                // is attempted without a pager.
                val pager = view?.findViewById<OldBuzzViewPager>(R.id.vpListBuzz) ?: return@postDelayed
                pager.setCurrentItem(index)
                reloadBuzzList()
            },
            50
        )
    }

    override fun onPageSelected(position: Int) {
        presenter.onPageSelected(position)
        // Switching pages discards any open draft, clearing its text and resetting the photo
        // thumbnail.
        closeShareMyStatusView()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Tied only to the status input, so its focus alone decides whether the keyboard is shown.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            hideSoftKey(v)
        } else {
            showSoftKey(v)
        }
    }

    private fun hideSoftKey(v: View) {
        // The `InputMethodManager` is fetched once and cached for both keyboard methods.
        if (mInputMethodManager == null) {
            mInputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        mInputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun showSoftKey(v: View) {
        // Focus is requested first so that `showSoftInput` targets the view that is focused.
        v.requestFocus()
        if (mInputMethodManager == null) {
            mInputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        mInputMethodManager?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The send button is at full opacity only while the presenter's `hasNewSharedBuzz` accepts
        // the current text; otherwise it is dimmed to 0.25.
        requireView().findViewById<ImageView>(R.id.btnBuzzSend).alpha = if (presenter.hasNewSharedBuzz("", s.toString())) 1.0f else 0.25f
    }

    override fun afterTextChanged(s: Editable) {}

    override fun openChooserMediaFile() {
        // Limits the picker to a single photo, cropped to a fixed aspect ratio.
        val mediaOptions = MediaOptions.Builder()
                .setIsCropped(true)
                .setFixAspectRatio(true)
                .selectPhoto()
            .build()

        // The picker is started from whatever fragment the activity shows in `contentLayout`; if
        // the activity or that fragment is missing, nothing opens.
        lifecycleActivity?.supportFragmentManager?.let {
            it.findFragmentById(R.id.contentLayout)?.let { fragment ->
                MediaPickerAppActivity.open(fragment, UserConst.REQUEST_CODE_GET_IMAGE, mediaOptions)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, and the presenter decides which request codes it handles.
        presenter.onActivityResult(
            requestCode = requestCode, resultCode = resultCode, data = data, context = this.activity
        )
    }

    override fun syncShareButton() {
        // Unlike `onTextChanged`, this counts untrimmed text or an attached image as enough to
        // show the button at full opacity.
        requireView().findViewById<ImageView>(R.id.btnBuzzSend).alpha =
                if (requireView().findViewById<EditText>(R.id.ed_input_my_status).text.isNotEmpty() || presenter.hasImagePath()) 1.0f else 0.25f
    }

    override fun setThumbUploadImage(imageUri: Uri) {
        // The thumbnail is loaded as a square whose sides both use the `upload_buzz_thumb_size`
        // dimension.
        val buzzThumbnailSize = resources.getDimensionPixelSize(R.dimen.upload_buzz_thumb_size)
        requireContext().apply {
            ImageUtil.loadAvatarImage(
                this,
                imageUri,
                0, requireView().findViewById(R.id.iv_buzz_take_photo),
                    buzzThumbnailSize, buzzThumbnailSize
            )
        }
    }

    private fun setThumbUploadDefault() {
        // Resource 0 clears the loaded image, so the camera background shows through again.
        requireView().findViewById<ImageView>(R.id.iv_buzz_take_photo).setImageResource(0)
        requireView().findViewById<ImageView>(R.id.iv_buzz_take_photo).setBackgroundResource(R.drawable.ic_camera_timeline)
    }

    /**
     * Showing the freeze layer lets a tap outside the panel close it. `llCreateBuzz` is made
     * `INVISIBLE` rather than `GONE`, so it keeps its space, and the focus request triggers
     * `onFocusChange` to show the keyboard.
     */
    override fun openShareMyStatusView() {
        requireView().findViewById<View>(R.id.ib_buzz_freezed_layer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_share_my_status).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llCreateBuzz).visibility = View.INVISIBLE
        requireView().findViewById<EditText>(R.id.ed_input_my_status).requestFocus()
        syncShareButton()

        showActionBar()
    }

    /**
     * The presenter is notified before the input is cleared, so the `setText("")` at the end fires
     * `onTextChanged` only after the presenter has handled the close.
     */
    override fun closeShareMyStatusView() {
        Utilities.hideSoftKeyboard(activity)

        setThumbUploadDefault()

        presenter.onCloseShareMyStatusView()

        requireView().findViewById<View>(R.id.ib_buzz_freezed_layer).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_share_my_status).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llCreateBuzz).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.ed_input_my_status).setText("")
    }

    override fun showLoadingUploadImage() {
        showProgressDialog()
    }

    override fun hiddenLoadingUploadImage() {
        hideProgressDialog()
    }

    override fun reloadBuzzList() {
        // Only the page currently shown is reloaded, and only when it is a content fragment.
        val fragment = buzzPageAdapter.getCurrentPage()
        if (fragment is OldBuzzContentAlvevelFragment) {
            fragment.reloadBuzzList()
        }
    }

    /**
     * This returns 0 when the current page is not an OldBuzzContentAlvevelFragment or no page exists
     * yet.
     */
    private fun getBuzzCount(): Int {
        val fragment = buzzPageAdapter.getCurrentPage()
        return if (fragment is OldBuzzContentAlvevelFragment) {
            fragment.getListCount()
        } else {
            0
        }
    }

    /**
     * Expands the app bar when the current list is empty, so the header and tabs are not left
     * collapsed over an empty page.
     */
    private fun showActionBar() {
        if (getBuzzCount() == 0) {
            requireView().findViewById<AppBarLayout>(R.id.tab).setExpanded(true)
        }
    }

    override fun enableButtonSendBuzz() {
        requireView().findViewById<ImageView>(R.id.btnBuzzSend).alpha = 1.0f
    }

    /**
     * The title is always the common error string, and only the message varies.
     */
    override fun showErrorDialog(messageRes: Int) {
        DialogUtil.showAlert(activity, R.string.common_error, messageRes)
    }

    override fun showOnlyMeModePanel(isShown: Boolean) {
        // `GONE` removes the panel from the layout, so the list moves up when it is hidden.
        with(requireView().findViewById<ConstraintLayout>(R.id.clOnlyMeMode)) {
            visibility = if (isShown) View.VISIBLE else View.GONE
        }
    }

    override fun enableSwitchOnlyMeMode(isEnable: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchOnlyMeMode).isEnabled = isEnable
    }

    override fun updateOnlyMeMode(isOnlyMeMode: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchOnlyMeMode).isChecked = isOnlyMeMode
    }

    /**
     * Does nothing once the fragment has no context; the OK button simply cancels the dialog.
     */
    override fun showTimelineNotice() {
        context?.let {
            AlertDialog.Builder(it).setView(R.layout.dialog_timeline_notice)
                // Set up the buttons
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.cancel()
                }.show()
        }
    }

    /**
     * Cache for the tooltip, filled on first access and cleared in `onDestroyView`.
     */
    private var onlyMeModeTooltipBalloon: Balloon? = null

    private val onlyMeModeTooltip: Balloon
        get() {
        onlyMeModeTooltipBalloon?.let { return it }
        // The balloon is tied to `viewLifecycleOwner`, so it cannot outlive the view it was built
        // for; clearing the cache lets a later view build one with its own owner.
        val builder = Balloon.Builder(requireContext())
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setWidthRatio(0.75f)
            .setBackgroundColorResource(R.color.gray_light)
            .setPaddingResource(R.dimen._5dp)
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setText(resources.getText(R.string.only_me_mode_tooltip))
            .setTextSizeResource(R.dimen._14sp)
            .setTextColorResource(R.color.black)
            .setTextGravity(Gravity.START)
            .setArrowSizeResource(R.dimen._10dp)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setLifecycleOwner(viewLifecycleOwner)
        // The balloon is stored as it is returned, so later taps reuse the same instance.
        return builder.build().also { onlyMeModeTooltipBalloon = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropped here because the cached balloon is tied to the lifecycle of the view being
        // destroyed.
        onlyMeModeTooltipBalloon = null

        presenter.onDestroyView()
    }
}
