package com.evralio.market.custonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * A vertical layout whose content slides open and closed.
 * <p>
 * Child roles are fixed by position: the <b>first child is the header</b> and is always visible,
 * the <b>second child is the content</b> that expands and collapses. Further children are laid
 * out below and left alone. The content starts collapsed (GONE) after inflation.
 * <p>
 * {@link #onExecute()} toggles with an animation and reports to the expand or collapse listener;
 * {@link #show()} and {@link #hide()} jump to a state without animation or listener calls, which
 * suits rebinding recycled rows.
 */
public class ExpandableLayout extends LinearLayout {

    private static final long DURATION = 250;

    private boolean opened;
    private Animation runningAnimation;
    private Animation.AnimationListener listenerExpand;
    private Animation.AnimationListener listenerCollapse;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getContent();
        if (content != null) {
            content.setVisibility(GONE);
        }
    }

    /** True when the content is open or opening. */
    public boolean isOpened() {
        return opened;
    }

    /** Toggles the content with an animation. Ignored while an animation is still running. */
    public void onExecute() {
        if (runningAnimation != null || getContent() == null) {
            return;
        }
        if (opened) {
            collapse();
        } else {
            expand();
        }
    }

    /** Opens the content at once, without animation or listener calls. */
    public void show() {
        cancelAnimation();
        View content = getContent();
        if (content != null) {
            setContentHeight(content, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.setVisibility(VISIBLE);
        }
        opened = true;
    }

    /** Closes the content at once, without animation or listener calls. */
    public void hide() {
        cancelAnimation();
        View content = getContent();
        if (content != null) {
            setContentHeight(content, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.setVisibility(GONE);
        }
        opened = false;
    }

    public void setListenerExpand(Animation.AnimationListener listener) {
        this.listenerExpand = listener;
    }

    public void setListenerCollapse(Animation.AnimationListener listener) {
        this.listenerCollapse = listener;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void expand() {
        final View content = getContent();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            width -= ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
        }
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        content.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = content.getMeasuredHeight();

        setContentHeight(content, 0);
        content.setVisibility(VISIBLE);
        opened = true;
        animateHeight(content, 0, targetHeight, true, listenerExpand);
    }

    private void collapse() {
        View content = getContent();
        opened = false;
        animateHeight(content, content.getHeight(), 0, false, listenerCollapse);
    }

    /**
     * Runs the height change on this layout rather than on the content, because a view that
     * starts at height 0 might not be drawn and so would never advance its animation.
     */
    private void animateHeight(final View content, final int from, final int to,
                               final boolean expanding, final Animation.AnimationListener listener) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setContentHeight(content, (int) (from + (to - from) * interpolatedTime));
            }
        };
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                runningAnimation = null;
                // Back to wrap_content so later changes of the content still resize it.
                setContentHeight(content, ViewGroup.LayoutParams.WRAP_CONTENT);
                content.setVisibility(expanding ? VISIBLE : GONE);
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) {
                    listener.onAnimationRepeat(a);
                }
            }
        });
        runningAnimation = animation;
        startAnimation(animation);
    }

    private void cancelAnimation() {
        if (runningAnimation != null) {
            // Detach the listener first so a cancelled animation reports nothing.
            runningAnimation.setAnimationListener(null);
            runningAnimation = null;
            clearAnimation();
        }
    }

    private static void setContentHeight(View content, int height) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            content.setLayoutParams(lp);
        }
    }
}
