/*
 * Runs a three-tab timeline screen (all, favorite, own posts), keeping the selected tab in step
 * with the pager, reading and toggling an only-me mode through Api, and posting new buzzes. A text
 * post goes straight to addBuzz, while a post with an image goes through uploadAvatarToServer,
 * then handleUploadImage, then addBuzz. mSelectedImageUri, mShareMessage, hasNewPost and
 * isUpdateData carry state between these calls and the view callbacks. initPassiveView must come
 * before the other calls. Once onDestroyView runs, any late callback reaches no view.
 */
package com.alvevel.ui.screens.oldbuzz.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.base.api.Api
import com.base.api.uploader.ImageUploader
import com.base.utils.DialogUtil
import com.base.utils.DirtyWords
import com.base.utils.PermissionGrantUtils
import com.base.utils.Utilities
import com.gui.mediapicker.activities.MediaPickerActivity
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import com.alvevel.ui.screens.buzz.model.AddBuzzRequest
import com.alvevel.ui.screens.buzz.model.GetModeOnlyMeRequest
import com.alvevel.ui.screens.buzz.model.SetModeOnlyMeRequest
import com.alvevel.ui.screens.mypage.presenter.MyPageAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.view.IOldBuzzView

class OldBuzzPresenter(private val api: Api?) : IOldBuzzPresenter {
    /**
     * One request id serves both the text-only and the image addBuzz calls.
     */
    private val ADD_BUZZ_REQUEST = "add.buzz.request"
    companion object {
        /**
         * These indices are the pager positions passed to selectTab, changePage and
         * onPageSelected.
         */
        const val ALL_INDEX = 0
        const val FAVORITE_INDEX = 1
        const val MY_INDEX = 2

        const val GET_MODE_ONLY_ME_REQUEST_ID = "get_mode_only_me_request_id"
        const val SET_MODE_ONLY_ME_REQUEST_ID = "set_mode_only_me_request_id"
    }
    /**
     * Every view call uses ?., so an Api callback that arrives after onDestroyView does nothing.
     */
    private var buzzView: IOldBuzzView? = null

    /**
     * Set through setSelectedTab before onViewCreated; a value outside 0..2 matches no branch
     * there, so no tab is selected.
     */
    var tabSelected: Int = 0

    /**
     * When non-null, postNewBuzz takes the upload path; each failure branch puts the URI back so a
     * retry reuses the same image.
     */
    var mSelectedImageUri: Uri? = null

    /**
     * Set after a successful text post or image upload, and consumed by the first later selection
     * of MY_INDEX.
     */
    var hasNewPost: Boolean = false
    var mShareMessage: String = ""
    var isUpdateData: Boolean = false

    override fun initPassiveView(view: IOldBuzzView) {
        buzzView = view
    }

    override fun onViewCreated() {
        // Determine current tab index
        when (tabSelected) {
            MY_INDEX -> {
                buzzView?.selectTab(MY_INDEX)
                buzzView?.changePage(tabSelected)
            }
            FAVORITE_INDEX -> {
                buzzView?.selectTab(FAVORITE_INDEX)
                buzzView?.changePage(tabSelected)
            }
            ALL_INDEX -> {
                buzzView?.selectTab(ALL_INDEX)
                buzzView?.changePage(tabSelected)
            }
        }

        // Get Only me Mode
        val getRequest = GetModeOnlyMeRequest()
        // A transport error shows the switch off; a successful response with null data also gives
        // false, and an unsuccessful response leaves the switch unchanged.
        api?.getModeOnlyMe(GET_MODE_ONLY_ME_REQUEST_ID, getRequest,
                { requestId, error ->
                    buzzView?.updateOnlyMeMode(false)
                },
                { requestId, baseResponse ->
                    if (baseResponse.isSuccess
                            && buzzView != null) {
                        buzzView?.updateOnlyMeMode(baseResponse.data?.isOnlyMeMode ?: false)
                    }
                })

        // The flag is cleared before showing, so the notice appears at most once while the
        // preference holds.
        if (ReviewPrefs.get().isAlvevelPassReview && AppPrefs.get().isShowTimelineNotice) {
            AppPrefs.get().isShowTimelineNotice = false
            buzzView?.showTimelineNotice()
        }
    }

    override fun setSelectedTab(pageSelected: Int) {
        tabSelected = pageSelected
    }

    override fun onPageSelected(position: Int) {
        // Sync the selected tab with the pager
        when (position) {
            ALL_INDEX -> {
                buzzView?.selectTab(ALL_INDEX)
                // don't display the only-me-mode panel
                buzzView?.showOnlyMeModePanel(false)
            }
            FAVORITE_INDEX -> {
                buzzView?.selectTab(FAVORITE_INDEX)
                // don't display the only-me-mode panel
                buzzView?.showOnlyMeModePanel(false)
            }
            MY_INDEX -> {
                // The reload happens only on the first visit after a post, because the flag is
                // reset right away.
                if (hasNewPost) {
                    buzzView?.changePageReload(MY_INDEX)
                    hasNewPost = false
                }
                buzzView?.selectTab(MY_INDEX)

                // the only-me-mode panel belongs to the user's own posts
                buzzView?.showOnlyMeModePanel(true)
            }

        }
    }

