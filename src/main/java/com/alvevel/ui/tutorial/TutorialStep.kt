/*
 * Base for one tutorial step drawn over a FrameWithHole. The step registers itself as the frame's
 * hole-click listener. init records one rectangle per target view, and getOverlay turns the rect
 * at targetIndex into an Overlay. Subclasses supply the layout and react to position changes
 * through update. The expected order is reset, then init, then getOverlay or getSubOverlay.
 * getContentView inflates the step's own view and then runs the hooks in a fixed order.
 */
package com.alvevel.ui.tutorial

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class TutorialStep : FrameWithHole.OnHoleClick {
    protected var callBack: TutorialStepCallBack? = null
    protected var rects: ArrayList<Rect>? = null
    var targetIndex = 0

    internal fun init(
        frame: FrameWithHole,
        targets: List<View?>?,
        callBack: TutorialStepCallBack
    ): Boolean {
        this.callBack = callBack
        frame.setOnHoleClick(this)
        val targetLocation = IntArray(2)
        val frameLocation = IntArray(2)
        // A null target is replaced by a new, unlaid-out View with zero width and height. This
        // keeps every target's index in rects aligned with its position in targets.
        targets?.map { it ?: View(frame.context) }?.forEach {
            it.getLocationOnScreen(targetLocation)
            frame.getLocationOnScreen(frameLocation)
            var top = targetLocation[1]
            var bottom = targetLocation[1] + it.height
            val left = targetLocation[0]
            val right = targetLocation[0] + it.width
            // Make the vertical bounds relative to the frame
            if (frameLocation[1] > 0) {
                top -= frameLocation[1]
                bottom -= frameLocation[1]
            }
            // rects is created lazily. A second init without reset appends after the old rects,
            // which shifts the indices.
            if (rects == null) {
                rects = arrayListOf()
            }
            rects?.add(Rect(left, top, right, bottom))
        }
        // Always returns true.
        return true
    }

    open fun getOverlay(): Overlay? {
        // Requires an entry at targetIndex; after reset() rects is null until init adds a rect, so
        // the let block is skipped.
        return rects?.let {
            Overlay()
                    .setRectTarget(rects?.get(targetIndex)!!)
        }
    }

    open fun getSubOverlay(): MutableList<Overlay?>? {
        return null
    }

    /**
     * Recomputes one target's rect with the same frame-relative rule as init, then passes it to
     * update. An index outside rects makes set throw; a null rects skips the store but update
     * still runs.
     */
    fun updateRect(index: Int, view: View, frame: FrameWithHole) {
        val targetLocation = IntArray(2)
        val frameLocation = IntArray(2)
        view.getLocationOnScreen(targetLocation)
        frame.getLocationOnScreen(frameLocation)
        var top = targetLocation[1]
        var bottom = targetLocation[1] + view.height
        val left = targetLocation[0]
        val right = targetLocation[0] + view.width

        if (frameLocation[1] > 0) {
            top -= frameLocation[1]
            bottom -= frameLocation[1]
        }
        rects?.set(index, Rect(left, top, right, bottom))
        update(index, Rect(left, top, right, bottom))
    }

    /**
     * Called by TutorialFactory before a cached step is reused.
     */
    fun reset() {
        targetIndex = 0
        rects = null
    }

    /**
     * Inflates with parent so layout params can be resolved, without attaching the view. It then
     * applies createLayoutParam, calls onContentCreated, and finally calls setContentPosition.
     */
    fun getContentView(context: Context, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(
            getLayoutRes(), parent, false
        ).apply {
            createLayoutParam()?.let {
                layoutParams = it
            }
            onContentCreated(this)
            setContentPosition(this)
        }
    }

    open fun onContentCreated(view: View) {}

    open fun createLayoutParam(): ViewGroup.LayoutParams? = null

    abstract fun update(step: Int, rect: Rect)

    open fun setContentPosition(view: View) {}

    protected abstract fun getLayoutRes(): Int
    /**
     * Lets the host react to numbered actions from a step and clear the overlay.
     */
    interface TutorialStepCallBack {
        fun action(action: Int, step: Int)
        fun clearOverlay()
    }
}
