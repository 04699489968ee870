package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet

/**
 * The app's round avatar view: the served circle image view (de.hdodenhof) under the app's own
 * name, for the layouts and adapters that use that name.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : de.hdodenhof.circleimageview.CircleImageView(context, attrs, defStyleAttr)
