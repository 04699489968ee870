/*
 * Shows the user's message templates in a list with a count out of ten in the title, and lets the
 * user create, edit, delete, pick a default, or insert a template into a chat draft.
 * TemplatePresenter does the requests and calls back through TemplateContract.View, and the
 * fragment then updates TemplateAdapter, the action bar title and the create button. onCreate
 * builds the presenter and reads style and friend id, then onViewCreated binds the view to the
 * presenter before setUpView creates the adapter. Until setUpView has run, adapter calls are
 * skipped by the null-safe calls.
 */
package com.alvevel.ui.screens.template

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.SoundUtils
import com.base.utils.VibrationUtils
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.ChatMessagePref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.ApplicationNotificationManager
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.models.NotificationMessage
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.template.adapter.TemplateAdapter
import com.alvevel.ui.screens.template.addorupdate.AddOrUpdateTemplateAlvevelFragment
import com.alvevel.ui.screens.template.model.response.Template
import com.alvevel.ui.screens.tutorial.TutorialHandle
import com.alvevel.ui.tutorial.FrameWithHole

class TemplateAlvevelFragment : BaseAppFragment(), TemplateContract.View, AppActionBarLayout,
    ActionBarActionHandle, TutorialHandle {
    private lateinit var mPresenter: TemplatePresenter
    private var templateAdapter: TemplateAdapter? = null
    /**
     * List style handed to TemplateAdapter: STYLE_CHAT or STYLE_MY_PAGE, restored from saved state
     * or arguments in onCreate.
     */
    private var mStyle = 0
    /**
     * Chat partner whose draft receives inserted templates; it is null when built with the
     * one-argument newInstance, and then no draft is saved.
     */
    private var mFriendId: String? = null
    private var controller: ActionBarOnlyBackController =
        ActionBarOnlyBackController(this)
    /**
     * Maximum number of templates; it is used in the title and to disable the create button.
     */
    private val LIMITED_TEMPLATE: Int = 10
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun getLayoutRes(): Int = R.layout.fragment_template

    override fun doAction(actionCode: Int) {
    }

    /**
     * Goes back through the navigation manager when one is set, and returns false whether or not
     * it went back.
     */
    override fun doBack(): Boolean {
        if (navigationManager != null) {
            navigationManager!!.goBack()
        }
        return false
    }

    override fun setTitle(): String {
        // Title shown before any data arrives, with the suffix " (0/10)".
        return getString(R.string.template) + " (0/" + LIMITED_TEMPLATE + ")"
    }

    override fun getPresenter(): TemplateContract.Presenter {
        return mPresenter
    }

    override fun clearAllDataAdapter() {

        templateAdapter?.removeAllConverstation()
    }

    override fun setTextEmty(message: String?) {
    }

    /**
     * Removes the row, then recomputes the title and button from what is left: with 4 rows left
     * the title ends " (4/10)" and the button is enabled. The empty-list description is shown only
     * when no rows remain.
     */
    override fun handleDeleteTemplate(tempId: String) {
        templateAdapter?.deleteTemplate(tempId)
        var countTemplate: Int = templateAdapter?.itemCount ?: 0
        var titleActionBar: String = if (countTemplate > 0) {
            countTemplate = templateAdapter?.itemCount ?: 0
            resources.getString(R.string.template) + " (" + countTemplate + "/" + LIMITED_TEMPLATE + ")"
        } else {
            resources.getString(R.string.template) + " (0/" + LIMITED_TEMPLATE + ")"
        }
        controller.setTitle(titleActionBar)
        displayButtonCreateTemplate(countTemplate)
        if (templateAdapter?.itemCount == 0) {
            requireView().findViewById<TextView>(R.id.tv_description).visibility = View.VISIBLE
        }

    }

    override fun showToolTip() {
        // Does not restart the tutorial while its frame is already visible. The host activity must
        // be a MainAlvevelActivity.
        if (activity!!.findViewById<View>(com.alvevel.alvevel.R.id.frameTutorial).isShown) {
            return
        }
        (activity as MainAlvevelActivity).startTutorial(3)
    }

    /**
     * Runs once: when the template tooltip flag is set, it advances access pages and clears the
     * flag, so later calls do nothing.
     */
    override fun nextToolTip() {
        if (UserPrefs.get().isShouldShowTooltipsTemplate() == true) {
            updateAccessPages()
            UserPrefs.get().setShouldShowTooltipsTemplate(false)
        }

    }

    /**
     * Title, button state and description are all driven by listData.size, the size of the list
     * passed in. For example, 10 items give " (10/10)" and a disabled create button.
     */
    override fun appendData(listData: ArrayList<Template>) {
        templateAdapter?.appendList(listData)
        displayButtonCreateTemplate(listData.size)
        controller.setTitle(
            resources.getString(R.string.template) + " (" + listData.size + "/" + LIMITED_TEMPLATE + ")"

        )
        if (listData.size > 0) {
            requireView().findViewById<TextView>(R.id.tv_description).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_description).visibility = View.VISIBLE
        }
    }
    private fun displayButtonCreateTemplate(templateCount: Int){
        // At or above the limit the button is disabled and dimmed to half alpha. For example, a
        // count of 9 keeps it enabled at full alpha.
        if (templateCount >= LIMITED_TEMPLATE) {
            requireView().findViewById<RelativeLayout>(R.id.btn_create).isEnabled = false
            requireView().findViewById<RelativeLayout>(R.id.btn_create).alpha = 0.5f

        } else {
            requireView().findViewById<RelativeLayout>(R.id.btn_create).isEnabled = true
            requireView().findViewById<RelativeLayout>(R.id.btn_create).alpha = 1f

        }
    }
    /**
     * Marks the default in the adapter and also stores its id in UserPrefs.
     */
    override fun updateDefaultTemplate(tempId: String) {
        templateAdapter?.selectDefaultTemplate(tempId)
        UserPrefs.get().setDefaultTemplateId(tempId)
    }


    override fun showDialogLoading(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    override fun setStateSwipeLayout(b: Boolean) {
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayoutTemplate)
        swipeRefreshLayout?.isRefreshing = b
    }

    override fun showDialogError(title: String?, message: String?) {
        DialogUtil.showAlertDialog(activity, title, message)
    }

    /**
     * The presenter must be bound before setUpView, because the swipe and delete callbacks set up
     * there call into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter(savedInstanceState)
        setUpView()
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        // The view is attached before the presenter's onCreate runs.
        getPresenter().initPassiveView(this)
        getPresenter().onCreate(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built here, before any view exists, so getPresenter is usable from
        // onViewCreated onward.
        mPresenter = TemplatePresenter(api, activity)
        // Saved state wins over arguments. If there are no arguments the style is STYLE_MY_PAGE.
        // If arguments exist without the key, Bundle.getInt gives 0, which is STYLE_CHAT.
        if (savedInstanceState != null) {
            mStyle = savedInstanceState.getInt(KEY_STYLE)
            mFriendId = savedInstanceState.getString(KEY_FRIEND_ID)
        } else {
            mStyle = arguments?.getInt(KEY_STYLE) ?: STYLE_MY_PAGE
            mFriendId = arguments?.getString(KEY_FRIEND_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STYLE, mStyle)
        outState.putString(KEY_FRIEND_ID, mFriendId)
    }

    /**
     * Besides the presenter call, it turns notifications back on in the host activity.
     */
    override fun updateAccessPages() {
        getPresenter().updateAccessPages()
        setShowNotification(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val user = UserPrefs.get()
        // For users whose gender is 0, the template tooltips are switched off before they can be
        // shown.
        if (user.getGender() == 0) {
            user.setShouldShowTooltipsTemplate(false)
        }
    }

    private fun setUpView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTemplate).layoutManager =
            LinearLayoutManager(activity)
        templateAdapter = TemplateAdapter(activity, mStyle, object : TemplateAdapter.callBackTemplate {
            override fun editTemplate(template: Template?) {
                if (template != null) {
                    // Mode 2 opens the add-or-update screen with this template for editing; the
                    // create button uses mode 1.
                    navigationManager?.showPage(
                        AddOrUpdateTemplateAlvevelFragment.newInstance(
                            2,
                            template
                        )
                    )
                }
            }

            override fun insertToChatTemplate(template: Template?) {
                val KeyData: String?
                if (mFriendId != null) {
                    // An existing draft gets the template text appended, otherwise the text
                    // becomes the draft. For example, "Hi " plus "see you" is saved as "Hi see
                    // you".
                    KeyData = ChatMessagePref.get().getMessage(mFriendId!!)
                    if (KeyData == null) {
                        ChatMessagePref.get()
                            .saveMessage(mFriendId!!, template?.tempContent ?: "")
                    } else {
                        val message = ChatMessagePref.get().getMessage(mFriendId!!)
                        ChatMessagePref.get()
                            .saveMessage(mFriendId!!, message?.plus(template?.tempContent ?: "") ?: "")
                    }
                }
                val intent = Intent()
                // targetFragment must be a ChatAlvevelFragment. Any other target, or none, makes
                // this cast throw.
                intent.putExtra(KEY_UPDATE_TEMPLATE, template)
                (targetFragment as ChatAlvevelFragment).onActivityResult(
                    1111,
                    Activity.RESULT_OK,
                    intent
                )
                // After handing the template to the chat fragment with request code 1111, the
                // screen closes itself.
                if (navigationManager != null) {
                    navigationManager!!.goBack()
                }
            }

            override fun deleteTemplate(template: Template?) {
                showDialogConfirmDelete(template)
            }

            // Choosing a default also ends a running tutorial, when the host activity shows the
            // tutorial frame.
            override fun updateDefaultTemplate(template: Template?) {
                getPresenter().updateDefaultTemplate(template)
                if (activity is MainAlvevelActivity && (activity as MainAlvevelActivity).findViewById<FrameWithHole>(
                        com.alvevel.alvevel.R.id.frameTutorial
                    ).isShown
                ) {
                    (activity as MainAlvevelActivity).closeTutorial()
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTemplate).adapter =
            templateAdapter


        // Pull-to-refresh asks the presenter for the whole list again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayoutTemplate)!!
            .setOnRefreshListener { getPresenter().requestListTemplateFirstTime() }
        requireView().findViewById<RelativeLayout>(R.id.btn_create).setOnClickListener {
            navigationManager?.showPage(AddOrUpdateTemplateAlvevelFragment.newInstance(1))
        }
    }

    /**
     * Only the yes button has a listener, which asks the presenter to delete; no just closes the
     * dialog.
     */
    fun showDialogConfirmDelete(template: Template?) {
        DialogUtil.showAlertDialog(
            this.activity,
            "",
            getString(R.string.template_confirm_delete),

            getString(R.string.common_yes),
            { _, _ ->
                mPresenter.requestDeleteTemplate(
                    template
                )
            },
            getString(R.string.common_no)
        )
    }

    /**
     * Returns null when setUpView has not yet created the adapter.
     */
    override fun getCountFromAdapter(): Int? {
        return templateAdapter?.itemCount
    }

    override fun getDefaultName(): String {
        return getString(R.string.notification_username_default)
    }

    override fun sendGCMBroadcastReceive(notiMessage: NotificationMessage) {
        // The broadcast is local, so only receivers registered with LocalBroadcastManager in this
        // process get it.
        val intent = Intent("action_gcm_receive_message")
        intent.putExtra("com_application_gcm_message", notiMessage)
        LocalBroadcastManager.getInstance(MyApplication.get().applicationContext)
            .sendBroadcast(intent)
    }

    override fun playSoundAndVibrateNotification() {
        SoundUtils.playNoticeSound(MyApplication.get().applicationContext)
        VibrationUtils.vibrate(MyApplication.get().applicationContext)
    }

    override fun getNotificationManager(): ApplicationNotificationManager {
        // A new manager is created on each call, bound to the application context.
        return ApplicationNotificationManager(MyApplication.get().applicationContext)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is told after the fragment's own view teardown.
        getPresenter().onDestroyView()
    }

    override fun clickLastTutorial() {
    }

    companion object {
        const val STYLE_CHAT = 0
        val STYLE_MY_PAGE = 1
        private const val KEY_STYLE = "key_style"
        private const val KEY_FRIEND_ID = "key_friend_id"
        public const val KEY_UPDATE_TEMPLATE = "key_update_template"

        fun newInstance(style: Int): TemplateAlvevelFragment {
            val templateFragment = TemplateAlvevelFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_STYLE, style)
            templateFragment.arguments = bundle
            return templateFragment
        }

        fun newInstance(style: Int, friendId: String): TemplateAlvevelFragment {
            val templateFragment = TemplateAlvevelFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_STYLE, style)
            bundle.putString(KEY_FRIEND_ID, friendId)
            templateFragment.arguments = bundle
            return templateFragment
        }
    }

    /**
     * Only MainAlvevelActivity hosts notifications. Other hosts ignore this.
     */
    private fun setShowNotification(show: Boolean) {
        if (activity is MainAlvevelActivity) {
            (activity as MainAlvevelActivity).setShowNotification(show)
        }
    }

    /**
     * Unlike handleDeleteTemplate, only the row is removed; title, button and description are left
     * as they are.
     */
    override fun removeTemplate(templateId: String) {
        templateAdapter?.deleteTemplate(templateId)
    }

}
