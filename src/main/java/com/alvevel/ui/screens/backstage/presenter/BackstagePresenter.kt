/*
 * Runs the backstage gallery screen for a passive IBackstageView: it decides whether the gallery
 * is the signed-in user's own, another user's unlocked one, or a locked one, and then fills the
 * image list to match. Data moves along a fixed chain: onCreate reads the arguments, initData
 * calls getUserInfo, then checkUnlock, then handleCheckUnlock, which sets mBackstageStatus and
 * either pages real images or pads the list with placeholders. mImgs is handed to the view once
 * and then changed in place, and each change is followed by updateMoreImages. A loader id travels
 * with every image request and picks which handler applies the response. Unlocking, uploading and
 * activity results re-enter the same chain to rebuild the list.
 */
package com.alvevel.ui.screens.backstage.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.base.api.Api
import com.base.api.uploader.ImageUploader
import com.base.navigation.NavigationManager
import com.base.utils.Utilities
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.CheckUnlockRequest
import com.alvevel.ui.models.CheckUnlockResponse
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.screens.backstage.models.BackstageImagesRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.models.UnlockRequest
import com.alvevel.ui.screens.backstage.models.UnlockResponse
import com.alvevel.ui.screens.backstage.models.UserInfoRequest
import com.alvevel.ui.screens.backstage.models.UserInfoResponse
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.backstage.passiveView.IBackstageView
import kotlin.math.abs

