/*
 * Validates a call rating, sends it through Api, and steers the rating view's submit button and
 * dialog. initPassiveView must run before onCreate for the initial disable to reach the view,
 * because every view call is a safe call on a field that starts null. While a request is pending
 * the button stays disabled. It is re-enabled unless the response reports success, in which case
 * the dialog closes.
 */
package com.alvevel.ui.screens.callrating.presenter

import android.os.Bundle
import com.base.api.Api
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.RateVideoCallRequest
import com.alvevel.ui.screens.callrating.CallRatingContract

class CallRatingPresenter(val api: Api?) : CallRatingContract.Presenter {

    companion object {
        private const val RATE_VIDEO_REQUEST_ID = "request.id.rate.video"

        /**
         * This is the lowest rating that enables submit.
         */
        const val MIN_RATING = 1
    }

    private var callRatingView: CallRatingContract.View?

    init {
        this.callRatingView = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        callRatingView?.disableSubmitButton()
    }


    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {
    }

    override fun initPassiveView(view: CallRatingContract.View) {
        callRatingView = view
    }

    override fun onContentChanged(content: String, maxLength: Int) {
        // The result is the number of characters left and is never negative: maxLength 200 with
        // 150 characters gives 50, and with 230 characters gives 0.
        callRatingView?.updateRemainText(Math.max(0, maxLength - content.length))
    }

    override fun onRatingChanged(rating: Int) {
        if (rating >= MIN_RATING) {
            callRatingView?.enableSubmitButton()
        } else {
            callRatingView?.disableSubmitButton()
        }
    }

    override fun submit(content: String, rating: Int, femaleId: String) {
        // A rating of zero or less, or a blank femaleId, returns without touching the button.
        if (rating <= 0 || femaleId.isBlank())
            return

        // With no stored user id, no request is made and the button state is left as it is.
        val userID = UserPrefs.get().userId ?: return

        // Disabled before sending, so a second tap cannot submit again while the request is
        // pending.
        callRatingView?.disableSubmitButton()
        val request = RateVideoCallRequest(content, rating, userID, femaleId)
        // If api is null, no request is sent and the button remains disabled. The first callback
        // ignores its arguments and re-enables submit.
        api?.rateVideoCall(RATE_VIDEO_REQUEST_ID, request, { _, _ ->
            callRatingView?.enableSubmitButton()
        }, { _, apiResponse ->
            if (apiResponse.isSuccess) {
                // Only a successful response closes the dialog; any other response re-enables
                // submit for another try.
                callRatingView?.closeRatingDialog()
            } else {
                callRatingView?.enableSubmitButton()
            }
        })
    }

    override fun closeDialog() {
        callRatingView?.closeRatingDialog()
    }
}
