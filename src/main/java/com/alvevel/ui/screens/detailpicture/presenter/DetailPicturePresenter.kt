/*
 * Presents a swipeable full-screen picture viewer and drives which actions appear for each picture
 * type. The constructor reads the picture type, list, start position and owner from the Bundle,
 * and the view is attached through initPassiveView; onResume then pushes the list and selected
 * page to it. Each onPageChanged call refreshes the title and action buttons and fires buzz-detail
 * and point-cost requests, and their replies re-render the buttons. Chat images are checked and
 * may be unlocked for points; saving goes through a point charge, a permission check and a
 * download to storage. The view is nulled on pause and destroy, so late replies only update mList.
 */
package com.alvevel.ui.screens.detailpicture.presenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.api.Api
import com.base.api.ApiResponse
import com.base.api.ImageApi
import com.base.api.uploader.ImageUploader
import com.base.utils.StorageUtil
import com.base.utils.StorageUtils
import com.base.utils.Utilities
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.api.errors.RetrofitImageApi
import com.alvevel.extensions.AppContext
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.CheckUnlockRequest
import com.alvevel.ui.models.CheckUnlockResponse
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.models.ProfilePictureData
import com.alvevel.ui.models.ReportRequest
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.models.UnlockRequest
import com.alvevel.ui.screens.backstage.models.UnlockResponse
import com.alvevel.ui.screens.backstage.models.UserInfoRequest
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.buzz.model.BuzzDetailRequest
import com.alvevel.ui.screens.buzz.model.LikeBuzzRequest
import com.alvevel.ui.screens.detailpicture.model.DetailImage
import com.alvevel.ui.screens.detailpicture.model.request.DeletePictureRequest
import com.alvevel.ui.screens.detailpicture.model.request.GetPointActionRequest
import com.alvevel.ui.screens.detailpicture.model.request.SaveImageRequest
import com.alvevel.ui.screens.detailpicture.model.request.UpdateAvatarRequest
import com.alvevel.ui.screens.detailpicture.model.response.SaveImageResponse
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment.Companion.VIEW_TYPE
import com.alvevel.ui.screens.detailpicture.view.IDetailPictureView
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the view only between initPassiveView/onResume and onPause/onDestroyView, and every view
 * call uses a safe call, so a reply that arrives while no view is attached changes only the stored
 * data.
 */
class DetailPicturePresenter(val api: Api?, bundle: Bundle?) : IDetailPicturePresenter {

    /**
     * Set only from the Bundle, yet the init block reads it right after, so it must be present in
     * the arguments.
     */
    private lateinit var mPictureType: PICTURE_TYPE
    private val mList = ArrayList<DetailImage>()
    private var mPosition = 0
    /**
     * Index of the picture a pending download will save, or INVALID_POSITION when nothing is
     * queued; savePicture does nothing while it is INVALID_POSITION.
     */
    private var mSaveImagePosition = INVALID_POSITION
    private lateinit var mUserId: String
    private var mImageApi: ImageApi? = null
    private var isFromProfile = false
    private var mUserInfoResponse: UserInfoResponse? = null
    private var mDetailPictureView: IDetailPictureView? = null
    /**
     * Reset on each resume and set after the first successful buzz-detail reply, so the owner's
     * avatar is pushed to the view once per resume rather than on every page.
     */
    private var isChangePage = false
    private var isPanelHided = false
    /**
     * True while the view animates the top and bottom panels; taps are ignored during that time so
     * the hidden flag stays in step with what is shown.
     */
    private var isPanelAnimatorProcessing = false
    private var mIsEnableViewFromRanking = true
    private val rightResource: Int
    private val leftResource: Int
    private var userGender = UserConst.NO_GENDER
    private var imgId: String? = null
    /**
     * Error code from the last failed save-charge request, kept so a later
     * SAVE_PERFORM_FOR_NO_POINT click can decide whether to offer buying points.
     */
    private var codeApiResponse = 0
    /**
     * Guards the single image that CHAT_DETAIL appends in onResume, so a second resume does not
     * add it again.
     */
    private var isChatImageAdded = false

