/*
 * Backstage image screen for one user, built as a passive view: the presenter does the work and
 * calls back into this fragment's IBackstageView methods to draw. onCreate creates a
 * BackstagePresenter and hands it the saved state, or the newInstance arguments if there is none.
 * onViewCreated then binds this view to it and starts the data load. Adding an image goes through
 * a storage permission check (request code 4), then the media picker (request code 6), and the
 * picker result comes back through onActivityResult to the presenter. The adapter field exists
 * only once initBackstageImages has run, so the adapter update calls depend on that order.
 */
package com.alvevel.ui.screens.backstage.passiveView

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.ImageUtil
import com.base.utils.PermissionGrantUtils
import com.base.utils.Utilities
import com.base.views.ItemDecorationView
import com.base.views.pullrefreshview.AppRecyclerView
import com.base.views.pullrefreshview.OnAppScrollListener
import com.gui.mediapicker.MediaOptions
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.mediapicker.MediaPickerAppActivity
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.backstage.passiveView.adapter.BackstageAdapter
import com.alvevel.ui.screens.backstage.presenter.BackstagePresenter
import com.alvevel.ui.screens.backstage.presenter.IBackstagePresenter
import com.alvevel.ui.screens.buypoint.presenter.BuyPointUtils
import com.alvevel.ui.screens.detailpicture.presenter.DetailPicturePresenter
import com.alvevel.ui.screens.detailpicture.view.DetailPictureAlvevelFragment
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity

import java.text.MessageFormat

class BackstageManagementAlvevelFragment : BaseAppFragment(), IBackstageView, AppActionBarLayout, ActionBarActionHandle {

    /**
     * Assigned in onCreate. getPresenter returns it directly, so any view callback that runs
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: BackstagePresenter
    /**
     * Created only in initBackstageImages. updateBackstageStatus and updateMoreImages throw if
     * they are called before that.
     */
    private lateinit var mBackstageAdapter: BackstageAdapter
    /**
     * Kept so showNotEnoughPointDialog can check whether the last dialog it opened is still on
     * screen.
     */
    private var mNotEnoughPointDialog: AlertDialog? = null
    private var controller = ActionBarOnlyBackController(this)

    override fun getLayoutRes(): Int = R.layout.fragment_backstage_management

    override fun getPresenter(): IBackstagePresenter {
        return mPresenter
    }

    override fun setTitle(): String {
        return getString(R.string.activity_manage_backstage_title)
    }

    /**
     * Asks the navigation manager to go back and returns false whether or not a navigation manager
     * exists.
     */
    override fun doBack(): Boolean {
        getNavigationManager()?.goBack()
        return false
    }

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before getPresenter is used anywhere, because api and navigationManager from
        // the base fragment are captured here once for the fragment's whole life.
        mPresenter = BackstagePresenter(api, navigationManager)
        // A non-null saved bundle wins. After recreation the presenter gets the saved state
        // instead of the newInstance arguments (user_id, need_request_info and so on).
        getPresenter().onCreate(savedInstanceState ?: arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init view
        getPresenter().initPassiveView(this)

        // init data
        getPresenter().initData()
    }

    /**
     * Does nothing while the fragment has no context. The built request string and the user's
     * stored gender both go to ImageUtil for the avatar view.
     */
    override fun showBackgroundAvatar(token: String, imgId: String) {
        context?.let {
            val imageRequest = ImageRequest(token, 2, imgId).toString()
            val gender = UserPrefs.get().gender
            ImageUtil.loadAvatarImage(it, imageRequest, gender, requireView().findViewById(R.id.ivManageBackstageAvatar))
        }
    }

