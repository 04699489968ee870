package com.alvevel.ui.screens.chat.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.alvevel.R

/**
 * The level meter shown while a voice message is recorded: one bar per level reported by
 * RecMicToMp3, newest on the right, as many as fit the width.
 */
class AudioRecordViewCustom @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val levels = ArrayList<Float>()
    private val barWidth = resources.displayMetrics.density * 3
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
    }

    /** Adds a level, from 0 (silence) to 1 (full scale). Safe to call from any thread. */
    fun addLevel(level: Float) {
        synchronized(levels) {
            levels.add(level.coerceIn(0f, 1f))
            val max = (width / (barWidth * 2)).toInt().coerceAtLeast(1)
            while (levels.size > max) levels.removeAt(0)
        }
        postInvalidate()
    }

    /** Drops every bar; the next draw shows an empty meter. */
    fun clear() {
        synchronized(levels) { levels.clear() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val middle = height / 2f
        synchronized(levels) {
            var x = width - barWidth * 2 * levels.size
            for (level in levels) {
                val half = (middle * level).coerceAtLeast(1f)
                canvas.drawRect(x, middle - half, x + barWidth, middle + half, paint)
                x += barWidth * 2
            }
        }
    }
}
