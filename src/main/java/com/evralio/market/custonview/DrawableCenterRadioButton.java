/*
 * A RadioButton that centers its left compound drawable together with its text by shifting the
 * canvas before the normal drawing runs.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableCenterRadioButton extends RadioButton {

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom, and only a left drawable
        // triggers the shift. Example: width 200, text 60, drawable 24 and padding 8 give a body
        // of 92 and a shift of 54 pixels.
        if (drawables != null && drawables[0] != null) {
            Drawable drawableLeft = drawables[0];
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            canvas.translate((getWidth() - bodyWidth) / 2f, 0);
        }
        super.onDraw(canvas);
    }
}