    /**
     * Wraps each parcelled Image in a DetailImage so that per-picture detail and point data can be
     * attached to it later at the same index.
     */
    init {
        //set data from bundle
        if (bundle != null) {
            mPictureType = bundle.get("picture_type") as PICTURE_TYPE
            val list = ArrayList<Image>()
            bundle.getParcelableArrayList<Image>("image_list")?.let { it -> list.addAll(it) }
            list.forEach { image: Image ->
                mList.add(DetailImage(image))
            }
            mPosition = bundle.getInt("image_position")
            mUserId = bundle.getString("user_id", "")
            setMIsEnableViewFromRanking(bundle.getBoolean("is.enable.view.from.ranking", true))
            isFromProfile = bundle.getBoolean("is_from_profile")
            userGender = bundle.getInt("user_gender")
            imgId = bundle.getString("img_id")
        }
        // A value of 0 means no label for that side; for example, a USER viewer shows see_all on
        // the right and nothing on the left.
        rightResource = when(mPictureType) {
            PICTURE_TYPE.CHAT_GALLERY,
            PICTURE_TYPE.BACKSTAGE,
            PICTURE_TYPE.TIMELINE -> 0
            PICTURE_TYPE.CHAT_DETAIL,
            PICTURE_TYPE.MY_OWN,
            PICTURE_TYPE.USER -> R.string.see_all
        }
        leftResource = when(mPictureType) {
            PICTURE_TYPE.BACKSTAGE,
            PICTURE_TYPE.TIMELINE,
            PICTURE_TYPE.MY_OWN,
            PICTURE_TYPE.USER -> 0
            PICTURE_TYPE.CHAT_DETAIL,
            PICTURE_TYPE.CHAT_GALLERY -> R.string.common_close
        }
    }



    override fun setMIsEnableViewFromRanking(flag : Boolean) {
        mIsEnableViewFromRanking = flag
    }

    override fun getRightResource() : Int {
        return rightResource
    }

    override fun getLeftResource() : Int {
        return leftResource
    }

    /**
     * Hides the gallery shortcut for types that have no gallery to open and, for every type, while
     * the review flag is set.
     */
    override fun initPassiveView(view: IDetailPictureView) {
        mDetailPictureView = view
        if (mPictureType == PICTURE_TYPE.CHAT_GALLERY ||
            mPictureType == PICTURE_TYPE.TIMELINE ||
            mPictureType == PICTURE_TYPE.BACKSTAGE ||
            ReviewPrefs.get().isAlvevelPassReview
        ) {
            mDetailPictureView?.hideGotoGallery()
        }
    }

    override fun onCreate(savedState: Bundle?) {}

    override fun onSavedInstanceState(outState: Bundle?) {}

    override fun getMIsEnableViewFromRanking() = mIsEnableViewFromRanking

    override fun onResume() {
        // CHAT_DETAIL builds its single page here from imgId, marked unlocked, instead of taking
        // it from the Bundle list.
        if (mPictureType == PICTURE_TYPE.CHAT_DETAIL && !isChatImageAdded) {
            val image =  DetailImage(
                    Image(
                            imgId = imgId,
                            isUnlock = true
                    )
            )
            mList.add(image)
            isChatImageAdded = true
        }
        isChangePage = false
        // The whole list and the selected index are sent again on each resume because onPause
        // dropped the view reference.
        mDetailPictureView?.updateImageList(mList)
        mDetailPictureView?.updateSelectedImage(mPosition)
        // Only page 0 is loaded directly here; pages at other indexes get their data when
        // onPageChanged is called for them.
        if (mPosition == 0) {
            onPageChanged(mPosition)
        }
    }
    
     /**
      * Dropping the view means requests still in flight finish without touching the UI; onResume
      * redraws from mList.
      */
     override fun onPause() {
         mDetailPictureView = null
     }

    /**
     * REPORT, LIKE, COMMENT and AVATAR are ignored when viewing from ranking is disabled; delete,
     * save, avatar changes and show-all are not gated.
     */
    override fun handleViewClick(viewType: VIEW_TYPE) {
        when(viewType) {
            VIEW_TYPE.REPORT -> {
                if (getMIsEnableViewFromRanking()) handleReport()
            }
            VIEW_TYPE.LIKE -> {
                if (getMIsEnableViewFromRanking()) handleLike()
            }
            VIEW_TYPE.COMMENT -> {
                if (getMIsEnableViewFromRanking()) handleComment()
            }
            VIEW_TYPE.DELETE -> handleDelete()
            VIEW_TYPE.AVATAR -> {
                if (getMIsEnableViewFromRanking()) handleAvatar()
            }
            VIEW_TYPE.SHOW_ALL -> handleShowAll()
            VIEW_TYPE.AVATAR_CHANGE -> handleChangeAvatar()
            VIEW_TYPE.AVATAR_SET -> handleSetAvatar()
            VIEW_TYPE.AVATAR_SET_CONFIRM -> handleSetConfirmAvatar()
            // Starts the server-side charge for saving the current picture; its cost is passed on
            // so a failure can show it in the no-point dialog.
            VIEW_TYPE.SAVE_CONFIRMED -> requestSavePicture(mList[mPosition].mPointAction?.saveImagePoint)
            VIEW_TYPE.SAVE_PERFORM -> savePerform()
            // Uses the code stored by the last failed requestSavePicture call rather than asking
            // the server again.
            VIEW_TYPE.SAVE_PERFORM_FOR_NO_POINT -> checkServerNotEnoughtMoney(codeApiResponse)
            VIEW_TYPE.NOT_ENOUGH_POINT -> handleBuyPoint()
            VIEW_TYPE.DELETE_CONFIRM -> handleDeleteConfirm()
            else -> {}
        }
    }

