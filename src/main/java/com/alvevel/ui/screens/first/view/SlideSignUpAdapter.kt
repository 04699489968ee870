/*
 * Pager adapter that shows one image per drawable resource ID, inflating item_signup_pager for
 * each page and setting its ivItemSlide image. instantiateItem adds the inflated view to the
 * container and returns that view as the page key, so isViewFromObject compares a view with its
 * own key and destroyItem removes it.
 */
package com.alvevel.ui.screens.first.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.alvevel.R

class SlideSignUpAdapter(var context: Context, var resources: Array<Int>) : PagerAdapter() {

    var layoutInflater = LayoutInflater.from(context);

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The cast needs the item layout's root to be a LinearLayout; any other root throws
        // ClassCastException here and in destroyItem.
        return view == obj as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v = layoutInflater.inflate(R.layout.item_signup_pager, container, false)
        v.findViewById<ImageView>(R.id.ivItemSlide).setImageResource(resources[position])
        container.addView(v)
        return v
    }

    override fun getCount(): Int {
        return resources.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as LinearLayout)
    }
}
