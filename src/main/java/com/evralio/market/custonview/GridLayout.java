/*
 * Lays out children in fixed-size rows using two passes over the children in the same order.
 * onMeasure sums row sizes into the grid's own size, and onLayout places each child using the
 * measured sizes from that pass. Both passes skip GONE children and count only visible ones, so
 * each child lands in the same row in both. The layout-params overrides give every child this
 * class's LayoutParams, which both passes cast to.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple grid: children fill rows of {@link #setColumnCount(int) columnCount} cells, left to
 * right, in child order. Within a row each child takes its own width plus margins, so the caller
 * sizes the cells (see {@link LayoutParams}); a MATCH_PARENT width means an equal share of the
 * row. A row is as tall as its tallest child including vertical margins. GONE children take no
 * cell.
 */
public class GridLayout extends ViewGroup {

    /**
     * Never below 1 because setColumnCount clamps it; onMeasure divides by it.
     */
    private int columnCount = 1;

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Number of cells per row; values below 1 count as 1. */
    public void setColumnCount(int columnCount) {
        int count = Math.max(1, columnCount);
        // A relayout is requested only when the clamped count changes, so setColumnCount(0) while
        // the count is already 1 does nothing.
        if (this.columnCount != count) {
            this.columnCount = count;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int innerWidth = widthSize - getPaddingLeft() - getPaddingRight();
        // The integer division drops the remainder. For example, 300 wide with 10 padding on each
        // side and 3 columns gives an inner width of 280 and 93 per cell. The share is clamped at
        // 0 when padding exceeds the size.
        int shareWidth = Math.max(0, innerWidth / columnCount);

        int totalHeight = 0;
        int maxRowWidth = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            int childWidthSpec;
            if (lp.width >= 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.MATCH_PARENT && widthMode != MeasureSpec.UNSPECIFIED) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, shareWidth - horizontalMargins), MeasureSpec.EXACTLY);
            } else {
                // WRAP_CONTENT is capped at the whole inner width, not one share, so wrapped
                // children can make a row wider than the grid.
                childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth - horizontalMargins),
                        MeasureSpec.AT_MOST);
            }
            // A MATCH_PARENT height is measured like WRAP_CONTENT.
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);

            rowWidth += child.getMeasuredWidth() + horizontalMargins;
            rowHeight = Math.max(rowHeight,
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            column++;
            // The width of each closed row feeds the widest-row total.
            if (column == columnCount) {
                totalHeight += rowHeight;
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
                rowWidth = 0;
                rowHeight = 0;
                column = 0;
            }
        }
        // A last row that is not full.
        totalHeight += rowHeight;
        // If the last row was full, both row values were already reset to 0 and add nothing here.
        maxRowWidth = Math.max(maxRowWidth, rowWidth);

        // resolveSize returns the spec size under EXACTLY, caps the content size under AT_MOST and
        // keeps it under UNSPECIFIED.
        int width = resolveSize(maxRowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells sit side by side at their measured widths plus margins; shareWidth plays no part
        // here.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x = left + child.getMeasuredWidth() + lp.rightMargin;
            rowHeight = Math.max(rowHeight,
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            column++;
            if (column == columnCount) {
                x = getPaddingLeft();
                // Each row starts below the previous row's tallest child plus margins, matching
                // the height summed in onMeasure. Children are top-aligned within their row.
                y += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // The casts in onMeasure and onLayout rely on this check.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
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
     * Cell parameters: width, height and the four margins. The no-argument form is WRAP_CONTENT
     * in both directions with no margins; callers set the public fields.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The superclass copy takes only width and height. Margins from a MarginLayoutParams
         * source are therefore copied here, and other sources keep zero margins.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) source;
                leftMargin = margins.leftMargin;
                topMargin = margins.topMargin;
                rightMargin = margins.rightMargin;
                bottomMargin = margins.bottomMargin;
            }
        }
    }
}
