/*
 * Draws a grey ring, an arc in the app's main color sized by a percentage, and the percentage as
 * centred text. setCurrent stores the value and invalidates the view. onDraw recomputes all
 * geometry from the current size on every pass, so a resize needs no extra handling.
 */
package com.alrira.niangao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alrira.niangao.R;

/**
 * 圆形进度条：灰色圆环上画出percent对应的弧，中间显示百分比
 */
public class CircleProgressView extends View {
    /**
     * One Paint is shared by the ring, the arc and the text; style and color are reset before each
     * use, so the drawing order matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Not range-checked: each unit sweeps 3.6 degrees, so 100 closes the circle, and the text
     * shows the raw number.
     */
    private int current = 0;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置百分比并重绘
     */
    public void setCurrent(int percent) {
        current = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 8 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the ring's outer edge stays inside the view; 200x160 px
        // at density 2 gives stroke 16 and radius 80 - 8 = 72.
        float radius = Math.min(cx, cy) - stroke / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(getResources().getColor(R.color.main_color));
        // -90 starts the sweep at 12 o'clock and goes clockwise; 25 sweeps 90 degrees, to 3
        // o'clock.
        canvas.drawArc(oval, -90, current * 3.6f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(24 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so shifting the baseline by -(ascent+descent)/2
        // centres the glyphs vertically on cy.
        canvas.drawText(current + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
