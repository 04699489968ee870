package com.gui.mediapicker.activities;

import com.gui.mediapicker.MediaItem;

import java.util.List;

/**
 * Receives the items picked or taken for an activity.
 */
public interface IDataMediaPicker {
    void returnBackData(List<MediaItem> mediaSelectedList);
}
