/*
 * Emits Unit whenever MediaStore's external images collection, or any URI below it, reports a
 * change with a non-null URI. Any image insert or edit fires, not only screenshots. start
 * registers one observer on the main looper, repeat calls do nothing, and stop unregisters it.
 * Callers subscribe through getCaptureSubject, which hides the subject so they can't push values
 * into it.
 */
package com.alvevel.newcall

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ScreenshotDetector(
        private val context: Context) {
    private var contentObserver: ContentObserver? = null

    fun getCaptureSubject(): Observable<Unit> {
        // Subscribers get only events emitted after they subscribe, because the source is a
        // PublishSubject.
        return _captureSubject.hide()
    }

    private val _captureSubject = PublishSubject.create<Unit>()

    fun start() {
        if (contentObserver == null) {
            contentObserver = context.contentResolver.registerObserver()
        }
    }

    fun stop() {
        contentObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        contentObserver = null
    }

    /**
     * The uri is ignored, so each change notification becomes one emission and one saved image can
     * cause several.
     */
    private fun onContentResolverDataChange(uri: Uri) {
        _captureSubject.onNext(Unit)
    }

    private fun ContentResolver.registerObserver(): ContentObserver {
        val contentObserver = object : ContentObserver(
                Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                uri?.let { onContentResolverDataChange(it) }
            }
        }
        // Passing true also matches descendant URIs, such as single image rows.
        registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver)
        return contentObserver
    }
}
