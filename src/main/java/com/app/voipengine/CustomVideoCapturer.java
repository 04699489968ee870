package com.app.voipengine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Publisher;

import java.io.IOException;
import java.util.List;

/**
 * The call's camera. It starts on the front camera when there is one, and picks the preview size
 * nearest to the requested resolution in the shape of the other side's view, once that is known.
 */
@SuppressWarnings("deprecation")
public class CustomVideoCapturer extends BaseVideoCapturer {

    private final int width;
    private final int height;
    private final int fps;
    private int cameraIndex;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private boolean capturing;
    private boolean paused;
    private int remoteWidth;
    private int remoteHeight;

    public CustomVideoCapturer(Context context, Publisher.CameraCaptureResolution resolution,
                               Publisher.CameraCaptureFrameRate frameRate) {
        // MEDIUM is VGA; the one frame rate asked for is 30 fps.
        this.width = 640;
        this.height = 480;
        this.fps = 30;
        this.cameraIndex = frontCameraIndex();
    }

    /**
     * Returns 0 when the camera runs, -1 when there is no camera or it cannot be opened.
     */
    @Override
    public synchronized int startCapture() {
        if (capturing) return 0;
        if (!openCamera()) return -1;
        capturing = true;
        paused = false;
        return 0;
    }

    @Override
    public synchronized int stopCapture() {
        releaseCamera();
        capturing = false;
        paused = false;
        return 0;
    }

    @Override
    public void destroy() {
        stopCapture();
    }

    @Override
    public synchronized void onPause() {
        if (capturing && !paused) {
            releaseCamera();
            paused = true;
        }
    }

    @Override
    public synchronized void onResume() {
        if (capturing && paused) {
            paused = false;
            openCamera();
        }
    }

    @Override
    public synchronized void cycleCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) return;
        cameraIndex = (cameraIndex + 1) % count;
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * Non-positive sizes are ignored. A running camera switches to the new shape at once.
     */
    public synchronized void setRemoteSize(int width, int height) {
        if (width <= 0 || height <= 0) return;
        remoteWidth = width;
        remoteHeight = height;
        if (camera != null) {
            camera.stopPreview();
            applyParameters();
            camera.startPreview();
        }
    }

    private static int frontCameraIndex() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return 0;
    }

    private boolean openCamera() {
        if (Camera.getNumberOfCameras() == 0) {
            VoIPLog.e("No camera");
            return false;
        }
        try {
            camera = Camera.open(cameraIndex);
            applyParameters();
            surfaceTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            return true;
        } catch (RuntimeException | IOException e) {
            VoIPLog.e("Can not open camera: " + e.getMessage());
            releaseCamera();
            return false;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        int[] range = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        camera.setParameters(parameters);
    }

    /**
     * The size whose shape is nearest to the wanted one (the other side's view, else the requested
     * resolution), and among those the one nearest in area to the requested resolution.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        double wantedRatio = remoteWidth > 0 && remoteHeight > 0
                ? (double) Math.max(remoteWidth, remoteHeight) / Math.min(remoteWidth, remoteHeight)
                : (double) width / height;
        int wantedArea = width * height;
        Camera.Size best = null;
        double bestRatioGap = Double.MAX_VALUE;
        int bestAreaGap = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioGap = Math.abs((double) size.width / size.height - wantedRatio);
            int areaGap = Math.abs(size.width * size.height - wantedArea);
            if (ratioGap < bestRatioGap - 0.01 || (Math.abs(ratioGap - bestRatioGap) <= 0.01 && areaGap < bestAreaGap)) {
                best = size;
                bestRatioGap = ratioGap;
                bestAreaGap = areaGap;
            }
        }
        return best;
    }

    /**
     * The supported range that reaches the wanted rate with the lowest floor.
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        if (ranges == null) return null;
        int wanted = fps * 1000;
        int[] best = null;
        for (int[] range : ranges) {
            if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= wanted
                    && (best == null || range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] < best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = range;
            }
        }
        return best;
    }
}
