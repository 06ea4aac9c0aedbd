/*
 * Lays out bottom-bar tabs in one row of equal-width slots and tracks which tab is selected.
 * setItems inflates each ITab's view, tags it with its index, attaches one shared click listener,
 * and records the tab under its command key in insertion order. A click is reported to the
 * OnItemClickListener as key, view and position, but it does not change the selection. The caller
 * changes it through setSelectedItemView, by key or by index, which restyles both the old and the
 * new tab. The listener skips taps on the selected tab and blocks a tapped view for 500 ms.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yyp.market.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TabViewGroup extends ViewGroup {

    private static final String TAG = TabViewGroup.class.getSimpleName();

    /**
     * Tabs keyed by command; insertion order matches the order of the child views.
     */
    private LinkedHashMap<String, ITab> mItems;

    private OnItemClickListener mOnItemClickListener;

    /**
     * View of the selected tab; ItemClickListener compares it by reference to ignore repeat taps.
     */
    private View mCurrentSubView;

    private ITab mSelectedItem;

    /**
     * Keys in the order they were added, used for lookup by position. A repeated key appears here
     * twice, while mItems keeps only the last tab for it.
     */
    private List<String> mKeyList;

    public TabViewGroup(Context context) {
        this(context, null);
    }

    public TabViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width comes straight from the spec size; height is the tallest child plus vertical
        // padding.
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = 0;

        int usableWidth = totalWidth - (getPaddingLeft() + getPaddingRight());
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        int childCount = getChildCount();
        if (childCount != 0) {
            // Slot width uses integer division: 1080px of usable width over 5 tabs gives 216 each,
            // while 1080 over 7 gives 154 each and leaves 2px unused at the end.
            int childWidth = usableWidth / childCount;
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                // The cast needs MarginLayoutParams. Views added through addView without params
                // get them from generateDefaultLayoutParams.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();

                // A fixed childWidth gives an exact width spec of that size when the parent spec
                // is exact or at-most, so the child's own width param is ignored.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(
                        widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(),
                        childWidth);

                int childHeightSpec = ViewGroup.getChildMeasureSpec(
                        heightMeasureSpec,
                        verticalPadding,
                        layoutParams.height);

                childView.measure(childWidthSpec, childHeightSpec);

                int childHeight = childView.getMeasuredHeight();
                if (totalHeight < childHeight)
                    totalHeight = childHeight;
            }
        }

        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(totalHeight + verticalPadding,
                        heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int usableWidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
        if (count != 0) {
            int childWidth = usableWidth / count;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // Slot i starts at the left padding plus i slot widths: with 216px slots, the
                // third tab (i = 2) spans 432 to 648, offset by the left padding.
                int childL = i * childWidth + getPaddingLeft();
                int childT = getPaddingTop();
                int childR = childL + childWidth;
                // Every child is stretched to the full inner height, whatever its measured height.
                int childB = getMeasuredHeight() - getPaddingBottom();
                child.layout(childL, childT, childR, childB);
            }
        }
    }


    public void setItems(ArrayList<ITab> tabList) {
        // One listener instance serves every tab view; it tells them apart by their tags.
        ItemClickListener itemClickListener = new ItemClickListener();
        // The containers are created only on the first call. Later calls append to the existing
        // tabs and views rather than replacing them.
        if (mItems == null) {
            mItems = new LinkedHashMap<>(5);
            mKeyList = new ArrayList<>(5);
        }

        for (int index = 0; index < tabList.size(); index++) {
            //遍历tables信息数组
            ITab iTab = tabList.get(index);

            View convertView = iTab.inflateView();

            // Position tag that the click listener reads back; it restarts at 0 on each call.
            convertView.setTag(R.id.bottom_position, index);

            //给每个条目添加点击监听，用于处理条目的点击事件
            convertView.setOnClickListener(itemClickListener);
            // Applies the tab's current state to the new view; for Tab this is also the step that
            // writes the label text.
            iTab.setSelected(iTab.isSelected());

            convertView.setBackgroundResource(R.color.transparent);

            String key = iTab.getCMD();
            mItems.put(key, iTab);

            mKeyList.add(key);
            addView(convertView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 选中某个item
     */
    public void setSelectedItemView(String key) {
        // The previous selection is cleared first, so an unknown key leaves no tab selected.
        // mItems must already exist, which means setItems has been called.
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
            mSelectedItem = null;
            mCurrentSubView = null;
        }

        ITab item = mItems.get(key);
        if (item != null) {
            item.setSelected(true);
            mSelectedItem = item;
            mCurrentSubView = mSelectedItem.getView();
        }
    }

    /**
     * 选中第几个item
     */
    public void setSelectedItemView(int position) {
        // Does nothing before setItems; after it, position must be a valid index into mKeyList.
        if (mKeyList != null) {
            setSelectedItemView(mKeyList.get(position));
        }
    }

    public class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            // Taps on the currently selected tab are dropped.
            if (mCurrentSubView == v) {
                return;
            }
            // The view is disabled for 500 ms to absorb rapid repeat taps, and the delayed
            // runnable posted on the same view re-enables it.
            v.setClickable(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(true);
                }
            }, 500);
            // The plain tag holds the ITab itself, which Tab sets when inflating; the keyed tag
            // holds the position stored by setItems.
            String key = ((ITab) v.getTag()).getCMD();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(key, v, (Integer) v.getTag(R.id.bottom_position));
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(String key, View view, int position);
    }

    /**
     * Only the height from these params affects measuring, because onMeasure computes each child's
     * width itself.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Margin-aware params, so the cast in onMeasure succeeds; the margins themselves are not used
     * in measure or layout.
     */
    public static class LayoutParams extends
            ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
