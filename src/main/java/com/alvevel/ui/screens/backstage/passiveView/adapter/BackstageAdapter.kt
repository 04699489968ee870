/*
 * Feeds a RecyclerView grid from a list of image id strings. When isMyBackstage is true, an
 * add-picture cell is put in front at adapter position 0. Photo positions are then shifted down by
 * one before imgs is indexed. Otherwise every cell is a photo. Taps go to itemAddOnClick or
 * itemOnClick. The imgs list is held by reference, and sizeImage is read on every bind. So changes
 * to either show up only after a notify call such as addMoreImages.
 */
package com.alvevel.ui.screens.backstage.passiveView.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.base.utils.ImageUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest

class BackstageAdapter(private val imgs: List<String>, private var isMyBackstage: Boolean, private val itemOnClick: (string: String, postition: Int) -> Unit, private val itemAddOnClick: () -> Unit, var sizeImage: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * ADD_ITEM is used both as the view-type id and as the adapter position that getItemViewType
     * compares against, which pins the add cell to position 0.
     */
    companion object {
        var ADD_ITEM = 0
        var PHOTO_ITEM = 1
    }

    private var mAvatarSize = 0

    /**
     * Reads the small thumbnail size once, so every photo holder is given the same load size.
     */
    init {
        val context = MyApplication.get().baseContext
        mAvatarSize = context.resources.getDimensionPixelSize(R.dimen.image_thumbnail_small_size)
    }

    /**
     * For example, your own backstage with 3 images has 4 cells, and someone else's has 3. Your
     * own empty backstage still has 1 cell, the add cell.
     */
    override fun getItemCount(): Int {
        return if (isMyBackstage) {
            imgs.size + 1
        } else {
            imgs.size
        }
    }

    /**
     * Only your own backstage has an add cell, so every position in another user's grid is a
     * photo.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isMyBackstage) {
            return if (position == ADD_ITEM) ADD_ITEM else PHOTO_ITEM
        } else {
            PHOTO_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ADD_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_backstage_add_pic, parent, false)
            ViewHolderAddPic(view, itemAddOnClick)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_backstage_image, parent, false)
            ViewHolderPicItem(view, mAvatarSize, itemOnClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolderAddPic) {
            holder.bindAddPic()
        } else if (holder is ViewHolderPicItem) {
            // In my own backstage the first slot is the add-picture item
            val positionN: Int = if (isMyBackstage) {
                position - 1
            } else {
                position
            }
            // itemOnClick receives the shifted index, so a caller can index imgs with it directly.
            // For example, adapter position 2 in your own backstage gives imgs[1] and index 1.
            holder.bindPic(imgs[positionN], positionN)
        }
    }

    /**
     * A full refresh is needed because toggling adds or removes the leading cell, which moves
     * every photo position.
     */
    fun setMyBackstage(myBackstage: Boolean) {
        isMyBackstage = myBackstage
        notifyDataSetChanged()
    }

    /**
     * New images appended to the shared imgs list by its owner show up only after this call.
     */
    fun addMoreImages() {
        notifyDataSetChanged()
    }

    inner class ViewHolderAddPic(view: View, private val itemAddOnClick: () -> Unit) : RecyclerView.ViewHolder(view) {
        fun bindAddPic() {
            // Each bind replaces the inflated layout params with a square of sizeImage pixels.
            itemView.layoutParams = ViewGroup.LayoutParams(sizeImage, sizeImage)
            itemView.setOnClickListener {
                itemAddOnClick()
            }
        }
    }

    inner class ViewHolderPicItem(var view: View, private val avatarSize: Int, private val itemOnClick: (string: String, postition: Int) -> Unit) : RecyclerView.ViewHolder(view) {

        fun bindPic(string: String, position: Int) {
            itemView.layoutParams = ViewGroup.LayoutParams(sizeImage, sizeImage)
            // Without a token no image load starts, but clipping and the click listener are still
            // set.
            val token = UserPrefs.get().token
            if (null != token) {
                val request = ImageRequest(token, 1, string)
                ImageUtil.loadAvatarImage(itemView.context, request.toString(), UserPrefs.get().gender, itemView.findViewById(R.id.ivItemBackstageImage), avatarSize, avatarSize)
            }
            view.findViewById<ImageView>(R.id.ivItemBackstageImage).clipToOutline = true
            itemView.setOnClickListener {
                itemOnClick(string, position)
            }
        }
    }
}
