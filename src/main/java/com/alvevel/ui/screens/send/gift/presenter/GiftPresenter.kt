/*
 * Drives a gift screen: it loads gift lists, either a page of all gifts or one category, in the
 * device language, sends a gift, and turns each Api response code into a call on an IGiftView. The
 * view is attached by initPassiveView and cleared by onDestroyView, and every callback reaches it
 * through a nullable reference, so a response that arrives after detach updates nothing on screen.
 * Sending starts with chooseGiftToSend, which checks age verification. sendGift then sends the
 * request; on success it may queue a chat message, stores the new point balance in UserPrefs and
 * shows a success dialog. User data is read and written through UserPrefs.get().
 */
package com.alvevel.ui.screens.send.gift.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.base.api.Api
import com.base.utils.RegionUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.send.gift.model.Gift
import com.alvevel.ui.screens.send.gift.model.RequestGiftByCategory
import com.alvevel.ui.screens.send.gift.model.RequestListGift
import com.alvevel.ui.screens.send.gift.model.RequestSendGift
import com.alvevel.ui.screens.send.gift.view.IGiftView
import java.util.Locale

class GiftPresenter(api: Api?) : IGiftPresenter {

    companion object {
        private const val EXTRA_GIFT_SEND_ID = "EXTRA_GIFT_SEND_ID"
    }

    private var giftView: IGiftView? = null
    var api: Api?
    private var SKIP = 0
    private val TAKE = 30
    /**
     * Tag passed as the first argument of the matching Api call.
     */
    private val GET_LIST_GIFT = "GET_LIST_GIFT"
    private val GET_LIST_BY_CATEGORY = "GET_LIST_BY_CATEGORY"
    private val SEND_GIFT = "SEND_GIFT"

    init {
        this.api = api
    }

    override fun onSavedInstanceState(bundle: Bundle?) {
    }

    override fun onCreate(bundle: Bundle?) {
    }

    override fun initPassiveView(view: IGiftView) {
        giftView = view
    }

    /**
     * Divides the screen width into four cells separated by five gaps, then takes 20 px off each
     * cell. For example, a width of 1080 and a space of 16 give (1080 - 80) / 4 - 20 = 230.
     */
    override fun imgSize(activity: Activity): Int {
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)
        val space = activity.resources.getDimensionPixelSize(R.dimen.space_normal)
        return (size.x - space * 5) / 4 - 20
    }

    override fun getListGift() {
        // Two-letter ISO language of the default locale, so the server returns gift names for the
        // device language.
        val language = Locale.getDefault().language
        val requestData = RequestListGift(
            skip = SKIP,
            take = TAKE,
            language = language,
        )
        api?.getListGift(
            GET_LIST_GIFT,
            requestData,
            { key, error ->

            },
            { key, response ->
                if (response.code == 0) {
                    // Only code 0 reaches the view; for other codes, and for errors, the view is
                    // left as it was.
                    giftView?.loadDataSuccess(response.data as ArrayList<Gift>)
                }
            },
        )
    }

    override fun getListGiftByCategory(categoryId: String) {
        val language = Locale.getDefault().language
        val requestData = RequestGiftByCategory(
            categoryId = categoryId,
            language = language,
        )
        api?.getListGiftByCategory(
            GET_LIST_BY_CATEGORY,
            requestData,
            { key, error ->

            },
            { key, response ->
                when (response.code) {
                    0 -> {
                        giftView?.loadDataSuccess(response.data as ArrayList<Gift>)
                    }
                    // Code 60 sends the user back to the meet-people screen instead of showing a
                    // list.
                    60 -> giftView?.backToMeetPeople()
                    else -> {
                    }
                }
            },
        )
    }

    override fun sendGift(item: Gift, receiver: String, userName: String) {
        val gift = RequestSendGift(
            giftId = item.giftId,
            receiverId = receiver,
        )
        api?.sendGift(
            SEND_GIFT,
            gift,
            { key, error ->
            },
            { key, response ->
                when (response.code) {
                    0 -> {
                        //send message gift for others only.
                        if (receiver != UserPrefs.get().userId) {
                            // The price is sent as integer text, so the message shows it without a
                            // fractional part.
                            sendMessageGift(
                                item.giftId,
                                item.giftPrice.toInt().toString(),
                                userName,
                            )
                        }
                        // Stores the balance before the dialog opens; if data is null, the stored
                        // value becomes null.
                        UserPrefs.get().numberPoint = response.data?.point
                        giftView?.showSendGiftSuccessDialog(item)
                        response.data?.let { data ->
                            val map: HashMap<String, Any> = object : HashMap<String, Any>() {
                                init {
                                    val regionUtil = RegionUtil()
                                    if (data.job >= 0) {
                                        val jobArr: Array<String>? = when (data.gender) {
                                            0 -> appContext.resources.getStringArray(R.array.job_male)
                                            1 -> appContext.resources.getStringArray(R.array.job_female)
                                            else -> null
                                        }
                                    }
                                    val giftName =
                                        (if (TextUtils.isEmpty(data.giftNameEng)) "" else data.giftNameEng + "/") +
                                            if (TextUtils.isEmpty(data.giftNameJp)) "" else data.giftNameJp
                                }
                            }
                        }
                    }
                    // A user with gender 0 gets a dialog with no figure; any other gender gets one
                    // showing the returned point value, or 0 if it is missing.
                    70 -> {
                        //Male
                        if (UserPrefs.get().gender == 0) {
                            giftView?.showNotEnoughPointDialogForMale()
                            //Female
                        } else {
                            giftView?.showNotEnoughPointDialogForFemale(response.data?.point ?: 0)
                        }
                    }
                    // Only gender 0 gets a dialog for this code; for other users the response is
                    // ignored.
                    77 -> {
                        if (UserPrefs.get().gender == 0) {
                            giftView?.showDialogNotEnoughConditionSendGift()
                        }
                    }
                    60 -> giftView?.backToMeetPeople()
                }
            },
        )

    }

    override fun backToMyProfile(item: Gift?, fragment: Fragment?) {
        val intent = Intent()
        // The extra is null when no gift is given.
        intent.putExtra(EXTRA_GIFT_SEND_ID, item?.giftId)
        // Hands the result straight to the fragment's onActivityResult, using its own target
        // request code, instead of going through the activity; with a null fragment only goBack
        // runs.
        fragment?.onActivityResult(
            fragment.targetRequestCode,
            Activity.RESULT_OK,
            intent,
        )
        giftView?.goBack()
    }

    override fun chooseGiftToSend(gift: Gift) {
        val verifiedAge = UserPrefs.get().isVerifiedAge()
        // A null value counts as verified, so the verify popup appears only when the value is
        // explicitly false.
        if (verifiedAge == true || verifiedAge == null) {
            giftView?.showConfirmDialog(gift)
        } else {
            giftView?.showVerifyAgePopup()
        }
    }

    private fun sendMessageGift(giftId: String, point: String, userName: String) {
        // The trimmed gift id is used as the room id; a blank id sends nothing.
        val roomId = giftId.trim()
        if (roomId.isBlank()) return
        val contentFormat =
            MyApplication.get().resources.getString(R.string.gift_message_value_format)
        // Format arguments in order: room id, the sender's name from UserPrefs, the receiver's
        // name, and the point text.
        val content = String.format(
            contentFormat,
            roomId,
            UserPrefs.get().userName,
            userName,
            point,
        )
        giftView?.startServiceSendGiftMessage(content)
    }

    override fun onDestroy() {
    }

    override fun onDestroyView() {
        // After this, every pending callback finds a null view and does nothing.
        this.giftView = null
    }
}