    /**
     * Choice 0 is ignored; other choices are reported at once or after a confirmation dialog,
     * depending on the flag.
     */
    override fun handleReportSelected(which: Int, isNeedConfirm: Boolean) {
        if (which == 0) return
        if (isNeedConfirm) {
            mDetailPictureView?.showReportConfirmDialog(which)
        } else {
            reportImage(which)
        }
    }

    /**
     * Loads the owner's basic info only when a user id was given, and on success replaces the
     * gender taken from the Bundle; errors leave both fields unchanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (mUserId.isNotEmpty()) {
            val request = UserInfoRequest(UserPrefs.get().token, mUserId)
            api?.userInfo(LOAD_BASIC_INFO,
                    request,
                    { call, error ->
                        //nothing
                    },
                    { call, response ->
                        if (response.isSuccess) {
                            mUserInfoResponse = response.data
                            response.data?.let { userGender = it.gender }
                        }
                    })
        }
    }


    override fun onDestroyView() {
        api?.cancelRequest(LOAD_IMAGE_LIST)
        mDetailPictureView = null
    }

    override fun onDestroy() {}

    private fun savePerform() {
        savePicture()
    }

    /**
     * Also queues the new page for saving, then fires the detail and point requests; their replies
     * re-render the action layout for the page that was current when each request was sent.
     */
    override fun onPageChanged(position: Int) {
        mPosition = position
        updateTitle()
        mSaveImagePosition = position
        updateActionLayout()
        requestImageDetail()
        requestActionPoint()

        // Only chat types can hold locked images; an already unlocked one needs no server check.
        if (mPictureType == PICTURE_TYPE.CHAT_DETAIL || mPictureType == PICTURE_TYPE.CHAT_GALLERY) {
            val image = mList[position].mImage
            if (image.isUnlock) return

            checkUnlock(image, position)
        }
            
    }

    /**
     * Shows the loader until the server answers; code 0 with data goes on to the unlock decision,
     * and any other reply is shown as a load error with its code.
     */
    private fun checkUnlock(image: Image, position: Int) {
        mDetailPictureView?.showDataLoading()
        val request =
            CheckUnlockRequest(tokenUser = UserPrefs.get().token, reqUserId = mUserId, type = 2, id = image.imgId)

        api?.checkUnlock(
            "loader_id_check_unlock",
            request,
            { _, _ ->
                //error
                mDetailPictureView?.hideDataLoading()
            },
            { _, response ->
                mDetailPictureView?.hideDataLoading()

                val code = response.code
                val data = response.data
                if (code == 0 && data != null) {
                    handleCheckUnlock(data, image, position)
                } else {
                    mDetailPictureView?.showLoadImageError(code)
                }
            }
        )
    }


    /**
     * A locked image opens the unlock dialog with the server's price; an unlocked one is written
     * back into the list and redrawn.
     */
    private fun handleCheckUnlock(data: CheckUnlockResponse, image: Image, position: Int) {
        if(data.isUnlock.not()){
            val price = data.price
            mDetailPictureView?.showUnlockDialog(price, image, position)
        } else {
            showImage(position, image)
        }
    }

