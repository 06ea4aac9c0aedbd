/*
 * Adds a spinning load indicator to the plain setting row, using the imgLoad view from the
 * parent's layout. setLoading attaches a linear rotate animation whenever imgLoad has none. It
 * then either starts the animation and shows the view, or stops and clears it.
 */
package com.evralio.market.manger.settings.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.evralio.market.base.AppPrefs;
import com.yyp.market.R;

public class LoadingSettingItemView extends NoneSettingItemView {

    public LoadingSettingItemView(Context context) {
        super(context);
    }

    public void setLoading(boolean loading) {
        if (imgLoad != null) {
            Animation animation = imgLoad.getAnimation();
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(AppPrefs.getAppContext(), R.anim.about_update_loading_rotate);
                animation.setInterpolator(new LinearInterpolator());
                imgLoad.setAnimation(animation);
            }
            if (loading) {
                animation.start();
                imgLoad.setVisibility(VISIBLE);
            } else {
                // clearAnimation detaches the animation, so the next setLoading(true) loads a
                // fresh one. INVISIBLE keeps the indicator's space in the row, where GONE would
                // drop it.
                animation.cancel();
                imgLoad.clearAnimation();
                imgLoad.setVisibility(INVISIBLE);
            }
        }
    }
}
