/*
 * A Fresco SimpleDraweeView subclass with no behaviour of its own. Each constructor passes its
 * arguments unchanged to the matching superclass constructor, so the view can be built from code,
 * from a prebuilt hierarchy, or from XML.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SimpleView extends SimpleDraweeView {

    public SimpleView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);

    }

    public SimpleView(Context context) {
        super(context);

    }

    public SimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }
}
