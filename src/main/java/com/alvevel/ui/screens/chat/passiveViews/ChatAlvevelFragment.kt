package com.alvevel.ui.screens.chat.passiveViews

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.base.custom.view.DispatchTouchLayout
import com.base.utils.DateUtil
import com.base.utils.DialogUtil
import com.base.utils.UrlUtil
import com.base.utils.Utilities
import com.base.views.ItemDecorationView
import com.base.views.pullrefreshview.AppPullRefreshLayout
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.MediaPickerActivity
import com.gui.mediapicker.activities.PhotoCropFragment
import com.alvevel.MyApplication
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.RecMicToMp3
import com.alvevel.UserConst
import com.alvevel.customview.CallMoreLayout
import com.alvevel.customview.ChatMoreLayout
import com.alvevel.customview.WrapContentLinearLayoutManager
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.mediapicker.MediaPickerAppActivity
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ChatMessagePref
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.actionbars.ActionBarChatController
import com.alvevel.ui.emoticon.model.OnChatControlListener
import com.alvevel.ui.emoticon.util.EmoticonUtils
import com.alvevel.ui.emoticon.view.ChatControlPanel
import com.alvevel.ui.models.ProfilePictureData
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.chat.audio.AudioRecordViewCustom
import com.alvevel.ui.screens.chat.listener.OnCallMoreListenter
import com.alvevel.ui.screens.chat.listener.OnChatMoreListener
import com.alvevel.ui.screens.chat.listener.OnClickChatItemListener
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.ChatUser
import com.alvevel.ui.screens.chat.passiveViews.adapter.ChatAdapter
import com.alvevel.ui.screens.chat.presenter.ChatPresenter
import com.alvevel.ui.screens.chat.presenter.IChatPresenter
import com.alvevel.ui.screens.chat.view.IChatView
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.gallery.passiveView.GalleryAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.memo.MemoAlvevelFragment
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment
import com.alvevel.ui.screens.template.TemplateAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

import java.util.ArrayList

/**
 * One instance handles clicks, touches, dispatched root touches, popup dismissals and action-bar
 * actions itself, so onClick and onTouch identify the source by comparing the incoming view with
 * views looked up by id on each call.
 */
class ChatAlvevelFragment : BaseAppChatFragment(), IChatView, View.OnClickListener, OnChatMoreListener, OnChatControlListener, DispatchTouchLayout.OnDispatchListener, View.OnTouchListener, OnClickChatItemListener, OnCallMoreListenter, PopupWindow.OnDismissListener, ActionBarActionHandle, AppActionBarLayout {
    /**
     * The action-bar controller takes this fragment; its title is set from the argument name in
     * onViewCreated and replaced with the server name in updateUI.
     */
    private val controller = ActionBarChatController(this)
    override fun getActionBarController(): ActionBarChatController? {
        return controller
    }

    private lateinit var recMicToMp3: RecMicToMp3
    /**
     * Read-only view of the partner id; it is an empty string until onCreate reads the arguments,
     * and it stays empty if the USER_ID argument is absent.
     */
    val currentIdUserChat: String
        get() = userId
    private var userId: String = ""
    private var avatarId: String = ""
    private var userName: String = ""
    private var gender: Int = 0
    /**
     * The three call flags start from the arguments and are replaced together by updateStatusCall,
     * which also pushes them into both call popups and the presenter.
     */
    private var isVoiceCallWaiting: Boolean = false
    private var isVideoCallWaiting: Boolean = false
    private var isCalling: Boolean = false
    /**
     * Set by updateMutualFavorite; setBackgroundBottomCall and the CallMoreLayout read it to
     * decide whether the call button looks enabled.
     */
    private var isMutualFavorite: Boolean = false
    /**
     * popupWindow, bottomPanel, panelMediaFile and chatControlPanel are assigned in
     * initBottomChatLayout, so every method that touches them, such as hidePanel or showPanel,
     * needs the delayed init from onActivityCreated to have run.
     */
    private lateinit var panelMediaFile: View
    private lateinit var chatControlPanel: ChatControlPanel
    private lateinit var bottomPanel: View
    private lateinit var popupWindow: PopupWindow
    /**
     * Set by showKeyboard before the keyboard actually appears and cleared by the layout listener
     * once it measures a keyboard. While it is set, the keyboard-hidden branch leaves the chat box
     * spacer visible.
     */
    private var isShowKeyboardNext: Boolean = false
    private lateinit var mCallMoreLayout: CallMoreLayout
    /**
     * Set when the add button is pressed while the keyboard is open; the layout listener opens the
     * panel once the keyboard has gone and then clears it.
     */
    private var isShowPanelNext: Boolean = false
    private lateinit var mChatMoreLayout: ChatMoreLayout
    /**
     * True while the bottom popup panel is shown by showPanel; hidePanel clears it, and
     * hideEmoticon and hideKeyboardAndEmoticon read it.
     */
    private var isShowEmoticon: Boolean = false
    private var isShowingCall: Boolean = false
    private var keyboardHandle: Handler? = null
    private var progressDownload: ProgressDialog? = null
    private var uploadProgressDialog: ProgressDialog? = null
    private var unlockImageReceiver: BroadcastReceiver? = null

    private lateinit var chatPresenter: IChatPresenter
    private lateinit var adapter: ChatAdapter
    /* typing */
    private var isTyping: Boolean = false
    /**
     * Ten seconds after the last non-blank edit, sendStopTyping fires unless another edit
     * reschedules it.
     */
    private val STOP_TYPING_TIME = 10000L
    private val typingHandle = Handler()
    /**
     * Clears isTyping and sends the same "sw" marker that the blank-text path sends. textWatcher
     * runs it with a delay, and onStop posts it at once when the user was still marked as typing.
     */
    private val sendStopTyping = Runnable {
        isTyping = false
        chatPresenter.sendTyping("sw")
    }
    /**
     * Set only by the layout listener: true while a keyboard height above zero is measured.
     */
    private var isShowKeyboard: Boolean = false
    /**
     * Height in pixels used for the bottom popup and the chat box spacer. It comes from AppPrefs
     * or defaultHeight, then from layout measurements.
     */
    private var keyboardHeight: Int = 0
    /**
     * Set by pull-to-refresh so that the next scrollToBottom call does nothing, which keeps the
     * list where it is after older history is added. That call also clears it.
     */
    private var isNeedToScroll: Boolean = false
    private var mPopupChatMoreOptions: PopupWindow? = null
    /**
     * Lower bound for keyboardHeight, read from the default_height_keyboard dimension in
     * initBottomChatLayout.
     */
    private var defaultHeight: Int = 0
    /**
     * Reset to true on each record touch-down and cleared when no SD card is found or
     * stopRecordProcess runs. While it is false, the remaining events of the gesture are ignored.
     */
    private var isTouchRecordAllowed: Boolean = true
    /**
     * Draft restored in onResume; updateUI passes it to the presenter's
     * checkAutoFillDefaultTemplate.
     */
    private var messageAutoFill: String = ""


    /**
     * Holds the 800 ms init runnable from onActivityCreated; onDestroy removes it so it cannot run
     * after the fragment is destroyed.
     */
    private val handlerInitView = Handler()

    override fun getPresenter(): IChatPresenter {
        return chatPresenter
    }

    /**
     * Arguments are read before the presenter is built, because the presenter is created with
     * userId. The rest of the fragment calls getPresenter(), so a stored user id and an attached
     * context are needed here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            userId = getString(USER_ID) ?: ""
            userName = getString(USER_NAME) ?: ""
            avatarId = getString(USER_AVATA) ?: ""
            // Bundle.getInt and getBoolean return 0 and false for missing keys, so the
            // single-argument newInstance yields gender 0 and no call flags.
            gender = getInt(USER_GENDER)
            isVoiceCallWaiting = getBoolean(IS_VOICE_CALL_WAITING)
            isVideoCallWaiting = getBoolean(IS_VIDEO_CALL_WAITING)
            isCalling = getBoolean(IS_CALLING)
        }
        UserPrefs.get().userId?.let {
            context?.let { context ->
                chatPresenter = ChatPresenter(context, api, chatService, it, userId)
                getPresenter().onCreate(savedInstanceState)
                getPresenter().registerLocalBroadcast(context)
            }
        }
        passFriendInfo()
        requestSticker()
        requestDirtyWord()
        // The recorder must exist before initView links it to the visualizer and the timer text.
        initialAudio()
    }

    /**
     * Hands the argument values to the presenter as a ChatUser before any view exists. updateUI
     * later replaces the name and avatar if the server data differs.
     */
    private fun passFriendInfo() {
        val friend = ChatUser()
        friend.id = userId
        friend.name = userName
        friend.avatar = avatarId
        friend.gender = gender
        getPresenter().initFriendInfo(friend)
    }

