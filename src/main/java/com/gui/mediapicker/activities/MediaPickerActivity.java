/*
 * Lets a calling screen pick one photo or video. open starts this activity for a result, and
 * onCreate reads the options or falls back to defaults. It fills a folder spinner from loadFolders
 * and shows the chosen folder's items in a grid. A grid tap or a camera result goes through
 * onMediaPicked, which either pushes a PhotoCropFragment onto the back stack or ends at once
 * through returnBackData; a finished crop comes back through onSuccess to the same exit.
 * mPhotoCaptureFile is shared between takePhoto and onActivityResult and is kept across recreation
 * in the saved-state bundle.
 */
package com.gui.mediapicker.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.gui.mediapicker.CropListener;
import com.gui.mediapicker.Folder;
import com.gui.mediapicker.MediaItem;
import com.gui.mediapicker.MediaOptions;
import com.gui.mediapicker.R;
import com.gui.mediapicker.adapter.FolderAdapter;
import com.gui.mediapicker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's photos or videos (as the MediaOptions passed under EXTRA_MEDIA_OPTIONS say)
 * folder by folder from MediaStore, newest first, or takes a new one with the camera. A tapped or
 * taken item is cropped first when the options ask for it (photos only), then handed back as
 * RESULT_OK with a one-item list under EXTRA_MEDIA_SELECTED; read it with getMediaItemSelected.
 */
public class MediaPickerActivity extends AppCompatActivity implements CropListener, FragmentHost {
    /**
     * Key of the MediaOptions parcelable in the starting intent; when it is missing, onCreate
     * falls back to MediaOptions.createDefault.
     */
    public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
    /**
     * Key of the result's one-item ArrayList of MediaItem, written by returnBackData and read by
     * getMediaItemSelected.
     */
    public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";
    /**
     * Request codes told apart in onActivityResult: a photo result is matched with
     * mPhotoCaptureFile, a video result with the data intent's uri.
     */
    private static final int REQUEST_PHOTO_CAPTURE = 100;
    private static final int REQUEST_VIDEO_CAPTURE = 200;
    /**
     * Bundle key for the capture file's absolute path, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String STATE_PHOTO_CAPTURE_FILE = "state_photo_capture_file";

    protected MediaOptions mMediaOptions;
    /**
     * File the camera app writes the photo into. It is set in takePhoto before the capture starts
     * and read in onActivityResult; while it is null, a photo result is ignored.
     */
    private File mPhotoCaptureFile;

