/*
 * Declares the callback-style contract for the app's backend calls. Each operation takes a
 * caller-chosen requestId, a request model, an error handler that receives a String and a
 * BaseError, and a success handler that receives a String and a result. No method returns a value,
 * so results reach the caller only through the two handlers, and the caller must keep whatever
 * state it needs to act on them. cancelRequest takes the same kind of requestId string, so a
 * caller that may cancel must hold on to the id it passed in. Except for the location lookup by
 * URL, each success result is wrapped in the generic ApiResponse.
 */
package com.base.api

import com.app.charin.newcall.api.CheckCallV2Response
import com.base.api.errors.BaseError
import com.alvevel.api.BackendSetting
import com.alvevel.api.BackendSettingRequest
import com.alvevel.api.MaintainData
import com.alvevel.database.entities.StickerCategory
import com.alvevel.fcm.models.UpdateNotificationRequest
import com.alvevel.location.GoogleAddressResponse
import com.alvevel.location.UpdateLocationRequest
import com.alvevel.newcall.api.AddScreenShootLogRequest
import com.alvevel.newcall.api.CheckCallV2Request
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

import java.util.Objects

/**
 * Every operation except cancelRequest has the same four-parameter shape. To add an endpoint,
 * declare its request and response models and a method in this pattern. Both handlers take a
 * String ahead of the payload, so one pair of handlers can serve several outstanding calls if that
 * String is enough to tell them apart.
 */
