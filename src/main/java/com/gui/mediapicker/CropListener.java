package com.gui.mediapicker;

/**
 * Implemented by the activity that shows a PhotoCropFragment: receives the item once its cropped
 * copy is saved (MediaItem.getUriCropped()).
 */
public interface CropListener {
    void onSuccess(MediaItem mediaItem);
}