    /**
     * The result arrives in the calling activity's onActivityResult under requestCode.
     */
    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the fragment's activity as the intent's context, so call it only while the fragment is
     * attached; the result goes to the fragment's onActivityResult.
     */
    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        Intent intent = new Intent(fragment.getActivity(), MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked items of a picker result, or null when the result holds none. */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        if (data == null) {
            return null;
        }
        // Only returnBackData writes this extra, and only with RESULT_OK, so callers should check
        // the result code first.
        return data.getParcelableArrayListExtra(EXTRA_MEDIA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture path is restored first, because a photo capture's result can arrive after
        // the activity was recreated and must find the same file.
        if (savedInstanceState != null) {
            String capturePath = savedInstanceState.getString(STATE_PHOTO_CAPTURE_FILE);
            if (capturePath != null) {
                mPhotoCaptureFile = new File(capturePath);
            }
        }
        // An intent built without open carries no options; the default keeps mMediaOptions
        // non-null from here on.
        mMediaOptions = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS);
        if (mMediaOptions == null) {
            mMediaOptions = MediaOptions.createDefault();
        }
        setContentView(R.layout.activity_media_picker);

        final GridView gridMedia = findViewById(R.id.grid_media);
        final MediaAdapter mediaAdapter = new MediaAdapter(this);
        gridMedia.setAdapter(mediaAdapter);
        // The adapter holds only the selected folder's items, so position indexes into that
        // folder's list.
        gridMedia.setOnItemClickListener((parent, view, position, id) -> onMediaPicked(mediaAdapter.getItem(position)));

        // Folders are queried once, on the main thread, when the activity is created; media added
        // later appears only after recreation.
        final List<Folder> folders = loadFolders();
        Spinner spinnerFolder = findViewById(R.id.spinner_folder);
        spinnerFolder.setAdapter(new FolderAdapter(this, folders));
        spinnerFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the grid content with the chosen folder. The spinner reports its first
                // item once laid out, and that is what fills the grid at start.
                mediaAdapter.clear();
                mediaAdapter.addAll(folders.get(position).getMediaItems());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Reached when there are no folders, which leaves the grid empty.
                mediaAdapter.clear();
            }
        });

        findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // Any media type other than video opens the photo camera.
            if (mMediaOptions.getMediaType() == MediaItem.TYPE_VIDEO) {
                takeVideo();
            } else {
                takePhoto();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the path is saved. When no capture has started, nothing is written and onCreate
        // leaves the field null.
        super.onSaveInstanceState(outState);
        if (mPhotoCaptureFile != null) {
            outState.putString(STATE_PHOTO_CAPTURE_FILE, mPhotoCaptureFile.getAbsolutePath());
        }
    }

    /** The folders that hold photos (or videos), ordered by their newest item. */
    private List<Folder> loadFolders() {
        // Reads one MediaStore table, images or videos, newest first by DATE_ADDED. The
        // LinkedHashMap keeps folders in the order of their newest item, and each folder's items
        // stay newest first. For example, rows A/Camera, B/Screenshots, C/Camera give Camera [A,
        // C], then Screenshots [B].
        boolean video = mMediaOptions.getMediaType() == MediaItem.TYPE_VIDEO;
        Uri contentUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Map<String, Folder> folders = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(contentUri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor yields an empty folder list. The finally closes the cursor even when
        // getColumnIndexOrThrow throws.
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(bucketColumn);
                    // Rows without a bucket name are grouped under one localized fallback folder.
                    if (name == null) {
                        name = getString(R.string.media_picker_other_folder);
                    }
                    Folder folder = folders.get(name);
                    if (folder == null) {
                        folder = new Folder(name);
                        folders.put(name, folder);
                    }
                    // A content uri built from the table and the row id; Glide loads this uri and
                    // the crop view reads it.
                    Uri uri = ContentUris.withAppendedId(contentUri, cursor.getLong(idColumn));
                    folder.getMediaItems().add(new MediaItem(video ? MediaItem.TYPE_VIDEO : MediaItem.TYPE_PHOTO, uri));
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(folders.values());
    }

    private void onMediaPicked(MediaItem item) {
        // Cropping applies only to photos; videos, and photos when cropping is off, return at
        // once.
        if (item.isPhoto() && mMediaOptions.isCropped()) {
            // The crop page is added over the grid inside media_picker_root and put on the back
            // stack, so back or its cancel button returns to the grid.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.media_picker_root, PhotoCropFragment.newInstance(item, mMediaOptions))
                    .addToBackStack(null)
                    .commit();
        } else {
            returnBackData(item);
        }
    }

    /**
     * Always returns a list of exactly one item, then finishes.
     */
    private void returnBackData(MediaItem item) {
        ArrayList<MediaItem> selected = new ArrayList<>();
        selected.add(item);
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_MEDIA_SELECTED, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSuccess(MediaItem mediaItem) {
        returnBackData(mediaItem);
    }

    /** Takes a photo with the camera app into a temp file of this app. */
    protected void takePhoto() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, or when the temp file can't be made, the tap does nothing.
        if (photoIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            // The file is set before launch so that onActivityResult knows where the photo went. A
            // failed create keeps the previous value.
            mPhotoCaptureFile = Utils.createTempFile(this);
        } catch (IOException e) {
            return;
        }
        // The authority is the package name plus .provider, which must match the manifest's
        // FileProvider. The write grant lets the camera app write into the file.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", mPhotoCaptureFile);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(photoIntent, REQUEST_PHOTO_CAPTURE);
    }

    /** Records a video with the camera app, limited to the options' maximum length. */
    protected void takeVideo() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        // The maximum is in milliseconds, with Integer.MAX_VALUE meaning no limit.
        // EXTRA_DURATION_LIMIT takes seconds, so 15000 becomes 15 and 1500 is truncated to 1.
        int duration = mMediaOptions.getMaxVideoDuration();
        if (duration != Integer.MAX_VALUE) {
            videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration / 1000);
        }
        startActivityForResult(videoIntent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are dropped, and the picker stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        // With EXTRA_OUTPUT the camera app need not return an intent, so the photo's uri comes
        // from the saved file rather than from data.
        if (requestCode == REQUEST_PHOTO_CAPTURE && mPhotoCaptureFile != null) {
            onMediaPicked(new MediaItem(MediaItem.TYPE_PHOTO, Uri.fromFile(mPhotoCaptureFile)));
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && data != null && data.getData() != null) {
            onMediaPicked(new MediaItem(MediaItem.TYPE_VIDEO, data.getData()));
        }
    }

    /**
     * Items come from the folder spinner's listener, not from the constructor.
     */
    private static class MediaAdapter extends ArrayAdapter<MediaItem> {
        MediaAdapter(Context context) {
            super(context, R.layout.item_media_picker);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled. Glide ties each load to its ImageView, so a recycled cell's
            // earlier load is replaced by the new one.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_picker, parent, false);
            }
            ImageView ivThumbnail = convertView.findViewById(R.id.iv_thumbnail);
            Glide.with(ivThumbnail).load(getItem(position).getUriOrigin()).centerCrop().into(ivThumbnail);
            return convertView;
        }
    }
}
