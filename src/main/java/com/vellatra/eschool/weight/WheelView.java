/*
 * Draws the data texts one itemHeight apart around the view's centre, shifted by offset, and
 * highlights the one nearest the centre. Drags change offset directly, kept within 0 and
 * maxOffset. On release, a Scroller fling carries the motion on through computeScroll, and when it
 * ends snap starts a short scroll onto a whole row. getSelectedText rounds offset to an index, so
 * it can be read mid-motion.
 */
package com.vellatra.eschool.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.vellatra.eschool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the texts scroll under a centre row; dragging and flinging move them and
 * they settle with one text in the centre, which is the selected one.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private List<String> data = new ArrayList<>();
    /** Scroll position in pixels: the selected index is offset / itemHeight once settled. */
    private int offset = 0;
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp row height in pixels; once settled, offset is a whole multiple of this.
        itemHeight = (int) (40 * density);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
    }

    public void setData(List<String> data) {
        // Copied, so later changes to the caller's list do not reach the wheel.
        this.data = new ArrayList<>(data);
        // Any running fling or snap is stopped so it cannot move the new list; requestLayout lets
        // the width follow the new texts.
        scroller.forceFinished(true);
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Puts text in the centre; a text not in the data leaves the selection as it is.
     */
    public void setDefault(String text) {
        int index = data.indexOf(text);
        if (index >= 0) {
            scroller.forceFinished(true);
            // Jumps without animation; index 3 with 80 px rows gives offset 240.
            offset = index * itemHeight;
            invalidate();
        }
    }

    public String getSelectedText() {
        // Rounds to the nearest row: offset 130 with 80 px rows is 1.625, so index 2. The clamp
        // keeps stray offsets in range, but data must not be empty.
        int index = Math.round((float) offset / itemHeight);
        return data.get(Math.min(Math.max(index, 0), data.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (String s : data) {
            width = Math.max(width, (int) paint.measureText(s));
        }
        // One row height is added as side room beyond the widest text.
        width += getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int selected = Math.round((float) offset / itemHeight);
        // Text baseline that centres a line vertically on a given y.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

        for (int i = 0; i < data.size(); i++) {
            // Item i sits i rows below the centre, moved up by offset; with offset 240 and 80 px
            // rows, item 3 lands on the centre.
            float y = centerY + i * itemHeight - offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(ContextCompat.getColor(getContext(),
                    i == selected ? R.color.text_black : R.color.text_gray));
            canvas.drawText(data.get(i), centerX, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // The wheel keeps the drag even inside a scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int max = maxOffset();
                // Dragging down, a positive change in y, lowers offset and brings earlier items to
                // the centre; the result stays within 0 and maxOffset.
                offset = Math.min(Math.max(offset - (int) (event.getY() - lastY), 0), max);
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, as fling expects.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Velocity is negated because an upward swipe, with negative y velocity, must
                // raise offset; the fling stops within 0 and maxOffset.
                scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                // With no fling under way, snapping starts at once; otherwise computeScroll snaps
                // when the fling ends.
                if (scroller.isFinished() || velocity == 0) {
                    scroller.forceFinished(true);
                    snap();
                }
                ViewCompat.postInvalidateOnAnimation(this);
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // When a fling ends, snap starts a second scroll that later calls here carry on. When
            // that scroll ends on a row, snap runs again and does nothing.
            offset = scroller.getCurrY();
            if (scroller.isFinished()) {
                snap();
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /** Moves to the nearest text so that it sits in the centre. */
    private void snap() {
        int target = Math.round((float) offset / itemHeight) * itemHeight;
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset);
        }
    }

    private int maxOffset() {
        // Offset of the last item; 0 for an empty or one-item list.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }
}
