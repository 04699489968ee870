/*
 * Declares every backend request the app makes, as Retrofit method signatures that a Retrofit
 * instance turns into a working implementation at runtime. Every method except getNameLocation
 * posts one request object as the body to the same root path, so the server can tell operations
 * apart only by what that body carries. Each of those replies is decoded into ApiResponse wrapping
 * the type named in the signature. getNameLocation instead issues a GET to whatever URL the caller
 * passes and decodes the reply directly, without that wrapper. Every method returns an unstarted
 * Call, so nothing is sent until the caller executes or enqueues it, and each Call can run only
 * once unless cloned.
 */
package com.alvevel.api

import com.app.charin.newcall.api.CheckCallV2Response
import com.base.api.ApiResponse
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

import java.util.ArrayList
import java.util.Objects

import kotlin.Unit

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Holds no state. Retrofit builds a proxy from this interface, parses a method's annotations the
 * first time that method is called and caches the result. A malformed annotation or an unsupported
 * return type therefore fails at that first call, not at compile time. Overloading is allowed, as
 * with the two userInfo methods, because Retrofit handles each declared method on its own.
 */
interface RetrofitService {
    @POST("/")
    fun loadNumberConnection(@Body request: GetAttentionNumberRequest): Call<ApiResponse<GetAttentionNumberResponse>>

    /**
     * The payload is typed as ArrayList, so the decoded result is a mutable list that the caller
     * may add to or clear.
     */
    @POST("/")
    fun getListConversation(@Body request: ConversationRequest): Call<ApiResponse<ArrayList<ConversationItem>>>


    /**
     * Like many write calls here, the payload is typed String, so nothing structured is decoded
     * from the reply beyond what ApiResponse itself holds.
     */
    @POST("/")
    fun deleteConversation(@Body request: DeleteConversationRequest): Call<ApiResponse<String>>

    @POST("/")
    fun loadMarkReads(@Body request: MarkReadsRequest): Call<ApiResponse<String>>

    /**
     * The unread total comes back inside a dedicated GetTotalUnreadMesageResponse object, not as a
     * bare number, so callers read it from a field of that type.
     */
    @POST("/")
    fun getNumberUnread(@Body request: GetTotalUnreadMesageRequest): Call<ApiResponse<GetTotalUnreadMesageResponse>>

    /**
     * Any as the payload type leaves the decoded data untyped; a caller that needs fields from it
     * must check its runtime type and cast.
     */
    @POST("/")
    fun removeFavorite(@Body request: RemoveFavoriteRequest): Call<ApiResponse<Any>>

    @POST("/")
    fun signUp(@Body param: SignUpRequest): Call<ApiResponse<SignUpResponse>>

    @POST("/")
    fun changeEmail(@Body param: ChangeEmailRequest): Call<ApiResponse<String>>

    /**
     * Email login decodes into LoginResponse while signUp above decodes SignUpResponse, so the two
     * flows do not share a result model.
     */
    @POST("/")
    fun loginWithEmail(@Body param: LoginByEmailVer2Request): Call<ApiResponse<LoginResponse>>

    /**
     * Returns only a String, whereas sendCodeForgotPass further down returns a SendCode object,
     * even though both send a code.
     */
    @POST("/")
    fun sendCodeEmail(@Body param: SendEmailVer2Request): Call<ApiResponse<String>>

    /**
     * Shares ChatMessage with getNewChatMessage, so a page of history and a batch of new messages
     * decode into the same model and can sit in one list.
     */
    @POST("/")
    fun getHistoryChat(@Body param: RequestHistoryChat): Call<ApiResponse<ArrayList<ChatMessage>>>


    @POST("/")
    fun updateFCMToken(@Body param: UpdateNotificationRequest): Call<ApiResponse<String>>

    @POST("/")
    fun getNewChatMessage(@Body param: GetNewMessageRequest): Call<ApiResponse<ArrayList<ChatMessage>>>

    /**
     * Same element type as getListGiftByCategory; only the request type differs, so both results
     * can feed one gift list.
     */
    @POST("/")
    fun getListGift(@Body param: RequestListGift): Call<ApiResponse<ArrayList<Gift>>>

    @POST("/")
    fun getListGiftByCategory(@Body param: RequestGiftByCategory): Call<ApiResponse<ArrayList<Gift>>>

    @POST("/")
    fun sendGift(@Body param: RequestSendGift): Call<ApiResponse<ResponseSendGift>>

