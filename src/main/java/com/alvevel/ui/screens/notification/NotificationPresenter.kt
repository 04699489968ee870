/*
 * Drives a paged notification list: it builds requests, asks the api for pages of 20 items, and
 * pushes results into the passive view given to initPassiveView, so loading does nothing visible
 * until that view is set. The first page is requested with an empty timestamp. Later pages use the
 * time of the last item in the adapter and are triggered from onScroll when the visible window
 * nears the end. isLoading, set for each request, blocks overlapping scroll loads. Taps are routed
 * by the item's numeric type to view navigation, and onlyLike is saved to and restored from the
 * Bundle under the same key.
 */
package com.alvevel.ui.screens.notification

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.utils.UrlUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.extensions.getAppContext
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.main.ClickPushRequest
import com.alvevel.ui.screens.notification.model.NotificationItem
import com.alvevel.ui.screens.notification.model.request.NotificationRequest

/**
 * Both constructor values are nullable, and every call made through them is skipped when they are
 * null.
 */
class NotificationPresenter(val api: Api?, private val activity: Activity?) : NotificationContract.Presenter {
    private var listNotifiView: NotificationContract.View? = null
    private var isLoading = false
    /**
     * The same tag starts the list request and cancels it in onDestroyView.
     */
    private val LOADER_NOTIFICATION = "loader_notification"
    private val NUMBER_CLICK_NOTIFICATION = "number_click_notification"
    private val take = 20
    /**
     * Picks the request constructors that carry the like flag. It stays false unless the bundle
     * sets it.
     */
    private var onlyLike = false

