/*
 * Holds one entry of the post image list: an optional image Uri and the kind of tile it is.
 */
package com.alvevel.ui.screens.postbuzz

import android.net.Uri

data class ObjectPostBuzz (
    val imgIcon:Uri?=null,
    val typeImgItem:Int = IMG_SUGGEST
){
    companion object{
        val IMG_CAMERA = 1
        val IMG_SUGGEST = 2
        val IMG_SELECT = 3
    }
}
