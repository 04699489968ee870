/*
 * Holds the mutable description of one hole: its target rect, shape, outward offsets, corner radii
 * and two touch flags. Every setter returns the same instance, so a hole can be configured in one
 * chained expression. FrameWithHole reads the fields directly when drawing and handling touches.
 */
package com.alvevel.ui.tutorial

import android.graphics.Rect

class Overlay {

    /**
     * Returned unchanged by clickable; true by default and changed only through setDisableClick.
     */
    private var mDisableClick = true
    var offsetTop = 0
    var offsetLeft = 0
    var offsetBottom = 0
    var offsetRight = 0
    var circleRadius = 0f
    /**
     * Compared directly with FrameWithHole's canvas and touch coordinates; while null, the hole
     * never registers touches.
     */
    var rect: Rect? = null
    var style: Style = Style.NO_HOLE
    /**
     * NOT_SET in either radius makes FrameWithHole cut square corners.
     */
    var roundedRadiusX = NOT_SET
    var roundedRadiusY = NOT_SET
    /**
     * Read as clickableThroughHole; when true, FrameWithHole handles touches inside the hole
     * itself, and when false it lets them pass.
     */
    var mClickedOnOverlay = true

    val clickableThroughHole: Boolean
        get() = mClickedOnOverlay

    val clickable: Boolean
        get() = mDisableClick

    fun setCircleRadius(circleRadius: Float): Overlay {
        this.circleRadius = circleRadius
        return this
    }

    fun setRectTarget(rect: Rect): Overlay {
        this.rect = rect
        return this
    }

    fun setStyle(style: Style): Overlay {
        this.style = style
        return this
    }

    /**
     * Stores the same value in both radii, giving equal corner rounding from one call.
     */
    fun setRoundedRadiusDp(roundedRadiusDp: Int): Overlay {
        roundedRadiusX = roundedRadiusDp
        roundedRadiusY = roundedRadiusDp
        return this
    }

    fun setOffsetTop(offsetTop: Int): Overlay {
        this.offsetTop = offsetTop
        return this
    }

    fun setOffsetLeft(offsetLeft: Int): Overlay {
        this.offsetLeft = offsetLeft
        return this
    }

    fun setOffsetBottom(offsetBottom: Int): Overlay {
        this.offsetBottom = offsetBottom
        return this
    }

    fun setOffsetRight(offsetRight: Int): Overlay {
        this.offsetRight = offsetRight
        return this
    }

    fun setRoundedRadiusX(roundedRadiusX: Int): Overlay {
        this.roundedRadiusX = roundedRadiusX
        return this
    }

    fun setRoundedRadiusY(roundedRadiusY: Int): Overlay {
        this.roundedRadiusY = roundedRadiusY
        return this
    }

    fun setHasEventClickOnOverlay(isClickThrough: Boolean): Overlay {
        mClickedOnOverlay = isClickThrough
        return this
    }

    fun setDisableClick(yesNo: Boolean): Overlay {
        mDisableClick = yesNo
        return this
    }

    companion object {
        /**
         * Sentinel for the radii; explicitly setting -1 means the same as never setting them.
         */
        const val NOT_SET = -1
    }
}
