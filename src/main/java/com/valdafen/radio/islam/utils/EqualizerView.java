/*
 * Draws three bars in the accent colour. animateBars and stopBars switch the flag and request a
 * redraw. Each draw computes the bar heights from the uptime clock, and while animating it asks
 * for the next animation frame, so the motion runs without a timer.
 */
package com.valdafen.radio.islam.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valdafen.radio.islam.R;

/**
 * Three bars in the accent colour. While animating their heights rise and fall, redrawn on each
 * animation frame; when stopped they lie flat at the bottom.
 */
public class EqualizerView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private boolean animating;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void animateBars() {
        animating = true;
        invalidate();
    }

    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and gaps share the width equally: bar, gap, bar, gap, bar.
        float barWidth = getWidth() / (2f * BARS - 1);
        // Time is counted in steps of 150 ms, so the sine phase moves one radian every 150 ms and
        // a full cycle takes about 942 ms.
        double time = SystemClock.uptimeMillis() / 150.0;
        for (int i = 0; i < BARS; i++) {
            // While animating, the level stays between 0.1 and 1.0, and the 2.1 radian offsets
            // keep the bars out of step. When stopped, every bar is at 0.1.
            float level = animating ? 0.55f + 0.45f * (float) Math.sin(time + i * 2.1) : 0.1f;
            float left = 2 * i * barWidth;
            // The top is height × (1 − level). For a height of 40 and a level of 0.1 the top is
            // 36, so the bar is 4 px tall.
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        // Only drawn frames ask for the next one, so the loop pauses while the view is hidden.
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