    @POST("/")
    fun getListSticker(@Body param: RequestListSticker): Call<ApiResponse<ArrayList<StickerCategory>>>

    @POST("/")
    fun getListNotification(@Body param: NotificationRequest): Call<ApiResponse<ArrayList<NotificationItem>>>


    /**
     * Read half of a pair with setModeOnlyMe; each side has its own request type.
     */
    @POST("/")
    fun getModeOnlyMe(@Body request: GetModeOnlyMeRequest): Call<ApiResponse<GetModeOnlyMeResponse>>

    /**
     * Unit as the payload type means the reply's data is not meant to be read; the call matters
     * only for its outcome.
     */
    @POST("/")
    fun setModeOnlyMe(@Body request: SetModeOnlyMeRequest): Call<ApiResponse<Unit>>

    /**
     * Unlike getBuzzList, which decodes a bare ArrayList of BuzzListItem, this decodes a whole
     * BuzzListResponse object.
     */
    @POST("/")
    fun getAllAlbum(@Body request: GetAllAlbumRequest): Call<ApiResponse<BuzzListResponse>>

    @POST("/")
    fun getListPageRanking(@Body param: ListPageRankingRequest): Call<ApiResponse<ArrayList<Ranking>>>

    /**
     * loaderListMeetPeople, searchByName and getListUser all decode ArrayList<MeetPeople>, so
     * browsing, name search and user lists share one result model.
     */
    @POST("/")
    fun loaderListMeetPeople(@Body param: MeetPeopleRequest): Call<ApiResponse<ArrayList<MeetPeople>>>

    @POST("/")
    fun loaderListBanner(@Body param: ListBannerRequest): Call<ApiResponse<ArrayList<Banner>>>

    @POST("/")
    fun searchByName(@Body param: SearchByNameRequest): Call<ApiResponse<ArrayList<MeetPeople>>>

    /**
     * Connections decode into PeopleConnection rather than MeetPeople, even though both calls
     * return lists of people.
     */
    @POST("/")
    fun searchConnection(@Body request: ConnectionRequest): Call<ApiResponse<ArrayList<PeopleConnection>>>

    @POST("/")
    fun sendCodeForgotPass(@Body param: SendCodeVer2Request): Call<ApiResponse<SendCode>>

    @POST("/")
    fun myPageInfo(@Body param: MyPageInfoRequest): Call<ApiResponse<MyPageInfoResponse>>

    /**
     * Writing and reading the appeal comment use separate models: this returns
     * UpdateAppealCommentResponse, while getAppealComment returns AppealCommentResponse.
     */
    @POST("/")
    fun updateAppealComment(@Body param: UpdateAppealCommentRequest): Call<ApiResponse<UpdateAppealCommentResponse>>

    @POST("/")
    fun getAppealComment(@Body param: AppealCommentRequest): Call<ApiResponse<AppealCommentResponse>>

    /**
     * Overloaded with the userInfo taking UserInfoRequest further down. Kotlin picks the version
     * from the argument's static type at compile time, and both decode the same UserInfoResponse.
     */
    @POST("/")
    fun userInfo(@Body param: UserInfoV2Request): Call<ApiResponse<UserInfoResponse>>

    /**
     * getBuzzList and getBuzzProfile decode the same ArrayList<BuzzListItem>; only the request
     * type differs.
     */
    @POST("/")
    fun getBuzzList(@Body param: BuzzListRequest): Call<ApiResponse<ArrayList<BuzzListItem>>>

    @POST("/")
    fun addBuzz(@Body param: AddBuzzRequest): Call<ApiResponse<AddBuzzResponse>>

    @POST("/")
    fun addComment(@Body param: AddCommentRequest): Call<ApiResponse<AddCommentResponse>>

    /**
     * Returns Any, as do deleteBuzz, deleteSubComment and deletePicture, so none of these
     * deletions yields typed data.
     */
    @POST("/")
    fun deleteComment(@Body param: DeleteCommentRequest): Call<ApiResponse<Any>>

    /**
     * Top-level comments decode into BuzzListCommentItem, while getBuzzListSubComment decodes
     * SubComment, so the two comment levels use different models.
     */
    @POST("/")
    fun getListComment(@Body param: ListCommentRequest): Call<ApiResponse<ArrayList<BuzzListCommentItem>>>

    @POST("/")
    fun addScreenShootLog(@Body param: AddScreenShootLogRequest): Call<ApiResponse<Any>>

