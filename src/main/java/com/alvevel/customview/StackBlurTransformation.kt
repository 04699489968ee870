/*
 * A Glide transformation that blurs each loaded bitmap with StackBlurManager and returns the
 * blurred result in place of the source.
 */
package com.alvevel.customview

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.enrique.stackblur.StackBlurManager

class StackBlurTransformation(context: Context) : BitmapTransformation() {

    companion object {
        private const val ID = "StackBlurTransformation"
    }

    /**
     * Only the fixed ID feeds the cache key, so every instance shares cached output, and a changed
     * blur setting needs a new ID.
     */
    override fun updateDiskCacheKey(messageDigest: java.security.MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val manager = StackBlurManager(toTransform);
        manager.process(50)
        val bitmap = manager.returnBlurredImage()

        return bitmap
    }


}
