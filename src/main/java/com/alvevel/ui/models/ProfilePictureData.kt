/*
 * Bundles picture data (a type code, user id, avatar, image id, start position, image count, one
 * seed image and gender) so it can be passed through a Bundle as a Parcelable. Building the object
 * copies the seed image into mImages, and addImages extends that list without repeating entries.
 * Only the constructor properties are written to the parcel, so a received copy's mImages holds
 * just the seed image, if any.
 */
package com.alvevel.ui.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.alvevel.UserConst
import com.alvevel.ui.screens.backstage.models.Image

data class ProfilePictureData(
    var dataType: Int = UserConst.TYPE_UNKNOW,
    var userId: String? = null,
    var avatar: String = "",
    var imgId: String? = "",
    var startLocation: Int = 0,
    var numberOfImage: Int = 0,
    var image: Image? = null,
    var gender: Int = 0
) : Parcelable {
    /**
     * Working image list, not parcelled. It must be declared above the init block, because
     * initializers run in source order and initImages would otherwise add to a list not yet
     * created.
     */
    var mImages: ArrayList<Image> = arrayListOf()

    init {
        initImages()
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null avatar falls back to "".
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString() ?: "",
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readParcelable(Image::class.java.classLoader),
        source.readInt()
    ) {

    }

    fun initImages() {
        image?.let { mImages.add(it) }
    }

    /**
     * Drops every image added through addImages, leaving at most the seed image.
     */
    fun resetImages() {
        mImages.clear()
        initImages()
    }

    fun isProfileImage(): Boolean {
        return dataType == UserConst.TYPE_PROFILE
    }

    fun isGallery(): Boolean {
        return dataType == UserConst.TYPE_GALLERY
    }

    fun isPreviousPhoto(): Boolean {
        return dataType == UserConst.TYPE_PREVIOUS_PHOTO
    }

    /**
     * Skips any image already in mImages by equals, including repeats inside the given list, since
     * each add is seen by later checks.
     */
    fun addImages(images: List<Image>) {
        images.forEach {
            if (!mImages.contains(it)) {
                mImages.add(it)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(dataType)
            writeString(userId)
            writeString(avatar)
            writeString(imgId)
            writeInt(startLocation)
            writeInt(numberOfImage)
            // A null image is allowed here, and the matching read then passes null back to the
            // constructor.
            writeParcelable(image, 0)
            writeInt(gender)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfilePictureData> =
            object : Parcelable.Creator<ProfilePictureData> {
                override fun createFromParcel(source: Parcel): ProfilePictureData? {
                    return ProfilePictureData(source)
                }

                override fun newArray(size: Int): Array<ProfilePictureData?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Reads back the object stored by parseDataToBundle under the same key. Returns null when
         * the bundle lacks it.
         */
        fun newInstance(bundle: Bundle): ProfilePictureData? {
            return bundle.getParcelable<ProfilePictureData>(UserConst.PROFILE_PICTURE_DATA)
        }

        fun parseDataToBundle(profilePictureData: ProfilePictureData): Bundle {
            val bundle = Bundle()
            bundle.putParcelable(UserConst.PROFILE_PICTURE_DATA, profilePictureData)
            return bundle
        }
    }

}
