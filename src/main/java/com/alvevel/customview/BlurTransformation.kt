/*
 * A Glide transformation that blurs bitmaps with RenderScript's intrinsic blur at a fixed radius
 * of 25. The RenderScript context is created once per instance. Each call blurs through fresh
 * allocations and a fresh script, then destroys them.
 */
package com.alvevel.customview

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class BlurTransformation(context: Context) : BitmapTransformation() {

    private val rs = RenderScript.create(context)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        // Blurs a mutable ARGB_8888 copy, leaving the source unchanged; outWidth and outHeight are
        // ignored.
        val blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true)

        // Allocate memory for Renderscript to work with
        val input = Allocation.createFromBitmap(
            rs,
            blurredBitmap,
            Allocation.MipmapControl.MIPMAP_FULL,
            Allocation.USAGE_SHARED
        )

        // The output allocation reuses the input's type, so the result has the same size and
        // format.
        val output = Allocation.createTyped(rs, input.type)
        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        script.setInput(input)
        script.setRadius(25f)
        script.forEach(output)

        output.copyTo(blurredBitmap)

        script.destroy()
        output.destroy()
        input.destroy()

        return blurredBitmap
    }

    override fun updateDiskCacheKey(messageDigest: java.security.MessageDigest) {
        // The key is constant, so every instance shares the same cache key.
        messageDigest.update("blur".toByteArray())
    }
}
