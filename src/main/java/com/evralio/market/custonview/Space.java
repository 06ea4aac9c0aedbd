/*
 * A placeholder view that takes up layout room but never paints. It makes itself invisible when
 * built, draws nothing, and measures to its suggested minimum size, limited or replaced by the
 * parent's measure spec.
 */
package com.evralio.market.custonview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class Space extends View {

    public Space(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only VISIBLE is changed, so a GONE set in XML stays GONE and removes the space from
        // layout.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public Space(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Space(Context context) {
        this(context, null);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas){ }

    /**
     * Unlike View.getDefaultSize, AT_MOST takes the smaller value instead of the spec size. For
     * size 20: UNSPECIFIED gives 20, AT_MOST 15 gives 15, and EXACTLY 50 gives 50.
     */
    private static int getDefaultSize2(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension( getDefaultSize2(getSuggestedMinimumWidth(),
                widthMeasureSpec), getDefaultSize2(getSuggestedMinimumHeight(),
                heightMeasureSpec));
    }
}
