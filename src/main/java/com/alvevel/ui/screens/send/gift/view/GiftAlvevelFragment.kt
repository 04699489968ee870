/*
 * Shows a grid of gifts that can be sent to one receiver, whose id and name arrive as fragment
 * arguments. onCreate builds the presenter and reads the arguments. onViewCreated then attaches
 * this view to the presenter, sets up a three-column grid and asks for either all gifts or one
 * category. Tapping a gift goes to the presenter. The overridden view methods then show
 * confirmation, success, point-shortage or age-check dialogs, or navigate away as the presenter's
 * results require.
 */
package com.alvevel.ui.screens.send.gift.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.actionBar.AppActionBarController
import com.base.utils.DialogUtil
import com.base.views.GridSpacingItemDecoration
import com.alvevel.toPx
import com.alvevel.NavigationHelper
import com.alvevel.R
import com.alvevel.fragment.BaseAppChatFragment
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.services.ChatService
import com.alvevel.ui.actionbars.ActionBarSettingController
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.send.gift.model.Gift
import com.alvevel.ui.screens.send.gift.model.GiftCategories
import com.alvevel.ui.screens.send.gift.presenter.GiftPresenter
import com.alvevel.ui.screens.send.gift.presenter.IGiftPresenter
import com.alvevel.ui.screens.settings.view.SettingsAlvevelFragment
import com.alvevel.ui.screens.webview.view.WebViewAlvevelFragment

