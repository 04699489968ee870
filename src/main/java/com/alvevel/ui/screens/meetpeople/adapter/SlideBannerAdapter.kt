/*
 * Pages a ViewPager through banners, inflating one image view per position and loading its picture
 * with Glide from an ImageRequest that carries the stored token. setListBanner replaces the
 * contents and notifies the pager. Until it is called, banners is null and the count is zero. Each
 * page view is both added to the container and returned as its key, which is why isViewFromObject
 * and destroyItem treat the key as the view.
 */
package com.alvevel.ui.screens.meetpeople.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.meetpeople.model.response.Banner

class SlideBannerAdapter(var mContext: Context) : PagerAdapter() {
    var banners: ArrayList<Banner>? = null

    override fun isViewFromObject(view: View, object1: Any): Boolean {
        return view == object1
    }

    override fun getCount(): Int = if (banners == null) 0 else banners!!.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner: Banner? = banners?.get(position)
        val view: View =
            LayoutInflater.from(mContext).inflate(R.layout.item_image_banner, container, false)
        // If the banner or its imageId is null, no image is loaded, but the empty page is still
        // added.
        banner?.imageId?.run {
            Glide.with(mContext).load(ImageRequest(token = UserPrefs.get().token ?: "", imgKind = 6, imgId = this).toString())
                .into(view.findViewById<ImageView>(R.id.banner_image))
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, object2: Any) {
        container.removeView(object2 as View)
    }

    fun setListBanner(listBanner: List<Banner>) {
        // The list is created on first use and reused afterwards; clearing it first means each
        // call replaces the banners rather than adding to them.
        if (banners == null) {
            banners = ArrayList()
        }
        banners?.clear()
        banners?.addAll(listBanner)
        notifyDataSetChanged()
    }
}
