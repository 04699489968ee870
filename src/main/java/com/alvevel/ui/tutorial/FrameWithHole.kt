/*
 * Dims its whole area with semi-transparent black and cuts transparent holes in it over target
 * areas, while hosting a step's content view as its child. A TutorialStep supplies one main
 * Overlay and optional sub-overlays through setOverlay, and its content view through
 * addTutorialView. Each change calls invalidate, so onDraw repaints the dim and cuts every hole
 * again. A release on the main overlay's rect fires the OnHoleClick listener. The overlay's
 * clickableThroughHole flag decides whether the frame itself handles touches inside the hole.
 * Overlay rects are compared directly with this view's canvas and touch coordinates.
 */
package com.alvevel.ui.tutorial

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class FrameWithHole @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Paint in CLEAR mode: whatever it draws erases the dim back to fully transparent pixels
     * instead of adding colour.
     */
    private val transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Main hole; while null, onDraw cuts nothing and no touch counts as a hole click.
     */
    private var overlay: Overlay? = null
    /**
     * Extra holes, drawn only alongside a main overlay; null entries were already removed in
     * setOverlay.
     */
    private var subOverlay: List<Overlay>? = null
    private var onHoleClick: OnHoleClick? = null
    private var visibilityListener: ((visibility: Int) -> Unit)? = null

    init {
        // A ViewGroup skips onDraw by default, so without this the dim and holes would never be
        // painted.
        setWillNotDraw(false)
        // CLEAR needs an offscreen buffer: with a hardware layer the erased pixels become
        // transparent within this view's own layer, so the content behind the frame shows through.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        transparentPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun setOnHoleClick(onClick: OnHoleClick) {
        this.onHoleClick = onClick
    }

    override fun onDraw(canvas: Canvas) {
        // Paints semi-transparent black over the whole canvas first; holes are erased out of it
        // afterwards, so this must come before any cut.
        canvas.drawColor(Color.parseColor("#80000000"))
        // without a main overlay no holes are cut, not even the sub overlays
        if (overlay == null) return
        overlay?.let {
            // ROUNDED_RECTANGLE and RECTANGLE share drawRectangle, which decides rounding from the
            // radii alone; NO_HOLE falls to the empty branch and erases nothing.
            when (it.style) {
                Style.CIRCLE -> {
                    drawCircle(canvas, it, transparentPaint)
                }

                Style.ROUNDED_RECTANGLE, Style.RECTANGLE -> {
                    drawRectangle(canvas, it, transparentPaint)
                }

                else -> {
                }
            }

        }

        // Sub-overlays follow the same shape rules after the main hole; overlapping holes just
        // erase the same pixels again.
        if (subOverlay != null) {
            subOverlay?.let {
                for (sub in it) {
                    when (sub.style) {
                        Style.CIRCLE -> {
                            drawCircle(canvas, sub, transparentPaint)
                        }

                        Style.ROUNDED_RECTANGLE, Style.RECTANGLE -> {
                            drawRectangle(canvas, sub, transparentPaint)
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Erases a circle centred on the overlay rect widened by the left, right and bottom offsets.
     * offsetTop is not applied here, so offsetBottom moves the centre down by half its value.
     * Example: a rect 200 wide with offsets left 10 and right 10 and no circleRadius gives width
     * 220 and radius 110. The halving is integer, so an odd width loses half a pixel.
     */
    private fun drawCircle(canvas: Canvas, overlay: Overlay, paint: Paint) {
        // Copies the rect so the offsets never alter the Overlay's stored rect.
        val rect = Rect(overlay.rect)
        rect.bottom += overlay.offsetBottom
        rect.left -=  overlay.offsetLeft
        rect.right +=  overlay.offsetRight
        val radius =
            if (overlay.circleRadius <= 0) (rect.width() / 2).toFloat() else overlay.circleRadius
        canvas.drawCircle(rect.centerX().toFloat(), rect.centerY().toFloat(), radius, paint)
    }

    /**
     * Erases the overlay rect grown outward by all four offsets: top and left move out by
     * subtracting, bottom and right by adding. Corners are rounded only when both radii differ
     * from NOT_SET. So a ROUNDED_RECTANGLE with one radius unset is cut square, and a RECTANGLE
     * with both radii set is cut rounded.
     */
    private fun drawRectangle(canvas: Canvas, overlay: Overlay, paint: Paint) {
        val rect = Rect(overlay.rect)
        rect.top -= overlay.offsetTop
        rect.bottom += overlay.offsetBottom
        rect.left -=  overlay.offsetLeft
        rect.right +=  overlay.offsetRight
        when {
            overlay.roundedRadiusX == Overlay.NOT_SET || overlay.roundedRadiusY == Overlay.NOT_SET -> {
                canvas.drawRect(rect, paint)
            }

            else -> {
                canvas.drawRoundRect(
                    RectF(rect),
                    overlay.roundedRadiusX.toFloat(),
                    overlay.roundedRadiusY.toFloat(),
                    paint
                )
            }
        }
    }

    /**
     * Drops the main overlay, removes the step content and hides the frame, which also notifies
     * the visibility listener; subOverlay stays set but is not drawn while overlay is null.
     */
    fun clear() {
        overlay = null
        removeAllViews()
        visibility = GONE
    }

    /**
     * Removes every hole but keeps the content view and visibility, then redraws so the dim covers
     * the whole frame.
     */
    fun clearOverLay() {
        overlay = null
        subOverlay = null
        invalidate()
    }

    /**
     * Replaces any previous content with the step's view, passing this frame along with the
     * context.
     */
    fun addTutorialView(tutorialStep: TutorialStep) {
        removeAllViews()
        addView(
            tutorialStep.getContentView(
                context,
                this
            )
        )
    }

    /**
     * filterNotNull drops null sub-overlays so onDraw can iterate without checks; invalidate
     * schedules the repaint with the new holes.
     */
    fun setOverlay(tutorialStep: TutorialStep) {
        overlay = tutorialStep.getOverlay()
        subOverlay = tutorialStep.getSubOverlay()?.filterNotNull()
        invalidate()
    }

    /**
     * Wall-clock time of the last accepted hole click; it starts at 0, so the first release always
     * passes the 500 ms gate.
     */
    private var timePress = 0L

    /**
     * Inclusive bounds test against the raw overlay rect, without offsets or circle shape, so a
     * tap in a circle's bounding-box corner still counts; false when no main overlay or rect is
     * set.
     */
    private fun isWithinButton(ev: MotionEvent): Boolean {
        overlay?.rect?.let {
            return ev.y >= it.top && ev.y <= it.bottom && ev.x >= it.left && ev.x <= it.right
        }
        return false
    }

    /**
     * Runs before any child or onTouchEvent sees the event. A release counts as a hole click when
     * it is inside the main rect, click-through is on, and at least 500 ms have passed since the
     * last accepted one. Example: after a click accepted at 1000 ms, a release at 1300 is ignored
     * and one at 1600 fires. The event is then always dispatched normally, so children still
     * receive it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
            }

            MotionEvent.ACTION_UP -> {
                if (System.currentTimeMillis() - timePress > 500) {
                    if (isWithinButton(ev) && hasEventClickOnOverlay()) {
                        timePress = System.currentTimeMillis()
                        this.onHoleClick?.onHoleClick()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Called only after isWithinButton returned true, which needs a non-null overlay, so the !!
     * holds on both call paths.
     */
    private fun hasEventClickOnOverlay(): Boolean {
        return overlay?.clickableThroughHole!!
    }

    /**
     * Inside the hole with click-through off, this returns false, so the frame does not consume
     * the touch and it can reach the view beneath. Outside the hole, or with click-through on, the
     * default View handling decides.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (!isWithinButton(event) || hasEventClickOnOverlay()) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    /**
     * Overridden so every visibility change, including the one made by clear, reaches the
     * listener.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        visibilityListener?.invoke(visibility)
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setVisibilityChangeListener(visibilityChangeListener: ((visibility: Int) -> Unit)) {
        visibilityListener = visibilityChangeListener
    }

    interface OnHoleClick {
        fun onHoleClick()
    }
}