     /**
      * The reply decides the outcome: code 0 with data marks the picture unlocked and redraws it,
      * code 70 shows the not-enough-point dialog, and any other non-zero code shows a load error.
      */
     override fun unlock(image: Image, position: Int, price: Int) {
         mDetailPictureView?.showDataLoading()
         val request = UnlockRequest(token = UserPrefs.get().token, type = 2,userId = mUserId, object_id = image.imgId)

         api?.unlockBackstage(
             "loader_id_unlock_backstage",
             request,
             { _, _ ->
                 mDetailPictureView?.hideDataLoading()
             },
             { _, response ->
                 mDetailPictureView?.hideDataLoading()
                 val code = response.code
                 val data = response.data
                 if (code == 0 && data != null) {
                     mList[position].mImage.isUnlock = true
                     // In the chat gallery a local broadcast carries the unlocked image id, so
                     // other screens listening for ACTION_UNLOCK_IMAGE can update their copy.
                     if (mPictureType == PICTURE_TYPE.CHAT_GALLERY) {
                         val intent = Intent("ACTION_UNLOCK_IMAGE")
                         intent.putExtra("extra_unlock_image_id", mList[position].mImage.imgId)
                         LocalBroadcastManager.getInstance(MyApplication.get().applicationContext)
                             .sendBroadcast(intent)
                     }
                     showImage(position, mList[position].mImage)
                 }
                 // handle return error code from api
                 if (code != 0 && code != 70) {
                     mDetailPictureView?.showLoadImageError(code)
                 } else if (code == 70) {
                     // For code 70 the reply data may carry the user's current points; for
                     // example, a price of 50 with point 30 calls showNotEnoughPointDialog(50,
                     // 30), and without that data the dialog shows no numbers.
                     val unlockResponse: UnlockResponse? = response.data as? UnlockResponse
                     if (unlockResponse == null) {
                         mDetailPictureView?.showNotEnoughPointDialog()
                     } else {
                         val point: Int = unlockResponse.point
                         // show dialog request buy point
                         mDetailPictureView?.showNotEnoughPointDialog(price, point)
                     }
                 }
             }
         )
     }

    /**
     * Replaces the stored Image at that index, so later layout and save checks see the updated
     * unlock state.
     */
    private fun showImage(position: Int, image: Image) {
        mList[position].mImage = image
        mDetailPictureView?.updateImage(position, mList[position])
    }

    /**
     * Titles are 1-based: at index 2 of a 5-picture list the title string gets 3 and 5.
     * Chat-detail, timeline and every type under the review flag get an empty title.
     */
    private fun updateTitle() {
        if (!ReviewPrefs.get().isAlvevelPassReview) {
            when (mPictureType) {
                PICTURE_TYPE.BACKSTAGE ->
                    mDetailPictureView?.updateTitle(AppContext.getString(R.string.detail_picture_title, mPosition + 1, mList.size))
                PICTURE_TYPE.MY_OWN,
                PICTURE_TYPE.USER -> {
                    mDetailPictureView?.updateTitle(AppContext.getString(R.string.detail_picture_title, mPosition + 1, mList.size))
                }
                PICTURE_TYPE.CHAT_GALLERY ->
                    mDetailPictureView?.updateTitle(AppContext.getString(R.string.detail_picture_title, mPosition + 1, mList.size))
                PICTURE_TYPE.CHAT_DETAIL,
                PICTURE_TYPE.TIMELINE ->
                    mDetailPictureView?.updateTitle("")
            }
        } else {
            mDetailPictureView?.updateTitle("")
        }
    }

    /**
     * Picks the button set for the current page by picture type; timeline pages switch between
     * owner and viewer layouts per image. The review flag then hides comment and like on top of
     * whichever set was shown.
     */
    private fun updateActionLayout() {
        when (mPictureType) {
            PICTURE_TYPE.MY_OWN -> updateMyProfileActionLayout()
            PICTURE_TYPE.USER -> updateUserActionLayout()
            PICTURE_TYPE.CHAT_DETAIL,
            PICTURE_TYPE.CHAT_GALLERY -> updateChatGalleryActionLayout()
            PICTURE_TYPE.TIMELINE -> {
                if (mList[mPosition].mImage.isOwn) {
                    updateMyOwnActionLayout()
                } else {
                    updateUserActionLayout()
                }
            }
            PICTURE_TYPE.BACKSTAGE -> updateBackStageActionLayout()
        }
        if (ReviewPrefs.get().isAlvevelPassReview) {
            mDetailPictureView?.hideCommentButton()
            mDetailPictureView?.hideLikeButton()
        }
    }

    /**
     * Used for a timeline picture the current user owns: only delete stays, with comment, avatar,
     * gallery and save hidden.
     */
    private fun updateMyOwnActionLayout() {
        //hide comment and avatar
        mDetailPictureView?.hideCommentButton()
        mDetailPictureView?.hideUserAvatar()
        mDetailPictureView?.hideGotoGallery()
        //hide save
        mDetailPictureView?.hideSaveButton()
        //view delete
        mDetailPictureView?.showDeleteButton()
    }

