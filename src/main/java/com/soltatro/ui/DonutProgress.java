package com.soltatro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress, with the percentage written in the middle.
 */
public class DonutProgress extends View {

    private final Paint finished = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinished = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int max = 100;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 10 * getResources().getDisplayMetrics().density;
        finished.setStyle(Paint.Style.STROKE);
        finished.setStrokeWidth(stroke);
        unfinished.setStyle(Paint.Style.STROKE);
        unfinished.setStrokeWidth(stroke);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextColor(int color) {
        text.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finished.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinished.setColor(color);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = finished.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f * progress / max;
        canvas.drawArc(rect, -90 + sweep, 360 - sweep, false, unfinished);
        canvas.drawArc(rect, -90, sweep, false, finished);
        canvas.drawText(progress * 100 / max + "%", getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
