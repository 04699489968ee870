package com.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.alvevel.R
import com.alvevel.UserConst
import com.alvevel.customview.StackBlurTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads pictures into views with Glide: avatars, buzz and chat photos, gifts, banners and stickers
 * from the image server (addresses made by ImageRequest / CircleImageRequest), and local files and
 * uris. The model may be an address, a Uri or a File. While a picture loads, and when it cannot be
 * loaded (an empty address, for example), the view shows a placeholder; for avatars it is the
 * default avatar of the person's gender.
 */
object ImageUtil {

    // #region avatars
    fun loadAvatarImage(
        context: Any?,
        url: Any?,
        gender: Int? = null,
        imageView: ImageView,
        width: Int? = null,
        height: Int? = null
    ) {
        request(context, imageView).load(url)
            .placeholder(avatarPlaceholder(gender)).error(avatarPlaceholder(gender))
            .sized(width, height)
            .centerCrop()
            .into(imageView)
    }

    fun loadAvatarImageSmall(context: Context?, url: Any?, gender: Int?, imageView: ImageView) {
        loadAvatarImage(context, url, gender, imageView)
    }

    fun loadAvatarImageGridMeetPeople(context: Context, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.ic_item_meet_people_avatar_square_default)
            .error(R.drawable.ic_item_meet_people_avatar_square_default)
            .centerCrop()
            .into(imageView)
    }

    fun loadCircleAvatarImage(context: Context?, url: Any?, gender: Int? = null, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(avatarPlaceholder(gender)).error(avatarPlaceholder(gender))
            .circleCrop()
            .into(imageView)
    }

    fun loadCircleAvatarImageForRegisterProfile(context: Context, url: Any?, gender: Int?, imageView: ImageView) {
        loadCircleAvatarImage(context, url, gender, imageView)
    }

    fun loadCircleAvatarImageCreateBuzz(context: Context, url: Any?, imageView: ImageView) {
        loadCircleAvatarImage(context, url, null, imageView)
    }

    /**
     * The avatar of the other party of the user of gender (a partner in chat or calls): it gets the
     * default avatar of the opposite gender.
     */
    fun loadCircleAvatarImageByDecsGender(
        context: Context?,
        url: Any?,
        imageView: ImageView,
        gender: Int?,
        width: Int? = null,
        height: Int? = null
    ) {
        val partnerGender = when (gender) {
            UserConst.GENDER_TYPE_MAN -> UserConst.GENDER_TYPE_WOMAN
            UserConst.GENDER_TYPE_WOMAN -> UserConst.GENDER_TYPE_MAN
            else -> null
        }
        request(context, imageView).load(url)
            .placeholder(avatarPlaceholder(partnerGender)).error(avatarPlaceholder(partnerGender))
            .sized(width, height)
            .circleCrop()
            .into(imageView)
    }

    fun loadAvatarChat(context: Context, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.ic_chat_item_avatar_default).error(R.drawable.ic_chat_item_avatar_default)
            .circleCrop()
            .into(imageView)
    }

    /**
     * The avatar as a bitmap for a notification's large icon. It blocks while the picture loads,
     * so it must not run on the main thread; it throws when the picture cannot be loaded.
     */
    fun loadAvatarImageForNotification(context: Context, url: String, isCircleImage: Boolean): Bitmap {
        val size = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
        val builder = Glide.with(context).asBitmap().load(url)
        return (if (isCircleImage) builder.circleCrop() else builder.centerCrop()).submit(size, size).get()
    }
    // #endregion

    // #region pictures
    fun loadBuzzImage(url: String, gender: Int?, imageView: ImageView) {
        Glide.with(imageView).load(url)
            .placeholder(avatarPlaceholder(gender)).error(avatarPlaceholder(gender))
            .centerCrop()
            .into(imageView)
    }

    fun loadBuzzImage(url: String, isMale: Boolean, imageView: ImageView) {
        loadBuzzImage(url, if (isMale) UserConst.GENDER_TYPE_MAN else UserConst.GENDER_TYPE_WOMAN, imageView)
    }

    fun loadBuzzImage(url: String, imageView: ImageView) {
        Glide.with(imageView).load(url)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .centerCrop()
            .into(imageView)
    }

    fun loadImage(context: Context, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .into(imageView)
    }

    /**
     * For pictures that change under the same address (the verification picture): neither kept
     * nor taken from a cache.
     */
    fun loadImage2(context: Context?, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .into(imageView)
    }

    fun loadImageNoPlaceHolder(context: Context, url: Any?, imageView: ImageView, width: Int? = null, height: Int? = null) {
        request(context, imageView).load(url)
            .sized(width, height)
            .centerCrop()
            .into(imageView)
    }

    fun loadImageNotBlur(context: Context, url: Any?, imageView: ImageView, width: Int? = null, height: Int? = null) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .sized(width, height)
            .centerCrop()
            .into(imageView)
    }

    /**
     * A picture the user may not see yet: shown blurred.
     */
    fun loadBlurImage(context: Context, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .transform(StackBlurTransformation(context))
            .into(imageView)
    }

    fun loadBlurImage(url: Any?, imageView: ImageView) {
        loadBlurImage(imageView.context, url, imageView)
    }

    fun loadImageNews(context: Context?, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .fitCenter()
            .into(imageView)
    }

    fun loadGiftImage(context: Context, url: Any?, imageView: ImageView) {
        request(context, imageView).load(url)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .fitCenter()
            .into(imageView)
    }

    /**
     * A frame of a local video.
     */
    fun loadThumbVideo(context: Context, uri: Uri, imageView: ImageView) {
        request(context, imageView).load(uri)
            .placeholder(R.drawable.default_image).error(R.drawable.default_image)
            .centerCrop()
            .into(imageView)
    }

    /**
     * Loads a picture and tells success or fail once it is shown or has failed. A width or height
     * of 0 (or less) leaves the size to the view.
     */
    fun loadProcessImage(
        context: Context?,
        url: Any?,
        gender: Int?,
        imageView: ImageView,
        width: Int,
        height: Int,
        success: () -> Unit,
        fail: () -> Unit
    ) {
        request(context, imageView).load(url)
            .placeholder(avatarPlaceholder(gender)).error(avatarPlaceholder(gender))
            .sized(width, height)
            .listener(processListener(success, fail))
            .into(imageView)
    }

    /**
     * A picture of the picture viewer. A locked picture is shown blurred. With cache
     * UserConst.KEY_CACHE_IMAGES_DETAIL (the viewer opened from a notification, whose picture may
     * have changed since it was loaded) the picture is loaded afresh rather than from a cache.
     */
    fun loadProcessImageDetailPicture(
        cache: Int,
        context: Context,
        url: Any?,
        gender: Int?,
        imageView: ImageView,
        success: () -> Unit,
        fail: () -> Unit,
        isLocked: Boolean
    ) {
        var builder = request(context, imageView).load(url)
            .placeholder(avatarPlaceholder(gender))
            .fitCenter()
            .listener(processListener(success, fail))
        if (cache == UserConst.KEY_CACHE_IMAGES_DETAIL) {
            builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        if (isLocked) {
            builder = builder.transform(StackBlurTransformation(context))
        }
        builder.into(imageView)
    }
    // #endregion

    // #region bitmaps
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap? {
        val drawable: Drawable = AppCompatResources.getDrawable(context, drawableId) ?: return null
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        val height = options.outHeight
        val width = options.outWidth
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
    // #endregion

    private fun avatarPlaceholder(gender: Int?): Int =
        if (gender == UserConst.GENDER_TYPE_WOMAN) R.drawable.ic_default_avatar_female else R.drawable.ic_default_avatar

    /**
     * Loads for the lifetime of the given fragment or context; without one, for the view's.
     */
    private fun request(owner: Any?, imageView: ImageView): RequestManager = when (owner) {
        is Fragment -> Glide.with(owner)
        is Context -> Glide.with(owner)
        else -> Glide.with(imageView)
    }

    private fun <T> RequestBuilder<T>.sized(width: Int?, height: Int?): RequestBuilder<T> =
        if (width != null && height != null && (width > 0 || width == Target.SIZE_ORIGINAL) &&
            (height > 0 || height == Target.SIZE_ORIGINAL)
        ) override(width, height) else this

    private fun processListener(success: () -> Unit, fail: () -> Unit) = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            fail()
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            success()
            return false
        }
    }
}