interface Api {
    /**
     * Takes only the id used when a call was started, so a caller that never kept that id has no
     * way to cancel the call. What happens to a cancelled call's handlers is up to the
     * implementation.
     */
    fun cancelRequest(requestId: String)
    /**
     * Returns a CheckUnlockResponse for a CheckUnlockRequest. The backstage unlock itself is the
     * separate unlockBackstage, which uses UnlockRequest and UnlockResponse, so checking and
     * unlocking are two distinct calls.
     */
    fun checkUnlock(requestId : String, params : CheckUnlockRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<CheckUnlockResponse>) -> Unit)
    /**
     * The result is a single GetTotalUnreadMesageResponse object rather than a list. The
     * conversation entries themselves come from getListConversation, so a badge count and the list
     * are fetched independently and can disagree until both are refreshed.
     */
    fun getNumberUnread(requestId : String, params : GetTotalUnreadMesageRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetTotalUnreadMesageResponse>) -> Unit)
    /**
     * Success carries only a String inside ApiResponse, so any state the next screen needs must be
     * kept by the caller. The forgot-password code request is the separate sendCodeForgotPass,
     * which uses its own request model and returns a SendCode.
     */
    fun sendCodeEmail(requestId: String, sendEmailVer2Request: SendEmailVer2Request, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)
    /**
     * Uses the general BlockUserRequest and BlockUserResponse models. The block-list screen's
     * addBlockUser and removeBlockUser take other request types, so a change to one blocking path
     * does not carry over to the other.
     */
    fun blockUser(requestId: String, blockUserRequest: BlockUserRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<BlockUserResponse>) -> Unit)
    /**
     * Unlike removeFavorite, this call returns a typed AddFavoriteResponse, so adding and removing
     * a favourite do not give back symmetric results.
     */
    fun addFavorite(requestId: String, addFavoriteRequest: AddFavoriteRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<AddFavoriteResponse>) -> Unit)
    /**
     * The success payload is typed ApiResponse<Any>, so any data in it must be cast by the caller.
     * Code that only needs to know the call succeeded can ignore the payload.
     */
    fun removeFavorite(requestId: String, removeFavoriteRequest: RemoveFavoriteRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)
    /**
     * Sends a ReportRequest and hands back a typed ReportResponse through the success handler.
     */
    fun report(requestId: String, reportRequest: ReportRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ReportResponse>) -> Unit)
    /**
     * Returns a CheckSurveyPopupResponse. The caller decides from that object whether to show
     * anything; the interface itself shows nothing.
     */
    fun checkSurveyPopup(requestId: String, param: CheckSurveyPopupRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<CheckSurveyPopupResponse>) -> Unit)

    // MainActivity API
    fun clickPush(requestId : String, param: ClickPushRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Objects>) -> Unit)
    /**
     * Takes UpdateNotificationRequest from the fcm models package, and the success payload is a
     * plain String.
     */
    fun updateFCMToken(requestId: String, param: UpdateNotificationRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    // Change email
    fun changeEmail(requestId: String, param: ChangeEmailRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)


    /**
     * Uses the edit-profile request and response models. Reading the comment back goes through
     * getAppealComment, which takes AppealCommentRequest and returns AppealCommentResponse, so the
     * write and read sides use different model pairs.
     */
    fun updateAppealComment(requestId: String, updateAppealCommentRequest: UpdateAppealCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<UpdateAppealCommentResponse>) -> Unit)

    //For Main
    fun getNewChatMessage(requestId: String, params: GetNewMessageRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<ChatMessage>>) -> Unit)
    /**
     * Result is an ArrayList of ExtraPage. An empty list is a valid typed result here and not an
     * error.
     */
    fun getExtraPage(requestId: String, param: GetExtraPageRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<ExtraPage>>) -> Unit)
    /**
     * Returns the same ArrayList<BuzzListItem> type as getBuzzProfile, so one list adapter can
     * show both the feed and a profile's posts. The two calls differ only in their request model.
     */
    fun getListBuzz(requestId: String, params: BuzzListRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<BuzzListItem>>) -> Unit)

    /**
     * Takes the same GetApplicationInfoBaseRequest as getApplicationInfoForMaintain but parses
     * into GetApplicationInfo. Callers choose between the two by the result model they need, not
     * by the request they build.
     */
    fun getApplicationInfo(requestId: String, params: GetApplicationInfoBaseRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetApplicationInfo>) -> Unit)
    /**
     * Same request type as getApplicationInfo, but the success payload is MaintainData. A caller
     * reading maintenance state must use this method, because GetApplicationInfo is a different
     * type.
     */
    fun getApplicationInfoForMaintain(requestId: String, params: GetApplicationInfoBaseRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<MaintainData>) -> Unit)

    /**
     * Success payload is only a String, so there is no typed data to read back from the install
     * count call.
     */
    fun loadInstallCount(requestId: String, params: InstallCountRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)
    /**
     * Splash-screen call that returns a GetUserStatus model inside ApiResponse.
     */
    fun getUserStatus(requestId: String, params: GetUserStatusRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetUserStatus>) -> Unit)
    /**
     * Splash-screen call that returns a GetUpdateInfoFlag model. Its request type,
     * GetUpdateInfoFlagRequest, is separate from the application-info request.
     */
    fun loaderGetUpdateInfoFlag(requestId: String, params: GetUpdateInfoFlagRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetUpdateInfoFlag>) -> Unit)

    /**
     * Has exactly the same request and response types as getBuzzDetail. Either method yields a
     * BuzzDetailResponse for a BuzzDetailRequest, so the two are interchangeable as far as this
     * interface shows.
     */
    fun loadBuzzDetail(requestId: String, param: BuzzDetailRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<BuzzDetailResponse>) -> Unit)
    /**
     * Returns a SaveImageResponse. Deleting the picture goes through deletePicture, whose payload
     * is untyped.
     */
    fun savePicture(requestId: String, param: SaveImageRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<SaveImageResponse>) -> Unit)
    /**
     * The success payload is ApiResponse<Any>, so callers get no typed confirmation data and must
     * cast if they read it.
     */
    fun deletePicture(requestId: String, param: DeletePictureRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)
    /**
     * Returns GetPointActionResponse, the per-action point information. The purchasable point
     * packets are the separate getPointActionList.
     */
    fun loadActionPoint(requestId: String, param: GetPointActionRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetPointActionResponse>) -> Unit)
    /**
     * Returns the conversation entries as an ArrayList<ConversationItem>. The unread total is
     * fetched separately through getNumberUnread.
     */
    fun getListConversation(requestId: String, conversationRequest: ConversationRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<ConversationItem>>) -> Unit)
    /**
     * Success carries only a String, so a caller that needs the conversation list to change after
     * a delete must update it itself or call getListConversation again.
     */
    fun deleteConversation(requestId: String, deleteConversationRequest: DeleteConversationRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)
    /**
     * Takes a MarkReadsRequest and returns a String payload. Unread counts from getNumberUnread
     * are not returned here, so they must be fetched again if shown.
     */
    fun loadMarkReads(requestId: String, markReadsRequest: MarkReadsRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Takes the same LikeBuzzRequest as like, but its success payload is ApiResponse<Any>, while
     * like returns a typed LikeBuzzRespone. A caller that needs the returned like data should use
     * like.
     */
    fun likeBuzz(requestId: String, param: LikeBuzzRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)
    /**
     * The success payload is untyped Any, so a rating call gives no typed data back to the caller.
     */
    fun rateVideoCall(requestId: String, param: RateVideoCallRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)
    /**
     * Success yields only a String. The new avatar is not returned as a model, so a screen showing
     * it must refresh from its own state or another call.
     */
    fun updateAvatar(requestId: String, param: UpdateAvatarRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)


    /**
     * Returns the call log entries as an ArrayList<CallLog> for a GetCallLogRequest.
     */
    fun getCallLogList(requestId: String, callLogRequest: GetCallLogRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<CallLog>>) -> Unit)

    //Forgot Password API
    fun sendCodeForgotPass(requestId: String, userLoginRequest: SendCodeVer2Request, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<SendCode>) -> Unit)

    //BlockUser
    fun getListBlockUser(requestId: String, blockedUsersListRequest: BlockedUsersListRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<BlockedUserItem>>) -> Unit)
    /**
     * The success payload is typed RemoveBlockUserResponse, the same model removeBlockUser
     * returns, so adding and removing a block share one result type.
     */
    fun addBlockUser(requestId: String, addBlockUserRequest: AddBlockUserRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<RemoveBlockUserResponse>) -> Unit)
    /**
     * Shares its result model with addBlockUser. A change to RemoveBlockUserResponse affects both
     * calls.
     */
    fun removeBlockUser(requestId: String, removeBlockUserRequest: RemoveBlockUserRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<RemoveBlockUserResponse>) -> Unit)


    //Login
    fun loginWithEmail(requestId: String, loginByEmailVer2Request: LoginByEmailVer2Request, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<LoginResponse>) -> Unit)
    //Me Page
    fun myPageInfoRequest(requestId: String, myPageInfoRequest: MyPageInfoRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<MyPageInfoResponse>) -> Unit)


    //Connection
    fun searchConnection(requestId: String, param: ConnectionRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<PeopleConnection>>) -> Unit)

    //Meet People
    fun loaderListMeetPeople(requestId: String, meetPeopleRequest: MeetPeopleRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<MeetPeople>>) -> Unit)
    /**
     * The only method that takes a raw url string instead of a request model, and its success
     * handler receives a GoogleAddressResponse directly rather than an ApiResponse wrapper.
     * Callers must build the full URL themselves and must not expect ApiResponse fields in the
     * result.
     */
    fun getNameLocation(requestId : String, url: String, apiError: (String, BaseError) -> Unit, apiSuccess: (String, GoogleAddressResponse) -> Unit)
    /**
     * Takes an UpdateLocationRequest and returns a String payload. The address text comes from
     * getNameLocation, so looking up the place name and saving the location are independent calls.
     */
    fun upDateLocation(requestId : String, param: UpdateLocationRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)
    /**
     * Returns an ArrayList<Banner> for the meet-people screen. It is fetched independently of the
     * people list itself.
     */
    fun loaderListBanner(requestId : String, listBannerRequest: ListBannerRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<Banner>>) -> Unit)
    /**
     * Returns ArrayList<MeetPeople>, the same item type as loaderListMeetPeople and
     * searchUserByName. All three lists can feed one adapter and differ only in their request
     * models.
     */
    fun getListUser(requestId: String, listUserRequest: ListUserRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<MeetPeople>>) -> Unit)

    //Ranking
    fun getListPageRanking(requestId : String, param: ListPageRankingRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<Ranking>>) -> Unit)
    /**
     * Success carries only a String, so the new ranking participation state is not echoed back as
     * a model.
     */
    fun updateParticipationRanking(requestId : String, param: UpdateParticipationRankingRequest,apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    //Gifts
    fun getListGift(requestId : String, requestListGift: RequestListGift, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<Gift>>) -> Unit)

    /**
     * Returns SendImagesResponse for a SendImagesRequest. Compare publicImages, which uses another
     * request model and yields a List<Image>.
     */
    fun sendImages(requestId : String, param: SendImagesRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<SendImagesResponse>) -> Unit)


    //Register
    fun signUp(requestId: String, signUpRequest: SignUpRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<SignUpResponse>) -> Unit)

    /**
     * Returns an ArrayList<News>. It is separate from getListNotification, which returns
     * NotificationItem entries from a different request model.
     */
    fun getListNews(requestId: String,param: ListNewsRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<News>>) -> Unit)

    /**
     * Returns the same UserInfoResponse as userInfo but is built from UserInfoV2Request. Both
     * calls can therefore feed the same profile rendering code.
     */
    fun userInfoV2(requestId: String, param: UserInfoV2Request, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<UserInfoResponse>) -> Unit)

    /**
     * The page content arrives as a plain String inside ApiResponse, so the caller decides how to
     * display it.
     */
    fun getStaticPage(requestId: String, getStaticPageRequest: GetStaticPageRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)




    /**
     * Result is a typed List<Image> from the backstage models. Compare backstageImages, whose
     * items are untyped.
     */
    fun publicImages(requestId: String, param: PublicImagesRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<List<Image>>) -> Unit)
    /**
     * Returns a single RandomUserResponse rather than a list, for a RandomUserRequest.
     */
    fun getRandomUser(requestId: String, randomUserRequest: RandomUserRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<RandomUserResponse>) -> Unit)

    /**
     * Returns GetBasicInfoResponse, a model separate from the UserInfoResponse that userInfo and
     * userInfoV2 return.
     */
    fun getBasicUserInfo(requestId: String, getBasicInfoRequest: GetBasicInfoRequest,apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetBasicInfoResponse>) -> Unit)

    /**
     * Shares UserInfoResponse with userInfoV2, but takes the backstage UserInfoRequest model.
     */
    fun userInfo(requestId: String, param: UserInfoRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<UserInfoResponse>) -> Unit)

    /**
     * Returns the same ArrayList<ChatMessage> type as getNewChatMessage. History pages and newly
     * arrived messages can therefore be merged into one list, but the interface does nothing to
     * remove duplicates between them.
     */
    fun getChatHistory(requestId : String, getChatHistoryChat: RequestHistoryChat, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<ChatMessage>>) -> Unit)

    /**
     * Success carries only a String, so the saved memo is not returned as a model.
     */
    fun updateMemo(requestId: String, updateMemoRequest: UpdateMemoRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)
    /**
     * Returns ArrayList<BuzzListItem> like getListBuzz but takes BuzzListProfileRequest, so a
     * profile's posts use the same item model as the main feed.
     */
    fun getBuzzProfile(requestId: String, params: BuzzListProfileRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<BuzzListItem>>) -> Unit)

    /**
     * Returns a FavoriteResponse for a CheckMutualFavoriteRequest.
     */
    fun checkMutualFavorite(requestId: String, checkMutualFavoriteRequest: CheckMutualFavoriteRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<FavoriteResponse>) -> Unit)
    /**
     * Returns UserInfoUpdateRespone. A screen that also shows the full profile has to reload it
     * through userInfo or userInfoV2 if it needs fresh data.
     */
    fun updateUserInfo(requestId: String, updateRequest: UserInfoUpdateRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<UserInfoUpdateRespone>) -> Unit)

    /**
     * Returns a ResponseSendGift. The gifts offered come from getListGift or
     * getListGiftByCategory.
     */
    fun sendGift(requestId : String, requestSendGift: RequestSendGift, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ResponseSendGift>) -> Unit)

    /**
     * Same ArrayList<Gift> result as getListGift, filtered through RequestGiftByCategory instead
     * of RequestListGift.
     */
    fun getListGiftByCategory(requestId : String, requestListGiftByCategory: RequestGiftByCategory, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<Gift>>) -> Unit)

    //Backstage
    fun unlockBackstage(requestId : String, param: UnlockRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<UnlockResponse>) -> Unit)
    /**
     * Items arrive as List<Any>, so each element must be checked and cast by the caller. Compare
     * publicImages, which gives typed Image entries.
     */
    fun backstageImages(requestId : String, param: BackstageImagesRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<List<Any>>) -> Unit)

    /**
     * Returns a single GetAttentionNumberResponse count model. It is separate from
     * searchConnection, which returns the people themselves.
     */
    fun loadNumberConnection (requestId : String, param: GetAttentionNumberRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetAttentionNumberResponse>) -> Unit)

    /**
     * Read side of the call settings. The matching write, updateCallSetting, takes a different
     * request model and returns only a String.
     */
    fun getCallSetting (requestId : String, param: GetCallSettingRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetCallSettingResponse>) -> Unit)

    /**
     * The write returns a String, not the updated settings. A caller that needs to show the stored
     * values afterward has to call getCallSetting again.
     */
    fun updateCallSetting (requestId : String, param: SetCallSettingRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Takes an AccessedPagesRequest from the tutorial screen. The success payload is untyped Any.
     */
    fun updateAccessPage(requestId: String, params: AccessedPagesRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)

    /**
     * Write side of the notification settings. It uses RequestSaveNotificationSetting, while the
     * read side, getNotificationSetting, uses RequestNotificationSetting, so the two request
     * models are changed separately.
     */
    fun saveNotificationSetting(requestId: String, params: RequestSaveNotificationSetting, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Returns ResponseNotificationSetting, the model the save request is populated from on the
     * settings screen's read side.
     */
    fun getNotificationSetting(requestId: String, requestNotificationSetting: RequestNotificationSetting, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ResponseNotificationSetting>) -> Unit)

    /**
     * Returns a ResponseGetPoint for a RequestGetPoint. It is separate from getFreePoint, which
     * uses other request and response models.
     */
    fun getPoint(requestId: String, requestGetPoint: RequestGetPoint, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ResponseGetPoint>) -> Unit)

    /**
     * Read side of the only-me mode. setModeOnlyMe writes it and returns no typed data.
     */
    fun getModeOnlyMe(requestId: String, params: GetModeOnlyMeRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetModeOnlyMeResponse>) -> Unit)

    /**
     * The success payload is ApiResponse<Unit>, so only the fact of success is signalled. Callers
     * must track the new mode locally or call getModeOnlyMe again.
     */
    fun setModeOnlyMe(requestId: String, params: SetModeOnlyMeRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Unit>) -> Unit)



    /**
     * Returns AddBuzzResponse for a new post. Deletion goes through deleteBuzz, whose payload is
     * untyped.
     */
    fun addBuzz(requestId: String, params: AddBuzzRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<AddBuzzResponse>) -> Unit)



    /**
     * Takes the DeactiveAccountRequest as data, and success carries only a String.
     */
    fun deactiveAccount(requestId: String, data: DeactiveAccountRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Returns the template list as an ArrayList<Template>. The edit calls below return only a
     * String or, for addTemplate, an AddTemplateResponse, so the list must be fetched again to see
     * their effect.
     */
    fun getListTemplate(requestId: String, param: ListTemplateRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<Template>>) -> Unit)

    /**
     * The update returns a String, not the changed Template.
     */
    fun updateTemplate(requestId: String, param: UpdateTemplateRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Has its own UpdateDefaultTemplateRequest, apart from updateTemplate, so changing which
     * template is the default and editing a template's content are separate calls.
     */
    fun updateTemplateDefault(requestId: String, param: UpdateDefaultTemplateRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * The only template write with a typed result, AddTemplateResponse.
     */
    fun addTemplate(requestId: String, param: AddTemplateRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<AddTemplateResponse>) -> Unit)

    /**
     * Success carries only a String, so the deleted template must be dropped from any cached list
     * by the caller.
     */
    fun deleteTemplate(requestId: String, param: DeleteTemplateRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Has the same signature as loadBuzzDetail. Keep both in step if BuzzDetailRequest or
     * BuzzDetailResponse changes.
     */
    fun getBuzzDetail(requestId: String, params: BuzzDetailRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<BuzzDetailResponse>) -> Unit)

    /**
     * Takes AddScreenShootLogRequest from the newcall package, and the success payload is untyped
     * Any.
     */
    fun addScreenShootLog(requestId: String, params: AddScreenShootLogRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)

    /**
     * Uses CheckCallRequest and CheckCallResponse. checkCallV2 uses a separate model pair from the
     * newcall packages, so the two checks are not interchangeable.
     */
    fun checkCall(requestId: String, checkCallRequest: CheckCallRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<CheckCallResponse>) -> Unit)

    /**
     * Returns the setting for one online alert. The list of alerts comes from getOnlineAlertList.
     */
    fun getOnlineAlert(requestId: String, param: GetOnlineAlertRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetOnlineAlertResponse>) -> Unit)

    /**
     * Success carries only a String, so the stored alert is not echoed back.
     */
    fun addOnlineAlert(requestId: String, param: AddOnlineAlertRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Returns an ArrayList<NotificationItem> for a NotificationRequest.
     */
    fun getListNotification(requestId: String, param: NotificationRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<NotificationItem>>) -> Unit)

    /**
     * One of three delete calls for posts and comments, each with its own request model and an
     * untyped Any payload.
     */
    fun deleteSubComment(requestId: String,params: DeleteSubCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)

    /**
     * The success payload is untyped Any. Any list of BuzzListItem shown on screen must be updated
     * by the caller.
     */
    fun deleteBuzz(requestId: String,params: DeleteBuzzRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)

    /**
     * Returns AddCommentResponse. Replies to a comment go through addSubComment with a separate
     * request model.
     */
    fun addComment(requestId: String,params: AddCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<AddCommentResponse>) -> Unit)

    /**
     * Returns a ResponseBannerWord for a RequestBannerWordV2.
     */
    fun getBannerWordV2(requestId: String, requestBannerWordV2: RequestBannerWordV2, apiError: (String,BaseError) -> Unit, apiSuccess: (String, ApiResponse<ResponseBannerWord>) -> Unit)

    /**
     * Returns AddSubCommentResponse. Listing the replies is done by getListSubComment, which
     * returns SubComment items.
     */
    fun addSubComment(requestId: String,params: AddSubCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<AddSubCommentResponse>) -> Unit)

    /**
     * Returns the top-level comments as ArrayList<BuzzListCommentItem>. Their replies come from
     * getListSubComment, whose item type is SubComment.
     */
    fun getListComment(requestId: String,params: ListCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<BuzzListCommentItem>>) -> Unit)

    /**
     * Returns replies as ArrayList<SubComment>, a different item type from the top-level
     * BuzzListCommentItem.
     */
    fun getListSubComment(requestId: String,params: ListSubCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<SubComment>>) -> Unit)

    /**
     * Read side of the appeal comment, separate in type from the updateAppealComment request and
     * response.
     */
    fun getAppealComment(requestId: String, appealCommentRequest: AppealCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<AppealCommentResponse>) -> Unit)

    /**
     * Unlike the feed calls, the result is a single BuzzListResponse object rather than an
     * ArrayList of items.
     */
    fun getAllAlbum(requestId: String,param: GetAllAlbumRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<BuzzListResponse>) -> Unit)

    /**
     * Returns the purchasable point packets as a ListPointActionPacketVer2Response.
     */
    fun getPointActionList(requestId: String, param: ListPointActionPacketVer2Request, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ListPointActionPacketVer2Response>) -> Unit)

    /**
     * Yields ArrayList<MeetPeople>, the same item type as the meet-people and user lists, from a
     * SearchByNameRequest.
     */
    fun searchUserByName(requestId: String, param: SearchByNameRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<MeetPeople>>) -> Unit)

    /**
     * Takes a BackendSettingRequest and hands back a BackendSetting inside ApiResponse.
     */
    fun updateBackendSetting(requestId: String, params: BackendSettingRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<BackendSetting>) -> Unit)

    /**
     * The success payload is untyped Any, like the other delete calls for posts and sub-comments.
     */
    fun deleteComment(requestId: String,params: DeleteCommentRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Any>) -> Unit)

    /**
     * Returns GetFreePointResponse. It is separate from getPoint.
     */
    fun getFreePoint(requestId: String, params: GetFreePointRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<GetFreePointResponse>) -> Unit)

    /**
     * Returns ConfirmPurchaseResponse. The separate logPurchase and logErrorTransaction calls take
     * their own request models.
     */
    fun confirmPurchase(requestId: String, param: ConfirmPurchaseRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ConfirmPurchaseResponse>) -> Unit)


    /**
     * Returns a typed LogPurchaseResponse, unlike logErrorTransaction.
     */
    fun logPurchase(requestId: String, param: LogPurchaseRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<LogPurchaseResponse>) -> Unit)

    /**
     * Takes a LogErrorPurchaseRequest. It is the failure-side counterpart of logPurchase and has
     * its own request model.
     */
    fun logErrorTransaction(requestId: String, param: LogErrorPurchaseRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<Objects>) -> Unit)


    /**
     * Returns CheckShowPopupBuyPointResponse. Deciding whether to show anything is left to the
     * caller.
     */
    fun checkShowPopupBuyPoint(requestId: String, params: CheckShowPopupBuyPointRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<CheckShowPopupBuyPointResponse>) -> Unit)

    /**
     * Same LikeBuzzRequest as likeBuzz, but with a typed LikeBuzzRespone result.
     */
    fun like(requestId: String,params: LikeBuzzRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<LikeBuzzRespone>) -> Unit)


    /**
     * Returns a CheckTokenResponse for the webview screen's CheckTokenRequest.
     */
    fun checkToken(requestId: String, checkTokenRequest: CheckTokenRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<CheckTokenResponse>) -> Unit)

    /**
     * Second call-check variant, using CheckCallV2Request and CheckCallV2Response rather than the
     * models of checkCall.
     */
    fun checkCallV2(requestId: String,params: CheckCallV2Request, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<CheckCallV2Response>) -> Unit)

    /**
     * The result items are StickerCategory, a type from the database entities package. The
     * category list can be used as entities, with no separate mapping step declared here.
     */
    fun getListSticker(requestId: String, requestListSticker: RequestListSticker, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<StickerCategory>>) -> Unit)

    /**
     * Success carries only a String. The account's new credentials are not returned as a model.
     */
    fun changePassword(requestId : String,param: ChangePasswordRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<String>) -> Unit)

    /**
     * Returns all alerts as ArrayList<OnlineAlertListItem>. A single alert's setting comes from
     * getOnlineAlert.
     */
    fun getOnlineAlertList(requestId : String,param: GetOnlineAlertListRequest, apiError: (String, BaseError) -> Unit, apiSuccess: (String, ApiResponse<ArrayList<OnlineAlertListItem>>) -> Unit)
}