    /**
     * initPassiveView runs before the other presenter calls so that their callbacks can reach this
     * view. initRecyclerViewChat must come before registerScreenReceiver, which is handed the
     * adapter it creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.setTitle(userName)
        getPresenter().initPassiveView(this)
        getPresenter().checkMutualFavoriteToShowChatView(userId)
        getPresenter().isPermissionGrant(activity)
        initRecyclerViewChat()
        registerListener()
        getPresenter().registerScreenReceiver(activity, adapter, userId)
        setUpProgressDialog()
        view.findViewById<EditText>(R.id.edtChat).addTextChangedListener(textWatcher)
        if (activity is MainAlvevelActivity) {
            // Each time the bottom bar is laid out again, the tutorial refreshes step 5 with
            // handleChat as its anchor view.
            view.findViewById<LinearLayout>(R.id.llBottom).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                (requireActivity() as MainAlvevelActivity).getTutorial()?.refresh(5, view.findViewById<LinearLayout>(R.id.handleChat) as View)
            }
        }
        registerUnlockImageListener()
    }

    private fun initRecyclerViewChat() {
        context?.let {
            val wrapContentLinearLayout = WrapContentLinearLayoutManager(it, RecyclerView.VERTICAL, false)
            // stackFromEnd keeps a short conversation pinned to the bottom of the list, next to
            // the input bar.
            wrapContentLinearLayout.setStackFromEnd(true)
            requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).setLayoutManager(wrapContentLinearLayout)
        }
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).recyclerView.addItemDecoration(ItemDecorationView(activity, R.dimen.space_micro))
        // With no item animator, status and progress updates redraw in place without change
        // animations.
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).recyclerView.setItemAnimator(null)

        // The adapter outlives the view: when the view is recreated on the same fragment instance,
        // the existing adapter and its messages are reused instead of being rebuilt.
        if (!::adapter.isInitialized) {
            adapter = ChatAdapter(avatarId, this, gender, userName) { _, _, _ -> }
        }
        // scrollBy with Integer.MAX_VALUE scrolls as far down as the list allows. It is posted so
        // that it runs after the pending layout, and it is skipped when there is at most one item.
        adapter.scrollBottomAction = {
            if (adapter.itemCount > 1) {
                val layout = requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage)
                layout?.post { layout.recyclerView.scrollBy(0, Integer.MAX_VALUE) }
            }
        }
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).setAdapter(adapter)


        // Pull-to-refresh asks the presenter for history from the adapter's getLastTimeMessage
        // time converted to GMT, and rechecks mutual favorite. isNeedToScroll stops the next
        // scrollToBottom from jumping away from the loaded messages.
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).setOnAppRefresh {
            isNeedToScroll = true
            val lastTimeMessage = adapter.getLastTimeMessage()
            val lastTimeMessageGMT = DateUtil.convertLocaleToGMT(lastTimeMessage)
            getPresenter().getHistory(userId, lastTimeMessageGMT)
            getPresenter().checkMutualFavoriteToShowChatView(userId)
        }
    }

    /**
     * While the tutorial is showing, it moves the tutorial forward and returns false; otherwise it
     * returns true. The callers in this class ignore the result.
     */
    override fun forwardGet(): Boolean {
        if (isShowingTutorial()) {
            (requireActivity() as MainAlvevelActivity).getTutorial()?.forwardGet()
            return false
        }
        return true
    }

    private fun goneTutorial() {
        if (isShowingTutorial()) {
            (requireActivity() as MainAlvevelActivity).goneTutorial()
        }
    }

    /**
     * The as? cast yields null outside MainAlvevelActivity, so the check is false there.
     */
    override fun isShowingTutorial(): Boolean {
        return (activity as? MainAlvevelActivity)?.isShowTutorial() == true
    }

    /**
     * Only acts when the tutorial is running in MainAlvevelActivity. isShowingCall is read and
     * cleared here, and then forwardGet moves the tutorial on.
     */
    private fun visibleTutorial() {
        if (activity is MainAlvevelActivity) {
            if ((requireActivity() as MainAlvevelActivity).turorialRuning()) {
                (requireActivity() as MainAlvevelActivity).visibleTutorial()
                if (isShowingCall) {
                    isShowingCall = false

                    forwardGet()
                }
            }
        }
    }

    /**
     * One download dialog per view: a horizontal bar from 0 to 100 that the user cannot cancel.
     * setProcessDialog and setProgressIndeterminate update it, and showProgressDownload and
     * dismissProgressDownload toggle it.
     */
    private fun setUpProgressDialog() {
        progressDownload = ProgressDialog(activity)
        progressDownload?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDownload?.max = 100
        progressDownload?.setTitle(R.string.download_file)
        progressDownload?.setCancelable(false)
    }

    /**
     * The chatting id saved here is reset to "" in onDestroyView. The receive and record listeners
     * registered here are removed again in onStop.
     */
    override fun onStart() {
        super.onStart()
        getPresenter().onStart()
        getPresenter().saveCurrentChattingID(userId)
        getPresenter().sendBroadcastClearNotiListConversation(userId)
        getPresenter().registerReceiveChatListener()
        getPresenter().registerRecordListener()
    }

