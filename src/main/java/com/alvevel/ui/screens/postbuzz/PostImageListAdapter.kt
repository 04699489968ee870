/*
 * Shows a list of ObjectPostBuzz entries, each as a camera tile, a pick-image tile or an image
 * preview, all inflated from the same item layout. The caller fills the list through submitData.
 * getItemViewType turns each entry's typeImgItem into a view type, onCreateViewHolder picks the
 * holder class from that type, and onBindViewHolder fills the holder. Taps are not handled here
 * but passed on to the three constructor callbacks, and the image tile passes its own Uri.
 */
package com.alvevel.ui.screens.postbuzz

import android.net.Uri
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.base.utils.ImageUtil
import com.base.views.SquareImageView
import com.alvevel.R
import com.alvevel.extensions.inflate

class PostImageListAdapter(
    val onCameraClick:()->Unit,
    val onSelectImageClick:()->Unit,
    val onImageClick:(Uri)->Unit
):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Backing list read by every adapter method; submitData replaces its whole content.
     */
    val listImage = arrayListOf<ObjectPostBuzz>()

    /**
     * View type ids whose values equal ObjectPostBuzz's constants, though getItemViewType still
     * maps between them explicitly.
     */
    private val IMG_CAMERA = 1
    private val IMG_SUGGEST = 2
    private val IMG_SELECT = 3

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when(viewType){
            IMG_CAMERA -> CameraViewHolder(parent.inflate(R.layout.item_preview_list_image))
            IMG_SELECT -> SelectImageViewHolder(parent.inflate(R.layout.item_preview_list_image))
            else -> BuzzListImageViewHolder(parent.inflate(R.layout.item_preview_list_image))
        }
    }

    override fun getItemCount(): Int {
        return listImage.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder class; a suggested entry whose imgIcon is null is left unbound.
        when(holder){
            is BuzzListImageViewHolder -> listImage[position].imgIcon?.let { holder.fillData(it) }
            is CameraViewHolder -> holder.fillData()
            is SelectImageViewHolder -> holder.fillData()
        }
    }

    /**
     * Copies the given entries in, so later changes to the caller's list are not seen until the
     * next call; every row is then redrawn.
     */
    fun submitData(list:ArrayList<ObjectPostBuzz>){
        listImage.clear()
        listImage.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Any typeImgItem other than camera or select, such as 2 or an unknown 7, becomes a
        // suggested-image tile.
        return when(listImage[position].typeImgItem){
            ObjectPostBuzz.IMG_CAMERA->IMG_CAMERA
            ObjectPostBuzz.IMG_SELECT->IMG_SELECT
            else -> IMG_SUGGEST
        }
    }

    inner class BuzzListImageViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        fun fillData(uriImage:Uri) {
            // The listener is set on every bind, so a recycled holder always reports the Uri of
            // its current entry.
            itemView.setOnClickListener { onImageClick(uriImage) }
            ImageUtil.loadAvatarImage(itemView.context,uriImage,imageView = itemView.findViewById<SquareImageView>(R.id.imgPreviewPost))
            // Clips the image to the view's outline shape.
            itemView.findViewById<SquareImageView>(R.id.imgPreviewPost).clipToOutline = true
        }

    }

    inner class CameraViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun fillData() {
            itemView.findViewById<SquareImageView>(R.id.imgPreviewPost).setImageResource(R.drawable.img_capture_camera)
            itemView.setOnClickListener { onCameraClick() }
        }
    }

    inner class SelectImageViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun fillData(){
            itemView.findViewById<SquareImageView>(R.id.imgPreviewPost).setImageResource(R.drawable.img_select_image)
            itemView.setOnClickListener { onSelectImageClick() }
        }
    }
}
