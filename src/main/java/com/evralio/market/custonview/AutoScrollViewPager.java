package com.evralio.market.custonview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every {@link #setInterval(long) interval} while auto
 * scroll is started. Touching the pager pauses the scrolling; lifting the finger resumes it with
 * a full interval. After the last page it wraps to page 0 (looping adapters never get there).
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private long interval = DEFAULT_INTERVAL;

    /** True between startAutoScroll and stopAutoScroll, also while paused by a touch. */
    private boolean autoScroll;

    /** True while the user's finger is down, so no scroll step is scheduled. */
    private boolean touchPaused;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            scheduleNext();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time between two automatic page changes in milliseconds.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Starts scrolling; the first page change comes one interval later. Calling it again while
     * running restarts the interval.
     */
    public void startAutoScroll() {
        autoScroll = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollStep);
    }

    public boolean isCurrentAutoScroll() {
        return autoScroll;
    }

    private void scheduleNext() {
        handler.removeCallbacks(scrollStep);
        if (autoScroll && !touchPaused) {
            handler.postDelayed(scrollStep, interval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchPaused = true;
            handler.removeCallbacks(scrollStep);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchPaused = false;
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drop the pending step so the handler does not keep the view alive. The started flag is
        // kept, so scrolling resumes when the view is attached again.
        handler.removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }
}
