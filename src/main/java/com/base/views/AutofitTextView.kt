/*
 * Before each measure with a bounded width, it lowers the text size one pixel at a time from the
 * starting size until the whole text fits between the compound paddings or reaches the floor, then
 * measures as usual.
 */
package com.base.views

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text view that makes its text smaller, down to MIN_TEXT_SIZE_SP, until the text fits
 * its width. The text size set in the layout is the largest it uses.
 */
class AutofitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Read once at construction, so the sizes fitText sets later never lower this ceiling, and
     * each pass starts again from it.
     */
    private val maxTextSize = textSize
    private val minTextSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, resources.displayMetrics)

    init {
        maxLines = 1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val available = MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            fitText(available)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun fitText(available: Int) {
        val text = text?.toString() ?: return
        val measurePaint = TextPaint(paint)
        var size = maxTextSize
        measurePaint.textSize = size
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            size -= 1f
            measurePaint.textSize = size
        }
        // Stepping by whole pixels can pass below the floor, e.g. a floor of 21.3 px reached from
        // 22.0 gives 21.0, so the size is raised back.
        size = size.coerceAtLeast(minTextSize)
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    companion object {
        private const val MIN_TEXT_SIZE_SP = 8f
    }
}
