/*
 * Stand-in for SimpleRatingBar (com.willy.ratingbar), which no registry here serves. A row of five stars: tapping
 * the n-th star sets the rating to n, filled stars are drawn in amber and empty ones in grey, and the listener
 * hears every change together with whether the user made it.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {
    private static final int NUM_STARS = 5;
    private static final int COLOR_FILLED = Color.rgb(0xFF, 0xB3, 0x00);
    private static final int COLOR_EMPTY = Color.rgb(0xBD, 0xBD, 0xBD);

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        // The count is fixed at five and the attributes are never read, whereas SimpleRatingBar
        // takes its star count, rating and step size from srb_ attributes such as srb_numStars.
        for (int i = 0; i < NUM_STARS; i++) {
            View star = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 8, 0, size / 8, 0);
            star.setLayoutParams(params);
            final int value = i + 1;
            star.setOnClickListener(v -> setRating(value, true));
            addView(star);
        }
        showRating();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        showRating();
        if (listener != null) {
            listener.onRatingChange(this, this.rating, fromUser);
        }
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable star = new GradientDrawable();
            star.setShape(GradientDrawable.OVAL);
            star.setColor(i < rating ? COLOR_FILLED : COLOR_EMPTY);
            getChildAt(i).setBackground(star);
        }
    }
}