    /**
     * removeBlockUser and addBlockUser both decode RemoveBlockUserResponse, so adding and removing
     * a block share one result model.
     */
    @POST("/")
    fun removeBlockUser(@Body param: RemoveBlockUserRequest): Call<ApiResponse<RemoveBlockUserResponse>>

    @POST("/")
    fun checkSurveyPopup(@Body param: CheckSurveyPopupRequest): Call<ApiResponse<CheckSurveyPopupResponse>>

    @POST("/")
    fun addBlockUser(@Body param: AddBlockUserRequest): Call<ApiResponse<RemoveBlockUserResponse>>

    @POST("/")
    fun getBuzzProfile(@Body param: BuzzListProfileRequest): Call<ApiResponse<ArrayList<BuzzListItem>>>

    @POST("/")
    fun getListUser(@Body param: ListUserRequest): Call<ApiResponse<ArrayList<MeetPeople>>>

    /**
     * Read half of notification settings. saveNotificationSetting writes with
     * RequestSaveNotificationSetting and gets back only a String, so saving does not return the
     * stored settings.
     */
    @POST("/")
    fun getNotificationSetting(@Body param: RequestNotificationSetting): Call<ApiResponse<ResponseNotificationSetting>>

    @POST("/")
    fun saveNotificationSetting(@Body param: RequestSaveNotificationSetting): Call<ApiResponse<String>>




    /**
     * The payload is List<Any>, so each element is untyped after decoding and must be inspected or
     * converted by the caller; publicImages, by contrast, decodes List<Image> directly.
     */
    @POST("/")
    fun backstageImages(@Body param: BackstageImagesRequest): Call<ApiResponse<List<Any>>>

    @POST("/")
    fun unlockBackstage(@Body param: UnlockRequest): Call<ApiResponse<UnlockResponse>>

    @JvmSuppressWildcards
    @GET
    fun getNameLocation(
        @Url url: String
    ): Call<GoogleAddressResponse>


    @POST("/")
    fun updateUserInfo(@Body param: UserInfoUpdateRequest): Call<ApiResponse<UserInfoUpdateRespone>>

    @POST("/")
    fun publicImages(@Body param: PublicImagesRequest): Call<ApiResponse<List<Image>>>

    /**
     * Second userInfo overload. It differs from the first only in taking UserInfoRequest, so
     * passing the wrong request type silently selects the other method.
     */
    @POST("/")
    fun userInfo(@Body param: UserInfoRequest): Call<ApiResponse<UserInfoResponse>>

    @POST("/")
    fun upDateLocation(@Body param: UpdateLocationRequest): Call<ApiResponse<String>>

    //Application
    @POST("/")
    fun loaderApplicationInfo(@Body param: GetApplicationInfoBaseRequest): Call<ApiResponse<GetApplicationInfo>>

    @POST("/")
    fun loaderGetUpdateInfoFlag(@Body param: GetUpdateInfoFlagRequest): Call<ApiResponse<GetUpdateInfoFlag>>

    /**
     * Takes the same GetApplicationInfoBaseRequest as loaderApplicationInfo and posts to the same
     * path. As far as this interface goes, the two requests can differ only through the field
     * values the caller sets in that body, yet their replies are decoded into different types.
     */
    @POST("/")
    fun loaderDataMaintain(@Body param: GetApplicationInfoBaseRequest): Call<ApiResponse<MaintainData>>

    @POST("/")
    fun loadInstallCount(@Body param: InstallCountRequest): Call<ApiResponse<String>>

    @POST("/")
    fun getUserStatus(@Body param: GetUserStatusRequest): Call<ApiResponse<GetUserStatus>>

    /**
     * Has exactly the same request and response types as getBuzzDetail further down, so either
     * method produces an identical request for an identical body.
     */
    @POST("/")
    fun loadBuzzDetail(@Body request: BuzzDetailRequest): Call<ApiResponse<BuzzDetailResponse>>

    @POST("/")
    fun deleteBuzz(@Body request: DeleteBuzzRequest): Call<ApiResponse<Any>>

    /**
     * Posts the same LikeBuzzRequest as like, but declares Any as the payload, so the reply is not
     * decoded into LikeBuzzRespone; callers that need the result fields go through like instead.
     */
    @POST("/")
    fun likeBuzz(@Body request: LikeBuzzRequest): Call<ApiResponse<Any>>

    @POST("/")
    fun addOnAlert(@Body request: AddOnlineAlertRequest): Call<ApiResponse<String>>

