/*
 * Loading indicator that inflates its own layout in every constructor and, on request, spins the
 * pull_to_refresh_image view. Each loadAnimation call loads a fresh rotation animation and raises
 * the image's transient-state flag, which the animation's end callback lowers again.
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

class MeetPeopleLoadingView : RelativeLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view
     * and findViewById finds them.
     */
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_meetpeople, this, true)
    }

    fun loadAnimation() {
        val rotation = AnimationUtils.loadAnimation(context, R.anim.rotation_infinity)
        rotation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.pull_to_refresh_image).setHasTransientState(false)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<ImageView>(R.id.pull_to_refresh_image).startAnimation(rotation)
        // Marks the spinning image as holding transient state so containers that recycle views can
        // keep it while it animates; onAnimationEnd above clears the flag.
        findViewById<ImageView>(R.id.pull_to_refresh_image).setHasTransientState(true)
    }
}
