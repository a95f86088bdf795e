// Small stand-in for the CircleSeekBar library (hiennguyen.me.circleseekbar), written for this project.
package hiennguyen.me.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial: a circle track, an arc for the progress (0..240 minutes) and the number in the
 * middle. Turning a finger around the centre sets the progress, 12 o'clock being 0.
 */
public class CircleSeekBar extends View {
    private static final int MAX = 240;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 30;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.set(trackPaint);
        arcPaint.setColor(Color.rgb(0, 150, 136));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(stroke * 4);
        textPaint.setColor(Color.DKGRAY);
    }

    public int getProgressDisplay() {
        return progress;
    }

    public void setProgressDisplay(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - trackPaint.getStrokeWidth();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
        float textY = cy - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(String.valueOf(progress), cx, textY, textPaint);
    }

    /**
     * The touch angle, clockwise from 12 o'clock, maps 0..360 degrees to 0..MAX.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        setProgressDisplay((int) Math.round(angle * MAX / 360));
        return true;
    }
}
