/*
 * Backs a ViewPager whose pages are detail images, each inflated from item_detail_image and loaded
 * through ImageUtil. The image request uses the stored token and the image id, and it passes the
 * locked state of the image as well. The PhotoView and progress bar of each live page are kept in
 * SparseArrays keyed by position. instantiateItem fills these arrays and destroyItem clears them,
 * which lets updateImage reload a single page in place without recreating it.
 */
package com.alvevel.ui.screens.detailpicture.view

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.base.utils.ImageUtil
import com.github.chrisbanes.photoview.PhotoView
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.detailpicture.model.DetailImage

/**
 * Every page's image click calls itemOnClick, so the owner decides what a tap does.
 */
class DetailPicturePageAdapter(private val mContext: Context, cache: Int, private val itemOnClick: () -> Unit)
    : PagerAdapter() {

    private val mCache: Int = cache

    /**
     * Public and mutable, but the owner should replace it only through updateImageList or
     * updateImage so that notifyDataSetChanged is called.
     */
    var list = ArrayList<DetailImage>()

    /**
     * Contains only pages the pager currently keeps alive, because destroyItem removes each entry
     * when its page is dropped.
     */
    private val photoViews = SparseArray<ImageView>()
    private val loadingViews = SparseArray<ProgressBar>()

    /**
     * Works because instantiateItem returns the inflated page view itself as the page key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_detail_image, container, false)
        // Loading happens only when imgId is non-null. Otherwise the page shows the layout's
        // default content and its spinner is left as inflated.
        list[position].mImage.imgId?.let {
            val token = UserPrefs.get().token ?: ""
            val imageRequest = ImageRequest(token, 2, it)
            ImageUtil.loadProcessImageDetailPicture(mCache, mContext, imageRequest.toString(),
                    UserPrefs.get().gender, view.findViewById(R.id.detail_image),
                    success = {
                        view.findViewById<View>(R.id.detail_loading).visibility = View.GONE
                    },
                    fail = {
                        view.findViewById<View>(R.id.detail_loading).visibility = View.GONE
                        view.findViewById<PhotoView>(R.id.detail_image).
                                setImageDrawable(mContext.getDrawable(R.drawable.ic_item_meet_people_avatar_square_default))
                    },
                    isLocked = !list[position].mImage.isUnlock
            )
        }
        container.addView(view)
        view.findViewById<PhotoView>(R.id.detail_image).setOnClickListener { itemOnClick.invoke() }
        view.findViewById<PhotoView>(R.id.detail_image).clipToOutline = true
        photoViews.put(position, view.findViewById(R.id.detail_image))
        loadingViews.put(position, view.findViewById(R.id.detail_loading))
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        photoViews.remove(position)
        loadingViews.remove(position)
    }

    /**
     * Expects the page at position to be live, because its views come from the SparseArrays rather
     * than from a new inflate. The image is reloaded directly, since the base PagerAdapter does
     * not rebuild pages that already exist when notifyDataSetChanged runs.
     */
    fun updateImage(position: Int, detailImage: DetailImage) {
        list.removeAt(position)
        list.add(position, detailImage)
        val photoView = photoViews.get(position)
        val loadingView = loadingViews.get(position)
        loadImage(photoView, loadingView, detailImage.mImage)
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents of the list instead of the reference, so the adapter keeps the same
     * list object.
     */
    fun updateImageList(images: ArrayList<DetailImage>) {
        list.clear()
        list.addAll(images)
        notifyDataSetChanged()
    }

    /**
     * Unlike the fail path in instantiateItem, a failure here only hides the spinner and does not
     * set the default drawable.
     */
    private fun loadImage(photoView: ImageView, loadingView: ProgressBar, image: Image) {
        image.imgId?.let {
            val token = UserPrefs.get().token ?: ""
            val imageRequest = ImageRequest(token, 2, it)
            ImageUtil.loadProcessImageDetailPicture(mCache, mContext, imageRequest.toString(),
                    UserPrefs.get().gender, photoView,
                    success = {
                        loadingView.visibility = View.GONE
                    },
                    fail = {
                        loadingView.visibility = View.GONE
                    },
                    isLocked = !image.isUnlock
            )
        }
    }

}
