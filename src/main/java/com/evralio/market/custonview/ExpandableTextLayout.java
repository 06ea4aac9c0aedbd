/*
 * Shows a text in a frame that folds it to maxLines lines with an end ellipsis and unfolds it on
 * click with a height animation. setText clears the cached sizes, and autoCollapse then lays out
 * the full text once to record its width and full height. It decides whether the text fits, and if
 * not, lays out the ellipsized text to record the folded height. expand pins the frame at the
 * folded height, shows the full text and, after the next layout, animates up to the full height;
 * collapse animates back down and then restores the line limit. isAniming blocks clicks while any
 * of these steps runs, and heights are applied through the frame's own layout params.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evralio.market.statistic.StatisticReporter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.yyp.market.R;

public class ExpandableTextLayout extends FrameLayout {
    private static final String TAG = ExpandableTextLayout.class
            .getSimpleName();

    /**
     * 测量文本的TextView。把文本缩短为最大行数，然后计算其最大高度，到达当前的View上
     */
    private TextView tvAll;
    private CharSequence mText;
    private int maxLines = 2;
    /**
     * 是否展开
     */
    private boolean isOpen = false;
    /**
     * Zero means the current text has not been measured yet; it is also the switch between
     * measuring and animating in autoCollapse.
     */
    private int mWidth = 0;
    /**
     * Height of the TextView when limited to maxLines, the end value of the collapse animation.
     */
    private int currentHeight = 0;
    /**
     * Height of the TextView showing the whole text, the end value of the expand animation.
     */
    private int maxHeight = 0;
    /**
     * Animation length in milliseconds, read each time an animation starts.
     */
    private int duration = 200;
    private boolean isAniming = false;
    private String eventId;

    private ExpandableCallback mCallback;

    public ExpandableTextLayout(Context context) {
        this(context, null);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    private void init(Context context) {
        tvAll = new TextView(context);
        tvAll.setTextSize(14);
        tvAll.setTextColor(ContextCompat.getColor(context, R.color.gray40));

        addView(tvAll, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click during an animation is dropped entirely, including the statistics event.
                if (!isAniming) {
                    if (isOpen)
                        collapse();
                    else
                        expand();

                    if (!TextUtils.isEmpty(eventId)) {
                        StatisticReporter.sendEvent(eventId); //统计
                    }
                }

            }
        });
    }

    public void setText(CharSequence text) {
        // TextUtils.equals is true for equal content or two nulls, so setting the same text again
        // keeps the cached sizes and the current state.
        if (!TextUtils.equals(text, mText)) {
            maxHeight = 0;
            mWidth = 0;
            mText = text;

            autoCollapse();
        }
    }

    private void autoCollapse() {
        // The first fold of a new text measures it; later collapses reuse the stored sizes and
        // animate instead.
        if (mWidth == 0) {

            // The full text is measured without the line limit or the pinned height left by an
            // earlier text.
            tvAll.setMaxLines(Integer.MAX_VALUE);
            tvAll.setEllipsize(null);
            changeHeight(LayoutParams.WRAP_CONTENT);
            tvAll.setText(mText);

            listenHeight(new OnLayoutChange() {
                @Override
                public void onChange(int width, int height) {
                    mWidth = width;
                    maxHeight = height;

                    int lineCount = tvAll.getLineCount();

                    // For example, with maxLines 2 a two-line text counts as open with nothing to
                    // fold, while a five-line text starts closed.
                    isOpen = maxLines >= lineCount;

                    if (mCallback != null)
                        mCallback.onInitStatus(isOpen);

                    // 如果行数大于最大行数，把TextView设置为ellipsize样式，并记录其高度为当前高度。
                    if (!isOpen) {
                        tvAll.setMaxLines(maxLines);
                        tvAll.setEllipsize(TextUtils.TruncateAt.END);
                        // Setting the text again makes the TextView lay out with the new limit, so
                        // the following listener sees the folded height.
                        tvAll.setText(mText);

                        listenHeight(new OnLayoutChange() {
                            @Override
                            public void onChange(int width, int height) {
                                currentHeight = height;
                            }
                        });
                    }
                }
            });
        } else {
            ellipsizeText(mWidth);
        }
    }

    private void ellipsizeText(int width) {
        // Here tvAll still shows the full text from expand, so this is the full line count; a text
        // within the limit leaves the view unchanged.
        int lineCount = tvAll.getLineCount();

        if (maxLines < lineCount) {
            isOpen = false;
            if (mCallback != null)
                mCallback.onCollapse();

            // The line limit is applied only at the end, so the full text stays visible and is
            // clipped by the shrinking frame.
            animHeight(maxHeight, currentHeight).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvAll.setMaxLines(maxLines);
                    tvAll.setEllipsize(TextUtils.TruncateAt.END);
                    tvAll.setText(mText);
                    isAniming = false;

                    listenHeight(new OnLayoutChange() {
                        @Override
                        public void onChange(int width, int height) {
                            currentHeight = height;
                        }
                    });
                }
            });
        }
    }

    public void expand() {
        // Pinning the frame at the folded height before the limit is lifted stops it from jumping
        // to full height on the next layout; with no measurement yet the height is left alone.
        if (maxHeight != 0) {
            changeHeight(currentHeight);
        }

        tvAll.setMaxLines(Integer.MAX_VALUE);
        tvAll.setEllipsize(null);
        tvAll.setText(mText);

        isOpen = true;
        if (mCallback != null)
            mCallback.onExpand();

        // Clicks are held off from here, not only once the growth starts on the next layout.
        isAniming = true;
        listenHeight(new OnLayoutChange() {
            @Override
            public void onChange(int width, int height) {
                // Starts from the frame's height after the layout, the pinned folded height when
                // one was set.
                animHeight(getHeight(), maxHeight).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAniming = false;
                    }
                });
            }
        });
    }

    public void collapse() {
        autoCollapse();
    }

    private void changeHeight(int height) {
        // The cast needs the parent to supply MarginLayoutParams; before the view has layout
        // params nothing changes.
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();

        if (layoutParams != null) {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }

    private ValueAnimator animHeight(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);

        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame writes the height into the layout params, which triggers a
                // new layout.
                changeHeight((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
        // The flag is cleared only by the end listeners that expand and ellipsizeText attach.
        isAniming = true;

        return valueAnimator;
    }

    /**
     * 得到TextView高度，然后执行回调函数
     */
    private void listenHeight(final OnLayoutChange callback) {
        // One-shot listener: it runs the callback at the next global layout with the TextView's
        // size, then removes itself.
        tvAll.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        callback.onChange(tvAll.getWidth(), tvAll.getHeight());

                        // removeOnGlobalLayoutListener exists from API 16; older versions only
                        // have the other name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tvAll.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            tvAll.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /* 供外面的调用接口 */

    public void setCallback(ExpandableCallback callback) {
        mCallback = callback;
    }

    /**
     * @return 当前是否展开状态
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Only animations started after this call use the new length.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    private interface OnLayoutChange {

        void onChange(int width, int height);
    }

    /**
     * onInitStatus gets true when the text fits in maxLines; onCollapse fires at the start of the
     * shrink and only for text longer than the limit.
     */
    public interface ExpandableCallback {

        /**
         * 当初始化时执行
         */
        void onInitStatus(boolean state);

        /**
         * 当展开时执行
         */
        void onExpand();

        /**
         * 当收缩时执行
         */
        void onCollapse();
    }
}
