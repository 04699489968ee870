/*
 * Shows a swipeable pager of user profiles with a quick-chat box below it, so the viewer can page
 * between users and send a short message to the one on screen. The newInstance factories pack the
 * users into arguments, which onCreate reads into listUser and indexUser before it builds the
 * presenter. onViewCreated creates the pager adapter, binds the presenter to this view and hands
 * it the list, then jumps to the start page. Each page change goes through
 * changeCurrentFocusedUser, which keeps the action bar title and the presenter's receiver id in
 * step with the pager. A global layout listener measures the soft keyboard and sizes a spacer to
 * match, and onDestroyView undoes the listeners, input mode, broadcast registration and any
 * pending dialog dismissal.
 */
package com.alvevel.ui.screens.user.profile.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.base.custom.view.DispatchTouchLayout
import com.base.utils.DialogUtil
import com.base.utils.TextUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.IUpdateNotification
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.ChatService
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment
import com.alvevel.ui.screens.user.profile.adapter.UserProfilePagerAdapter
import com.alvevel.ui.screens.user.profile.presenter.IUserProfilePresenter
import com.alvevel.ui.screens.user.profile.presenter.UserProfilePresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment
import kotlinx.android.synthetic.main.item_user_profile.*

class UserProfileAlvevelFragment : BaseAppChatFragment(), IUserProfileView,
    View.OnClickListener,
    DispatchTouchLayout.OnDispatchListener, ActionBarActionHandle,
    IUpdateNotification {

    // Bundle keys for the factory arguments, plus the request code used when this fragment becomes
    // the gift screen's target.
    companion object {
        const val LIST_DATA = "LIST_DATA"
        const val REQUEST_GIFT = 1000
        const val FROM_RANKING = "FROM_RANKING"
        const val FROM_TOP = "FROM_TOP"
        private const val INDEX_USER = "INDEX_USER"

        /**
         * Wraps each MeetPeople in a UserInfoResponse so the bundle can hold a parcelable list,
         * and position becomes the start page. FROM_RANKING is not written here, so onCreate reads
         * it as false.
         */
        fun newInstance(
            position: Int,
            list: List<MeetPeople>,
            isFromTop: Boolean = false
        ): UserProfileAlvevelFragment {
            val listData = ArrayList<UserInfoResponse>()
            list.forEach {
                listData.add(UserInfoResponse(it))
            }
            return UserProfileAlvevelFragment().apply {
                arguments = Bundle().apply {
                    putInt(INDEX_USER, position)
                    putParcelableArrayList(LIST_DATA, listData)
                    putBoolean(FROM_TOP, isFromTop)
                }
            }
        }

        /**
         * Builds a one-item list for a single user id, so the pager always starts at page 0.
         * FROM_TOP is not written here, so onCreate reads it as false.
         */
        fun newInstance(
            userId: String,
            isFromRanking: Boolean = false
        ): UserProfileAlvevelFragment {
            val list = ArrayList<UserInfoResponse>()
            list.add(UserInfoResponse().apply { this.userId = userId; updateData() })

            return UserProfileAlvevelFragment().apply {
                arguments = Bundle().apply {
                    putInt(INDEX_USER, 0)
                    putParcelableArrayList(LIST_DATA, list)
                    putBoolean(FROM_RANKING, isFromRanking)
                }
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.item_user_profile

    // Index of the page on screen. It starts from the arguments and is then updated by
    // onPageSelected.
    private var indexUser = 0

    private var currentUser: UserInfoResponse? = null

    private lateinit var listUser: ArrayList<UserInfoResponse>

    // Set and cleared only by the global layout observer; showKeyboard reads it to skip a
    // redundant request.
    private var isShowKeyboard = false

    // Keyboard height in pixels, used as the height of the chatBoxSpace spacer and saved to
    // AppPrefs.
    private var keyboardHeight = 0

    lateinit var adapter: UserProfilePagerAdapter

    // Page size for presenter.loadMore.
    private val take = 24

    var isFromRanking = false
    var isFromTop = false

    private var isHasActionbar = false

    // Main-thread handler that auto-dismisses the send-success dialog; onDestroyView clears its
    // queue.
    private val dialogHandler = Handler(Looper.getMainLooper())

    private var sendSuccessDialog: AlertDialog? = null

    private lateinit var presenter: IUserProfilePresenter
    override fun getPresenter() = presenter

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun isHasActionbar(): Boolean {
        return isHasActionbar
    }

    override fun setHasActionbar(isHasActionbar: Boolean) {
        this.isHasActionbar = isHasActionbar
    }

    // A missing LIST_DATA gives an empty list, and missing keys read as 0 or false. The presenter
    // is built here so it already exists when onViewCreated and the lifecycle callbacks use it;
    // its sender is the logged-in user from UserPrefs.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listUser = ArrayList()
        arguments?.apply {
            listUser.addAll(getParcelableArrayList<UserInfoResponse>(LIST_DATA) ?: mutableListOf())
            indexUser = getInt(INDEX_USER)
            isFromRanking = getBoolean(FROM_RANKING)
            isFromTop = getBoolean(FROM_TOP)
        }
        presenter = UserProfilePresenter(
            api = api,
            chatService = chatService,
            senderId = UserPrefs.get().userId
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which lets the layout observer
        // measure the keyboard height; onDestroyView switches back to ADJUST_PAN.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must run before the presenter setup, because the adapter is created here and the view
        // callbacks such as loadDataSuccess write into it.
        initViews()
        presenter.apply {
            initPassiveView(this@UserProfileAlvevelFragment)
            handleDisplayQuickChat()
            setData(listUser, edtChatBox.text.toString())
        }
        // The page listener is attached later in registerEvents, so this jump does not reach
        // onPageSelected; setInfo in onActivityCreated focuses the starting user instead.
        userProfile.currentItem = indexUser
        registerEvents()
    }

    private fun onChangePage() {
        userProfile.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any change in scroll state disables the send button; re-enabling is left to
                // enableClickSendButton.
                disableClickSendButton()
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Load-more fires only when the adapter holds exactly five items and more than one
            // user came in the arguments. For example, with five profiles loaded, the request is
            // skip 5, take 24. After addMore grows the count, the check no longer matches.
            override fun onPageSelected(position: Int) {
                indexUser = position
                changeCurrentFocusedUser(indexUser)
                when {
                    adapter.count == 5 -> {
                        if (listUser.size > 1) {
                            presenter.loadMore(
                                skip = adapter.count,
                                take = take
                            )
                        }

                    }
                }
            }

        })
    }

    private fun initViews() {
        initHeightKeyboard()
        initViewPager()
    }

    private fun initViewPager() {
        adapter = UserProfilePagerAdapter(childFragmentManager)
        userProfile.adapter = adapter
    }

    private fun registerEvents() {
        userProfileRootLayout.setDispatchListener(this)
        userProfileRootLayout.viewTreeObserver.addOnGlobalLayoutListener(observers)
        btnUserProfileSendChat.setOnClickListener(this)
        edtChatBox.setOnClickListener(this)
        edtChatBox.addTextChangedListener(mTextWatcherChat)
        // Paired with unRegisterBroadcastChat in onDestroyView.
        presenter.registerBroadcastChat(activity)
        onChangePage()
    }

    // Swaps the chat service on both the fragment and the presenter so they stay in step.
    fun updateUserProfile(pChatService: ChatService) {
        this.chatService = pChatService
        this.presenter.updateChatService(chatService)
    }

    override fun onResume() {
        super.onResume()
        presenter.trackingViewContent(indexUser)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setInfo()
    }

    // Results are forwarded only to the visible page, and only when it is a
    // UserProfilePagerAlvevelFragment.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fr = adapter.currentPage
        if (fr is UserProfilePagerAlvevelFragment)
            fr.onActivityResult(requestCode, resultCode, data)
    }

    private fun setInfo() {
        changeCurrentFocusedUser(indexUser)
    }

    fun updateAlert(isAlert: Boolean) {
        val fr = adapter.currentPage
        if (fr is UserProfilePagerAlvevelFragment) {
            fr.updateAlert(isAlert)
        }
    }

    // Steps 5, 6 and 7 show the top overlay and the current page's action bar, and every other
    // step hides both. currentPage is a hard cast, so this throws if the visible page is not a
    // UserProfilePagerAlvevelFragment.
    fun updateFakeView(step: Int) {
        when (step) {
            5, 6, 7 -> {
                fakeViewTopPanel.visibility = View.VISIBLE
                currentPage.showActionBar()
            }
            else -> {
                fakeViewTopPanel.visibility = View.INVISIBLE
                currentPage.hideActionBar()
            }
        }
    }

    // Forwards to the visible page only when it has the expected type, but hides the overlay in
    // every case.
    fun updateAccessPage() {
        val fr = adapter.currentPage
        if (fr is UserProfilePagerAlvevelFragment) {
            fr.updateAccessPage()
        }
        fakeViewTopPanel.visibility = View.INVISIBLE
    }

    // Looks up the pager item twice, once for the title and once for currentUser. Setting the
    // receiver id makes the presenter address chat sends to the user now on screen.
    private fun changeCurrentFocusedUser(indexUser: Int) {
        actionBar?.setTitle(adapter.getItemByIndex(indexUser).userName)
        currentUser = adapter.getItemByIndex(indexUser)
        currentUser?.let {
            presenter.apply {
                setReceiverId(it.userId)
            }
        }
    }

    override fun changePage(index: Int) {
        userProfile.setCurrentItem(index)
    }

    // Moves by one page, clamped to the range 0 to count minus 1. For example, on page 0 a
    // decrease does nothing.
    fun changePage(isIncrease: Boolean) {
        if (isIncrease) {
            if (userProfile.currentItem < adapter.count - 1) {
                userProfile.setCurrentItem(userProfile.currentItem + 1)
            }
        } else {
            if (userProfile.currentItem > 0) {
                userProfile.setCurrentItem(userProfile.currentItem - 1)
            }
        }

    }

    // Replaces the typed range from start to end with the HTML-rendered emoji, then moves the
    // cursor to the end of the current selection.
    override fun showEmojiTextChanged(
        start: Int,
        end: Int,
        emojiString: String,
        emojiGetter: Html.ImageGetter
    ) {
        edtChatBox.text.replace(start, end, TextUtil.getHtmlFromString(emojiString, emojiGetter))
        edtChatBox.setSelection(edtChatBox.selectionEnd)
    }

    override fun loadDataSuccess(list: ArrayList<UserInfoResponse>) {
        adapter.addData(list)
    }

    override fun loadMore(list: ArrayList<UserInfoResponse>) {
        adapter.addMore(list)
    }

    // A stored height below 500 px, or none at all (read as 0), falls back to the default
    // dimension. For example, a stored 320 is replaced; the layout observer later overwrites this
    // with the measured height.
    private fun initHeightKeyboard() {
        keyboardHeight = AppPrefs.get().heightKeyboard ?: 0
        if (keyboardHeight < 500) {
            keyboardHeight = activity!!.resources.getDimension(R.dimen.default_height_keyboard).toInt()
        }
    }

    // Hides the spacer that stands in for the keyboard area, drops focus and closes the soft
    // keyboard.
    private fun hideKeyboardAndEmoticon() {
        chatBoxSpace.visibility = View.GONE
        edtChatBox?.clearFocus()
        hideSoftKeyboard()
    }

    // A send click hands the live Editable and the context to the presenter, which checks mutual
    // favorites first. Nothing happens while the fragment is detached and context is null.
    override fun onClick(v: View?) {
        when (v) {
            edtChatBox -> {
                showKeyboard()
            }
            btnUserProfileSendChat -> {
                context?.let {
                    val text = edtChatBox.text
                    presenter.checkMutualFavoriteToSendQuickMessage(
                        text,
                        it
                    )
                }
            }
        }
    }

    // Returns early when the observer already saw the keyboard open; otherwise focuses the box and
    // asks for the keyboard with SHOW_IMPLICIT.
    private fun showKeyboard() {
        if (isShowKeyboard) {
            return
        }
        edtChatBox?.requestFocus()
        val imm =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtChatBox, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideSoftKeyboard() {
        Utilities.hideSoftKeyboard(activity)
    }

    // The keyboard height is the root view height minus the bottom of the visible frame. For
    // example, a root of 2000 px with a visible bottom at 1200 gives 800 px. A new height resizes
    // and saves the spacer, and a drop to 0 after the keyboard was open hides the spacer.
    private val observers = ViewTreeObserver.OnGlobalLayoutListener {
        userProfileRootLayout?.let {
            val rRect = Rect()
            it.getWindowVisibleDisplayFrame(rRect)
            val height = it.rootView.height - rRect.bottom
            if (height > 0) {
                if (height != keyboardHeight) {
                    keyboardHeight = height
                    resetHeightChatBox()
                }
                isShowKeyboard = true
            } else if (isShowKeyboard) {
                isShowKeyboard = false
                chatBoxSpace.visibility = View.GONE
            }
        }
    }

    // Replaces the spacer's layout params with full-width LinearLayout params at keyboardHeight,
    // and saves the height so the next initHeightKeyboard starts from it.
    private fun resetHeightChatBox() {
        chatBoxSpace.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight)
        chatBoxSpace.requestLayout()
        AppPrefs.get().heightKeyboard = keyboardHeight
    }

    // Changes only the alpha; whether the button accepts clicks is set by enableClickSendButton
    // and disableClickSendButton.
    override fun enabledSendButton() {
        btnUserProfileSendChat.alpha = 1.0f
    }

    override fun disabledSendButton() {
        btnUserProfileSendChat.alpha = 0.25f
    }

    // Before each edit it reports the length of the incoming text; on each change it flags typing
    // and passes the full text, start and inserted count to the presenter.
    private val mTextWatcherChat = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            presenter.setIsOnTextChange(true)
            presenter.handleChatTextChanged(s.toString(), start, count)
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
            presenter.updateLengthTextChange(after)
        }
    }

    private fun removeObserver() {
        userProfileRootLayout.viewTreeObserver.removeGlobalOnLayoutListener(observers)
    }

    // Removes the layout listener and touch dispatch, restores pan mode and unregisters the chat
    // broadcast. It also cancels the pending auto-dismiss before dismissing and releasing the
    // dialog, so no delayed callback touches it afterwards.
    override fun onDestroyView() {
        super.onDestroyView()
        removeObserver()
        userProfileRootLayout.removeDispatchListener()
        hideKeyboardAndEmoticon()
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        presenter.unRegisterBroadcastChat(activity)
        presenter.onDestroyView()
        dialogHandler.removeCallbacksAndMessages(null)
        sendSuccessDialog?.dismiss()
        sendSuccessDialog = null
    }

    // Refreshes the adapter, then tells the presenter which pager index changed and whether the
    // view should be enabled for this user.
    fun updateUserInfo(userInfoResponse: UserInfoResponse) {
        adapter.updateData(userInfoResponse)
        presenter.updateData(userInfoResponse, userProfile.currentItem)
        presenter.checkEnableView(userInfoResponse)

    }

    // Sets this fragment as the gift screen's target with REQUEST_GIFT before showing it.
    fun gotoGiftFragment(userId: String, userName: String) {
        val fragment =
            GiftAlvevelFragment.newInstance(userId, userName, true, "")
        fragment.setTargetFragment(this, REQUEST_GIFT)
        navigationManager?.showPage(fragment)
    }

    // Confirming opens web view page 6, and the negative action does nothing.
    override fun showVerifyAgePopup() {
        DialogUtil.showDialogVerifiedAge(activity, {
            navigationManager?.showPage(WebViewAlvevelFragment.newInstance(6))
        }, {})
    }

    override fun onTouchDown(x: Float, y: Float) {
        val layoutChatBottom = layoutChatBottom
        // Touch coordinates are truncated to Int before being tested against bounds taken relative
        // to the root layout.
        val isTouchInsideChatBox = Utilities.isViewContains(userProfileRootLayout,layoutChatBottom,x.toInt(),y.toInt())
        val isTouchInsideSendChat = Utilities.isViewContains(userProfileRootLayout,btnUserProfileSendChat,x.toInt(),y.toInt())
        // Hide the keyboard on touches outside the chat box or on the send button
        if (!isTouchInsideChatBox || isTouchInsideSendChat) {
            hideKeyboardAndEmoticon()
        }
    }

    override fun clearChatBox() {
        edtChatBox.setText("")
    }

    // Precondition: any target fragment must be a MeetPeopleAlvevelFragment, or the cast throws.
    fun setStateMeetPeopleFragment() {
        if (targetFragment != null) {
            val fragment = targetFragment as MeetPeopleAlvevelFragment
            fragment.setStateWhenBlockUser()
        }
    }

    // Quick chat shows only to female viewers and never on their own profile. The lookup indexes
    // listUser with the pager's current item.
    override fun showQuickChat() {
        if (UserPrefs.get().isFemale) {
            val userPrefs = UserPrefs.get()
            val position = userProfile.currentItem
            if (!userPrefs.isMe(listUser[position].userId)) {
                layoutChatBottom.visibility = View.VISIBLE
            } else {
                layoutChatBottom.visibility = View.GONE
            }
        } else {
            layoutChatBottom.visibility = View.GONE
        }
    }

    override fun hideQuickChat() {
        layoutChatBottom.visibility = View.GONE
    }

    // Appends tempContent to the existing text instead of replacing it.
    override fun upDateEtChat(tempContent: String?) {
        edtChatBox?.let {
            it.setText(it.text.toString() + tempContent)
        }
    }

    override fun setTitle(): String {
        return ""
    }

    override fun doAction(actionCode: Int) {

    }

    override fun isSyncAction(): Boolean {
        return true
    }

    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {

    }

    override fun updateUnreadNotification() {

    }

    // The dialog ignores outside touches and closes itself after 1.5 s through dialogHandler. The
    // reference is kept so onDestroyView can dismiss it early.
    override fun showDialogSendSuccess(userName: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(context?.getString(R.string.message_dialog_send_message_success_in_profile, userName))

        val dialog = builder.create() // Dưa vào cái dialog builder ta có thể create để trả về 1 cái dialog mới
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        sendSuccessDialog = dialog

        dialogHandler.postDelayed({
            dialog.dismiss()
        }, 1_500)
    }

    override fun showDialogOneUserUnFavorite() {
        DialogUtil.showAlertDialog(activity, null, getString(R.string.one_use_unfavorite), getString(R.string.common_ok), { dialog, _ ->
            dialog.dismiss()
        }, null, null, null,null, false)
    }

    // Always returns the first argument user, whatever page is on screen; currentUser tracks the
    // focused one.
    fun getCurrentUser(): UserInfoResponse {
        return listUser[0]
    }

    // Throws if the adapter's current page is not a UserProfilePagerAlvevelFragment.
    val currentPage: UserProfilePagerAlvevelFragment
        get() = adapter.currentPage as UserProfilePagerAlvevelFragment

    fun sendMessageBlockUser(userIdBlock: String) {
        presenter.sendMessageBlockUser(userIdBlock)
    }

    // Toggles isEnabled, which blocks clicks, separately from the alpha set by disabledSendButton.
    override fun disableClickSendButton() {
        btnUserProfileSendChat.isEnabled = false
    }

    override fun enableClickSendButton() {
        btnUserProfileSendChat.isEnabled = true
    }
}
