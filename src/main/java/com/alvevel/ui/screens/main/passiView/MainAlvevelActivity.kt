/*
 * Runs the app's main screen: one activity that swaps root pages through navigationManager, keeps
 * the bottom bar's selected tab in step with the active page, shows a swipeable notification
 * banner and drives a step-based tutorial overlay. A MainActivityPresenter is created in onCreate
 * and receives the lifecycle calls. Tab taps go to that presenter, and the open* and show* methods
 * here do the navigation. ChatService is bound in onStart and unbound in onStop, and on connect
 * the active page receives the service. Activity results, permission results and media-picker
 * callbacks reach a fragment only when it is the active page and has the expected type.
 * tutorialScreen (0 for none, 1 to 4) selects the tutorial's steps, its target views and the
 * actions that tutorialAction runs.
 */
package com.alvevel.ui.screens.main.passiView

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.base.activities.BaseAppActivity
import com.base.custom.view.SwipeLayout
import com.base.utils.AppLog
import com.base.utils.ImageUtil
import com.base.utils.LogUtil
import com.base.utils.Utilities
import com.gui.mediapicker.CropListener
import com.gui.mediapicker.MediaItem
import com.gui.mediapicker.MediaOptions
import com.gui.mediapicker.activities.FragmentHost
import com.gui.mediapicker.activities.ICropMediaPicker
import com.gui.mediapicker.activities.IDataMediaPicker
import com.gui.mediapicker.activities.PhotoCropFragment
import com.alvevel.Const
import com.alvevel.MyApplication
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.isBuzzFragment
import com.alvevel.customview.BottomBarTop
import com.alvevel.extensions.getAppContext
import com.alvevel.fragment.AppChatServiceHost
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.newcall.base.MyCallManager
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.news.view.NewNotificationsAlvevelDialog
import com.alvevel.services.ChatService
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.buzz.view.BuzzFragment
import com.alvevel.ui.screens.callsetting.view.CallSettingAlvevelFragment
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.chat.view.IChatView
import com.alvevel.ui.screens.connection.view.ConnectionAlvevelFragment
import com.alvevel.ui.screens.deactiveaccount.model.OnLogoutTask
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.listconversation.ListConversationAlvevelFragment
import com.alvevel.ui.screens.main.BottomBarController
import com.alvevel.ui.screens.meetpeople.MeetPeopleAlvevelFragment
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzAlvevelFragment
import com.alvevel.ui.screens.recorder.view.RecorderTopFragment
import com.alvevel.ui.screens.template.addorupdate.AddOrUpdateTemplateAlvevelFragment
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment
import com.alvevel.ui.screens.user.profile.view.UserProfilePagerAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment
import com.alvevel.ui.tutorial.Tutorial
import com.alvevel.ui.tutorial.TutorialFactory
import kotlinx.android.synthetic.main.activity_main.*

