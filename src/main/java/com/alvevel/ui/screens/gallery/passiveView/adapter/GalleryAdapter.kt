/*
 * Binds a list of gallery images into a RecyclerView. Each thumbnail is loaded with a request
 * built from the stored user token and the image id. Unlocked images load as square avatars, and
 * so does every image when the gallery is public; the rest load blurred. Taps go to the caller's
 * itemOnClick with the image and its position. The adapter keeps the list reference it was given,
 * so new items must go into that same list before addMoreImages redraws everything.
 */
package com.alvevel.ui.screens.gallery.passiveView.adapter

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
import com.alvevel.ui.screens.backstage.models.Image

import java.util.ArrayList

class GalleryAdapter(private val imgs: ArrayList<Image>, private val isPublicImage: Boolean, private val gender: Int, private val itemOnClick: ((Image, Int) -> Unit)) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    /**
     * Thumbnail size in pixels from a dimension resource, used as both width and height for
     * unlocked images.
     */
    private var mAvatarSize = MyApplication.get().baseContext.resources.getDimensionPixelSize(R.dimen.image_thumbnail_size)

    override fun getItemCount(): Int {
        return imgs.size
    }

    class ViewHolder(view: View, private val isPublicImage: Boolean, private val avatarSize: Int, private val gender: Int, private val itemOnClick: ((Image, Int) -> Unit)) : RecyclerView.ViewHolder(view) {
        fun bindPic(image: Image, position: Int) {
            UserPrefs.get().run {
                // Without a token nothing is loaded, but the click listener below is still
                // attached.
                token?.let {
                    // A null imgId skips loading, but the view is still clipped to its outline.
                    image.imgId?.let { imgId ->
                        val request = ImageRequest(it,
                            1,
                            imgId
                        )
                        // locked private images are shown blurred
                        when {
                            image.isUnlock || isPublicImage -> {
                                ImageUtil.loadAvatarImage(itemView.context, request.toString(), gender, itemView.findViewById(
                                    R.id.ivItemGalleryImage
                                ), avatarSize, avatarSize)
                            }
                            else -> {
                                ImageUtil.loadBlurImage(request.toString(), itemView.findViewById(R.id.ivItemGalleryImage))
                            }
                        }
                    }
                    itemView.findViewById<ImageView>(R.id.ivItemGalleryImage).clipToOutline = true
                }
            }
            // The listener is replaced on every bind, so a recycled view reports its current image
            // and position.
            itemView.setOnClickListener {
                itemOnClick.invoke(image, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_image, parent, false), isPublicImage, mAvatarSize, gender, itemOnClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindPic(imgs[position], position)
    }

    fun addMoreImages() {
        notifyDataSetChanged()
    }
}
