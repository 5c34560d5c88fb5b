/*
 * A horizontal slider with two thumbs that selects a sub-range between an integer minimum and
 * maximum. Both thumbs are held as normalized fractions in [0,1] with the min never above the max.
 * Pixel positions are derived from the view width inset by one thumb radius on each side, and
 * integer values from the range given to setRange. On touch-down the thumb under or nearest the
 * finger is grabbed and follows the active pointer, and the selected values are reported on
 * release, or on every move when notifyWhileDragging is set. setRange should be called before use,
 * because it fills in the range and the touch slop, which otherwise stay zero.
 */
package com.calrotia.sleepambience.creation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.calrotia.sleepambience.R;

public class RangeSeekBar extends ImageView {

    /**
     * Integer bounds as given to setRange; they are only returned by the getters, while rangeMin
     * and rangeMax drive the conversions.
     */
    private int absoluteMinValue, absoluteMaxValue;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both thumb bitmaps are decoded once per instance during field initialization, and the thumb
     * sizes below come from the normal bitmap.
     */
    private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.scrubber_control_normal_holo);
    private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.scrubber_control_pressed_holo);
    private final float thumbWidth = thumbNormal.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbNormal.getHeight();

    private final int inactiveColor = getResources().getColor(R.color.slightly_transparent_white);
    public static final int WHITE = Color.WHITE;

    /**
     * Bar thicknesses scale with the thumb image. For a thumb 40 px high, thumbHalfHeight is 20,
     * so the track drawn in onDraw is 1.9 px tall and the selected segment is 4.4 px, because
     * onDraw centres a rect whose full height equals these values.
     */
    private final float barHalfHeight = 0.095f * thumbHalfHeight;
    private final float activeBarHalfHeight = 0.22f * thumbHalfHeight;

    /**
     * This inset from each edge means a thumb at 0 or 1 is drawn fully inside the view.
     */
    private final float thumbRadius = thumbHalfWidth;

    private double rangeMin, rangeMax;
    /**
     * These are the state that is saved and restored, not the integer values; the setters clamp
     * them to [0,1] and keep normalizedMin <= normalizedMax.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * The thumb moved by the current gesture, or null; it is set on ACTION_DOWN and cleared on
     * ACTION_UP.
     */
    private RangeBound pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private RangeSeekBarListener listener;

    /**
     * Reference X, against which movement is compared with touchSlop while dragging is off.
     */
    private float touchX;

    private int touchSlop;
    private boolean dragging;

    /**
     * Id of the pointer whose X moves the thumb; 255 is only a starting value, replaced on
     * ACTION_DOWN.
     */
    private int activePointerId = 255;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(Context context) {
        super(context);
    }

    /**
     * Sets both integer ranges to the same bounds and leaves the normalized thumbs untouched, so
     * the selected values rescale. For example, with normalizedMin 0.25, a range of 0..60 gives a
     * selected min of 15.
     */
    public void setRange(int min, int max) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        rangeMin = min;
        rangeMax = max;
        setFocusable(true);
        setFocusableInTouchMode(true);
        computeTouchSlop();
    }

    private final void computeTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is false.
     */
    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public int getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public int getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public int getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    public void setSelectedMinValue(int value) {
        // A zero-width range cannot be divided, so the min thumb is placed at the start.
        if (0d == (rangeMax - rangeMin)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public int getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    public void setSelectedMaxValue(int value) {
        // Zero-width range: the max thumb is placed at the end instead of dividing by zero.
        if (0d == (rangeMax - rangeMin)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int pointerIndex = 0;
        // Masking keeps only the action type, so secondary-finger down and up events reach the
        // POINTER cases whatever index they carry.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Remember where the motion event started
            activePointerId = event.getPointerId(event.getPointerCount() - 1);
            pointerIndex = event.findPointerIndex(activePointerId);
            touchX = event.getX(pointerIndex);
            // A thumb within half a thumb width of the touch wins. Otherwise the nearer thumb by
            // normalized distance is taken, so a down anywhere on the bar grabs a thumb.
            pressedThumb = thumbAt(touchX);
            if (null == pressedThumb) {
                pressedThumb = getClosestThumb(touchX);
            }
            setPressed(true);
            invalidate();
            // Because startDrag runs here, the thumb jumps to the finger at once and later moves
            // go straight to trackTouchEvent; the slop branch below is reached only while
            // pressedThumb is set but dragging is off.
            startDrag();
            trackTouchEvent(event);
            // Stops a scrolling parent from taking over the gesture once a thumb is held.
            disallowParentIntercept();
            break;
        case MotionEvent.ACTION_MOVE:
            if (null != pressedThumb) {
                if (dragging) {
                    trackTouchEvent(event);
                } else {
                    // Start dragging once the pointer has moved past the touch slop
                    pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    if (Math.abs(x - touchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startDrag();
                        trackTouchEvent(event);
                        disallowParentIntercept();
                    }
                }
                // The listener is told on each move only after setNotifyWhileDragging(true);
                // otherwise only ACTION_UP reports.
                if (notifyWhileDragging && null != listener) {
                    listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Either branch applies the final x to the pressed thumb before the listener is told
            // the selected values.
            if (dragging) {
                trackTouchEvent(event);
                stopDrag();
                setPressed(false);
            } else {
                // Touch up when we never crossed the touch slop threshold
                // should be interpreted as a tap-seek to that location.
                startDrag();
                trackTouchEvent(event);
                stopDrag();
            }
            pressedThumb = null;
            invalidate();
            if (null != listener) {
                listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // The newest finger becomes the active pointer and its X becomes the new reference.
            pointerIndex = event.getPointerCount() - 1;
            touchX = event.getX(pointerIndex);
            activePointerId = event.getPointerId(pointerIndex);
            invalidate();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(event);
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                stopDrag();
                setPressed(false);
            }
            invalidate();
            break;
        }
        // The event is consumed whenever the view is enabled, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    private final void onPointerUp(MotionEvent event) {
        // The index of the lifted pointer is packed into the action bits, and masking then
        // shifting extracts it.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private final void trackTouchEvent(MotionEvent event) {
        // Start tracking the touch as soon as we move a thumb.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        if (RangeBound.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(pixelToNormalized(x));
        } else if (RangeBound.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x));
        }
    }

    private void disallowParentIntercept() {
        if (null != getParent()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Tracks touch starts and ends.
     */
    void startDrag() {
        dragging = true;
    }

    void stopDrag() {
        dragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthDimension;
        // With no width constraint the bar defaults to 200 px. The height is the thumb bitmap's
        // height, capped by any limit the parent gives.
        if (MeasureSpec.UNSPECIFIED == MeasureSpec.getMode(widthMeasureSpec)) {
            widthDimension = 200;
        } else {
            widthDimension = MeasureSpec.getSize(widthMeasureSpec);
        }
        final int heightDimension = thumbNormal.getHeight();
        final int heightSetting;
        if (MeasureSpec.UNSPECIFIED == MeasureSpec.getMode(heightMeasureSpec)) {
            heightSetting = heightDimension;
        } else {
            heightSetting = Math.min(heightDimension, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(widthDimension, heightSetting);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inactive track runs from one thumb radius in from each side and is centred
        // vertically.
        final RectF r = new RectF(thumbRadius, 0.5f * (getHeight() - barHalfHeight), getWidth() - thumbRadius, 0.5f * (getHeight() + barHalfHeight));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inactiveColor);
        paint.setAntiAlias(true);
        canvas.drawRect(r, paint);
        // The selected segment is thicker and is then narrowed to lie between the two thumbs'
        // pixel positions.
        r.set(thumbRadius, 0.5f * (getHeight() - activeBarHalfHeight), getWidth() - thumbRadius, 0.5f * (getHeight() + activeBarHalfHeight));
        r.left = normalizedToPixel(normalizedMin);
        r.right = normalizedToPixel(normalizedMax);
        paint.setColor(WHITE);
        canvas.drawRect(r, paint);
        // Thumbs are drawn last so they sit over the bars; the thumb being pressed uses the
        // pressed bitmap.
        drawThumb(normalizedToPixel(normalizedMin), RangeBound.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToPixel(normalizedMax), RangeBound.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Normalized positions are stored next to the superclass state under fixed keys, and
        // onRestoreInstanceState reads the same keys, so both must change together.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Expects the parcel to be the Bundle that onSaveInstanceState built.
        Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // The bitmap is offset by half its size so its centre sits on screenCoord and on the
        // vertical middle of the view.
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
    }

    private RangeBound thumbAt(float touchX) {
        final boolean minThumb = isThumbNear(touchX, normalizedMin);
        final boolean maxThumb = isThumbNear(touchX, normalizedMax);
        final RangeBound closest;
        if (minThumb && maxThumb) {
            // When both thumbs are in reach, for example when they overlap, a touch in the right
            // half picks MIN and one in the left half picks MAX. This means overlapping thumbs at
            // the right end can be pulled apart to the left, and at the left end to the right.
            closest = (touchX / getWidth() > 0.5f) ? RangeBound.MIN : RangeBound.MAX;
        } else if (minThumb) {
            closest = RangeBound.MIN;
        } else if (maxThumb) {
            closest = RangeBound.MAX;
        } else {
            closest = null;
        }
        return closest;
    }

    private boolean isThumbNear(float touchX, double normalizedThumbValue) {
        // A touch within half a thumb width of the thumb's centre counts as a hit.
        return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= thumbHalfWidth;
    }

    public void setNormalizedMinValue(double value) {
        // Clamped to [0,1] and to no more than normalizedMax, so the min thumb cannot pass the max
        // thumb; a value of 0.8 with normalizedMax 0.6 gives 0.6.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // The mirror of the min setter: a value of 0.2 with normalizedMin 0.4 gives 0.4.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    private int normalizedToValue(double normalized) {
        // The cast truncates toward zero; a range of 0..100 at 0.337 gives 33.
        return (int) (rangeMin + (rangeMax - rangeMin) * normalized);
    }

    private double valueToNormalized(int value) {
        if (0d != rangeMax - rangeMin) {
            // The result is not clamped here. Values outside the range give fractions outside
            // [0,1], which the normalized setters then clamp.
            return (value - rangeMin) / (rangeMax - rangeMin);
        }
        return 0d;
    }

    private float normalizedToPixel(double normalized) {
        // Maps 0 to thumbRadius and 1 to the width minus thumbRadius; with a width of 300 and a
        // radius of 20, 0.5 maps to 150.
        return (float) (thumbRadius + (getWidth() - 2f * thumbRadius) * normalized);
    }

    private double pixelToNormalized(float screenCoord) {
        final int viewWidth = getWidth();
        // When the view is no wider than one thumb there is no travel, so every touch maps to 0.
        if (viewWidth <= thumbRadius * 2) {
            return 0d;
        } else {
            // The inverse of normalizedToPixel, clamped to [0,1]; with a width of 300 and a radius
            // of 20, x 90 gives 70/260, about 0.27.
            return Math.min(1d, Math.max(0d, ((screenCoord - thumbRadius) / (viewWidth - 2f * thumbRadius))));
        }
    }

    private final RangeBound getClosestThumb(float touchX) {
        final double touchNormalized = pixelToNormalized(touchX);
        // When both thumbs sit on the same spot the distances tie, so a touch left of them picks
        // MIN and any other touch falls through to MAX.
        if (normalizedMin == normalizedMax && touchNormalized < normalizedMin) {
            return RangeBound.MIN;
        }
        // Otherwise the strictly nearer thumb in normalized units wins, and ties go to MAX.
        if (Math.abs(touchNormalized - normalizedMin) < Math.abs(touchNormalized - normalizedMax)) {
            return RangeBound.MIN;
        }
        return RangeBound.MAX;

    }
}
