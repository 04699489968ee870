/*
 * Draws three colored dots over an image: one large dot at the center and two small dots lower
 * down at the left and right quarters. The typeCrown attribute picks the color pair: 1 and 2 have
 * their own colors, and any other value uses the third pair. Sizes are converted from dp once in
 * initView. onDraw only draws once initView has created the paint.
 */
package com.alvevel.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.alvevel.R

class CrownRankingView : AppCompatImageView {

    private var typeCrown = 0
    private var mPaint: Paint? = null
    private var smallCircleRadius = 0
    private var bigCircleRadius = 0

    private var smallCircleColor = 0
    private var bigCircleColor = 0

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Without attributes, mPaint stays null and onDraw adds no dots.
        if (attrs == null) {
            return
        }

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CrownRankingView
        )
        // Defaults to 1 when the attribute is missing, so the first color pair is used.
        typeCrown = typedArray.getInt(R.styleable.CrownRankingView_typeCrown, 1)

        when (typeCrown) {
            1 -> {
                smallCircleColor = ContextCompat.getColor(context, R.color.ranking_small_circle_1st)
                bigCircleColor = ContextCompat.getColor(context, R.color.ranking_big_circle_1st)
            }
            2 -> {
                smallCircleColor = ContextCompat.getColor(context, R.color.ranking_small_circle_2st)
                bigCircleColor = ContextCompat.getColor(context, R.color.ranking_big_circle_2st)
            }
            else -> {
                smallCircleColor = ContextCompat.getColor(context, R.color.ranking_small_circle_3st)
                bigCircleColor = ContextCompat.getColor(context, R.color.ranking_big_circle_3st)
            }
        }

        // The conversion truncates to an int. At density 3, 1.5 dp becomes 4 px and 2.5 dp becomes
        // 7 px.
        smallCircleRadius = dpToPx(context, 1.5f)
        bigCircleRadius = dpToPx(context, 2.5f)

        mPaint = Paint()
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //画正中心大圆
        mPaint?.let {
            it.color = bigCircleColor
            // Positions use integer division. A 100 by 90 canvas puts the big dot at (50, 45).
            canvas.drawCircle(
                (canvas.width / 2).toFloat(),
                (canvas.height / 2).toFloat(),
                bigCircleRadius.toFloat(),
                it
            )

            //画左右小圆
            it.color = smallCircleColor
            // With the same 100 by 90 canvas, the small dots sit at x 25 and x 75, both at y 60.
            canvas.drawCircle(
                (canvas.width / 4).toFloat(),
                (canvas.height * 2 / 3).toFloat(),
                smallCircleRadius.toFloat(),
                it
            )
            canvas.drawCircle(
                (canvas.width * 3 / 4).toFloat(),
                (canvas.height * 2 / 3).toFloat(),
                smallCircleRadius.toFloat(),
                it
            )
        }
        invalidate()

    }

    private fun dpToPx(context: Context, dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal,
            context.resources.displayMetrics
        ).toInt()
    }
}