    @POST("/")
    fun checkUnlock(@Body request: CheckUnlockRequest): Call<ApiResponse<CheckUnlockResponse>>

    /**
     * Reads a single alert setting into GetOnlineAlertResponse. getOnAlertList returns a list of
     * OnlineAlertListItem, and addOnAlert writes and returns only a String.
     */
    @POST("/")
    fun getOnAlert(@Body request: GetOnlineAlertRequest): Call<ApiResponse<GetOnlineAlertResponse>>

    @POST("/")
    fun getOnAlertList(@Body request: GetOnlineAlertListRequest): Call<ApiResponse<ArrayList<OnlineAlertListItem>>>

    @POST("/")
    fun clickPush(@Body clickPushParam: ClickPushRequest): Call<ApiResponse<Objects>>

    @POST("/")
    fun getStaticPage(@Body request: GetStaticPageRequest): Call<ApiResponse<String>>

    /**
     * Same request type as likeBuzz, but the reply is decoded into LikeBuzzRespone, so this is the
     * variant that exposes typed result fields.
     */
    @POST("/")
    fun like(@Body request: LikeBuzzRequest): Call<ApiResponse<LikeBuzzRespone>>

    /**
     * getFreePoint and getPoint use unrelated request and response types despite their similar
     * names.
     */
    @POST("/")
    fun getFreePoint(@Body request: GetFreePointRequest): Call<ApiResponse<GetFreePointResponse>>

    @POST("/")
    fun getPoint(@Body request: RequestGetPoint): Call<ApiResponse<ResponseGetPoint>>

    @POST("/")
    fun getBasicInfo(@Body request: GetBasicInfoRequest): Call<ApiResponse<GetBasicInfoResponse>>

    @POST("/")
    fun deactiveAccount(@Body request: DeactiveAccountRequest): Call<ApiResponse<String>>

    @POST("/")
    fun updateAccessPage(@Body request: AccessedPagesRequest): Call<ApiResponse<Any>>

    /**
     * Like changeEmail, this returns only a String payload, so no updated account data comes back.
     */
    @POST("/")
    fun changePassword(@Body request: ChangePasswordRequest): Call<ApiResponse<String>>

    @POST("/")
    fun updateMemo(@Body request: UpdateMemoRequest): Call<ApiResponse<String>>

    @POST("/")
    fun checkToken(@Body request: CheckTokenRequest): Call<ApiResponse<CheckTokenResponse>>

    @POST("/")
    fun report(@Body request: ReportRequest): Call<ApiResponse<ReportResponse>>

    /**
     * Separate from addBlockUser: it has its own request and response types, though both post to
     * the same path.
     */
    @POST("/")
    fun blockUser(@Body request: BlockUserRequest): Call<ApiResponse<BlockUserResponse>>

    /**
     * checkCall and checkCallV2 coexist with separate request and response types. The V2 response
     * type is imported from a different package than its request.
     */
    @POST("/")
    fun checkCall(@Body request: CheckCallRequest): Call<ApiResponse<CheckCallResponse>>

    @POST("/")
    fun checkCallV2(@Body request: CheckCallV2Request): Call<ApiResponse<CheckCallV2Response>>

    /**
     * The template calls (delete, add, list, update and set default) all post to the same path.
     * Only addTemplate and getListTemplate return structured data; the others return a String.
     */
    @POST("/")
    fun deleteTemplate(@Body request: DeleteTemplateRequest): Call<ApiResponse<String>>

    @POST("/")
    fun addTemplate(@Body request: AddTemplateRequest): Call<ApiResponse<AddTemplateResponse>>

    @POST("/")
    fun getListTemplate(@Body request: ListTemplateRequest): Call<ApiResponse<ArrayList<Template>>>

    @POST("/")
    fun addFavorite(@Body request: AddFavoriteRequest): Call<ApiResponse<AddFavoriteResponse>>

    @POST("/")
    fun updateTemplate(@Body request: UpdateTemplateRequest): Call<ApiResponse<String>>

    /**
     * Saving decodes a SaveImageResponse, while deletePicture returns Any and updateAvatar returns
     * a String, so the picture actions have no shared result model.
     */
    @POST("/")
    fun savePicture(@Body request: SaveImageRequest): Call<ApiResponse<SaveImageResponse>>

    @POST("/")
    fun loadPointAction(@Body request: GetPointActionRequest): Call<ApiResponse<GetPointActionResponse>>

    @POST("/")
    fun deletePicture(@Body request: DeletePictureRequest): Call<ApiResponse<Any>>

