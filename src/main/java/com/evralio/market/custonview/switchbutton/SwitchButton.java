/*
 * Drives the switch's whole look from one float, thumbPosition, that runs from 0 to 1. onDraw uses
 * it to blend the track color between the off and on colors and to place the thumb along the
 * track. setChecked slides it over 200 ms toward the new end, but only when the checked state
 * really changes. setCheckedImmediatelyNoEvent and detaching from the window cancel any slide and
 * snap it to the end. The listener is also kept in a field, so the silent setter can unhook it
 * around setChecked and then restore it.
 */
package com.evralio.market.custonview.switchbutton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off toggle drawn as a rounded track with a round thumb. Clicking or {@link #toggle()}
 * slides the thumb and reports through the usual OnCheckedChangeListener;
 * {@link #setCheckedImmediatelyNoEvent(boolean)} sets the state silently, for binding.
 */
public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON_COLOR = 0xff3097fd;
    private static final int TRACK_OFF_COLOR = 0xffd6d6d6;
    private static final int THUMB_COLOR = 0xffffffff;
    /**
     * Length of one thumb slide, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 200;

    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private Paint paint;
    private RectF trackRect;
    private float density;

    /** Thumb position: 0 is fully off (left), 1 fully on (right). */
    private float thumbPosition;
    /**
     * Only one animator writes thumbPosition at a time: a running one is cancelled before a new
     * slide starts or before the position is snapped.
     */
    private ValueAnimator thumbAnimator;
    private OnCheckedChangeListener checkedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackRect = new RectF();
        // Sets the starting position without animation. Any setChecked call made by the base
        // constructor ran while paint was still null, so it started no slide.
        thumbPosition = isChecked() ? 1f : 0f;
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here too, because the base class offers no getter.
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state and moves the thumb there at once, without calling the
     * OnCheckedChangeListener.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // The base class calls the listener from setChecked, so the listener is unhooked first and
        // put back after. Reversing this order would fire the listener.
        OnCheckedChangeListener listener = checkedChangeListener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
        // setChecked above has just started a slide if the state changed. Cancelling it stops the
        // animator from overwriting the snapped position on its next frame.
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // Must be read before super.setChecked, because after that call isChecked already equals
        // checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The base constructor may call this before the fields above are set.
        if (paint != null && changed) {
            animateThumb(checked ? 1f : 0f);
        }
    }

    private void animateThumb(float target) {
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        // Starts from the current position, not from an end. For example, if the thumb is at 0.4
        // and the switch is turned back off, the thumb animates from 0.4 to 0 over the full 200
        // ms.
        thumbAnimator = ValueAnimator.ofFloat(thumbPosition, target);
        thumbAnimator.setDuration(ANIMATION_DURATION);
        thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        thumbAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 by 28 dp plus padding. resolveSize keeps this unless the parent's spec is
        // exact or caps it lower. At density 2 with no padding, the request is 96 by 56 px.
        int width = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float trackHeight = bottom - top;
        // Returns without drawing when padding leaves no room, which avoids a zero or negative
        // radius.
        if (right - left <= 0 || trackHeight <= 0) {
            return;
        }
        // A corner radius of half the height makes both ends of the track full semicircles.
        float radius = trackHeight / 2f;

        trackRect.set(left, top, right, bottom);
        // Blends each ARGB channel by thumbPosition: 0 gives the off gray, 1 the on blue, and 0.5
        // the midpoint of each channel.
        paint.setColor((Integer) argbEvaluator.evaluate(thumbPosition, TRACK_OFF_COLOR, TRACK_ON_COLOR));
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // The thumb center moves between left + radius and right - radius, so the thumb stays
        // inside the rounded ends. With a 96 by 56 px track at density 2, the radius is 28, the
        // thumb radius is 28 - 4 = 24, and cx runs from 28 to 68.
        float inset = 2 * density;
        float thumbRadius = radius - inset;
        float minX = left + radius;
        float maxX = right - radius;
        float cx = minX + (maxX - minX) * thumbPosition;
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        // Cancels any slide and snaps to the end for the current state, so the view shows a
        // settled switch when it is attached again.
        thumbPosition = isChecked() ? 1f : 0f;
        super.onDetachedFromWindow();
    }
}