    override fun onCreate(bundle: Bundle?) {
        bundle?.let {
            onlyLike = it.getBoolean("is.only.like")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    override fun onSavedInstanceState(outState: Bundle?) {
        outState?.putBoolean("is.only.like", onlyLike)
    }

    override fun initPassiveView(view: NotificationContract.View) {
        listNotifiView = view
    }

    /**
     * An empty timeStamp asks for the first page; any other value is used as the paging cursor.
     */
    private fun startRequestServer(timeStamp: String) {

        val request: NotificationRequest =
                if (timeStamp.isEmpty()) {
                    if(onlyLike)
                        NotificationRequest(take,onlyLike)
                    else NotificationRequest(take)
                } else {
                    if(onlyLike)
                        NotificationRequest(timeStamp, take,onlyLike)
                    else NotificationRequest(timeStamp, take)
                }

        // Set before the call so that onScroll ignores new triggers until one of the callbacks
        // clears it.
        isLoading = true
        listNotifiView?.setStateSwipeLayout(true)
        // The first callback only resets the loading state; the second receives the typed list
        // response.
        api?.getListNotification(LOADER_NOTIFICATION, request, { _, _ ->
            isLoading = false
            listNotifiView?.setStateSwipeLayout(false)

        }, { _, response: ApiResponse<ArrayList<NotificationItem>> ->
            isLoading = false
            listNotifiView?.setStateSwipeLayout(false)
            // Results are appended, so a first page replaces the list when it arrives.
            if (timeStamp.isEmpty()) listNotifiView?.clearAllDataAdapter()
            handListNotification(response)

            // Each successful page resets the stored notification count to 0.
            UserPrefs.get().setNumberNotification(0)
        })
    }

    override fun loadListNotificationFirst() {
        startRequestServer("")
    }

    private fun handListNotification(response: ApiResponse<ArrayList<NotificationItem>>) {
        response.data?.let {
            listNotifiView?.appendData(it)
            // The count is read after appending, so the empty text appears only when the whole
            // list is empty. A response with null data changes nothing.
            if (listNotifiView?.getCountFromAdapter() == 0) {
                listNotifiView?.showEmptyText()
            } else {
                listNotifiView?.hideEmptyText()
            }
        }
    }

    override fun onScroll(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        if (isCanAutoLoadMore(firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)) {
            if (isLoading) return
            // An empty adapter never starts a request from scrolling; it only turns the swipe
            // indicator off.
            if (listNotifiView != null && listNotifiView?.getCountFromAdapter() == 0) {
                listNotifiView?.setStateSwipeLayout(false)
            } else if (listNotifiView?.getCountFromAdapter() ?: 0 > 0) {
                if (listNotifiView?.getCountFromAdapter() ?: 0 > 0) {
                    // With 20 items this reads index 19 and passes its time on. A null time
                    // becomes an empty string, which requests the first page and clears the list.
                    val item = listNotifiView?.getAdapterNotification()?.getItemFromAdapter((listNotifiView?.getCountFromAdapter() ?: 0) - 1)
                    val time = item?.time ?: ""
                    startRequestServer(time)
                }
            }
        }
    }

    override fun performClickNotificationView(notificationMessage: NotificationItem) {
        // While a call is active, taps are ignored completely.
        if (UserPrefs.get().isCalling() == true) {
            return
        }
        activity?.let { Utilities.hideSoftKeyboard(it) }
        val type =notificationMessage.type
        // Every type except 11 and 23 lowers the unread count, including types that match no
        // branch below.
        if ( type!= 11 && type != 23) {
            UserPrefs.get().decreaseNumberNotification()
        }

        when (notificationMessage.type) {
            2 -> {
                listNotifiView?.showProfile(notificationMessage)
            }
            24, 15, 5, 6, 7, 8, 19 -> {
                // When the review flag is set, these types open the profile instead of the detail
                // view.
                if(ReviewPrefs.get().isAlvevelPassReview()){
                    listNotifiView?.showProfile(notificationMessage)
                }else{
                    listNotifiView?.showBuzzDetail(notificationMessage,true)
                }
            }
            13 -> {
                listNotifiView?.goBuyPointActivity()
            }
            16 -> {
                listNotifiView?.goDetailPictureScreen(notificationMessage)
            }
            18 -> {
                handleNotiFromFreePage(notificationMessage)
            }
            26, 27, 28, 29,
             20 -> {
                 if(ReviewPrefs.get().isAlvevelPassReview()){
                     listNotifiView?.showProfile(notificationMessage)
                 }else{
                     listNotifiView?.showBuzzDetail(notificationMessage,false)
                 }
            }
            21, 25 ->{
                if(ReviewPrefs.get().isAlvevelPassReview()){
                    listNotifiView?.showProfile(notificationMessage)
                }else{
                    listNotifiView?.showMyPost(notificationMessage)
                }

            }
            22 -> {
                listNotifiView?.showListBackstage(notificationMessage)
            }
            12, 10, 9, 4, 30,23,31,32-> {
                listNotifiView?.showProfile(notificationMessage)
            }
            53, 11 -> {
                listNotifiView?.showChatWithUserId(notificationMessage)
            }
            33, 34 -> {
                listNotifiView?.showMyPage()
            }
            37 ->{
                listNotifiView?.showNotiWarningVideo(notificationMessage)
            }
        }
    }

    private fun handleNotiFromFreePage(notificationMessage: NotificationItem) {
        // An item whose content equals the age-verification string does nothing.
        if(notificationMessage.content ==getAppContext().getString(R.string.notification_verify_age)){
            return
        }
        notificationMessage.url?.let {
            // The match is case-sensitive. Store links open the store and are not reported as
            // clicks.
            if (it.contains("https://play.google.com/store/apps/details?id=", false)
                    || it.contains("http://play.google.com/store/apps/details?id=", false)) {
                listNotifiView?.openGooglePlay(it)
            } else {
                val mUrl = UrlUtil.getUrl(notificationMessage.url)
                notificationMessage.url = mUrl
                // A web view is shown only when handleFreePage returns false.
                if (mUrl != null && !UrlUtil.handleFreePage(activity, mUrl)) {
                    // Mission and tutorial links are not opened and not counted as clicks
                    if (mUrl.contains("mission", false) || mUrl.contains("tutorial", false)) {
                        return
                    } else {
                        listNotifiView?.showWebViewWithLink(notificationMessage)
                    }
                }
                // The click is reported whether the page was handled, shown or null. Missing ids
                // are sent as empty strings.
                updateNumberClickAutoNoti(UserPrefs.get().getUserId() ?: "", notificationMessage.push_id
                        ?: "")
            }
        }

    }

    private fun updateNumberClickAutoNoti(userId: String, pushid: String) {
        // Both callbacks are empty, so the outcome of the report is ignored.
        api?.clickPush(NUMBER_CLICK_NOTIFICATION, ClickPushRequest(userId, pushid), { _, _ ->

        }, { _, _ ->

        })
    }

    /**
     * With 20 items and a total of 20, 20 / 2 = 10 is more than 2, so loading starts once first
     * plus visible reaches 18, for example 12 + 6. With a total of 5 or less, integer division
     * gives 2 or less, so the sum must equal the total exactly.
     */
    private fun isCanAutoLoadMore(firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int): Boolean {
        if (listNotifiView?.getCountFromAdapter() ?: 0 <= visibleItemCount) return false
        return if (totalItemCount / 2 <= 2) {
            firstVisibleItem + visibleItemCount == totalItemCount
        } else {
            return firstVisibleItem + visibleItemCount >= totalItemCount - 2
        }
    }

    override fun onDestroyView() {
        // Only the list request is cancelled; click reports keep their own tag.
        api?.cancelRequest(LOADER_NOTIFICATION)
    }

    override fun onDestroy() {
    }
}
