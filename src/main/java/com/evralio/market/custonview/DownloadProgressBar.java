/*
 * Draws a download progress bar with a moving highlight: the unfilled part is flat grey, and the
 * filled part carries a gradient band that slides to the right. onMeasure stores the size. onDraw
 * paints the bar and, while not suspended and with some filled width, invalidates the filled area
 * again, which keeps the animation running. showProgress sets the fraction, and showStatus starts
 * or stops the animation from the status code.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadProgressBar extends View implements DownloadView {
    private static final String TAG = "DownloadProgressBar";


    // 流失效果渐变阴影占进度条的百分比
    private static final float OVERLAY_SCALE = 0.48f;


    public static final String COLOR_PREFIX = "#";

    public static final String BACKGROUND_COLOR = COLOR_PREFIX + "e3e4e6";

    public static final String PROGRESS_COLOR = COLOR_PREFIX + "3097fd";

    public static final String HIGH_COLOR = COLOR_PREFIX + "66e5ff";
    public static final String HIGH_TRANSPARENT_COLOR = COLOR_PREFIX + "0066e5ff";

    // 高亮部分在百分比宽度上递增偏移值，实际效果明显增加流动顺滑度感受
    private int mIncreaseOffset;

    private Paint mGradientPaint;
    private Paint mPaint;

    private int mWidth;

    private int mHeight;

    // 流失效果渐变阴影宽度
    private int mGradientWidth;

    private float mProgress;

    private boolean mSuspend;

    // 当前流动百分比宽度
    private int mTranslate;

    // 上次计算渐变时的View大小，大小变化时重新计算
    private int mLastWidth = -1;
    private int mLastHeight = -1;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGradientPaint = new Paint();
        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mProgress is a fraction of the full width: with mWidth 500 and progress 0.3 the filled
        // width is 150 pixels.
        int width = (int) (mWidth * mProgress);
        // 画底色
        drawBackground(canvas, width);
        // 画高亮度和流动渐变色
        drawHighLight(canvas, width);

        // Redrawing only the filled rectangle drives each next frame; when suspended or at zero
        // width, no further frame is requested.
        if (!mSuspend && width != 0) {
            invalidate(0, 0, width, mHeight);
        }
    }

    /**
     * 画底色，从当前百分比到全长范围填充背景色
     *
     * @param canvas
     * @param width  实际画进度条当前长度
     */
    private void drawBackground(Canvas canvas, int width) {
        mPaint.setColor(Color.parseColor(BACKGROUND_COLOR));
        // Grey runs from the filled edge to the right end; drawHighLight paints the filled part.
        canvas.drawRect(width, 0, mWidth, mHeight, mPaint);
    }

    /**
     * 画流动和高亮度
     *
     * @param canvas
     * @param width
     */
    private void drawHighLight(Canvas canvas, int width) {
        // 进度为0的时候避免划出，提前返回
        if (mProgress == 0) {
            return;
        }

        // Shader and step sizes are rebuilt only when the measured size changes. For mWidth 500
        // the step is 10 pixels per frame and the band is 240 pixels wide. A bar narrower than 50
        // pixels gets a step of 0, so the band stays still.
        if (mLastWidth != mWidth || mLastHeight != mHeight) {
            mLastWidth = mWidth;
            mLastHeight = mHeight;

            mIncreaseOffset = mWidth / 50;
            // 阴影宽度按进度条宽度的比例计算
            mGradientWidth = (int) (mWidth * OVERLAY_SCALE);

            //三种颜色值，可以截断不同阶段为不同颜色
            LinearGradient shader = new LinearGradient(0, 0, mGradientWidth, 0, new int[]{Color.parseColor(PROGRESS_COLOR), Color.parseColor(HIGH_COLOR), Color.parseColor(PROGRESS_COLOR)},
                    new float[]{

                            0, 0.5f, 1
                    }
                    , Shader.TileMode.CLAMP);
            mGradientPaint.setShader(shader);
        }
        //剪切进度条显示区域
        canvas.clipRect(0, 0, width, mHeight);
        // Cycles from 0 up to band width plus filled width; with 240 and 150 it advances 10 per
        // frame and wraps at 390.
        mTranslate = (mTranslate + mIncreaseOffset) % (mGradientWidth + width);
        // 画布平移到当前百分比起点 - 阴影长度 - 百分比长度
        canvas.translate(mTranslate - mGradientWidth - width, 0);
        // From the shifted origin it draws a solid block, the gradient band and another solid
        // block, 2×width plus band width long in all. At every offset this covers the clipped
        // filled area, so only the band's position changes between frames.
        mPaint.setColor(Color.parseColor(PROGRESS_COLOR));
        // 画百分比颜色
        canvas.drawRect(0, 0, width, mHeight, mPaint);
        // 画布平移到百分比右边
        canvas.translate(width, 0);
        // 画阴影
        canvas.drawRect(0, 0, mGradientWidth, mHeight, mGradientPaint);
        // 高亮部分从阴影尾部画满颜色
        canvas.drawRect(mGradientWidth, 0, mGradientWidth + width, mHeight, mPaint);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        postInvalidate();
    }

    /**
     * Stops requesting frames without posting a redraw, so the last frame stays on screen.
     */
    public void suspend() {
        mSuspend = true;
    }

    /**
     * postInvalidate restarts the draw loop and may be called from any thread.
     */
    public void resume() {
        mSuspend = false;
        postInvalidate();
    }

    @Override
    public void showProgress(float progress) {
        setProgress(progress);
    }

    @Override
    public void showCurrentSize(String strSize) {

    }

    @Override
    public void showStatus(DownloadInfo info) {
        // Only 190, 192 and 197 keep the highlight moving; every other status freezes it.
        switch (info.status) {
            case 192:
            case 197:
            case 190:
                resume();
                break;
            default:
                suspend();
                break;
        }

    }

    @Override
    public void showSpeed(String downLoadSpeed) {

    }

    @Override
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

    }
}