    /**
     * The 800 ms delay postpones the bottom panel, the call popups and the layout listener.
     * initBottomChatLayout must run before initView, because the layout listener registered there
     * calls hidePanel and showPanel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handlerInitView.postDelayed({
            initBottomChatLayout()
            initView()
            getPresenter().requestBasicInfo(userId)
        }, 800)

    }

    /**
     * The record area gets both a touch listener, which drives recording, and a click listener;
     * onTouch returns false, so the click handling still runs.
     */
    private fun registerListener() {
        requireView().findViewById<ImageView>(R.id.btnChatAdd).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgCallChat).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnSendChat).setOnClickListener(this)
        requireView().findViewById<DispatchTouchLayout>(R.id.chatFragmentRoot).setDispatchListener(this)
        requireView().findViewById<ImageView>(R.id.btnCancelRecord).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.record).setOnTouchListener(this)
        requireView().findViewById<LinearLayout>(R.id.record).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnAddAudio).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnCancelRecord).setOnClickListener(this)
    }

    /**
     * Both call popups are built with the call and favorite flags as they are at this moment;
     * updateStatusCall and updateMutualFavorite keep them in step afterwards.
     */
    private fun initView() {
        // kept, so that onDestroyView removes the listener from the window's observer it was added to
        rootObserver = requireView().findViewById<DispatchTouchLayout>(R.id.chatFragmentRoot)?.viewTreeObserver
        rootObserver?.addOnGlobalLayoutListener(observer)
        // The recorder draws into the viewRecord visualizer and writes elapsed time into
        // timeRecorded.
        recMicToMp3.linkToVisualizer(requireView().findViewById(R.id.viewRecord))
        recMicToMp3.setTxtRecorderTime(requireView().findViewById(R.id.timeRecorded))
        mChatMoreLayout = ChatMoreLayout(activity, this, userId, isVoiceCallWaiting, isVideoCallWaiting, isCalling, isMutualFavorite)
        mCallMoreLayout = CallMoreLayout(activity, this, userId, isVoiceCallWaiting, isVideoCallWaiting, isCalling)
        getPresenter().setStatusBottomCall(isVoiceCallWaiting, isVideoCallWaiting)
        // Touching the text box goes through onTouch, which closes the panel and popups and raises
        // the keyboard.
        requireView().findViewById<EditText>(R.id.edtChat)?.setOnTouchListener(this)
    }

    /**
     * Alpha 1 gives the call button its full look and 0.25 its faded look. When ReviewPrefs
     * reports isAlvevelPassReview, only isMutualFavorite decides and isCallWaiting is ignored;
     * otherwise only isCallWaiting decides.
     */
    override fun setBackgroundBottomCall(isCallWaiting: Boolean) {
        if (ReviewPrefs.get().isAlvevelPassReview()) {
            if (isMutualFavorite) {
                requireView().findViewById<ImageView>(R.id.imgCallChat).alpha = 1f
            } else {
                requireView().findViewById<ImageView>(R.id.imgCallChat).alpha = 0.25f
            }
        } else {
            if (isCallWaiting) {
                requireView().findViewById<ImageView>(R.id.imgCallChat).alpha = 1f
            } else {
                requireView().findViewById<ImageView>(R.id.imgCallChat).alpha = 0.25f
            }
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_chat
    }

    override fun setTitle(): String {
        return ""
    }

    /**
     * The bottom panel is a PopupWindow shown over the window, not a child of the layout. The chat
     * box spacer below the input gets the same height, so the list and the input sit above the
     * panel.
     */
    private fun initBottomChatLayout() {
        defaultHeight = resources.getDimension(R.dimen.default_height_keyboard).toInt()
        // The stored keyboard height, the default one before any was measured.
        // setHeightChatBoxSpace writes it on every layout measurement and on this call.
        keyboardHeight = AppPrefs.get().heightKeyboard ?: defaultHeight
        bottomPanel = View.inflate(activity, R.layout.chat_panel_layout, null)
        panelMediaFile = bottomPanel.findViewById(R.id.panelMedia)
        // The last constructor argument, false, makes the popup non-focusable, so the text box
        // keeps its focus while the panel is open.
        popupWindow = PopupWindow(bottomPanel, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false)
        popupWindow.animationStyle = R.style.PanelAnimation
        setHeightChatBoxSpace(keyboardHeight)
        val pager = bottomPanel.findViewById<ViewPager>(R.id.chatControllerPager)
        chatControlPanel = ChatControlPanel(context, pager, this)
        // ChatControlPanel fills the panel's ViewPager and reports choices back through this
        // fragment's OnChatControlListener methods.
        chatControlPanel.initView()
    }

    override fun dismissLoadHistory() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage)?.isRefreshing = false
    }

    /**
     * An empty list returns early and leaves the first-message hint as it is. A non-empty or null
     * list hides the hint and goes to the adapter.
     */
    override fun loadDataSuccess(data: ArrayList<ChatMessage>?) {
        if (data != null) {
            if (data.size == 0) {
                return
            }
        }
        hideFirstMessageChat()
        adapter.addMessageFromHistory(data)
    }


    /**
     * The popup is as tall as the chat root and drops down below the toolbar. Registering this
     * fragment as its dismiss listener records the dismissal time that doAction uses.
     */
    override fun showChatMoreLayout() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).visibility = View.VISIBLE
        val height = requireActivity().findViewById<FrameLayout>(com.alvevel.alvevel.R.id.chatFragmentRoot).height
        mChatMoreLayout.updateStatusCall(isCalling, isVoiceCallWaiting, isVideoCallWaiting)
        mPopupChatMoreOptions = PopupWindow(mChatMoreLayout, ViewGroup.LayoutParams.MATCH_PARENT, height, false)
        mPopupChatMoreOptions?.setOnDismissListener(this)
        mPopupChatMoreOptions?.apply {
            isOutsideTouchable = true
            showAsDropDown(requireActivity().findViewById(R.id.appCustomToolbar))
        }
    }

    override fun showChatMemoLayout(memo: String) {
        getNavigationManager()?.showPage(MemoAlvevelFragment.newInstance(memo, userId))
    }

    /**
     * mPopupChatMoreOptions holds whichever popup was shown last, the chat-more one or the call
     * one, so this closes either.
     */
    override fun hiddenChatMoreOptions() {
        if (null != mPopupChatMoreOptions && mPopupChatMoreOptions!!.isShowing) {
            mPopupChatMoreOptions?.dismiss()
        }
    }

    override fun onSendGift() {
        getNavigationManager()?.showPage(GiftAlvevelFragment.newInstance(userId, userName, "", true, true))
    }

    override fun onFavorite() {
        getPresenter().onFavorite(userId)
    }

    /**
     * The block dialog inserts userName into the message template with String.format; only its
     * positive button sends the block to the presenter.
     */
    override fun onBlock() {
        val title = getString(R.string.chat_screen_block_dialog_title)
        val msg = getString(R.string.chat_screen_block_dialog_message)
        val dialogMsg = String.format(msg, userName)
        DialogUtil.showAlertDialog(activity, title, dialogMsg,
                getString(R.string.common_yes),
                DialogInterface.OnClickListener { _, _ -> getPresenter().onBlock(userId) },
                getString(R.string.common_cancel))
    }

    /**
     * Any open popup is closed first. The dialog lists report_user_type; picking index 0 sends
     * nothing.
     */
    override fun onReport() {
        hiddenPopupWindow()
        val resource = resources
        val alert = AlertDialog.Builder(requireActivity())
        val title = resource.getString(R.string.dialog_confirm_report_user_title)
        val type = resource.getStringArray(R.array.report_user_type)
        alert.setTitle(title)
        alert.setAdapter(ArrayAdapter(activity, android.R.layout.select_dialog_item, type)) { _, index ->
            if (index > 0) {
                var selectedTypeIndex = 0// will be zero if not match
                // The chosen label is matched by text against report_type, and the last equal
                // entry wins. For example, if report_user_type[2] equals report_type[3], the
                // report goes out with index 3.
                val convertType = resources.getStringArray(R.array.report_type)
                val currentType = resources.getStringArray(R.array.report_user_type)
                val selectType = currentType[index]
                for (i in convertType.indices) {
                    if (selectType == convertType[i]) {
                        selectedTypeIndex = i
                    }
                }

                getPresenter().onReport(userId, selectedTypeIndex)
            }
        }
        val dialog = alert.create()
        dialog.show()
    }

    override fun onVoiceCall() {
        // The voice paths here pass 0 to executeCall and the video paths pass 1.
        // ::updateStatusCall is the callback that keeps this fragment's call flags current.
        getNavigationManager()?.let { MyCallManager.executeCall(0, activity, it, ::updateStatusCall, callerName = UserPrefs.get().userName
                ?: "", friendId = userId) }
    }

    /**
     * When the keyboard is showing, the call popup opens 250 ms later; otherwise it is posted with
     * no delay.
     */
    private fun showCallAction() {
        val delayTime = if (isShowKeyboard) 250L else 0L
        val runnable = Runnable { displayPopupChatMoreOption() }
        Handler().postDelayed(runnable, delayTime)
    }

    /**
     * Returns early while a popup is already showing, so at most one popup from this field is
     * open. The call popup wraps its content and drops down below viewBeforeBottom.
     */
    @Synchronized
    private fun displayPopupChatMoreOption() {
        if (null != mPopupChatMoreOptions && mPopupChatMoreOptions!!.isShowing) {
            return
        }
        mCallMoreLayout.updateStatusCall(isCalling, isVoiceCallWaiting, isVideoCallWaiting, isMutualFavorite)
        mPopupChatMoreOptions = PopupWindow(mCallMoreLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false)
        mPopupChatMoreOptions?.apply {
            isOutsideTouchable = true
            showAsDropDown(requireView().findViewById(R.id.viewBeforeBottom))
        }
    }

    /**
     * Video from the call popup goes through the presenter's mutual-favorite check first; the call
     * itself is started by actionVideoCallMore, which executeVideoCall invokes.
     */
    override fun onVideoCallMore() {
        getPresenter().checkMutualFavoriteToVideoCall(userId)
    }

    private fun actionVideoCallMore() {
        getNavigationManager()?.let { MyCallManager.executeCall(1, activity, it, ::updateStatusCall, callerName = UserPrefs.get().userName
                ?: "", friendId = userId) }
    }

    /**
     * Same check-then-execute route for voice: executeVoiceCall leads to actionVoiceCallMore.
     */
    override fun onVoiceCallMore() {
        getPresenter().checkMutualFavoriteToVoiceCall(userId)
    }

    private fun actionVoiceCallMore() {
        getNavigationManager()?.let { MyCallManager.executeCall(0, activity, it, ::updateStatusCall, callerName = UserPrefs.get().userName
                ?: "", friendId = userId) }
    }

    /**
     * Closes the popup and shows the input bar and message list again.
     */
    override fun onCancelCall() {
        mPopupChatMoreOptions?.dismiss()
        requireView().findViewById<LinearLayout>(R.id.handleChat).visibility = View.VISIBLE
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).visibility = View.VISIBLE
    }

    override fun onVideoCall() {
        getNavigationManager()?.let { MyCallManager.executeCall(1, activity, it, ::updateStatusCall, callerName = UserPrefs.get().userName
                ?: "", friendId = userId) }
    }

    override fun checkMutualFavoriteToVideoCall() {
        getPresenter().checkMutualFavoriteToVideoCall(userId)
    }

    override fun checkMutualFavoriteToVoiceCall() {
        getPresenter().checkMutualFavoriteToVoiceCall(userId)
    }

    /**
     * The flags are stored first, so later popup builds read the new values. Both popups must
     * already exist, which requires initView to have run.
     */
    override fun updateStatusCall(userId: String, isCalling: Boolean, isVoiceCallWaiting: Boolean, isVideoCallWaiting: Boolean) {
        this.isCalling = isCalling
        this.isVoiceCallWaiting = isVoiceCallWaiting
        this.isVideoCallWaiting = isVideoCallWaiting
        mChatMoreLayout.updateStatusCall(isCalling, isVoiceCallWaiting, isVideoCallWaiting)
        mCallMoreLayout.updateStatusCall(isCalling, isVoiceCallWaiting, isVideoCallWaiting, isMutualFavorite)
        getPresenter().setStatusBottomCall(isVoiceCallWaiting, isVideoCallWaiting)
    }

    /**
     * Hides the keyboard before handing the current popup to the presenter, which decides whether
     * to open the more menu.
     */
    private fun clickChatMore() {
        Utilities.hideSoftKeyboard(activity)
        getPresenter().clickChatMore(mPopupChatMoreOptions)
    }

    private fun clickChatMemo() {
        hiddenChatMoreOptions()
        getPresenter().clickChatMemo()
    }

    /**
     * All pending typing callbacks are removed first. If the user was still marked as typing, the
     * stop marker is then posted directly, so the removal cannot cancel it.
     */
    override fun onStop() {
        super.onStop()
        hiddenPopupWindow()
        getPresenter().unRegisterReceiveChatListener()
        getPresenter().unRegisterRecordListener()
        typingHandle.removeCallbacksAndMessages(null)
        if (isTyping) {
            typingHandle.post(sendStopTyping)
        }
        chatPresenter.onStop()
    }

    /**
     * The only popup this closes is the one in mPopupChatMoreOptions; the bottom panel is left
     * alone.
     */
    override fun hiddenPopupWindow() {
        hiddenChatMoreOptions()
    }

    /**
     * The positive button opens the gift page for the partner with the favorite flag set.
     */
    override fun showConfirmAddedFavoriteDialog() {
        val title = getString(R.string.profile_add_to_favorites_title)
        val message = getString(R.string.profile_add_to_favorites_message)
        val dialogMsg = String.format(message, userName)
        DialogUtil.showAlertDialog(activity, title, dialogMsg,
                getString(R.string.common_yes),
                DialogInterface.OnClickListener { _, _ ->
                    getNavigationManager()?.showPage(GiftAlvevelFragment.newInstance(userId, userName, true, ""))
                },
                getString(R.string.common_cancel))
    }

    override fun showConfirmRemovedFavoriteDialog() {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.profile_remove_from_favorites_title),
                String.format(getString(R.string.profile_remove_from_favorites_message), userName),
                getString(R.string.common_ok))
    }

    /**
     * Replaces the whole navigation stack with the top page, so this chat cannot be reached with
     * back.
     */
    override fun exitMeWhenBlock() {
        getNavigationManager()?.run {
            changeRootPage(NavigationHelper.getTopFragment(), true)
        }
    }

    override fun showConfirmReportedDialog() {
        val title = getString(R.string.dialog_confirm_report_user_title)
        val message = getString(R.string.dialog_confirm_report_user_content)
        DialogUtil.showAlertDialog(activity, title, message, getString(R.string.common_yes))
    }

    /**
     * Each branch compares v with a fresh lookup by id, and views that match nothing fall through.
     * The send branch needs a stored own user id because of the !!.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.btnChatAdd) -> {
                // Toggling selected swaps the icon in setSelectedIconAddChat, and openPanelLayout
                // reads the new state.
                requireView().findViewById<ImageView>(R.id.btnChatAdd).isSelected = !requireView().findViewById<ImageView>(R.id.btnChatAdd).isSelected
                setSelectedIconAddChat()
                openPanelLayout(requireView().findViewById(R.id.btnChatAdd))
            }
            requireView().findViewById<ImageView>(R.id.btnSendChat) -> {
                forwardGet()
                getPresenter().checkMutualFavoriteToSendMessage(UserPrefs.get().userId!!, userId, requireView().findViewById<EditText>(R.id.edtChat).text)
            }
            // Switches between the text handle and the audio handle, closes popups and the panel,
            // then raises the keyboard.
            requireView().findViewById<ImageView>(R.id.btnAddAudio) -> {
                requireView().findViewById<ImageView>(R.id.btnChatAdd).isSelected = false
                setSelectedIconAddChat()
                setChatVisibility()
                hidePopupWindow()
                hidePanel()
                showKeyboard()
            }
            // Toggles the handles back and drops the keyboard instead of raising it.
            requireView().findViewById<ImageView>(R.id.btnCancelRecord) -> {
                hidePopupWindow()
                hidePanel()
                setChatVisibility()
                hideKeyboard()
            }
            requireView().findViewById<ImageView>(R.id.imgCallChat) -> {
                showCallAction()
            }
        }
    }

    /**
     * When the add button is selected and the keyboard is open, it hides the keyboard and sets
     * isShowPanelNext, so the layout listener opens the panel once the keyboard is gone; with no
     * keyboard, the panel opens at once.
     */
    private fun openPanelLayout(itemView: View) {
        requireView().findViewById<EditText>(R.id.edtChat).requestFocus()
        val panelToShow = getPanelToShow(itemView)
        if (requireView().findViewById<ImageView>(R.id.btnChatAdd).isSelected) {
            showPanelMedia(panelToShow!!)
            if (isShowKeyboard) {
                hideSoftKeyboard()
                isShowPanelNext = true
            } else {
                showPanel()
            }
        } else {
            // For the add button, getPanelToShow and getPanelShowed both return panelMediaFile, so
            // deselecting it always takes the else branch: the panel closes and the keyboard
            // returns.
            if (panelToShow !== getPanelShowed()) {
                showPanelMedia(panelToShow!!)
            } else {
                hidePanel()
                showKeyboard()
            }
        }
    }

    private fun getPanelShowed(): View {
        return panelMediaFile
    }

    /**
     * Maps the add button to the media panel and any other view to null.
     */
    private fun getPanelToShow(itemView: View): View? {
        return when (itemView) {
            requireView().findViewById<ImageView>(R.id.btnChatAdd) -> panelMediaFile
            else -> null
        }
    }

    private fun showPanelMedia(panel: View) {
        panel.visibility = View.VISIBLE
    }

    /**
     * Dismissing a popup that is not showing has no effect, so this can be called freely once
     * popupWindow exists.
     */
    override fun hidePanel() {
        popupWindow.dismiss()
        isShowEmoticon = false
    }

    override fun hideSoftKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.edtChat).windowToken, 0)
    }

    /**
     * ADJUST_PAN stops the window from resizing while the spacer reserves the keyboard's room.
     * isShowKeyboardNext keeps that spacer during the 100 ms before the keyboard opens.
     */
    private fun showKeyboard() {
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        requireView().findViewById<View>(R.id.chatBoxSpaceChat).visibility = View.VISIBLE
        isShowKeyboardNext = true
        keyboardHandle = Utilities.showDelayKeyboard(requireView().findViewById<EditText>(R.id.edtChat), 100)
    }

    /**
     * The popup height is refreshed from keyboardHeight on each show, so it follows the latest
     * measurement. It is anchored at the bottom of the root, over the reserved spacer.
     */
    private fun showPanel() {
        scrollToBottom()
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        requireView().findViewById<View>(R.id.chatBoxSpaceChat).visibility = View.VISIBLE
        popupWindow.height = this.keyboardHeight
        popupWindow.showAtLocation(requireView().findViewById<DispatchTouchLayout>(R.id.chatFragmentRoot), Gravity.BOTTOM, 0, 0)
        isShowEmoticon = true
    }

    /**
     * Every height written here is also saved to AppPrefs, so the next chat screen starts at the
     * last measured keyboard height.
     */
    private fun setHeightChatBoxSpace(height: Int) {
        val view = requireView().findViewById<View>(R.id.chatBoxSpaceChat)
        if (null != view) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            requireView().findViewById<View>(R.id.chatBoxSpaceChat).layoutParams = params
        }
        AppPrefs.get().heightKeyboard = height
    }

    private fun hideKeyboard() {
        requireView().findViewById<EditText>(R.id.edtChat).clearFocus()
        // Focus moves to the root after being cleared from the text box, so the text box does not
        // take it straight back.
        requireView().findViewById<DispatchTouchLayout>(R.id.chatFragmentRoot).requestFocus()
        hideSoftKeyboard()
    }

    /**
     * The spacer is hidden and ADJUST_RESIZE restored only when the panel was open; the keyboard
     * is hidden either way.
     */
    private fun hideKeyboardAndEmoticon() {
        if (isShowEmoticon) {
            hidePanel()
            requireView().findViewById<View>(R.id.chatBoxSpaceChat).visibility = View.GONE
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        hideKeyboard()
    }

    /**
     * Saves the draft for this partner. Full-width spaces count as spaces, so a box holding only
     * blanks removes any stored draft instead of saving it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<EditText>(R.id.edtChat)?.removeTextChangedListener(textWatcher)
        rootObserver?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(observer)
        if (requireView().findViewById<EditText>(R.id.edtChat).text.toString().replace("\u3000", " ").trim().isNullOrEmpty()) {
            ChatMessagePref().removeMessage(userId)
        } else {
            val html = Html.toHtml(requireView().findViewById<EditText>(R.id.edtChat).text)
            // &#12288; is the HTML entity for U+3000. It becomes &nbsp;, so the full-width spaces
            // survive the round trip through fromHtml.
            val replacedHtml = html.replace("&#12288;", "&nbsp;")
            // The HTML round trip turns emoji images back into codes, and trim drops leading and
            // trailing blanks. The "<3" to "&lt;3" replacement means a draft "hi <3" is stored as
            // "hi &lt;3".
            val stringMessage = Html.fromHtml(EmoticonUtils.convertEmojiToCode(replacedHtml)).toString().trim()
            ChatMessagePref().saveMessage(userId, stringMessage.replace("<3", "&lt;3"))
        }
        // Stops audio playback, closes the keyboard and the panel, and clears the chatting id that
        // onStart set.
        chatPresenter.onStopAudio()
        hideKeyboardAndEmoticon()
        getPresenter().unregisterScreenReceiver(activity)
        getPresenter().saveCurrentChattingID("")
        getPresenter().onDestroyView()
    }

    private var rootObserver: ViewTreeObserver? = null
    /**
     * heightDiff is the part of the root hidden below the visible frame. For example, a root 2000
     * px tall whose visible frame ends at 1200 gives 800; on Android Q and later, the soft
     * navigation bar height is subtracted first.
     */
    private val observer = ViewTreeObserver.OnGlobalLayoutListener {
        val layout = requireView().findViewById<DispatchTouchLayout>(R.id.chatFragmentRoot)
        if (layout != null) {
            val r = Rect()
            layout.getWindowVisibleDisplayFrame(r)
            var heightDiff = layout.rootView.height - r.bottom
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                heightDiff -= Utilities.getSoftNavigationBarSize(requireActivity())
            }
            // A positive height difference means the soft keyboard is shown
            if (heightDiff > 0) {
                // keyboardHeight is only rewritten, and saved, when the measured height changes,
                // so repeated layout passes do not store it again.
                if (heightDiff != keyboardHeight) {
                    keyboardHeight = heightDiff
                    setHeightChatBoxSpace(keyboardHeight)
                }
                isShowKeyboard = true
                // A keyboard appearing closes the bottom panel and clears the pending-keyboard
                // flag, so the spacer is then kept only by the keyboard state.
                hidePanel()
                isShowKeyboardNext = false
                scrollToBottom()
            } else {
                // Raises a stored height below the default. For example, a stored 300 with a
                // default of 600 becomes 600, so the next panel opens at 600.
                if (this.keyboardHeight < this.defaultHeight) {
                    keyboardHeight = defaultHeight
                    setHeightChatBoxSpace(keyboardHeight)
                }
                isShowKeyboard = false
                // A panel requested while the keyboard was up opens here, after the keyboard is
                // gone.
                if (isShowPanelNext) {
                    showPanel()
                    isShowPanelNext = false
                } else {
                    // The spacer is hidden only when no keyboard is expected and no panel is
                    // showing.
                    if (!isShowKeyboardNext && !isShowEmoticon) {
                        requireView().findViewById<View>(R.id.chatBoxSpaceChat).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Converts emoji codes in the inserted range into HTML whose image sources go through
     * emoticonGetter, then replaces that range in the box. setText triggers textWatcher again with
     * the converted text.
     */
    fun onEmoticonTextChanged(text: String, start: Int, end: Int) {
        val textEmoji = EmoticonUtils.convertCodeToEmoticon(text)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<EditText>(R.id.edtChat).setText(requireView().findViewById<EditText>(R.id.edtChat).text.replace(start, end, Html.fromHtml(textEmoji, Html.FROM_HTML_MODE_LEGACY, emoticonGetter, null)))
        } else {
            requireView().findViewById<EditText>(R.id.edtChat).setText(requireView().findViewById<EditText>(R.id.edtChat).text.replace(start, end, Html.fromHtml(textEmoji, emoticonGetter, null)))
        }
        requireView().findViewById<EditText>(R.id.edtChat).setSelection(requireView().findViewById<EditText>(R.id.edtChat).selectionEnd)
    }

    /**
     * source must be the name of a drawable in this package. getIdentifier returns 0 for an
     * unknown name, which draws no image.
     */
    private var emoticonGetter = Html.ImageGetter { source ->
        val drawableId = resources.getIdentifier(source, "drawable", requireActivity().packageName)
        if (drawableId == 0) return@ImageGetter null
        val drawable = ContextCompat.getDrawable(requireActivity(), drawableId)
        // Drawables are drawn at 80 % of their intrinsic size; for example, a 40 by 40 image
        // becomes 32 by 32.
        drawable!!.setBounds(0, 0, (drawable.intrinsicWidth * 0.8).toInt(), (drawable.intrinsicHeight * 0.8).toInt())
        drawable
    }

    /**
     * New messages are fetched 400 ms after resume, starting from the adapter's newest message
     * time. A stored draft is removed from prefs as soon as it is put back into the box, so it is
     * restored only once.
     */
    override fun onResume() {
        super.onResume()
        Handler().postDelayed({
            getPresenter().getNewMessage(userId, adapter.getNewTimeMessage())
        }, 400)
        messageAutoFill = ChatMessagePref().getMessage(userId).orEmpty()
        if (!TextUtils.isEmpty(messageAutoFill)) {
            ChatMessagePref().removeMessage(userId)
            requireView().findViewById<EditText>(R.id.edtChat).setText(messageAutoFill)
        }
        visibleTutorial()
    }

    /**
     * Pausing drops the keyboard and resets the audio play state in the adapter.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
        adapter.clearStatusAudio()
    }

    /**
     * The init runnable and the typing callbacks are removed so that neither runs on a destroyed
     * fragment. The listeners from onStop are unregistered again, and the unlock receiver
     * registered in onViewCreated is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        handlerInitView.removeCallbacksAndMessages(null)
        getPresenter().unRegisterReceiveChatListener()
        getPresenter().unRegisterRecordListener()
        view?.findViewById<EditText>(R.id.edtChat)?.removeTextChangedListener(textWatcher)
        typingHandle.removeCallbacksAndMessages(null)
        chatPresenter.onStopAudio()
        chatPresenter.onDestroy()
        unRegisterUnlockImageListener()
    }

    /**
     * Typing markers: the first non-blank edit sends "wt" once, every non-blank edit restarts the
     * 10 s stop timer, and blank text sends "sw" at once. For example, typing at 0 s and 3 s sends
     * "wt" at 0 s and "sw" at 13 s.
     */
    private val textWatcher = object : TextWatcher {
        private var lengthTextChange = 0
        override fun afterTextChanged(s: Editable?) {
            //TYPING TO SERVER
            if (s == null || s.isBlank()) {
                isTyping = false
                chatPresenter.sendTyping("sw")
            } else {
                if (!isTyping) {
                    isTyping = true
                    chatPresenter.sendTyping("wt")
                }
                typingHandle.removeCallbacks(sendStopTyping)
                typingHandle.postDelayed(sendStopTyping, STOP_TYPING_TIME)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Records how many characters the coming change inserts; onTextChanged uses it to spot
            // multi-character insertions.
            lengthTextChange = after
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            getPresenter().setIsOnTextChange(true)
            // Full-width spaces count as blank, so a box holding only them shows the call button
            // rather than the send button.
            if (s.toString().replace("\u3000", " ").trim().isEmpty()) {
                requireView().findViewById<ImageView>(R.id.imgCallChat).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.btnSendChat).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.imgCallChat).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.btnSendChat).visibility = View.VISIBLE
            }
            // Only insertions of more than two characters, such as a paste or an inserted code,
            // are checked for emoji codes. For example, inserting 5 characters at position 3
            // checks s[3, 8).
            if (lengthTextChange > 2) {
                val content = s?.subSequence(start, start + count).toString()
                if (EmoticonUtils.hasEmojiCode(content)) {
                    onEmoticonTextChanged(content, start, start + count)
                }
            }
        }
    }

    override fun updateReadStatus(msgId: String) {
        // Marks the message with adapter status 4; onClickImage also treats status 4 on own
        // messages as viewable.
        adapter.updateStatus(msgId, 4)
    }

    /**
     * Mutual favorites get the input bar; everyone else gets the block layout in its place.
     */
    override fun blockChat(isMutualFavorite: Boolean) {
        requireView().findViewById<View>(R.id.layoutBlockChat).visibility = if (isMutualFavorite) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.handleChat).visibility = if (isMutualFavorite) View.VISIBLE else View.GONE
    }

    /**
     * The flag is kept even before initView; the more-layout is updated only once it exists, and
     * initView builds it with the stored value.
     */
    override fun updateMutualFavorite(isMutualFavorite: Boolean) {
        this.isMutualFavorite = isMutualFavorite
        if (::mChatMoreLayout.isInitialized) {
            mChatMoreLayout.updateMutualFavorite(isMutualFavorite)
        }
    }

    /**
     * The presenter's favorite check ends in these execute* methods, which perform the action
     * directly.
     */
    override fun executeVoiceCall() {
        actionVoiceCallMore()
    }

    override fun executeVideoCall() {
        actionVideoCallMore()
    }

    override fun executePreviousPhoto() {
        goPreviousPhoto()
    }

    override fun executeTemplate() {
        goTemplate()
    }

    override fun showDialogOneUserUnFavorite() {
        DialogUtil.showAlertDialog(activity, null, getString(R.string.one_use_unfavorite), getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    /**
     * Media actions first close the panel and restore ADJUST_RESIZE, then go through the
     * presenter's favorite check.
     */
    override fun onChoosePhoto() {
        hideEmoticon()
        getPresenter().checkMutualFavoriteToChoosePhoto(activity, userId)
    }

    override fun onTakePhoto() {
        hideEmoticon()
        getPresenter().checkMutualFavoriteToTakePhoto(activity, userId)
    }

    override fun onChooseVideo() {
        hideEmoticon()
        getPresenter().checkMutualFavoriteToChooseVideo(activity, userId)
    }

    override fun onTakeVideo() {
        hideEmoticon()
        getPresenter().checkMutualFavoriteToTakeVideo(activity, userId)
    }

    override fun onPreviousPhoto() {
        getPresenter().checkMutualFavoriteToPreviousPhoto(userId)
    }

    /**
     * Closes the panel, popups, keyboard and tutorial before opening the partner's previous-photo
     * gallery.
     */
    private fun goPreviousPhoto() {
        hidePanel()
        hiddenPopupWindow()
        hideKeyboard()
        goneTutorial()
        val profilePictureData = ProfilePictureData(UserConst.TYPE_PREVIOUS_PHOTO, userId, avatarId, gender = gender)
        getNavigationManager()?.showPage(GalleryAlvevelFragment.newInstance(profilePictureData))
    }

    override fun onRecord() {
        getPresenter().checkMutualFavoriteToRecord(activity, userId)
    }

    override fun onTemplate() {
        getPresenter().checkMutualFavoriteToTemplate(userId)
    }

    /**
     * The template page targets this fragment with REQUEST_CODE_TEMPLATE, so its OK result reaches
     * onActivityResult and the presenter.
     */
    private fun goTemplate() {
        goneTutorial()
        val fragment = TemplateAlvevelFragment.newInstance(0)
        fragment.setTargetFragment(this, REQUEST_CODE_TEMPLATE)
        getNavigationManager()?.showPage(fragment)
    }

    /**
     * Both requests are fired from onCreate through DataFetcherService and report nothing back
     * here.
     */
    private fun requestSticker() {
        val token = UserPrefs.get().token
        DataFetcherService.serviceCheckSticker(context, token)
    }

    private fun requestDirtyWord() {
        context?.let {
            DataFetcherService.serviceGetDirtyWord(it)
        }
    }

    override fun addMessageError(list: ArrayList<ChatMessage>) {
        adapter.addMessagesError(list)
    }

    override fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun notifyItemChanged(position: Int) {
        adapter.notifyItemChanged(position)
    }

    /**
     * Photo picks use request code 1000 and video picks 3000; onActivityResult routes both,
     * together with the crop code 10000, into handleMediaSelectedMedia.
     */
    override fun photoPickerFile(mediaOptions: MediaOptions?) {
        mediaOptions?.let {
            MediaPickerAppActivity.open(this, 1000, it)
        }
    }

    override fun videoPickerFile(mediaOptions: MediaOptions?) {
        mediaOptions?.let {
            MediaPickerAppActivity.open(this, 3000, it)
        }
    }

    /**
     * Camera capture is delegated to the host, which must be MainAlvevelActivity.
     */
    override fun takePhotoByCamera(mediaOptions: MediaOptions?) {
        (requireActivity() as MainAlvevelActivity).takePhoto(mediaOptions)
    }

    override fun videoPhotoByCamera(mediaOptions: MediaOptions?) {
        (requireActivity() as MainAlvevelActivity).takeVideo(mediaOptions)
    }

    /**
     * Stops the record UI and blocks the rest of the current gesture until the next touch-down.
     */
    override fun stopRecordProcess() {
        stopProgressRecord()
        isTouchRecordAllowed = false
    }

    /**
     * Results other than OK are dropped, even for the presenter. The presenter sees every OK
     * result before the media request codes are handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        getPresenter().onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 || requestCode == 3000 || requestCode == 10000) {
            val mediaItemSelected = MediaPickerActivity.getMediaItemSelected(data)
            if (mediaItemSelected == null) {
                return
            }
            handleMediaSelectedMedia(mediaItemSelected)
        }
    }

    /**
     * One dialog or one check runs per item. Type 1 asks for confirmation and then sends the
     * cropped uri if there is one, else the original; type 2 checks the video length; other types
     * are ignored.
     */
    fun handleMediaSelectedMedia(mediaSelectedList: List<MediaItem>?) {
        if (mediaSelectedList == null) {
            return
        }
        for (item in mediaSelectedList) {
            when (item.type) {
                1 -> {
                    DialogUtil.showAlertDialog(activity, getString(R.string.confirm),
                            getString(R.string.confirm_send_previous_photo_msg),
                            getString(R.string.common_yes),
                            DialogInterface.OnClickListener { _, _ ->
                                forwardGet()
                                val uriOrigin = item.uriOrigin
                                val uriCropped = item.uriCropped
                                val myId = UserPrefs.get().userId
                                val partnerId = userId
                                uriCropped?.let { chatPresenter.sendPhoTo(myId!!, partnerId, it) }
                                        ?: run {
                                            uriOrigin?.let { getPresenter().sendPhoTo(myId!!, partnerId, it) }
                                        }
                            },
                            getString(R.string.common_cancel),
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog?.dismiss()
                            })
                }
                2 -> {
                    val uriOrigin = item.uriOrigin
                    val duration = Utilities.getVideoDuration(uriOrigin)
                    // A video must last more than 0 and less than (TIME_LIMIT_VIDEO + 1) * 1000.
                    // For example, with a limit of 30 the bound is 31000, so 30999 passes and
                    // 31000 shows the error dialog.
                    val limitTime = (ChatPresenter.TIME_LIMIT_VIDEO + 1) * 1000
                    if (duration <= 0 || duration >= limitTime) {
                        val dialog = AlertDialog.Builder(requireActivity())
                        dialog.setTitle(R.string.dialog_error_video_record_limit_time_title)
                        dialog.setMessage(R.string.dialog_error_video_record_limit_time_content)
                        dialog.setNegativeButton(R.string.common_ok, null)
                        dialog.show()
                    } else {
                        // An accepted video is sent 500 ms later with the original uri; a stored
                        // own user id is required.
                        Handler().postDelayed({
                            forwardGet()
                            val myId = UserPrefs.get().userId!!
                            val partnerId = userId
                            uriOrigin?.let { getPresenter().sendVideo(myId, partnerId, it) }
                        }, 500)
                    }
                }
            }
        }
    }

    /**
     * Unlike hideKeyboardAndEmoticon, the spacer is always hidden and ADJUST_RESIZE restored,
     * whether or not the panel was open.
     */
    private fun hideEmoticon() {
        if (isShowEmoticon) {
            hidePanel()
        }
        requireView().findViewById<View>(R.id.chatBoxSpaceChat).visibility = View.GONE
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun updateProgress(percent: Int, msgId: String) {
        adapter.updateProgress(percent, msgId)
    }

    /**
     * Touches that land inside the message list close the keyboard and the panel.
     */
    override fun onTouchDown(x: Float, y: Float) {
        val rootView = requireView().findViewById<DispatchTouchLayout>(R.id.chatFragmentRoot)
        val listViewChat = requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage)
        if (Utilities.isViewContains(rootView, listViewChat, x.toInt(), y.toInt())) {
            hideKeyboard()
            hideEmoticon()
        }
    }

    /**
     * Video messages go to the presenter for their duration first and are added later through
     * addDuration; all others are added at once.
     */
    override fun appendMessage(message: ChatMessage) {
        if (message.msgType == "VIDEO") {
            chatPresenter.getDuration(message)
        } else {
            addNewMsg(message)
        }
    }

    /**
     * Same route as appendMessage, but it also hides the first-message hint.
     */
    override fun addNewMessage(item: ChatMessage) {
        hideFirstMessageChat()
        if (item.msgType == "VIDEO") {
            chatPresenter.getDuration(item)
        } else {
            addNewMsg(item)
        }
    }

    override fun addDuration(item: ChatMessage) {
        addNewMsg(item)
    }

    /**
     * A true result from the adapter triggers a full refresh; anything else is treated as a single
     * insert at the last position. Both paths then scroll down.
     */
    private fun addNewMsg(item: ChatMessage) {
        if (adapter.addNewMessage(item) == true) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyItemInserted(adapter.itemCount - 1)
        }
        scrollToBottom()
    }

    override fun clearChatBox() {
        requireView().findViewById<EditText>(R.id.edtChat).setText("")
    }

    /**
     * Runs 100 ms later. A pending isNeedToScroll is consumed without scrolling: after a
     * pull-refresh, the first call clears the flag and the next one scrolls.
     */
    override fun scrollToBottom() {
        Handler().postDelayed({
            if (isNeedToScroll) {
                isNeedToScroll = false
                return@postDelayed
            }
            if (adapter.itemCount > 1) {
                val layout = requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage)
                layout?.post { layout.recyclerView.scrollBy(0, Integer.MAX_VALUE) }
            }
        }, 100)
    }

    override fun updateMedia(chatMessage: ChatMessage) {
        getPresenter().updateMedia(chatMessage, adapter)
    }

    private fun initialAudio() {
        // Created in onCreate so that initView can attach it to the visualizer views.
        recMicToMp3 = RecMicToMp3(8000)
    }

    /**
     * On the record area, a touch-down without an SD card shows a toast and blocks the gesture.
     * Otherwise it stops playback, disables the list, shows the record view and starts the
     * presenter's touch tracking.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v) {
            requireView().findViewById<LinearLayout>(R.id.record) -> {
                event!!.y
                val maskedAction = event.action and MotionEvent.ACTION_MASK
                when (maskedAction) {
                    MotionEvent.ACTION_DOWN -> {
                        isTouchRecordAllowed = true
                        if (!Utilities.isSDCardExist) {
                            isTouchRecordAllowed = false
                            Toast.makeText(context, R.string.must_have_sdcard_to_record, Toast.LENGTH_LONG).show()
                            return true
                        }
                        chatPresenter.onStopAudio()
                        adapter.clearStatusAudio()
                        enableUIRecord(false)
                        showRecordView()
                        adapter.notifyDataSetChanged()
                        getPresenter().touchDown(v, event)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (!isTouchRecordAllowed) {
                            return true
                        }
                        getPresenter().touchMove(v, event)
                    }
                    // Up and cancel are handled the same way: the record UI is reset and the
                    // presenter gets touchUp.
                    MotionEvent.ACTION_UP -> {
                        if (!isTouchRecordAllowed) {
                            return true
                        }
                        stopProgressRecord()
                        getPresenter().touchUp(v, event)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        if (!isTouchRecordAllowed) {
                            return true
                        }
                        stopProgressRecord()
                        getPresenter().touchUp(v, event)
                    }
                    else -> {
                    }
                }
            }
            // Touching the text box deselects the add button, scrolls down, closes the popups and
            // the panel, and raises the keyboard.
            requireView().findViewById<EditText>(R.id.edtChat) -> {
                requireView().findViewById<ImageView>(R.id.btnChatAdd).isSelected = false
                setSelectedIconAddChat()
                scrollToBottom()
                hidePopupWindow()
                hidePanel()
                showKeyboard()
            }
        }
        // Returning false lets the view's own handling and the record area's click listener run
        // too; only the blocked-gesture paths return true.
        return false
    }

    /**
     * Re-enables the list, and if the record overlay is showing, hides it, resets the hint texts
     * and restores the tutorial. The audio handle remains visible afterwards.
     */
    private fun stopProgressRecord() {
        enableUIRecord(true)
        if (requireView().findViewById<RelativeLayout>(R.id.layoutRecord).visibility == View.VISIBLE) {
            requireView().findViewById<RelativeLayout>(R.id.layoutRecord).visibility = View.GONE
            changeTextMove(false)
            visibleTutorial()
        }
        requireView().findViewById<LinearLayout>(R.id.handleAudio).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.handleChat).visibility = View.GONE
        changeToStatusPress()
    }

    /**
     * Restores the hold-to-talk text, background, icon and white text color of the record button.
     */
    private fun changeToStatusPress() {
        requireView().findViewById<TextView>(R.id.recordText).text = getString(R.string.recorder_hold_to_talk)
        requireView().findViewById<LinearLayout>(R.id.record).setBackgroundResource(R.drawable.bg_record_audio_before_press)
        requireView().findViewById<TextView>(R.id.recordText).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_in_btn_record_before_press_record_audio, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.recordText).setTextColor(ContextCompat.getColor(activity!!, R.color.white))
    }

    /**
     * While recording, the message list stops taking clicks and focus.
     */
    override fun enableUIRecord(isEnable: Boolean) {
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).isEnabled = isEnable
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).isFocusable = isEnable
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).isFocusableInTouchMode = isEnable
        requireView().findViewById<AppPullRefreshLayout>(R.id.listMessage).isClickable = isEnable
    }

    override fun switchToRecord() {
        hidePanel()
        hidePopupWindow()
        hideKeyboard()
        setChatVisibility()
    }

    private fun hidePopupWindow() {
        hiddenChatMoreOptions()
    }

    /**
     * The text handle and the audio handle always end up in opposite states: whichever was visible
     * is hidden and the other is shown.
     */
    private fun setChatVisibility() {
        if (requireView().findViewById<LinearLayout>(R.id.handleChat).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.handleChat).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.handleAudio).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.handleChat).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.handleAudio).visibility = View.GONE
        }
    }

    /**
     * True shows the drag-to-delete hint and a release-to-send button label; false shows
     * release-to-delete on both. Both set the pressed background, color and icon.
     */
    override fun changeTextMove(isChange: Boolean) {
        if (isChange) {
            requireView().findViewById<TextView>(R.id.messageRecord).text = getString(R.string.recorder_drag_to_delete)
            requireView().findViewById<TextView>(R.id.messageRecord).setTextColor(ContextCompat.getColor(getContext()!!, R.color.outer_space))
            requireView().findViewById<ImageView>(R.id.imgRecycle).setImageResource(R.drawable.ic_delete_audio)
            requireView().findViewById<TextView>(R.id.recordText).text = getString(R.string.recorder_release_to_send)
        } else {
            requireView().findViewById<TextView>(R.id.messageRecord).text = getString(R.string.recorder_release_to_delete)
            requireView().findViewById<TextView>(R.id.messageRecord).setTextColor(ContextCompat.getColor(getContext()!!, R.color.outer_space))
            requireView().findViewById<ImageView>(R.id.imgRecycle).setImageResource(R.drawable.ic_delete_audio)
            requireView().findViewById<TextView>(R.id.recordText).text = getString(R.string.recorder_release_to_delete)
        }
        requireView().findViewById<LinearLayout>(R.id.record).setBackgroundResource(R.drawable.bg_record_audio_pressing)
        requireView().findViewById<TextView>(R.id.recordText).setTextColor(ContextCompat.getColor(activity!!, R.color.startColor))
        requireView().findViewById<TextView>(R.id.recordText).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_in_btn_record_after_press_record_audio, 0, 0, 0)
    }

    /**
     * The timer text and the visualizer are reset before the presenter starts recording.
     */
    private fun showRecordView() {
        changeTextMove(true)
        requireView().findViewById<LinearLayout>(R.id.handleAudio).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.layoutRecord).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.timeRecorded).text = "00:00"
        requireView().findViewById<AudioRecordViewCustom>(R.id.viewRecord).clear()
        requireView().findViewById<AudioRecordViewCustom>(R.id.viewRecord).invalidate()
        getPresenter().startRecord()
        goneTutorial()
    }

    override fun isRecording(): Boolean {
        return recMicToMp3.isRecording
    }

    /**
     * The file path must be set before start, because the recorder writes to it.
     */
    override fun startRecord(filePath: String) {
        recMicToMp3.setFilePath(filePath)
        recMicToMp3.start()
    }

    override fun stopRecordMic() {
        recMicToMp3.stop()
    }

    override fun stopRecord() {
        this.changeToStatusPress()
        requireView().findViewById<AudioRecordViewCustom>(R.id.viewRecord).clear()
        requireView().findViewById<AudioRecordViewCustom>(R.id.viewRecord).invalidate()
    }

    override fun updateStatusSentSuccess(msgId: String, isPass: Int) {
        // isPass 0 maps to upload status 3, and any other value to 5.
        val status = if (isPass == 0) 3 else 5
        adapter.updateProcessUpload(msgId, status)
    }

    override fun updateStatus(msgId: String, status: Int) {
        adapter.updateStatus(msgId, status)
    }

    override fun updateMessage(message: ChatMessage) {
        adapter.updateMessage(message)
    }

    override fun updateMessage(message: ChatMessage, idMessage1: String) {
        adapter.updateMessage(message, idMessage1)
    }

    override fun updateReadAll() {
        adapter.updateReadAll()
    }

    override fun onResend(chatMessage: ChatMessage) {
        showResendDialog(chatMessage)
    }

    override fun goToUserProfile() {
        getNavigationManager()?.showPage(UserProfileAlvevelFragment.newInstance(userId))
    }

    /**
     * Choice 0 resends the message; choice 1 deletes it from the database and from the list. The
     * dialog closes after either choice.
     */
    private fun showResendDialog(chatMessage: ChatMessage) {
        val builder = AlertDialog.Builder(activity)
        builder.setItems(R.array.resend) { dialog, index ->
            when (index) {
                0 -> {
                    chatPresenter.resend(chatMessage)
                }
                1 -> {
                    chatPresenter.removeMessageFromDb(chatMessage.msgId)
                    removeMsgInAdapter(chatMessage)
                }
            }
            dialog.dismiss()
        }
        builder.create().show()
    }


    /**
     * runOnUiThread lets this be called off the main thread. The first lambda runs the
     * age-verification action for this fragment, and the second does nothing.
     */
    override fun showVerifyAgePopup() {
        requireActivity().runOnUiThread {
            hideKeyboard()
            DialogUtil.showDialogVerifiedAge(
                    activity, {
                ChatAlvevelFragmentShowVerifyAgePopupAction(this).invoke()
            },
                    {})
        }
    }

    override fun showNotEnoughPointMale() {
        hideKeyboard()
        BuyPointUtils.showDialog(this, 1)
    }

    /**
     * Types 2, 3 and 4 pick the image, video or voice unlock message; any other type formats an
     * empty string. The positive button opens the point purchase dialog with 8.
     */
    override fun showNotEnoughPointMaleWebView(price: String, currentPoint: Int, type: Int) {

        val msg = when (type) {
            2 -> getString(R.string.not_enough_point_msg_unlock_image)
            3 -> getString(R.string.not_enough_point_msg_unlock_video)
            4 -> getString(R.string.not_enough_point_msg_unlock_voice)
            else -> ""
        }

        DialogUtil.showAlertDialog(activity,
                getString(R.string.not_enough_point_title), String.format(msg, price.toString(), currentPoint.toString()),
                getString(R.string.not_enough_point_positive), DialogInterface.OnClickListener { _, _ -> BuyPointUtils.showDialog(this, 8) },
                getString(R.string.not_enough_point_negative), DialogInterface.OnClickListener { _, _ -> })
    }

    /**
     * chatPoint and point fill the message template in that order.
     */
    override fun showNotEnoughPointFemale(point: Int, chatPoint: Int) {
        DialogUtil.showAlertDialog(activity, getString(R.string.not_enough_point_title), getString(R.string.dialog_not_enough_point_chat_female, chatPoint, point), getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    /**
     * The upload dialog is created on first use and reused afterwards; it cannot be cancelled by
     * the user.
     */
    override fun showProgressViewUpload() {
        val activity = activity
        if (uploadProgressDialog == null) {
            uploadProgressDialog = ProgressDialog(activity)
            uploadProgressDialog?.setMessage(getString(R.string.uploading_image))
            uploadProgressDialog?.setCancelable(false)
        }

        uploadProgressDialog?.show()
    }

    override fun dismissProgressUpload() {
        uploadProgressDialog?.dismiss()
    }

    override fun removeTypingMessage() {
        adapter.removeTypingMessage()
    }

    override fun onClickImageDenied() {
        val activity = activity as Context
        DialogUtil.showAlertDialogNoTitle(activity, getString(R.string.image_file_denied), getString(R.string.common_ok)) { dialog, _ ->
            dialog.dismiss()
        }
    }

    override fun onClickVideoDenied() {
        val activity = activity as Context
        DialogUtil.showAlertDialogNoTitle(activity, getString(R.string.video_file_denied), getString(R.string.common_ok)) { dialog, _ ->
            dialog.dismiss()
        }
    }

    override fun onClickImageDeletedFile() {
        val activity = activity as Context
        DialogUtil.showAlertDialogNoTitle(activity, getString(R.string.push_image_deleted), getString(R.string.common_ok)) { dialog, _ ->
            dialog.dismiss()
        }
    }

    override fun onClickVideoDeletedFile() {
        val activity = activity as Context
        DialogUtil.showAlertDialogNoTitle(activity, getString(R.string.push_video_deleted), getString(R.string.common_ok)) { dialog, _ ->
            dialog.dismiss()
        }
    }

    /**
     * Own messages with status 3 or 4 open at once, using the file id or "". Everything else asks
     * the presenter to check the unlock with type 2, the picture type also used in
     * showDialogRequestUnlock.
     */
    override fun onClickImage(chatMessage: ChatMessage) {
        if (chatMessage.isOwn && (chatMessage.statusMessage == 3 || chatMessage.statusMessage == 4)) {
            val fileNameId = chatMessage.fileMessage?.fileId ?: ""
            showImage(fileNameId)
        } else {
            chatPresenter.requestCheckUnlock(2, chatMessage, 0)
        }
    }

    override fun onPlayVideo(chatMessage: ChatMessage) {
        chatPresenter.playVideo(chatMessage)
    }

    /**
     * Opens the detail picture page in chat mode for the partner and the given image id.
     */
    override fun showImage(imgId: String) {
        getNavigationManager()?.showPage(DetailPictureAlvevelFragment.newInstance(DetailPicturePresenter.Companion.PICTURE_TYPE.CHAT_DETAIL, userId = userId, imgId = imgId))
    }

    /**
     * The !! needs registerUnlockImageListener to have run, which onViewCreated does.
     */
    fun unRegisterUnlockImageListener() {
        LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).unregisterReceiver(unlockImageReceiver!!)
    }

    /**
     * Any earlier receiver is unregistered first, so a recreated view does not leave two
     * receivers. A broadcast whose extra_unlock_image_id is "a1" calls adapter.unlockImage("a1");
     * a missing id is ignored.
     */
    fun registerUnlockImageListener() {
        unlockImageReceiver?.let { LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).unregisterReceiver(it) }
        unlockImageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.run {
                    if ("ACTION_UNLOCK_IMAGE" == action) {
                        val tempId = getStringExtra("extra_unlock_image_id")
                        if (tempId != null) {
                            adapter.unlockImage(tempId)
                        }
                    }
                }
            }
        }
        val intentFilter = IntentFilter("ACTION_UNLOCK_IMAGE")
        LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).registerReceiver(unlockImageReceiver!!, intentFilter)
    }

    /**
     * After OK, the file type chooses the unlock type: video 3, picture 2, audio 4. These are the
     * same numbers the not-enough-point dialogs map to messages. A missing or unknown type sends
     * nothing.
     */
    override fun showDialogRequestUnlock(msg: String, chatMessage: ChatMessage, type: Int, priceUnlock: Int) {
        DialogUtil.showAlertDialog(activity, "", msg, getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            val fileMessage = chatMessage.fileMessage
            when (fileMessage?.fileType ?: "") {
                // a: audio, p: picture, v: video
                "v" -> {
                    chatPresenter.requestUnlock(3, chatMessage, type, priceUnlock)
                }

                "p" -> {
                    chatPresenter.requestUnlock(2, chatMessage, type, priceUnlock)
                }

                "a" -> {
                    chatPresenter.requestUnlock(4, chatMessage, type, priceUnlock)
                }
            }
        },
                getString(R.string.common_cancel), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    override fun updateFavorite() {
        mChatMoreLayout.updateFavorite()
    }

    /**
     * Uses the isMutualFavorite passed in rather than the field, which this method leaves
     * unchanged.
     */
    override fun updateStatusCallWhenFavoriteChange(isMutualFavorite: Boolean) {
        mCallMoreLayout.updateStatusCall(isCalling, isVoiceCallWaiting, isVideoCallWaiting, isMutualFavorite)
    }

    override fun showDialogError(error: Int) {
        DialogUtil.showAlert(activity, R.string.common_error, error)
    }

    override fun onBlockUser() {
        // Posting defers the navigation until the current main-thread message has finished.
        Handler().post {
            getNavigationManager()?.showPage(NavigationHelper.getTopFragment())
        }
    }

    /**
     * The title is always refreshed. The adapter's user data is rewritten, and the list redrawn,
     * only when the name or the avatar changed; after that the stored draft goes to the template
     * check.
     */
    override fun updateUI(chatUser: ChatUser) {
        controller.setTitle(chatUser.name)
        if (userName != chatUser.name || avatarId != chatUser.avatar) {
            userName = chatUser.name
            avatarId = chatUser.avatar
            adapter.userData!!.avatarId = chatUser.avatar
            adapter.userData!!.userName = chatUser.name
            adapter.notifyDataSetChanged()
        }
        getPresenter().checkAutoFillDefaultTemplate(messageAutoFill)
    }

    /**
     * Type "PHOTO" gets the photo-deleted text; every other type gets the generic file text.
     */
    override fun showDialogFileNotFound(type: String) {
        var msg = getString(R.string.an_error_file_delete)
        if ("PHOTO" == type) {
            msg = getString(R.string.an_error_photo_delete)
        }
        DialogUtil.showAlertDialog(context!!, null, msg, getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    override fun showToast(displayString: Int) {
        Toast.makeText(activity, displayString, Toast.LENGTH_LONG).show()
    }

    override fun goToVideoActivity(url: String, path: String, fileId: String) {
        // An empty path plays by fileId with false; otherwise it plays the path with true. For
        // example, path "" and fileId "f9" gives ("f9", false).
        VideoViewActivity.start(activity, url, path.ifEmpty { fileId }, path.isNotEmpty())
    }

    override fun updateMessagePending(msgId: String) {
        adapter.updateMessagePending(msgId)
    }

    override fun deleteMessage(msg: ChatMessage?) {
        adapter.deleteMessage(msg)
    }

    override fun onStopAudio(chatMessage: ChatMessage) {
        getPresenter().onStopAudio()
    }

    override fun onPlayAudio(chatMessage: ChatMessage, type: Int) {
        if (chatPresenter.isPermissionGrant(activity)) {
            getPresenter().onPlayAudio(chatMessage, type)
        }
    }

    override fun showDialogEmptySDCard() {
        DialogUtil.showAlertDialog(MyApplication.get() as Context, null, getString(R.string.push_file_denied), getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    override fun updateAudioState(chatMessage: ChatMessage) {
        adapter.updateAudioState(chatMessage)
    }

    override fun updateFilePathAudio(msgIg: String, filePath: String) {
        adapter.updateFilePathAudio(msgIg, filePath)
    }

    /**
     * Returns null when the adapter has no index for the id.
     */
    override fun getMessageById(msgId: String): ChatMessage? {
        return adapter.getMessageIndexById(msgId)?.run {
            adapter.getItem(this)
        }
    }

    override fun showDialogDownloadFailed() {
        DialogUtil.showAlertDialog(activity, null,
                getString(R.string.an_error_occurred_while_download_file), getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until dismissProgressDownload
     * clears it, so the two calls must be paired.
     */
    override fun showProgressDownload() {
        progressDownload?.run {
            if (!isShowing) {
                show()
            }
        }
        requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun dismissProgressDownload() {
        progressDownload?.dismiss()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun setProcessDialog(progressCurrent: Int) {
        progressDownload?.progress = progressCurrent
    }

    override fun setProgressIndeterminate(indeterminate: Boolean) {
        progressDownload?.isIndeterminate = indeterminate
    }

    override fun showDialogNotEnoughPoint(price: Int, currentPoint: Int, type: Int) {
        // Same type-to-message mapping as showNotEnoughPointMaleWebView. Inside MainAlvevelActivity
        // the purchase page opens as a fragment, otherwise as a separate activity.
        val msg = when (type) {
            2 -> getString(R.string.not_enough_point_msg_unlock_image)
            3 -> getString(R.string.not_enough_point_msg_unlock_video)
            4 -> getString(R.string.not_enough_point_msg_unlock_voice)
            else -> ""
        }

        DialogUtil.showAlertDialog(activity,
                getString(R.string.not_enough_point_title), String.format(msg, price.toString(), currentPoint.toString()),
                getString(R.string.not_enough_point_positive), DialogInterface.OnClickListener { _, _ ->
            if (activity is MainAlvevelActivity) {
                getNavigationManager()?.showPage(WebViewAlvevelFragment.newInstance(13))
            } else {
                // Outside MainAlvevelActivity, the same page type 13 goes to the web view activity
                // as the "page_type" extra.
                val intent = Intent(activity, WebViewAlvevelActivity::class.java)
                intent.putExtra("page_type", 13)
                requireActivity().startActivity(intent)
            }
        },
                getString(R.string.not_enough_point_negative), DialogInterface.OnClickListener { _, _ -> })
    }

    override fun upDateEtChat(tempContent: String?) {
        // Appends to the end of the current text rather than at the cursor.
        requireView().findViewById<EditText>(R.id.edtChat)?.append(tempContent)
    }

    override fun showUserDeactivedDialog() {
        // Confirming the deactivated-user dialog leaves the chat.
        DialogUtil.showConfirmDialog(activity, getString(R.string.common_error), getString(R.string.user_deactive)) {
            getNavigationManager()?.goBack()
        }
    }

    /**
     * Links to a store app-detail page, over http or https, open the store. Otherwise
     * UrlUtil.handleFreePage gets the first chance, and an unhandled URL opens in the in-app web
     * view.
     */
    override fun onHyperLinkClick(url: String) {
        if (url.contains("https://play.google.com/store/apps/details?id=") || url.contains("http://play.google.com/store/apps/details?id=")) {
            Utilities.openGoogleplay(url, this.activity)
        } else if (!UrlUtil.handleFreePage(this.activity, url)) {
            getNavigationManager()?.showPage(WebViewAlvevelFragment.newInstance(url))
        }
    }

    override fun removeMsgInAdapter(msg: ChatMessage) {
        adapter.deleteMessage(msg)
    }

    /**
     * Closes whichever popup mPopupChatMoreOptions holds.
     */
    override fun onClose() {
        if (mPopupChatMoreOptions != null) {
            mPopupChatMoreOptions?.dismiss()
        }
    }

    /**
     * Acts only on an empty list: female users see the hint and other users have it hidden. A
     * non-empty list leaves the hint unchanged.
     */
    override fun showFirstMessageChat() {
        if (adapter.itemCount == 0) {
            if (UserPrefs.get().isFemale) {
                requireView().findViewById<LinearLayout>(R.id.llFirstMessageChat).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llFirstMessageChat).visibility = View.GONE
            }
        }
    }

    override fun hideFirstMessageChat() {
        requireView().findViewById<LinearLayout>(R.id.llFirstMessageChat).visibility = View.GONE
    }

    override fun setTextFirstMessage(age: String, region: String) {
        // Fills the first-message hint with the partner's age and region.
        requireView().findViewById<TextView>(R.id.tvMessageFirstChat).text = getString(R.string.message_first_chat_female, age, region)
    }

    /**
     * Always navigates back and returns false.
     */
    override fun doBack(): Boolean {
        getNavigationManager()?.goBack()
        return false
    }

    /**
     * Action 0 opens the more menu only when over 125 ms have passed since the last popup
     * dismissal. For example, a dismissal at 1000 and a tap at 1100 is ignored, while a tap at
     * 1200 opens it.
     */
    override fun doAction(actionCode: Int) {
        when (actionCode) {
            0 -> {
                if (System.currentTimeMillis() - timeShowMenuTop > 125) {
                    clickChatMore()
                }
            }
            1 -> {
                clickChatMemo()
            }
            4 -> {
                getNavigationManager()?.showPage(UserProfileAlvevelFragment.newInstance(userId))
            }
        }
    }

    /**
     * Starts at 0, so the first toolbar tap always passes the check. It is written only by
     * onDismiss, which showChatMoreLayout's popup triggers.
     */
    private var timeShowMenuTop = 0L
    override fun onDismiss() {
        timeShowMenuTop = System.currentTimeMillis()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to the presenter after the base class handles them.
        getPresenter().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun gotoCropFragment(mediaItem: MediaItem, options: MediaOptions) {
        val fragment = PhotoCropFragment.newInstance(mediaItem, options)
        // Code 10000 sends the crop result through onActivityResult's media path, just like the
        // picker codes.
        fragment.setTargetFragment(this, 10000)
        getNavigationManager()?.showPage(fragment)
    }

    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockOrUnblock: Boolean) {
        // Only a block (flag true) for this chat's own partner leaves the screen; other ids and
        // unblocks are ignored.
        if (isBlockOrUnblock && userId == this.userId) {
            getNavigationManager()?.let {
                it.changeRootPage(NavigationHelper.getTopFragment(), true)
            }
        }
    }

    private fun setSelectedIconAddChat() {
        // A selected add button shows the keyboard icon, since pressing it again returns to the
        // keyboard; otherwise it shows the more icon.
        requireView().findViewById<ImageView>(R.id.btnChatAdd).setImageResource(if (requireView().findViewById<ImageView>(R.id.btnChatAdd).isSelected) R.drawable.ic_bottom_chat_keyboard else R.drawable.ic_chat_bottom_chat_more)
    }

    companion object {
        /**
         * Public so that the template page can be targeted with it from goTemplate.
         */
        const val REQUEST_CODE_TEMPLATE = 1111
        private const val USER_ID = "partner_id"
        private const val USER_NAME = "partner_name"
        private const val USER_AVATA = "partner_avata"
        private const val USER_GENDER = "partner_gender"
        private const val IS_VIDEO_CALL_WAITING = "is_voice_call_waiting"
        private const val IS_VOICE_CALL_WAITING = "is_video_call_waiting"
        private const val IS_CALLING = "is.calling"
        /**
         * Packs the partner data and call flags into the argument keys that onCreate reads.
         */
        fun newInstance(userId: String,
                        avatarId: String,
                        userName: String,
                        gender: Int,
                        isVoiceCallWaiting: Boolean,
                        isVideoCallWaiting: Boolean,
                        isCalling: Boolean,
                        isNavigationBack: Boolean): ChatAlvevelFragment {
            val fragment = ChatAlvevelFragment()
            val args = Bundle()
            args.putString(USER_ID, userId)
            args.putString(USER_NAME, userName)
            args.putString(USER_AVATA, avatarId)
            args.putInt(USER_GENDER, gender)
            args.putBoolean(IS_VOICE_CALL_WAITING, isVoiceCallWaiting)
            args.putBoolean(IS_VIDEO_CALL_WAITING, isVideoCallWaiting)
            args.putBoolean(IS_CALLING, isCalling)
            fragment.arguments = args
            return fragment
        }

        /**
         * Only the id is passed; onCreate falls back to empty strings, gender 0 and false call
         * flags, and updateUI later fills in the name and avatar.
         */
        fun newInstance(userId: String): ChatAlvevelFragment {
            val fragment = ChatAlvevelFragment()
            val args = Bundle()
            args.putString(USER_ID, userId)
            fragment.arguments = args
            return fragment
        }
    }
}
