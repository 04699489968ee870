/*
 * A horizontal row of four equal-width text buttons whose clicks go to the one listener set
 * through setOnNaviButtonClicked. Clicks made before a listener is set do nothing. Back and
 * forward are kept in fields so that notifyDataSetChanged can enable or dim them. Refresh and home
 * stay enabled at all times.
 */
package com.alvevel.ui.screens.webview.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvevel.R

/**
 * The bar under a web page: back, forward, reload and home. Back and forward are enabled only
 * while the page history allows them (notifyDataSetChanged).
 */
class WebViewNavibar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface IOnNaviButtonClicked {
        fun onGoBackClick()
        fun onGoForwardClick()
        fun onRefreshClick()
        fun onHomeClick()
    }

    private var listener: IOnNaviButtonClicked? = null
    /**
     * Kotlin runs property initializers and init blocks in source order. Both buttons must be
     * declared above init, or addView would get null.
     */
    private val btnBack = createButton("\u25C0") { listener?.onGoBackClick() }
    private val btnForward = createButton("\u25B6") { listener?.onGoForwardClick() }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light))
        addView(btnBack)
        addView(btnForward)
        addView(createButton("\u21BB") { listener?.onRefreshClick() })
        addView(createButton("\u2302") { listener?.onHomeClick() })
        // Both history buttons start disabled and dimmed until the host first reports the page
        // history.
        notifyDataSetChanged(false, false)
    }

    private fun createButton(label: String, onClick: () -> Unit): TextView {
        return TextView(context).apply {
            // A width of 0 with weight 1 splits the bar evenly among the four buttons, so a 400 px
            // bar gives each button 100 px.
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            gravity = Gravity.CENTER
            text = label
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, R.color.outer_space))
            setOnClickListener { onClick() }
        }
    }

    fun setOnNaviButtonClicked(listener: IOnNaviButtonClicked?) {
        this.listener = listener
    }

    /**
     * A disabled TextView does not deliver clicks, so the listener is not called for a disabled
     * button. Alpha 0.3 is only the visual cue for this.
     */
    fun notifyDataSetChanged(canGoBack: Boolean, canGoForward: Boolean) {
        btnBack.isEnabled = canGoBack
        btnBack.alpha = if (canGoBack) 1f else 0.3f
        btnForward.isEnabled = canGoForward
        btnForward.alpha = if (canGoForward) 1f else 0.3f
    }
}
