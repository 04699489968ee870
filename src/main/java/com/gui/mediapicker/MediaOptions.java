/*
 * Options are made through Builder, which sets fields on one instance that build returns, and are
 * then passed between screens as a Parcelable. The five fields are written as ints in a fixed
 * order, booleans as 1 or 0, and the Parcel constructor reads them back in that order, so the two
 * must change together.
 */
package com.gui.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the picker offers: photos or videos, whether a picked photo is cropped first (to a square
 * when the aspect ratio is fixed), and the longest video the camera may record (milliseconds;
 * Integer.MAX_VALUE means no limit) with an optional warning before recording.
 */
public class MediaOptions implements Parcelable {
    private int mMediaType = MediaItem.TYPE_PHOTO;
    private boolean mIsCropped;
    private boolean mFixAspectRatio;
    private int mMaxVideoDuration = Integer.MAX_VALUE;
    private boolean mShowWarningVideoDuration;

    /**
     * Private: outside code gets an instance through Builder, createDefault or CREATOR.
     */
    private MediaOptions() {
    }

    protected MediaOptions(Parcel in) {
        mMediaType = in.readInt();
        // Any value other than 1 reads as false.
        mIsCropped = in.readInt() == 1;
        mFixAspectRatio = in.readInt() == 1;
        mMaxVideoDuration = in.readInt();
        mShowWarningVideoDuration = in.readInt() == 1;
    }

    /** Photos, not cropped, videos without a length limit. */
    public static MediaOptions createDefault() {
        return new Builder().build();
    }

    public int getMediaType() {
        return mMediaType;
    }

    public boolean isCropped() {
        return mIsCropped;
    }

    public boolean isFixAspectRatio() {
        return mFixAspectRatio;
    }

    public int getMaxVideoDuration() {
        return mMaxVideoDuration;
    }

    public boolean isShowWarningVideoDuration() {
        return mShowWarningVideoDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediaType);
        dest.writeInt(mIsCropped ? 1 : 0);
        dest.writeInt(mFixAspectRatio ? 1 : 0);
        dest.writeInt(mMaxVideoDuration);
        dest.writeInt(mShowWarningVideoDuration ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        /**
         * The builder holds one instance and build returns that same object, so a setter called
         * after build changes the options already built; use a new Builder for each set of
         * options.
         */
        private final MediaOptions mOptions = new MediaOptions();

        public Builder setIsCropped(boolean isCropped) {
            mOptions.mIsCropped = isCropped;
            return this;
        }

        public Builder setFixAspectRatio(boolean fixAspectRatio) {
            mOptions.mFixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * selectPhoto and selectVideo overwrite each other, so the last call wins; photo is the
         * default.
         */
        public Builder selectPhoto() {
            mOptions.mMediaType = MediaItem.TYPE_PHOTO;
            return this;
        }

        public Builder selectVideo() {
            mOptions.mMediaType = MediaItem.TYPE_VIDEO;
            return this;
        }

        /**
         * Not checked: any value, zero or negative included, is stored as given.
         */
        public Builder setMaxVideoDuration(int maxVideoDuration) {
            mOptions.mMaxVideoDuration = maxVideoDuration;
            return this;
        }

        public Builder setShowWarningBeforeRecordVideo(boolean showWarning) {
            mOptions.mShowWarningVideoDuration = showWarning;
            return this;
        }

        public MediaOptions build() {
            return mOptions;
        }
    }
}
