/*
 * Wraps a loading indicator. Every constructor inflates the same layout, and loadAnimation then
 * spins pull_to_refresh_image with the rotation_infinity animation. The image is marked as having
 * transient state once the animation starts, and the mark is cleared in onAnimationEnd.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alvevel.R

class CallWaitingLoadingView : RelativeLayout {
    constructor(context: Context?) : super(context) { initView() }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { initView() }
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

    fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_call_waiting_loading, this, true)
    }

    fun loadAnimation() {
        val rotation = AnimationUtils.loadAnimation(context, R.anim.rotation_infinity)
        rotation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.pull_to_refresh_image).setHasTransientState(false)
            }
        })
        findViewById<ImageView>(R.id.pull_to_refresh_image).startAnimation(rotation)
        // The flag is set right after startAnimation and is cleared only by the onAnimationEnd
        // callback above, so it stays set until the rotation ends.
        findViewById<ImageView>(R.id.pull_to_refresh_image).setHasTransientState(true)
    }
}
