package com.gui.mediapicker.activities;

/**
 * Marks an activity that shows the picker's pages (PhotoCropFragment) in its own screen.
 */
public interface FragmentHost {
}
