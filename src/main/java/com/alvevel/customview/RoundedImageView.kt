/*
 * Gives the view an outline provider that reports a rounded rectangle over the view's current
 * width and height, then turns on outline clipping; the radius is read once, when the view is
 * built.
 */
package com.alvevel.customview

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import com.alvevel.R

/**
 * An image view with rounded corners (radius dimen rounded_image_radius); the image is clipped to
 * them.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius = resources.getDimension(R.dimen.rounded_image_radius)

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without outline clipping the outline would only shape the shadow, and the image would
        // still be drawn with square corners.
        clipToOutline = true
    }
}
