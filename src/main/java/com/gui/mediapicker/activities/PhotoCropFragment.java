/*
 * Shows one picked photo in a uCrop view and, when done is pressed, writes the cropped area as a
 * JPEG and hands the item to the hosting activity. newInstance stores the item and options in
 * arguments. onViewCreated reads them, sets the crop frame and loads the image with a new temp
 * file as output. cropAndSave then fills in the item's cropped uri and calls onSuccess. mMediaItem
 * is the object shared between setup and the crop callback.
 */
package com.gui.mediapicker.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gui.mediapicker.CropListener;
import com.gui.mediapicker.MediaItem;
import com.gui.mediapicker.MediaOptions;
import com.gui.mediapicker.R;
import com.gui.mediapicker.utils.Utils;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

/**
 * Crops a picked photo with uCrop: to a square when the options fix the aspect ratio, freely
 * otherwise. The cropped copy is saved to a temp file, set as the item's cropped uri, and the item
 * goes to the activity, which must be a CropListener.
 */
public class PhotoCropFragment extends Fragment {
    private static final String ARG_MEDIA_ITEM = "arg_media_item";
    private static final String ARG_MEDIA_OPTIONS = "arg_media_options";

    /**
     * Read from the arguments in onViewCreated, so it is set again whenever the view is recreated.
     */
    private MediaItem mMediaItem;
    private GestureCropImageView mCropImageView;

    public static PhotoCropFragment newInstance(MediaItem mediaItem, MediaOptions options) {
        PhotoCropFragment fragment = new PhotoCropFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MEDIA_ITEM, mediaItem);
        args.putParcelable(ARG_MEDIA_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMediaItem = requireArguments().getParcelable(ARG_MEDIA_ITEM);
        MediaOptions options = requireArguments().getParcelable(ARG_MEDIA_OPTIONS);

        UCropView uCropView = view.findViewById(R.id.ucrop_view);
        mCropImageView = uCropView.getCropImageView();
        OverlayView overlayView = uCropView.getOverlayView();
        // An aspect ratio of 1 gives a square frame; otherwise the user can resize the frame
        // freely.
        if (options.isFixAspectRatio()) {
            mCropImageView.setTargetAspectRatio(1f);
        } else {
            overlayView.setFreestyleCropEnabled(true);
        }
        // If the temp file or the image can't be set up, a toast is shown and the page stays open.
        try {
            Uri output = Uri.fromFile(Utils.createTempFile(requireContext()));
            mCropImageView.setImageUri(mMediaItem.getUriOrigin(), output);
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.media_picker_crop_error, Toast.LENGTH_SHORT).show();
        }

        // Back pops the entry MediaPickerActivity added to the back stack, returning to the grid.
        view.findViewById(R.id.tv_crop_cancel).setOnClickListener(v -> requireActivity().onBackPressed());
        view.findViewById(R.id.tv_crop_done).setOnClickListener(v -> cropAndSave());
    }

    private void cropAndSave() {
        // Writes a JPEG at quality 90 to the output uri given in setImageUri; uCrop calls back
        // once the file is written.
        mCropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
                // The callback can arrive after the user has left the page, and requireActivity
                // would then throw.
                if (!isAdded()) {
                    return;
                }
                // The cropped uri is set on the shared item before it is handed on, so the
                // activity's result carries it.
                mMediaItem.setUriCropped(resultUri);
                ((CropListener) requireActivity()).onSuccess(mMediaItem);
            }

            @Override
            public void onCropFailure(Throwable t) {
                // The same guard applies here, because requireContext throws once the fragment is
                // detached.
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.media_picker_crop_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
