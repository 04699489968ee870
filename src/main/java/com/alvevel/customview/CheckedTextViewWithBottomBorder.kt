/*
 * Draws a filled strip along the bottom edge of a checked text view, using one color when checked
 * and another when not. Colors and strip height come from XML attributes read once during
 * construction. setChecked forces a redraw so onDraw picks the color that matches the new state.
 */
package com.alvevel.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView
import com.alvevel.R

/**
 * 文字下方有邊框，CheckedTextView 可直接取代
 */
@SuppressLint("RestrictedApi")
class CheckedTextViewWithBottomBorder : AppCompatCheckedTextView {

    /**
     * Nullable until init runs. With the context-only constructor, all three stay null, so onDraw
     * draws no strip.
     */
    private var colorBorderChecked: Int? = null
    private var colorBorderUnChecked: Int? = null
    private var heightBorder: Int? = null

    // purpose: 畫 Checked Border
    private var paint: Paint = Paint()

    /**
     * Skips init, so no attributes are read and no border is drawn.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        init(context, attr)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        init(context, attr)
    }

    /**
     * Attributes that are not set fall back to 0, which means a transparent color or a zero
     * height. The typed array must be recycled after the last read.
     */
    fun init(context: Context, attr: AttributeSet) {
        // 這裡要把加到styleable的color分別取出來
        val typedArray =
            context.obtainStyledAttributes(attr, R.styleable.CheckedTextViewWithBottomBorder)
        colorBorderChecked = typedArray.getColor(
            R.styleable.CheckedTextViewWithBottomBorder_color_border_checked,
            0
        )
        colorBorderUnChecked = typedArray.getColor(
            R.styleable.CheckedTextViewWithBottomBorder_color_border_unChecked,
            0
        )
        heightBorder = typedArray.getDimensionPixelSize(
            R.styleable.CheckedTextViewWithBottomBorder_height_border,
            0
        )
        typedArray.recycle()
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // Schedules onDraw so the strip is repainted in the color for the new state.
        invalidate()
    }

    // purpose: 把checked border對應顏色畫出來
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // If the chosen color is null, the paint keeps whatever color it was last given.
        if (isChecked) {
            colorBorderChecked?.let {
                paint.color = it
            }
        } else {
            colorBorderUnChecked?.let {
                paint.color = it
            }
        }
        // purpose: view高度 height - Border高度 - 0.3 是誤差  drawRect(left, top, right, bottom, paint)
        heightBorder?.let {
            // The top edge is the view height minus the border height minus 0.3. For example, a
            // height of 100 and a border of 6 give a rect from y 93.7 to 100 across the full
            // width.
            canvas.drawRect(
                0f, (height - it - 0.3).toFloat(), width.toFloat(), height.toFloat(), paint
            )
        }
    }
}
