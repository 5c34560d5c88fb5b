/*
 * Draws a round hue and saturation picker and reports the colour under each touch. The hsv array
 * is the shared state: setPointerToColour fills all three parts from a colour, onTouchEvent
 * rewrites only hue and saturation, and onDraw reads it to dim the disc and place the pointer
 * ring. onSizeChanged builds the gradient shaders from the width, so drawing relies on it having
 * run first. onMeasure keeps the view square, so the width serves for both axes.
 */
package com.calrotia.sleepambience.colourwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round colour picker: the angle gives the hue and the distance from the centre the saturation.
 * The brightness stays that of the colour given to setPointerToColour.
 */
public class ColourWheel extends View {

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees 0 to 360, then saturation and brightness, each 0 to 1; it starts as white at
     * full brightness.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private OnColourChangedListener listener;

    public ColourWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setColor(Color.WHITE);
    }

    public void setOnColourChangedListener(OnColourChangedListener listener) {
        this.listener = listener;
    }

    public void setPointerToColour(int colour) {
        Color.colorToHSV(colour, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller side, so the wheel always fits; for example 600 by 400 gives 400 by
        // 400.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float c = w / 2f;
        // SweepGradient starts at 3 o'clock and turns clockwise, as does the angle in onTouchEvent
        huePaint.setShader(new SweepGradient(c, c, new int[] {Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        whitePaint.setShader(new RadialGradient(c, c, radius(), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        pointerPaint.setStrokeWidth(w / 80f);
    }

    private float radius() {
        // The 0.45 factor leaves a margin around the disc so the pointer ring can overhang its
        // rim.
        return getWidth() * 0.45f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f, r = radius();
        canvas.drawCircle(c, c, r, huePaint);
        canvas.drawCircle(c, c, r, whitePaint);
        // shadePaint keeps the default black colour, and only its alpha is set from brightness; a
        // brightness of 0.5 gives alpha 127, which darkens the disc by half.
        shadePaint.setAlpha((int) ((1 - hsv[2]) * 255));
        canvas.drawCircle(c, c, r, shadePaint);
        double angle = Math.toRadians(hsv[0]);
        canvas.drawCircle(c + (float) Math.cos(angle) * hsv[1] * r, c + (float) Math.sin(angle) * hsv[1] * r,
                getWidth() / 25f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getWidth() / 2f;
        // atan2 returns -180 to 180 degrees, so adding 360 and taking the remainder maps it to 0
        // to 360; a touch straight above the centre gives -90, which becomes 270.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Touches outside the disc are clamped to full saturation; a touch at twice the radius
        // gives 1, not 2.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        invalidate();
        // The colour reported keeps the brightness from the last setPointerToColour, because
        // touches never change hsv[2].
        if (listener != null) listener.onColourChanged(this, Color.HSVToColor(hsv));
        return true;
    }
}