class BackstagePresenter(
    private val api: Api?,
    private val navigationManager: NavigationManager?
) : IBackstagePresenter {

    /**
     * Null before initPassiveView and after onDestroy; every view call goes through ?., so
     * callbacks that arrive after onDestroy change only presenter state.
     */
    private var iBackstageView: IBackstageView? = null

    /**
     * calculatorScroll does not start another page while this is true; the page response clears it.
     */
    var isLoadingPic: Boolean = false


    /**
     * Null until the first successful checkUnlock; while it is null, the show* methods fall
     * through to their empty else branches.
     */
    var mBackstageStatus: BACKSTAGE_STATUS? = null

    /**
     * Created in initData, so refreshData and handleActivityResultData, which clear it, must not
     * run before initData. In UNLOCK_BACKSTAGE it holds empty strings as placeholders rather than
     * image paths.
     */
    protected lateinit var mImgs: ArrayList<String>
    /**
     * Total image count, first taken from the arguments, then replaced by the user-info and
     * check-unlock responses; it caps how many placeholders are shown.
     */
    private var mNumberOfBackstage: Int = 0
    private var mUserInfoResponse: UserInfoResponse? = null

    private var mAvataId: String = ""
    private var mBackstageUserId: String = ""
    private var mBackstageUserName: String = ""
    /**
     * Set to true after a successful unlock or upload, and passed to backToPreviousFragment so the
     * previous screen can tell that data changed.
     */
    private var isNeedRefreshData: Boolean = false
    private var isNeedRequestInfo: Boolean = false
    /**
     * Becomes false once a page comes back empty, which stops calculatorScroll from asking for
     * more pages.
     */
    var isMoreAvailable = true

    override fun initPassiveView(view: IBackstageView) {
        iBackstageView = view
    }

    /**
     * Missing keys fall back to "", 0 or false; a null bundle leaves every field at its declared
     * default.
     */
    override fun onCreate(bundle: Bundle?) {
        if (bundle != null) {
            mBackstageUserId = bundle.getString(KEY_USER_ID, "")
            mBackstageUserName = bundle.getString(KEY_USER_NAME, "")
            mAvataId = bundle.getString(KEY_AVATA, "")
            mNumberOfBackstage = bundle.getInt(KEY_NUMBER_IMG, 0)
            isNeedRequestInfo = bundle.getBoolean(KEY_NEED_REQUEST_INFO, false)
        }
    }

    /**
     * The isInitialized guard keeps images already loaded when initData runs again.
     * mBackstageStatus is normally still null here, so the view is first set up as someone else's
     * gallery. The background avatar is requested only when a token exists.
     */
    override fun initData() {
        if (!::mImgs.isInitialized) {
            mImgs = arrayListOf()
        }
        initBackstageView(mImgs, mBackstageStatus == BACKSTAGE_STATUS.MY_BACKSTAGE)

        getUserInfo()
        UserPrefs.get().getToken()?.let {
            iBackstageView?.showBackgroundAvatar(it, mAvataId)
        }
    }

    fun initBackstageView(imgs: List<String>, isMyBackstage: Boolean) {
        iBackstageView?.initBackstageImages(imgs, isMyBackstage)
    }

    /**
     * Both callbacks end pull-to-refresh. Code 0 with data continues to handleUserInfo, and code
     * 80 leaves the screen. Any code other than 0 or 70 also shows an error dialog, so code 80
     * both navigates back and shows the dialog, while code 0 with null data does nothing.
     */
    private fun getUserInfo() {
        val request = UserInfoRequest(UserPrefs.get().getToken(), mBackstageUserId)
        api?.userInfo(LOADER_ID_USER_INFO, request
            , { call, errorResponse ->
                iBackstageView?.finishPullToRefresh()
            }
        ) { c, response ->
            iBackstageView?.finishPullToRefresh()
            val code = response.code
            if (code == 0 && response.data != null) {
                handleUserInfo(response.data!!)
            } else if (code == 80) {
                userNotExist()
            }
            if (!(code == 0 || code == 70)) {
                iBackstageView?.showErrorDialog(code)
            }
        }
    }

    /**
     * updateData runs before the name, avatar and count are read from the response. The status
     * check starts right away, and the response is stored only afterwards.
     */
    private fun handleUserInfo(data: UserInfoResponse) {
        data.updateData()
        mBackstageUserName = data.userName
        mAvataId = data.avataId
        mNumberOfBackstage = data.backstageNumber
        isNeedRequestInfo = false
        checkUnlock()
        mUserInfoResponse = data
    }

    /**
     * When the viewed id equals the signed-in user's id, the other-user field is sent empty, so
     * the server is asked about the user's own gallery.
     */
    private fun checkUnlock() {
        val userId = UserPrefs.get().getToken()
        val anotherUserId =
            if (mBackstageUserId == UserPrefs.get().getUserId()) "" else mBackstageUserId

        api?.checkUnlock(LOADER_ID_CHECK_UNLOCK, CheckUnlockRequest(userId, anotherUserId)
            , { call, errorResponse ->
                iBackstageView?.finishPullToRefresh()
            }
        ) { c, response ->
            iBackstageView?.finishPullToRefresh()
            val code = response.code
            if (code == 0 && response.data != null) {
                handleCheckUnlock(response.data!!)
            } else if (code == 80) {
                userNotExist()
            }
            if (!(code == 0 || code == 70)) {
                iBackstageView?.showErrorDialog(code)
            }
        }
    }

    private fun userNotExist() {
        iBackstageView?.backToPreviousFragment(isNeedRefreshData)
    }

    /**
     * The owner check comes first, so the user's own gallery is MY_BACKSTAGE whatever isUnlock
     * says. A locked gallery gets at most 100 placeholders: bckstgNum 250 gives 100 and 40 gives
     * 40. Price and bonus are saved to AppPrefs first because showBottomButton and
     * showPriceDescriptionByStatus read them from there, and the status must be set before those
     * show* calls branch on it.
     */
    private fun handleCheckUnlock(data: CheckUnlockResponse) {
        mNumberOfBackstage = data.bckstgNum
        AppPrefs.get().backstagePrice = data.bckstgPri
        AppPrefs.get().backstageBonus = data.bckstgBonus
        if (mBackstageUserId == UserPrefs.get().getUserId()) {
            mBackstageStatus = BACKSTAGE_STATUS.MY_BACKSTAGE
            updatebackstageStatusAndLoadImages()
        } else if (data.isUnlock) {
            mBackstageStatus = BACKSTAGE_STATUS.USER_BACKSTAGE
            updatebackstageStatusAndLoadImages()
        } else {
            mBackstageStatus = BACKSTAGE_STATUS.UNLOCK_BACKSTAGE
            updatebackstageStatusAndLoadImages()
            val numberDummy = if (mNumberOfBackstage > 100) {
                100
            } else {
                mNumberOfBackstage
            }
            addDummyImage(numberDummy)
        }

        showDescriptionByStatus()
        showPriceDescriptionByStatus()
        showBottomButton()
    }

    /**
     * The unlock button with its price appears only for a locked gallery and is hidden for the
     * user's own gallery and for unlocked ones.
     */
    private fun showBottomButton() {
        when (mBackstageStatus) {
            BACKSTAGE_STATUS.MY_BACKSTAGE,
            BACKSTAGE_STATUS.USER_BACKSTAGE ->
                iBackstageView?.hideUnlock()
            BACKSTAGE_STATUS.UNLOCK_BACKSTAGE ->
                iBackstageView?.showUnlock(AppPrefs.get().backstagePrice)
            else -> {
            }
        }
    }

    /**
     * For the user's own gallery, a null bonus leaves the view as it is, a bonus above 0 shows it,
     * and 0 or a negative bonus hides the price text.
     */
    private fun showPriceDescriptionByStatus() {
        when (mBackstageStatus) {
            BACKSTAGE_STATUS.MY_BACKSTAGE -> {
                val bonus = AppPrefs.get().backstageBonus
                bonus?.let {
                    if (bonus > 0) {
                        iBackstageView?.showPriceDescriptionMyBackstage(bonus)
                    } else {
                        iBackstageView?.hidePriceDescription()
                    }
                }
            }
            BACKSTAGE_STATUS.USER_BACKSTAGE,
            BACKSTAGE_STATUS.UNLOCK_BACKSTAGE -> {
                iBackstageView?.showPriceDescription(AppPrefs.get().backstagetime)
            }
            else -> {
            }
        }
    }

    /**
     * Empty strings act as locked placeholders. If number is 0 or less, 1..number is empty and
     * nothing is added, but the view is still told to refresh.
     */
    private fun addDummyImage(number: Int) {
        val dummyImage = ArrayList<String>()
        for (i in 1..number) {
            dummyImage.add("")
        }
        mImgs.addAll(dummyImage)
        iBackstageView?.updateMoreImages()
    }

    /**
     * abs(it) > 0 means any non-zero bonus, negative ones included, which is looser than the > 0
     * test in showPriceDescriptionByStatus. Any isFemale() result other than false hides the
     * description.
     */
    private fun showDescriptionByStatus() {
        when (mBackstageStatus) {
            BACKSTAGE_STATUS.MY_BACKSTAGE -> {
                if (AppPrefs.get().backstageBonus?.let { abs(it) > 0 } == true) {
                    if (UserPrefs.get().isFemale() == false) {
                        iBackstageView?.showDescriptionMyBackstage()
                    } else {// female users don't see the description
                        iBackstageView?.hideDescriptionMyBackstage()
                    }
                } else {
                    iBackstageView?.hideDescriptionMyBackstage()
                }
            }
            BACKSTAGE_STATUS.USER_BACKSTAGE,
            BACKSTAGE_STATUS.UNLOCK_BACKSTAGE -> {
                iBackstageView?.showDescriptionBackstage(mBackstageUserName)
            }
            else -> {
            }
        }
    }

    /**
     * Only other users' galleries are measured, since only their description text includes
     * mBackstageUserName.
     */
    override fun calculatorMeasureDescription(
        tvManageBackstageInfo: TextView,
        formatString: String,
        textViewWidth: Float
    ) {
        if (mBackstageStatus != BACKSTAGE_STATUS.MY_BACKSTAGE) {
            Utilities.measureDescription(
                tvManageBackstageInfo,
                mBackstageUserName, formatString,
                textViewWidth
            )
        }
    }

    /**
     * The view learns whether the user owns the gallery before any page request goes out.
     */
    private fun updatebackstageStatusAndLoadImages() {
        iBackstageView?.updateBackstageStatus(mBackstageStatus == BACKSTAGE_STATUS.MY_BACKSTAGE)
        if (mBackstageStatus == BACKSTAGE_STATUS.UNLOCK_BACKSTAGE) return // ko load ảnh nào
        loadListBackstageImage()
    }

    /**
     * childCount counts the items after the last visible one: a total of 50 with position 42 gives
     * 8, and 8 ≤ 10 triggers a load. A locked gallery adds placeholders instead of sending a
     * request, in chunks of at most 100: with 250 expected and 100 present it adds 100, then 50,
     * then nothing. That branch never sets isLoadingPic, because no response has to clear it.
     */
    override fun calculatorScroll(lastVisibleItemPosition: Int, totalItemCount: Int) {
        val childCount = totalItemCount - lastVisibleItemPosition
        if (childCount <= 10 && isMoreAvailable && !isLoadingPic) {
            if (mBackstageStatus == BACKSTAGE_STATUS.UNLOCK_BACKSTAGE) {
                var imageAdd = mNumberOfBackstage - mImgs.size
                imageAdd = if (imageAdd > 100) {
                    100
                } else {
                    imageAdd
                }
                addDummyImage(imageAdd)
                return
            }
            isLoadingPic = true
            loadListBackstageImage()
        }
    }

    /**
     * The page starts at the current list size. In MY_BACKSTAGE one is subtracted, so 101 entries
     * give startIndex 100. The owner's request passes a null user id and relies on the token, and
     * pages are 100 items long.
     */
    override fun loadListBackstageImage() {
        val userToken = UserPrefs.get().getToken()

        var startIndex = mImgs.size
        // tru 1 image dau tien
        if (mBackstageStatus == BACKSTAGE_STATUS.MY_BACKSTAGE) {
            if (startIndex > 0) {
                startIndex -= 1
            }
        }
        val backstageImagesRequest: BackstageImagesRequest
        when (mBackstageStatus) {
            BACKSTAGE_STATUS.MY_BACKSTAGE -> backstageImagesRequest = BackstageImagesRequest(userToken, null, startIndex, 100)
            BACKSTAGE_STATUS.USER_BACKSTAGE -> backstageImagesRequest = BackstageImagesRequest(userToken, mBackstageUserId, startIndex, 100)
            else -> {
                backstageImagesRequest =
                    BackstageImagesRequest(userToken, mBackstageUserId, startIndex, 100)
            }
        }
        loadListBackstageImage(LOADER_ID_BACKSTAGE_IMAGES, backstageImagesRequest)
    }

    /**
     * The loader id decides which handler applies the data, and only the paging loader clears
     * isLoadingPic, in both the error and success callbacks.
     */
    private fun loadListBackstageImage(
        loaderId: String,
        backstageImagesRequest: BackstageImagesRequest
    ) {
        api?.backstageImages(loaderId, backstageImagesRequest
            , { call, errorResponse ->
                if (loaderId == LOADER_ID_BACKSTAGE_IMAGES) isLoadingPic = false
                iBackstageView?.finishPullToRefresh()
            }
        ) { c, response ->
            if (loaderId == LOADER_ID_BACKSTAGE_IMAGES) isLoadingPic = false
            iBackstageView?.finishPullToRefresh()
            val code = response.code
            if (code == 0 && response.data != null) {
                // Each element of the response is turned into a string with toString before it
                // reaches the handlers.
                handleLoadBackstageImages(loaderId, response.data!!.map { it.toString() })
            } else if (code == 80) {
                userNotExist()
            }
            if (!(code == 0 || code == 70))
                iBackstageView?.showErrorDialog(code)
        }
    }


    private fun handleLoadBackstageImages(loaderId: String, data: List<String>) {
        when (loaderId) {
            LOADER_ID_BACKSTAGE_IMAGES -> handleLoadImage(data)
            LOADER_ID_BACKSTAGE_IMAGES_ADD -> handleLoadImageAdd(data)
            LOADER_ID_BACKSTAGE_IMAGES_NEW -> handleLoadImageNew(data)
        }
    }

    /**
     * Puts the newest uploaded image at the front and counts it. An empty response changes
     * nothing.
     */
    private fun handleLoadImageAdd(data: List<String>) {
        if (data.isNotEmpty()) {
            mImgs.add(0, data[0])
            iBackstageView?.updateMoreImages()
            mNumberOfBackstage += 1
        }
    }

    /**
     * Runs after an unlock. The placeholders are overwritten in place and any extras are removed
     * from the end. Example: 100 placeholders and 60 results leave 60 real paths and a count of
     * 60. With 100 placeholders and 120 results, only the first 100 are copied and the count stays
     * 100.
     */
    private fun handleLoadImageNew(data: List<String>) {
        mBackstageStatus = BACKSTAGE_STATUS.USER_BACKSTAGE
        showDescriptionByStatus()
        showPriceDescriptionByStatus()
        showBottomButton()

        val numberNewImg = data.size
        val oldImage = mImgs.size
        val subtract = oldImage - numberNewImg

        for (i in 0 until Math.min(numberNewImg, oldImage)) {
            mImgs[i] = data[i]
        }
        if (subtract > 0) {
            for (i in 1..subtract) {
                mImgs.removeAt(mImgs.size - 1)
            }
        }
        iBackstageView?.updateMoreImages()
        mNumberOfBackstage = mImgs.size
    }

    /**
     * An empty page sets isMoreAvailable to false. The contains check skips paths already in the
     * list, for example when a page overlaps the previous one after the owner's start-index shift.
     */
    private fun handleLoadImage(listImage: List<String>) {
        val isResultEmpty = listImage.size
        isMoreAvailable = isResultEmpty > 0
        for (i in 0 until listImage.size) {
            val imagePath = listImage[i]
            if (!mImgs.contains(imagePath)) {// hack add dup ảnh
                mImgs.add(imagePath)
            }
        }
        iBackstageView?.updateMoreImages()
        isLoadingPic = false
    }

    /**
     * Does nothing unless the gallery is locked. On code 70 a point dialog is shown, but only
     * while the active page still has an activity: gender 1 gets showNotEnoughPointDialog and any
     * other value gets showDialogBuyPoint.
     */
    override fun unlockBackstage() {
        if (mBackstageStatus != BACKSTAGE_STATUS.UNLOCK_BACKSTAGE) return
        //not unlock
        val userId = UserPrefs.get().getToken()
        val request = UnlockRequest(userId, null, mBackstageUserId, null)
        api?.unlockBackstage(LOADER_ID_UNLOCK_BACKSTAGE, request
            , { call, errorResponse ->
                iBackstageView?.finishPullToRefresh()
            }
        ) { c, response ->
            iBackstageView?.finishPullToRefresh()
            val code = response.code
            if (code == 0 && response.data != null) {
                handleUnlockBackstage(response.data!!)
            } else if (code == 80) {
                userNotExist()
            }
            if (code == 0 || code == 70) {
            } else {
                iBackstageView?.showErrorDialog(code)
            }
            if (code == 70) {
                val current = navigationManager?.getActivePage()
                if (current != null && current.activity != null) {
                    if (UserPrefs.get().getGender() == 1) {
                        iBackstageView?.showNotEnoughPointDialog()
                    } else {
                        iBackstageView?.showDialogBuyPoint()
                    }
                }
            }
        }
    }

    /**
     * Stores the point balance from the response, then asks for images from index 0 with size
     * mNumberOfBackstage, so a single request replaces every placeholder through the NEW loader.
     */
    private fun handleUnlockBackstage(data: UnlockResponse) {
        isNeedRefreshData = true
        UserPrefs.get().setNumberPoint(data.point)
        loadListBackstageImage(
            LOADER_ID_BACKSTAGE_IMAGES_NEW,
            BackstageImagesRequest(
                UserPrefs.get().getToken(),
                mBackstageUserId, 0, mNumberOfBackstage
            )
        )
    }

    /**
     * checkUnlock sets the status again and either reloads pages or adds the placeholders back.
     */
    override fun refreshData() {
        mImgs.clear()
        checkUnlock() // load ảnh cho vào bên trong checkUnlock khi backstage là của mình hoặc mở khoá
    }

    /**
     * Only RESULT_OK is handled. For code 6, each picked item is uploaded, using the cropped uri
     * when there is one and the original otherwise. For code 7, missing data means a full refresh,
     * an extra of 0 also refreshes, 1 reloads pages from the start, and -1 is ignored.
     */
    override fun handleActivityResultData(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == 6) { // picked images to upload
                val images = MediaPickerActivity.getMediaItemSelected(data)
                if (images != null) {
                    for (mediaItem in images) {
                        var uri = mediaItem.uriCropped
                        if (uri == null) {
                            uri = mediaItem.uriOrigin
                        }
                        if (uri != null) {
                            uploadAvatarToServer(uri)
                        }
                    }
                }
            } else if (requestCode == 7) { // back from picture detail
                if(data == null)
                {
                    refreshData()
                    return
                }
                    val data: Int =
                        data.getIntExtra(KEY_BUNDER_BACKSTAGE, -1)

                    if (data != -1) {
                        when (data) {
                            0  //click lock
                            -> {
                                refreshData()
                            }
                            1 // view delete
                            -> {
                                mImgs.clear()
                                loadListBackstageImage()
                            }
                        }
                    }
            } else // refresh sau khi xoa anh
                if (requestCode == BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE_AFTER_DELETE) {
                    if (data?.getBooleanExtra(BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE, false)!!) {
                        refreshData()
                        isNeedRequestInfo =
                            false // thuc hien xong api checkUnlock trong refreshData()
                    }
                }
        }
    }

    /**
     * The three lambdas show the uploading dialog, handle the returned body, and show the failure
     * dialog. isNeedRefreshData is set for every returned body. Only isApproved == 1 fetches the
     * new image at once; a null body, a null flag or any other value shows the upload-done dialog.
     * A null token passes null to execute.
     */
    private fun uploadAvatarToServer(imageUri: Uri) {
        val imageUploader = ImageUploader(
            {
                iBackstageView?.showUploadingDialog()
            },
            { data ->
                iBackstageView?.hideUploadingDialog()
                isNeedRefreshData = true
                val body = data.data
                var isAutoApproved = false
                if (body != null) {
                    val isApproved = body.isApproved
                    if (isApproved != null && isApproved == 1) {
                        isAutoApproved = true
                    }
                }
                if (isAutoApproved) {

                    loadNewBackstageImage()

                } else {
                    iBackstageView?.showDialogUploadImageDone()

                }
            },
            {
                iBackstageView?.hideUploadingDialog()
                iBackstageView?.showDialogUploadImageFail()
            })

        val filePathEncode = Utilities.getMD5EncryptedString(imageUri)
        val tokenKey = UserPrefs.get().getToken()
        imageUploader.execute(
            if (tokenKey == null) null else UploadImageRequest(
                tokenKey,
                UploadImageRequest.BACKSTAGE,
                imageUri,
                filePathEncode
            )
        )
    }

    /**
     * Asks for one image from index 0, which handleLoadImageAdd then places at the front of the
     * list.
     */
    private fun loadNewBackstageImage() {
        loadListBackstageImage(
            LOADER_ID_BACKSTAGE_IMAGES_ADD
            , BackstageImagesRequest(
                UserPrefs.get().getToken(),
                mBackstageUserId, 0, 1
            )
        )
    }

    /**
     * Locked placeholders cannot be opened. Every entry becomes an Image whose flag says whether
     * the gallery belongs to the user.
     */
    override fun detailPicture(position: Int) {
        if (mBackstageStatus == BACKSTAGE_STATUS.UNLOCK_BACKSTAGE) //not detail picture in this TH
            return
        val mImgs = mImgs
        val images = ArrayList<Image>()
        for (s in mImgs) {
            val image = Image(s, null,
                mBackstageStatus == BACKSTAGE_STATUS.MY_BACKSTAGE,false
            )
            images.add(image)
        }
        iBackstageView?.gotoDetailPicture(position, images, mBackstageUserId)
    }

    /**
     * Navigates back itself, passing isNeedRefreshData, and returns false.
     */
    override fun onHandleBack(): Boolean {
        iBackstageView?.backToPreviousFragment(isNeedRefreshData)
        return false
    }

    override fun onDestroy() {
        iBackstageView = null
    }

    /**
     * Writes nothing to outState.
     */
    override fun onSavedInstanceState(outState: Bundle?) {
    }

    /**
     * Argument keys match those read in onCreate, and loader ids route responses in
     * handleLoadBackstageImages.
     */
    companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_AVATA = "avata"
        const val KEY_NUMBER_IMG = "number_img"
        const val KEY_NEED_REQUEST_INFO = "need_request_info"

        const val LOADER_ID_USER_INFO = "loader_id_user_info"
        const val LOADER_ID_CHECK_UNLOCK = "loader_id_check_unlock"
        const val LOADER_ID_BACKSTAGE_IMAGES = "loader_id_backstage_images"
        const val LOADER_ID_UNLOCK_BACKSTAGE = "loader_id_unlock_backstage"
        const val LOADER_ID_BACKSTAGE_IMAGES_NEW = "loader_id_backstage_images_new"
        const val LOADER_ID_BACKSTAGE_IMAGES_ADD = "loader_id_backstage_images_add"

        /**
         * These values match the extra checked for request code 7 in handleActivityResultData.
         */
        const val KEY_BUNDER_BACKSTAGE = "backstage_data"
        const val BUNDER_BACKSTAGE_NOT_SET = -1
        const val BUNDER_BACKSTAGE_LOCK = 0
        const val BUNDER_BACKSTAGE_DELETE = 1

        /**
         * MY_BACKSTAGE is the signed-in user's own gallery, USER_BACKSTAGE is another user's
         * unlocked gallery, and UNLOCK_BACKSTAGE is a locked one shown with placeholders.
         */
        enum class BACKSTAGE_STATUS {
            MY_BACKSTAGE,
            USER_BACKSTAGE,
            UNLOCK_BACKSTAGE
        }
    }

}
