/*
 * Paints a horizontal three-stop gradient bar along the bottom of a checked text view. Each stop
 * comes from its own color state list attribute. Both color sets are resolved once in init:
 * checkedColors uses each list's checked-state color, and uncheckedColors uses its default color.
 * onDraw then builds a gradient from the set that matches isChecked. The bar is drawn only when
 * indicatorHeight is positive.
 */
package com.alvevel.customview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.alvevel.R

@SuppressLint("RestrictedApi")
class CheckedTextViewWithBottomIndicator: AppCompatCheckedTextView {

    /**
     * Kotlin runs the property initializers and the init block before this body, so the arrays
     * already exist when init() fills them. With no attribute set, values can come only from theme
     * or style defaults.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs, defStyleAttr)
    }

    private var indicatorStartColor: ColorStateList? = null
    private var indicatorCenterColor: ColorStateList? = null
    private var indicatorEndColor: ColorStateList? = null
    private var indicatorHeight: Float = 0f

    /**
     * A one-element state set used to ask each color list for its checked color.
     */
    private val checkedStateSet: IntArray
    private val colorPositions: FloatArray
    private val checkedColors: IntArray
    private val uncheckedColors: IntArray
    private val paint: Paint

    init {
        checkedStateSet = intArrayOf(
            android.R.attr.state_checked
        )
        // Gradient stops sit at 0, 0.33 and 0.66 of the width. Past the last stop, CLAMP holds the
        // end color, so a 300 px wide view is solid end color from x 198 onward.
        colorPositions = floatArrayOf(0f, 0.33f, 0.66f)
        // Stops without an attribute stay 0, which is transparent.
        checkedColors = intArrayOf(0, 0, 0)
        uncheckedColors = intArrayOf(0, 0, 0)
        paint = Paint()
    }

    fun init(attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CheckedTextViewWithBottomIndicator,
            defStyleAttr, 0
        )
        indicatorStartColor = typedArray.getColorStateList(
            R.styleable.CheckedTextViewWithBottomIndicator_indicatorStartColor
        )
        indicatorStartColor?.let {
            // When a list has no entry for the checked state, this falls back to that list's
            // default color.
            checkedColors[0] = it.getColorForState(checkedStateSet, it.defaultColor)
            uncheckedColors[0] = it.defaultColor
        }
        indicatorCenterColor = typedArray.getColorStateList(
            R.styleable.CheckedTextViewWithBottomIndicator_indicatorCenterColor
        )
        indicatorCenterColor?.let {
            checkedColors[1] = it.getColorForState(checkedStateSet, it.defaultColor)
            uncheckedColors[1] = it.defaultColor
        }
        indicatorEndColor = typedArray.getColorStateList(
            R.styleable.CheckedTextViewWithBottomIndicator_indicatorEndColor
        )
        indicatorEndColor?.let {
            checkedColors[2] = it.getColorForState(checkedStateSet, it.defaultColor)
            uncheckedColors[2] = it.defaultColor
        }
        // getDimension returns a float in pixels. If the attribute is missing it is 0, and onDraw
        // then skips drawing.
        indicatorHeight = typedArray.getDimension(
            R.styleable.CheckedTextViewWithBottomIndicator_indicatorHeight, 0f
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (indicatorHeight > 0f) {
            // A new shader is built on every draw and spans measuredWidth horizontally.
            paint.shader = if (isChecked) {
                LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    0f,
                    checkedColors,
                    colorPositions,
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    0f,
                    uncheckedColors,
                    colorPositions,
                    Shader.TileMode.CLAMP
                )
            }

            // The bar fills the bottom indicatorHeight pixels. For example, a height of 48 and an
            // indicator of 4 give a rect from y 44 to 48.
            canvas.drawRect(
                0f,
                height - indicatorHeight,
                width.toFloat(),
                height.toFloat(),
                paint
            )
        }
    }
}