    override fun hasNewSharedBuzz(pathToImage: String, status: String): Boolean {
        pathToImage?.let {
            if (!it.trim { c -> c <= ' ' }.isNullOrEmpty()){
                return true
            }
        }

        status?.let {
            val statusContrainerWhiteSpace: String = status.replace("\u3000", " ")
            if (!statusContrainerWhiteSpace.trim { c -> c <= ' ' }.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    override fun selectImageHandler(shareMessage: String, activity: Activity) {

        mShareMessage = shareMessage
        // The chooser opens only when verify returns true; otherwise nothing opens here, and 4 is
        // the permission request code.
        if (PermissionGrantUtils.verify(activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        4)){
            buzzView?.openChooserMediaFile()
        }
    }

    /**
     * Every selected item is handled in turn, so mSelectedImageUri ends up as the last item's
     * cropped URI; a null uriCropped skips only the thumbnail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UserConst.REQUEST_CODE_GET_IMAGE) {
                val selectMedia = MediaPickerActivity.getMediaItemSelected(data)
                selectMedia?.let {
                    for (imageSelected in selectMedia) {
                        mSelectedImageUri = imageSelected.uriCropped
                        buzzView?.openShareMyStatusView()
                        mSelectedImageUri?.let {
                            buzzView?.setThumbUploadImage(mSelectedImageUri!!)
                        }
                        buzzView?.syncShareButton()
                    }
                }
            }
        }
    }

    /**
     * Dropping the URI and message makes the next postNewBuzz a text-only post unless a new image
     * is picked.
     */
    override fun onCloseShareMyStatusView() {
        mSelectedImageUri = null
        mShareMessage = ""
    }

    private fun isBuzzContentValid(buzzContent: String, context: Context): Boolean {
        return !Utilities.isContainDirtyWord(DirtyWords.LIST_TIMELINE_BANNED, buzzContent, context)
    }

    /**
     * Content containing a banned word returns without any view callback. The api parameter
     * shadows the constructor field for both posting paths.
     */
    override fun postNewBuzz(content: String, api: Api?, context: Context) {
        if (!isBuzzContentValid(content, context)) {
            return
        }
        mShareMessage = content

        if (mSelectedImageUri == null) {
            if (mShareMessage.isNotEmpty()) {
                // The second argument is 0 here and 1 in handleUploadImage.
                val request = AddBuzzRequest(mShareMessage, 0)
                api?.addBuzz(ADD_BUZZ_REQUEST, request,
                        { requestId, error ->
                            buzzView?.enableButtonSendBuzz()
                            // A transport failure is reported as error code 1.
                            buzzView?.showErrorDialog(1)
                        },
                        { requestId, postResponse ->
                            if (postResponse.code != 0){
                                buzzView?.showErrorDialog(postResponse.code)
                                buzzView?.enableButtonSendBuzz()
                                return@addBuzz
                            }
                            // Marks the My tab for one reload the next time it is selected.
                            // isUpdateData is reported to MyPageAlvevelFragment in onBack.
                            hasNewPost = true
                            buzzView?.enableButtonSendBuzz()
                            buzzView?.closeShareMyStatusView()
                            isUpdateData = true

                            // From the favorites tab the pager is moved to ALL_INDEX with a
                            // reload; on any other tab the current list is reloaded.
                            if (tabSelected == FAVORITE_INDEX) {
                                buzzView?.changePageReload(ALL_INDEX)
                            } else {
                                buzzView?.reloadBuzzList()
                            }
                        })
            }
        } else {
            // A null api returns early and keeps the selected image.
            if (api == null) return
            mSelectedImageUri?.let {
                uploadAvatarToServer(mSelectedImageUri!!, api, context)
                // Cleared before the upload finishes, so hasImagePath is false while it is in
                // flight; the failure branches restore it.
                mSelectedImageUri = null
            }
        }
    }

    private fun uploadAvatarToServer(imageUri: Uri, api: Api, context: Context) {
        // The first lambda shows the loading indicator, the second handles the server response by
        // its code, and the third handles an upload error code.
        val imageUploader = ImageUploader({
            buzzView?.showLoadingUploadImage()
        }, {
            if (it.code != 0){
                buzzView?.showErrorDialog(it.code)
                buzzView?.enableButtonSendBuzz()
                buzzView?.hiddenLoadingUploadImage()
                mSelectedImageUri = imageUri
                return@ImageUploader
            }
            // Set on upload success even though the buzz itself is added later by
            // handleUploadImage.
            hasNewPost = true
            buzzView?.hiddenLoadingUploadImage()
            mSelectedImageUri = null
            it.data?.let { uploadImageResponse ->
                handleUploadImage(uploadImageResponse, api, imageUri)
            }
        }, { errorCode ->
            mSelectedImageUri = imageUri
            buzzView?.enableButtonSendBuzz()
            buzzView?.hiddenLoadingUploadImage()
            // Code 30 gets an alert dialog with its own text, and any other code gets a long
            // toast.
            if (errorCode == 30) {
                val content = context.resources.getString(R.string.upload_image_error_content)
                DialogUtil.showAlertDialog(context, message = content)
            } else {
                val message = context.resources.getString(R.string.upload_fail)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        })

        // The image id is an MD5 string computed from the image URI.
        val imageId = Utilities.getMD5EncryptedString(imageUri)
        val token: String? = UserPrefs.get().token
        // Without a stored token, params is null and execute receives null.
        val params = token?.let { UploadImageRequest(it, UploadImageRequest.UPLOAD_FILE, imageUri, imageId) }
        imageUploader.execute(params)
    }

    private fun handleUploadImage(uploadImageResponse: UploadImageResponse, api: Api, imageUri: Uri) {
        // The message is attached only when it is non-empty; otherwise the buzz carries only the
        // image id.
        val buzzRequest = if (mShareMessage.isNotEmpty()){
            AddBuzzRequest(uploadImageResponse.imgId, 1, mShareMessage)
        }
        else AddBuzzRequest(uploadImageResponse.imgId, 1)

        // On a transport error only the send button is re-enabled; no dialog is shown and the
        // image URI is not restored.
        api.addBuzz(ADD_BUZZ_REQUEST, buzzRequest,
                { requestId, error ->
                    buzzView?.enableButtonSendBuzz()
                },
                { requestId, postResponse ->
                    if (postResponse.code != 0){
                        buzzView?.showErrorDialog(postResponse.code)
                        buzzView?.enableButtonSendBuzz()
                        // Restoring the URI lets the user resend the post with the same image.
                        mSelectedImageUri = imageUri
                        return@addBuzz
                    }
                    isUpdateData = true
                    // The message is cleared only after the server accepts the buzz.
                    mShareMessage = ""
                    buzzView?.closeShareMyStatusView()
                    if (tabSelected == FAVORITE_INDEX) {
                        buzzView?.changePageReload(ALL_INDEX)
                    } else {
                        buzzView?.reloadBuzzList()
                    }

                    buzzView?.enableButtonSendBuzz()
                })
    }

    /**
     * The flag reaches the target as a fake onActivityResult with request code 1 and the extra
     * "load_data_again"; any other target type gets nothing.
     */
    override fun onBack(targetFragment: Fragment?) {
        // Send the isUpdateData flag back to MyPageAlvevelFragment
        if (targetFragment is MyPageAlvevelFragment) {
            val intent = Intent()
            intent.putExtra("load_data_again", isUpdateData)
            targetFragment?.onActivityResult(1, Activity.RESULT_OK, intent)
        }
    }

    override fun hasImagePath(): Boolean {
        return mSelectedImageUri != null
    }

    /**
     * When the arguments hold "page.select" the screen shows a back arrow, and otherwise the menu
     * icon.
     */
    override fun showLeftIconActionbar(arguments: Bundle?): Int {
        if (arguments?.containsKey("page.select") == true) {
            return R.drawable.ic_back_arrow
        }
        return R.drawable.ic_menu_left
    }

    /**
     * The switch is disabled while the request runs. A transport error or an unsuccessful response
     * flips it back to !isOnlyMeMode, and it is re-enabled in every outcome.
     */
    override fun updateOnlyMeMode(isOnlyMeMode: Boolean) {
        buzzView?.enableSwitchOnlyMeMode(false)
        val request = SetModeOnlyMeRequest(isOnlyMeMode)
        api?.setModeOnlyMe(SET_MODE_ONLY_ME_REQUEST_ID, request,
                { requestId, error ->
                    buzzView?.updateOnlyMeMode(!isOnlyMeMode)
                    buzzView?.enableSwitchOnlyMeMode(true)
                },
                { requestId, baseResponse ->
                    if (!baseResponse.isSuccess) {
                        buzzView?.updateOnlyMeMode(!isOnlyMeMode)
                    }
                    buzzView?.enableSwitchOnlyMeMode(true)
                })
    }

    /**
     * Dropping the view reference turns pending Api callbacks into no-ops.
     */
    override fun onDestroyView() {
        buzzView = null
    }

    /**
     * These lifecycle hooks keep no state, so nothing survives in a saved instance state.
     */
    override fun onCreate(arguments: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

}
