/*
 * Forwards every SurfaceTexture callback to an optional delegate and does nothing when it is null;
 * the class is open so a subclass can override one callback and call super to keep forwarding.
 */
package com.alvevel.customview

import android.graphics.SurfaceTexture
import android.view.TextureView

open class SurfaceTextureProxyListener(private val delegate: TextureView.SurfaceTextureListener?) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        delegate?.onSurfaceTextureAvailable(surface, width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        delegate?.onSurfaceTextureSizeChanged(surface, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // With no delegate this returns false, so TextureView does not release the surface.
        return delegate?.onSurfaceTextureDestroyed(surface) ?: false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        delegate?.onSurfaceTextureUpdated(surface)
    }
}
