package com.gui.mediapicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket (a device folder) with the photos or videos found in it, newest first.
 */
public class Folder {
    private final String mFolderName;
    private final List<MediaItem> mMediaItems = new ArrayList<>();

    public Folder(String folderName) {
        mFolderName = folderName;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public List<MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public int getNumImage() {
        return mMediaItems.size();
    }
}
