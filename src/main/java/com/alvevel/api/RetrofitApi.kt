/*
 * Implements the app's Api interface on top of Retrofit and OkHttp. Each override asks
 * RetrofitService for a typed Call, enqueues it together with the caller's requestId and its error
 * and success handlers, and then stores the Call so cancelRequest can stop it later by the same
 * id. One OkHttp client is built at construction. Its interceptor rewrites every outgoing JSON
 * object body that has a "token" key so that the key holds the token currently saved in UserPrefs.
 * Gson converts responses, and Retrofit delivers every Callback on one dedicated background
 * thread. Every call except getNameLocation is wrapped in RetrofitCallback; getNameLocation uses
 * an inline Callback with an unwrapped response type.
 */
package com.alvevel.api

import com.alvevel.BuildConfig
import com.app.charin.newcall.api.CheckCallV2Response
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.errors.BaseError
import com.base.utils.AppLog
import com.alvevel.database.entities.StickerCategory
import com.alvevel.fcm.models.UpdateNotificationRequest
import com.alvevel.location.GoogleAddressResponse
import com.alvevel.location.UpdateLocationRequest
import com.alvevel.newcall.api.AddScreenShootLogRequest
import com.alvevel.newcall.api.CheckCallV2Request
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.model.RequestBannerWordV2
import com.alvevel.services.model.RequestGetPoint
import com.alvevel.services.model.RequestNotificationSetting
import com.alvevel.services.model.ResponseBannerWord
import com.alvevel.services.model.ResponseGetPoint
import com.alvevel.services.model.ResponseNotificationSetting
import com.alvevel.sticker.RequestListSticker
import com.alvevel.ui.models.AddFavoriteRequest
import com.alvevel.ui.models.AddFavoriteResponse
import com.alvevel.ui.models.AppealCommentRequest
import com.alvevel.ui.models.AppealCommentResponse
import com.alvevel.ui.models.BlockUserRequest
import com.alvevel.ui.models.BlockUserResponse
import com.alvevel.ui.models.CheckCallRequest
import com.alvevel.ui.models.CheckCallResponse
import com.alvevel.ui.models.CheckSurveyPopupRequest
import com.alvevel.ui.models.CheckSurveyPopupResponse
import com.alvevel.ui.models.CheckUnlockRequest
import com.alvevel.ui.models.CheckUnlockResponse
import com.alvevel.ui.models.GetBasicInfoRequest
import com.alvevel.ui.models.GetBasicInfoResponse
import com.alvevel.ui.models.GetFreePointRequest
import com.alvevel.ui.models.GetFreePointResponse
import com.alvevel.ui.models.RateVideoCallRequest
import com.alvevel.ui.models.RemoveFavoriteRequest
import com.alvevel.ui.models.ReportRequest
import com.alvevel.ui.models.ReportResponse
import com.alvevel.ui.screens.account.changepassword.models.ChangeEmailRequest
import com.alvevel.ui.screens.account.changepassword.models.ChangePasswordRequest
import com.alvevel.ui.screens.backstage.models.BackstageImagesRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.models.UnlockRequest
import com.alvevel.ui.screens.backstage.models.UnlockResponse
import com.alvevel.ui.screens.backstage.models.UserInfoRequest
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.buypoint.model.request.CheckShowPopupBuyPointRequest
import com.alvevel.ui.screens.buypoint.model.request.ConfirmPurchaseRequest
import com.alvevel.ui.screens.buypoint.model.request.ListPointActionPacketVer2Request
import com.alvevel.ui.screens.buypoint.model.request.LogErrorPurchaseRequest
import com.alvevel.ui.screens.buypoint.model.request.LogPurchaseRequest
import com.alvevel.ui.screens.buypoint.model.response.CheckShowPopupBuyPointResponse
import com.alvevel.ui.screens.buypoint.model.response.ConfirmPurchaseResponse
import com.alvevel.ui.screens.buypoint.model.response.ListPointActionPacketVer2Response
import com.alvevel.ui.screens.buypoint.model.response.LogPurchaseResponse
import com.alvevel.ui.screens.buzz.model.AddBuzzRequest
import com.alvevel.ui.screens.buzz.model.AddBuzzResponse
import com.alvevel.ui.screens.buzz.model.AddCommentRequest
import com.alvevel.ui.screens.buzz.model.AddCommentResponse
import com.alvevel.ui.screens.buzz.model.AddSubCommentRequest
import com.alvevel.ui.screens.buzz.model.AddSubCommentResponse
import com.alvevel.ui.screens.buzz.model.BuzzDetailRequest
import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.buzz.model.BuzzListCommentItem
import com.alvevel.ui.screens.buzz.model.BuzzListItem
import com.alvevel.ui.screens.buzz.model.BuzzListRequest
import com.alvevel.ui.screens.buzz.model.BuzzListResponse
import com.alvevel.ui.screens.buzz.model.DeleteBuzzRequest
import com.alvevel.ui.screens.buzz.model.DeleteCommentRequest
import com.alvevel.ui.screens.buzz.model.DeleteSubCommentRequest
import com.alvevel.ui.screens.buzz.model.GetAllAlbumRequest
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeResponse
import com.alvevel.ui.screens.buzz.model.LikeBuzzRequest
import com.alvevel.ui.screens.buzz.model.LikeBuzzRespone
import com.alvevel.ui.screens.buzz.model.ListCommentRequest
import com.alvevel.ui.screens.buzz.model.ListSubCommentRequest
import com.alvevel.ui.screens.buzz.model.SetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.model.SubComment
import com.alvevel.ui.screens.calllog.model.CallLog
import com.alvevel.ui.screens.calllog.model.GetCallLogRequest
import com.alvevel.ui.screens.callsetting.model.request.GetCallSettingRequest
import com.alvevel.ui.screens.callsetting.model.request.SetCallSettingRequest
import com.alvevel.ui.screens.callsetting.model.response.GetCallSettingResponse
import com.alvevel.ui.screens.chat.model.GetNewMessageRequest
import com.alvevel.ui.screens.chat.model.RequestHistoryChat
import com.alvevel.ui.screens.chat.models.ChatMessage
import com.alvevel.ui.screens.chat.models.UpdateMemoRequest
import com.alvevel.ui.screens.checkcodeforgot.model.request.SendCodeVer2Request
import com.alvevel.ui.screens.checkcodeforgot.model.response.SendCode
import com.alvevel.ui.screens.connection.model.request.ConnectionRequest
import com.alvevel.ui.screens.connection.model.request.GetAttentionNumberRequest
import com.alvevel.ui.screens.connection.model.response.GetAttentionNumberResponse
import com.alvevel.ui.screens.connection.model.response.PeopleConnection
import com.alvevel.ui.screens.deactiveaccount.model.DeactiveAccountRequest
import com.alvevel.ui.screens.detailpicture.model.request.DeletePictureRequest
import com.alvevel.ui.screens.detailpicture.model.request.GetPointActionRequest
import com.alvevel.ui.screens.detailpicture.model.request.SaveImageRequest
import com.alvevel.ui.screens.detailpicture.model.request.UpdateAvatarRequest
import com.alvevel.ui.screens.detailpicture.model.response.GetPointActionResponse
import com.alvevel.ui.screens.detailpicture.model.response.SaveImageResponse
import com.alvevel.ui.screens.editprofile.model.UpdateAppealCommentRequest
import com.alvevel.ui.screens.editprofile.model.UpdateAppealCommentResponse
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRequest
import com.alvevel.ui.screens.editprofile.model.UserInfoUpdateRespone
import com.alvevel.ui.screens.first.model.LoginResponse
import com.alvevel.ui.screens.footprint.model.request.AddBlockUserRequest
import com.alvevel.ui.screens.footprint.model.request.BlockedUsersListRequest
import com.alvevel.ui.screens.footprint.model.request.RemoveBlockUserRequest
import com.alvevel.ui.screens.footprint.model.response.BlockedUserItem
import com.alvevel.ui.screens.footprint.model.response.RemoveBlockUserResponse
import com.alvevel.ui.screens.forgotpass.model.request.SendEmailVer2Request
import com.alvevel.ui.screens.gallery.models.PublicImagesRequest
import com.alvevel.ui.screens.gallery.models.SendImagesRequest
import com.alvevel.ui.screens.gallery.models.SendImagesResponse
import com.alvevel.ui.screens.listconversation.model.request.ConversationRequest
import com.alvevel.ui.screens.listconversation.model.request.DeleteConversationRequest
import com.alvevel.ui.screens.listconversation.model.request.GetTotalUnreadMesageRequest
import com.alvevel.ui.screens.listconversation.model.request.MarkReadsRequest
import com.alvevel.ui.screens.listconversation.model.response.ConversationItem
import com.alvevel.ui.screens.listconversation.model.response.GetTotalUnreadMesageResponse
import com.alvevel.ui.screens.loginemail.model.request.LoginByEmailVer2Request
import com.alvevel.ui.screens.main.ClickPushRequest
import com.alvevel.ui.screens.main.model.request.GetExtraPageRequest
import com.alvevel.ui.screens.main.model.response.ExtraPage
import com.alvevel.ui.screens.meetpeople.model.request.ListBannerRequest
import com.alvevel.ui.screens.meetpeople.model.request.MeetPeopleRequest
import com.alvevel.ui.screens.meetpeople.model.response.Banner
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.mypage.model.MyPageInfoRequest
import com.alvevel.ui.screens.mypage.model.MyPageInfoResponse
import com.alvevel.ui.screens.notification.model.News
import com.alvevel.ui.screens.notification.model.NotificationItem
import com.alvevel.ui.screens.notification.model.request.ListNewsRequest
import com.alvevel.ui.screens.notification.model.request.NotificationRequest
import com.alvevel.ui.screens.notificationsetting.models.RequestSaveNotificationSetting
import com.alvevel.ui.screens.onlinealertlist.model.OnlineAlertListItem
import com.alvevel.ui.screens.onlinealertlist.model.request.GetOnlineAlertListRequest
import com.alvevel.ui.screens.onlinealertsetting.model.request.AddOnlineAlertRequest
import com.alvevel.ui.screens.onlinealertsetting.model.request.GetOnlineAlertRequest
import com.alvevel.ui.screens.onlinealertsetting.model.response.GetOnlineAlertResponse
import com.alvevel.ui.screens.ranking.model.ListPageRankingRequest
import com.alvevel.ui.screens.ranking.model.Ranking
import com.alvevel.ui.screens.recorder.model.request.CheckMutualFavoriteRequest
import com.alvevel.ui.screens.recorder.model.request.RandomUserRequest
import com.alvevel.ui.screens.recorder.model.response.FavoriteResponse
import com.alvevel.ui.screens.recorder.model.response.RandomUserResponse
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.alvevel.ui.screens.searchbyname.model.request.SearchByNameRequest
import com.alvevel.ui.screens.send.gift.model.Gift
import com.alvevel.ui.screens.send.gift.model.RequestGiftByCategory
import com.alvevel.ui.screens.send.gift.model.RequestListGift
import com.alvevel.ui.screens.send.gift.model.RequestSendGift
import com.alvevel.ui.screens.send.gift.model.ResponseSendGift
import com.alvevel.ui.screens.settings.model.UpdateParticipationRankingRequest
import com.alvevel.ui.screens.splash.models.request.GetApplicationInfoBaseRequest
import com.alvevel.ui.screens.splash.models.request.GetUpdateInfoFlagRequest
import com.alvevel.ui.screens.splash.models.request.GetUserStatusRequest
import com.alvevel.ui.screens.splash.models.request.InstallCountRequest
import com.alvevel.ui.screens.splash.models.response.GetApplicationInfo
import com.alvevel.ui.screens.splash.models.response.GetUpdateInfoFlag
import com.alvevel.ui.screens.splash.models.response.GetUserStatus
import com.alvevel.ui.screens.template.model.request.AddTemplateRequest
import com.alvevel.ui.screens.template.model.request.DeleteTemplateRequest
import com.alvevel.ui.screens.template.model.request.ListTemplateRequest
import com.alvevel.ui.screens.template.model.request.UpdateDefaultTemplateRequest
import com.alvevel.ui.screens.template.model.request.UpdateTemplateRequest
import com.alvevel.ui.screens.template.model.response.AddTemplateResponse
import com.alvevel.ui.screens.template.model.response.Template
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest
import com.alvevel.ui.screens.user.profile.model.BuzzListProfileRequest
import com.alvevel.ui.screens.user.profile.model.ListUserRequest
import com.alvevel.ui.screens.user.profile.model.UserInfoV2Request
import com.alvevel.ui.screens.webview.model.CheckTokenRequest
import com.alvevel.ui.screens.webview.model.CheckTokenResponse
import com.alvevel.ui.screens.webview.model.GetStaticPageRequest