class GiftAlvevelFragment : BaseAppChatFragment(), IGiftView,
    AppActionBarLayout, ActionBarActionHandle {

    companion object {
        /**
         * These argument keys are shared by the newInstance builders and by onCreate, which reads
         * them back.
         */
        val RECEIVER_USER_ID = "receiver.user.id"
        val RECEIVER_USERNAME = "receiver.username"
        val HAS_ICON_CHAT = "has.icon.chat"
        val KEY_GIFT_CATEGORY = "key.gift.category"
        val KEY_FROM_CHAT = "key.from.chat"
        /**
         * In dialogs, gift names longer than this are cut to their first 25 characters plus "...".
         * A 30-character name therefore shows as 25 characters followed by the dots.
         */
        private val GIFT_NAME_LIMIT = 25

        /**
         * This builder does not write KEY_FROM_CHAT, so isFromChat stays false and goBack later
         * opens the chat page instead of popping.
         */
        fun newInstance(
            userId: String,
            userName: String,
            hasIconChat: Boolean = false,
            categoryId: String = ""
        ): GiftAlvevelFragment {
            val fragment = GiftAlvevelFragment()
            val bundle = Bundle()
            bundle.putString(RECEIVER_USER_ID, userId)
            bundle.putString(RECEIVER_USERNAME, userName)
            bundle.putBoolean(HAS_ICON_CHAT, hasIconChat)
            bundle.putString(KEY_GIFT_CATEGORY, categoryId)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(userId: String, userName: String, category: GiftCategories, hasIcon: Boolean) {
            val fragment = GiftAlvevelFragment()
            val bundle = Bundle()
            bundle.putString(RECEIVER_USER_ID, userId)
            bundle.putString(RECEIVER_USERNAME, userName)
        }

        /**
         * This variant also stores KEY_FROM_CHAT. Its categoryId comes before hasIconChat, the
         * reverse of the first builder, so named arguments keep calls unambiguous.
         */
        fun newInstance(
                userId: String,
                userName: String,
                categoryId: String = "",
                hasIconChat: Boolean = false,
                isFromChat: Boolean
        ): GiftAlvevelFragment {
            val fragment = GiftAlvevelFragment()
            val bundle = Bundle()
            bundle.putString(RECEIVER_USER_ID, userId)
            bundle.putString(RECEIVER_USERNAME, userName)
            bundle.putBoolean(HAS_ICON_CHAT, hasIconChat)
            bundle.putString(KEY_GIFT_CATEGORY, categoryId)
            bundle.putBoolean(KEY_FROM_CHAT, isFromChat)
            fragment.arguments = bundle
            return fragment
        }
    }



    /**
     * Stays null until onViewCreated. loadDataSuccess uses a safe call, so results that arrive
     * before then are dropped.
     */
    var adapter: GiftAdapter? = null
    var space = 0

    override fun getLayoutRes(): Int = R.layout.fragment_send_gift

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    private val controller = ActionBarSettingController(this)

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.screen_gift_title)
    }

    /**
     * Every action code opens the settings page; actionCode itself is not checked.
     */
    override fun doAction(actionCode: Int) {
        navigationManager?.showPage(SettingsAlvevelFragment(), true)
    }

    /**
     * Assigned in onCreate. Any getPresenter call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var iPresenter: IGiftPresenter
    override fun getPresenter(): IGiftPresenter {
        return iPresenter
    }

    /**
     * Stays false unless the arguments contain KEY_FROM_CHAT, and it decides which way goBack
     * navigates.
     */
    var isFromChat = false

    //param
    private var giftCategory = ""
    private var userId = ""
    private var userName = ""
    private var hasIconChat = false
    var sizeItem = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iPresenter = GiftPresenter(api)
        arguments?.let {
            // A missing key leaves the field at an empty string or false.
            giftCategory = it.getString(KEY_GIFT_CATEGORY, "")
            userName = it.getString(RECEIVER_USERNAME, "")
            userId = it.getString(RECEIVER_USER_ID, "")
            hasIconChat = it.getBoolean(HAS_ICON_CHAT, false)
            if (it.containsKey(KEY_FROM_CHAT)) {
                isFromChat = it.getBoolean(KEY_FROM_CHAT)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the presenter this view before the list request further down, so the presenter
        // holds a view when it starts that request.
        getPresenter().initPassiveView(this)
        requireView().findViewById<RecyclerView>(R.id.listGift).layoutManager = GridLayoutManager(context, 3)
        // The decoration's span count of 3 matches the grid's three columns, and the spacing of 20
        // is converted to pixels.
        requireView().findViewById<RecyclerView>(R.id.listGift).addItemDecoration(
            GridSpacingItemDecoration(3, 20.toPx(), false, context)
        )
        adapter = GiftAdapter { item ->
            getPresenter().chooseGiftToSend(item)
        }
        requireView().findViewById<RecyclerView>(R.id.listGift).adapter = adapter
        // An empty category loads every gift; otherwise only gifts in that category are requested.
        if (TextUtils.isEmpty(giftCategory)) {
            getPresenter().getListGift()
        } else {
            getPresenter().getListGiftByCategory(giftCategory)
        }
    }

    /**
     * Each call appends through GiftAdapter.setData, so repeated results add to the rows already
     * shown.
     */
    override fun loadDataSuccess(list: ArrayList<Gift>) {
        adapter?.setData(list)
    }

    override fun showVerifyAgePopup() {
        DialogUtil.showDialogVerifiedAge(
            activity,
            {
                navigationManager?.showPage(WebViewAlvevelFragment.newInstance(6))
            },
            {
            }
        )
    }

    override fun showConfirmDialog(item: Gift) {
        val giftName =
            if (item.giftName.length > GIFT_NAME_LIMIT)
                "${item.giftName.substring(0, GIFT_NAME_LIMIT)}..."
            else item.giftName
        // The template takes the possibly shortened gift name first and the receiver name second.
        val message =
            String.format(getString(R.string.send_gift_confirm_message), giftName, userName)
        // Yes sends the gift to the stored receiver id and name, and cancel only dismisses the
        // dialog.
        DialogUtil.showAlertDialog(
            requireContext(), getString(R.string.send_gift_confirm_title), message,
            getString(R.string.common_yes), { dialog, which ->
                getPresenter().sendGift(item, userId, userName)
            },
            getString(R.string.common_cancel), { dialog, which ->
                dialog.dismiss()
            }
        ).show()
    }

    override fun showNotEnoughPointDialogForMale() {
        // Shortage handling for this case is left to BuyPointUtils, which gets this fragment and
        // the value 4.
        BuyPointUtils.showDialog(this, 4)
    }

    override fun showNotEnoughPointDialogForFemale(point:Int) {
        // Unlike the male case, this is a plain notice: the message string is filled with 1 and
        // the point value, and OK only dismisses it.
        DialogUtil.showAlertDialog(activity,
                getString(R.string.not_enough_point_title),
                getString(R.string.dialog_not_enough_point_gift_female,1,point),
                getString(R.string.common_ok),
                { dialog, which ->
                    dialog.dismiss()
                })
    }

    override fun showSendGiftSuccessDialog(item: Gift) {
        val giftName =
            if (item.giftName.length > GIFT_NAME_LIMIT)
                "${item.giftName.substring(0, GIFT_NAME_LIMIT)}..."
            else item.giftName
        val message =
            String.format(getString(R.string.send_gift_confirm_message_success), giftName, userName)
        // There is a single button, and it hands the sent gift and this fragment's targetFragment
        // to the presenter's backToMyProfile.
        DialogUtil.showAlertDialog(
            requireContext(), getString(R.string.send_gift_confirm_title_success), message,
            getString(R.string.common_yes), { dialog, which ->
                getPresenter().backToMyProfile(item, targetFragment)
            }
        ).show()
    }

    override fun showDialogNotEnoughConditionSendGift() {
        // The dialog is shown with an empty title and only the message.
        DialogUtil.showAlertDialog(
            activity,
            "",
            getString(R.string.dialog_not_enough_condition_send_gift),
            getString(R.string.common_ok),
            { dialog, _ ->
                dialog.dismiss()
            })
    }

    override fun goBack() {
        // When opened from chat it pops back to that chat. Otherwise it opens a new chat page for
        // the receiver.
        if (isFromChat) {
            navigationManager?.goBack()
        } else {
            navigationManager?.showPage(ChatAlvevelFragment.newInstance(userId))
        }
    }

    override fun backToMeetPeople() {
        Toast.makeText(context, getString(R.string.action_is_not_performed), Toast.LENGTH_LONG).show()
        // Shows the not-performed toast first, then replaces the navigation root with
        // NavigationHelper's top fragment.
        navigationManager?.changeRootPage(NavigationHelper.getTopFragment(), true)
    }

    override fun startServiceSendGiftMessage(value: String) {
        // The value is passed to ChatService together with the receiver id stored from the
        // arguments.
        ChatService.startSendGiftMessage(activity, userId, value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is notified after the base class has torn down the view.
        getPresenter().onDestroyView()
    }

    /**
     * The userId parameter here shadows the receiver field and is not read. Only isBlockUser
     * decides whether the screen leaves for the meet-people root.
     */
    override fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean) {
        if (isBlockUser) {
            backToMeetPeople()
        }
    }

}
