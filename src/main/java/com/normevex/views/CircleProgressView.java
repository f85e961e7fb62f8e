/*
 * Draws a white ring arc whose sweep follows the progress value. setProgress stores the value and
 * requests a redraw, and onDraw turns it into an angle starting at the top.
 */
package com.normevex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.normevex.utils.i;

/**
 * 气泡进度圆环，进度 0 到 100
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width comes from 3dp, converted at the system density.
        paint.setStrokeWidth(i.a(3.0F));
        paint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate schedules onDraw, so the new value only shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring inside the view.
        float inset = paint.getStrokeWidth() / 2;
        // With a width of 100 and a stroke of 6, the oval spans 3..97. A progress of 50 then
        // sweeps 180 degrees; values outside 0..100 are not clamped.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        //从顶部顺时针绘制
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
