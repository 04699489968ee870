package com.app.voipengine;

import android.view.SurfaceView;

/**
 * The screen that shows a call's video.
 */
public interface VoIPViewSource {
    void onReceiveLocalView(SurfaceView localView);

    void onReceiveRemoteView(SurfaceView remoteView);

    /**
     * Whether the other side currently sends video.
     */
    void onRemoteStatusChange(boolean isOn);
}
