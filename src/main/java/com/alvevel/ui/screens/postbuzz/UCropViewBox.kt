package com.alvevel.ui.screens.postbuzz

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.UCropView
import java.io.File

/**
 * The crop box of the post screen (CreateBuzzActivity's uCropViewBox): uCrop's crop view, set up
 * from UCrop.Options, that crops the chosen picture into a file of the cache folder.
 */
class UCropViewBox(context: Context, attrs: AttributeSet?) : UCropView(context, attrs) {

    private var onInterceptTouch: ((MotionEvent) -> Boolean)? = null

    private var compressFormat = Bitmap.CompressFormat.JPEG
    private var compressQuality = DEFAULT_COMPRESS_QUALITY

    /**
     * Called with every touch that reaches the box before its children; returning true keeps the
     * touch from the crop gestures.
     */
    fun setOnInterceptTouch(listener: (MotionEvent) -> Boolean) {
        onInterceptTouch = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return onInterceptTouch?.invoke(ev) == true || super.onInterceptTouchEvent(ev)
    }

    /**
     * Stops the running zoom and wrap animations when the screen stops.
     */
    fun bindToLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                cropImageView.cancelAllAnimations()
            }
        })
    }

    /**
     * Takes the aspect ratio, free-style crop, bitmap size limit and compression of the options.
     */
    fun withOptions(options: UCrop.Options) {
        val bundle = options.optionBundle
        val ratioX = bundle.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = bundle.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        if (ratioX > 0f && ratioY > 0f) {
            cropImageView.targetAspectRatio = ratioX / ratioY
        }
        overlayView.isFreestyleCropEnabled = bundle.getBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, false)
        val maxBitmapSize = bundle.getInt(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, 0)
        if (maxBitmapSize > 0) {
            cropImageView.maxBitmapSize = maxBitmapSize
        }
        bundle.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME)?.let { name ->
            compressFormat = Bitmap.CompressFormat.values().firstOrNull { it.name == name } ?: compressFormat
        }
        compressQuality = bundle.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, compressQuality)
    }

    /**
     * Shows the picture to crop; the crop is written to a new file of the cache folder.
     */
    fun setImageUri(uri: Uri) {
        val output = File(context.cacheDir, "buzz_crop_${System.currentTimeMillis()}.jpg")
        cropImageView.setImageUri(uri, Uri.fromFile(output))
    }

    fun cropAndSaveImage(cropCallback: BitmapCropCallback) {
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, cropCallback)
    }

    companion object {
        private const val DEFAULT_COMPRESS_QUALITY = 90
    }
}
