/*
 * Shows a user's gallery as a thumbnail grid and acts as the passive view of IGalleryPresenter,
 * which holds the logic. onCreate builds the presenter and passes it saved state or the
 * newInstance arguments. onViewCreated then attaches this view and starts loading, and the
 * presenter calls back into initPhotosView, updateMoreImages, the dialogs and the navigation
 * methods. Refresh, scrolling, taps and unlock confirmations all go back to the presenter, as do
 * activity results from detail screens opened with a target fragment.
 */
package com.alvevel.ui.screens.gallery.passiveView

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.base.views.ItemDecorationView
import com.base.views.pullrefreshview.AppRecyclerView
import com.base.views.pullrefreshview.OnAppScrollListener
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.models.ProfilePictureData
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter.Companion.PICTURE_TYPE
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.gallery.passiveView.adapter.GalleryAdapter
import com.alvevel.ui.screens.gallery.presenter.GalleryPresenter
import com.alvevel.ui.screens.gallery.presenter.IGalleryPresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity

class GalleryAlvevelFragment : BaseAppFragment(), IGalleryView, AppActionBarLayout, ActionBarActionHandle {

    /**
     * Set in onCreate, so any presenter call before that throws.
     */
    private lateinit var mPresenter: IGalleryPresenter
    private lateinit var mGalleryAdapter: GalleryAdapter

    private val controller: ActionBarOnlyBackController = ActionBarOnlyBackController(this)
    private var isHasActionbar = true

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun doAction(actionCode: Int) {

    }

