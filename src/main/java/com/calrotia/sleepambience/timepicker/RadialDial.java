package com.calrotia.sleepambience.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial with twelve labels clockwise from the top and a hand the user drags to one of its
 * steps; the base of the wake alarm and sleep timer pickers.
 */
public abstract class RadialDial extends View {

    /** Told of every move of the hand. */
    public interface OnDialChangedListener {
        void onDialChanged();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] labels;
    private int steps, position;
    private OnDialChangedListener listener;

    public RadialDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnDialChangedListener(OnDialChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the labels and puts the hand at position, one of steps positions per turn. */
    protected void setDial(String[] labels, int steps, int position) {
        this.labels = labels;
        this.steps = steps;
        this.position = position;
        invalidate();
    }

    /** Takes the position the user moved the hand to. */
    protected abstract void onPositionPicked(int position, boolean released);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Degrees clockwise from the top, rounded to the nearest step
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        position = (int) Math.round((angle + 360) * steps / 360) % steps;
        onPositionPicked(position, event.getAction() == MotionEvent.ACTION_UP);
        invalidate();
        if (listener != null) listener.onDialChanged();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f, r = c * 0.78f;
        paint.setColor(0x33FFFFFF);
        canvas.drawCircle(c, c, c, paint);
        // The hand ends in a disc round the chosen step's label
        double hand = Math.toRadians(position * 360.0 / steps);
        float x = c + (float) Math.sin(hand) * r, y = c - (float) Math.cos(hand) * r;
        paint.setColor(0x66FFFFFF);
        paint.setStrokeWidth(c / 50);
        canvas.drawLine(c, c, x, y, paint);
        canvas.drawCircle(x, y, c / 7, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(c / 7);
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30);
            canvas.drawText(labels[i], c + (float) Math.sin(a) * r, c - (float) Math.cos(a) * r + c / 20, paint);
        }
    }
}