    /**
     * Configures the image grid: column count, spacing, adapter, pull-to-refresh and scroll
     * callbacks. Each call adds another ItemDecorationView to the same RecyclerView.
     */
    override fun initBackstageImages(imgs: List<String>, isMyBackstage: Boolean) {
        context?.let {
            // The column count comes from the screen context, the small thumbnail size and the
            // small spacing, and becomes the GridLayoutManager span count.
            val column = Utilities.calulatorNumberColumns(it, resources.getDimensionPixelSize(R.dimen.image_thumbnail_small_size), resources.getDimensionPixelSize(R.dimen.space_small))
            requireView().findViewById<AppRecyclerView>(R.id.arvManageBackstageListImage).layoutManager = GridLayoutManager(it, column)
            requireView().findViewById<AppRecyclerView>(R.id.arvManageBackstageListImage).addItemDecoration(ItemDecorationView(it, R.dimen.space_micro))
            // The first lambda opens the detail page for the clicked position. The second handles
            // the add action: if verify returns true the picker opens at once, and otherwise the
            // permission answer arrives in onRequestPermissionsResult under the same code 4.
            mBackstageAdapter = BackstageAdapter(imgs, isMyBackstage, { _, position -> getPresenter().detailPicture(position) }, {
                if (lifecycleActivity != null)
                    if (PermissionGrantUtils.verify(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4)) {
                        showDialogUploadImgType()
                    }
            }, (widthScreen - resources.getDimensionPixelSize(R.dimen.space_smallest) * 5 - resources.getDimensionPixelSize(R.dimen.space_small) * 2) / 4)
            requireView().findViewById<AppRecyclerView>(R.id.arvManageBackstageListImage).adapter = mBackstageAdapter
            // A pull gesture asks the presenter to reload. The spinner is stopped later through
            // finishPullToRefresh.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlManageBackstageListImage).setOnRefreshListener {
                getPresenter().refreshData()
            }
            // Only onScroll does anything. It passes the last visible position and the total count
            // to calculatorScroll, and the edge and fling callbacks are left empty.
            requireView().findViewById<AppRecyclerView>(R.id.arvManageBackstageListImage).setOnAppScrollListener(object : OnAppScrollListener {
                override fun onBottom(recyclerView: RecyclerView) {
                }

                override fun onScollerBottomFling() {
                }

                override fun onScrollerTopFling() {
                }

                override fun onTop(recyclerView: RecyclerView) {
                }

                override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
                    getPresenter().calculatorScroll(lastVisibleItemPosition, totalItemCount)
                }
            })
        }
    }

    override fun gotoDetailPicture(position: Int, images: ArrayList<Image>, userId: String) {
        val detailPictureFragment = DetailPictureAlvevelFragment.newInstance(DetailPicturePresenter.Companion.PICTURE_TYPE.BACKSTAGE,
                position, images, userId)
        // With RELOAD_LIST_IMAGE_AFTER_DELETE (1) as the request code, the detail page can report
        // back to this fragment. Its result reaches onActivityResult and then the presenter.
        detailPictureFragment.setTargetFragment(this, RELOAD_LIST_IMAGE_AFTER_DELETE)
        navigationManager?.showPage(detailPictureFragment)
    }

    override fun finishPullToRefresh() {
        // Resets the refresh indicator only when it is currently spinning.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.srlManageBackstageListImage) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.srlManageBackstageListImage).isRefreshing)
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlManageBackstageListImage).isRefreshing = false
    }

    override fun showErrorDialog(code: Int) {
        context?.let {
            DialogUtil.showApiErrorDialog(it, getString(R.string.common_error), code, getString(R.string.common_yes))
        }
    }

    override fun backToPreviousFragment(needRefreshData: Boolean) {
        // Reports to the target fragment set by the first newInstance overload
        // (REQUEST_CODE_RESULT) with the load_data_again flag. With no target set, nothing is
        // delivered.
        val intent = Intent().putExtra("load_data_again", needRefreshData)
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
    }

    private fun showDialogUploadImgType() {
        // Asks for a single cropped photo with a fixed aspect ratio. onGrantStorage builds the
        // same request after the permission is granted.
        val request = MediaOptions.Builder().setIsCropped(true).setFixAspectRatio(true).selectPhoto().build()
        MediaPickerAppActivity.open(this, 6, request)
    }

    override fun updateBackstageStatus(isMyBackstage: Boolean) {
        mBackstageAdapter.setMyBackstage(isMyBackstage)
    }

    override fun updateMoreImages() {
        mBackstageAdapter.addMoreImages()
    }

    override fun showDescriptionMyBackstage() {
        // Shows the absolute value of the stored bonus, so -50 and 50 both display as 50. The
        // non-null assertion throws if backstageBonus is null.
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).text = getString(R.string.activity_manage_backstage_description, kotlin.math.abs(AppPrefs.get().backstageBonus!!))
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).visibility = View.VISIBLE
    }

    override fun hideDescriptionMyBackstage() {
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).visibility = View.INVISIBLE
    }

    override fun showDescriptionBackstage(backstageUserName: String) {
        val rateDesc = String.format(resources.getString(R.string.activity_manage_backstage_price_unlocked), backstageUserName)
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).text = rateDesc
        // The real text width can only be compared once the TextView has been laid out and has a
        // width, so the check waits for a global layout pass.
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (requireView().findViewById<TextView>(R.id.tvManageBackstageInfo) == null)
                    return
                val text = rateDesc
                // Measures the full formatted string with the view's own paint so it can be
                // compared in pixels with the view width.
                val contentWidth = requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).paint.measureText(text)
                val totalWidth = requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).width.toFloat()
                // While the text fits, nothing is shortened and the listener is removed, so it
                // does not run again on later layout passes.
                if (contentWidth < totalWidth) {
                    removeInfoGlobalOnLayoutListener(this)
                    return
                }
                // Used only when the text is too wide. For example, text measuring 600 px in a 480
                // px view goes to the presenter with the raw format string and the 480 px width.
                getPresenter().calculatorMeasureDescription(requireView().findViewById<TextView>(R.id.tvManageBackstageInfo), resources.getString(R.string.activity_manage_backstage_price_unlocked), totalWidth)
                // Removed after one run, so each showDescriptionBackstage call adjusts the text at
                // most once.
                removeInfoGlobalOnLayoutListener(this)
            }
        })
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).visibility = View.VISIBLE
    }

    private fun removeInfoGlobalOnLayoutListener(globallistener: ViewTreeObserver.OnGlobalLayoutListener) {
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfo).viewTreeObserver.removeOnGlobalLayoutListener(globallistener)
    }

    override fun showPriceDescription(backstagetime: Int?) {
        // Limits the price line to one line of text.
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).maxLines = 1
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).text = String.format(getString(R.string.activity_manage_backstage_unlock_time), backstagetime.toString())
    }

    /**
     * Hides only the price line, then lets hideEmptyLayout decide whether the whole info row
     * should also collapse.
     */
    override fun hidePriceDescription() {
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).visibility = View.INVISIBLE
        hideEmptyLayout(requireView().findViewById(R.id.tvManageBackstageInfoPrice),
                requireView().findViewById(R.id.tvManageBackstageInfo))
    }

    /**
     * Both children are INVISIBLE and still take space, so the parent row is set to GONE when both
     * are hidden and to VISIBLE otherwise. hideDescriptionMyBackstage does not call this, so the
     * row is re-evaluated only through hidePriceDescription.
     */
    private fun hideEmptyLayout(priceView: View, desc: View) {
        if (priceView.visibility == View.INVISIBLE && desc.visibility == View.INVISIBLE)
            requireView().findViewById<LinearLayout>(R.id.llManageBackstageRateInfo).visibility = View.GONE
        else
            requireView().findViewById<LinearLayout>(R.id.llManageBackstageRateInfo).visibility = View.VISIBLE
    }

    override fun showPriceDescriptionMyBackstage(price: Int) {
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).maxLines = 1
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).visibility = View.VISIBLE
        val string = getString(R.string.activity_manage_backstage_unlock_price)
        // The resource is a MessageFormat pattern holding HTML. The number is substituted first
        // and the result is then parsed as HTML. API 24 and later take the flag overload, and
        // older versions the deprecated single-argument one.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // MessageFormat formats {0} with the default locale's number format, so 1500 becomes
            // "1,500" in an English locale before HTML parsing.
            Html.fromHtml(MessageFormat.format(string, price), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(MessageFormat.format(string, price))
        }
        requireView().findViewById<TextView>(R.id.tvManageBackstageInfoPrice).text = result
    }

    override fun showUnlock(backstagePrice: Int?) {
        // Clearing the transformation method stops any style-level transform, such as all caps,
        // from changing the formatted price text.
        requireView().findViewById<TextView>(R.id.tvManageBackstageUnlockPrice).transformationMethod = null
        requireView().findViewById<LinearLayout>(R.id.llManageBackstageUnlockPrice).visibility = View.VISIBLE
        // Tapping the price asks the presenter to unlock this backstage.
        requireView().findViewById<TextView>(R.id.tvManageBackstageUnlockPrice).setOnClickListener { getPresenter().unlockBackstage() }
        val stringOfStar = resources.getString(R.string.activity_manage_backstage_unlock_price_button_please)
        requireView().findViewById<TextView>(R.id.tvManageBackstageUnlockPrice).text = MessageFormat.format(stringOfStar, backstagePrice)
    }

    override fun hideUnlock() {
        requireView().findViewById<LinearLayout>(R.id.llManageBackstageUnlockPrice).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvManageBackstageUnlockPrice).transformationMethod = null
    }

    override fun showNotEnoughPointDialog() {
        // The condition comes down to "no dialog yet, or the previous one was dismissed", so
        // repeated calls never stack a second dialog.
        if ((mNotEnoughPointDialog == null) || (mNotEnoughPointDialog != null && !mNotEnoughPointDialog!!.isShowing)) {
            context?.let {
                mNotEnoughPointDialog = DialogUtil.showAlertDialog(it,
                        getString(R.string.not_enough_point),
                        getString(R.string.not_enough_point_msg_not_pay_point),
                        getString(R.string.not_enough_point_transfer),
                        DialogInterface.OnClickListener { _, _ ->
                            (activity as? MainAlvevelActivity)?.apply {
                                onBackPressed()
                                BuyPointUtils.showDialog(this@BackstageManagementAlvevelFragment, 7)
                            }
                        },
                        getString(R.string.not_enough_point_later), null, true)
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 4, the storage check from the add action, is handled here.
        when (requestCode) {
            4 -> {
                onGrantStorage(grantResults)
            }
        }
    }

    private fun onGrantStorage(grantResults: IntArray) {
        // Opens the picker once for every granted entry. Only one permission is requested, so this
        // is at most one launch.
        grantResults.forEach { grantResult ->
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                val request = MediaOptions.Builder().setIsCropped(true).setFixAspectRatio(true).selectPhoto().build()
                MediaPickerAppActivity.open(this, 6, request)
            }
        }
    }

    override fun showUploadingDialog() {
        // Upload progress reuses the base fragment's loading indicator.
        showLoading()
    }

    override fun hideUploadingDialog() {
        hideLoading()
    }

    override fun showDialogUploadImageFail() {
        context?.let {
            DialogUtil.showAlertDialog(it, null, getString(R.string.upload_fail))
        }
    }

    override fun showDialogUploadImageDone() {
        context?.let {
            DialogUtil.showAlertDialog(it, getString(R.string.activity_manage_backstage_dialog_title), getString(R.string.activity_manage_backstage_dialog_content))
        }
    }

    /**
     * All results pass to the presenter: the picker (6), the detail page (1) and the buy-point
     * flow (7). They are dropped while the fragment has no context.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        context?.let {
            getPresenter().handleActivityResultData(it, requestCode, resultCode, data)
        }
    }

    override fun doAction(actionCode: Int) {

    }

    override fun onDestroyView() {
        // The presenter is released together with the view, not the fragment. onCreate is not
        // repeated when only the view is rebuilt, so the same presenter instance is bound again in
        // onViewCreated.
        getPresenter().onDestroy()
        super.onDestroyView()
    }

    override fun showDialogBuyPoint() {
        // The buy-point dialog opens only when the navigation manager's active page is a
        // BaseAppFragment.
        if (navigationManager?.activePage is BaseAppFragment)
            BuyPointUtils.showDialog(this, 7)
    }

    /**
     * Computed again on every access from the default display's metrics. requireActivity throws if
     * the fragment is detached.
     */
    private val widthScreen: Int
        get() {
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

    companion object {
        /**
         * Request code under which the first newInstance overload registers its caller as target.
         * backToPreviousFragment replies with it.
         */
        val REQUEST_CODE_RESULT = 9999
        val RELOAD_LIST_IMAGE = "reload_list_image"
        val RELOAD_LIST_IMAGE_AFTER_DELETE = 1
        /**
         * The keys user_id, user_name, avata and number_img are what the presenter receives in
         * onCreate when there is no saved state. Only this overload sets a target fragment.
         */
        fun newInstance(fragment: Fragment, userId: String, userName: String, avatarId: String, numberImage: Int): Fragment {
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            bundle.putString("user_name", userName)
            bundle.putString("avata", avatarId)
            bundle.putInt("number_img", numberImage)
            val backstageManagementAlvevelFragment = BackstageManagementAlvevelFragment()
            backstageManagementAlvevelFragment.arguments = bundle
            backstageManagementAlvevelFragment.setTargetFragment(fragment, REQUEST_CODE_RESULT)
            return backstageManagementAlvevelFragment
        }

        /**
         * newInstance that always requests the user info
         */
        fun newInstance(userId: String): Fragment {
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            // With no target fragment set, backToPreviousFragment delivers nothing for screens
            // opened this way.
            bundle.putBoolean("need_request_info", true)
            val backstageManagementAlvevelFragment = BackstageManagementAlvevelFragment()
            backstageManagementAlvevelFragment.arguments = bundle
            return backstageManagementAlvevelFragment
        }

        /**
         * Same as the single-argument overload, except the caller chooses the need_request_info
         * flag.
         */
        fun newInstance(userId: String, isNeedMoreInfo: Boolean): Fragment {
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            bundle.putBoolean("need_request_info", isNeedMoreInfo)
            val backstageManagementAlvevelFragment = BackstageManagementAlvevelFragment()
            backstageManagementAlvevelFragment.arguments = bundle
            return backstageManagementAlvevelFragment
        }

    }
}
