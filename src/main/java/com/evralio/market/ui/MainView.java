/*
 * Implemented by the main screen's host; switchTab and onMustAppLoaded check isHostFinishing
 * before using its fragment manager.
 */
package com.evralio.market.ui;

import android.support.v4.app.FragmentManager;

/**
 * 主页界面：MainPresenter通过它放入标签页面和设置标题栏
 */
public interface MainView {

    FragmentManager getHostFragmentManager();

    boolean isHostFinishing();

    void setSearchHint(String hint);

    void setTitleBarVisible(boolean isShowTitleBar);
}