    @POST("/")
    fun updateAvatar(@Body request: UpdateAvatarRequest): Call<ApiResponse<String>>

    /**
     * Duplicate of loadBuzzDetail in both request and response type.
     */
    @POST("/")
    fun getBuzzDetail(@Body request: BuzzDetailRequest): Call<ApiResponse<BuzzDetailResponse>>

    @POST("/")
    fun updateParticipationRanking(@Body request: UpdateParticipationRankingRequest): Call<ApiResponse<String>>

    @POST("/")
    fun updateTemplateDefault(@Body request: UpdateDefaultTemplateRequest): Call<ApiResponse<String>>

    /**
     * Lists blocked users as BlockedUserItem, a different model from the responses of the block
     * and unblock calls.
     */
    @POST("/")
    fun getListBlockUser(@Body request: BlockedUsersListRequest): Call<ApiResponse<ArrayList<BlockedUserItem>>>

    @POST("/")
    fun sendImages(@Body request: SendImagesRequest): Call<ApiResponse<SendImagesResponse>>

    @POST("/")
    fun getListNews(@Body request: ListNewsRequest): Call<ApiResponse<ArrayList<News>>>

    //calllog
    @POST("/")
    fun getCallLogList(@Body request: GetCallLogRequest): Call<ApiResponse<ArrayList<CallLog>>>

    /**
     * Write half of call settings; getCallSetting reads with its own request type and returns
     * GetCallSettingResponse.
     */
    @POST("/")
    fun updateCallSetting(@Body request: SetCallSettingRequest): Call<ApiResponse<String>>

    @POST("/")
    fun getCallSetting(@Body request: GetCallSettingRequest): Call<ApiResponse<GetCallSettingResponse>>

    @POST("/")
    fun getExtraPage(@Body param: GetExtraPageRequest): Call<ApiResponse<ArrayList<ExtraPage>>>

    @POST("/")
    fun checkMutualFavorite(@Body request: CheckMutualFavoriteRequest): Call<ApiResponse<FavoriteResponse>>

    @POST("/")
    fun getRandomUser(@Body request: RandomUserRequest): Call<ApiResponse<RandomUserResponse>>

    /**
     * Sub-comment listing, adding and deleting each take their own request type. Only
     * addSubComment returns a structured payload; deletion returns Any.
     */
    @POST("/")
    fun getBuzzListSubComment(@Body request: ListSubCommentRequest): Call<ApiResponse<ArrayList<SubComment>>>

    @POST("/")
    fun addSubComment(@Body request: AddSubCommentRequest): Call<ApiResponse<AddSubCommentResponse>>

    @POST("/")
    fun deleteSubComment(@Body request: DeleteSubCommentRequest): Call<ApiResponse<Any>>

    //buyPoint
    @POST("/")
    fun getPointActionList(@Body request: ListPointActionPacketVer2Request): Call<ApiResponse<ListPointActionPacketVer2Response>>

    /**
     * confirmPurchase, checkShowPopupBuyPoint and logPurchase each decode a dedicated response
     * type.
     */
    @POST("/")
    fun confirmPurchase(@Body request: ConfirmPurchaseRequest): Call<ApiResponse<ConfirmPurchaseResponse>>

    @POST("/")
    fun logErrorTransaction(@Body request: LogErrorPurchaseRequest): Call<ApiResponse<Objects>>

    @POST("/")
    fun checkShowPopupBuyPoint(@Body request: CheckShowPopupBuyPointRequest): Call<ApiResponse<CheckShowPopupBuyPointResponse>>

    @POST("/")
    fun logPurchase(@Body request: LogPurchaseRequest): Call<ApiResponse<LogPurchaseResponse>>

    /**
     * The request type carries a V2 suffix but the reply decodes into ResponseBannerWord, which
     * has none.
     */
    @POST("/")
    fun getBannerWordV2(@Body request: RequestBannerWordV2): Call<ApiResponse<ResponseBannerWord>>

    /**
     * Rating returns Any, so only the outcome carried by ApiResponse is available to the caller.
     */
    @POST("/")
    fun rateVideo(@Body request: RateVideoCallRequest):Call<ApiResponse<Any>>

    /**
     * Where many other update calls here return a String, this one decodes a BackendSetting object
     * from the reply.
     */
    @POST("/")
    fun updateBackendSetting(@Body request: BackendSettingRequest) : Call<ApiResponse<BackendSetting>>

}
