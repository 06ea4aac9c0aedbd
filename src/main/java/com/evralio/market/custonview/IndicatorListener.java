/*
 * Keeps a RadioGroup indicator in step with a ViewPager by checking the child for the selected
 * page, taken modulo size so that looping pagers map onto the right dot.
 */
package com.evralio.market.custonview;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

public class IndicatorListener implements ViewPager.OnPageChangeListener {
    private int size;
    private RadioGroup rg;
    public IndicatorListener(int size, RadioGroup rg) {
        this.size = size;
        this.rg = rg;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A missing group or a size of zero skips the update; for example, with size 4 page 9
        // checks child 1, and a group with fewer children is left as is.
        if(rg != null && size > 0) {
            if(rg.getChildAt(position % size) != null)
                rg.check(rg.getChildAt(position % size).getId());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
