/*
 * Draws a two-colour progress ring in onDraw; setPercent stores the value and invalidates, so the
 * next draw shows it.
 */
package com.vellatra.eschool.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.vellatra.eschool.R;

/**
 * A ring: a grey full circle with an accent arc over percent of it, starting at the top and
 * running clockwise.
 */
public class ColorfulRingProgressView extends View {

    private float percent = 0;
    private final float strokeWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels; with density 2 the stroke is 12 px.
        strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param percent 0 to 100
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so the oval is inset by half the stroke width to
        // keep the ring inside the padding. On a 100 px view with a 12 px stroke, the oval runs
        // from 6 to 94.
        float half = strokeWidth / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Angle 0 is three o'clock, so -90 starts at the top. Percent 25 sweeps 90 degrees, ending
        // at three o'clock. The value is not clamped here.
        canvas.drawArc(oval, -90, 360 * percent / 100, false, paint);
    }
}