    /**
     * The avatar button depends on whether this picture's id equals the stored avatar id, so
     * updateAvatar calls this again after a change to swap the button.
     */
    private fun updateMyProfileActionLayout() {
        //hide comment
        mDetailPictureView?.hideCommentButton()
        mDetailPictureView?.hideUserAvatar()
        //hide save
        mDetailPictureView?.hideSaveButton()
        //view delete
        mDetailPictureView?.showDeleteButton()
        //set as avatar, or change the avatar when this picture is it
        if (mList[mPosition].mImage.imgId == UserPrefs.get().avatarId) {
            mDetailPictureView?.showChangeAvatarButton()
        } else {
            mDetailPictureView?.showSetAvatarButton()
        }
    }

    /**
     * Reads detail and point data, which may still be null before their requests return; missing
     * values fall back to a count of 0, not liked and a free save.
     */
    private fun updateUserActionLayout() {
        //show comment with highest priority
        val count = mList[mPosition].mDetail?.commentNumber ?: 0
        // For example, 4 comments shows "4" and 12 shows the over-max string; only a negative
        // count hides the counter.
        if (count in 0..9) {
            mDetailPictureView?.showCommentCount(count.toString())
        } else if (count > 9) {
            mDetailPictureView?.showCommentCount(AppContext.getString(R.string.comment_of_picture_count_over_max))
        } else {
            mDetailPictureView?.hideCommentCount()
        }
        mDetailPictureView?.showCommentButton(count)

        //show like
        if (mList[mPosition].mDetail?.isLike == 1) {
            mDetailPictureView?.showLikeText(R.string.panel_bottom_detail_unlike)
        } else {
            mDetailPictureView?.showLikeText(R.string.panel_bottom_detail_like)
        }

        // show save
        val pointAction = mList[mPosition].mPointAction

        //save
        if (pointAction?.saveImagePoint ?: 0 <= 0 ) {
            mDetailPictureView?.showUnlockSave()
        } else {
            mDetailPictureView?.showLockSave()
        }

        //report
        mDetailPictureView?.showReportButton()

        // Under the review flag, profile interaction is enabled only when the user has commented
        // on this picture; otherwise it is always enabled.
        mDetailPictureView?.updateUserProfileInteraction(
            when {
                ReviewPrefs.get().isAlvevelPassReview -> mList[mPosition].mDetail?.isCommented ?: false
                else -> true
            }
        )
    }

    private fun updateChatGalleryActionLayout() {
        //save
        val pointAction = mList[mPosition].mPointAction
        if (pointAction?.saveImagePoint ?: 0 <= 0) {
            mDetailPictureView?.showUnlockSave()
        } else {
            mDetailPictureView?.showLockSave()
        }
    }

    /**
     * Own backstage pictures get delete instead of save and report; other users' pictures get
     * save, with its point state, and report.
     */
    private fun updateBackStageActionLayout() {
        if (mList[mPosition].mImage.isOwn) {
            //show delete
            mDetailPictureView?.showDeleteButton()
            mDetailPictureView?.hideSaveButton()
        } else {
            val pointAction = mList[mPosition].mPointAction
            //save
            if (pointAction?.saveImagePoint ?: 0 <= 0) {
                mDetailPictureView?.showUnlockSave()
            } else {
                mDetailPictureView?.showLockSave()
            }
            //report
            mDetailPictureView?.showReportButton()
        }
    }

    private fun handleDelete() {
        mDetailPictureView?.showDeleteConfirmDialog()
    }

    private fun handleAvatar() {
        val userId: String = mList[mPosition].mDetail?.userId ?: ""
        mDetailPictureView?.showUserProfile(userId)
    }

    private fun handleLike() {
        likeImage()
    }

    private fun handleReport() {
        mDetailPictureView?.showReportDialog()
    }

    /**
     * Opens the buzz screen for this picture's post, passing an empty id when the image has no
     * buzz id.
     */
    private fun handleComment() {
        val id = mList[mPosition].mImage.buzzId ?: ""
        mDetailPictureView?.showBuzzDetailScreen(id)
    }

