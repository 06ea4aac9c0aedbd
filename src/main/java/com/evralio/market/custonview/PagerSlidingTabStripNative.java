package com.evralio.market.custonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tab titles bound to a ViewPager. Each tab is a TextView showing
 * the adapter's page title; the selected tab's text and a line under it use the indicator
 * colour, and the line follows the pager while it is dragged. The strip registers itself as a
 * page change listener on the pager and forwards every callback to the listener given to
 * {@link #setOnPageChangeListener}.
 */
public class PagerSlidingTabStripNative extends HorizontalScrollView {

    /** Called when the tab of the page already shown is clicked again. */
    public interface OnSameTabClickedListener {
        void onSameTabClicked(int position);
    }

    /** Called for every tab click, before the pager switches page. */
    public interface OnTabClickListener {
        void onTabClick(int position, String title);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xff3097fd;
    private static final int TEXT_COLOR = 0xff333333;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnSameTabClickedListener onSameTabClickedListener;
    private OnTabClickListener onTabClickListener;

    private int indicatorColor = DEFAULT_INDICATOR_COLOR;
    private boolean shouldExpand;
    private boolean fixedIndicatorWidth;
    private int tabPaddingLeftRight;

    /** Page the indicator starts from and how far (0..1) it has moved towards the next one. */
    private int scrollPosition;
    private float scrollOffset;
    private int selectedPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabColors();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollPosition = pager.getCurrentItem();
                scrollOffset = 0f;
                scrollToTab(scrollPosition, 0f);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStripNative(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        tabPaddingLeftRight = (int) (12 * density);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(indicatorColor);
    }

    /**
     * Binds the strip to the pager and builds one tab per page. Call it after the pager has its
     * adapter, and again whenever the adapter is replaced.
     */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * With true the tabs share the strip's width equally; with false each tab is as wide as its
     * title plus padding and the strip scrolls when they do not fit.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setLayoutParams(createTabLayoutParams());
        }
    }

    public void setOnSameTabClickedListener(OnSameTabClickedListener listener) {
        this.onSameTabClickedListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * Colour of the indicator line and of the selected tab's text.
     */
    public void setIndicatorColorResource(int colorRes) {
        indicatorColor = ContextCompat.getColor(getContext(), colorRes);
        indicatorPaint.setColor(indicatorColor);
        updateTabColors();
        invalidate();
    }

    /**
     * With true the indicator is only as wide as the selected tab's title text; with false (the
     * default) it spans the whole tab.
     */
    public void setFixedIndicatorWidth(boolean fixedIndicatorWidth) {
        this.fixedIndicatorWidth = fixedIndicatorWidth;
        invalidate();
    }

    /**
     * Left and right padding of every tab in pixels.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(paddingPx, tab.getPaddingTop(), paddingPx, tab.getPaddingBottom());
        }
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            tabsContainer.addView(createTab(i, title == null ? "" : title.toString()),
                    createTabLayoutParams());
        }
        updateTabColors();
        invalidate();
    }

    private TextView createTab(final int position, final String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position, title);
            }
        });
        return tab;
    }

    private void onTabClicked(int position, String title) {
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(position, title);
        }
        if (pager == null) {
            return;
        }
        if (pager.getCurrentItem() == position) {
            if (onSameTabClickedListener != null) {
                onSameTabClickedListener.onSameTabClicked(position);
            }
        } else {
            pager.setCurrentItem(position);
        }
    }

    private LinearLayout.LayoutParams createTabLayoutParams() {
        if (shouldExpand) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? indicatorColor : TEXT_COLOR);
        }
    }

    /** Scrolls the strip so that the indicator's tab sits in the middle where possible. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        View next = tabsContainer.getChildAt(position + 1);
        if (next != null && offset > 0f) {
            left += (next.getLeft() - left) * offset;
        }
        int target = (int) (left - (getWidth() - tab.getWidth()) / 2f);
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollToTab(scrollPosition, scrollOffset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = indicatorLeft(tab);
        float right = indicatorRight(tab);
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0f) {
            left += (indicatorLeft(next) - left) * scrollOffset;
            right += (indicatorRight(next) - right) * scrollOffset;
        }
        float indicatorHeight = 2 * density;
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private float indicatorLeft(View tab) {
        return fixedIndicatorWidth ? tab.getLeft() + textInset(tab) : tab.getLeft();
    }

    private float indicatorRight(View tab) {
        return fixedIndicatorWidth ? tab.getRight() - textInset(tab) : tab.getRight();
    }

    /** Space between the tab's edge and its centred title text. */
    private float textInset(View tab) {
        TextView textView = (TextView) tab;
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        return Math.max(0f, (tab.getWidth() - textWidth) / 2f);
    }
}