class MainAlvevelActivity : BaseAppActivity(),
        AppChatServiceHost,
        OnLogoutTask,
        MainActivityContract.View,
        FragmentHost,
        CropListener,
        ICropMediaPicker,
        IDataMediaPicker,
        BottomBarController, Tutorial.TutorialCallBack {

    // Set to true only when bindService returns true, so doUnbindService releases only a binding
    // that exists. It is cleared after unbinding, so onStop followed by onDestroy unbinds once.
    private var mShouldUnbind: Boolean = false
    // Null until onServiceConnected runs, and null again after onServiceDisconnected.
    // getChatService returns this value as it is, so every caller must handle null.
    private var mChatService: ChatService? = null
    // Holds the most recent message shown in the banner. Both banner click listeners read it, so a
    // click always acts on the latest message, not the first one shown.
    private var mNotiMessage: NotificationMessage? = null
    // Assigned in registerBroadcast during onCreate and unregistered in onDestroy. Reading it
    // before onCreate would throw.
    private lateinit var receiver: BroadcastReceiver

    // Created in initTutorial during onCreate. Until then it is null, which is why startTutorial
    // and the other helpers check it or use ?. calls.
    private var tutorial: Tutorial? = null

    // Maps to startTutorial's screens: 1 TOP, 2 USER_PROFILE, 3 TEMPLATE, 4 CALL_SETTING, and 0
    // means no tutorial. getTarget, tutorialAction and onTutorialEnd all switch on this value, so
    // it must be set before the tutorial starts.
    private var tutorialScreen: Int = 0

    // Handles the results of doBindService. The binder is cast to ChatService.LocalBinder to reach
    // the service object in this process.
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            LogUtil.d("chat_debugs", "onServiceConnected")
            mChatService = (service as ChatService.LocalBinder).chatService
            val chatService = mChatService
            if (chatService != null) {
                // The active page may exist before the service connects, so the service is pushed
                // to it here. BaseAppChatFragment pages get it through a field, profiles through
                // updateUserProfile, and IChatView pages through their presenter. A page can match
                // more than one of these checks. Pages that are not active at connect time get
                // nothing from this callback.
                val fragmentActivePage = navigationManager.activePage
                val fragment = navigationManager.activePage as? BaseAppChatFragment
                fragment?.chatService = mChatService
                if (fragmentActivePage is UserProfileAlvevelFragment) {
                    fragmentActivePage.updateUserProfile(chatService)
                }
                if (fragmentActivePage is IChatView) {
                    (fragmentActivePage as IChatView).presenter.setChatService(chatService)
                }
            }
            AppLog.d("service connected")
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Android calls this only when the service's connection is lost unexpectedly, not
            // after unbindService. Clearing the field makes getChatService return null until the
            // next connect.
            mChatService = null
            LogUtil.d("chat_debugs", "onServiceDisconnected")
            AppLog.d("service disconnected")
        }
    }

    override fun getChatService(): ChatService? {
        return mChatService
    }

    // Assigned in initPresenter. The presenter getter returns this field, so any presenter call
    // before initPresenter in onCreate would throw.
    private lateinit var mPresenter: MainActivityPresenter
    override fun getPresenter(): MainActivityContract.Presenter {
        return mPresenter
    }

    // The order of steps matters. The back-stack listener is installed before a root page is set.
    // The presenter is created before anything calls presenter. localBroadcast is assigned before
    // registerBroadcast uses it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        binEventChangeFragment()
        initPresenter(savedInstanceState)
        lifecycle.addObserver(MyApplication.get().billingManager)

        tutorial?.reset()
        // Only when no page is active is the top fragment made the root, so an existing active
        // page is not replaced.
        if (navigationManager.activePage == null) {
            navigationManager.changeRootPage(NavigationHelper.getTopFragment(), false)
        }
        // Set Toolbar
        setSupportActionBar(toolbar)
        // The dirty-word list is fetched unless the launching intent carries key_is_from_splash
        // set to true. A missing extra reads as false, so the fetch runs.
        if (!intent.getBooleanExtra("key_is_from_splash", false)) {
            // Update dirty word
            requestDirtyWord()
        }
        // Update Notification setting
        DataFetcherService.serviceLoadNotificationSetting(applicationContext)
        //request Sticker
        requestSticker()
        //init tutorial
        initTutorial(savedInstanceState)
        updateNotificationNumber()
        // Update notification bottom push layout
        setUpNotificationBottom()
        // initData
        initData(savedInstanceState)
        // Check the notification the activity was started with
        presenter.checkNotification(intent)
        // A user back after the session ran out (the splash's flag): the new notifications
        if (UserPrefs.get().isShowNewsNotification() == true) {
            // The flag is cleared before the dialog is shown, so the dialog appears only once per
            // flag. A null numberNotification is shown as 0.
            UserPrefs.get().setShowNewsNotification(false)
            NewNotificationsAlvevelDialog(this).apply { setNumberTotal(UserPrefs.get().numberNotification ?: 0) }.show()
        }
        // Register local broadcast receiver
        localBroadcast = LocalBroadcastManager.getInstance(this)
        // registerBroadcast reads localBroadcast, so it must run after the assignment on the line
        // above.
        registerBroadcast()
        // Media picker callbacks
        mIDataMediaPicker = this
        // Points both media-picker callback references at this activity, so picker results arrive
        // in returnBackData, showCropFragment and onSuccess below.
        mICropMediaPicker = this
        initBottomBar()
        // Sends a local broadcast with the action CallRating.ActionClose. Only receivers
        // registered for that action through LocalBroadcastManager react to it.
        localBroadcast.sendBroadcast(Intent("CallRating.ActionClose"))
    }

    private fun requestSticker() {
        val token = UserPrefs.get().getToken()
        DataFetcherService.serviceCheckSticker(this, token)
    }

    private lateinit var localBroadcast: LocalBroadcastManager
    // Runs only when review mode is turned off, a tutorial exists and screen differs from
    // tutorialScreen. A second call with the same number is ignored until resetTutorial sets
    // tutorialScreen back to 0. Screens 1 and 4 also need their page to be active. For example,
    // startTutorial(1) while a chat page is active sets tutorialScreen to 1, and resetTutorial
    // then clears it to 0. A number outside 1 to 4 is stored, but no tutorial starts.
    fun startTutorial(screen: Int) {
        if (ReviewPrefs.get().isTurnOffReviewMode && tutorial != null && tutorialScreen != screen) {
            // tutorialScreen is set before the when, so the guard above blocks re-entry.
            // resetTutorial undoes it when the page check fails.
            tutorialScreen = screen
            when (tutorialScreen) {
                1 -> {
                    if (navigationManager.activePage !is MeetPeopleAlvevelFragment) {
                        resetTutorial()
                        return
                    }
                    tutorial?.setSteps(TutorialFactory.getTutorialSteps(TutorialFactory.TutorialScreen.TOP))
                    tutorial?.start()
                }
                2 -> {
                    tutorial?.setSteps(TutorialFactory.getTutorialSteps(TutorialFactory.TutorialScreen.USER_PROFILE))
                    tutorial?.start()
                }
                3 -> {
                    tutorial?.setSteps(TutorialFactory.getTutorialSteps(TutorialFactory.TutorialScreen.TEMPLATE))
                    tutorial?.start()
                }
                4-> {
                    if (navigationManager.activePage !is CallSettingAlvevelFragment) {
                        resetTutorial()
                        return
                    }
                    tutorial?.setSteps(TutorialFactory.getTutorialSteps(TutorialFactory.TutorialScreen.CALL_SETTING))
                    tutorial?.start()
                }
            }

        }
    }

    // RELOGIN makes the bound service reinitialise chat, and CLEAR_SOCKET makes it clear its
    // socket. When no service is bound, getChatService returns null and the ?. call turns the
    // broadcast into a no-op.
    private fun registerBroadcast() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null) {
                    when (intent.action) {
                        Const.RELOGIN -> getChatService()?.reInitChat()
                        Const.CLEAR_SOCKET -> getChatService()?.clearSocket()
                    }
                }

            }
        }

        // The filter is built from the same two actions that onReceive handles, so no other local
        // action reaches the receiver.
        val intentFilter = IntentFilter(Const.RELOGIN)
        intentFilter.addAction(Const.CLEAR_SOCKET)
        localBroadcast.registerReceiver(receiver, intentFilter)
    }


    // Sets the first tab to RECORDER when isAlvevelPassReview is set, otherwise to TOP. After each
    // back-stack change the active page's type selects a tab. A ConnectionAlvevelFragment with
    // groupId 0 selects FOOT_PRINT and groupId 1 selects FAVORITE, while other ids change nothing.
    // Pages not listed here leave the selection as it was, unlike checkActivePage.
    private fun binEventChangeFragment() {
        bottomBarMain.selected(if (ReviewPrefs.get().isAlvevelPassReview) BottomBarTop.ItemBottomBar.RECORDER else BottomBarTop.ItemBottomBar.TOP)
        mDelegate.navigationManager.addOnBackStackChangedListener {
            when {
                navigationManager.activePage is MeetPeopleAlvevelFragment -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.TOP)
                navigationManager.activePage is RecorderTopFragment -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.RECORDER)
                navigationManager.activePage is ConnectionAlvevelFragment -> {
                    when ((navigationManager.activePage as ConnectionAlvevelFragment).groupId) {
                        0 -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.FOOT_PRINT)
                        1 -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.FAVORITE)
                    }
                }
                navigationManager.activePage is BuzzFragment || navigationManager.activePage is OldBuzzAlvevelFragment -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.TIME_LINE)
                navigationManager.activePage is MyPageAlvevelFragment -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.MY_PAGE)
                navigationManager.activePage is ListConversationAlvevelFragment -> bottomBarMain.selected(BottomBarTop.ItemBottomBar.CONVERSATION)
            }
            // Logs the active page's simple class name, or the text "null" when no page is active.
            val active = navigationManager.activePage?.javaClass?.simpleName ?: "null"
            AppLog.d(active)
        }
    }

    // Tab taps are forwarded to the presenter instead of navigating here. Any other value, such as
    // DEFAULT_NULL, does nothing.
    private fun initBottomBar() {
        bottomBarMain.onItemClick = { bar ->
            when (bar) {
                BottomBarTop.ItemBottomBar.TOP -> presenter.actionTop()
                BottomBarTop.ItemBottomBar.RECORDER -> presenter.actionRecorder()
                BottomBarTop.ItemBottomBar.FOOT_PRINT -> presenter.actionFootSprint()
                BottomBarTop.ItemBottomBar.TIME_LINE -> presenter.actionTimeLine()
                BottomBarTop.ItemBottomBar.CONVERSATION -> presenter.actionChat()
                BottomBarTop.ItemBottomBar.FAVORITE -> presenter.actionFavorite()
                BottomBarTop.ItemBottomBar.MY_PAGE -> presenter.actionMyPage()
                else -> {
                }
            }
        }
    }

    // The presenter is built with the api client and this view, then given this as its passive
    // view, then sent onCreate with the saved state, which is null on a fresh start.
    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = MainActivityPresenter(api, this)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
    }

    // Tapping the banner container hands the last stored message to the presenter. Nothing happens
    // until excuteDataViewNotitication has stored a message.
    private fun setUpNotificationBottom() {
        rl_notification.setOnClickListener {
            if (mNotiMessage != null) {
                mPresenter.performClickNotificationView(mNotiMessage!!)
            }
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        // Hands the presenter the contentLayout view and the saved state, after the layout has
        // been inflated by setContentView.
        presenter.onViewCreated(findViewById(R.id.contentLayout), savedInstanceState)
    }

    private fun requestDirtyWord() {
        DataFetcherService.serviceGetDirtyWord(this)
    }

    fun setShowNotification(isShowNotification: Boolean) {
        presenter.setShowNotification(isShowNotification)
    }

    override fun updateNotificationNumber() {
    }

    // The ?. call skips the update when the bar view is not available. A null unread count is
    // shown as 0.
    override fun updateNumberMessage() {
        bottomBarMain?.setBadges(BottomBarTop.ItemBottomBar.CONVERSATION, UserPrefs.get().numberUnreadMessage ?:0)
    }

    // Clears tutorialScreen, then unbinds. The unbind is a no-op when onStop has already unbound,
    // because mShouldUnbind guards it. Then the presenter is destroyed and the receiver registered
    // in onCreate is removed.
    override fun onDestroy() {
        super.onDestroy()
        tutorialScreen = 0
        doUnbindService()
        presenter.onDestroy()
        localBroadcast.unregisterReceiver(receiver)
    }

    // Called from every onStart. BIND_AUTO_CREATE creates ChatService if it is not running. The
    // flag is set only on success, so a failed bind never leads to unbindService.
    private fun doBindService() {
        LogUtil.d("chat_debugs", "doBindService")
        // Establish a connection with the service.
        if (bindService(Intent(this, ChatService::class.java), mConnection, Context.BIND_AUTO_CREATE)) {
            LogUtil.d("chat_debugs", "doBindService case if bindService(Intent(this@MainAlvevelActivity, ChatService::class.java)")
            mShouldUnbind = true
        } else {
            LogUtil.d("chat_debugs", "doBindService case đã có service rồi")
            AppLog.e("Error: The requested service doesn't " + "exist, or this client isn't allowed access receiverId it.")
        }
    }

    // Besides dropping this client's binding, it calls stopService on ChatService. It does nothing
    // unless the last bind succeeded.
    private fun doUnbindService() {
        if (mShouldUnbind) {
            LogUtil.d("chat_debugs", "doUnbindService")
            // Detach our existing connection.
            unbindService(mConnection)
            mShouldUnbind = false
            stopService(Intent(this, ChatService::class.java))
        }
    }

    // Only records the logout in UserPrefs. What happens next depends on the code that reads that
    // flag.
    override fun executeLogoutTask() {
        UserPrefs.get().logout = true
    }

    // Both restore overloads, this one and the PersistableBundle one further down, forward the
    // bundle to the presenter.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mPresenter.onRestoreInstanceState(savedInstanceState)
    }

    // Only RESULT_OK results are forwarded, so cancelled results never reach a fragment. Codes 100
    // and 200 go to ChatAlvevelFragment, 101 to UserProfileAlvevelFragment and 2888 to
    // WebViewAlvevelFragment. Each goes there only if that fragment is the active page when the
    // result arrives, and otherwise it is dropped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    100,
                    200 -> {
                        val currentChat = navigationManager.activePage

                        if (currentChat is ChatAlvevelFragment) {
                            currentChat.onActivityResult(requestCode, resultCode, data)
                        }
                    }
                    101 -> {
                        val currentChat = navigationManager.activePage

                        if (currentChat is UserProfileAlvevelFragment) {
                            currentChat.onActivityResult(requestCode, resultCode, data)
                        }
                    }
                    2888 -> {
                        val page = navigationManager.activePage
                        if (page is WebViewAlvevelFragment) {
                            page.onActivityResult(requestCode, resultCode, data)
                        }
                    }
                }
            }
        }
    }

    // Request code 3 reaches only an active ChatAlvevelFragment. Code 4 goes to whichever of the
    // profile pager, web view or chat page is active, and the profile pager receives only the
    // grant results through onGrantStorage. Other codes go only to the superclass.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            3 -> {
                val currentPage = navigationManager.activePage
                if (currentPage is ChatAlvevelFragment) {
                    currentPage.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
            4 -> {
                val fragment = navigationManager.activePage
                if (fragment is UserProfilePagerAlvevelFragment) {
                    fragment.onGrantStorage(grantResults)
                } else if (fragment is WebViewAlvevelFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
                } else if (fragment is ChatAlvevelFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    // Paired with onStop. The main-active flag is set, the call service started and chat bound
    // before the presenter's onStart runs.
    override fun onStart() {
        super.onStart()
        AppPrefs.get().setMainActive(true)
        MyCallManager.startCallService()
        doBindService()
        mPresenter.onStart()
    }

    // checkNotification runs here with the current intent on every resume. On first launch it
    // therefore runs twice with the same intent, once from onCreate and once here. After
    // onNewIntent, setIntent makes this call see the new intent.
    override fun onResume() {
        super.onResume()
        // Check the notification the activity was started with
        presenter.checkNotification(intent)
        mPresenter.onResume()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        mPresenter.onRestoreInstanceState(savedInstanceState)
    }

    // The tutorial's state is saved into the same bundle that initTutorial passes to restoreState
    // when the activity is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mPresenter.onSavedInstanceState(outState)
        tutorial?.saveState(outState)
    }

    // Kept as one field so removeCallbacks can cancel exactly the Runnable that postDelayed
    // queued. A new lambda each time could not be cancelled.
    private val callbackHideBottomNofification = Runnable { rl_notification!!.visibility = View.GONE }

    // Stores the message, then hides the banner, cancels any pending hide, enables it, shows it
    // and resets its swipe position. It then picks the icon: a system account gets the system
    // drawable, a message that passes showSenderAvatar gets the sender's avatar, and any other
    // gets the default icon. A second message within 5 seconds cancels the first timer, so the
    // banner stays 5 seconds from the latest message.
    override fun excuteDataViewNotitication(notiMessage: NotificationMessage) {
        mNotiMessage = notiMessage
        rl_notification.visibility = View.GONE
        rl_notification.removeCallbacks(callbackHideBottomNofification)
        rl_notification.isEnabled = true
        rl_notification.visibility = View.VISIBLE
        // Reset the swipe state
        rl_notification.reset()
        // Set description
        val messageContent = ApplicationNotificationManager.getMessageNotification(applicationContext, notiMessage)
        // isSystemAccount must equal 1. Null data or a null value falls through to the other
        // branches.
        if (notiMessage.data?.isSystemAccount == 1) {
            showMessageSystem()
        } else if (showSenderAvatar(notiMessage)) {
            // A missing avatar URL is passed as an empty string.
            showMessageSenderAvatar(notiMessage.data?.senderAvatarUrl ?: "")
        } else showMessageIconDefault(notiMessage)
        // Set content
        tv_notification_content.text = messageContent
        // Hide automatically after 5 seconds
        rl_notification.postDelayed(callbackHideBottomNofification, 5000)
        // lister on touch
        rl_notification.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
            override fun onTouchBegin(swipeLayout: SwipeLayout) {
                rl_notification.removeCallbacks(callbackHideBottomNofification)
            }

            override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {

            }

            override fun onTouchReleased(swipeLayout: SwipeLayout) {
                if (rl_notification.visibility == View.VISIBLE) {
                    rl_notification.postDelayed(callbackHideBottomNofification, 5000)
                }
            }

            override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {

            }

            override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {

            }

            override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                rl_notification.visibility = View.GONE
                rl_notification.removeCallbacks(callbackHideBottomNofification)
            }
        })
        // lister click view
        notification_bottom_layout.setOnClickListener {
            if (mNotiMessage != null) {
                mPresenter.performClickNotificationView(mNotiMessage!!)
            }
        }
    }

    // Returns true only when all three conditions hold: isSystemId returns false for the sender
    // (null also fails the == false check), notiType is 11, and the user's own gender is 0. For
    // example, notiType 11 with gender 1 gives false, so the default icon is used. Null data gives
    // an empty userId and a null notiType, so the result is false.
    private fun showSenderAvatar(notiMessage: NotificationMessage): Boolean {
        val userId = notiMessage.data?.userId ?: ""
        val gender = UserPrefs.get().gender
        return AppPrefs.get().isSystemId(userId) == false && (notiMessage.data?.notiType?.let { it == 11 }
            ?: false) && gender == 0
    }

    override fun hideNotificationBottom() {
        rl_notification.visibility = View.GONE
    }

    // Hides the avatar frame and picks the text's left drawable from the user's isFemale setting.
    override fun showMessageSystem() {
        fl_icon.visibility = View.GONE
        if (UserPrefs.get().isFemale) {
            tv_notification_content!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_item_list_notification_comment_buzz, 0, 0, 0)
        } else tv_notification_content!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bottom_notification_from_free_page, 0, 0, 0)
    }

    // Loads the sender's circular avatar at 100 by 100 into img_notification_type and clears the
    // text's drawables, so no icon shows beside the avatar.
    override fun showMessageSenderAvatar(url: String) {
        fl_icon.visibility = View.VISIBLE
        ImageUtil.loadCircleAvatarImageByDecsGender(getAppContext(), url, img_notification_type, UserPrefs.get().gender, 100, 100)
        tv_notification_content!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    // ApplicationNotificationManager picks the drawable from the message, and the avatar frame is
    // hidden.
    override fun showMessageIconDefault(notificationMessage: NotificationMessage) {
        val resId = ApplicationNotificationManager.getIconNotification(notificationMessage)
        fl_icon.visibility = View.GONE
        tv_notification_content.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }

    // The binding exists only while the activity is started. The main-active flag is cleared after
    // unbinding, which mirrors the order in onStart.
    override fun onStop() {
        super.onStop()
        doUnbindService()
        AppPrefs.get().setMainActive(false)
    }

    // Picked media reaches only an active ChatAlvevelFragment. With any other page active, the
    // selection is dropped.
    override fun returnBackData(mediaSelectedList: List<MediaItem>) {
        val fragment = navigationManager.activePage
        if (fragment is ChatAlvevelFragment) {
            fragment.handleMediaSelectedMedia(mediaSelectedList)
        }
    }

    // Crop requests are handled only by an active ChatAlvevelFragment, which opens its own crop
    // screen with the given options.
    override fun showCropFragment(mediaItem: MediaItem, options: MediaOptions) {
        val fragment = navigationManager.activePage
        if (fragment is ChatAlvevelFragment) {
            fragment.gotoCropFragment(mediaItem, options)
        }
    }

    // When the crop screen is active, the cropped item is wrapped in a one-element list under
    // extra_media_selected. The list goes to the crop fragment's target with its target request
    // code and RESULT_OK, and then goBack pops the crop page. The result is delivered before the
    // pop. With no target fragment, nothing is delivered, but the page is still popped.
    override fun onSuccess(mediaItem: MediaItem) {
        val fragment = navigationManager.activePage
        if (fragment is PhotoCropFragment){
            val mediaList = ArrayList<MediaItem>()
            mediaList.add(mediaItem)
            val data = Intent()
            data.putParcelableArrayListExtra("extra_media_selected", mediaList)
            fragment.targetFragment?.onActivityResult(fragment.targetRequestCode, RESULT_OK, data)
            navigationManager.goBack()
        }
    }

    // The tutorial draws into frameTutorial with this activity as its callback. restoreState
    // receives null on a fresh start and the saved bundle after recreation.
    private fun initTutorial(bundle: Bundle?) {
        tutorial = Tutorial(frameTutorial, this)
        tutorial?.restoreState(bundle)
    }

    // The overlay's visibility is the test, so the result is never null even though the type
    // allows it.
    override fun isShowTutorial(): Boolean? {
        return frameTutorial.visibility == View.VISIBLE
    }

    fun getTutorial(): Tutorial? {
        return tutorial
    }

    fun goneTutorial() {
        frameTutorial.visibility = View.GONE
    }

    fun visibleTutorial() {
        frameTutorial.visibility = View.VISIBLE
    }

    // Returns false when no tutorial has been created.
    fun turorialRuning(): Boolean {
        return tutorial?.isRunning ?: false
    }


    // Unlike resetTutorial, this keeps tutorialScreen, so onTutorialEnd still knows which screen
    // ended and can report its access.
    fun closeTutorial() {
        tutorial?.reset()
        onTutorialEnd()
    }

    // Acts only while the overlay is visible, so calling it with no tutorial shown changes
    // nothing.
    override fun removeTutorial() {
        if (isShowTutorial() == true) {
            resetTutorial()
        }
    }

    // Clearing tutorialScreen to 0 lets startTutorial run again for any screen. The meet-people
    // dialog check is restarted because a tutorial is no longer in the way.
    fun resetTutorial() {
        tutorial?.reset()
        tutorialScreen = 0
        resumeMeetPeople()
    }

    // Called by Tutorial for each step and action. Steps that open a page wait before looking up
    // their target view (500, 200 or 800 ms), because the new page's views are not laid out at
    // once. When the view is not found, the target is left unchanged.
    override fun tutorialAction(action: Int, step: Int) {
        when (tutorialScreen) {
            1 -> {
                val page = navigationManager.activePage
                when (step) {
                    2 -> if (action == 4) {
                        navigationManager.showPage(WebViewAlvevelFragment.newInstance(12))
                    }
                    // getChildAt(0) is the first child view currently laid out, which is the first
                    // visible row, not necessarily adapter position 0.
                    3 -> if (page is MeetPeopleAlvevelFragment) {
                        val recyclerView = findViewById<RecyclerView>(R.id.listMeetPeople)
                        if (recyclerView != null && recyclerView.layoutManager != null) {
                            val firstChild = recyclerView.layoutManager?.getChildAt(0)
                            if (firstChild != null) {
                                tutorial?.updateTarget(step, firstChild)
                            }
                        }
                    }
                    // Opens the profile of the first meet-people item, or of the current chat
                    // partner. After 500 ms it points the tutorial at imProfileChat.
                    4 -> {
                        if (page is MeetPeopleAlvevelFragment) {
                            navigationManager.showPage(UserProfileAlvevelFragment.newInstance(page.getMeetPeopleItemByIndex(0).userId, true))
                        } else if (page is ChatAlvevelFragment) {
                            navigationManager.showPage(UserProfileAlvevelFragment.newInstance(page.currentIdUserChat, true), false)
                        }
                        Handler().postDelayed({
                            val profile = findViewById<ImageView>(R.id.imProfileChat)
                            if (profile != null) {
                                tutorial?.updateTarget(step, profile)
                            }
                        }, 500)
                    }
                    // From a profile it opens a chat with that user, with an empty name. After 500
                    // ms it points the tutorial at handleChat.
                    5 -> {
                        if (page is UserProfileAlvevelFragment) {
                            navigationManager.showPage(ChatAlvevelFragment.newInstance(page.getCurrentUser().userId, page.getCurrentUser().avataId, "" , page.getCurrentUser().gender, false, false, false, false), false)
                        }
                        Handler().postDelayed({
                            val chat = findViewById<LinearLayout>(R.id.handleChat)
                            if (chat != null) {
                                tutorial?.updateTarget(step, chat)
                            }
                        }, 500)

                    }
                    // page was read before the 200 ms delay, so action 5 tests the page that was
                    // active when the callback arrived. It returns early when the adapter list is
                    // empty, which avoids indexing an empty list. Action 6 makes the top fragment
                    // the root again.
                    6 -> when (action) {
                        4 -> {
                            navigationManager.showPage(WebViewAlvevelFragment.newInstance(12))
                        }
                        5 -> Handler().postDelayed({
                            if (page is MeetPeopleAlvevelFragment) {
                                val meetPeoples = page.listMeetPeopleFromAdapter
                                if(meetPeoples.isEmpty()) return@postDelayed
                                val meetPeopleClick = meetPeoples[0]
                                val ChatAlvevelFragment = ChatAlvevelFragment.newInstance(meetPeopleClick.userId,
                                        meetPeopleClick.avataId, meetPeopleClick.userName, meetPeopleClick.gender, false, false, false, false
                                )
                                navigationManager.showPage(ChatAlvevelFragment)
                            }
                        }, 200)
                        6 -> navigationManager.changeRootPage(NavigationHelper.getTopFragment(),true)

                    }
                }
            }
            2 -> {
                // The safe cast makes both actions a no-op when the active page is not a profile.
                val page = navigationManager.activePage as? UserProfileAlvevelFragment
                if (action == 3) {
                    page?.updateFakeView(step)
                } else if (action == 1) {
                    page?.currentPage?.hideActionBar()
                }
            }
            // Step 1 points at btn_create. Step 2 opens the template editor and, after 500 ms,
            // points at layoutCreateTemplate. Step 3 waits 800 ms and points at btn_fill in the
            // first visible row, but only when that button is visible.
            3 -> when (step) {
                1 -> {
                    tutorial?.updateTarget(step, findViewById<View>(R.id.btn_create))
                }
                2 -> {
                    navigationManager.showPage(AddOrUpdateTemplateAlvevelFragment.newInstance(1))
                    Handler().postDelayed({
                        val createTemplate = findViewById<RelativeLayout>(R.id.layoutCreateTemplate)
                        if (createTemplate != null) {
                            tutorial?.updateTarget(step, createTemplate)
                        }
                    }, 500)
                }
                3 -> {
                    Handler().postDelayed({
                        val listTemplate = findViewById<RecyclerView>(R.id.recyclerViewTemplate)
                        val firstChild = listTemplate?.layoutManager?.getChildAt(0)
                        val fill = firstChild?.findViewById<View>(R.id.btn_fill)
                        if (fill != null && fill.visibility == View.VISIBLE) {
                            tutorial?.updateTarget(step, fill)
                        }
                    }, 800)
                }
            }
        }
    }

    // Restarts the dialog check only when the meet-people page is active; otherwise it does
    // nothing.
    private fun resumeMeetPeople() {
        val meetPeoplePage = navigationManager.activePage as? MeetPeopleAlvevelFragment
        meetPeoplePage?.dialogMeetpeopleFragmentController?.startCheckLogicDialog(false)
    }

    // Reports a page number to the server. On a successful response, page 1 clears the meet-people
    // tooltip flag and page 4 clears the template tooltip flag. Other pages, or an unsuccessful
    // response, change nothing, and the first callback is ignored.
    fun updateAccessPages(page: Int) {
        val request = AccessedPagesRequest(page)
        api.updateAccessPage("update.access.page", request, { _, _ ->

        }, { _, apiResponse ->
            if (apiResponse.isSuccess) {
                when (page) {
                    1 -> UserPrefs.get().showTooltipsMeetPeople = false
                    4 -> UserPrefs.get().shouldShowTooltipsTemplate = false
                }

            }
        })
    }

    // Returns the views the tutorial targets for the current screen, one per step, or null when
    // tutorialScreen is 0 or unknown. Entries that are new detached Views are later replaced
    // through updateTarget in tutorialAction, for example at steps 3 to 5 of screen 1 and steps 2
    // and 3 of screen 3.
    override fun getTarget(step: Int): List<View?>? {
        return when (tutorialScreen) {
            1 -> mutableListOf<View>().apply {
               // 0 until 8 adds eight Views, indices 0 to 7.
               for (i in 0 until 8)  this.add(View(this@MainAlvevelActivity))
            }
            2 -> {
                val userProfile = findViewById<ViewPager>(R.id.userProfile)
                val list = mutableListOf<View?>()
                list.add(View(this@MainAlvevelActivity))
                list.add(userProfile.findViewById(R.id.imChatInteractive))
                list.add(userProfile.findViewById(R.id.imCallInteractive))
                list.add(userProfile.findViewById(R.id.imVideoCallInteractive))
                list.add(userProfile.findViewById(R.id.tvLikeAvatar))
                // The gift entry is added only when review mode is off and gifts are not turned
                // off, so the list has 6 or 7 entries. Without it, index 5 is tvFakeOnlineAlert;
                // with it, index 5 is the gift view and index 6 the online alert.
                if (ReviewPrefs.get().isTurnOffReviewMode && !ReviewPrefs.get().isTurnOffShowGift)
                    list.add(userProfile.findViewById(R.id.tvFakeSendGiftUserProfile))
                list.add(userProfile.findViewById(R.id.tvFakeOnlineAlert))
                list
            }
            3 -> {
                val list = mutableListOf<View?>()
                list.add(View(this@MainAlvevelActivity))
                list.add(findViewById<View>(R.id.btn_create))
                // 2..4 is inclusive, so three Views are added and the list has five entries,
                // indices 0 to 4.
                for (i in 2..4) {
                    list.add(View(this@MainAlvevelActivity))
                }
                list
            }
            4 -> {
               mutableListOf<View?>().apply {
                   this.add(View(this@MainAlvevelActivity))
                   this.add(findViewById<View>(R.id.llSwitchButton))
                   this.add(findViewById<View>(R.id.layoutSettingCallWaiting))
                   this.add(findViewById<View>(R.id.actionbarRight))
               }
            }
            else -> null
        }
    }


    // Restarts the meet-people dialog check, then reports access for the finished screen. Screen 1
    // calls updateAccessPages(1). Screen 2 hides the profile's action bar and lets the profile
    // report. Screen 4 lets call settings report. Screen 3 reports nothing here, and
    // tutorialScreen is not cleared.
    override fun onTutorialEnd() {
        resumeMeetPeople()
        val activePage = navigationManager.activePage
        when (tutorialScreen) {
            1 -> {
                updateAccessPages(1)
            }
            2 -> if (activePage is UserProfileAlvevelFragment) {
                activePage.currentPage.hideActionBar()
                activePage.updateAccessPage()
            }
            4 -> if (activePage is CallSettingAlvevelFragment) {
                activePage.updateAccessPage()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the later checkNotification in onResume read this intent rather than the
        // one that first started the activity.
        setIntent(intent)
        presenter.setIsClickPushNotification(intent)
    }

    // Each open method replaces the root only when the active page is not already that kind, so
    // tapping the current tab does not rebuild the page.
    override fun openTop() {
        if (navigationManager.activePage !is MeetPeopleAlvevelFragment) {
            navigationManager.changeRootPage(MeetPeopleAlvevelFragment.newInstance(), false)
        }
    }

    override fun openChat() {
        if (navigationManager.activePage !is ListConversationAlvevelFragment) {
            navigationManager.changeRootPage(ListConversationAlvevelFragment.newInstance(), false)
        }
    }

    override fun openFootSprint() {
        val page = navigationManager.activePage
        // Connection pages are told apart by groupId: 0 is the footprint tab and 1 the favorite
        // tab. A favorite page is therefore replaced when footprints are opened.
        if (!(page is ConnectionAlvevelFragment && page.groupId == 0)) {
            navigationManager.changeRootPage(ConnectionAlvevelFragment.newInstance(0), false)
        }
    }

    override fun openTimeLine() {
        val activePage = navigationManager.activePage
        // Tapping the timeline tab while on it refreshes BuzzFragment. An OldBuzzAlvevelFragment is
        // left as it is.
        if (activePage?.isBuzzFragment != true) {
            navigationManager.changeRootPage(NavigationHelper.getBuzzFragment(), false)
        } else {
            if (navigationManager.activePage is BuzzFragment) {
                 (navigationManager.activePage as? BuzzFragment)?.refresh()
            }
        }
    }

    override fun openMyPage() {
        if (navigationManager.activePage !is MyPageAlvevelFragment) {
            navigationManager.changeRootPage(MyPageAlvevelFragment(), false)
        }
    }

    override fun openRecorder() {
        if (navigationManager.activePage !is RecorderTopFragment) {
            navigationManager.changeRootPage(RecorderTopFragment.newInstance(), false)
        }
    }

    override fun openFavorite() {
        val page = navigationManager.activePage
        if (!(page is ConnectionAlvevelFragment && page.groupId == 1)) {
            navigationManager.changeRootPage(ConnectionAlvevelFragment.newInstance(1), false)
        }
    }

    override fun setBadges(key: BottomBarTop.ItemBottomBar, badges: Int) {
        bottomBarMain.setBadges(key, badges)
    }

    override fun addBadges(key: BottomBarTop.ItemBottomBar, badges: Int) {
        bottomBarMain.addBadges(key, badges)
    }

    override fun doGoneItems(listItem: ArrayList<BottomBarTop.ItemBottomBar>) {
        bottomBarMain.goneItems(listItem)
    }

    override fun selectedItem(key: BottomBarTop.ItemBottomBar) {
        bottomBarMain.selected(key)
    }

    // The visibility applies to the whole shadow group that contains the bar.
    override fun doVisibleBottomBar(visibility:Int) {
        bottomBarShadowGroup.visibility = visibility
    }

    override fun doVisibleItems(listItem: ArrayList<BottomBarTop.ItemBottomBar>) {
        listItem.forEach { bottomBarMain.setVisible(it, View.VISIBLE) }
    }

    // The banner moves by the same amount as the bar, so both keep their spacing while the bar
    // slides.
    override fun translationY(translationY: Float) {
        bottomBarShadowGroup.translationY = translationY
        rl_notification.translationY = translationY
    }

    override fun getHeight(): Int {
        return bottomBarShadowGroup.height
    }

    // Restores the group to the bar's own rootTranslationY, not to 0. The banner's translation is
    // left as it is.
    override fun resetPosition() {
        bottomBarShadowGroup.translationY = bottomBarMain.rootTranslationY
    }

    // Null counts from UserPrefs show as 0, here and in updateBadgesFavorite.
    override fun updateBadgesFootSprint() {
        bottomBarMain.setBadges(BottomBarTop.ItemBottomBar.FOOT_PRINT, UserPrefs.get().numberNewFootprint ?:0)
    }

    override fun updateBadgesFavorite() {
        bottomBarMain.setBadges(BottomBarTop.ItemBottomBar.FAVORITE, UserPrefs.get().numberNewFavorite ?: 0)
    }

    override fun doVisibleFakeBottomBar(visibility: Int) {
        bottomViewFakeBottomBar.visibility = visibility
    }

    // Uses the same page-to-tab mapping as the back-stack listener, except that an unlisted page
    // selects DEFAULT_NULL instead of leaving the previous tab selected.
    override fun checkActivePage() {
        when {
            navigationManager.activePage is MeetPeopleAlvevelFragment -> selectedItem(BottomBarTop.ItemBottomBar.TOP)
            navigationManager.activePage is RecorderTopFragment -> selectedItem(BottomBarTop.ItemBottomBar.RECORDER)
            navigationManager.activePage is ConnectionAlvevelFragment -> {
                when ((navigationManager.activePage as ConnectionAlvevelFragment).groupId) {
                    0 -> selectedItem(BottomBarTop.ItemBottomBar.FOOT_PRINT)
                    1 -> selectedItem(BottomBarTop.ItemBottomBar.FAVORITE)
                }
            }
            navigationManager.activePage is ListConversationAlvevelFragment -> selectedItem(BottomBarTop.ItemBottomBar.CONVERSATION)
            navigationManager.activePage is BuzzFragment || navigationManager.activePage is OldBuzzAlvevelFragment -> selectedItem(BottomBarTop.ItemBottomBar.TIME_LINE)
            navigationManager.activePage is MyPageAlvevelFragment -> selectedItem(BottomBarTop.ItemBottomBar.MY_PAGE)
            else -> selectedItem(BottomBarTop.ItemBottomBar.DEFAULT_NULL)
        }
    }

    // Opens the same web page for every message; the message's content is not read.
    override fun showNotiWarningVideo(notificationMessage: NotificationMessage) {
        navigationManager.showPage(WebViewAlvevelFragment.newInstance(17))
    }

    // A missing buzzId is passed on as an empty string.
    override fun showBuzzDetail(notificationMessage: NotificationMessage, isShowKeyBoard: Boolean) {
        val buzzId = notificationMessage.data?.buzzId ?: ""
        navigationManager.showPage(NavigationHelper.getBuzzDetailFragment(buzzId))
    }

    // Opens nothing when data or userId is null.
    override fun showChatWithUserId(notificationMessage: NotificationMessage) {
        notificationMessage.data?.userId?.let {
            navigationManager.showPage(ChatAlvevelFragment.newInstance(it))
        }
    }

    // Replaces the root with NavigationHelper.getBuzzFragment(3), regardless of the message.
    override fun showMyPost(notificationMessage: NotificationMessage) {
        navigationManager.changeRootPage(NavigationHelper.getBuzzFragment(3), true)
    }

    // Uses ownerId when userId is null or empty. When both are missing, no page opens.
    override fun showProfile(notificationMessage: NotificationMessage) {
        notificationMessage.data?.apply {
            if (userId.isNullOrEmpty()) {
                ownerId?.let {
                    navigationManager.showPage(UserProfileAlvevelFragment.newInstance(it))
                }
            } else {
                userId?.let {
                    navigationManager.showPage(UserProfileAlvevelFragment.newInstance(it))
                }
            }
        }
    }

    // Builds a one-image list from the notification's imageId, owned by the current user, whose id
    // becomes an empty string when unset.
    override fun goDetailPictureScreen(notificationMessage: NotificationMessage) {
        val listImg: ArrayList<Image> = ArrayList()
        listImg.add(Image(notificationMessage.data?.imageId, null, true, false))
        val backstageFragment = DetailPictureAlvevelFragment.newInstance(DetailPicturePresenter.Companion.PICTURE_TYPE.BACKSTAGE, list = listImg,
                userId = UserPrefs.get().userId ?: "")
        navigationManager.showPage(backstageFragment)
    }

    override fun showListBackstage(notificationMessage: NotificationMessage) {
         // Opens nothing when the current user's id is null.
         UserPrefs.get().userId?.let {
             navigationManager.showPage(BackstageManagementAlvevelFragment.newInstance(it))
         }
    }

    // Unlike openMyPage, this pushes the page with showPage. When My Page is already active, it
    // only requests the appeal comment again.
    override fun showMyPage() {
        if (navigationManager.activePage !is MyPageAlvevelFragment) {
            navigationManager.showPage(MyPageAlvevelFragment())
        } else {
            val alvevelFragment = navigationManager.activePage as MyPageAlvevelFragment
            alvevelFragment.requestGetAppealComment()
        }
    }

    override fun showWebViewWithLink(notificationMessage: NotificationMessage) {
        // A missing URL is passed as an empty string.
        val url = notificationMessage.data?.url ?: ""
        val fm = WebViewAlvevelFragment.newInstance(url)
        navigationManager.showPage(fm)
    }

    override fun openGooglePlay(urlTemp: String) {
        Utilities.openGoogleplay(urlTemp, this)
    }

    override fun goBuyPointActivity() {
        val fm = WebViewAlvevelFragment.newInstance(13)
        navigationManager.showPage(fm)
    }

    // Always returns true for this activity.
    override val isBlockScreenRecord: Boolean
        get() = true

    override fun showDialogConfirm(email: String) {
    }

    override fun showDialogCode(code: Int) {
    }
}
