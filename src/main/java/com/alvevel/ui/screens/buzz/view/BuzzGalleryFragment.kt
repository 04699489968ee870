/*
 * Shows one month's buzz items in a three-column grid and acts as the passive view for a
 * presenter. onCreate builds the presenter and hands it the saved state. onViewCreated attaches
 * this view, wires the grid and pull-to-refresh, and asks for a load only when the adapter holds
 * nothing. The presenter then drives the screen through IBuzzGalleryView calls that all act on one
 * shared adapter. A detail page opened from here reports back through IBuzzGalleryCommunicator,
 * and those reports act on the same adapter or trigger a reload.
 */
package com.alvevel.ui.screens.buzz.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.views.MarginItemDecoration
import com.base.views.pullrefreshview.OnAppRecyclerScrollListener
import com.alvevel.R
import com.alvevel.ui.screens.buzz.model.BuzzItem
import com.alvevel.ui.screens.buzz.presenter.BuzzGalleryPresenter
import com.alvevel.ui.screens.buzz.presenter.IBuzzGalleryPresenter
import com.alvevel.ui.screens.buzzdetail.view.BuzzDetailFragment

class BuzzGalleryFragment : BaseAppFragment(), IBuzzGalleryView,
        IBuzzGalleryCommunicator {

    /**
     * Read lazily from the arguments written by newInstance; a missing bundle or a missing key
     * both give 0, and the same holds for month and filterType.
     */
    private val year by lazy { arguments?.getInt(EXTRA_YEAR) ?: 0 }
    private val month by lazy { arguments?.getInt(EXTRA_MONTH) ?: 0 }
    private val filterType by lazy { arguments?.getInt(EXTRA_FILTER_TYPE) ?: 0 }
    override fun isHasActionbar(): Boolean = false

    /**
     * Assigned only in onCreate, so any presenter call before onCreate throws.
     */
    private lateinit var buzzGalleryPresenter: IBuzzGalleryPresenter

    override fun getPresenter(): IBuzzGalleryPresenter = buzzGalleryPresenter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_buzz_gallery
    }

    private lateinit var galleryAdapter: BuzzGalleryAdapter
    /**
     * Kept so that a new delete confirmation can dismiss one that is still showing.
     */
    private var deleteBuzzDialog: AlertDialog? = null

    companion object {
        private const val EXTRA_YEAR = "BuzzListFragment.year"
        private const val EXTRA_MONTH = "BuzzListFragment.month"
        private const val EXTRA_FILTER_TYPE = "BuzzListFragment.filter_type"

        /**
         * The values go into the arguments bundle because it is restored when the fragment is
         * recreated; the lazy fields read them back from there.
         */
        fun newInstance(year: Int, month: Int, buzzFilterType: Int): BuzzGalleryFragment {
            val fragment = BuzzGalleryFragment()

            val bundle = Bundle()
            bundle.putInt(EXTRA_YEAR, year)
            bundle.putInt(EXTRA_MONTH, month)
            bundle.putInt(EXTRA_FILTER_TYPE, buzzFilterType)

            fragment.arguments = bundle
            return fragment
        }

        /**
         * Serves both as the grid's span count and as the span of the full-width first cell.
         */
        private const val COLUMN_COUNT = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new presenter is built on every onCreate and then given savedInstanceState, which
        // carries what onSavedInstanceState wrote.
        buzzGalleryPresenter = BuzzGalleryPresenter(api)
        presenter.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.initPassiveView(this)

        initViews()
        initActions()

        // The adapter field outlives a destroyed view and is reused by initViews, so a returning
        // view keeps its loaded items instead of fetching again.
        if (galleryAdapter.currentList.isEmpty()) {
            presenter.reloadBuzzGallery(year, month, filterType)
        }
    }

    override fun isSyncBottomBar(): Boolean = false

    override fun isSyncAction(): Boolean = false

    private fun initViews() {
        // Only called from onViewCreated, where the view already exists; the !! throws at any
        // other time.
        with(view?.findViewById<RecyclerView>(R.id.rvBuzzGallery)!!) {
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            val layoutManager = GridLayoutManager(context, COLUMN_COUNT)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Position 0 spans all 3 columns and every other item spans one, so positions
                    // 1 to 3 share the second row.
                    return if (position == 0) COLUMN_COUNT else 1
                }

            }
            this.layoutManager = layoutManager

            // add item decoration
            addItemDecoration(MarginItemDecoration(resources.getDimensionPixelSize(R.dimen.common_size_3dp)))


            // On a recreated view, the existing adapter and its list are reused. On the first run,
            // the four callbacks open, double-tap like, like and delete an item. The two like
            // callbacks turn a null buzzId into an empty string, while open and delete pass it
            // unchanged.
            this.adapter = if (this@BuzzGalleryFragment::galleryAdapter.isInitialized) {
                galleryAdapter
            } else {
                BuzzGalleryAdapter(month, year, { _, item ->
                    presenter.onBuzzClick(item.buzzId)
                }, { _, item ->
                    presenter.onBuzzDoubleTap(item.buzzId ?: "", item.likeNumber, item.likeType)
                }, { _, item ->
                    presenter.onLikeBuzzClicked(item.buzzId ?: "", item.likeNumber, item.likeType)
                }, { _, item ->
                    presenter.onDeleteBuzzClicked(item.buzzId)
                }).also {
                    galleryAdapter = it
                }
            }

            // Every scroll report is forwarded together with the page's filter values; the
            // presenter decides whether anything more is loaded.
            addOnScrollListener(object : OnAppRecyclerScrollListener() {
                override fun onScroll(
                        recyclerView: RecyclerView,
                        firstVisibleItemPosition: Int,
                        lastVisibleItemPosition: Int,
                        totalItemCount: Int
                ) {
                    presenter.onGalleryScroll(
                            year,
                            month,
                            filterType,
                            firstVisibleItemPosition,
                            lastVisibleItemPosition,
                            totalItemCount
                    )
                }

            })
        }
    }

    private fun initActions() {
        with(view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!) {
            // Pull-to-refresh reloads the same year, month and filter as the first load.
            setOnRefreshListener {
                presenter.reloadBuzzGallery(year, month, filterType)
            }
        }
    }

    override fun showRefreshing(isRefreshing: Boolean) {
        // Needs a live view; the !! throws if this is called after onDestroyView, as do the other
        // view lookups below.
        view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing = isRefreshing
    }

    override fun updateBuzzList(items: List<BuzzItem>) {
        // Replaces the whole list and passes a callback that scrolls the grid back to position 0.
        galleryAdapter.updateList(items) {
            view?.findViewById<RecyclerView>(R.id.rvBuzzGallery)!!.scrollToPosition(0)
        }
    }

    override fun addBuzzList(buzzList: List<BuzzItem>) {
        galleryAdapter.addList(buzzList)
    }

    override fun showNoData(isShown: Boolean) {
        with(view?.findViewById<TextView>(R.id.tvNoData)!!) {
            visibility = if (isShown) View.VISIBLE else View.GONE
        }
    }

    override fun showBuzzDetail(buzzId: String) {
        // The detail page gets this fragment as its communicator, so its changes come back through
        // the callbacks below. If navigationManager is null, nothing is shown.
        val fragment = BuzzDetailFragment.newInstance(buzzId)
        fragment.setBuzzGalleryCommunicator(this)
        navigationManager?.showPage(fragment)
    }

    override fun updateLikeStatus(buzzId: String, likeNumber: Int, likeType: Int, isShowLikeAnimation: Boolean) {
        // Only the like fields and the animation flag change here, while onBuzzStatisticUpdate
        // also passes a comment count.
        galleryAdapter.updateStatistics(buzzId, likeNumber = likeNumber, likeType = likeType, isShowLikeAnimation = isShowLikeAnimation)
    }

    override fun deleteBuzz(buzzId: String) {
        galleryAdapter.deleteBuzz(buzzId)
    }

    override fun showDialogConfirmDeleteBuzz(buzzId: String) {
        // Dismissing the open dialog first keeps at most one confirmation from this fragment on
        // screen and keeps the field pointing at the newest one.
        if (deleteBuzzDialog != null && deleteBuzzDialog!!.isShowing) {
            deleteBuzzDialog!!.dismiss()
        }
        // Only the confirm button acts, and it sends the captured buzzId to the presenter; cancel
        // has no listener.
        deleteBuzzDialog = DialogUtil.showAlertDialog(
                activity,
                null,
                getString(com.alvevel.R.string.timeline_delete_buzz),
                getString(com.alvevel.R.string.common_yes),
                { _, _ -> presenter.onDeleteBuzzConfirmed(buzzId) },
                getString(com.alvevel.R.string.common_cancel),
                null,
                null,
                true
        )
    }

    override fun onBuzzStatisticUpdate(buzzId: String, commentCount: Int, likeCount: Int, likeState: Int) {
        galleryAdapter.updateStatistics(buzzId, commentNumber = commentCount, likeNumber = likeCount, likeType = likeState)
    }

    override fun onBuzzDeleted(buzzId: String) {
        galleryAdapter.deleteBuzz(buzzId)
    }

    override fun onNeedRefresh() {
        presenter.reloadBuzzGallery(year, month, filterType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter hears about the view's teardown and the fragment's teardown separately,
        // because a view can be rebuilt while the fragment and its presenter live on.
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    /**
     * The presenter writes its state into the outgoing bundle, which onCreate hands back to the
     * presenter's onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSavedInstanceState(outState)
    }
}
