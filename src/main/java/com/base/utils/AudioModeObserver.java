/*
 * Watches the system audio mode by polling AudioManager every 100 ms and tells a listener when the
 * mode changes. startObserver replaces any running poll, and clean stops polling and drops the
 * listener. RxJava's interval emits on its computation scheduler, so the listener runs off the
 * main thread.
 */
package com.base.utils;

import android.content.Context;
import android.media.AudioManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AudioModeObserver {

    private final static int INTERVAL_MS = 100;

    private final AudioManager mAudioManager;
    private Disposable mObserver;
    private OnAudioModeChangeListener mOnAudioModeChangeListener;

    public AudioModeObserver(final Context context, final OnAudioModeChangeListener audioModeChangeListener) {
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setOnAudioModeChangedListener(audioModeChangeListener);
    }

    public void startObserver() {
        if (null != this.mObserver && !this.mObserver.isDisposed()) {
            this.mObserver.dispose();
        }

        // distinctUntilChanged passes the first mode read and then only modes that differ from the
        // previous one. For example, readings 0,0,3,3,0 reach the listener as 0,3,0.
        this.mObserver = Observable.interval(INTERVAL_MS, TimeUnit.MILLISECONDS) // 周期性执行
                .flatMap(tick -> Observable.just(mAudioManager.getMode()))
                .distinctUntilChanged()
                .doOnNext(mode -> AppLog.INSTANCE.d("Checking audio mode: " + mode))
                .subscribe((mode) -> {
                    // The listener is read into a local variable once, so a clean() on another
                    // thread cannot null it between the check and the call.
                    OnAudioModeChangeListener listener = this.mOnAudioModeChangeListener;
                    if (null != listener) {
                        listener.onAudioModeChanged(mode);
                    }
                });
    }

    private void stopObserver() {
        if (null != this.mObserver && !this.mObserver.isDisposed()) {
            this.mObserver.dispose();
            this.mObserver = null;
        }
    }

    /**
     * Stopping first means no further tick can call a listener after it has been dropped.
     */
    public void clean() {
        stopObserver();
        setOnAudioModeChangedListener(null);
    }

    private void setOnAudioModeChangedListener(final OnAudioModeChangeListener listener) {
        this.mOnAudioModeChangeListener = listener;
    }

    public interface OnAudioModeChangeListener {

        void onAudioModeChanged(final int mode);

    }
}
