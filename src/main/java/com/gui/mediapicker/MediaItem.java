/*
 * Travels between screens as a Parcelable: the type, origin uri and cropped uri are written and
 * read back in that same order, so writeToParcel and the Parcel constructor must change together.
 */
package com.gui.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo or video: the uri it was picked from and, once cropped, the uri of the cropped
 * copy (null until then).
 */
public class MediaItem implements Parcelable {
    /**
     * isPhoto compares against TYPE_PHOTO, so any other type, TYPE_VIDEO included, is not a photo.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    private int mType;
    private Uri mUriOrigin;
    private Uri mUriCropped;

    /**
     * A new item has no cropped uri until setUriCropped is called.
     */
    public MediaItem(int type, Uri uriOrigin) {
        mType = type;
        mUriOrigin = uriOrigin;
    }

    /**
     * Reads in the order writeToParcel writes; a null cropped uri is written as null and comes
     * back null.
     */
    protected MediaItem(Parcel in) {
        mType = in.readInt();
        mUriOrigin = in.readParcelable(Uri.class.getClassLoader());
        mUriCropped = in.readParcelable(Uri.class.getClassLoader());
    }

    public int getType() {
        return mType;
    }

    public boolean isPhoto() {
        return mType == TYPE_PHOTO;
    }

    public Uri getUriOrigin() {
        return mUriOrigin;
    }

    public Uri getUriCropped() {
        return mUriCropped;
    }

    public void setUriCropped(Uri uriCropped) {
        mUriCropped = uriCropped;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeParcelable(mUriOrigin, flags);
        dest.writeParcelable(mUriCropped, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
