/*
 * Shows a list of Image objects in a RecyclerView of square pictures. Each bind builds an
 * ImageRequest from the stored token and the image id and loads it into the cell. A tap reports
 * the holder's position and its Image. The list is held by reference. mContext is used both for
 * inflation and for a second, context-bound image load.
 */
package com.alvevel.ui.screens.backstage.passiveView.adapter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.base.utils.ImageUtil
import com.base.views.SquareImageView
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.backstage.models.Image

class PublicPictureAdapter(var imgPublics: ArrayList<Image>, var mContext: Context?, var onItemClick: (position: Int, image: Image) -> Unit) :
        RecyclerView.Adapter<PublicPictureAdapter.PublicImageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicPictureAdapter.PublicImageHolder {
        // Inflation goes through mContext rather than parent.context, so mContext must be non-null
        // by the time holders are created.
        return PublicImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_public_picture, parent, false))
    }

    override fun getItemCount(): Int {
        return imgPublics.size
    }

    override fun onBindViewHolder(holder: PublicPictureAdapter.PublicImageHolder, position: Int) {
        holder.fillData(imgPublics[position])
    }

    inner class PublicImageHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun fillData(img: Image) {
            val imgId = img.imgId
            var token = UserPrefs.get().token
            // A null token becomes an empty string, which the check below treats as missing, so no
            // load starts.
            if (token == null) {
                token = ""
            }
            val imgPublic = itemView.findViewById<SquareImageView>(R.id.img_public)
            // Both an image id and a token are required. Without them no load starts for this
            // item.
            if (!TextUtils.isEmpty(imgId) && token.length != 0) {
                val request = ImageRequest(token, 1, imgId!!)
                ImageUtil.loadAvatarImage(MyApplication.get(), request.toString(), UserPrefs.get().gender, imgPublic)
                imgPublic.clipToOutline = true

                // The same image is requested a second time as a Uri, and only when mContext is
                // set. Both loads target imgPublic.
                val avatarPublicToken: String? = img.imgId
                val token1 = UserPrefs.get().token ?: ""
                val request1 = ImageRequest(token1, 1, avatarPublicToken.toString())
                mContext?.let { ImageUtil.loadAvatarImageGridMeetPeople(it, Uri.parse(request1.toString()), imageView = imgPublic) }
            }
            itemView.setOnClickListener {
                // Here position is the holder's own property, read when the tap happens rather
                // than captured during the bind.
                onItemClick(position, img)
            }
        }
    }
}
