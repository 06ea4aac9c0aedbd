package com.evralio.market.custonview.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * The memory ball of the management tab: a circle filled from the bottom up to
 * {@link #getProgress() progress} percent, whose surface is a moving wave while
 * {@link #startWave() waving}. During the clean animation ({@link #setIsAnimation(boolean) true})
 * the wave moves faster.
 */
public class CleanAccelerationBallView extends View {

    private static final int BALL_COLOR = 0xffe6f1fe;
    private static final int BACK_WAVE_COLOR = 0x803097fd;
    private static final int FRONT_WAVE_COLOR = 0xff3097fd;

    /** Wave phase change per frame, in radians. */
    private static final float PHASE_STEP = 0.08f;
    private static final float PHASE_STEP_FAST = 0.25f;
    private static final long FRAME_DELAY = 16;

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();

    private int progress;
    private boolean waving;
    private boolean isAnimation;
    private float phase;

    public CleanAccelerationBallView(Context context) {
        this(context, null);
    }

    public CleanAccelerationBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ballPaint.setColor(BALL_COLOR);
        wavePaint.setStyle(Paint.Style.FILL);
        // clipPath needs a software layer before API 18.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /** Fill level in percent, clamped to 0..100. */
    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Starts the wave motion; does nothing if it already runs. */
    public void startWave() {
        startOrStopWave(true);
    }

    /** Starts (true) or stops (false) the wave motion; a stopped wave stays drawn where it was. */
    public void startOrStopWave(boolean start) {
        if (waving != start) {
            waving = start;
            invalidate();
        }
    }

    /** True while the clean animation runs; the wave then moves faster. */
    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        canvas.drawCircle(cx, cy, radius, ballPaint);

        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        float left = cx - radius;
        float bottom = cy + radius;
        float level = bottom - 2 * radius * progress / 100f;
        // The wave flattens at empty and full so 0% and 100% look exactly empty and full.
        float amplitude = radius * 0.06f * Math.min(1f, Math.min(progress, 100 - progress) / 10f);

        buildWave(left, 2 * radius, level, bottom, amplitude, phase + (float) Math.PI);
        wavePaint.setColor(BACK_WAVE_COLOR);
        canvas.drawPath(wavePath, wavePaint);

        buildWave(left, 2 * radius, level, bottom, amplitude, phase);
        wavePaint.setColor(FRONT_WAVE_COLOR);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        // Each frame asks for the next; posting stops by itself while detached and resumes with
        // the next draw.
        if (waving) {
            phase += isAnimation ? PHASE_STEP_FAST : PHASE_STEP;
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI;
            }
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    /** One sine period across the ball's width, closed down to the bottom. */
    private void buildWave(float left, float width, float level, float bottom, float amplitude,
                           float wavePhase) {
        wavePath.reset();
        wavePath.moveTo(left, bottom);
        int steps = 32;
        for (int i = 0; i <= steps; i++) {
            float x = left + width * i / steps;
            double angle = 2 * Math.PI * i / steps + wavePhase;
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        wavePath.lineTo(left + width, bottom);
        wavePath.close();
    }
}
