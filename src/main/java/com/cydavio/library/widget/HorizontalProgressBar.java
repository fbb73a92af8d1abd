/*
 * Draws a horizontal bar inside the padding: the whole area in the track color, then, from the
 * left, a part in the progress color whose width is proportional to a 0–100 value. setProgress
 * clamps the value and asks for a redraw.
 */
package com.cydavio.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydavio.library.R;

/**
 * 水平进度条：setProgress(0-100)，已完成部分画在轨道上
 */
public class HorizontalProgressBar extends View {

    /**
     * Stays in 0..100 because setProgress clamps it; it starts at 0, so only the track shows at
     * first.
     */
    private int mProgress;
    private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.base_bar_track));
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.base_bar_progress));
    }

    /**
     * @param progress 0-100，超出的按 0 或 100
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        // Schedules onDraw so the new width appears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, mTrackPaint);
        // The float division keeps partial widths. Example: left 10, right 210, progress 25 gives
        // 10 + 200 * 25 / 100f = 60.
        canvas.drawRect(left, top, left + (right - left) * mProgress / 100f, bottom, mProgressPaint);
    }
}
