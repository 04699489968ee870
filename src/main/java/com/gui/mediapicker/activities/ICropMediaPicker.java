package com.gui.mediapicker.activities;

import com.gui.mediapicker.MediaItem;
import com.gui.mediapicker.MediaOptions;

/**
 * Shows a PhotoCropFragment for an item whose options ask for cropping.
 */
public interface ICropMediaPicker {
    void showCropFragment(MediaItem mediaItem, MediaOptions options);
}