import java.io.IOException
import java.util.ArrayList
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Besides the Retrofit proxy, the only mutable state is the pending-call map. The token is read
 * from UserPrefs on every request rather than captured here, so a token saved after this object
 * was built still reaches later requests.
 */
class RetrofitApi : Api {
    /**
     * Typed proxy created once in init. Each wrapper below calls exactly one of its methods, but
     * the names do not always match the wrapper's own; for example, myPageInfoRequest calls
     * myPageInfo and getApplicationInfo calls loaderApplicationInfo.
     */
    var retrofitService: RetrofitService
    /**
     * Maps each requestId to the latest Call started under it. put replaces an earlier entry, so
     * reusing an id leaves the earlier call running but no longer reachable from cancelRequest.
     * Entries leave the map only through cancelRequest or when the WeakHashMap drops a String key
     * that nothing else references; the code shown does not remove completed calls.
     */
    private var callList = WeakHashMap<String, Call<*>>()
    /**
     * createBaseHttpClient applies all three limits in seconds. With 100, a connect, a read or a
     * write that makes no progress fails after 100 seconds.
     */
    private val TIMEOUT_READ: Long = 100
    private val TIMEOUT_CONNECT: Long = 100
    private val TIMEOUT_WRITE: Long = 100

    /**
     * Builds the Retrofit stack once per RetrofitApi instance: the interceptor-bearing client,
     * Gson conversion, and a single-thread executor on which Retrofit invokes every Callback.
     * Handlers called straight from a Callback therefore run off the main thread. Such handlers
     * must post to the main thread before touching views, and one slow handler delays every later
     * response from this instance.
     */
    init {
        retrofitService = Retrofit.Builder()
            .baseUrl("http://api.example:9119")
            .client(createBaseHttpClient())
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RetrofitService::class.java)
    }

    /**
     * Creates the client with the three timeouts and one application interceptor. The interceptor
     * runs for every call this client makes, including calls with no body, before the request
     * reaches the network.
     */
    private fun createBaseHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return OkHttpClient.Builder()
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                // Replaces the "token" field of JSON bodies with the stored token
                val request = chain.request()
                // Reads the entire body into memory as UTF-8 text. A null body yields empty text,
                // which JSONObject rejects, so body-less requests always take the catch branch and
                // go out unchanged.
                var bodyStr = bodyToString(request.body)
                val newRequest = request.newBuilder()
                try {
                    // Only text that parses as a JSON object continues on this path. A JSON array,
                    // a form-encoded body or plain text throws JSONException and falls through to
                    // the catch, which keeps the original body.
                    val json = JSONObject(bodyStr)
                    val key = "token"
                    // Worked example: the body {"token":"old","page":2} with stored token abc
                    // becomes {"token":"abc","page":2}. A body without the key, such as
                    // {"page":2}, keeps its fields but is still rebuilt from json.toString(), so
                    // the original formatting is lost. If the stored token is null, org.json's put
                    // removes the key instead of writing null.
                    if (json.has(key)) {
                        json.put(key, UserPrefs.get().token)
                    }
                    // Reuses the original content type so the server sees the same media type. The
                    // length now comes from the re-serialized text, not from the original body.
                    val newBody = RequestBody.create(request.body?.contentType(), json.toString())
                    // Only requests whose body parsed as a JSON object are logged, and only their
                    // URL is logged, not the rewritten body.
                    AppLog.d(request.url.toString())
                    // Keeps the original HTTP method and swaps in the rebuilt body, so a POST
                    // stays a POST with the replaced token.
                    newRequest.method(request.method, newBody)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Fallback for any body that is not a JSON object, including a null body: the
                    // request is forwarded with the body Retrofit built, and the exception is only
                    // printed.
                    newRequest.method(request.method, request.body)
                }
                // Hands the chosen request to the rest of the chain and returns its response
                // untouched, so this interceptor changes requests only, never responses.
                chain.proceed(newRequest.build())
            })
            .build()
    }

    /**
     * Turns a RequestBody into text for the interceptor. writeTo copies the body into an in-memory
     * Okio buffer, so a large body is held in full. A null body returns empty text. An IOException
     * returns placeholder text that is not valid JSON, which sends the interceptor into its
     * fallback branch.
     */
    private fun bodyToString(request: RequestBody?): String {
        try {
            val buffer = Buffer()
            if (request != null) {
                request.writeTo(buffer)
            } else {
                return ""
            }
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "did not work"
        }
    }

    /**
     * Cancels the call stored under requestId and forgets it; an unknown or already-collected id
     * does nothing. Retrofit reports the cancellation of an enqueued call through the callback's
     * onFailure, so the error handler given when the call started can still run afterwards on the
     * callback thread.
     */
    override fun cancelRequest(requestId: String) {
        val call = callList[requestId]
        call?.cancel()
        callList.remove(requestId)
    }

    /**
     * Every wrapper below follows this pattern. It asks retrofitService for a Call, here typed
     * ApiResponse<UpdateAppealCommentResponse>, enqueues it with a RetrofitCallback that carries
     * requestId and both handlers, and records it in callList. Nothing is returned; the result
     * arrives only through a handler that receives the requestId, so one handler pair can serve
     * several requests.
     */
    override fun updateAppealComment(
        requestId: String,
        updateAppealCommentRequest: UpdateAppealCommentRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<UpdateAppealCommentResponse>) -> Unit)
    ) {
        val call: Call<ApiResponse<UpdateAppealCommentResponse>> =
            retrofitService.updateAppealComment(updateAppealCommentRequest)
        // RetrofitCallback is the only link between the HTTP result and the caller's handlers
        // here. It receives the same requestId that keys the map entry below.
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        // Stored after enqueue. A later request that reuses this id replaces the entry, and
        // cancelRequest then reaches only that newer call.
        callList.put(requestId, call)
    }

    /**
     * Sends profile edits through the service's updateUserInfo. On success the handler receives an
     * ApiResponse whose payload Gson has already converted to UserInfoUpdateRespone.
     */
    override fun updateUserInfo(
        requestId: String,
        updateRequest: UserInfoUpdateRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<UserInfoUpdateRespone>) -> Unit)
    ) {
        val call: Call<ApiResponse<UserInfoUpdateRespone>> =
            retrofitService.updateUserInfo(updateRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * If CheckTokenRequest serializes a key named token, the interceptor overwrites it with the
     * stored token before sending, whatever value the caller put there.
     */
    override fun checkToken(
        requestId: String,
        checkTokenRequest: CheckTokenRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<CheckTokenResponse>) -> Unit)
    ) {
        val call: Call<ApiResponse<CheckTokenResponse>> =
            retrofitService.checkToken(checkTokenRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Uses explicit Function2 types. These are the same JVM types as the arrow-style handler
     * parameters elsewhere, so callers pass ordinary two-argument lambdas to either style.
     */
    override fun signUp(
        requestId: String,
        signUpRequest: SignUpRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<SignUpResponse>, Unit>
    ) {
        val call = retrofitService.signUp(signUpRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The success type is ApiResponse<String>. Gson must find a string where that generic
     * parameter appears; otherwise conversion fails, and Retrofit reports the failure to
     * RetrofitCallback instead of a response.
     */
    override fun getStaticPage(
        requestId: String,
        getStaticPageRequest: GetStaticPageRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<String>) -> Unit)
    ) {
        val call = retrofitService.getStaticPage(getStaticPageRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Calls the service's loaderApplicationInfo. getApplicationInfoForMaintain sends the same
     * request type to loaderDataMaintain and expects MaintainData instead.
     */
    override fun getApplicationInfo(
        requestId: String,
        params: GetApplicationInfoBaseRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<GetApplicationInfo>) -> Unit
    ) {
        val call = retrofitService.loaderApplicationInfo(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Forwards params unchanged to the service method of the same name; the only change before
     * sending is the interceptor's token replacement.
     */
    override fun loaderGetUpdateInfoFlag(
        requestId: String,
        params: GetUpdateInfoFlagRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<GetUpdateInfoFlag>) -> Unit
    ) {
        val call = retrofitService.loaderGetUpdateInfoFlag(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Issues getUserStatus without checking for a pending call under the same id. Two calls with
     * one requestId can therefore run together, and only the newer one stays cancellable.
     */
    override fun getUserStatus(
        requestId: String,
        params: GetUserStatusRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<GetUserStatus>) -> Unit
    ) {
        val call = retrofitService.getUserStatus(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The success payload is a plain String inside ApiResponse, so the handler gets whatever text
     * Gson read for that position, with no further parsing here.
     */
    override fun loadInstallCount(
        requestId: String,
        params: InstallCountRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        val call = retrofitService.loadInstallCount(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns CheckUnlockResponse. Unlocking itself goes through unlockBackstage, which takes an
     * UnlockRequest and returns UnlockResponse.
     */
    override fun checkUnlock(
        requestId: String,
        params: CheckUnlockRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<CheckUnlockResponse>) -> Unit
    ) {
        val call = retrofitService.checkUnlock(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The payload is List<Any>, so Gson builds untyped elements: JSON objects become maps and
     * numbers become Double. Callers must convert each item themselves, unlike publicImages, which
     * gets typed Image elements.
     */
    override fun backstageImages(
        requestId: String,
        param: BackstageImagesRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<List<Any>>) -> Unit
    ) {
        val call = retrofitService.backstageImages(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Fetches a UserInfoResponse. userInfoV2 produces the same response type from a
     * UserInfoV2Request.
     */
    override fun userInfo(
        requestId: String,
        param: UserInfoRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<UserInfoResponse>) -> Unit
    ) {
        val call = retrofitService.userInfo(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Calls unlockBackstage and delivers UnlockResponse; the flow is identical to checkUnlock
     * apart from the request and response types.
     */
    override fun unlockBackstage(
        requestId: String,
        param: UnlockRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<UnlockResponse>) -> Unit
    ) {
        val call = retrofitService.unlockBackstage(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Account change calls return ApiResponse<String>; changePassword below differs only in its
     * request type and service method.
     */
    override fun changeEmail(
        requestId: String,
        param: ChangeEmailRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        val call = retrofitService.changeEmail(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Same flow as changeEmail. If the password request has a key named token, the interceptor
     * overwrites it like any other.
     */
    override fun changePassword(
        requestId: String,
        param: ChangePasswordRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        val call = retrofitService.changePassword(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Expects a list payload: Gson fills an ArrayList<MeetPeople>, the same element type that
     * getListUser and searchUserByName return.
     */
    override fun loaderListMeetPeople(
        requestId: String,
        meetPeopleRequest: MeetPeopleRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<ArrayList<MeetPeople>>) -> Unit
    ) {
        val call = retrofitService.loaderListMeetPeople(meetPeopleRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The fully qualified java.util.ArrayList names the same class as the imported ArrayList, so
     * this type lines up with the other list calls.
     */
    override fun loaderListBanner(
        requestId: String,
        listBannerRequest: ListBannerRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<java.util.ArrayList<Banner>>) -> Unit
    ) {
        val call = retrofitService.loaderListBanner(listBannerRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Although the wrapper name ends in Request, it calls the service's myPageInfo and delivers
     * MyPageInfoResponse.
     */
    override fun myPageInfoRequest(
        requestId: String,
        myPageInfoRequest: MyPageInfoRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<MyPageInfoResponse>) -> Unit
    ) {
        val call: Call<ApiResponse<MyPageInfoResponse>> =
            retrofitService.myPageInfo(myPageInfoRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns a typed List<Image>, so callers need no conversion, unlike backstageImages.
     */
    override fun publicImages(
        requestId: String,
        param: PublicImagesRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<List<Image>>) -> Unit
    ) {
        val call: Call<ApiResponse<List<Image>>> = retrofitService.publicImages(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Posts a SendImagesRequest and delivers SendImagesResponse; image bytes are not processed
     * here, so the request object is serialized as it is.
     */
    override fun sendImages(
        requestId: String,
        param: SendImagesRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<SendImagesResponse>) -> Unit
    ) {
        val call: Call<ApiResponse<SendImagesResponse>> = retrofitService.sendImages(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The interceptor replaces only a token key that already exists in LoginByEmailVer2Request; it
     * never adds one to a request body that lacks it.
     */
    override fun loginWithEmail(
        requestId: String,
        loginByEmailVer2Request: LoginByEmailVer2Request,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<LoginResponse>) -> Unit,
    ) {
        val call = retrofitService.loginWithEmail(loginByEmailVer2Request)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Calls sendCodeEmail with a SendEmailVer2Request. sendCodeForgotPass takes a
     * SendCodeVer2Request and returns a SendCode payload instead of a string.
     */
    override fun sendCodeEmail(
        requestId: String,
        sendEmailVer2Request: SendEmailVer2Request,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        val call = retrofitService.sendCodeEmail(sendEmailVer2Request)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Despite its name, userLoginRequest is a SendCodeVer2Request, and it is passed to the service
     * unchanged.
     */
    override fun sendCodeForgotPass(
        requestId: String,
        userLoginRequest: SendCodeVer2Request,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<SendCode>) -> Unit
    ) {
        val call = retrofitService.sendCodeForgotPass(userLoginRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns ArrayList<MeetPeople> for a ListUserRequest. The call is stored under requestId, so
     * a screen can cancel an outdated page load with cancelRequest.
     */
    override fun getListUser(
        requestId: String,
        listUserRequest: ListUserRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<MeetPeople>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<MeetPeople>>> =
            retrofitService.getListUser(listUserRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The wrapper name differs from the service method: it calls getBasicInfo and delivers
     * GetBasicInfoResponse.
     */
    override fun getBasicUserInfo(
        requestId: String,
        getBasicInfoRequest: GetBasicInfoRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<GetBasicInfoResponse>, Unit>
    ) {
        val call: Call<ApiResponse<GetBasicInfoResponse>> =
            retrofitService.getBasicInfo(getBasicInfoRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The original call check. checkCallV2 below uses CheckCallV2Request and CheckCallV2Response,
     * a pair that is not interchangeable with this one.
     */
    override fun checkCall(
        requestId: String,
        checkCallRequest: CheckCallRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<CheckCallResponse>, Unit>
    ) {
        val call: Call<ApiResponse<CheckCallResponse>> =
            retrofitService.checkCall(checkCallRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns ArrayList<CallLog> through the standard RetrofitCallback flow; the list's size
     * depends entirely on the server.
     */
    override fun getCallLogList(
        requestId: String,
        callLogRequest: GetCallLogRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<CallLog>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<CallLog>>> =
            retrofitService.getCallLogList(callLogRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Loads conversations as ArrayList<ConversationItem>. deleteConversation and loadMarkReads act
     * on the same list but return only a string payload.
     */
    override fun getListConversation(
        requestId: String,
        conversationRequest: ConversationRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<ConversationItem>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<ConversationItem>>> =
            retrofitService.getListConversation(conversationRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Delivers FavoriteResponse for a CheckMutualFavoriteRequest; the result is not cached here,
     * so each call reaches the server.
     */
    override fun checkMutualFavorite(
        requestId: String,
        checkMutualFavoriteRequest: CheckMutualFavoriteRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<FavoriteResponse>, Unit>
    ) {
        val call: Call<ApiResponse<FavoriteResponse>> =
            retrofitService.checkMutualFavorite(checkMutualFavoriteRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns a single RandomUserResponse rather than a list.
     */
    override fun getRandomUser(
        requestId: String,
        randomUserRequest: RandomUserRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<RandomUserResponse>, Unit>
    ) {
        val call: Call<ApiResponse<RandomUserResponse>> =
            retrofitService.getRandomUser(randomUserRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * A success carries ApiResponse<String>. Any change to the local conversation list is left to
     * the caller's handler.
     */
    override fun deleteConversation(
        requestId: String,
        deleteConversationRequest: DeleteConversationRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        val call: Call<ApiResponse<String>> =
            retrofitService.deleteConversation(deleteConversationRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Calls loadMarkReads and returns ApiResponse<String>; the handler learns only what the server
     * reports in that wrapper.
     */
    override fun loadMarkReads(
        requestId: String,
        markReadsRequest: MarkReadsRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        val call: Call<ApiResponse<String>> =
            retrofitService.loadMarkReads(markReadsRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns ArrayList<StickerCategory>. This class only delivers that list and writes nothing to
     * the database.
     */
    override fun getListSticker(
        requestId: String,
        requestListSticker: RequestListSticker,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<StickerCategory>>, Unit>
    ) {
        val call: Call<ApiResponse<java.util.ArrayList<StickerCategory>>> =
            retrofitService.getListSticker(requestListSticker)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Posts a RequestBannerWordV2 and delivers a single ResponseBannerWord object.
     */
    override fun getBannerWordV2(
        requestId: String,
        requestBannerWordV2: RequestBannerWordV2,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ResponseBannerWord>, Unit>
    ) {
        val call: Call<ApiResponse<ResponseBannerWord>> =
            retrofitService.getBannerWordV2(requestBannerWordV2)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Reads notification settings as ResponseNotificationSetting. Saving uses
     * saveNotificationSetting with a different request type and a String payload.
     */
    override fun getNotificationSetting(
        requestId: String,
        requestNotificationSetting: RequestNotificationSetting,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ResponseNotificationSetting>, Unit>
    ) {
        val call: Call<ApiResponse<ResponseNotificationSetting>> =
            retrofitService.getNotificationSetting(requestNotificationSetting)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Fetches the point balance as ResponseGetPoint. Because the token is injected from UserPrefs,
     * the result reflects whichever user's token is stored when the request is sent.
     */
    override fun getPoint(
        requestId: String,
        requestGetPoint: RequestGetPoint,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ResponseGetPoint>, Unit>
    ) {
        val call: Call<ApiResponse<ResponseGetPoint>> =
            retrofitService.getPoint(requestGetPoint)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * getListGift and getListGiftByCategory below both deliver ArrayList<Gift> and differ only in
     * their request type and service method.
     */
    override fun getListGift(
        requestId: String,
        requestListGift: RequestListGift,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<Gift>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<Gift>>> =
            retrofitService.getListGift(requestListGift)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Same result type as getListGift. Here the category is carried inside RequestGiftByCategory.
     */
    override fun getListGiftByCategory(
        requestId: String,
        requestListGiftByCategory: RequestGiftByCategory,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<Gift>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<Gift>>> =
            retrofitService.getListGiftByCategory(requestListGiftByCategory)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Sends a gift and delivers ResponseSendGift. The call can be cancelled after it reaches the
     * network, so cancelling does not prove the server took no action.
     */
    override fun sendGift(
        requestId: String,
        requestSendGift: RequestSendGift,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ResponseSendGift>, Unit>
    ) {
        val call: Call<ApiResponse<ResponseSendGift>> =
            retrofitService.sendGift(requestSendGift)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun userInfoV2(
        requestId: String,
        param: UserInfoV2Request,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<UserInfoResponse>) -> Unit
    ) {
        // Passes the V2 request to a userInfo overload of the service that accepts
        // UserInfoV2Request, giving the same UserInfoResponse type as userInfo.
        val call = retrofitService.userInfo(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList[requestId] = call
        callList.put(requestId, call)
    }

    /**
     * The wrapper name differs from the service method: it calls getHistoryChat. getNewChatMessage
     * also returns ArrayList<ChatMessage>, but from a GetNewMessageRequest.
     */
    override fun getChatHistory(
        requestId: String,
        getChatHistoryChat: RequestHistoryChat,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<ChatMessage>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<ChatMessage>>> =
            retrofitService.getHistoryChat(getChatHistoryChat)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Delivers AddFavoriteResponse. removeFavorite below returns ApiResponse<Any>, so its payload,
     * if any, stays untyped.
     */
    override fun addFavorite(
        requestId: String,
        addFavoriteRequest: AddFavoriteRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<AddFavoriteResponse>, Unit>
    ) {
        val call = retrofitService.addFavorite(addFavoriteRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * With an Any payload, Gson produces maps, lists or primitives according to the JSON it
     * receives.
     */
    override fun removeFavorite(
        requestId: String,
        removeFavoriteRequest: RemoveFavoriteRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<Any>, Unit>
    ) {
        val call = retrofitService.removeFavorite(removeFavoriteRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Blocks through BlockUserRequest and BlockUserResponse. addBlockUser is a separate call with
     * its own request type that returns RemoveBlockUserResponse.
     */
    override fun blockUser(
        requestId: String,
        blockUserRequest: BlockUserRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<BlockUserResponse>, Unit>
    ) {
        val call = retrofitService.blockUser(blockUserRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Sends a ReportRequest and delivers ReportResponse; nothing here prevents the same report
     * from being sent twice.
     */
    override fun report(
        requestId: String,
        reportRequest: ReportRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ReportResponse>, Unit>
    ) {
        val call = retrofitService.report(reportRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Updates a chat memo and returns ApiResponse<String>; the memo text travels inside
     * UpdateMemoRequest without being processed here.
     */
    override fun updateMemo(
        requestId: String,
        updateMemoRequest: UpdateMemoRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        val call = retrofitService.updateMemo(updateMemoRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Calls the service's searchByName and returns ArrayList<MeetPeople>. Starting a new search
     * with the same requestId replaces the stored call, so the earlier search is no longer
     * cancellable.
     */
    override fun searchUserByName(
        requestId: String, param: SearchByNameRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<MeetPeople>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<MeetPeople>>> =
            retrofitService.searchByName(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns ArrayList<PeopleConnection> for a ConnectionRequest. loadNumberConnection fetches
     * counts separately as GetAttentionNumberResponse.
     */
    override fun searchConnection(
        requestId: String,
        param: ConnectionRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<ArrayList<PeopleConnection>>) -> Unit)
    ) {
        val call: Call<ApiResponse<ArrayList<PeopleConnection>>> = retrofitService.searchConnection(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Delivers a single GetAttentionNumberResponse; the handler receives whatever numbers the
     * server returns.
     */
    override fun loadNumberConnection(
        requestId: String,
        param: GetAttentionNumberRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<GetAttentionNumberResponse>) -> Unit)
    ) {
        val call: Call<ApiResponse<GetAttentionNumberResponse>> = retrofitService.loadNumberConnection(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Lists blocked users as ArrayList<BlockedUserItem>. addBlockUser and removeBlockUser below
     * both return RemoveBlockUserResponse.
     */
    override fun getListBlockUser(
        requestId: String,
        blockedUsersListRequest: BlockedUsersListRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<BlockedUserItem>>, Unit>
    ) {
        val call: Call<ApiResponse<ArrayList<BlockedUserItem>>> =
            retrofitService.getListBlockUser(blockedUsersListRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Although it adds a block, the success type is RemoveBlockUserResponse, the same type that
     * removeBlockUser uses.
     */
    override fun addBlockUser(
        requestId: String,
        addBlockUserRequest: AddBlockUserRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<RemoveBlockUserResponse>, Unit>
    ) {
        val call: Call<ApiResponse<RemoveBlockUserResponse>> =
            retrofitService.addBlockUser(addBlockUserRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Removes a block. Same response type and flow as addBlockUser, differing only in request type
     * and service method.
     */
    override fun removeBlockUser(
        requestId: String,
        removeBlockUserRequest: RemoveBlockUserRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<RemoveBlockUserResponse>, Unit>
    ) {
        val call: Call<ApiResponse<RemoveBlockUserResponse>> =
            retrofitService.removeBlockUser(removeBlockUserRequest)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Same request type as getApplicationInfo, but it calls loaderDataMaintain and parses the
     * payload as MaintainData.
     */
    override fun getApplicationInfoForMaintain(
        requestId: String,
        params: GetApplicationInfoBaseRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<MaintainData>) -> Unit
    ) {
        val call = retrofitService.loaderDataMaintain(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Posts a BackendSettingRequest and delivers BackendSetting. Both types live in this package,
     * so no import is needed.
     */
    override fun updateBackendSetting(
        requestId: String,
        params: BackendSettingRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<BackendSetting>, Unit>
    ) {
        val call: Call<ApiResponse<BackendSetting>> =
            retrofitService.updateBackendSetting(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Reads the appeal comment as AppealCommentResponse. Writing it goes through
     * updateAppealComment, which takes a different request type.
     */
    override fun getAppealComment(
        requestId: String,
        params: AppealCommentRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<AppealCommentResponse>, Unit>
    ) {
        val call: Call<ApiResponse<AppealCommentResponse>> =
            retrofitService.getAppealComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Delivers the unread count as GetTotalUnreadMesageResponse.
     */
    override fun getNumberUnread(
        requestId: String,
        params: GetTotalUnreadMesageRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<GetTotalUnreadMesageResponse>, Unit>
    ) {
        val call: Call<ApiResponse<GetTotalUnreadMesageResponse>> =
            retrofitService.getNumberUnread(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Calls loadBuzzDetail. getBuzzDetail takes the same BuzzDetailRequest and response type but
     * calls a different service method, so the two are not assumed to reach the same endpoint.
     */
    override fun loadBuzzDetail(
        requestId: String,
        param: BuzzDetailRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<BuzzDetailResponse>) -> Unit)
    ) {
        val call: Call<ApiResponse<BuzzDetailResponse>> = retrofitService.loadBuzzDetail(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * The wrapper name differs from the service method: it calls loadPointAction and delivers
     * GetPointActionResponse.
     */
    override fun loadActionPoint(
        requestId: String,
        param: GetPointActionRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<GetPointActionResponse>) -> Unit)
    ) {
        val call: Call<ApiResponse<GetPointActionResponse>> = retrofitService.loadPointAction(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * ApiResponse<Any>: success carries no typed payload, so callers should rely on the call
     * completing rather than on its content.
     */
    override fun deletePicture(
        requestId: String,
        param: DeletePictureRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Any>) -> Unit)
    ) {
        val call: Call<ApiResponse<Any>> = retrofitService.deletePicture(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * likeBuzz and like below take the same LikeBuzzRequest but call different service methods.
     * Only like returns a typed LikeBuzzRespone; this one returns Any.
     */
    override fun likeBuzz(
        requestId: String,
        param: LikeBuzzRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Any>) -> Unit)
    ) {
        val call: Call<ApiResponse<Any>> = retrofitService.likeBuzz(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Returns ApiResponse<String> after the service's updateAvatar call. The caller decides how to
     * use that string.
     */
    override fun updateAvatar(
        requestId: String,
        param: UpdateAvatarRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<String>) -> Unit)
    ) {
        val call: Call<ApiResponse<String>> = retrofitService.updateAvatar(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    /**
     * Delivers SaveImageResponse for a SaveImageRequest through the standard flow.
     */
    override fun savePicture(
        requestId: String,
        param: SaveImageRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<SaveImageResponse>) -> Unit)
    ) {
        val call: Call<ApiResponse<SaveImageResponse>> = retrofitService.savePicture(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getCallSetting(
        requestId: String, param: GetCallSettingRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: ((String, ApiResponse<GetCallSettingResponse>) -> Unit)
    ) {

        // Reads call settings as GetCallSettingResponse. updateCallSetting writes them using
        // SetCallSettingRequest.
        val call: Call<ApiResponse<GetCallSettingResponse>> = retrofitService.getCallSetting(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun updateCallSetting(
        requestId: String,
        param: SetCallSettingRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        // A successful update returns ApiResponse<String>. Nothing is cached locally, so callers
        // must reload with getCallSetting to see server state.
        val call: Call<ApiResponse<String>> = retrofitService.updateCallSetting(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun deactiveAccount(
        requestId: String,
        data: DeactiveAccountRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        // Deactivation returns ApiResponse<String>. Since the token still comes from UserPrefs,
        // later requests keep sending it unless other code clears it.
        val call: Call<ApiResponse<String>> = retrofitService.deactiveAccount(data)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun addBuzz(
        requestId: String,
        params: AddBuzzRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<AddBuzzResponse>) -> Unit)
    ) {
        // Posts a new buzz and delivers AddBuzzResponse.
        val call: Call<ApiResponse<AddBuzzResponse>> = retrofitService.addBuzz(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getListBuzz(
        requestId: String,
        params: BuzzListRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<ArrayList<BuzzListItem>>) -> Unit)
    ) {
        // The wrapper name differs from the service method: it calls getBuzzList. getBuzzProfile
        // returns the same ArrayList<BuzzListItem> from a BuzzListProfileRequest.
        val call: Call<ApiResponse<ArrayList<BuzzListItem>>> =
            retrofitService.getBuzzList(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun like(
        requestId: String,
        params: LikeBuzzRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<LikeBuzzRespone>) -> Unit)
    ) {
        // Typed counterpart of likeBuzz; the success payload is LikeBuzzRespone.
        val call: Call<ApiResponse<LikeBuzzRespone>> =
            retrofitService.like(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun deleteBuzz(
        requestId: String,
        params: DeleteBuzzRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Any>) -> Unit)
    ) {
        // All three delete calls for buzzes, comments and sub-comments return ApiResponse<Any> and
        // differ only in request type.
        val call: Call<ApiResponse<Any>> =
            retrofitService.deleteBuzz(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun deleteComment(
        requestId: String,
        params: DeleteCommentRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Any>) -> Unit)
    ) {
        // Deletes a comment with DeleteCommentRequest; the untyped payload is ignored by this
        // class.
        val call: Call<ApiResponse<Any>> =
            retrofitService.deleteComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun deleteSubComment(
        requestId: String,
        params: DeleteSubCommentRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Any>) -> Unit)
    ) {
        // Deletes a sub-comment; the flow is identical to deleteComment.
        val call: Call<ApiResponse<Any>> =
            retrofitService.deleteSubComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getBuzzDetail(
        requestId: String,
        params: BuzzDetailRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<BuzzDetailResponse>) -> Unit)
    ) {
        // Calls the service's getBuzzDetail, which is separate from loadBuzzDetail even though
        // both share request and response types.
        val call: Call<ApiResponse<BuzzDetailResponse>> =
            retrofitService.getBuzzDetail(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun addComment(
        requestId: String,
        params: AddCommentRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<AddCommentResponse>) -> Unit)
    ) {
        // Adds a top-level comment and returns AddCommentResponse. Replies use addSubComment with
        // their own types.
        val call: Call<ApiResponse<AddCommentResponse>> =
            retrofitService.addComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun addSubComment(
        requestId: String,
        params: AddSubCommentRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<AddSubCommentResponse>) -> Unit)
    ) {
        // Adds a reply and delivers AddSubCommentResponse; reading replies goes through
        // getListSubComment.
        val call: Call<ApiResponse<AddSubCommentResponse>> =
            retrofitService.addSubComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getBuzzProfile(
        requestId: String,
        params: BuzzListProfileRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<ArrayList<BuzzListItem>>) -> Unit)
    ) {
        // Same payload type as getListBuzz, but the request is a BuzzListProfileRequest.
        val call: Call<ApiResponse<ArrayList<BuzzListItem>>> =
            retrofitService.getBuzzProfile(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun clickPush(
        requestId: String,
        param: ClickPushRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Objects>) -> Unit)
    ) {
        // The payload type parameter is the java.util.Objects class imported above, so no useful
        // payload is read from the response.
        val call: Call<ApiResponse<Objects>> =
            retrofitService.clickPush(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun updateFCMToken(
        requestId: String,
        param: UpdateNotificationRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        // Sends an UpdateNotificationRequest. The interceptor rewrites only a key named exactly
        // token, so any differently named token field in this request is left as the caller set
        // it.
        val call: Call<ApiResponse<String>> =
            retrofitService.updateFCMToken(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getListComment(
        requestId: String,
        params: ListCommentRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<ArrayList<BuzzListCommentItem>>) -> Unit
    ) {
        // Returns ArrayList<BuzzListCommentItem>; sub-comments are fetched separately with
        // getListSubComment.
        val call: Call<ApiResponse<ArrayList<BuzzListCommentItem>>> =
            retrofitService.getListComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun saveNotificationSetting(
        requestId: String,
        params: RequestSaveNotificationSetting,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        // Saves notification settings with RequestSaveNotificationSetting and receives
        // ApiResponse<String>.
        val call: Call<ApiResponse<String>> =
            retrofitService.saveNotificationSetting(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getNewChatMessage(
        requestId: String,
        params: GetNewMessageRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<ArrayList<ChatMessage>>) -> Unit
    ) {
        // Returns ArrayList<ChatMessage>, the same element type as getChatHistory, so callers can
        // merge both into one list.
        val call: Call<ApiResponse<ArrayList<ChatMessage>>> =
            retrofitService.getNewChatMessage(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getListNotification(
        requestId: String,
        param: NotificationRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<NotificationItem>>, Unit>
    ) {
        // Lists notifications as ArrayList<NotificationItem>. getListNews below returns
        // ArrayList<News> in the same way.
        val call: Call<ApiResponse<ArrayList<NotificationItem>>> =
            retrofitService.getListNotification(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getListNews(
        requestId: String,
        param: ListNewsRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<News>>, Unit>
    ) {
        // News list call using ListNewsRequest; standard enqueue-and-store flow.
        val call: Call<ApiResponse<ArrayList<News>>> = retrofitService.getListNews(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun addOnlineAlert(
        requestId: String,
        param: AddOnlineAlertRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        // The wrapper name differs from the service method: it calls addOnAlert. The related reads
        // are getOnAlert and getOnAlertList.
        val call: Call<ApiResponse<String>> =
            retrofitService.addOnAlert(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getOnlineAlert(
        requestId: String,
        param: GetOnlineAlertRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<GetOnlineAlertResponse>, Unit>
    ) {
        // Reads one online-alert setting as GetOnlineAlertResponse by calling the service's
        // getOnAlert.
        val call: Call<ApiResponse<GetOnlineAlertResponse>> =
            retrofitService.getOnAlert(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getPointActionList(
        requestId: String,
        param: ListPointActionPacketVer2Request,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ListPointActionPacketVer2Response>, Unit>
    ) {
        // Returns one ListPointActionPacketVer2Response object, not a list, even though the
        // request names a list.
        val call: Call<ApiResponse<ListPointActionPacketVer2Response>> =
            retrofitService.getPointActionList(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun logPurchase(
        requestId: String,
        param: LogPurchaseRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<LogPurchaseResponse>, Unit>
    ) {
        // Purchase logging returns LogPurchaseResponse. confirmPurchase and logErrorTransaction
        // are separate calls with their own request types.
        val call: Call<ApiResponse<LogPurchaseResponse>> =
            retrofitService.logPurchase(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun confirmPurchase(
        requestId: String,
        param: ConfirmPurchaseRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ConfirmPurchaseResponse>, Unit>
    ) {
        // Confirms a purchase and delivers ConfirmPurchaseResponse. A cancelled or failed call
        // reaches apiError, and this class does not retry it.
        val call: Call<ApiResponse<ConfirmPurchaseResponse>> =
            retrofitService.confirmPurchase(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getListTemplate(
        requestId: String,
        param: ListTemplateRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<java.util.ArrayList<Template>>, Unit>
    ) {
        // Returns ArrayList<Template>. The template edits below all return ApiResponse<String>
        // except addTemplate, which returns AddTemplateResponse.
        val call: Call<ApiResponse<ArrayList<Template>>> =
            retrofitService.getListTemplate(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun updateTemplateDefault(
        requestId: String,
        param: UpdateDefaultTemplateRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        // Marks a default template and returns ApiResponse<String>; the local list is not updated
        // here.
        val call: Call<ApiResponse<String>> =
            retrofitService.updateTemplateDefault(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun deleteTemplate(
        requestId: String,
        param: DeleteTemplateRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        // Deletes a template through DeleteTemplateRequest; the payload is ApiResponse<String>.
        val call: Call<ApiResponse<String>> =
            retrofitService.deleteTemplate(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun addTemplate(
        requestId: String,
        param: AddTemplateRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<AddTemplateResponse>, Unit>
    ) {
        // Adds a template and delivers AddTemplateResponse, the only template write with a typed
        // payload.
        val call: Call<ApiResponse<AddTemplateResponse>> =
            retrofitService.addTemplate(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun updateTemplate(
        requestId: String,
        param: UpdateTemplateRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<String>, Unit>
    ) {
        // Updates a template and returns ApiResponse<String>, following the same flow as the other
        // template writes.
        val call: Call<ApiResponse<String>> =
            retrofitService.updateTemplate(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getOnlineAlertList(
        requestId: String,
        param: GetOnlineAlertListRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<OnlineAlertListItem>>, Unit>
    ) {
        // The wrapper name differs from the service method: it calls getOnAlertList and returns
        // ArrayList<OnlineAlertListItem>.
        val call: Call<ApiResponse<ArrayList<OnlineAlertListItem>>> =
            retrofitService.getOnAlertList(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getExtraPage(
        requestId: String,
        param: GetExtraPageRequest,
        apiError: Function2<String, BaseError, Unit>,
        apiSuccess: Function2<String, ApiResponse<ArrayList<ExtraPage>>, Unit>
    ) {
        // Returns ArrayList<ExtraPage> for a GetExtraPageRequest.
        val call: Call<ApiResponse<ArrayList<ExtraPage>>> =
            retrofitService.getExtraPage(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun updateAccessPage(
        requestId: String,
        params: AccessedPagesRequest,
        apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, ApiResponse<Any>) -> Unit)
    ) {
        // Reports accessed pages with AccessedPagesRequest. The payload is ApiResponse<Any> and
        // stays untyped.
        val call: Call<ApiResponse<Any>> =
            retrofitService.updateAccessPage(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun upDateLocation(
        requestId: String,
        param: UpdateLocationRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<String>) -> Unit
    ) {
        // Posts an UpdateLocationRequest and returns ApiResponse<String>; resolving a place name
        // is the separate getNameLocation call.
        val call = retrofitService.upDateLocation(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }


    /**
     * Fetches a GoogleAddressResponse from a URL the caller supplies. The result is not wrapped in
     * ApiResponse, so this method handles the Retrofit Callback itself instead of using
     * RetrofitCallback.
     */
    override fun getNameLocation(
        requestId: String, url: String, apiError: ((String, BaseError) -> Unit),
        apiSuccess: ((String, GoogleAddressResponse) -> Unit)
    ) {
        // The request still passes through this client's interceptor. With no body it takes the
        // fallback branch and is sent unchanged.
        val call = retrofitService.getNameLocation(url)
        call.enqueue(object : Callback<GoogleAddressResponse> {
            override fun onResponse(
                call: Call<GoogleAddressResponse>,
                response: Response<GoogleAddressResponse>
            ) {
                // body() is non-null only for a 2xx response that Gson converted. The handler
                // below receives that object directly.
                val body = response.body()
                // Success requires both a 2xx status and a non-null body. A 2xx response with a
                // null body is treated as an error.
                if (response.isSuccessful && body != null) {
                    apiSuccess(requestId, body)
                } else {
                    // response.message() is the HTTP reason phrase, which can be empty, so the
                    // BaseError text may carry no detail.
                    apiError(requestId, BaseError(response.message()))
                }
            }

            override fun onFailure(call: Call<GoogleAddressResponse>, t: Throwable) {
                // Network errors, conversion errors and cancellation all land here. A throwable
                // without a message yields a BaseError with empty text.
                apiError(requestId, BaseError(t.message ?: ""))
            }
        })
        // Stored like the other calls, so cancelRequest with this id triggers onFailure above on
        // the callback thread.
        callList.put(requestId, call)
    }

    override fun getListPageRanking(
        requestId: String, param: ListPageRankingRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: ((String, ApiResponse<ArrayList<Ranking>>) -> Unit)
    ) {
        // Returns ArrayList<Ranking> for a ListPageRankingRequest.
        val call = retrofitService.getListPageRanking(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun updateParticipationRanking(
        requestId: String, param: UpdateParticipationRankingRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: ((String, ApiResponse<String>) -> Unit)
    ) {
        // Changes the ranking participation setting and returns ApiResponse<String>.
        val call = retrofitService.updateParticipationRanking(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getListSubComment(
        requestId: String,
        params: ListSubCommentRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<ArrayList<SubComment>>) -> Unit
    ) {
        // The wrapper name differs from the service method: it calls getBuzzListSubComment and
        // delivers ArrayList<SubComment>.
        val call =
            retrofitService.getBuzzListSubComment(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getFreePoint(
        requestId: String,
        params: GetFreePointRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<GetFreePointResponse>) -> Unit
    ) {
        // Requests free points and delivers GetFreePointResponse. Repeating the call sends another
        // request, since nothing here tracks previous claims.
        val call =
            retrofitService.getFreePoint(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun checkSurveyPopup(
        requestId: String,
        param: CheckSurveyPopupRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<CheckSurveyPopupResponse>) -> Unit
    ) {
        // Delivers CheckSurveyPopupResponse; any decision to show a popup is left to the caller.
        val call =
            retrofitService.checkSurveyPopup(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun rateVideoCall(
        requestId: String,
        param: RateVideoCallRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<Any>) -> Unit
    ) {
        // The wrapper name differs from the service method: it calls rateVideo, and the payload is
        // ApiResponse<Any>.
        val call =
            retrofitService.rateVideo(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun logErrorTransaction(
        requestId: String,
        param: LogErrorPurchaseRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<Objects>) -> Unit
    ) {
        // Like clickPush, the payload type parameter is java.util.Objects, so only the outcome of
        // the call is useful to the handler.
        val call =
            retrofitService.logErrorTransaction(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun checkShowPopupBuyPoint(
        requestId: String,
        params: CheckShowPopupBuyPointRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<CheckShowPopupBuyPointResponse>) -> Unit
    ) {
        // Delivers CheckShowPopupBuyPointResponse for a CheckShowPopupBuyPointRequest.
        val call =
            retrofitService.checkShowPopupBuyPoint(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun checkCallV2(
        requestId: String,
        params: CheckCallV2Request,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<CheckCallV2Response>) -> Unit
    ) {
        // The V2 call check. It uses CheckCallV2Request and CheckCallV2Response, and the response
        // type comes from a different package from the request.
        val call =
            retrofitService.checkCallV2(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun addScreenShootLog(
        requestId: String,
        params: AddScreenShootLogRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<Any>) -> Unit
    ) {
        // Logs a screenshot with AddScreenShootLogRequest; the payload is ApiResponse<Any>.
        val call =
            retrofitService.addScreenShootLog(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getAllAlbum(
        requestId: String,
        param: GetAllAlbumRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<BuzzListResponse>) -> Unit
    ) {
        // Unlike getListBuzz, the payload is a single BuzzListResponse object, so any items must
        // be read from that object.
        val call: Call<ApiResponse<BuzzListResponse>> =
            retrofitService.getAllAlbum(param)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun getModeOnlyMe(
        requestId: String,
        params: GetModeOnlyMeRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<GetModeOnlyMeResponse>) -> Unit
    ) {
        // Reads the only-me mode as GetModeOnlyMeResponse; setModeOnlyMe below writes it.
        val call: Call<ApiResponse<GetModeOnlyMeResponse>> =
            retrofitService.getModeOnlyMe(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }

    override fun setModeOnlyMe(
        requestId: String,
        params: SetModeOnlyMeRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<Unit>) -> Unit
    ) {
        // The payload type is Unit, so no payload class is declared for this write, unlike
        // getModeOnlyMe.
        val call: Call<ApiResponse<Unit>> =
            retrofitService.setModeOnlyMe(params)
        call.enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
        callList.put(requestId, call)
    }
}
