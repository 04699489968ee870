/*
 * Loads a user's images page by page from the server into one ProfilePictureData and drives an
 * attached gallery view: it toggles loading dialogs, pushes list updates and opens detail or
 * unlock screens. onCreate must run before initData or refreshData, because the picture data is
 * only assigned there. The data's kind picks the endpoint: profile images and galleries use
 * publicImages, everything else uses sendImages. isLoadingPic and isMoreAvailable decide whether a
 * scroll may request another page. Tapping an image opens a detail screen directly, or first goes
 * through checkUnlock and then unlock.
 */
package com.alvevel.ui.screens.gallery.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.base.api.Api
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.CheckUnlockRequest
import com.alvevel.ui.models.CheckUnlockResponse
import com.alvevel.ui.models.ProfilePictureData
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.models.UnlockRequest
import com.alvevel.ui.screens.backstage.models.UnlockResponse
import com.alvevel.ui.screens.backstage.passiveView.BackstageManagementAlvevelFragment
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.gallery.models.PublicImagesRequest
import com.alvevel.ui.screens.gallery.models.SendImagesRequest
import com.alvevel.ui.screens.gallery.models.SendImagesResponse
import com.alvevel.ui.screens.gallery.passiveView.IGalleryView

class GalleryPresenter(
        private val api: Api?,
) : IGalleryPresenter {

    /**
     * Cleared in onDestroyView, and every use is a safe call, so a network callback that arrives
     * after the view is gone touches no UI.
     */
    private var iGalleryView: IGalleryView? = null

    /**
     * Set before each page request and cleared in completedLoadingData on both callbacks, so
     * calculatorScroll cannot start a second page while one is in flight.
     */
    var isLoadingPic = false

    /**
     * Accessing this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mProfilePictureData: ProfilePictureData

    /**
     * Only the page handlers change this, setting it from whether the latest page was empty.
     */
    var isMoreAvailable = true

    companion object {
        const val LOADER_ID_SEND_IMAGES = "loader_id_send_images"

        const val LOADER_ID_PUBLIC_IMAGES = "loader_id_public_images"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mProfilePictureData = ProfilePictureData()
        // Saved state, when present, replaces the empty default.
        savedInstanceState?.let { initDataFromBundle(it) }
    }

    private fun initDataFromBundle(bundle: Bundle) {
        // A null result from newInstance keeps the empty instance created in onCreate.
        ProfilePictureData.newInstance(bundle)?.let { mProfilePictureData = it }

        // getBoolean yields false when the key is absent, so a restored bundle without it disables
        // the flag, while no bundle at all leaves the initializer's true.
        isEnabledViewFromRanking = bundle.getBoolean("is.enable.view.from.ranking")
    }

    private var isEnabledViewFromRanking: Boolean = true
    override fun isEnabledViewFromRanking() = isEnabledViewFromRanking
    override fun setEnabledViewFromRanking(isEnabled: Boolean) {
        isEnabledViewFromRanking = isEnabled
    }

    override fun initPassiveView(view: IGalleryView) {
        this.iGalleryView = view

    }

    override fun initData() {
        // Whatever is already held, such as images restored from a bundle, is shown before the
        // first page is fetched again.
        initPhotosView(mProfilePictureData.mImages)
        loadDataFromServer(true)

    }

    override fun refreshData() {
        // Clearing first means the fresh first page replaces the list rather than being appended
        // to stale images.
        mProfilePictureData.resetImages()
        iGalleryView?.updateMoreImages()
        loadDataFromServer(true)

    }


    private fun loadDataFromServer(firstLoad: Boolean) {
        // Without a user id no request is made and the loading state is never entered.
        val userId = mProfilePictureData.userId ?: return
        if (mProfilePictureData.isProfileImage() || mProfilePictureData.isGallery()) {
            loadPublicImages(userId, firstLoad)
        } else {
            loadSendImages(userId, firstLoad)
        }
    }


    private fun initPhotosView(images: ArrayList<Image>) {
        iGalleryView?.initPhotosView(images, (mProfilePictureData.isProfileImage() || mProfilePictureData.isGallery()), mProfilePictureData.gender)

    }


    private fun loadPublicImages(userId: String, firstLoad: Boolean) {
        // The offset is the number of images already held, e.g. 48 loaded gives skip 48, take 24;
        // a first load restarts at 0.
        var skip = mProfilePictureData.mImages.size
        if (firstLoad) {
            skip = 0
            iGalleryView?.showLoadingDialog()
        }
        isLoadingPic = true
        // A blank user id leaves the request's user id at its default
        val request = if (userId.isBlank()) {
            PublicImagesRequest(UserPrefs.get().token, skip = skip, take = 24)
        } else {
            PublicImagesRequest(UserPrefs.get().token, userId, skip, 24)
        }
        // The first callback ignores its arguments and only ends the loading state; the second
        // also merges the page when code is 0 and data is non-null, so the dialog and refresh
        // indicator end either way.
        api?.publicImages(LOADER_ID_PUBLIC_IMAGES, request, { _, _ ->

                iGalleryView?.refreshCompletion()
                completedLoadingData(firstLoad)

        }, { _, response ->
                if (response.code == 0 && response.data != null) {
                    handlePublicImages(response.data as List<Image>)
                }
                iGalleryView?.refreshCompletion()
                completedLoadingData(firstLoad)

        })
    }

    /**
     * The loading dialog is shown only for first loads, so it is hidden only then.
     */
    private fun completedLoadingData(firstLoad: Boolean) {
        isLoadingPic = false
        if (firstLoad) {
            iGalleryView?.hideLoadingDialog()
        }

    }


    private fun handlePublicImages(images: List<Image>) {
        // An empty page stops further scroll-triggered loads.
        isMoreAvailable = images.isNotEmpty()
        isLoadingPic = false
        mProfilePictureData.addImages(images)
        // numberOfImage is set to the count of images now held after the merge.
        mProfilePictureData.numberOfImage = mProfilePictureData.mImages.size
        val numberImageServer = mProfilePictureData.mImages.size
        if (numberImageServer > mProfilePictureData.numberOfImage) {
            mProfilePictureData.numberOfImage = numberImageServer
        } else if (numberImageServer == 0) {
            mProfilePictureData.numberOfImage = numberImageServer

        }
        iGalleryView?.updateMoreImages()
    }


    override fun calculatorScroll(lastVisibleItemPosition: Int, totalItemCount: Int) {
        // Loads when the last visible item is within 10 of the end, e.g. 24 items with position 14
        // visible gives 10 and triggers the next page.
        if ((totalItemCount - lastVisibleItemPosition) <= 10) {
            if (isMoreAvailable && !isLoadingPic) {
                loadDataFromServer(false)

            }
        }
    }


    private fun loadSendImages(userId: String, firstLoad: Boolean) {
        var skip = mProfilePictureData.mImages.size
        if (firstLoad) {
            skip = 0
            iGalleryView?.showLoadingDialog()
        }
        isLoadingPic = true
        // Same paging rule as public images: skip is the held count, take is 24.
        val request = SendImagesRequest(userId, skip, 24)
        api?.sendImages(LOADER_ID_SEND_IMAGES, request, { _, _ ->
                iGalleryView?.refreshCompletion()
                completedLoadingData(firstLoad)

        }, { _, response ->
                if (response.code == 0 && response.data != null) {
                    handleSendImages(response.data as SendImagesResponse)
                }
                iGalleryView?.refreshCompletion()
                completedLoadingData(firstLoad)

        })
    }

    private fun handleSendImages(sendImagesResponse: SendImagesResponse) {
        // A null images list leaves the data, isMoreAvailable and the view untouched.
        sendImagesResponse.images?.let { images ->
            isMoreAvailable = images.isNotEmpty()
            isLoadingPic = false
            mProfilePictureData.addImages(images)
            mProfilePictureData.numberOfImage = mProfilePictureData.mImages.size
            val numberImageServer = mProfilePictureData.mImages.size
            if (numberImageServer > mProfilePictureData.numberOfImage) {
                mProfilePictureData.numberOfImage = numberImageServer
            }
            iGalleryView?.updateMoreImages()
        }
    }

    override fun handleSelectedItem(image: Image, position: Int) {
        // Galleries and previous photos open the profile detail screen with the whole list;
        // profile images open the preview directly; other images go through the unlock check
        // unless already unlocked.
        if (mProfilePictureData.isGallery() || mProfilePictureData.isPreviousPhoto()) {
            iGalleryView?.goToDetailPictureProfileScreen(position, mProfilePictureData.mImages, mProfilePictureData.userId.orEmpty())
        } else if (mProfilePictureData.isProfileImage()) {
            showImagePrevious(position)
        } else {
            if (image.isUnlock) {
                showImagePrevious(position)
            } else {
                checkUnlock(image, position)
            }
        }
    }

    private fun showImagePrevious(position: Int) {
        val userId = mProfilePictureData.userId
        // Images belonging to the signed-in user open as MY_OWN; everyone else's open as USER.
        if (userId != null && userId == UserPrefs.get().userId) {
            iGalleryView?.goToDetailPicturePreviousScreen(DetailPicturePresenter.Companion.PICTURE_TYPE.MY_OWN, position, mProfilePictureData.mImages, userId)

        } else {
            iGalleryView?.goToDetailPicturePreviousScreen(DetailPicturePresenter.Companion.PICTURE_TYPE.USER, position, mProfilePictureData.mImages, mProfilePictureData.userId.orEmpty())

        }

    }

    private fun checkUnlock(image: Image, position: Int) {
        iGalleryView?.showLoadingDialog()
        mProfilePictureData.userId?.let {
            // A success with data goes to handleCheckUnlock; any other outcome shows an error
            // dialog carrying the response code.
            api?.checkUnlock("loader_id_check_unlock", CheckUnlockRequest(UserPrefs.get().token, it, 2, image.imgId), { _, _ ->
                    iGalleryView?.hideLoadingDialog()

            }, { _, response ->
                    iGalleryView?.hideLoadingDialog()

                    if (response.code == 0 && response.data != null) {
                        handleCheckUnlock(response.data as CheckUnlockResponse, image, position)
                    } else {
                        iGalleryView?.showErrorDialog(response.code)

                    }

            })
        }

    }

    private fun handleCheckUnlock(response: CheckUnlockResponse, image: Image, position: Int) {
        // A locked image prompts the unlock dialog with the server's price; an unlocked one opens
        // straight away.
        if (!response.isUnlock) {
            iGalleryView?.showUnlockDialog(response.price, image, position)
        } else {
            showImagePrevious(position)

        }
    }

    override fun unlock(image: Image, position: Int, price: Int) {
        iGalleryView?.showLoadingDialog()
        mProfilePictureData.userId?.let {
            api?.unlockBackstage("loader_id_unlock_backstage", UnlockRequest(UserPrefs.get().token, 2, it, image.imgId), { _, _ ->
                    iGalleryView?.hideLoadingDialog()

            }, { _, response ->
                    iGalleryView?.hideLoadingDialog()
                    // After a successful unlock the preview opens at the same position.
                    if (response.code == 0 && response.data != null) {
                        showImagePrevious(position)
                    }
                    // 70: not enough points to unlock
                    if (response.code != 0 && response.code != 70) {
                        iGalleryView?.showErrorDialog(response.code)
                    } else if (response.code == 70) {

                        // For code 70 the data is read as UnlockResponse to show the user's points
                        // next to the required price.
                        iGalleryView?.showNotEnoughPointDialog(price, (response.data as UnlockResponse).point)
                    }

            })
        }
    }

    override fun onDestroyView() {
        iGalleryView = null
    }

    override fun onSavedInstanceState(outState: Bundle?) {
        //do nothing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // A successful result for request code 100 carrying RELOAD_LIST_IMAGE true only clears
            // the held images; nothing here reloads them.
            if (requestCode == 100) {
                data?.let {
                    val isRefreshData = it.getBooleanExtra(BackstageManagementAlvevelFragment.RELOAD_LIST_IMAGE, false)
                    if (isRefreshData) {
                        mProfilePictureData.resetImages()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        //do nothing
    }

}
