package com.gui.mediapicker.utils;

import android.content.Context;

import com.gui.mediapicker.R;

public class MessageUtils {
    /**
     * The warning shown before recording a video that may last at most durationSeconds.
     */
    public static String getWarningMessageVideoDuration(Context context, int durationSeconds) {
        return context.getString(R.string.media_picker_warning_video_duration, durationSeconds);
    }
}