    /**
     * Navigation is done here, and false is returned after asking the navigation manager to go
     * back.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        // Fills the title format with an empty count; updateTitleActionBar later adds the real
        // count.
        return getString(R.string.gallery_title, "")
    }

    override fun getPresenter(): IGalleryPresenter {
        return mPresenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_gallery
    }

    override fun isHasActionbar(): Boolean {
        return isHasActionbar
    }

    override fun setHasActionbar(isHasActionbar: Boolean) {
        this.isHasActionbar = isHasActionbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = GalleryPresenter(api)
        // Saved state wins over arguments, so the newInstance bundle is only read on first
        // creation.
        presenter.onCreate(savedInstanceState ?: arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view must be attached before initData, since loading ends in calls back to this
        // view.
        presenter.initPassiveView(this)
        presenter.initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun initPhotosView(images: ArrayList<Image>, isPublicImage: Boolean, gender: Int) {
        // Returns without building the grid if the fragment is no longer attached.
        val context = context ?: return

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlGalleryPhoto).setOnRefreshListener { presenter.refreshData() }
        requireView().findViewById<AppRecyclerView>(R.id.arvGalleryPhoto).setOnAppScrollListener(object : OnAppScrollListener {

            override fun onTop(recyclerView: RecyclerView) {

            }

            override fun onBottom(recyclerView: RecyclerView) {

            }

            override fun onScollerBottomFling() {

            }

            override fun onScrollerTopFling() {

            }

            override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int,
                                  lastVisibleItemPosition: Int, totalItemCount: Int) {
                // Only this callback is forwarded; the presenter decides from the last visible
                // position and the total count whether to page.
                presenter.calculatorScroll(lastVisibleItemPosition, totalItemCount)
            }
        })

        val imageSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size)
        // Column count comes from the screen width and the thumbnail size, with no extra margin.
        val numberColumns = Utilities.calulatorNumberColumns(context, imageSize, 0)
        val layoutManager = GridLayoutManager(context, numberColumns)
        requireView().findViewById<AppRecyclerView>(R.id.arvGalleryPhoto).layoutManager = layoutManager
        // Spacing is derived from the same thumbnail dimension, split according to the column
        // count.
        val gallerySpacingItem = resources.getDimensionPixelOffset(R.dimen.image_thumbnail_size)
        val spaceItem = Utilities.calulatorSpaceItemGridGallery(context, gallerySpacingItem, numberColumns)
        val itemDecoration = ItemDecorationView(context, null, spaceItem,
                ItemDecorationView.DecorationType.ALL)
        requireView().findViewById<AppRecyclerView>(R.id.arvGalleryPhoto).addItemDecoration(itemDecoration)
        // The adapter holds the presenter's image list, and each tap is sent back with its
        // position.
        mGalleryAdapter = GalleryAdapter(images, isPublicImage, gender) {image, position ->
            presenter.handleSelectedItem(image, position)
        }
        requireView().findViewById<AppRecyclerView>(R.id.arvGalleryPhoto).adapter = mGalleryAdapter
    }

    override fun goToDetailPictureProfileScreen(position: Int, list: ArrayList<Image>, userId: String) {
        // Opened without a target fragment, so no result returns to this screen.
        val fragment = DetailPictureAlvevelFragment.newInstance(PICTURE_TYPE.CHAT_GALLERY, position, list, userId,
                presenter.isEnabledViewFromRanking())
        navigationManager?.showPage(fragment)
    }

    override fun goToDetailPicturePreviousScreen(pictureType: PICTURE_TYPE, position: Int, list: ArrayList<Image>, userId: String) {
        val fragment = DetailPictureAlvevelFragment.newInstance(pictureType, position, list, userId,
                presenter.isEnabledViewFromRanking())
        // With request code 100 the detail screen's result reaches onActivityResult and then the
        // presenter.
        fragment.setTargetFragment(this, REQUEST_CODE_OPEN_DETAIL_PICTURE)
        navigationManager?.showPage(fragment)
    }

    override fun showErrorDialog(code: Int) {
        context?.run {
            DialogUtil.showApiErrorDialog(this,
                    getString(R.string.common_error),
                    code,
                    getString(R.string.common_yes))
        }
    }

    override fun showUnlockDialog(price: Int, image: Image, position: Int) {
        context?.run {
            // The message shows price as given, while unlock gets its absolute value, e.g. price
            // -30 shows "-30" and unlocks with 30.
            val point = Math.abs(price)
            val format = getString(R.string.dialog_unlock_view_image)
            val msg = String.format(format, price.toString())
            val ok = getString(R.string.common_ok)
            val cancel = getString(R.string.common_cancel)
            DialogUtil.showAlertDialog(this, null,
                    msg, ok, { _, _ -> presenter.unlock(image, position, point) }, cancel)
        }
    }

    override fun showNotEnoughPointDialog(price: Int, point: Int) {
        context?.run {
            val format = getString(R.string.not_enough_point_msg_unlock_image)
            // The format receives the image price first, then the user's current points.
            val msg = String.format(format, price.toString(), point.toString())
            DialogUtil.showAlertDialog(this,
                    getString(R.string.not_enough_point_title),
                    msg,
                    getString(R.string.not_enough_point_positive),
                    { _, _ ->
                        // handle for case that user confirms go to screen buy point
                        WebViewAlvevelActivity.startBuyPointWebView(activity)
                    },
                    getString(R.string.not_enough_point_negative))
        }
    }

    override fun updateMoreImages() {
        // The adapter shows the images added to its list, and the title is updated to the new item
        // count.
        mGalleryAdapter.addMoreImages()
        updateTitleActionBar(mGalleryAdapter.itemCount)
        // Posted so the check runs after layout; if the grid cannot scroll down, no scroll event
        // would fire, so calculatorScroll is called directly to let the presenter load the next
        // page.
        requireView().findViewById<AppRecyclerView>(R.id.arvGalleryPhoto).post {
            if (!requireView().findViewById<AppRecyclerView>(R.id.arvGalleryPhoto).canScrollVertically(1)) {
                presenter.calculatorScroll(0, 0)
            }
        }
    }

    private fun updateTitleActionBar(numOfImg: Int) {
        val format = resources.getString(R.string.gallery_title)
        // Zero images gives an empty suffix; 12 images gives "(12)" in the title format.
        val title = String.format(format, if (numOfImg == 0) "" else "($numOfImg)")
        actionBar?.setTitle(title)
    }

    override fun showLoadingDialog() {
        showProgressDialog()
    }

    override fun hideLoadingDialog() {
        hideProgressDialog()
    }

    override fun refreshCompletion() {
        // Stops the swipe-to-refresh spinner once the presenter finishes reloading.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlGalleryPhoto).isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    companion object {
        /**
         * Request code that marks results coming back from the detail picture screen.
         */
        const val REQUEST_CODE_OPEN_DETAIL_PICTURE = 100

        /**
         * Packs the picture data into the arguments plus a ranking flag that is true by default;
         * onCreate later passes these arguments to the presenter.
         */
        fun newInstance(profilePictureData: ProfilePictureData, isEnableViewFromRanking: Boolean = true): Fragment {
            return GalleryAlvevelFragment().apply {
                arguments = ProfilePictureData.parseDataToBundle(profilePictureData).apply {
                    putBoolean("is.enable.view.from.ranking", isEnableViewFromRanking)
                }
            }
        }
    }

}
