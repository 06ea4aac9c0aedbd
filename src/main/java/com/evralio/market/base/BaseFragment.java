package com.evralio.market.base;

import android.support.v4.app.Fragment;

/**
 * 页面中的Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    public abstract void restoreTag(String tag);

    public abstract String getSupportTag();

    public abstract void loadData();
}
