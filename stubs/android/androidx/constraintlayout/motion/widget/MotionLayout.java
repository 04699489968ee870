/*
 * Stand-in for MotionLayout of ConstraintLayout 2.x: the build takes ConstraintLayout 1.1.3, since Debian's aapt
 * rejects the resources of 2.x. The app's layouts give it no motion scene, so it lays out its children as a
 * ConstraintLayout and keeps the progress (0 to 1) the screens set on it.
 */
package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MotionLayout extends ConstraintLayout {
    private float progress;

    public MotionLayout(Context context) {
        super(context);
    }

    public MotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }
}
