package com.base.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.gui.mediapicker.MediaItem;
import com.gui.mediapicker.MediaOptions;
import com.gui.mediapicker.activities.ICropMediaPicker;
import com.gui.mediapicker.activities.IDataMediaPicker;
import com.gui.mediapicker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the app. It takes photos and videos with the camera app for its pages
 * (takePhoto, takeVideo): a photo whose options ask for cropping goes to mICropMediaPicker, every
 * other result to mIDataMediaPicker, which the subclass sets.
 */
public abstract class NActivity extends AppCompatActivity {
    public static final int REQUEST_TAKE_PHOTO = 100;
    public static final int REQUEST_TAKE_VIDEO = 200;
    private static final String STATE_CAPTURE_FILE = "n_activity_capture_file";
    private static final String STATE_CAPTURE_OPTIONS = "n_activity_capture_options";

    protected IDataMediaPicker mIDataMediaPicker;
    protected ICropMediaPicker mICropMediaPicker;

    private File mCaptureFile;
    private MediaOptions mCaptureOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this activity; the capture in progress is restored with it.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAPTURE_FILE);
            mCaptureFile = path != null ? new File(path) : null;
            mCaptureOptions = savedInstanceState.getParcelable(STATE_CAPTURE_OPTIONS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCaptureFile != null) {
            outState.putString(STATE_CAPTURE_FILE, mCaptureFile.getPath());
        }
        outState.putParcelable(STATE_CAPTURE_OPTIONS, mCaptureOptions);
    }

    /**
     * Opens the camera app for a photo, written into a temp file of this app. Nothing happens when
     * no camera app is installed or the file cannot be made.
     */
    public void takePhoto(@Nullable MediaOptions options) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) return;
        try {
            mCaptureFile = Utils.createTempFile(this);
        } catch (IOException e) {
            return;
        }
        mCaptureOptions = options != null ? options : MediaOptions.createDefault();
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", mCaptureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Opens the camera app for a video, limited to the options' maximum length (in milliseconds).
     */
    public void takeVideo(@Nullable MediaOptions options) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) return;
        mCaptureOptions = options != null ? options : MediaOptions.createDefault();
        int duration = mCaptureOptions.getMaxVideoDuration();
        if (duration != Integer.MAX_VALUE) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration / 1000);
        }
        startActivityForResult(intent, REQUEST_TAKE_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_TAKE_PHOTO && mCaptureFile != null) {
            onMediaTaken(new MediaItem(MediaItem.TYPE_PHOTO, Uri.fromFile(mCaptureFile)));
        } else if (requestCode == REQUEST_TAKE_VIDEO && data != null && data.getData() != null) {
            onMediaTaken(new MediaItem(MediaItem.TYPE_VIDEO, data.getData()));
        }
    }

    private void onMediaTaken(MediaItem item) {
        MediaOptions options = mCaptureOptions != null ? mCaptureOptions : MediaOptions.createDefault();
        if (item.isPhoto() && options.isCropped() && mICropMediaPicker != null) {
            mICropMediaPicker.showCropFragment(item, options);
        } else if (mIDataMediaPicker != null) {
            List<MediaItem> items = new ArrayList<>();
            items.add(item);
            mIDataMediaPicker.returnBackData(items);
        }
    }
}
