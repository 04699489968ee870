/*
 * Reads EXIF rotation from image files and decodes bitmaps from file paths or content URIs. File
 * decoding is a two-pass subsampled decode sized toward a requested width and height, and one
 * overload derives that size from the screen width. URI decoding reads the whole stream at full
 * size.
 */
package com.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import com.alvevel.extensions.getAppContext
import java.io.BufferedInputStream
import java.io.IOException

class PhotoUtils {
    companion object {
        fun rotationForImage(context: Context, path: String): Float {
            try {
                // If the file can't be read, the IOException is logged and the method falls
                // through to 0 degrees.
                val exif = ExifInterface(path)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                return exifOrientationToDegrees(orientation).toFloat()
            } catch (e: IOException) {
                Log.e("TAG", e.message.toString())
            }
            return 0f
        }

        /**
         * Only the three pure rotation tags map to an angle. Flipped, transposed and undefined
         * orientations all give 0.
         */
        fun exifOrientationToDegrees(exifOrientation: Int): Float {
            return when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        }

        fun decodeSampledBitmapFromFile(pathFile: String, reqWidth: Int, reqHeight: Int): Bitmap {
            val bmOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // The first pass only fills outWidth and outHeight without allocating pixels. Those
            // sizes feed the sample-size calculation before the real decode.
            BitmapFactory.decodeFile(pathFile, bmOptions)
            bmOptions.inSampleSize = ImageUtil.calculateInSampleSize(bmOptions, reqWidth, reqHeight)
            bmOptions.inJustDecodeBounds = false

            return BitmapFactory.decodeFile(pathFile, bmOptions)
        }

        fun decodeSampledBitmapFromFile(context: Context, pathFile: String): Bitmap {
            // The screen width serves as both the required width and height. On a 1080 px wide
            // screen, for example, the target is 1080 by 1080.
            val scale = context.resources.displayMetrics.widthPixels
            return decodeSampledBitmapFromFile(pathFile, scale, scale)
        }

        @Throws(IOException::class)
        fun decodeSampledBitmapFromUri(uri: Uri): Bitmap {
            // No bounds pass or sampling is done here, so the bitmap is decoded at its full stored
            // size.
            val stream = BufferedInputStream(getAppContext().contentResolver.openInputStream(uri))
            val bmp = BitmapFactory.decodeStream(stream)
            stream.close()
            return bmp
        }
    }
}
