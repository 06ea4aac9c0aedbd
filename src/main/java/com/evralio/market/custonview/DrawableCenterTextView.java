/*
 * A TextView that centers its left compound drawable and its text as one block, using the same
 * canvas shift as DrawableCenterRadioButton. It redraws whenever its drawable state changes.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yyp.market.R;

public class DrawableCenterTextView extends TextView {
    private static final float RED_POINT_RADIUS = 2.5f;
    protected Paint paint;

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this two-argument constructor, the one used for XML inflation, builds paint in the
        // hot_point color; the other constructors leave it null.
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.hot_point));
        paint.setAntiAlias(true);// 用于防止边缘的锯齿
        paint.setDither(true);// 用于防抖动
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Shifts right by half the width left after the text, drawable and padding; if
                // those are wider than the view, the shift is negative.
                canvas.translate((getWidth() - bodyWidth) / 2f, 0);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Invalidating makes onDraw run again, so the drawn content follows pressed, checked and
        // similar state changes.
        invalidate();
    }
}