    private fun handleSave() {
        if (!mList[mPosition].mImage.isUnlock) {
            mDetailPictureView?.showSaveInvalidDialog()
            return
        }
        if (!StorageUtil.hasExternalStorage()) {
            mDetailPictureView?.showExternalStorageNotExistDialog()
        } else {
            if (mList[mPosition].mPointAction == null) {
                // show invalid dialog
                mDetailPictureView?.showSaveInvalidDialog()
            } else {
                // check owned or not to show dialog
                if (mList[mPosition].mImage.isOwn) {
                    mSaveImagePosition = mPosition
                    if (mDetailPictureView?.hasPermissionToSaveImage() == true) {
                        savePicture()
                    }
                } else {
                    mList[mPosition].mPointAction?.let {
                        if (it.saveImagePoint != 0) {
                            mDetailPictureView?.showSaveConfirmDialog(it.saveImagePoint)
                        } else {
                            mDetailPictureView?.showSaveConfirmDialog() //not show point
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the gallery arguments by type: own and other-user profiles open at the current index
     * with the picture count, chat detail opens the previous photos of mUserId, and other types do
     * nothing. USER returns without opening when the page's detail has not loaded yet.
     */
    private fun handleShowAll() {
        val data = ProfilePictureData()
        when (mPictureType) {
            PICTURE_TYPE.MY_OWN -> {
                data.dataType = UserConst.TYPE_PROFILE
                data.userId = UserPrefs.get().userId
                data.avatar = UserPrefs.get().avatarId ?: ""
                data.startLocation = mPosition
                data.gender = UserPrefs.get().gender
                data.numberOfImage = mList.size
                data.imgId = mList[mPosition].mImage.imgId
            }
            PICTURE_TYPE.USER -> {
                val userDetail = mList[mPosition].mDetail ?: return
                data.dataType = UserConst.TYPE_PROFILE
                data.userId = userDetail.userId
                data.avatar = userDetail.avatarId
                data.startLocation = mPosition
                data.gender = userDetail.gender
                data.numberOfImage = mList.size
                data.imgId = mList[mPosition].mImage.imgId
            }
            PICTURE_TYPE.CHAT_DETAIL -> {
                data.dataType = UserConst.TYPE_PREVIOUS_PHOTO
                data.userId = mUserId
            }
            else -> return
        }
        mDetailPictureView?.showGalleryScreen(data)
    }


    private fun handleChangeAvatar() {
        mDetailPictureView?.showMediaPicker()
    }

    private fun handleBuyPoint() {
        mDetailPictureView?.gotoBuyPoint()
    }

    private fun handleSetAvatar() {
        mDetailPictureView?.showSetAvatarConfirmDialog()
    }

    private fun handleSetConfirmAvatar() {
        updateAvatar()
    }

    private fun handleDeleteConfirm() {
        deleteImage()
    }

    /**
     * Request code 1 is the media picker started for an avatar change; the cropped image is
     * preferred and the original used when no crop exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            val items = MediaPickerActivity.getMediaItemSelected(data) ?: ArrayList()
            if (items.isNotEmpty()) {
                var imageUri = items[0].uriCropped
                if (imageUri == null) {
                    imageUri = items[0].uriOrigin
                }
                uploadAvatar(imageUri)
            }
        }
    }

    /**
     * Downloads the picture at mSaveImagePosition, not the current page, so a save queued before a
     * permission prompt still targets the same image. The image API client is created on first use
     * and then reused.
     */
    override fun savePicture() {
        if (mSaveImagePosition == INVALID_POSITION) return
        mDetailPictureView?.showDataLoading()
        val imgId = (mList[mSaveImagePosition].mImage.imgId) ?: return
        val request = ImageRequest(UserPrefs.get().token ?: "", 2, imgId)
        if (mImageApi == null) {
            mImageApi = RetrofitImageApi()
        }
        mImageApi?.downloadImage(
                DOWNLOAD_IMAGE,
                request, object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                finishDownloadImage(AppContext.getString(R.string.save_dialog_error)) //cannnot save
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                // On success the queued position is cleared, so a repeated SAVE_PERFORM does
                // nothing until another page change or save request queues a picture.
                if (StorageUtils.saveImage(response?.body())) {
                    //reset save image
                    mSaveImagePosition = INVALID_POSITION
                    finishDownloadImage(AppContext.getString(R.string.save_dialog_ok)) //save success
                } else {
                    finishDownloadImage(AppContext.getString(R.string.save_dialog_error)) //cannnot save
                }
            }
        })
    }

    /**
     * Toggles the panels on each tap; the view is expected to call startAnimatorWhenTap and
     * finishAnimatorWhenTap around its animation.
     */
    override fun handleViewWhenTapPhoto() {
        if (isPanelAnimatorProcessing) return
        if (isPanelHided) {
            mDetailPictureView?.showBottomAndTopViewWhenTap()
        } else {
            mDetailPictureView?.hideBottomAndTopViewWhenTap()
        }
        isPanelHided = !isPanelHided
    }

    override fun startAnimatorWhenTap() {
        isPanelAnimatorProcessing = true
    }

    override fun finishAnimatorWhenTap() {
        isPanelAnimatorProcessing = false
    }

    
    //Util
    private fun requestImageDetail() {
        // Chat and backstage pictures have no buzz detail to load, so only MY_OWN, USER and
        // TIMELINE pages make this request.
        if (mPictureType == PICTURE_TYPE.CHAT_GALLERY ||
                mPictureType == PICTURE_TYPE.CHAT_DETAIL ||
                mPictureType == PICTURE_TYPE.BACKSTAGE) {
            return
        }
        val position = mPosition // prevent data change while call api
        val request = BuzzDetailRequest(mList[position].mImage.buzzId?: "", 0)
        api?.loadBuzzDetail(LOAD_BUZZ_DETAIL_REQUEST,
                request,
                { call, error ->
                    //nothing
                },
                { call, response ->
                    if (response.isSuccess) {
                        // Writes into the index captured when the request was sent, while
                        // updateActionLayout below renders whichever page is current now.
                        mList[position].mDetail = response.data
                        if (!isChangePage) {
                            mDetailPictureView?.showUserAvatar(mList[position].mDetail?.avatarId?: "", mList[position].mDetail?.gender?: UserConst.NO_GENDER)
                            isChangePage = true
                        }
                        updateActionLayout()
                    }
                })
    }

    /**
     * The point-action reply decides whether save is free or paid and whether liking is allowed,
     * so it is fetched on every page change.
     */
    private fun requestActionPoint() {
        val position = mPosition //prevent data change while call api
        val request = GetPointActionRequest(mList[position].mImage.imgId ?: "")
        api?.loadActionPoint(LOAD_POINT_ACTION_REQUEST, request,
                { call, error ->
                    //nothing
                },
                { call, response ->
                    if (response.isSuccess) {
                        mList[position].mPointAction = response.data
                        updateActionLayout()
                    }
                })
    }

    private fun deleteImage() {
        // Backstage pictures are removed by image id under one action name, while other types
        // delete the buzz post by buzz id; on success the screen closes and asks for a refresh.
        val deleteRequest = if (mPictureType == PICTURE_TYPE.BACKSTAGE)
            DeletePictureRequest("rmv_bckstg", null, mList[mPosition].mImage.imgId)
            else DeletePictureRequest("del_buzz", mList[mPosition].mImage.buzzId)
        api?.deletePicture(DELETE_PICTURE, deleteRequest,
                { call, error ->
                    //nothing
                },
                { call, response ->
                    if (response.isSuccess) {
                        mDetailPictureView?.back(needRefreshData = true)
                    }
                })
    }

    /**
     * Liking needs the point-action data; without it the click is dropped. The action toggles the
     * current state: liked (1) sends 0 and otherwise sends 1, and the local flag changes only
     * after the server succeeds.
     */
    private fun likeImage() {
        val position = mPosition
        if (mList[position].mPointAction == null) {
            //not enough point to like
            return
        }

        //enable/disable like
        val action = if (mList[position].mDetail?.isLike == 1) {
            0
        } else {
            1
        }
        val request = LikeBuzzRequest(mList[position].mImage.buzzId ?: "", action)
        api?.likeBuzz(DELETE_PICTURE, request,
                { call, error ->
                    //ignore all errors
                },
                { call, response ->
                    if (response.isSuccess) {
                        //success
                        mList[position].mDetail?.isLike = action
                        updateActionLayout()
                    }
                })
    }

    /**
     * A successful report closes the screen with a refresh request; a failure changes nothing.
     */
    private fun reportImage(reason: Int) {
        val request = ReportRequest(mList[mPosition].mImage.imgId ?: "", reason, 1)
        api?.report(REPORT_PICTURE, request,
                { call, error ->
                    //nothing
                },
                { call, response ->
                    if (response.isSuccess) {
                        mDetailPictureView?.back(needRefreshData = true) //the same as delete image logic
                    }
                })
    }

    /**
     * Sends the chosen image with its MD5 checksum through ImageUploader, whose three callbacks
     * handle start, reply and failure; the loader is hidden in both end paths.
     */
    private fun uploadAvatar(imageUri: Uri) {
        val checkSum = Utilities.getMD5EncryptedString(imageUri)
        val request = UploadImageRequest(UserPrefs.get().token, UploadImageRequest.AVATAR, imageUri, checkSum)
        ImageUploader({
            mDetailPictureView?.showDataLoading()
        }, { response: ApiResponse<UploadImageResponse> ->
            mDetailPictureView?.hideDataLoading()
            if (response.isSuccess) {
                //update view or show wait for approved
                val data = response.data
                // An approved upload becomes the stored avatar at once; a missing reply body or
                // any isApproved value other than 1 shows the waiting-for-approval dialog instead.
                if (data == null || data.isApproved != 1) {
                    mDetailPictureView?.showWaitForApprovedDialog()
                } else {
                    UserPrefs.get().avatarId = data.imgId
                    mDetailPictureView?.back(needRefreshData = false)
                }
            } else {
                //show error
                mDetailPictureView?.showUploadFailedMessage()
            }
        }, {
            mDetailPictureView?.hideDataLoading()
            mDetailPictureView?.showUploadFailedMessage()
        }).execute(request)
    }

    /**
     * Uses the index captured before the call, so the stored avatar id becomes the picture that
     * was tapped even if the page changed meanwhile.
     */
    private fun updateAvatar() {
        val position = mPosition
        val request = UpdateAvatarRequest(mList[position].mImage.imgId)
        api?.updateAvatar(UPDATE_AVATAR, request,
                { call, error ->
                    // EMPTY
                },
                { call, response ->
                    if (response.isSuccess) {
                        //success and update user info
                        UserPrefs.get().avatarId = mList[position].mImage.imgId
                        updateActionLayout()
                    }
                })
    }

    /**
     * Charges the save on the server first; on success it stores the returned point balance,
     * queues the picture and downloads at once only when storage permission is already granted,
     * otherwise savePicture can run after SAVE_PERFORM.
     */
    private fun requestSavePicture(pointAction: Int? = null) {
        val position = mPosition
        val saveRequest = SaveImageRequest(mList[position].mImage.imgId ?: "")
        api?.savePicture(SAVE_PICTURE, saveRequest,
                { call, error ->
                    //EMPTY
                },
                { call, response ->
                    if (response.isSuccess) {
                        // set point for user
                        val data: SaveImageResponse? = response.data

                        if (data != null) {
                            UserPrefs.get().numberPoint = data.point
                        }

                        mSaveImagePosition = position

                        if (mDetailPictureView?.hasPermissionToSaveImage() == true) {
                            savePerform()
                        }
                    } else {
                        // save code api error for use in RETRY function
                        codeApiResponse = response.code

                        // show buy point dialog
                        pointAction?.let {
                            mDetailPictureView?.showSaveConfirmDialogForNoPoint(it)
                        }
                    }

                })
    }

    /**
     * Acts only on code 70; users whose stored gender is 1 get the not-enough-point dialog and all
     * others go to the buy-point dialog.
     */
    private fun checkServerNotEnoughtMoney(code: Int) {
        if (code == 70) {
            if (UserPrefs.get().gender == 1) {
                mDetailPictureView?.showNotEnoughPointDialog()
            } else {
                mDetailPictureView?.openDialogBuyPoint(8)
            }
        }
    }

    /**
     * Posts to the main looper so the dialog and loader changes run on the UI thread whichever
     * thread delivered the download callback.
     */
    private fun finishDownloadImage(message: String) {
        Handler(Looper.getMainLooper()).post {
            mDetailPictureView?.showSaveDoneDialog(message)
            mDetailPictureView?.hideDataLoading()
        }
    }

    /**
     * The string constants are loader ids that tag each API request; onDestroyView cancels
     * requests by such an id.
     */
    companion object {
        const val INVALID_POSITION = -1
        const val DOWNLOAD_IMAGE = "download_image"
        const val TAG = "DetailPicturePresenter"
        const val LOAD_IMAGE_LIST = "load_image_list"
        const val DELETE_PICTURE = "delete_picture"
        const val REPORT_PICTURE = "report_picture"
        const val LOAD_BUZZ_DETAIL_REQUEST = "load_buzz_detail_request"
        const val LOAD_POINT_ACTION_REQUEST = "load_point_action_request"
        const val LOAD_BASIC_INFO = "load_basic_info"
        const val SAVE_PICTURE = "save_picture"
        const val UPDATE_AVATAR = "update_avatar"

        /**
         * Read from the Bundle in the constructor; every when over it in this class is exhaustive,
         * so a new value needs a branch in each of them.
         */
        enum class PICTURE_TYPE {
            MY_OWN,
            USER,
            CHAT_GALLERY,
            TIMELINE,
            CHAT_DETAIL,
            BACKSTAGE
        }
    }
}
